/*
 * Models one catalog application entry on top of Element, with description strings, a map of deep
 * links keyed by link type, and duplicate-free sets of illustration and video URLs. Public getters
 * expose the data. Package-private setters and add methods let code in the catalog package fill an
 * entry. Two static helpers turn catalog type strings into LinkTypes and PreviewTypes. The link
 * map and URL sets are created only when the first non-empty value arrives, so until then the
 * getters report null or zero.
 */
package com.orange.appsplus.catalog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Appli extends Element {
	/**
	 * Text fields default to an empty string, so their getters return null only if a setter stores
	 * null; the binary and launch fields start as null.
	 */
	private String mPublisher = ""; //$NON-NLS-1$
	private String mPrice = ""; //$NON-NLS-1$
	private String mLongDesc = ""; //$NON-NLS-1$
	private String mRichDesc = ""; //$NON-NLS-1$
	private String mBinaryName;
	private String mBinaryId;
	private String mBinaryTimeStamp;
	private String mLaunchParam;
	private final String mVersion;
	/**
	 * Created lazily by setLink and holds at most one link per LinkTypes value; setting a type
	 * again replaces the earlier link.
	 */
	private HashMap<LinkTypes, DeepLink> mDeepLinks;
	/**
	 * These sets drop duplicate URLs and keep no insertion order.
	 */
	private HashSet<String> mIllustrations;
	private HashSet<String> mVideos;
	
	/**
	 * Matches New in any letter case; a null argument gives false because equalsIgnoreCase returns
	 * false for null.
	 */
	public static boolean isNewElement( String pNew) {
		return "New".equalsIgnoreCase( pNew); //$NON-NLS-1$
	}
	
	/**
	 * Maps a link type string ignoring case, e.g. BINARY gives ORANGE_UPDATE; null or an unmatched
	 * string such as market falls through to OTHER.
	 */
	public static LinkTypes string2LinkType( String pType) {
		if( "local".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return LinkTypes.ANDROID_MARKET;
		}
		if( "binary".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return LinkTypes.ORANGE_UPDATE;
		}
		if( "review".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return LinkTypes.REVIEW;
		}

		if( "Local".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return LinkTypes.ANDROID_MARKET;
		}
		if( "Orange App Shop".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return LinkTypes.ORANGE_APPSHOP;
		}
		return LinkTypes.OTHER;
	}
	
	/**
	 * Works the same way for previews: jpg gives IMAGE_JPEG and YouTube gives VIDEO_YOUTUBE.
	 * PICTURE and VIDEO_AVSP are never returned here, and null or unmatched input gives OTHER.
	 */
	public static PreviewTypes string2PreviewType( String pType) {
		if( "DailyMotion".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.VIDEO_DAILYMOTION;
		}
		if( "Vimeo".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.VIDEO_VIMEO;
		}
		if( "YouTube".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.VIDEO_YOUTUBE;
		}

		if( "png".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.IMAGE_PNG;
		}
		if( "jpg".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.IMAGE_JPEG;
		}
		if( "gif".equalsIgnoreCase( pType)) { //$NON-NLS-1$
			return PreviewTypes.IMAGE_GIF;
		}
		
		return PreviewTypes.OTHER;
	}
	
	public Appli( String pName, String pId, String pVersion) throws CatalogException {
		this( pName, pId, pVersion, false);
	}
	
	/**
	 * The Element part is built with the APPLICATION type before the version and the new flag are
	 * stored.
	 */
	public Appli( String pName, String pId, String pVersion, boolean pNew) throws CatalogException {
		super( pName, pId, ElementTypes.APPLICATION);
		
		mVersion = pVersion;
		setNew( pNew);
	}
	
	public final String getVersion() {
		return mVersion;
	}
	
	public final String getPublisher() {
		return mPublisher;
	}
	
	final void setPublisher( String pPublisher) {
		mPublisher = pPublisher;
	}
	
	public final String getPrice() {
		return mPrice;
	}
	
	final void setPrice( String pPrice) {
		mPrice = pPrice;
	}
	
	public final String getPackageName() {
		return mBinaryName;
	}
	
	final void setPackageName( String pName) {
		mBinaryName = pName;
	}
	
	public final String getApplicationId() {
		return mBinaryId;
	}
	
	final void setApplicationId( String pId) {
		mBinaryId = pId;
	}
	
	public final String getBinaryTimestamp() {
		return mBinaryTimeStamp;
	}
	
	final void setBinaryTimestamp( String pStamp) {
		mBinaryTimeStamp = pStamp;
	}
	
	public final String getLaunchParameter() {
		return mLaunchParam;
	}
	
	final void setlaunchParameters( String pLaunch) {
		this.mLaunchParam = pLaunch;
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
	
	/**
	 * Returns null both when no link map exists yet and when no link of this type was set.
	 */
	public final String getLink( LinkTypes pType) {
		if( mDeepLinks != null) {
			DeepLink deepLink;
			if( (deepLink = mDeepLinks.get( pType)) != null) {
				return deepLink.getValue();
			}
		}
		return null;
	}
	
	public final String getLinkName( LinkTypes pType) {
		if( mDeepLinks != null) {
			DeepLink deepLink;
			if( (deepLink = mDeepLinks.get( pType)) != null) {
				return deepLink.getName();
			}
		}
		return null;
	}
	
	final void setLink( LinkTypes pType, String pValue) {
		setLink( pType, null, pValue);
	}
	
	/**
	 * An empty or null value is ignored, which leaves any existing link of that type in place. An
	 * empty name is stored as null, so getLinkName reports null rather than an empty string.
	 */
	final void setLink( LinkTypes pType, String pName, String pValue) {
		if( !TextUtils.isEmpty( pValue)) {
			if( mDeepLinks == null) {
				mDeepLinks = new HashMap<Appli.LinkTypes, Appli.DeepLink>();
			}
			if( TextUtils.isEmpty( pName)) {
				mDeepLinks.put( pType, new DeepLink( null, pValue));
			} else {
				mDeepLinks.put( pType, new DeepLink( pName, pValue));
			}
		}
	}
	
	public final boolean isLinkSet( LinkTypes pType) {
		return ( mDeepLinks != null) ? mDeepLinks.containsKey( pType) : false;
	}
	
	/**
	 * Returns false for an empty URL or for one already in the set, and true when the URL is newly
	 * added.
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
	 * Returns null rather than an empty iterator when no illustration was added, so callers check
	 * getIllustrationsCount first or test for null; getVideosIterator behaves the same way.
	 */
	public final Iterator<String> getIllustrationsIterator() {
		return ( mIllustrations == null) ? null : mIllustrations.iterator();
	}
	
	final boolean addVideo( String pUrl) {
		if( !TextUtils.isEmpty( pUrl)) {
			if( mVideos == null) {
				mVideos = new HashSet<String>();
			}
			return mVideos.add( pUrl);
		}
		return false;
	}
	
	public final int getVideosCount() {
		return ( mVideos == null) ? 0 : mVideos.size();
	}
	
	public final Iterator<String> getVideosIterator() {
		return ( mVideos == null) ? null : mVideos.iterator();
	}
	
	public enum PreviewTypes {
		PICTURE,
		
		IMAGE_PNG,
		IMAGE_JPEG,
		IMAGE_GIF,
		
		VIDEO_DAILYMOTION,
		VIDEO_YOUTUBE,
		VIDEO_VIMEO,
		VIDEO_AVSP,
		
		OTHER
	}
	
	public enum LinkTypes {
		ANDROID_MARKET,
		ORANGE_APPSHOP,
		ORANGE_UPDATE,
		REVIEW,
		OTHER
	}
	
	/**
	 * Pairs an optional display name with the link value, and both are fixed at construction.
	 */
	class DeepLink {
		private final String mName;
		private final String mValue;
		
		public DeepLink( String pName, String pValue) {
			this.mName = pName;
			this.mValue = pValue;
		}
		
		public String getName() {
			return mName;
		}

		public String getValue() {
			return mValue;
		}
	}
}
