/*
 * Builds a vertical list of a named category's elements inside named_list_root. It adds a
 * non-clickable title row with the category name, then one row per element made by
 * NamedListAdapter, with a divider between consecutive rows. Rows are added directly as children,
 * not through a ListView. Each row's click listener turns the clicked view's child index into an
 * element index and forwards that element's id to the page's GUI listener. The adapter is built on
 * first use by getAdapter and cached. Its getView loads each icon through the page image loader,
 * or directly when there is none, and then fills in the description and price.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

import java.util.Iterator;

/**
 * A named list is a list of elements.
 * The elements of the named list are displayed one below the other.
 * Each elements are separated with a line.
 * Clicking on an element opens the corresponding page.
 * 
 */
final class NamedListView extends LinearLayout {

    /** Named list to display. */
    private Category mNamedList;
    /** Adapter to use. */
    private Adapter mAdapter;
    
    /** The page context to use. */
    private PageContext mPageContext;
    
    /**
     * Delegates with pUseDefaultAdapter set to true.
     */
    public NamedListView(PageContext pContext, Element pNamedList) throws CatalogException {
        this(pContext, pNamedList, true);
    }
    
    /**
     * Checks run in order: null, then type, then emptiness. The emptiness check needs the cast,
     * which the type check guards.
     */
    public NamedListView(PageContext pContext, Element pNamedList, boolean pUseDefaultAdapter) throws CatalogException {
        super(pContext.getAndroidContext());
        if (pNamedList == null) {
            throw new CatalogException("Null parameter");
        }
        if (pNamedList.getType() != Element.ElementTypes.NAMED_LIST) {
          throw new CatalogException("Class \"NamedListView\" cannot use an element of type " + pNamedList.getType());
        }
        // Must be set before setupView, because getAdapter reads the image loader from the page
        // context.
        mPageContext = pContext;
        /* Inflate layout */
        LayoutInflater.from(pContext.getAndroidContext()).inflate(R.layout.appsplus_named_list, this, true);
        
        mNamedList = (Category) pNamedList;
        // An empty category would leave only the title row, so it is rejected.
        if (mNamedList.isEmpty()) {
            throw new CatalogException("NamedListView - List empty");
        }
        
        /* Complete layout */
        setupView();

    }
    
    /**
     * Called when an element must be displayed.
     * @param pId The unique identifier of the element to display.
     */
    void onElementSelected(String pId) {
        // With no listener set, the selection is ignored.
        if ( mPageContext.getGuiListener() != null ) {
            mPageContext.getGuiListener().onSelectElement( pId );
        }
    }
    
