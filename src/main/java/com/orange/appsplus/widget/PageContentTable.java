/*
 * Builds a scrolling page from the group layout, whose ItemView children report clicks to the
 * listener's onSelectCatalog by identifier. Both constructors need a non-null context and
 * listener; the content set is optional and goes through addContent, while clearContent empties
 * the container again.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;

import java.util.Set;

class PageContentTable extends ScrollView implements View.OnClickListener {

	private final Context mContext;
	private final LinearLayout mContainer;
	private ElementSelectionListener mBrowser = null;

	public PageContentTable(Context pContext, ElementSelectionListener pBrowser) throws CatalogException {
		// With no content set, the page starts with an empty container.
		this(pContext, pBrowser, null);
	}

	public PageContentTable(Context pContext, ElementSelectionListener pBrowser,
			Set<String> pContent) throws CatalogException {
		super(pContext);

		mContext = pContext;
		mBrowser = pBrowser;
		if (mContext == null || mBrowser == null)
			throw new CatalogException("Error while building PageContentTable - null parameter");
		
		// An inflation failure is rethrown as CatalogException, so callers catch one exception
		// type.
		try {
			LayoutInflater.from(mContext).inflate(R.layout.appsplus_page_group, this, true);
		} catch (InflateException e) {
			throw new CatalogException("Error while buiding PageContentTable - Exception raised: " + e);
		}

		mContainer = (LinearLayout)
			findViewById(R.id.page_group_container);
		
		if (pContent != null) {
			addContent(pContent);
		}
	}
	
	/**
	 * A click from a view that is not an ItemView fails the cast; the exception is caught, so such
	 * clicks do nothing.
	 */
	public void onClick(View pView) {
		if (mBrowser != null) {
			try {
				mBrowser.onSelectCatalog(((ItemView)pView).getIdentifier());
			} catch (ClassCastException e) {				
			}
		}
	}
	
	public View addContent(Set<String> pElementGroup)
		throws CatalogException {

		// A null set throws; otherwise the method returns this page.
		if (pElementGroup == null || mBrowser == null)
			throw new CatalogException("Missing Data to build page");
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		return (this);
	}
	
	public void clearContent() {
		mContainer.removeAllViews();
	}
}
