/*
 * Downloads, caches and selects catalogs. loadCatalog fetches the catalog list from a URL built
 * from a base and query parameters, lets CatalogHelper split it into named catalogs and parses
 * each one. It falls back to copies saved in the app's private directory, which are listed with
 * their timestamps in a preferences file. Catalogs that parse empty but carry a load URL are
 * queued for loadSupplementaryCatalogs. Each operation leaves a result code in mLastError, and one
 * catalog can be made current for root and element lookups.
 */
package com.orange.appsplus.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.orange.appsplus.ProgressListener;
import com.orange.appsplus.catalog.CatalogData.CatalogFormat;
import com.orange.appsplus.util.NetworkTools;
import com.orange.appsplus.util.NetworkTools.StringResponse;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CatalogManager {

	// Members
	private final Context mContext;
	/**
	 * This is the base URL without its query part; together with mUrlParameters it forms the
	 * download URL and is persisted in the settings preferences.
	 */
	private String mUrl;
	private LinkedHashMap<String, String> mUrlParameters;
	/**
	 * Holds the catalogs ready for use, keyed by name in insertion order; getCatalogList returns a
	 * live view of its key set.
	 */
	private LinkedHashMap<String, Catalog> mCatalogsList;
	/**
	 * Holds catalogs whose downloaded content was empty but which name a separate load URL; they
	 * wait here for loadSupplementaryCatalogs.
	 */
	private LinkedHashMap<String, Catalog> mCatalogsToLoad;
	private Catalog mCurrentCatalog;
	private ProgressListener mProgressListener;
	/**
	 * Holds 0 on success and 1 when nothing was modified; failures the code continues past carry
	 * bit 0x100 (257, 259), and failures that throw or leave no catalog carry bit 0x200 (513).
	 */
	private int mLastError;
	/**
	 * This flag is set when a fresh list replaced all catalogs; isUpdated reports it once and then
	 * resets it.
	 */
	private boolean mUpdated;

	// Constructor
	public CatalogManager(Context pContext) {
		super();
		mUrlParameters = new LinkedHashMap<String, String>();
		mCatalogsList = new LinkedHashMap<String, Catalog>();
		mCatalogsToLoad = new LinkedHashMap<String, Catalog>();
		// Keeping the application context prevents this manager from holding a shorter-lived
		// Context.
		mContext = pContext.getApplicationContext();
		mUpdated = false;
		// Restores the base URL and parameters saved by an earlier setUrl or setParameter call.
		loadUrl();
	}

	public void clear() {
		mCatalogsList.clear();
	}

	public String getCurrentCatalog() {
		// A catalog must already be selected here; mCurrentCatalog stays null until selectCatalog
		// succeeds and becomes null again after clearAllCatalogs.
		return mCurrentCatalog.getName();
	}

	public boolean isEmpty() {
		return mCurrentCatalog == null ? true : mCurrentCatalog.isEmpty();
	}

	public boolean isUpdated() {
		boolean retVal = false;
		if(mUpdated) {
			mUpdated = false;
			retVal = true;
		}
		return retVal;
	}
	
	public int getLastResult() {
		return mLastError;
	}

	void setResult(int pCode) {
		mLastError = pCode;
	}

	// Accessors
	public Set<String> getCatalogList() {
		return mCatalogsList.keySet();
	}

	/**
	 * Only a known, non-empty catalog can be selected; otherwise the method returns null and the
	 * previous selection stays.
	 */
	public String selectCatalog(String pName) {
		String retVal = null;
		if (mCatalogsList.containsKey(pName)) {
			Catalog tmpCat = mCatalogsList.get(pName);
			if (!tmpCat.isEmpty()) {
				mCurrentCatalog = tmpCat;
				retVal = mCurrentCatalog.getRootId();
			}
		}
		return retVal;
	}

	public Category getRoot() {
		return mCurrentCatalog != null ? mCurrentCatalog.getRoot() : null;
	}

	public Element getElement(String pId) {
		return mCurrentCatalog == null ? null : mCurrentCatalog.getElement(pId);
	}

	public void setProgressListener(ProgressListener pListener) {
		mProgressListener = pListener;
	}

	public void setUrl(String pUrl) {
		// An empty URL reloads the saved one instead of clearing it.
		if(TextUtils.isEmpty(pUrl)) {
			loadUrl();
		} else {
			splitUrl(pUrl);
			saveUrl(pUrl);
		}
	}

	/**
	 * An empty value removes the parameter; the rebuilt URL is saved only when a base URL exists,
	 * because saveUrl ignores empty strings.
	 */
	public void setParameter(String pName, String pValue) {
		if(TextUtils.isEmpty(pValue)) {
			mUrlParameters.remove(pName);
		} else {
			mUrlParameters.put(pName, pValue);
		}
		saveUrl();
	}

	public static enum LoadingMode {
		REMOTE_ONLY, REMOTE_ONLY_FORCED, LOCAL_ONLY, REMOTE_OR_LOCAL, REMOTE_OR_LOCAL_FORCED
	}

	public Set<String> loadCatalog(LoadingMode pUpdate) throws CatalogException, InterruptedException {
		return loadCatalog(pUpdate, null);
	}
	
	/**
	 * With pCatalog null, the whole list is fetched and may replace every cached catalog; with a
	 * name, only that catalog is requested and looked for locally.
	 */
	public Set<String> loadCatalog(LoadingMode pUpdate, String pCatalog) throws CatalogException, InterruptedException {
		// Init
		boolean remoteOnly = pUpdate == LoadingMode.REMOTE_ONLY || pUpdate == LoadingMode.REMOTE_ONLY_FORCED ? true : false;
		boolean forcedUpdate = pUpdate == LoadingMode.REMOTE_ONLY_FORCED || pUpdate == LoadingMode.REMOTE_OR_LOCAL_FORCED ? true : false;
		CatalogFormat format = CatalogFormat.JSON;
		Set<String> remoteCatalogsList = null;
		mUpdated = false;
		setResult(0);

		/* Initial download, hopefully from Apps+ server */
		if (pUpdate != LoadingMode.LOCAL_ONLY) {
			sendProgress(2);
			StringResponse resp = downloadCatalog(pCatalog, forcedUpdate);
			if (resp == null) {
				if (remoteOnly) {
					setResult(513);
					throw new CatalogException("CatalogManager - Catalog download failed");
				} else {
					setResult(257);
				}
			} else if (resp.getLastModifiedTime().longValue() == -1L) {
				setResult(1);
				if (remoteOnly) {
					throw new CatalogException("CatalogManager - Catalog has not been modified since last download");
				}
			} else {
				format = CatalogData.stringToCatalogFormat(resp.getFormat());
				remoteCatalogsList = CatalogHelper.setCatalogSource(format, resp.getContent());
				// catalog timestamp has already been checked, save it for the full list
				if (TextUtils.isEmpty(pCatalog)) {
					saveLastModified(resp.getLastModifiedTime());
				}
			}
			// Only a full-list download that yields at least one name wipes the cache; an empty
			// answer keeps the old files.
			if(pCatalog == null) {
				if(remoteCatalogsList != null && !remoteCatalogsList.isEmpty()) {
					clearAllCatalogs();
					mUpdated = true;
				}
			}
		}

		/* Read local list */
		LinkedHashMap<String, Long> localCatalogsList = new LinkedHashMap<String, Long>();
		if (!remoteOnly) {
			if(TextUtils.isEmpty(pCatalog)) {
				readCatalogsList(localCatalogsList);
			} else {
				localCatalogsList.put(pCatalog, 0L);
			}
		}

		/* Parse downloaded catalogs */
		if (remoteCatalogsList != null) {
			for (Iterator<String> i = remoteCatalogsList.iterator(); i.hasNext();) {
				sendProgress(5);
				Catalog currentCatalog = null;
				try {
					String currentName = i.next();
					currentCatalog = CatalogHelper.getNewDownloadedCatalog(mContext, currentName);
					// Each remotely found name is removed from the local list so it is not loaded
					// twice. Empty catalogs without a load URL are deleted from disk and
					// preferences, and those with a load URL are queued.
					if (currentCatalog.isEmpty()) {
						localCatalogsList.remove(currentName);
						if(TextUtils.isEmpty(currentCatalog.getLoadUrl())) {
							deleteCatalogItem(currentName, format);
						} else {
							mCatalogsToLoad.put(currentName, currentCatalog);
						}
					} else {
						localCatalogsList.remove(currentName);
						mCatalogsList.put(currentName, currentCatalog);
						sendProgress(4);
						addCatalogItem(currentCatalog);
					}
				} catch (CatalogException e) {
					// A failure skips this catalog and the loop goes on; 259 is 0x103, so it
					// carries bit 0x100 and becomes fatal below if no catalog loads.
					setResult(259);
				}
			}
		}

		/* Load remaining local catalogs */
		if (!localCatalogsList.isEmpty()) {
			for (Iterator<String> i = localCatalogsList.keySet().iterator(); i.hasNext();) {
				sendProgress(3);
				String currentName = i.next();
				Catalog currrentCatalog = CatalogHelper.getNewStoredCatalog(mContext, currentName);
				if (currrentCatalog != null && !currrentCatalog.isEmpty()) {
					mCatalogsList.put(currentName, currrentCatalog);
				}
			}
		}

		/* Result handling: with no catalog at all, a non-fatal error becomes fatal */
		if (mCatalogsList.isEmpty()) {
			// For example, 257 (0x101) becomes 513 (0x201) when no catalog loaded, while a result
			// of 0 or 1 stays unchanged.
			if ((mLastError & 0x100) != 0) {
				mLastError &= ~0x100;
				mLastError |= 0x200;
			}
		} else if (mCatalogsList.size() == 1) {
			selectCatalog(mCatalogsList.keySet().iterator().next());
		}
		logCatalogsList();
		return mCatalogsList.keySet();
	}
	
	public int loadSupplementaryCatalogs() throws InterruptedException {
		boolean isModified = false;
		// A catalog leaves the queue on success or on a not-modified answer, which sets the result
		// to 1; any other failure keeps it queued for a later call.
		for(Iterator<Map.Entry<String, Catalog>> i = mCatalogsToLoad.entrySet().iterator() ; i.hasNext();) {
			try {
				loadSupplementaryCatalog(i.next().getValue());
				i.remove();
				isModified = true;
			} catch (CatalogException e) {
				if(getLastResult() == 1) {
					i.remove();
				}
			} catch (Exception e) {
			}
		}
		// The result is 0 if all were fetched, 1 if the queue emptied with nothing new, 256 if
		// some were fetched and some remain, and 257 if none were fetched and some remain.
		if(mCatalogsToLoad.isEmpty()) {
			if(isModified) {
				setResult(0);
			} else {
				setResult(1);
			}
		} else {
			if(isModified) {
				setResult(256);
			} else {
				setResult(257);
			}
		}
		logCatalogsList();
		return getLastResult();
	}

	// Utilities
	void loadSupplementaryCatalog(Catalog pCatalog) throws CatalogException, InterruptedException {
		setResult(0);
		sendProgress(2);
		StringResponse resp = null;
		// Without a network, resp stays null and the call fails with 513, the same as a failed
		// download.
		if (NetworkTools.isAvailable(mContext)) {
			try {
				resp = NetworkTools.downloadString(pCatalog.getLoadUrl(), pCatalog.getTimestamp());
			} catch (IOException e) {
				resp = null;
			}
		}

		if (resp == null) {
			setResult(513);
			throw new CatalogException("CatalogManager - Catalog download failed");
		} else if (resp.getLastModifiedTime().longValue() == -1L) {
			setResult(1);
			throw new CatalogException("CatalogManager - Catalog has not been modified since last download");
		} else {
			// The timestamp is set before parsing so that addCatalogItem stores the new value in
			// the preferences.
			pCatalog.setTimestamp(resp.getLastModifiedTime());
			sendProgress(5);
			pCatalog.parse(resp.getContent());
			if (pCatalog.isEmpty()) {
				// The catalog's own type selects which file extension is deleted.
				deleteCatalogItem(pCatalog.getName(), pCatalog.getType());
			} else {
				mCatalogsList.put(pCatalog.getName(), pCatalog);
				sendProgress(4);
				addCatalogItem(pCatalog);
			}
		}
	}

	private StringResponse downloadCatalog(String pCatalog, boolean pForced) {
		StringResponse retVal = null;
		if (NetworkTools.isAvailable(mContext)) {
			long lastUpdate = 0L;
			if (!pForced) {
				lastUpdate = readLastModified(pCatalog);
			}
			String url = buildUrl();
			if (url != null) {
				// The name is appended with "&", so base "h/c?x=1" and name "news" give
				// "h/c?x=1&catalogs=news".
				if(!TextUtils.isEmpty(pCatalog)) {
					url += CatalogData.STRING_AMPERSAND + CatalogData.CATALOG_PARAM_CATALOGS + CatalogData.STRING_EQUAL;
					url += pCatalog;
				}
				try {
					retVal = NetworkTools.downloadString(url, lastUpdate);
				} catch (IOException e) {
					retVal = null;
				}
			}
		}
		return retVal;
	}

	private void sendProgress(int pProgress) throws InterruptedException {
		if (mProgressListener != null) {
			mProgressListener.onProgress(pProgress);
		}
	}

	/**
	 * 
	 * @param pList
	 * @return Size of catalog list
	 */
	private int readCatalogsList(Map<String, Long> pList) {
		SharedPreferences catalogs = mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE);

		// Values that are not longs make getLong throw ClassCastException and are skipped, so only
		// name-to-timestamp entries are returned.
		for (String name : catalogs.getAll().keySet()) {
			try {
				pList.put(name, catalogs.getLong(name, 0));
			} catch (ClassCastException e) {
			}
		}
		return pList.size();
	}

	private boolean addCatalogItem(Catalog pItem) {
		// The catalog writes its own file first, then its name and timestamp are recorded so the
		// next local load finds it.
		pItem.save();
		SharedPreferences.Editor catalogs = mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE).edit();
		catalogs.putLong(pItem.getName(), pItem.getTimestamp());
		return catalogs.commit();
	}

	private boolean deleteCatalogItem(String pItem, CatalogFormat pFormat) {
		// Removes the catalog from memory, deletes its file in the given format and drops its
		// preferences entry; file errors are ignored so the entry is still removed.
		mCatalogsList.remove(pItem);
		try {
			String filename = null;
			if(pFormat == CatalogFormat.JSON) {
				filename = pItem + CatalogData.CATALOG_FILE_JSON;
			} else if(pFormat == CatalogFormat.XML) {
				filename = pItem + CatalogData.CATALOG_FILE_XML;
			}
			if(filename != null) {
				File catalogFile = new File(mContext.getDir(CatalogData.CATALOGS_DIR, Context.MODE_PRIVATE), filename);
				catalogFile.delete();
			}
		} catch (Exception e) {
		}
		SharedPreferences.Editor catalogs = mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE).edit();
		catalogs.remove(pItem);
		return catalogs.commit();
	}

	/**
	 * Deletes every file in the catalogs directory and empties the catalogs preferences; the
	 * non-short-circuit & operators attempt every deletion and the commit, returning false if any
	 * of them failed.
	 */
	private boolean clearAllCatalogs() {
		boolean retVal = true;
		mCatalogsList.clear();
		mCurrentCatalog = null;
		File catalogsDir = mContext.getDir(CatalogData.CATALOGS_DIR, Context.MODE_PRIVATE);
		if (catalogsDir.isDirectory()) {
			File[] list = catalogsDir.listFiles();
			for (int index = 0; index < list.length; index++) {
				retVal &= list[index].delete();
			}
		}
		SharedPreferences.Editor catalogs = mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE).edit();
		catalogs.clear();
		return retVal & catalogs.commit();
	}

	Long readLastModified() {
		return readLastModified(null);
	}

	/**
	 * Without a name, this reads the full-list time from the settings preferences; with a name, it
	 * reads that catalog's time from the catalogs preferences; both default to 0.
	 */
	private Long readLastModified(String pCatalog) {
		return TextUtils.isEmpty(pCatalog) ? mContext.getSharedPreferences(CatalogData.APPS_PLUS_SETTINGS, Context.MODE_PRIVATE).getLong(CatalogData.CATALOG_LAST_MODIFICATION, 0L) : mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE).getLong(pCatalog, 0L);
	}

	private void saveLastModified(Long pTime) {
		SharedPreferences.Editor settings = mContext.getSharedPreferences(CatalogData.APPS_PLUS_SETTINGS, Context.MODE_PRIVATE).edit();
		settings.putLong(CatalogData.CATALOG_LAST_MODIFICATION, pTime);
		settings.commit();
	}

	private void saveUrl() {
		String url = buildUrl();
		saveUrl(url);
	}
	
	private void saveUrl(String pUrl) {
		if(!TextUtils.isEmpty(pUrl)) {
			SharedPreferences.Editor settings = mContext.getSharedPreferences(CatalogData.APPS_PLUS_SETTINGS, Context.MODE_PRIVATE).edit();
			settings.putString(CatalogData.CATALOG_URL, pUrl);
			settings.commit();
		}
	}

	/**
	 * With no saved URL, mUrl becomes null and buildUrl then returns null, so downloads are
	 * skipped.
	 */
	private void loadUrl() {
		String url = mContext.getSharedPreferences(CatalogData.APPS_PLUS_SETTINGS, Context.MODE_PRIVATE).getString(CatalogData.CATALOG_URL, null);
		splitUrl(url);
	}

	/**
	 * Splits the URL at the first "?" and reads name=value pairs separated by "&"; for example,
	 * "h/c?a=1&b=2" gives mUrl "h/c" with a=1 and b=2. The loop ends once no further "&" is found,
	 * because currentBegin then becomes 0, and pairs with an empty name are skipped.
	 */
	private void splitUrl(String pUrl) {
		mUrlParameters.clear();
		if(TextUtils.isEmpty(pUrl)) {
			mUrl = null;
		} else {
			int currentBegin = pUrl.indexOf(CatalogData.STRING_QUESTION);
			if(currentBegin == -1) {
				mUrl = pUrl;
			} else {
				mUrl = pUrl.substring(0, currentBegin);
				for(++ currentBegin ; currentBegin > 0 && currentBegin < pUrl.length() ; ) {
					int currentEnd = pUrl.indexOf(CatalogData.STRING_EQUAL, currentBegin);
					if(currentEnd != -1) {
						String name = pUrl.substring(currentBegin, currentEnd);
						currentBegin = currentEnd;
						currentEnd = pUrl.indexOf(CatalogData.STRING_AMPERSAND, currentBegin);
						// The pre-increment skips the "=" so the value excludes it, and the last
						// pair runs to the end of the string.
						String value = pUrl.substring(++ currentBegin, currentEnd == -1 ? pUrl.length() : currentEnd);
						if(!TextUtils.isEmpty(name)) {
							mUrlParameters.put(name, value);
						}
						currentBegin = ++ currentEnd;
					} else {
						currentBegin = pUrl.indexOf(CatalogData.STRING_AMPERSAND, currentBegin);
						++ currentBegin;
					}
				}
			}
		}
	}

	/**
	 * Returns null without a base URL; otherwise it joins the parameters in insertion order, so
	 * mUrl "h/c" with a=1 and b=2 gives "h/c?a=1&b=2", the reverse of splitUrl.
	 */
	private String buildUrl() {
		String url = null;
		if(TextUtils.isEmpty(mUrl)) {
			url = null;
		} else {
			url = new String(mUrl);
			if(!mUrlParameters.isEmpty()) {
				url += CatalogData.STRING_QUESTION;
				for(Iterator<String> i = mUrlParameters.keySet().iterator() ; i.hasNext() ; ) {
					final String name = i.next();
					url += name + CatalogData.STRING_EQUAL + mUrlParameters.get(name);
					if(i.hasNext()) {
						url += CatalogData.STRING_AMPERSAND;
					}
				}
			}
		}
		return url;
	}
	
	void logCatalogsList() {
		SharedPreferences catalogs = mContext.getSharedPreferences(CatalogData.APPS_PLUS_CATALOGS, Context.MODE_PRIVATE);
		catalogs.getAll().keySet();
	}
	

}