    /**
     * Children are laid out as : |Title|Element|Divider|Element|Divider...
     * The element index is computed from the position of the clicked view.
     * @param pView Element selected
     */
    void onElementSelected(View pView) {
        if ( mPageContext.getGuiListener() != null ) {
            LinearLayout container = (LinearLayout) findViewById(R.id.named_list_root);
            // Child 0 is the title, element rows sit at 1, 3, 5 and so on, and dividers sit at 2,
            // 4 and so on. A click on the third element gives child 5, so (5 - 1) / 2 = 2. This
            // relies on the container holding no children other than those added by setupView, in
            // that order.
            int index = container.indexOfChild(pView);
            index = (index -1) / 2; // 1/2 to remove separator with offset of title
            // Also assumes that getIdAt counts elements in the same order as the elements iterator
            // used to build the adapter.
            mPageContext.getGuiListener().onSelectElement(mNamedList.getIdAt(index));
        }

    }
    
    
    /* ----------------------------------------------------------- */
    /* ---                        UI                           --- */
    /* ----------------------------------------------------------- */
    
    
    private void setupView() {
        // Not attached here: the title is inflated with attachToRoot false and added to the
        // container explicitly.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        LinearLayout container = (LinearLayout) findViewById(R.id.named_list_root);
        
        View currentView;
        
        /* Insert title */
        currentView = inflater.inflate(R.layout.appsplus_list_item_separator, this, false);
        TextView title = (TextView) currentView.findViewById(R.id.list_item_separator_title);
        title.setText(mNamedList.getName());
        // The title gets no click listener, so taps on it never reach onElementSelected.
        currentView.setClickable(false);
        container.addView(currentView);
        
        // The first call builds and caches the adapter, so rows follow the category's iterator
        // order.
        Adapter adapter = getAdapter();
        int itemsnumber = adapter.getCount();
        
        for (int count = 0; count < itemsnumber; ++count) {
            // Adding dividers only before the second and later rows produces the title, row,
            // divider, row pattern that the index formula in onElementSelected depends on.
            if (count != 0) {
                /* Add a divider before each element, except the first one */
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.appsplus_divider, null);
                container.addView(divider, params);
            }

            // No convertView is passed, so ArrayAdapter inflates a fresh row for each element.
            currentView = adapter.getView(count, null, null);
            currentView.setClickable(true);
            // All rows share one listener, which works out the element from the clicked view's
            // position.
            currentView.setOnClickListener(mClickListener);
            
            container.addView(currentView, params);
        }
    }
    
    /**
     * Get the list adapter to use.
     * @return The adapter to use for the named list
     */
    Adapter getAdapter() {
        // Lazy and cached: later calls return the same adapter, built from the category as it was
        // on the first call.
        if (mAdapter == null) {
            NamedListAdapter adapter = new NamedListAdapter(getContext() );
            adapter.setImageLoader( mPageContext.getImageLoader() );
            Iterator<Element> iter = mNamedList.getElementsIterator();
            while (iter.hasNext() ) {
                Element current = iter.next();
                adapter.add( current );
            }
            mAdapter = adapter;
        }
        return mAdapter;
    }
    
    /**
     * Class used to display elements in the named list.
     */
    static final class NamedListAdapter extends ArrayAdapter<Element> {

        /** The manager to use to display images. */
        private ImagesLoaderManager mImageLoader;

        public NamedListAdapter(Context pContext) {
            // ArrayAdapter puts each element's toString into list_item_element_name; getView adds
            // the rest.
            super(pContext, R.layout.appsplus_list_item_element, R.id.list_item_element_name);
            mImageLoader = null;
        }
        
        /**
         * Takes the elements up front. The image loader stays unset until setImageLoader is
         * called, so icons are downloaded directly until then.
         */
        public NamedListAdapter(Context pContext, Element[] pContent) {
            super(pContext, R.layout.appsplus_list_item_element, R.id.list_item_element_name, pContent);
            mImageLoader = null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returned = super.getView(position, convertView, parent);
            
            // Set on every call, since convertView may be a reused row.
            returned.setBackgroundResource(AppsPlusManager.getItemBackground() );
            
            ImageView icon = ( ImageView) returned.findViewById(R.id.list_item_element_icon);
            TextView desc = (TextView) returned.findViewById(R.id.list_item_element_desc);
            
            Element element = getItem(position);
            
            /* Get and show icon representation */
            if ( !TextUtils.isEmpty( element.getIconUrl() ) ) {
                // The image is requested each time getView runs for this position, with the icon
                // view as the target.
                Bitmap imageContent = getImagecontent(element.getIconUrl(), icon );
                if ( imageContent == null ) {
                    icon.setImageResource(R.drawable.appsplus_default_icon);
                } else {
                    icon.setImageBitmap(imageContent);
                }
                icon.setVisibility(View.VISIBLE);
            }
            
            /* Get and show description representation */
            if (TextUtils.isEmpty( element.getDescription() ) ) {
                // An empty description collapses its view so that it takes no space.
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(element.getDescription());
            }
            
            if (element.getType() == Element.ElementTypes.APPLICATION) {
                Appli app = (Appli)element;

                /* Get price representation */
                TextView priceView = (TextView)returned.findViewById(R.id.list_item_element_price);

                // The installed label takes priority over the price. With no price, the price view
                // keeps its layout visibility.
                if (MemoryTools.isApplicationInstalled(getContext(), app.getPackageName() ) ) {
                    // Application is already installed, display installed in price
                    priceView.setText(R.string.appsplus_msg_installed);
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    String price = app.getPrice();
                    if (!TextUtils.isEmpty( price )) {
                        priceView.setText( price );
                        priceView.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            // getDimension returns pixels as a float, which the cast truncates. The larger spacing
            // is applied on the left only.
            int padding = (int) returned.getResources().getDimension(R.dimen.appsplus_default_spacing);
            int largePadding = (int) returned.getResources().getDimension(R.dimen.appsplus_large_spacing);

            returned.setPadding(largePadding, padding, padding, padding);
            
            return returned;
        }
        
       
        void setImageLoader(ImagesLoaderManager pLoader) {
            mImageLoader = pLoader;
        }
        
        
        /**
         * Unlike the coverflow adapter, the request carries the destination view and no callback
         * or index.
         */
        private Bitmap getImagecontent(String pSource, View pDest) {
            Bitmap bitmap = null;
            
            if (mImageLoader != null) {
                /* Ask image load to download image */
                ImageInfo image = new ImageInfo(null, pSource, pDest);
                bitmap = mImageLoader.load( image );
            } else {
                bitmap = NetworkTools.downloadImage(pSource);
            }
            
            return bitmap;
        }
    }
    

    /* ----------------------------------------------------------- */
    /* ---                    EVENTS & LISTENERS               --- */
    /* ----------------------------------------------------------- */

    
    /**
     * Management of click event on element
     */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the clicked row itself so that onElementSelected can find its position in the
            // container.
            onElementSelected(v);
        }
    };
}
