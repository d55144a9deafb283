package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.NetworkTools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Side by side view
 * 
 */
final class SideBySideView extends LinearLayout {
	
	/**
	 * List of elements
	 */
	private Category	mSideBySide;
	
	/**
	 * Default adapter
	 */
	private ArrayAdapter<Element>	mAdapter;
	
	/**
	 * Context
	 */
	private PageContext mPageContext;
	
	/**
	 * Public constructor
	 * 
	 * Uses the default adapter
	 * 
	 * @param pContext Context
	 * @param pSideBySide Side by side object
	 * @throws CatalogException Side by side error
	 */
	public SideBySideView(final PageContext pContext, final Element pSideBySide) throws CatalogException {
		this(pContext, pSideBySide, true);
	}
	
	/**
	 * Public constructor
	 * 
	 * @param pContext Context
	 * @param pSideBySide Side by side object
	 * @param pUseDefaultAdapter Indicate if the view can inflate the default adapter
	 * @throws CatalogException Side by side error
	 */
	public SideBySideView(final PageContext pContext, final Element pSideBySide, boolean pUseDefaultAdapter) throws CatalogException {
		super(pContext.getAndroidContext());
		
		if(pSideBySide == null) {
			// Throw an exception : No side by side element
			throw new CatalogException("Null parameter");
		}
		if(pSideBySide.getType() != Element.ElementTypes.SIDE_BY_SIDE) {
			// Throw an exception : Not a side by side element
			throw new CatalogException("Class \"SideBySideView\" cannot use an element of type " + pSideBySide.getType());
		}
		
		// The cast relies on every SIDE_BY_SIDE element being a Category; another subclass with
		// that type would throw ClassCastException here.
		this.mSideBySide = (Category) pSideBySide;
		// An empty list is rejected so the grid never shows with no items.
		if(this.mSideBySide.isEmpty()) {
			// Throw an exception : List is empty 
			throw new CatalogException("SideBySideView - List empty");
		}
		
		this.mPageContext = pContext;
		
		// Inflate the view
		final LayoutInflater inflater = LayoutInflater.from(pContext.getAndroidContext());
		inflater.inflate(R.layout.appsplus_side_by_side, this, true);
		
		// Setup UI
		setupView();
		
		// When false, no adapter is made here and mAdapter stays null, so the grid gets a null
		// adapter on attach unless one is set otherwise.
		if(pUseDefaultAdapter) {
			setupDefaultAdapter(pContext.getAndroidContext(), this.mSideBySide);
		}
	}
	
	/**
	 * Assign the adapter to the grid view
	 */
	@Override
	protected void onAttachedToWindow() {
		// The adapter is set again on each attach, so a grid detached and re-attached shows the
		// adapter held in mAdapter.
		final GridView gv = ((GridView) this.findViewById(R.id.side_by_side_container));
		gv.setAdapter(this.mAdapter);
	}

	/**
	 * A side by side element has been selected
	 * 
	 * @param pId Element's identifier
	 */
	void onElementSelected(final String pId) {
		// Clicks are dropped when no GUI listener is registered.
		if(mPageContext.getGuiListener() != null) {
			mPageContext.getGuiListener().onSelectElement(pId);
		}
	}
	
