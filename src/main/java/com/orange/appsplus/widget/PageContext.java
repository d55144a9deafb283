/*
 * Bundles the Android context, the selection listener and one ImagesLoaderManager, built once in
 * the constructor, so every view given the same PageContext shares that loader.
 */
package com.orange.appsplus.widget;

import android.content.Context;

import com.orange.appsplus.util.ImagesLoaderManager;

class PageContext {
	private final Context mContext;
	private final ElementSelectionListener mBrowser;
	private final ImagesLoaderManager mImageLoader;
	
	public PageContext(Context pContext, ElementSelectionListener pBrowser) {
		mContext = pContext;
		mBrowser = pBrowser;
		mImageLoader = new ImagesLoaderManager(mContext);
	}
	
	public final Context getAndroidContext() {
		return (mContext);
	}
	
	public final ElementSelectionListener getGuiListener() {
		return (mBrowser);
	}
	
	public final ImagesLoaderManager getImageLoader() {
		return (mImageLoader);
	}
}
