/*
 * A catalog element pointing at web content, either embedded (WEB_EMBEDDED) or remote
 * (WEB_REMOTE), whose link stays null until set.
 */
package com.orange.appsplus.catalog;

import android.text.TextUtils;

public class WebContent extends Element {

    private String mLink;

    private static ElementTypes getElementType(boolean pType) {
        return pType?ElementTypes.WEB_EMBEDDED:ElementTypes.WEB_REMOTE;
    }

    public WebContent(String pName, String pId, boolean pEmbedded) throws CatalogException {
        super(pName, pId, getElementType(pEmbedded));
    }


    public final String getLink() {
        return mLink;
    }

    /**
     * A null or empty link is ignored, so the previous link is kept.
     */
    final void setLink(String pLink) {
      if (!TextUtils.isEmpty(pLink)) {
            mLink = pLink;
      }
    }
    
}
