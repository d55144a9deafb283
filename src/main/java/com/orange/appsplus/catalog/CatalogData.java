/*
 * Holds the shared string constants of the catalog package: storage directory names and file
 * extensions, JSON and XML tag and attribute names, link and element type names, URL delimiters
 * and preference keys. It also converts a format string into CatalogFormat. The class holds no
 * state and cannot be instantiated; other classes in the package read its constants directly.
 */
package com.orange.appsplus.catalog;

import java.util.Locale;

final class CatalogData {

	// Logging
	final static String LOG_TAG = "AppsPlus_Catalog";

	// Constants
	private CatalogData() {
	}

	final static int BUFFER_SIZE = 8192;
	final static String APPSPLUS_DIR = "appsPlus";
	final static String CATALOGS_DIR = "appsPluscatalogs";
	/**
	 * The extensions keep their leading dot so they can be appended to a catalog name, as
	 * CatalogHelper does; stringToCatalogFormat strips the dot with substring(1) to get the bare
	 * format word.
	 */
	final static String CATALOG_FILE_XML = ".xml";
	final static String CATALOG_FILE_JSON = ".json";
	final static String IMAGES_DIR = "appsPlusimages";

	// JSON <--> POJO
	final static String JSON_TAG_ROOT = "catalogs";
	final static String JSON_TAG_CATALOG_NAME = "name";
	final static String JSON_TAG_VERSION = "version";
	final static String JSON_TAG_TIMESTAMP = "timestamp";
	final static String JSON_TAG_LIST = "items";
	final static String JSON_TAG_ID = "id";
	public final static char CHAR_COMMA = ',';
	final static String JSON_TAG_LINKS_LIST = "links";
	final static String JSON_TAG_LINK = "link";
	final static String JSON_TAG_LINK_NAME = "name";
	final static String JSON_TAG_URL = "reference";
	final static String JSON_TAG_TYPE = "type";
	final static String JSON_TAG_TYPE_DAILYMOTION = "dailymotion";
	final static String JSON_TAG_TYPE_YOUTUBE = "youtube";
	final static String JSON_TAG_TYPE_VIMEO = "avsp";
	final static String JSON_TAG_NEW = "new";
	final static String JSON_TAG_NAME = "title";
	final static String JSON_TAG_PICTURES = "pictures";
	final static String JSON_TAG_BANNER = "banner";
	final static String JSON_TAG_ILLUSTRATION = "screenshot";
	final static String JSON_TAG_ICON = "icon";
	final static String JSON_TAG_RICH_DESC = "descriptionR";
	final static String JSON_TAG_LONG_DESC = "descriptionP";
	final static String JSON_TAG_GROUP = "category";
	final static String JSON_TAG_SHORT_DESC = "descriptionS";
	final static String JSON_TAG_PRICE = "price";
	final static String JSON_TAG_PUBLISHER = "publisher";
	final static String JSON_TAG_APPLI = "application";
	final static String JSON_TAG_ARTICLE = "article";
	final static String JSON_TAG_APPLI_NAME = "launchLink";
	final static String JSON_TAG_APPLI_ID = "componentId";
	final static String JSON_TAG_VIDEOS = "video";
	final static String JSON_TAG_WEBLINK = "weblink";
	final static String JSON_TAG_WEBVIEW = "webview";

	// XML stuff
	final static String XML_TAG_ROOT = "catalog";
	final static String XML_ATTRIBUTE_TYPE = "type";
	final static String XML_ATTR_TYPE_GIF = "gif";
	final static String XML_ATTR_TYPE_PNG = "png";
	final static String XML_ATTR_TYPE_JPG = "jpg";
	final static String XML_ATTR_TYPE_VIMEO = "Vimeo";
	final static String XML_ATTR_TYPE_YOUTUBE = "YouTube";
	final static String XML_ATTR_TYPE_DAILYMOTION = "DailyMotion";
	final static String XML_ATTR_TYPE_ANDROID = "Local";
	final static String XML_ATTR_TYPE_ORANGE = "Orange App Shop";
	final static String XML_ATTR_TYPE_REVIEW = "Review";
	final static String XML_TAG_PREVIEW = "preview";
	final static String XML_TAG_LINK = "deep-link";
	final static String XML_TAG_BANNER = "banner";
	final static String XML_ATTRIBUTE_ID = "id";
	final static String XML_ATTRIBUTE_NEW = "new";
	/**
	 * The new attribute holds one of these two words rather than a boolean.
	 */
	final static String XML_ATTR_NEW_TRUE = "New";
	final static String XML_ATTR_NEW_FALSE = "Old";
	final static String XML_ATTRIBUTE_NAME = "name";
	final static String XML_TAG_ICON = "icon";
	final static String XML_TAG_LONG_DESC = "long-description";
	final static String XML_TAG_GROUP = "category";
	final static String XML_TAG_SHORT_DESC_GROUP = "description";
	final static String XML_ATTRIBUTE_VERSION = "version";
	final static String XML_TAG_LIST = "items";
	final static String XML_TAG_PREVIEWS_LIST = "previews";
	final static String XML_TAG_LINKS_LIST = "deep-links";
	final static String XML_TAG_SHORT_DESC_APPLI = "short-description";
	final static String XML_TAG_PRICE = "estimated-price";
	final static String XML_TAG_PUBLISHER = "publisher";
	final static String XML_TAG_APPLI = "item";
	final static String XML_TAG_APPLI_ID = "binaryID";
	final static String XML_TAG_APPLI_NAME = "binaryName";
	final static String XML_TAG_LAUNCH = "launchParameter";

