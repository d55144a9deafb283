/*
 * Renders one catalog element as a row: its name plus, when present, an icon, a description and,
 * for applications, an installed label or a price. It also keeps an identifier for callers. One
 * constructor takes an Element: it picks a highlighted or normal background, rejects container and
 * unknown types, and fills each field. The other takes plain text: it shows the text as the name
 * and hides the description. Both inflate the layout before any findViewById.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

/**
 * A single item used to display an element.
 * An item is the graphical representation of a catalog element, meaning it is displayed as :
 * NAME / DESCRIPTION(not for errors) / ICON(not for errors) / PRICE (only for applications)
 * 
 */
final class ItemView extends LinearLayout {

    /**
     * The element id, or the text itself for the string constructor; returned by getIdentifier.
     */
    private String mIdentifier;
    
    
    public ItemView(PageContext pContext, Element pItem) throws CatalogException {
        super(pContext.getAndroidContext());
        LayoutInflater.from(pContext.getAndroidContext()).inflate(R.layout.appsplus_item_element, this, true);
        
        // super already used pContext, so only a null item reaches this CatalogException.
        if (pItem == null) {
            throw new CatalogException("Null parameter");
        }
        
        // Highlighting is checked here for the background and again in setupViews for the text
        // color.
        if ( pItem.isHighlighted() ) {
            setBackgroundResource(AppsPlusManager.getHighlightItemBackground() );
        } else {
            setBackgroundResource(AppsPlusManager.getItemBackground() );
        }
        
        
        mIdentifier = pItem.getId();
        
        /* Check received type */
        if ( pItem.getType() == Element.ElementTypes.COVERFLOW
           || pItem.getType() == Element.ElementTypes.SIDE_BY_SIDE
           || pItem.getType() == Element.ElementTypes.NAMED_LIST
           || pItem.getType() == Element.ElementTypes.UNKNOWN ) {
          // Container types and UNKNOWN are refused. Every other type, APPLICATION included, goes
          // on to setupViews.
          throw new CatalogException("Class \"ItemView\" cannot use an element of type " + pItem.getType());
        }
        
        /* Prepare Layout */
        setupViews( pContext, pItem );
    }
    
    public ItemView(Context pContext, String pItem) throws CatalogException {
        super( pContext );
        LayoutInflater.from(pContext).inflate(R.layout.appsplus_item_element, this, true);

        setBackgroundResource(AppsPlusManager.getItemBackground() );
        
        // TextUtils.isEmpty rejects both null and the empty string, which is stricter than the
        // element constructor's null check.
        if (TextUtils.isEmpty( pItem ) ) {
            throw new CatalogException("Null parameter");
        }

        mIdentifier = pItem;
        
        /* Prepare Layout */
        setupViews( pItem );
    }

    String getIdentifier() {
        return mIdentifier;
    }

    private void setupViews(PageContext pContext, Element pItem) {
        Bitmap imageContent = null;
        
        /* Get ICON representation */
        if ( !TextUtils.isEmpty(pItem.getIconUrl() ) ) {
            // The icon view is only touched when an icon URL exists; otherwise it keeps the
            // visibility set by the layout.
            ImageView icon = (ImageView) findViewById(R.id.item_element_icon);
            if (pContext.getImageLoader() != null) {
                /* Ask image load to download image */
                ImageInfo image = new ImageInfo(null, pItem.getIconUrl(), icon);
                // The ImageInfo carries the target ImageView and no display callback, unlike the
                // coverflow adapter, which passes itself and an index.
                imageContent = pContext.getImageLoader().load( image );
            } else {
                imageContent = NetworkTools.downloadImage( pItem.getIconUrl() );
            }
            // Set image in ImageView if information recovered
            if ( imageContent == null ) {
                // A null result shows the default icon; the view is made visible in both branches.
                icon.setImageResource( R.drawable.appsplus_default_icon );
            } else {
                icon.setImageBitmap(imageContent);
            }
            icon.setVisibility(View.VISIBLE);
        }
        
        /* Get NAME representation */
        TextView name = (TextView) findViewById( R.id.item_element_name );
        name.setText( pItem.getName() );
        // Non-highlighted elements keep the layout's text color.
        if ( pItem.isHighlighted() ) {
            name.setTextColor( AppsPlusManager.getHighlightItemTextColor() );
        }

        
        /* Get DESCRIPTION representation */
        if (TextUtils.isEmpty( pItem.getDescription() ) ) {
            // GONE collapses the description view so that it takes no space in the row.
            findViewById( R.id.item_element_desc ).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById( R.id.item_element_desc )).setText( pItem.getDescription() );
        }
        
        /* Get PRICE representation */
        if ( pItem.getType() == Element.ElementTypes.APPLICATION ) {
            // The cast relies on APPLICATION elements being Appli instances.
            Appli app = (Appli) pItem;
            TextView priceView = (TextView) findViewById(R.id.item_element_price);

            // The installed state takes priority over the price. An installed package shows the
            // installed label, otherwise a non-empty price is shown, and with neither the price
            // view keeps its layout visibility.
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
    }
    
    private void setupViews(String pItem) {
        /* Get NAME representation */
        ((TextView) findViewById( R.id.item_element_name )).setText( pItem );
        // The text-only form has no description, so that view is hidden.
        findViewById( R.id.item_element_desc ).setVisibility(View.GONE);
    }
}