	/**
	 * List item OnClickListener 
	 */
	private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
			// Retrieve current item
			final Element current = (Element) pParent.getAdapter().getItem(pPosition);
			// The item is read from the grid's adapter, so this works for whichever adapter is
			// attached, as long as its items are Element.
			onElementSelected(current.getId());
		}
		
	};
	
	/**
	 * Set up UI
	 */
	private void setupView() {
		// Register list events
		final GridView gv = ((GridView) this.findViewById(R.id.side_by_side_container));
		gv.setOnItemClickListener(mListItemClickListener);
	}
	
	/**
	 * Set up the default adapter
	 * @param pContext Background context
	 * @param pSideBySide List of element
	 */
	private void setupDefaultAdapter(final Context pContext, final Category pSideBySide) {
		// Fill the list
		SideBySideViewAdapter adapter = new SideBySideViewAdapter(pContext);
		adapter.setImageLoader(mPageContext.getImageLoader());
		final Iterator<Element> iter = pSideBySide.getElementsIterator();
		Element current;
		while(iter.hasNext()) {
			current = iter.next();
			adapter.add(current);
		}
		// Reference adapter
		this.mAdapter = adapter;
		adapter.notifyDataSetChanged();
		
		// Register the adapter
		final GridView gv = ((GridView) this.findViewById(R.id.side_by_side_container));
		gv.setAdapter(adapter);
	}
	
	/**
	 * Default adapter
	 */
	static final class SideBySideViewAdapter extends ArrayAdapter<Element> implements ImageDisplayInterface {
		/**
		 * List of images
		 */
		private ArrayList<Bitmap> mBannersList;
		/**
		 * Image loader
		 */
		private ImagesLoaderManager		mImageLoader;
		
		/**
		 * Each item inflates appsplus_side_by_side_item, and ArrayAdapter writes the element's
		 * toString() into side_by_side_item_name, so that id must be a TextView in that layout.
		 */
		public SideBySideViewAdapter(Context pContext) {
			super(pContext, R.layout.appsplus_side_by_side_item,
					R.id.side_by_side_item_name);
			mBannersList = new ArrayList<Bitmap>();
			mImageLoader = null;
		}

		/**
		 * Add a new item
		 */
		@Override
		public void add(Element pElt) {
			super.add(pElt);
			// Prefer the icon, fall back to the banner
			if(!TextUtils.isEmpty(pElt.getIconUrl())) {
				// The image index is getCount()-1 because super.add already counted this element;
				// it lines up with the slot this call appends, so the third element added gets
				// index 2.
				mBannersList.add(getImagecontent(pElt.getIconUrl(), getCount()-1));
			}
			else if(!TextUtils.isEmpty(pElt.getBannerUrl())) {
				mBannersList.add(getImagecontent(pElt.getBannerUrl(), getCount()-1));
			}
			else {
				// A null keeps mBannersList the same length as the adapter's items, so getView and
				// displayImage can index both lists by position.
				mBannersList.add(null);
			}
		}
		
		/**
		 * Get the view to inflate
		 */
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// The returned view may be recycled from another position, so the banner is always
			// reset below rather than only when an image exists.
			View returned = super.getView(pPosition, pConvertView, pParent);
			// Set the item background
			returned.setBackgroundResource(AppsPlusManager.getItemBackground());
			
			// Set the banner
			final ImageView banner = (ImageView) returned.findViewById(R.id.side_by_side_item_banner);
			// A null slot means no URL was given or no image has arrived yet; both show the
			// default icon.
			if(mBannersList.get(pPosition) != null) {
				banner.setImageBitmap(mBannersList.get(pPosition));
			}
			else {
				banner.setImageResource(R.drawable.appsplus_default_icon);
			}
			return returned;
		}
		
		/**
		 * Set the image loader (can be null)
		 * @param pLoader Image loader
		 */
		void setImageLoader(final ImagesLoaderManager pLoader) {
    		mImageLoader = pLoader;
    	}
		
		/**
		 * Get the content of the ImageView
		 * @param pSource URL to the resource
		 * @param pIndex Image index
		 * @return The image to display
		 */
		private Bitmap getImagecontent(final String pSource, final int pIndex) {
			final Bitmap bitmap;
			if(mImageLoader != null) {
	    		final ImageInfo image = new ImageInfo(SideBySideViewAdapter.this, pSource, null);
	    		image.setSupplementaryInfo(pIndex);
	    		// The loader may return null and later call displayImage with the index stored
	    		// above; the null slot shows the default icon until then.
	    		bitmap = mImageLoader.load(image);
	    	} else {
	    		// Without a loader the image is fetched inline, so add() blocks on the download.
	    		bitmap = NetworkTools.downloadImage(pSource);
	    	}
    		return bitmap;
		}
		
		/**
		 * Display an image
		 */
		@Override
		public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
			// Set the new image
			mBannersList.set(
					pImage.getSupplementaryInfo(),
					pBitmap);
			// Refreshing redraws the grid so the late image replaces the default icon for that
			// position.
			notifyDataSetChanged();
		}
	}
}
