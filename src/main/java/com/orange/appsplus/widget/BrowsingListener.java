package com.orange.appsplus.widget;

import android.view.View;

import java.util.Set;

/**
 * Browsing listener interface. This component allows navigating in the catalog
 * by selecting a catalog or an element.
 */
public interface BrowsingListener {
	/**
	 * Notify the callback that the user has requested a new catalog.
	 * 
	 * @param pId catalog identifier
	 */
	void onCatalogRequested(String pId);
	/**
	 * Notify the callback that the user has requested a new page.
	 * 
	 * @param pId element identifier
	 */
	void onPageRequest(String pId);
	/**
	 * Notify the callback that a new page is available.
	 * 
	 * @param pPage Page widget to import
	 */
	void onPageAvailable(View pPage);
	/**
	 * Notifies that the catalog list has changed.
	 * 
	 * @param pCatalogs list of available catalogs
	 */
	void onCatalogsListChange(Set<String> pCatalogs);
}
