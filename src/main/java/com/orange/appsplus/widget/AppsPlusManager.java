package com.orange.appsplus.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.appsplus.ProgressListener;
import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.CatalogManager;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.OrangeUpdateManager;

import java.util.HashMap;
import java.util.Set;

/**
 * Application manager and logic controller. This class :
 * <ul>
 * <li>manages catalogs loading</li>
 * <li>manages the display clients and their navigation history</li>
 * <li>chooses which kind of page must be loaded according
 * the type of the catalog element.</li>
 * </ul>
 */
public final class AppsPlusManager {
	/** Default client identifier */
	public static final String DEFAULT_CLIENT_ID = "DefaultClient";
	/** Log tag */
	static final String LOG_TAG = "AppsPlus_Widget";
	/** Data directory */
	static final String DATA_DIR = "/Android/data/";
	/** Images directory */
	static final String IMAGES_DIR = "/images_appsplus";
	/** The unique instance */
	private static AppsPlusManager sInstance = null;
	/** Default list item background image */
	private static int sItemBackground = android.R.drawable.list_selector_background;
	/** Default list touched item background image */
	private static int sHighlitghtItemBackground = android.R.drawable.list_selector_background;
	/** Default list touched item text color */
	private static int sHighlitghtItemtextColor = android.R.attr.textColorPrimary;
	/** Application context */
	private Context mContext;
	/** Current state */
	private int mState;
	/** Interruption state listener */
	private StateListener mStateListener;
	/** Contents catalog management */
	private CatalogManager mCatalog;
	/** Current loading task */
	private LoadingTask mLoadingTask;
	/** Result of last loading operation */
	private int mLastResult;
	/** Clients list */
	private HashMap<String, ClientContext> mClientsList;
	/** Current used client */
	private ClientContext mClient;
	/** Browsing listener */
	private final ElementSelectionListener mBrowser = new ElementSelectionListener() {
		@Override
		public void onSelectElement(String pId) {
			// Runs on every element selection, so the listener of the current client is notified
			// before any page is built.
			AppsPlusManager.this.internalGetPage(pId);
		}
		@Override
		public void onSelectCatalog(String pId) {
			// Selecting a catalog from a page switches the shared CatalogManager, which also
			// changes the catalog seen by every other client.
			AppsPlusManager.this.internalGetCatalog(pId);
		}
		@Override
		public boolean onOrangeUpdateRequested(Appli pApp) {
			return AppsPlusManager.this.launchOrangeUpdate(pApp);
		}
	};
	/** Orange update manager */
	private OrangeUpdateManager mOrangeUpdate;
	/** Progress Listener */
	private final ProgressListener mProgress = new ProgressListener() {
		public void onProgress(int pStep) throws InterruptedException {
			// Keeps mState in step with the step reported by the CatalogManager outside of a
			// LoadingTask.
			AppsPlusManager.this.sendProgress(pStep);
		}
	};
	/** Next page to display */
	private View mNextPage;
	/** Content table page */
	private PageContentTable mContentTable;
	/** UI Thread handler */
	private final Handler mUIThread = new Handler();
	/* UI Thread commands */
	private final Runnable mNextPageDisplaying = new Runnable() {
		@Override
		public void run() {
			AppsPlusManager.this.displayNextPage();
		}
	};
	private final Runnable mLoadingSupplementaryCatalogs = new Runnable() {
		@Override
		public void run() {
			AppsPlusManager.this.executeLoadingSupplementaryCatalogs();
		}
	};
	private final Runnable mLoadingSuppEnd = new Runnable() {
		@Override
		public void run() {
			AppsPlusManager.this.executeLoadingSuppEnd();
		}
	};
	private final Runnable mLoadingAllEnd = new Runnable() {
		@Override
		public void run() {
			AppsPlusManager.this.executeLoadingAllEnd();
		}
	};
	private final Runnable mCatalogsListChange = new Runnable() {
		@Override
		public void run() {
			AppsPlusManager.this.onCatalogListChange();
		}
	};

	/**
	 * Non specific context constructor.
	 * Single client without UI graphical context. All navigation requests will be 
	 * notified by the specified {@link BrowsingListener}.
	 * 
	 * @param pContext  calling context
	 * @param pListener external browsing event listener
	 * @param pId       client identifier
	 */
	private AppsPlusManager(Context pContext, BrowsingListener pListener, String pId) {
		// The no-container constructor stores the context as given, so pages are built with it.
		mContext = pContext;
		// With a null parent, addClient only registers the client when pListener is not null.
		initData(null, pListener, pId);
	}

