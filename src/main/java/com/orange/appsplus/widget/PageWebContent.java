/*
 * Shows WEB_EMBEDDED catalog content in a WebView and opens WEB_REMOTE content in an external
 * activity. getPage is the type switch: a remote element starts an ACTION_VIEW intent for its link
 * and yields null, since no page is built, while an embedded element gets a new PageWebContent.
 */
package com.orange.appsplus.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.catalog.WebContent;

class PageWebContent extends FrameLayout {

	private final WebContent mItem;

	public static PageWebContent getPage(Context pContext, Element pElement) throws CatalogException {
		PageWebContent result;

		if (pContext == null || pElement == null)
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters"); 

		WebContent webItem = (WebContent)pElement;
		if (pElement.getType() == Element.ElementTypes.WEB_REMOTE) {
			// Remote content is opened in an external browser
			String url = webItem.getLink();
			if (!TextUtils.isEmpty(url)) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				pContext.startActivity(myIntent);
			}
			// Callers must handle null here, including when the link is empty and no activity was
			// started.
			result = null;
		}  else if (pElement.getType() == Element.ElementTypes.WEB_EMBEDDED) {
			result = new PageWebContent(pContext, pElement);
		} else
			throw new CatalogException("Class \"PageApplication\" cannot display an element of type " + pElement.getType());			
		return (result);
	}

	public PageWebContent(Context pContext, Element pElement) throws CatalogException {
		super(pContext);

		LayoutInflater.from(pContext).inflate(R.layout.appsplus_web_content, this, true);

		if (pElement == null)
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters"); 
		// Both web types pass this check, so building the view directly for WEB_REMOTE loads the
		// link inside it instead of in an external app.
		if (pElement.getType() != Element.ElementTypes.WEB_EMBEDDED && pElement.getType() != Element.ElementTypes.WEB_REMOTE)
			throw new CatalogException("Class \"PageWebContent\" cannot display an element of type " + pElement.getType());


		mItem = (WebContent)pElement;
		WebView browser = (WebView) findViewById(R.id.web_content_container);
		browser.getSettings().setJavaScriptEnabled(true);
		// Navigations from the shown page are loaded into this same WebView instead of being sent
		// to another application.
		browser.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
				pView.loadUrl(pUrl);
				return (false);
			}

		});
		// Any exception from loading is swallowed, so construction still succeeds and the view
		// stays empty.
		try {
			browser.loadUrl(mItem.getLink());
		} catch (Exception e) {
		}
	}
}
