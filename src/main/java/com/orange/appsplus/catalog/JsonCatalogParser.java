/*
 * Turns one catalog's JSON object into a tree of elements registered in a Catalog. jsonToCatalog
 * clears the catalog, creates a ROOT category with id "<name>_Root" and fills it through
 * addItemsToCategory. That method builds each item by its type and recurses through jsonToCategory
 * for nested categories. The catalog is checked for each item's id, so an id seen again is linked
 * to the instance already built instead of being rebuilt. A JSON or catalog error clears the
 * catalog and surfaces as a CatalogException, except for application entries, which are dropped
 * instead.
 */
package com.orange.appsplus.catalog;

import android.text.TextUtils;

import com.orange.appsplus.catalog.Appli.LinkTypes;
import com.orange.appsplus.catalog.Element.ElementTypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCatalogParser {
	/**
	 * Pattern for every timestamp in the source: date, 24-hour time and milliseconds, read in the
	 * default time zone.
	 */
	static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.S";

	private final JSONObject mJsonObj;
	private final Catalog mCatalog;
	private String mRootId;
	/**
	 * Only ever set to the root category; nested categories are passed along as arguments instead.
	 */
	private Category mCurrentCategory;

	/**
	 * Both arguments are required. A null JSON object, which JsonCatalog passes when no entry
	 * matches, is rejected here.
	 */
	public JsonCatalogParser(JSONObject pJsonObject, Catalog pCatalog)
			throws CatalogException {
		if (pJsonObject == null || pCatalog == null) {
			throw new CatalogException(
					"CatalogParser - Constructor: null parameter");
		}
		mJsonObj = pJsonObject;
		mCatalog = pCatalog;
	}

	public String getRootId() {
		return mRootId;
	}

	/**
	 * Clears the catalog first, so nothing from an earlier parse survives. The catalog timestamp
	 * is 0 when "timestamp" is missing or cannot be parsed. With an "items" array, "name" is
	 * required and "reference" is optional; for the name "Shop" the root id is "Shop_Root".
	 * Without items, no root is built, null is returned and "reference" becomes required.
	 */
	public String jsonToCatalog() throws CatalogException {
		clear();
		try {
			mCatalog.setTimestamp(parseDate(mJsonObj.optString("timestamp")));
			JSONArray items = mJsonObj.optJSONArray("items");
			if (items != null) {
				String name = mJsonObj.getString("name");
				mRootId = name + "_Root";
				mCurrentCategory = new Category(name, mRootId,
						ElementTypes.ROOT);
				mCatalog.addElement(mCurrentCategory);
				addItemsToCategory(mCurrentCategory, items);

				// Generate download URL
				mCatalog.setLoadUrl(mJsonObj.optString("reference"));
			} else {
				// Generate download URL
				mCatalog.setLoadUrl(mJsonObj.getString("reference"));
			}
		} catch (JSONException ex) {
			clear();
			throw new CatalogException(
					"Error while converting JSONObject to Catalog: "
							+ ex.getMessage());
		} catch (CatalogException ex) {
			clear();
			throw ex;
		}
		return mRootId;
	}

	/**
	 * Each array entry is a wrapper object whose first key names the type, as in {"application":
	 * {...}}. An empty wrapper is skipped, and a non-object entry throws. The key "category"
	 * defers to the inner "type" field, so {"category": {"type": "coverflow", ...}} builds a
	 * COVERFLOW category. A type that string2Type cannot map aborts the whole parse, while the
	 * remaining category types, ROOT included, go to jsonToCategory.
	 */
	void addItemsToCategory(Category pCurrentCategory, JSONArray pJsonArray)
			throws CatalogException {
		try {
			for (int index = 0; index < pJsonArray.length(); index++) {
				JSONObject container = pJsonArray.getJSONObject(index);
				Iterator<?> iter = container.keys();
				if (iter.hasNext()) {
					String typeStr = (String) iter.next();
					JSONObject jsonElement = container.getJSONObject(typeStr);
					String id = jsonElement.getString("id");
					// An id already in the catalog is linked to the existing instance. The same
					// element can therefore sit in several categories, and it keeps the attributes
					// from its first occurrence.
					if (!mCatalog.contains(id)) {
						Element currentElt = null;
						if ("category".equalsIgnoreCase(typeStr)) {
							typeStr = jsonElement.getString("type");
						}
						ElementTypes type = Element.string2Type(typeStr);
						switch (type) {
						case APPLICATION:
							currentElt = jsonToApplication(jsonElement);
							break;
						case ARTICLE:
							currentElt = jsonToArticle(jsonElement);
							break;
						case WEB_EMBEDDED:
							currentElt = jsonToWebContent(jsonElement, true);
							break;
						case WEB_REMOTE:
							currentElt = jsonToWebContent(jsonElement, false);
							break;
						case UNKNOWN:
							throw new CatalogException(
									"Error while converting JSONObject: Unknown App+ Element type");
						default:
							currentElt = jsonToCategory(jsonElement, type);
							break;
						}
						// Null only for an application entry that failed to convert; that entry is
						// left out without an error.
						if (currentElt != null) {
							pCurrentCategory.addElement(currentElt);
							// A nested category reaches this point only after its own items, so
							// children are registered in the catalog before their parent.
							mCatalog.addElement(currentElt);
						}
					} else {
						pCurrentCategory.addElement(mCatalog.getElement(id));
					}
				}
			}
		} catch (JSONException ex) {
			throw new CatalogException(
					"Error while converting JSONObject to Category: "
							+ ex.getMessage());
		}
	}

	/**
	 * "title", "id" and "items" are required, and a missing one throws; the other attributes are
	 * optional. The recursion through addItemsToCategory builds the whole subtree before the
	 * category is returned.
	 */
	Category jsonToCategory(JSONObject pJsonObj, ElementTypes pType)
			throws CatalogException {
		try {
			Category currentCategory = new Category(
					pJsonObj.getString("title"), pJsonObj.getString("id"),
					pType);
			// Common attributes
			setTimestamp(currentCategory, pJsonObj.optString("timestamp"));
			currentCategory.setNew(pJsonObj.optBoolean("new"));
			currentCategory
					.setDescription(pJsonObj.optString("descriptionS"));
			setElementPictures(currentCategory, pJsonObj.optJSONArray("pictures"));
			addItemsToCategory(currentCategory, pJsonObj.getJSONArray("items"));
			return currentCategory;
		} catch (JSONException ex) {
			throw new CatalogException(
					"Error while converting JSONObject to Category: "
							+ ex.getMessage());
		}
	}

	/**
	 * Unlike the other converters, a JSON error here returns null instead of throwing. "title" and
	 * "id" are the only required fields, and "launchLink" supplies the package name.
	 */
	Appli jsonToApplication(JSONObject pJsonObj) throws CatalogException {
		Appli appli;
		try {
			appli = new Appli(pJsonObj.getString("title"),
					pJsonObj.getString("id"), pJsonObj.optString("version"));
			setTimestamp(appli, pJsonObj.optString("timestamp"));
			appli.setNew(pJsonObj.optBoolean("new"));
			appli.setDescription(pJsonObj.optString("descriptionS"));
			setApplicationPictures(appli, pJsonObj.optJSONArray("pictures"));
			appli.setDetailedDescription(pJsonObj.optString("descriptionP"));
			appli.setRichDescription(pJsonObj.optString("descriptionR"));
			setApplicationVideo(appli, pJsonObj.optJSONObject("video"));
			setApplicationLinks(appli, pJsonObj.optJSONArray("links"));
			appli.setPublisher(pJsonObj.optString("publisher"));
			appli.setPrice(pJsonObj.optString("price"));
			appli.setPackageName(pJsonObj.optString("launchLink"));
			appli.setApplicationId(pJsonObj.optString("componentId"));
			return appli;
		} catch (JSONException ex) {
			return null;
		}
	}

	/**
	 * "title" and "id" are required. Absent string fields become optString's empty string, and
	 * absent pictures or video are skipped.
	 */
	Article jsonToArticle(JSONObject pJsonObj) throws CatalogException {
		try {
			Article currentElt = new Article(pJsonObj.getString("title"),
					pJsonObj.getString("id"));
			// Common attributes
			setTimestamp(currentElt, pJsonObj.optString("timestamp"));
			currentElt.setNew(pJsonObj.optBoolean("new"));
			currentElt.setDescription(pJsonObj.optString("descriptionS"));
			setArticlePictures(currentElt, pJsonObj.optJSONArray("pictures"));
			// Specific attributes
			currentElt.setDetailedDescription(pJsonObj.optString("descriptionP"));
			currentElt.setRichDescription(pJsonObj.optString("descriptionR"));
			setArticleVideo(currentElt, pJsonObj.optJSONObject("video"));
			currentElt.setLink(pJsonObj.optString("link"));
			return currentElt;
		} catch (JSONException ex) {
			throw new CatalogException(
					"Error while converting JSONObject to Article: "
							+ ex.getMessage());
		}
	}

	/**
	 * Besides "title" and "id", "link" is required here. pEmbedded chooses WEB_EMBEDDED over
	 * WEB_REMOTE.
	 */
	WebContent jsonToWebContent(JSONObject pJsonObj, boolean pEmbedded)
			throws CatalogException {
		try {
			WebContent currentElt = new WebContent(pJsonObj.getString("title"),
					pJsonObj.getString("id"), pEmbedded);
			// Common attributes
			setTimestamp(currentElt, pJsonObj.optString("timestamp"));
			currentElt.setNew(pJsonObj.optBoolean("new"));
			currentElt.setDescription(pJsonObj.optString("descriptionS"));
			setElementPictures(currentElt, pJsonObj.optJSONArray("pictures"));
			currentElt.setLink(pJsonObj.getString("link"));
			return currentElt;
		} catch (JSONException ex) {
			throw new CatalogException(
					"Error while converting JSONObject to WebContent: "
							+ ex.getMessage());
		}
	}

	/**
	 * Resets the parser state and clears the bound catalog. jsonToCatalog calls this on entry and
	 * again on every failure.
	 */
	void clear() {
		mRootId = null;
		mCatalog.clear();
		mCurrentCategory = null;
	}

	// Specific attributes handling /////////////////////////////////////////////////////////

	private void setApplicationLinks(Appli pElt, JSONArray pLinks) {
		// Each link object may carry several of "binary", "local" and "review", and each is
		// registered as its own link type under the object's name. The name is read before the key
		// loop because key order is not fixed, so a "binary" key met before "name" still gets the
		// name. The name falls back to null and is reset for every object.
		String name = null;
		if (pLinks != null) {
			JSONObject current;
			for (int index = 0; index < pLinks.length(); index++) {
				current = pLinks.optJSONObject(index);
				if (current != null) {
					Iterator<?> iterKeys = current.keys();
					String key;
					name = current.optString("name", null);
					while (iterKeys.hasNext()) {
						key = (String) iterKeys.next();
						if ("name".equalsIgnoreCase(key)) {
							name = current.optString(key);
						} else if ("binary".equalsIgnoreCase(key)) {
							pElt.setLink(LinkTypes.ORANGE_UPDATE, name,
									current.optString(key));
						} else if ("local".equalsIgnoreCase(key)) {
							pElt.setLink(LinkTypes.ANDROID_MARKET, name,
									current.optString(key));
						} else if ("timestamp".equalsIgnoreCase(key)) {
							pElt.setBinaryTimestamp(current.optString(key));
						} else if ("review".equalsIgnoreCase(key)) {
							pElt.setLink(LinkTypes.REVIEW, name,
									current.optString(key));
						}
					}
				}
			}
		}
	}

	/**
	 * Each picture object contributes one item, checked in the order icon, banner, screenshot. An
	 * object holding both icon and banner therefore sets only the icon. A later icon replaces an
	 * earlier one, while screenshots accumulate.
	 */
	private void setApplicationPictures(Appli pElt, JSONArray pPictures) {
		if (pPictures != null) {
			JSONObject current;
			for (int index = 0; index < pPictures.length(); index++) {
				current = pPictures.optJSONObject(index);
				if (current != null) {
					if (current.has("icon")) {
						pElt.setIconUrl(current.optString("icon"));
					} else if (current.has("banner")) {
						pElt.setBannerUrl(current.optString("banner"));
					} else if (current.has("screenshot")) {
						pElt.addIllustration(current.optString("screenshot"));
					}
				}
			}
		}
	}

	/**
	 * Every value in the video object is added; the keys themselves are ignored.
	 */
	private void setApplicationVideo(Appli pElt, JSONObject pVideo) {
		if (pVideo != null) {
			Iterator<?> iterKeys = pVideo.keys();
			while (iterKeys.hasNext()) {
				pElt.addVideo(pVideo.optString((String) iterKeys.next()));
			}
		}
	}

	private void setArticlePictures(Article pElt, JSONArray pPictures) {
		if (pPictures != null) {
			JSONObject current;
			for (int index = 0; index < pPictures.length(); index++) {
				current = pPictures.optJSONObject(index);
				if (current != null) {
					if (current.has("icon")) {
						pElt.setIconUrl(current.optString("icon"));
					} else if (current.has("banner")) {
						pElt.setBannerUrl(current.optString("banner"));
					} else if (current.has("screenshot")) {
						pElt.addIllustration(current.optString("screenshot"));
					}
				}
			}
		}
	}

	private void setArticleVideo(Article pElt, JSONObject pVideo) {
		if (pVideo != null) {
			Iterator<?> iterKeys = pVideo.keys();
			while (iterKeys.hasNext()) {
				pElt.addVideo(pVideo.optString((String) iterKeys.next()));
			}
		}
	}

	/**
	 * Same as the application and article variants, except that screenshots are ignored.
	 */
	private void setElementPictures(Element pElt, JSONArray pPictures) {
		if (pPictures != null) {
			JSONObject current;
			for (int index = 0; index < pPictures.length(); index++) {
				current = pPictures.optJSONObject(index);
				if (current != null) {
					if (current.has("icon")) {
						pElt.setIconUrl(current.optString("icon"));
					} else if (current.has("banner")) {
						pElt.setBannerUrl(current.optString("banner"));
					}
				}
			}
		}
	}

	// Generic attributes handling //////////////////////////////////////////////////////////

	private void setTimestamp(Element pElt, String pTime) {
		pElt.setTimestamp(parseDate(pTime));
	}

	/**
	 * Returns 0 for a null or empty string, or for one that does not match TIMESTAMP_FORMAT, so 0
	 * means no timestamp. A new formatter is built on each call, so no formatter state is shared
	 * between calls.
	 */
	private long parseDate(String pTime) {
		long retVal = 0;
		if (!TextUtils.isEmpty(pTime)) {
			SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
			try {
				Date timestamp = sdf.parse(pTime);
				if (timestamp != null) {
					retVal = timestamp.getTime();
				}
			} catch (ParseException dateEx) {
				// Do not set timestamp
			}
		}
		return retVal;
	}
}
