package com.orange.appsplus.catalog;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * Base for catalog formats. Elements are indexed by id, and the root is looked up by id from that
 * same map, so the root category must also be added as an element.
 */
abstract class Catalog {
    private String mRootId;
    private long mTimeSamp;
    private HashMap<String, Element> mElementsList = new HashMap<String, Element>();
    private int mState;
    private final String mName;
    private String mUrl;

    /**
     * Rejects a null or empty name, which keeps getName non-empty for the life of the object.
     */
    protected Catalog( String pName) {
    	super();
    	
    	if( TextUtils.isEmpty( pName)) {
    		throw new InvalidParameterException( Catalog.class.getName() + " - Name parameter is null or blank"); //$NON-NLS-1$
    	}
    	
    	mName = pName;
    }
    
    public abstract CatalogData.CatalogFormat getType();
    
    /**
     * Ask catalog to load local or remote content and parse it.
     * @return A human readable error string if something goes wrong, <code>null</code> otherwise.
     */
	public abstract String load();
	
	/**
	 * Ask catalog to parse its loaded content.
	 * @return A human readable error string if something goes wrong, <code>null</code> otherwise.
	 * @see Catalog#parse(String)
	 */
	public abstract String parse() throws CatalogException;
	
	/**
	 * Ask catalog to parse some content sampled.
	 * @param pContent Line by line copy of remote or local catalog file content.
	 * @return A human readable error string if something goes wrong, <code>null</code> otherwise.
	 * @see Catalog#parse()
	 * @see Catalog#clear()
	 */
	public abstract String parse( String pContent) throws CatalogException;
	
	/**
	 * Clear the current catalog "main" collection, root and timestamp.
	 * @see Catalog#parse(String)
	 */
	public void clear() {
		// State and the load URL are left as they are; only the root, timestamp and elements are
		// reset.
		mRootId = null;
		mTimeSamp = 0;
		
		mElementsList.clear();
	}

	public abstract boolean save();

	public final String getName() {
		return mName;
	}
	
	/**
	 * Ask catalog to be aware if it is totally empty.
	 * @return <code>true</code> if the catalog has no root or no element, <code>false</code> else.
	 */
	public boolean isEmpty( ) {
		// A catalog with elements but no root id still counts as empty.
		return mRootId == null || mElementsList == null || mElementsList.isEmpty();
	}
    
	/**
     * Retrieve root catalog category of the catalog. 
     * @return The root category, <code>null</code> if the catalog is blank.
     */
    public final Category getRoot() {
    	// Throws ClassCastException if the element stored under the root id is not a Category.
    	return ( mRootId != null) ? (Category)mElementsList.get( mRootId) : null;
    }
    
    protected final String getRootId() {
    	return mRootId;
    }
    
    /**
     * Blank ids are stored as null, so isEmpty and getRoot treat them as no root.
     */
    protected void setRootId( String pId) {
    	if( !TextUtils.isEmpty( pId)) {
    		mRootId = pId;
    	} else {
    		mRootId = null;
    	}
    }
    
    /**
     * Retrieve the catalog's load URL.
     * @return The catalog URL.
     */
    public final String getLoadUrl() {
    	return mUrl;
    }
    
    protected final void setLoadUrl(String pUrl) {
		mUrl = pUrl;
	}
    
    /**
     * Retrieve the catalog timestamp.
     * @return The catalog timestamp
     */
    public final long getTimestamp() {
    	return mTimeSamp;
    }
    
    protected final void setTimestamp( long pTime) {
    	mTimeSamp = pTime;
    }
    
    public final int getState() {
    	return mState;
    }
    
    protected void setState( int pState) {
    	mState = pState;
    }
    
    public final boolean contains( String pId) {
    	return mElementsList.containsKey( pId);
    }
    
    /**
	 * Search for an element.
	 * @param pId Id of the element to retrieve
	 * @return The element if found, <code>null</code> else.
	 */
    public final Element getElement(String pId) {
    	return ( mElementsList != null) ? mElementsList.get( pId) : null;
    }
    
    /**
	 * Insert the given element to the Catalog collection.
	 * @param pElt Element to insert.
	 * @return <code>true</code> if the element is stored, <code>false</code> if it is <code>null</code>.
	 */
	public boolean addElement( Element pElt) {
		if( pElt == null) {
			return false;
		}
		
		// An element with an id already present replaces the earlier one; the last one added wins.
		mElementsList.put( pElt.getId(), pElt);
		return true;
	}
}
