/*
 * Builds a horizontal Gallery of banner images from a coverflow category and forwards a tap on one
 * of them to the page's GUI listener as an element selection. The constructor checks the element,
 * inflates the layout, wires the click listener and, by default, fills a CoverflowViewAdapter from
 * the category's elements. The adapter keeps one bitmap slot per item, at the same index as the
 * item. Slots are filled when each element is added, and displayImage later replaces the slot
 * whose index was stored in the ImageInfo.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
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
 * A coverflow is a Gallery containing images (element banners) to display.
 * 
 */
final class CoverflowView extends LinearLayout {

    /** The coverflow to display. */
    private Category mCoverflow;

    /** The page context to use. */
    private PageContext mPageContext;
    
    
    /**
     * Delegates with the default adapter enabled, so the Gallery is bound to the category's
     * elements at once.
     */
    public CoverflowView(PageContext pContext, Element pCoverflow) throws CatalogException {
        this(pContext, pCoverflow, true);
    }
    
    /**
     * With pUseDefaultAdapter false, no adapter is set and nothing from the category is bound to
     * the Gallery.
     */
    public CoverflowView(PageContext pContext, Element pCoverflow, boolean pUseDefaultAdapter) throws CatalogException {
        super(pContext.getAndroidContext());
        
        // Checked before the cast below, so a null element fails with a CatalogException rather
        // than a NullPointerException.
        if (pCoverflow == null) {
            throw new CatalogException("Null parameter");
        }
        // The type check guards the cast to Category; a mismatch is reported with the received
        // type in the message.
        if ( pCoverflow.getType() != Element.ElementTypes.COVERFLOW ) {
          throw new CatalogException("Class \"CoverflowView\" cannot use an element of type " + pCoverflow.getType());
        }
        
        mCoverflow = (Category) pCoverflow;
        // An empty category is rejected, so the Gallery never starts with zero items.
        if (mCoverflow.isEmpty()) {
            throw new CatalogException("CoverflowView - List empty");
        }
        
        /* Prepare layout */
        mPageContext = pContext;
        
        // Inflating with attachToRoot true makes the Gallery a descendant of this view, which
        // setupView and setupDefaultAdapter need for findViewById; both calls must stay after this
        // line.
        LayoutInflater.from(mPageContext.getAndroidContext()).inflate(R.layout.appsplus_coverflow, this, true);
        
        setupView();
        if ( pUseDefaultAdapter ) {
            setupDefaultAdapter(mPageContext.getAndroidContext(), mCoverflow);
        }
        
    }
    

    
    /**
     * Called when an element must be displayed.
     * @param pId The unique identifier of the element to display.
     */
    void onElementSelected(String pId) {
        // The listener is optional; with none set, the selection is dropped.
        if ( mPageContext.getGuiListener() != null ) {
            mPageContext.getGuiListener().onSelectElement( pId );
        }
    }  
    
    
    private void setupView() {
        Gallery gallery = (Gallery) findViewById(R.id.coverflow_container);
        gallery.setOnItemClickListener(mListItemClickListener);
    }
    
    private void setupDefaultAdapter(Context pContext, Category pCoverflow) {
        CoverflowViewAdapter adapter = new CoverflowViewAdapter(pContext);
        // The loader must be set before the loop, because each add requests its image right away;
        // without a loader every image goes through NetworkTools.downloadImage.
        adapter.setImageLoader( mPageContext.getImageLoader() );
        Iterator<Element> iter = pCoverflow.getElementsIterator();
        while (iter.hasNext() ) {
            adapter.add( iter.next() );
        }
        adapter.notifyDataSetChanged();
        ( (Gallery) findViewById(R.id.coverflow_container)).setAdapter(adapter);
    }
    

    /** Adapter to use for the coverflow. */
    static final class CoverflowViewAdapter extends ArrayAdapter<Element> implements ImageDisplayInterface {

        /** The list of banners to display. */
        private ArrayList<Bitmap> mBannersList;
        /** The manager to use to display images. */
        private ImagesLoaderManager mImageLoader;
        
        
        /**
         * Rows come from appsplus_coverflow_item, and ArrayAdapter writes each element's toString
         * into coverflow_item_name.
         */
        public CoverflowViewAdapter(Context pContext) {
            super(pContext, R.layout.appsplus_coverflow_item, R.id.coverflow_item_name);
            mBannersList = new ArrayList<Bitmap>();
            mImageLoader = null;
        }
        
        @Override
        public void add(Element pElt) {
            // The element is added first so that getCount() - 1 is its own index. For example, the
            // third element added gets index 2, and its bitmap goes into mBannersList at 2.
            super.add(pElt);
            // The banner URL is preferred, then the icon URL. With neither, a null slot is still
            // added so that slots stay aligned with the items.
            if (!TextUtils.isEmpty(pElt.getBannerUrl())) {
                mBannersList.add( getImagecontent(pElt.getBannerUrl(), getCount() - 1) );
            } else if (!TextUtils.isEmpty(pElt.getIconUrl())) {
                mBannersList.add( getImagecontent(pElt.getIconUrl(), getCount() - 1) );
            } else {
                mBannersList.add(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returned = super.getView(position, convertView, parent);
            
            // Set on every call, since convertView may be a reused row.
            returned.setBackgroundResource(AppsPlusManager.getItemBackground() );
            
            ImageView banner = (ImageView) returned.findViewById(R.id.coverflow_item_banner);
            // A null slot shows the default banner.
            if (mBannersList.get(position) != null) {
                banner.setImageBitmap( mBannersList.get(position) );
            } else {
                banner.setImageResource( R.drawable.appsplus_default_banner );
            }
            
            return returned;
        }
        
        void setImageLoader(ImagesLoaderManager pLoader) {
            mImageLoader = pLoader;
        }
        
        /**
         * With a loader, returns whatever load gives back now and tags the request with the item
         * index. Without a loader, falls back to NetworkTools.downloadImage with the same URL.
         */
        private Bitmap getImagecontent(String pSource, int pIndex) {
            Bitmap bitmap = null;
            
            if (mImageLoader != null) {
                /* Ask image load to download image */
                ImageInfo image = new ImageInfo(this, pSource, null);
                image.setSupplementaryInfo(pIndex);
                bitmap = mImageLoader.load( image );
            } else {
                bitmap = NetworkTools.downloadImage(pSource);
            }
            
            return bitmap;
        }
        @Override
        public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
             // The stored index selects the slot. notifyDataSetChanged then makes the Gallery
             // redraw rows with the new bitmap.
             mBannersList.set( pImage.getSupplementaryInfo(), pBitmap);
             notifyDataSetChanged();
        }
    }
    
    
    private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the Gallery's own adapter, so this works with any adapter
            // whose items are Element.
            Element current = (Element) parent.getAdapter().getItem(position);
            onElementSelected( current.getId() );
        }
    };
}
