/*
 * Models one catalog article entry on top of Element, with detailed and rich descriptions, a
 * single link and duplicate-free sets of illustration and video URLs. Package-private setters let
 * code in the catalog package fill it, and each URL set is created only when its first non-empty
 * URL arrives.
 */
package com.orange.appsplus.catalog;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class Article extends Element {
	private String mLongDesc = ""; //$NON-NLS-1$
	private String mRichDesc = ""; //$NON-NLS-1$
	private String mLink;
	private HashSet<String> mIllustrations;
	private HashSet<String> mVideos;
	
	public Article( String pName, String pId) throws CatalogException {
		super( pName, pId, ElementTypes.ARTICLE);
	}
	
	public final String getDetailedDescription( ) {
		return mLongDesc;
	}
	
	final void setDetailedDescription( String pDesc) {
		mLongDesc = pDesc;
	}
	
	public final String getRichDescription( ) {
		return mRichDesc;
	}
	
	final void setRichDescription( String pDesc) {
		mRichDesc = pDesc;
	}
	
	public final String getLink( ) {
		return mLink;
	}
	
	/**
	 * Empty or null input is ignored, so an earlier link survives, and mLink stays null until a
	 * non-empty value is set.
	 */
	final void setLink( String pLink) {
		if( !TextUtils.isEmpty( pLink)) {
			this.mLink = pLink;
		}
	}
	
	/**
	 * Returns false for an empty URL or a duplicate, and true only when the URL is newly stored.
	 */
	final boolean addIllustration( String pUrl) {
		if( !TextUtils.isEmpty( pUrl)) {
			if( mIllustrations == null) {
				mIllustrations = new HashSet<String>();
			}
			return mIllustrations.add( pUrl);
		}
		return false;
	}
	
	public final int getIllustrationsCount() {
		return ( mIllustrations == null) ? 0 : mIllustrations.size();
	}
	
	/**
	 * Returns null rather than an empty iterator when no illustration was added; the video
	 * iterator below behaves the same way.
	 */
	public final Iterator<String> getIllustrationsIterator() {
		return ( mIllustrations == null) ? null : mIllustrations.iterator();
	}

	@SuppressWarnings("unused")
	final boolean addVideo( String pUrl) {
		if( !TextUtils.isEmpty( pUrl)) {
			if( mVideos == null) {
				mVideos = new HashSet<String>();
			}
			return mVideos.add( pUrl);
		}
		return false;
	}
	
	@SuppressWarnings("unused")
	public final int getVideosCount() {
		return ( mVideos == null) ? 0 : mVideos.size();
	}
	
	@SuppressWarnings("unused")
	public final Iterator<String> getVideosIterator() {
		return ( mVideos == null) ? null : mVideos.iterator();
	}
}
