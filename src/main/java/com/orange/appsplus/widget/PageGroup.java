/*
 * Lays out catalog elements as a vertical list inside the group layout's container. addContent
 * expands ROOT and GROUP_SHORTCUT elements into their children and adds any other element on its
 * own. addView then picks a dedicated view for COVERFLOW, SIDE_BY_SIDE and NAMED_LIST, or a
 * divider plus a clickable ItemView for the rest. One PageContext, made in the constructor, is
 * handed to every child view, so they share its listener and image loader.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;

import java.util.Iterator;

class PageGroup extends ScrollView implements View.OnClickListener {

	private final PageContext mPageContext;
	private final LinearLayout mContainer;

	public PageGroup(Context pContext, ElementSelectionListener pBrowser) throws CatalogException {
		this(pContext, pBrowser, null);
	}
	
	public PageGroup(Context pContext, ElementSelectionListener pBrowser,
			Element pElement) throws CatalogException {
		super(pContext);

		if (pContext == null || pBrowser == null)
			throw new CatalogException("Error while PageGroup construction: null parameter.");
		
		mPageContext = new PageContext(pContext, pBrowser);
		LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_group, this, true);

		mContainer = (LinearLayout)
			findViewById(R.id.page_group_container);
		
		if (pElement != null) {
			addContent(pElement);
		}
	}
	
	public void onClick(View pView) {
		try {
			// A click on an ItemView sends its identifier to onSelectElement; the cast failure
			// from any other view is swallowed.
			mPageContext.getGuiListener().onSelectElement(((ItemView)pView).getIdentifier());
		} catch (ClassCastException e) {
		}
	}
	
	public View addContent(Element pElement)
		throws CatalogException {

		if (pElement == null)
			throw new CatalogException("Missing Data to buil page");
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Element.ElementTypes type = pElement.getType();

		// Both types are cast to Category, so they must be Category instances. Example: a ROOT
		// holding one coverflow and two applications gives five children: the coverflow view, then
		// a divider and an ItemView for each application.
		if (type == Element.ElementTypes.ROOT
			|| type == Element.ElementTypes.GROUP_SHORTCUT) {
			Iterator<Element> iter = ((Category)pElement).getElementsIterator();
			// A child of type UNKNOWN throws midway, leaving the children already added in the
			// container.
			while (iter.hasNext()) {
				Element elem = iter.next();
				addView(elem, lparams);
			}
		} else {
			addView(pElement, lparams);			
		}
		
		return (this);
	}
	
	// Non public function refactoring "addView" item
	private void addView(Element pElement, ViewGroup.LayoutParams pLayoutParams) throws CatalogException {
		View currentView;

		switch (pElement.getType()) {
			case UNKNOWN:
				throw new CatalogException("Class \"PageGroup\" cannot display an element of type " + pElement.getType());
			case COVERFLOW:
				currentView = new CoverflowView(mPageContext, pElement);
				mContainer.addView(currentView, pLayoutParams);
				break;
			case SIDE_BY_SIDE:
				currentView = new SideBySideView(mPageContext, pElement);
				mContainer.addView(currentView, pLayoutParams);
				break;
			case NAMED_LIST:
				currentView = new NamedListView(mPageContext, pElement);
				mContainer.addView(currentView, pLayoutParams);
				break;
			default:
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Only default-case items get a divider before them; the three composite views are
				// added without one.
				View div = inflater.inflate(R.layout.appsplus_divider, null, false);
				mContainer.addView(div, pLayoutParams);
	
				currentView = new ItemView(mPageContext, pElement);
				currentView.setClickable(true);
				currentView.setOnClickListener(this);
				mContainer.addView(currentView, pLayoutParams);
		}
	}
}
