/*
 * Creates and fills Catalog objects in either format. setCatalogSource must run first: it records
 * the format in the static sType, passes the downloaded text to the matching parser and returns
 * the catalog names it finds. getNewDownloadedCatalog builds and parses catalogs in that recorded
 * format, while getNewStoredCatalog chooses the format from whichever file exists on disk.
 */
package com.orange.appsplus.catalog;

import android.content.Context;

import com.orange.appsplus.catalog.CatalogData.CatalogFormat;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

final class CatalogHelper {

	public static Catalog getNewDownloadedCatalog(Context pContext, String pName) throws CatalogException {
		Catalog retVal = null;
		// sType must be set by setCatalogSource before this call, because a switch on a null enum
		// throws NullPointerException.
		switch (sType) {
		case XML:
			retVal = new XmlCatalog(pContext, pName);
			break;
		case JSON:
			retVal = new JsonCatalog(pContext, pName);
			break;
		default:
			break;

		}
		if(retVal != null) {
			retVal.parse();
		}
		return retVal;
	}
	
	public static Catalog getNewStoredCatalog(Context pContext, String pName) {
		Catalog retVal = null;
		File catalogsDir = pContext.getDir(CatalogData.CATALOGS_DIR, Context.MODE_PRIVATE);
		File catalogFile = new File(catalogsDir, pName + CatalogData.CATALOG_FILE_XML);
		// An .xml file takes precedence over a .json file of the same name; if neither exists,
		// null is returned and nothing is loaded.
		if(catalogFile.exists()) {
			retVal = new XmlCatalog(pContext, pName);
		} else {
		catalogFile = new File(catalogsDir, pName + CatalogData.CATALOG_FILE_JSON);
		if(catalogFile.exists()) {
			retVal = new JsonCatalog(pContext, pName);
		} }
		if(retVal != null) {
			retVal.load();
		}
		return retVal;
	}

	public static Set<String> setCatalogSource(CatalogFormat pType, String pToParse) {
		sType = pType;
		// A LinkedHashSet keeps names in document order and drops duplicates; a null source yields
		// an empty set but still records the format.
		LinkedHashSet<String> namesList = new LinkedHashSet<String>();
		if (pToParse != null) {
			switch (sType) {
			case XML:
				XmlCatalog.setCatalogSource(pToParse, namesList);
				break;
			case JSON:
				JsonCatalog.setCatalogSource(pToParse, namesList);
				break;
			default:
				break;
			}
		}
		return namesList;
	}

	public static String getDefaultRootId(String pCatalogName) {
		return new String(pCatalogName + CatalogData.CATALOG_ROOT_SUFFIX);
	}

	// Members
	private static CatalogFormat sType;

	// Constructor
	private CatalogHelper() {
		super();
	}
}