	/**
	 * Single {@link FrameLayout} constructor.
	 * The single client uses UI graphical context. 
	 * 
	 * @param pParent container
	 * @param pListener external browsing event listener
	 * @param pId       client identifier
	 */
	private AppsPlusManager(FrameLayout pParent, BrowsingListener pListener, String pId) {
		mContext = pParent.getContext();
		initData(pParent, pListener, pId);
	}

	/**
	 * Mainly used to create a multiple clients instance.
	 * Others clients will be added later thanks to the {@link AppsPlusManager#addClient(String, String, FrameLayout, BrowsingListener)} method.
	 * Clients and their graphical context will be chosen by the {@link AppsPlusManager#selectClient(String)} method.
	 * 
	 * @param pContext  calling context
	 * @param pListener external browsing event listener
	 * @param pId client identifier
	 * @return An instance of {@link AppsPlusManager}; null if the context is null
	 */
	public static AppsPlusManager createInstance(Context pContext, BrowsingListener pListener, String pId) {
		AppsPlusManager retVal = null;
		if (pContext != null) {
			// Only the first call builds the singleton; later calls keep the existing
			// CatalogManager and clients and just register or replace one client.
			if (sInstance == null) {
				sInstance = new AppsPlusManager(pContext, pListener, pId);
			} else {
				// The context of an existing instance is never replaced: the pContext of this call
				// is only checked for null.
				sInstance.initData(null, pListener, pId);
			}
			retVal = sInstance;
		}
		return retVal;
	}

	/**
	 * Creates or reinitializes the singleton with a single container.
	 * 
	 * @param pParent container
	 * @return An instance of {@link AppsPlusManager}
	 */
	public static AppsPlusManager createInstance(FrameLayout pParent) {
		// Without a listener or identifier the client is registered under DEFAULT_CLIENT_ID with
		// this container only.
		return AppsPlusManager.createInstance(pParent, null, null);
	}

	/**
	 * Creates or reinitializes the singleton.
	 * When the user selects an item, an event is sent
	 * to the specified {@link BrowsingListener}, if any.
	 * 
	 * @param pParent   container
	 * @param pListener external browsing event listener
	 * @param pId       client identifier
	 * @return An instance of {@link AppsPlusManager}; null if the container is null
	 */
	public static AppsPlusManager createInstance(FrameLayout pParent, BrowsingListener pListener, String pId) {
		AppsPlusManager retVal = null;
		if (pParent == null) {
			retVal = null;
		} else {
			if (sInstance == null) {
				sInstance = new AppsPlusManager(pParent, pListener, pId);
			} else {
				// Reinitializing with a new container replaces the client of the same identifier,
				// dropping its history and current page.
				sInstance.mContext = pParent.getContext();
				// The update manager is bound to the previous context
				sInstance.mOrangeUpdate = null;
				sInstance.initData(pParent, pListener, pId);
			}
			retVal = sInstance;
		}
		return retVal;
	}

	/**
	 * Returns the singleton if it was initialized.
	 *
	 * @return The unique instance; NULL if the constructor has not already been called.
	 */
	public static AppsPlusManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Destroy the current singleton instance.
	 */
	public static void clearInstance() {
		sInstance = null;
	}
	
	/**
	 * Initializes users and contents variables.
	 * 
	 * @param pParent   container
	 * @param pListener external browsing event listener
	 * @param pId       client identifier
	 */
	private void initData(FrameLayout pParent, BrowsingListener pListener, String pId) {
		// Resets the state before selectClient below, which may post a home page displaying.
		mState = 0;
		if (mCatalog == null) {
			mCatalog = new CatalogManager(mContext);
		}
		if (mClientsList == null) {
			mClientsList = new HashMap<String, ClientContext>();
		}
		// An empty or null identifier falls back to the default client, so selectClient below
		// always finds it unless both parent and listener are null.
		if (TextUtils.isEmpty(pId)) {
			// If addClient refuses the client (no parent and no listener), selectClient finds
			// nothing and mClient keeps its previous value, or stays null on a new instance.
			addClient(AppsPlusManager.DEFAULT_CLIENT_ID, null, pParent, pListener);			
			selectClient(AppsPlusManager.DEFAULT_CLIENT_ID);			
		} else {
			addClient(pId, null, pParent, pListener);			
			selectClient(pId);
		}
		// The images cache lives under the external storage data directory of the package, the
		// same path cleared in executeLoadingAllEnd.
		String mCacheDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + AppsPlusManager.DATA_DIR;
		mCacheDirectory += mContext.getPackageName() + AppsPlusManager.IMAGES_DIR;
		// When the directory cannot be created, images are loaded without a disk cache.
		if (MemoryTools.createExternalDirectory(mCacheDirectory)) {
			ImagesLoaderManager.setCacheDirectory(mCacheDirectory);
		} else {
			ImagesLoaderManager.setCacheDirectory(null);
		}
	}

