package com.orange.appsplus.widget;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Stack;

/**
 * This class keeps an application display context accessed by a user. It manages
 * a view stack used to dynamically change the displayed content for each page.
 */
class ClientContext {
	/** Client identifier */
	private final String mIdentifier;
	/** Client catalog name */
	private String mCatalogName;
	/** Client navigation history */
	private final Stack<View> mHistory = new Stack<View>();
	/** Parent component where UI elements will be instantiated */
	private final FrameLayout mParent;
	/** Current page attached to the parent */	
	private View mCurrentPage;
	/** Interested by user selection*/
	private final BrowsingListener mExternalBrowser;

	/**
	 * Constructor.
	 * 
	 * @param pId client identifier
	 * @param pCatalog required catalog
	 * @param pParent container used to display User Interface
	 * @param pListener Listener in charge of changing the context of the concerned user
	 */
	public ClientContext(String pId, String pCatalog, FrameLayout pParent, BrowsingListener pListener) {
		mIdentifier = pId;
		mCatalogName = pCatalog;
		// Either the container or the listener may be null, but addClient only creates a client
		// with at least one of them.
		mParent = pParent;
		mExternalBrowser = pListener;
	}

	/**
	 * Returns the client identifier.
	 * 
	 * @return The identifier string
	 */
	public final String getId() {
		return mIdentifier;
	}

	/**
	 * Returns the client catalog identifier.
	 * 
	 * @return The catalog identifier string; NULL if
	 * the default catalog will be used
	 */
	public final String getCatalog() {
		return mCatalogName;
	}

	/**
	 * Sets the catalog identifier. The current page of the client
	 * will be cleared.
	 * 
	 * @param pCatalog The catalog identifier string 
	 */
	public void setCatalog(String pCatalog) {
		mCatalogName = pCatalog;
		// Pages belong to one catalog, so changing the catalog always drops the current page; the
		// history is kept.
		mCurrentPage = null;
	}

	/**
	 * Returns the container used to display User Interface.
	 * 
	 * @return The graphical context
	 */
	public final FrameLayout getParent() {
		return mParent;
	}

	/**
	 * Returns the user navigation listener.
	 * 
	 * @return The user navigation listener
	 */
	public final BrowsingListener getListener() {
		return mExternalBrowser;
	}

	/**
	 * Returns the layout currently displayed
	 * 
	 * @return The current page
	 */
	public final View getCurrentPage () {
		return mCurrentPage;
	}

	/**
	 * Updates the displayed layout.
	 * 
	 * @param pPage New displayed page
	 */
	public void setCurrentPage (View pPage) {
		mCurrentPage = pPage;
	}

	/**
	 * Returns the user history.
	 * 
	 * @return The navigation history
	 */
	public final Stack<View> getHistory() {
		// The live stack is returned; AppsPlusManager pushes, pops and clears it directly.
		return mHistory;
	}
}