	// Shared: Root managment + Review management
	final static String LINK_TYPE_REVIEW = "review";
	final static String LINK_TYPE_ORANGE_UPDATE = "binary";
	final static String LINK_TYPE_ANDROID_MARKET = "local";
	/**
	 * CatalogHelper.getDefaultRootId appends this to a catalog name, so the catalog "AppsPlus"
	 * gets the root id "AppsPlus_Root".
	 */
	final static String CATALOG_ROOT_SUFFIX = "_Root";
	final static String CATALOG_NAME_DEFAULT = "AppsPlus";
	
	/**
	 * CatalogManager uses these delimiters to split a stored catalog URL into a base and query
	 * parameters and to rebuild it, as in "base?a=1&b=2".
	 */
	public final static String STRING_BLANK = "";
	public final static String STRING_LF = "\n";
	public final static String STRING_AMPERSAND = "&";
	public final static String STRING_QUESTION = "?";
	public final static String STRING_EQUAL = "=";
	
	/**
	 * Name of the preferences file that stores, under the next two keys, the last modification
	 * time of the full catalog list and the catalog URL with its parameters.
	 */
	final static String APPS_PLUS_SETTINGS = "AppsPlusSettings";
	final static String CATALOG_LAST_MODIFICATION = "ModifiedAt";
	final static String CATALOG_URL = "CatalogUrl";
	/**
	 * Query parameter name that CatalogManager appends as "&catalogs=<name>" when it downloads a
	 * single catalog.
	 */
	final static String CATALOG_PARAM_CATALOGS = "catalogs";
	/**
	 * Name of a second preferences file that maps each saved catalog name to its long timestamp;
	 * CatalogManager reads it to find local catalogs.
	 */
	public final static String APPS_PLUS_CATALOGS = "AppsPlusCatalogs";

	/**
	 * CatalogHelper and CatalogManager switch on this value to pick XmlCatalog or JsonCatalog and
	 * the matching file extension.
	 */
	enum CatalogFormat {XML,JSON}
	
	// JSON parsing only
	final static String ELEMENT_TYPE_APPLI = "application";
	final static String ELEMENT_TYPE_NAMEDLIST = "namedlist";
	final static String ELEMENT_TYPE_COVERFLOW = "coverflow";
	final static String ELEMENT_TYPE_WEBLINK = "weblink";
	final static String ELEMENT_TYPE_WEBVIEW = "webview";
	final static String ELEMENT_TYPE_GROUPSHORTCUT = "groupshortcut";
	final static String ELEMENT_TYPE_ARTICLE = "article";
	final static String ELEMENT_TYPE_SIDEBYSIDE = "sidebyside";
	final static String ELEMENT_TYPE_ROOT = "root";

	// Conversion methods

	static CatalogFormat stringToCatalogFormat(String pFormat) {
		// A null input defaults to JSON, but a non-null string that contains neither format word
		// yields null, so callers must handle null.
		CatalogFormat retVal = null;
		if (pFormat != null) {
			// Lower-casing with a fixed locale makes "text/XML" match and keeps the result
			// independent of the device's default locale.
			pFormat = pFormat.toLowerCase(Locale.ENGLISH);
			// XML is tested first, so a string that contains both words becomes XML;
			// "application/json" contains no "xml" and becomes JSON.
			if(pFormat.contains(CATALOG_FILE_XML.substring(1))) {
				retVal = CatalogFormat.XML;
			} else if(pFormat.contains(CATALOG_FILE_JSON.substring(1))) {
				retVal = CatalogFormat.JSON;
			}
		} else {
			retVal = CatalogFormat.JSON;
		}
		return retVal;
	}
	
}