	/**
	 * Gets current default background image for list items.
	 * 
	 * @return The resource identifier
	 */
	static int getItemBackground() {
		return sItemBackground;
	}

	/**
	 * Sets default background image for list item. 
	 * <b>This method must be called before the components
	 * are instantiated</b>.
	 * 
	 * @param pRes item background
	 */
	public static void setItemBackground(int pRes) {
		AppsPlusManager.sItemBackground = pRes;
	}

	/**
	 * Gets current default highlight background image for list items.
	 * 
	 * @return The resource identifier
	 */
	static int getHighlightItemBackground() {
		return sHighlitghtItemBackground;
	}

	/**
	 * Sets default highlight background image for list item.
	 * <b>This method must be called before the components
	 * are instantiated</b>.
	 * 
	 * @param pRes highlight item background
	 */
	public static void setHighlightItemBackground(int pRes) {
		AppsPlusManager.sHighlitghtItemBackground = pRes;
	}

	/**
	 * Gets current default text color for list highlight background.
	 * 
	 * @return The resource identifier
	 */
	static int getHighlightItemTextColor() {
		return sHighlitghtItemtextColor;
	}

	/**
	 * Sets default text color for list highlight items.
	 * <b>This method must be called before the components
	 * are instantiated</b>.
	 * 
	 * @param pRes text color
	 */
	public static void setHighlightItemTextColor(int pRes) {
		AppsPlusManager.sHighlitghtItemtextColor = pRes;
	}

	/** Adds a {@link StateListener} external event.
	 * 
	 * @param pListener interruption state listener
	 */
	public void setStateListener(StateListener pListener) {
		// The update manager captured the old listener when built, so it is dropped and rebuilt
		// lazily by launchOrangeUpdate.
		mStateListener = pListener;
		// The update manager is bound to the previous listener
		mOrangeUpdate = null;
	}

	/**
	 * Gets the current state.
	 * 
	 * @return The current state
	 */
	public int getState() {
		return mState;
	}

	/**
	 * Gets the current page of the current client, if any.
	 * 
	 * @return The current page or null if none.
	 */
	public View getCurrentPage() {
		// Throws NullPointerException if no client has ever been selected.
		return mClient.getCurrentPage();
	}

	/**
	 * Gets the current catalog name, if any.
	 * 
	 * @return The catalog name
	 */
	public String getCurrentCatalog() {
		return mCatalog.getCurrentCatalog();
	}

	/**
	 * Gets the catalogs list.
	 * 
	 * @return The list of catalogs
	 */
	public Set<String> getCatalogList() {
		return mCatalog.getCatalogList();
	}

	/**
	 * Sets the URL used as the main catalog repository.
	 * 
	 * @param pUrl URL string
	 */
	public void setCatalogUrl(String pUrl) {
		mCatalog.setUrl(pUrl);
	}

	/**
	 * Adds a parameter to the catalog request description.
	 * 
	 * @param pName  parameter name
	 * @param pValue parameter value
	 */
	public void setCatalogOption(String pName, String pValue) {
		mCatalog.setParameter(pName, pValue);
	}

	/**
	 * Gets the clients list, if any.
	 * 
	 * @return The list of clients
	 */
	public Set<String> getClientsList() {
		// Returns the live key set of the map, so it changes as clients are added or removed.
		return mClientsList.keySet();
	}

	/**
	 * Adds a client; an existing client with the same identifier is replaced.
	 * Clients can be used to manage mutiple contents in the same instance of the manager.
	 * A client requires :
	 * <ul>
	 * <li> a unique identifier</li>
	 * <li> a reference to a UI parent container and/or an external {@link BrowsingListener}</li>
	 * <li> the catalog name (optional)<br/>
	 * If the catalog is NULL, the main (default) catalog is used.</li>
	 * </ul>
	 * 
	 * @param pId      client unique identifier
	 * @param pCatalog catalog name (optional)
	 * @param pParent  UI container (can be NULL) 
	 * @param pListener external browsing event listener
	 * @return TRUE if the client is added; FALSE otherwise
	 */
	public boolean addClient(String pId, String pCatalog, FrameLayout pParent, BrowsingListener pListener) {
		boolean retVal = false;
		// A client must have a non-empty identifier and at least one way to show or report pages;
		// otherwise nothing is stored.
		if (!TextUtils.isEmpty(pId) && (pParent != null || pListener != null)) {
			// Putting an existing identifier replaces the old ClientContext, so its history and
			// current page are lost even if it is the current client, while mClient keeps pointing
			// to the old object.
			mClientsList.put(pId, new ClientContext(pId, pCatalog, pParent, pListener));
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Removes a client, if it is not the current one nor the only one.
	 * 
	 * @param pId client identifier
	 * @return TRUE if successful; FALSE if not
	 */
	public boolean removeClient(String pId) {
		boolean retVal = false;
		// Refuses when a single client is left or when pId is the current one; an unknown pId
		// still returns TRUE since remove just does nothing.
		if (mClientsList.size() != 1 && !mClient.getId().equals(pId)) {
			mClientsList.remove(pId);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Chooses a client by its identifier and selects its catalog.
	 * The home page is loaded if the client has no current page.
	 * 
	 * @param pId client identifier
	 * @return TRUE if the client is known; FALSE otherwise
	 */
	public boolean selectClient(String pId) {
		boolean retVal = false;
		if (mClientsList.containsKey(pId)) {
			// A page built for the previous client but not yet displayed is discarded so it cannot
			// land in the new client's container.
			mNextPage = null;
			mClient = mClientsList.get(pId);
			// The shared CatalogManager follows the selected client; a null catalog selects the
			// default one.
			mCatalog.selectCatalog(mClient.getCatalog());
			if (mClient.getCurrentPage() == null) {
				// Only a client without a current page gets a home page, so switching back to a
				// client keeps its page and history.
				loadHomePage();			
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Updates catalog usage for a specified client. The current page of the
	 * client is cleared. If the client is the current one, the catalog is
	 * selected immediately.
	 * 
	 * @param pClient client identifier
	 * @param pCatalog catalog identifier (can be NULL)
	 * @return TRUE if the client was found; FALSE otherwise
	 */
	public boolean setClientCatalog(String pClient, String pCatalog) {
		boolean retVal = false;
		if (mClientsList.containsKey(pClient)) {
			ClientContext client = mClientsList.get(pClient);
			client.setCatalog(pCatalog);
			// Identity comparison is enough because the current client is always an entry of
			// mClientsList.
			if (client == mClient) {
				mCatalog.selectCatalog(pCatalog);
			}
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Cancels the current catalog loading task, if any.
	 */
	public void cancel() {
		if (mLoadingTask != null) {
			// The task is not interrupted; the running load stops at its next progress report,
			// which throws InterruptedException once cancelled.
			mLoadingTask.cancel(false);
		}
	}

	/**
	 * Loads the catalog asynchronously, remotely or locally.
	 * 
	 * @return An error information if any
	 */
	public int initCatalog() {
		return initCatalog(false);
	}

	/**
	 * Loads the catalog asynchronously, remotely or locally.
	 * 
	 * @param pForced TRUE, the catalog is overwritten; otherwise, it is updated
	 * @return An error information if any
	 */
	public int initCatalog(boolean pForced) {
		return pForced ? loadCatalog(CatalogManager.LoadingMode.REMOTE_OR_LOCAL_FORCED) : loadCatalog(CatalogManager.LoadingMode.REMOTE_OR_LOCAL);
	}

	/**
	 * Updates the catalog asynchronously from the remote resource.
	 * 
	 * @return An error information if any
	 */
	public int updateCatalog() {
		return updateCatalog(false);
	}

	/**
	 * Updates the catalog asynchronously from the remote resource.
	 * 
	 * @param pForced TRUE, the catalog is overwritten; 
	 * FALSE, the catalog is updated
	 * @return An error information if any
	 */
	public int updateCatalog(boolean pForced) {
		return pForced ? loadCatalog(CatalogManager.LoadingMode.REMOTE_ONLY_FORCED) : loadCatalog(CatalogManager.LoadingMode.REMOTE_ONLY);
	}

	/**
	 * Reloads the catalog asynchronously from the local resource.
	 * 
	 * @return An error information if any
	 */
	public int reloadCatalog() {
		return loadCatalog(CatalogManager.LoadingMode.LOCAL_ONLY);
	}

	/**
	 * Selects a new catalog for the current client.
	 * 
	 * @param pName catalog name
	 * @return The root identifier of the new catalog or null if not available.
	 */
	public String selectCatalog(String pName) {
		String retVal = mCatalog.selectCatalog(pName);
		if (retVal != null) {
			// The client only records the name when the CatalogManager accepted it, so an unknown
			// name leaves the client unchanged.
			mClient.setCatalog(pName);
		}
		return retVal;
	}

	/**
	 * Loads the home page of the current client. If no catalog is
	 * selected, the Content Table is displayed.
	 */
	public void loadHomePage() {
		if (mClient.getCatalog() == null) {
			loadContentTable();
		} else {
			loadCatalogHomePage();
		}
	}

	/**
	 * Perform a programmatic back navigation.
	 * 
	 * @return TRUE if the back operation succeeded; FALSE otherwise
	 */
	public boolean back() {
		boolean retVal = false;
		// Clearing the current page before posting keeps displayNextPage from pushing the page
		// being left back on the history.
		if (!mClient.getHistory().empty()) {
			mClient.setCurrentPage(null);
			mNextPage = mClient.getHistory().pop();
			mUIThread.post(mNextPageDisplaying);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Loads the page of the specified element identifier.
	 * 
	 * @param pId element identifier
	 * @return An error information if any
	 */
	public int loadPage(String pId) {
		Element next = mCatalog.getElement(pId);
		return loadPage(next);
	}

	/**
	 * Creates the page matching the element type and posts its
	 * displaying to the UI thread.
	 * 
	 * @param pElement the new element
	 * @return An error information if any
	 */
	int loadPage(Element pElement) {
		int retVal = 0;
		if (pElement == null) {
			// A missing element is reported as error 520 and flags the state as -1; no page is
			// posted.
			mState = -1;
			mLastResult = 520;
			retVal = mLastResult;
		} else {
			// Generic new page
			View newPage = null;
			try {
				// Each element type gets its page class; any other type not listed is treated as a
				// group of elements.
				switch(pElement.getType()) {
				case APPLICATION:
					newPage = PageApplication.getPage(mContext, pElement, mBrowser);
					if (newPage == null) {
						// 260 is kept when the page factory returns null, and is then returned as
						// the result.
						mLastResult = 260;
					}
					break;
				case ARTICLE:
					newPage = new PageArticle(mContext, pElement, mBrowser);
					break;
				case WEB_EMBEDDED:
				case WEB_REMOTE:
					newPage = PageWebContent.getPage(mContext, pElement);
					if (newPage == null) {
						mLastResult = 260;
					}
					break;
				case UNKNOWN:
					// Unknown elements cannot be displayed: 516 is returned and nothing is posted.
					mState = -1;
					mLastResult = 516;
					break;
				default:
					newPage = new PageGroup(mContext, mBrowser, pElement);
					break;
				}
			} catch (CatalogException e) {
				mState = -1;
				newPage = null;
				mLastResult = 516;
			}
			if (newPage != null) {
				// A successful page resets any previous error before the displaying is posted to
				// the UI thread.
				mLastResult = 0;
				mNextPage = newPage;
				mUIThread.post(mNextPageDisplaying);				
			}
			retVal = mLastResult;
		}
		return retVal;
	}

	/**
	 * Starts the asynchronous loading of the catalogs, unless a loading is already running.
	 * 
	 * @param pMode Cache management policy
	 * @return An error information if any
	 */
	int loadCatalog(CatalogManager.LoadingMode pMode) {
		int retVal = 0;
		// Only a RUNNING task blocks: a task still PENDING or FINISHED is replaced, and 519 is
		// returned without starting anything.
		if (mLoadingTask != null && mLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			retVal = 519;
		} else {
			// The loading mode travels to the task as its ordinal and is restored with
			// LoadingMode.values() in doInBackground.
			mLoadingTask = new LoadingTask(LoadingTask.ACTION_LOAD_ALL_CATALOGS, pMode.ordinal());
			mLoadingTask.execute();
		}
		return retVal;
	}

	/**
	 * Loads or updates the current catalog synchronously.
	 * 
	 * @param pMode Cache management policy
	 * @return The result of the the Catalog loading
	 * @throws InterruptedException loading interrupted
	 */
	public int loadCatalogSync(CatalogManager.LoadingMode pMode) throws InterruptedException {
		int retVal = 512;
		if (mCatalog != null) {
			try {
				mCatalog.loadCatalog(pMode);
				// On success the result code comes from the CatalogManager, not from loadCatalog
				// itself.
				retVal = mCatalog.getLastResult();
			} catch (CatalogException e) {
				mState = -1;
				retVal = mCatalog.getLastResult();
			}
		}
		return retVal;
	}

	/**
	 * Loads the supplementary catalogs synchronously.
	 * 
	 * @return The result of the the Supplementary Catalogs loading
	 * @throws InterruptedException loading interrupted
	 */
	public int loadSupplementaryCatalogSync() throws InterruptedException {
		// 512 is returned when no CatalogManager exists; it has bit 0x200 set, which the end
		// handlers treat as a failure.
		int retVal = 512;
		if (mCatalog != null) {
			retVal = mCatalog.loadSupplementaryCatalogs();
		}
		return retVal;
	}

	/**
	 * Informes the state listener about the progress status.
	 * 
	 * @param pProgress progress status
	 */
	void sendProgress(int pProgress) {
		mState = pProgress;
		if (mStateListener != null) {
			try {
				mStateListener.onProgress(pProgress);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Initiates the loading task and creates the
	 * CatalogManager if needed.
	 * 
	 * @param pAction Type of action
	 * @param pInfo   Optional additional information provided to the StateListener 
	 */
    void initiateLoading(int pAction, String pInfo) {
    	mState = pAction;
		if (mStateListener != null) {
			mStateListener.onStartTask(pAction, pInfo);
		}
		if (mCatalog == null) {
			mCatalog = new CatalogManager(mContext);
		}
		// While the task runs, the CatalogManager reports progress to the task, so a cancellation
		// can interrupt the loading.
		mCatalog.setProgressListener(mLoadingTask);   	
    }

    /**
     * Terminates the loading task and posts the end processing matching its action.
     * 
     * @param pCode Loading result code
     */
    void terminateLoading(int pCode) {
    	mLastResult = pCode;
    	// The end processing is posted rather than run inline so it happens after onPostExecute or
    	// onCancelled returns.
    	if (mLoadingTask.getAction() == LoadingTask.ACTION_LOAD_ALL_CATALOGS) {
    		mUIThread.post(mLoadingAllEnd);
    	} else if (mLoadingTask.getAction() == LoadingTask.ACTION_LOAD_SUPP_CATALOGS) {
    		mUIThread.post(mLoadingSuppEnd);
    	}
		// Progress is routed back to the manager once the task ends, so synchronous loads still
		// update mState.
		mCatalog.setProgressListener(mProgress);
    }

	/**
	 * Terminates the catalogs loading. The images cache is cleared if the catalog
	 * has been updated. Unless the loading failed, clients are reset, the home page
	 * is loaded and the supplementary catalogs loading is scheduled.
	 */
	void executeLoadingAllEnd() {
		mLoadingTask = null;
		// Images cached for the old catalog are removed once it has been replaced.
		if (mCatalog.isUpdated()) {
			MemoryTools.clearExternalDirectoryContent(Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_DIR + mContext.getPackageName() + IMAGES_DIR);
		}
		if (mStateListener != null) {
			mStateListener.onTaskResult(1, mLastResult);
		}
		// Bit 0x200 marks a failed loading; for example 518 (interrupted) or 520 have it set,
		// while 0 and 256 do not.
		if ((mLastResult & 0x200) == 0) {
			sendProgress(6);
			mNextPage = null;
			// All clients lose their page and history because the old pages point to elements of
			// the replaced catalog.
			for (ClientContext client : mClientsList.values()) {
				client.setCurrentPage(null);
				client.getHistory().clear();
			}
			// Clients must be matched to the new catalog list before loadHomePage chooses between
			// catalog home and content table.
			updateCatalogInClient();
			mUIThread.post(mCatalogsListChange);				
			loadHomePage();
			// Supplementary catalogs are loaded only after the main loading succeeded, as a
			// separate task posted after the home page.
			mUIThread.post(mLoadingSupplementaryCatalogs);
		}
	}

	/**
	 * Terminates the supplementary catalogs loading and notifies the result.
	 */
	void executeLoadingSuppEnd() {
		mLoadingTask = null;
		if (mStateListener != null) {
			mStateListener.onTaskResult(7, mLastResult);
		}
		if ((mLastResult & 0x200) == 0) {
			sendProgress(0);
		}
		// Any result other than 0 or 256 resets the state and result without refreshing the
		// catalog list.
		if (mLastResult != 0 && mLastResult != 256) {
			mState = 0;
			mLastResult = 0;
		} else {
			mUIThread.post(mCatalogsListChange);
		}
	}

	/**
	 * Loads supplementary catalogs if no loading is running.
	 */
	void executeLoadingSupplementaryCatalogs() {
		// A supplementary loading is skipped if another task is still running; no retry is
		// scheduled.
		if (mLoadingTask == null || mLoadingTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadingTask = new LoadingTask(LoadingTask.ACTION_LOAD_SUPP_CATALOGS);
			mLoadingTask.execute();
		}
	}

	/**
	 * Displays the next page.<br/>
	 * <b>Note : must be used by the main thread !</b>
	 */
	void displayNextPage() {
		if (mNextPage != null) {
			// Clients without a container only get the page through their listener; their history
			// is never filled.
			if (mClient.getParent() != null) {
				// Put old page in the history stack
				if (mClient.getCurrentPage() != null) {
					// The page being replaced goes on the history so back() can restore it.
					mClient.getHistory().push(mClient.getCurrentPage());				
				}
				// Display the new page
				mClient.getParent().removeAllViews();
				// The container shows one page at a time.
				mClient.getParent().addView(mNextPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Next page becomes current page
			mClient.setCurrentPage(mNextPage);
			mNextPage = null;
			// Inform external listener if any
			if (mClient.getListener() != null) {
				mClient.getListener().onPageAvailable(mClient.getCurrentPage());
			}
		}
		// Sent even when there was no page, so the state returns to 0 after every posted
		// displaying.
		sendProgress(0);
	}

	/**
	 * Gets the respective catalog content.
	 * 
	 * @param pId catalog identifier
	 * @return FALSE if the catalog home page could not be loaded in the container; TRUE otherwise
	 */
	boolean internalGetCatalog(String pId) {
		boolean retVal = true;
		if (mClient.getListener() != null) {
			mClient.getListener().onCatalogRequested(pId);
		} 
		if (mClient.getParent() != null) {
			String rootId = mCatalog.selectCatalog(pId);
			if (rootId != null) {
				mClient.setCatalog(pId);
			}
			// Returns FALSE when the catalog is unknown or its root page fails with bit 0x200 set.
			retVal = rootId == null
				|| (loadPage(rootId) & 0x200) != 0? false : true;
		}
		return retVal;
	}

	/**
	 * Gets the respective element content.
	 * 
	 * @param pId element identifier
	 * @return FALSE if the page could not be loaded in the container; TRUE otherwise
	 */
	boolean internalGetPage(String pId) {
		boolean retVal = false;
		if (mClient.getListener() != null) {
			mClient.getListener().onPageRequest(pId);
		}
		// A client without a container always succeeds, since only its listener is told about the
		// request.
		retVal = mClient.getParent() == null 
			|| (loadPage(pId) & 0x200) == 0;
		return retVal;
	}

	/**
	 * Refreshes the Content Table, notifies the external listener of the
	 * current client and resets the state.
	 */
	void onCatalogListChange() {
		if (mContentTable != null) {
			mContentTable.clearContent();
			try {
				// A catalog list that cannot be read leaves the Content Table empty.
				mContentTable.addContent(mCatalog.getCatalogList());
			} catch (CatalogException e) {}
		}
		if (mClient.getListener() != null) {
			mClient.getListener().onCatalogsListChange(mCatalog.getCatalogList());
		}
		mState = 0;
		mLastResult = 0;
	}

	/**
	 * Runs an Orange Store update.
	 * 
	 * @param pApp waiting update
	 * @return TRUE is on process; FALSE otherwise
	 */
	boolean launchOrangeUpdate(Appli pApp) {
		if (mOrangeUpdate == null) {
			// Built once with the listener current at that time; setStateListener drops it to bind
			// a new one.
			mOrangeUpdate = new OrangeUpdateManager(mContext, mStateListener);
		}
		return mOrangeUpdate.launchOrangeUpdate(pApp);
	}

	/**
	 * Loads the current catalog home page. If the current client
	 * has a navigation history and a container, returns to the first
	 * page of the history; otherwise loads the catalog root page.
	 */
	private void loadCatalogHomePage() {
		// Clear current page
		mClient.setCurrentPage(null);
		// Check if the navigation is not over
		if (!mClient.getHistory().empty() && mClient.getParent() != null) {
			// The first history entry is the oldest page, the home of this navigation; the newer
			// pages are dropped.
			mNextPage = mClient.getHistory().firstElement();
			mClient.getHistory().clear();
			mUIThread.post(mNextPageDisplaying);
		} else {
			// With no container the history is always empty, so the root page is rebuilt.
			loadPage(mCatalog.getRoot());
		}
	}

	/**
	 * Loads the Catalog table of content, if at least one catalog exists.
	 */
	private void loadContentTable() {
		mClient.setCurrentPage(null);
		mClient.getHistory().clear();
		// With no catalog, mContentTable stays null and a null next page posts only a progress
		// reset.
		mContentTable = null;
		// Empty catalog are not referenced
		if (!mCatalog.getCatalogList().isEmpty()) {
			try {
				mContentTable = new PageContentTable(mContext, mBrowser, mCatalog.getCatalogList());
			} catch (CatalogException e) {}
		}
		mNextPage = mContentTable;
		mUIThread.post(mNextPageDisplaying);
	}

	/**
	 * Updates the current catalog name of the clients. If there is a single catalog,
	 * all clients use it; otherwise the clients which use a catalog no longer
	 * available are reset to the default catalog.
	 */
	private void updateCatalogInClient() {
		// With a single catalog every client is forced onto it, including clients on the default
		// (null) catalog.
		if (mCatalog.getCatalogList().size() == 1) {
			for (ClientContext client : mClientsList.values()) {
				client.setCatalog(mCatalog.getCurrentCatalog());
			}
		} else {
			for (ClientContext client : mClientsList.values()) {
				boolean found = false;
				for (String name : mCatalog.getCatalogList()) {
					if (name.equals(client.getCatalog())) {
						found = true;
						break;
					}
				}
				if (!found) {
					// The client falls back to the default catalog and its current page is cleared
					// by setCatalog.
					client.setCatalog(null);
				}
			}
		}
	}

	/**
	 * Async task to prevent the main thread lock when catalogs are
	 * synchronized.
	 */
	final class LoadingTask extends AsyncTask<Void, Integer, Integer> implements ProgressListener {
		/** Catalogs loading action */
		static final int ACTION_LOAD_ALL_CATALOGS = 0;
		/** Supplementary catalogs loading action */
		static final int ACTION_LOAD_SUPP_CATALOGS = 1;
		/** Action type */
		private final int mAction;
		/** Action parameter */
		private final int mParam;
		/** Empty string */
		private static final String BLANK_STRING = "";

		/**
		 * Constructor.
		 * 
		 * @param pCommand task
		 */
		LoadingTask(int pCommand) {
	    	this(pCommand, 0);
		}

		/**
		 * Constructor.
		 * 
		 * @param pCommand task
		 * @param pArg catalog loading mode ordinal
		 */
		LoadingTask(int pCommand, int pArg) {
			super();
			mAction = pCommand;
	    	mParam = pArg;
		}

		/**
		 * Returns the action of this task. 
		 * 
		 * @return The action type
		 */
		int getAction() {
			return mAction;
		}

		/**
		 * Actual loading operation.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer retVal = 512;
			try {
				if (mAction == ACTION_LOAD_ALL_CATALOGS) {
					// mParam must be a valid LoadingMode ordinal; an out of range value throws
					// ArrayIndexOutOfBoundsException.
					retVal = loadCatalogSync(CatalogManager.LoadingMode.values()[mParam]);
				} else if (mAction == ACTION_LOAD_SUPP_CATALOGS) {
					retVal = loadSupplementaryCatalogSync();
				}
			} catch (InterruptedException e) {
				// The loading hasn't been finished
				retVal = 518;
			}
			return retVal;
		}

		/**
		 * Initiates the loading before background processing.
		 */
		@Override
		protected void onPreExecute() {
	    	if (mAction == ACTION_LOAD_ALL_CATALOGS) {
				initiateLoading(1, BLANK_STRING);
	    	} else if (mAction == ACTION_LOAD_SUPP_CATALOGS) {
				initiateLoading(7, BLANK_STRING);
	    	}
		}

		/**
		 * Terminates the loading with the task result.
		 */
		@Override
		protected void onPostExecute(Integer pResult) {
			terminateLoading(pResult);
		}

		/**
		 * The task has been canceled.
		 */
		@Override
		protected void onCancelled() {
			// A cancelled task still ends the loading, reported as interrupted (518).
			terminateLoading(518);
		}

		/**
		 * To implement loading progression.
		 */
		@Override
		protected void onProgressUpdate(Integer... pValues) {
			if (!isCancelled()) {
				// Progress published before a cancellation is dropped so it cannot overwrite the
				// state.
				sendProgress(pValues[0]);
			}
		}

		/**
		 * Implementation of the progress task.
		 */
		@Override
		public void onProgress(int pStep) throws InterruptedException {
			if (isCancelled()) {
				// Throwing here is what actually stops a cancelled loading inside the
				// CatalogManager.
				throw new InterruptedException("AppsPlusManager.LoadingTask interrupted by user.");
			}
			publishProgress(pStep);
		}
	}
}
