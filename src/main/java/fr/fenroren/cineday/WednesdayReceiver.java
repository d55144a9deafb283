/*
 * Keeps app-wide device state in static fields (system service handles, display metrics, the
 * online flag, the chosen location provider and fix, the ErableInfo result and shared managers)
 * and passes events on to registered WednesdayReceiverCallback listeners. The context constructor
 * must run once first: it fills those fields, picks a location provider and computes the first
 * online flag, and the static getters then read what it stored. Connectivity broadcasts reach
 * onReceive, which on a connected/disconnected flip starts a background init or recheck,
 * recomputes the online flag and tells listeners. Location callbacks re-run provider selection.
 * Every on... dispatcher walks the shared listener list under its lock, on the caller's thread.
 */
package fr.fenroren.cineday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import fr.fenroren.cineday.business.AuthentificationManager;
import fr.fenroren.cineday.business.ErableManager;
import fr.fenroren.cineday.collections.CappingInfo;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.ErableInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PreferencesInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.d4m.tools.Log;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the connectivity broadcast receiver and as the LocationListener that
 * chooseGpsProvider registers with requestLocationUpdates, so location fixes arrive through
 * onLocationChanged(Location).
 */
public class WednesdayReceiver extends BroadcastReceiver implements LocationListener
{
	public static boolean									mustExit				= false;

	/**
	 * Shared by every dispatcher and guarded by synchronizing on the list itself. It holds each
	 * callback at most once, because addListener checks contains before adding.
	 */
	private static List<WednesdayReceiverCallback>			mListeners				= new ArrayList<WednesdayReceiverCallback>();

	/**
	 * mCurrentLocation is the latest fix, from getLastKnownLocation or from a location update;
	 * mOldLocation is the fix it replaced, which chooseGpsProvider uses to decide whether clearing
	 * the location is a change worth announcing.
	 */
	private static Location								mOldLocation			= null;
	private static Location								mCurrentLocation		= null;
	/**
	 * Null means no usable provider has been chosen, which isLocalisationActivated reports as
	 * false.
	 */
	private static String									mCurrentProvider		= null;
	private static DisplayMetrics							mMetrics;

	/**
	 * Cached result of isNetworkReady, set by the constructor and afterwards changed only by
	 * onOnlineModeChanged when the value flips.
	 */
	private static boolean									mIsOnline;

	protected static WifiManager							mWifiManager;
	protected static ConnectivityManager					mConnectivityManager;
	protected static TelephonyManager						mTelephonyManager;
	protected static LocationManager						mLocationManager;
	protected static Context								mContext;
	protected static WindowManager							mWindowManager;
	private static SimpleImageLoader						mImageLoader;

	private static PreferencesInfo							mPreferencesInfo		= null;

	/**
	 * Starts as a fresh ErableInfo rather than null, so the first reconnect in onReceive goes by
	 * its isAllowedToUseService value. It is later replaced from background threads.
	 */
	private static ErableInfo								mErableInfo				= new ErableInfo();
	public static CappingInfo								cappingInfo				= new CappingInfo();

	private static AuthentificationManager					mAuthentificationManager;
	private static ErableManager							mErableManager;

	/**
	 * Leaves all static state untouched; until the context constructor has run, the connectivity
	 * checks see null managers and report false.
	 */
	public WednesdayReceiver()
	{
	}

	public static boolean isOnline()
	{
		return mIsOnline;
	}

	public static boolean isDeviceHasTelephony(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	public static AuthentificationManager getAuthentificationManager()
	{
		return mAuthentificationManager;
	}

	public static ErableManager getErableManager()
	{
		return mErableManager;
	}

	/**
	 * Fills the shared statics in order. Services come first, because chooseGpsProvider needs
	 * mLocationManager and isNetworkReady needs mConnectivityManager. Metrics must be set before
	 * any getPhotoUrl call, which reads mMetrics.
	 */
	protected WednesdayReceiver(Context context)
	{
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		chooseGpsProvider();

		mMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

		mIsOnline = isNetworkReady();

		mAuthentificationManager = new AuthentificationManager(mContext);
		mErableManager = new ErableManager(mContext);

		// Poster images are cached in a fixed folder under external storage, and the affiche_vide
		// drawable is shown while one loads.
		mImageLoader = new SimpleImageLoader(mContext, Environment.getExternalStorageDirectory() + "/Android/data/fr.fenroren.cineday/files/");
		mImageLoader.setLoadingRessource(R.drawable.affiche_vide);
	}

	/**
	 * Creates PreferencesInfo lazily from the first context passed in; later calls return that
	 * same instance whatever context they give.
	 */
	public static PreferencesInfo getPreferences(Context context)
	{
		if(mPreferencesInfo == null)
		{
			mPreferencesInfo = new PreferencesInfo(context);
		}
		return mPreferencesInfo;
	}

	/**
	 * Re-runs provider selection before returning, so a provider enabled since the last check can
	 * supply a newer fix; the static getLocation returns the stored fix without that step.
	 */
	public Location getLocationExtend()
	{
		chooseGpsProvider();
		return mCurrentLocation;
	}

	public static Location getLocation()
	{
		return mCurrentLocation;
	}

	public static boolean isLocalisationActivated()
	{
		if(mCurrentProvider != null)
			return true;
		else
			return false;
	}

	public static SimpleImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	/**
	 * Runs only when no ErableInfo exists yet or the current one allows the service. The worker
	 * keeps the old ErableInfo unless the new one also allows the service, so a failed init never
	 * replaces an allowed one, and listeners are told only when the device was connected.
	 */
	public static void recheckErableInitAsync()
	{
		if(mErableInfo == null || (mErableInfo != null && mErableInfo.isAllowedToUseService()))
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					if(isConnected())
					{
						ErableInfo newErableInfo = mErableManager.doInit();

						mAuthentificationManager.getMobileCookieIfEmpty();

						if(newErableInfo != null && newErableInfo.isAllowedToUseService())
						{
							mErableInfo = newErableInfo;
						}
						onErableInitComplete();
					}
				}
			}).start();
		}
	}

	/**
	 * Unlike the recheck, this replaces mErableInfo with whatever doInit returns, even null, and
	 * trims the poster disk cache when connected. It notifies listeners whether or not a
	 * connection was there.
	 */
	public static void doErableInitAsync()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if(isConnected())
				{
					mErableInfo = mErableManager.doInit();

					if(mErableInfo != null)
					{
					}

					// nettoie le cache disque des affiches
					mImageLoader.cleanSDCache(10000L, -1702967296);
				}
				onErableInitComplete();		
			}
		}).start();
	}

	/**
	 * Only connectivity broadcasts that carry network info are handled. The state is compared with
	 * oldNetworkStatus, which belongs to the instance and starts false, so a new instance that
	 * first sees CONNECTED counts it as a change. Example: on a switch to connected, an ErableInfo
	 * that refuses the service leads to the full init, and one that allows it leads to the
	 * recheck. onCappingRefresh fires on every handled broadcast, changed or not.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String intentAction = intent.getAction();
		Log.d("Cineday", "onReceive(" + intentAction + ")");

		if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			boolean ignoreAction = true, currentNetworkStatus = false;

			if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// connectable ou pas (selon WIFI ou Mobile)
				NetworkInfo myNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(myNetworkInfo != null)
				{
					currentNetworkStatus = myNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
					ignoreAction = false;
				}
			}

			if(ignoreAction == false)
			{	
				if(oldNetworkStatus != currentNetworkStatus)
				{
					Log.d("Cineday", WednesdayReceiver.class, "onReceive(" + intentAction + ") : changed to " + currentNetworkStatus);
					oldNetworkStatus = currentNetworkStatus;
					if(currentNetworkStatus)
					{
						if(mErableInfo != null && mErableInfo.isAllowedToUseService() == false)
						{
							doErableInitAsync();				
						}
						else
						{
							recheckErableInitAsync();
						}
					}
					// Recomputes the online flag from the connectivity manager rather than from
					// the broadcast, and notifies listeners only if the result differs from the
					// cached flag.
					onOnlineModeChanged();
				}
				onCappingRefresh();
			}
		}
	}

	public static boolean isWifiConnected()
	{
		boolean ret = false;
		if(mConnectivityManager != null)
		{
			NetworkInfo myNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(myNetworkInfo != null)
				ret = myNetworkInfo.isConnected();
		}
		return ret;
	}

	public static boolean isMobileConnected()
	{
		boolean ret = false;
		if(mConnectivityManager != null)
		{
			NetworkInfo myNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(myNetworkInfo != null)
				ret = myNetworkInfo.isConnected();
		}
		return ret;
	}

	/**
	 * Counts any mobile subtype at or below EDGE as slow, which also covers the unknown subtype 0.
	 * The mobile network does not need to be connected for this to return true.
	 */
	public static boolean isMobileSlow()
	{
		boolean ret = false;
		if(mConnectivityManager != null)
		{
			NetworkInfo myNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(myNetworkInfo != null)
			{
				if(myNetworkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_EDGE)
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * True for any mobile subtype whose code is at or above the LTE constant; like isMobileSlow,
	 * it ignores whether the mobile network is connected.
	 */
	public static boolean isMobileFast()
	{
		boolean ret = false;
		if(mConnectivityManager != null)
		{
			NetworkInfo myNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(myNetworkInfo != null)
			{
				if(myNetworkInfo.getSubtype() >= TelephonyManager.NETWORK_TYPE_LTE)
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns 2 unless the mobile network is connected and the telephony network type code is 3 or
	 * more, in which case it returns 3; on Wi-Fi alone the answer stays 2.
	 */
	public static int getMobileBearerType()
	{
		int ret = 2;

		if(mTelephonyManager != null)
		{
			if(isMobileConnected())
			{
				if(mTelephonyManager.getNetworkType() >= 3)
				{
					ret = 3;
				}
			}
		}		
		return ret;
	}

	public static boolean isRoaming()
	{
		boolean ret = false;
		if(mConnectivityManager != null)
		{
			NetworkInfo myNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(myNetworkInfo != null)
				ret = myNetworkInfo.isRoaming();
		}

		return ret;
	}

	/**
	 * Roaming overrides any connection: with Wi-Fi connected but the mobile network roaming, the
	 * result is false. isNetworkReady applies the same two rules.
	 */
	public static boolean isConnected()
	{
		boolean ret = true;

		if(!(isWifiConnected() || isMobileConnected()))
			ret = false;

		if(isRoaming())
			ret = false;

		return ret;
	}

	private static boolean isNetworkReady()
	{
		boolean ret = true;

		if(!(isWifiConnected() || isMobileConnected()))
			ret = false;

		if(isRoaming())
			ret = false;

		return ret;
	}

	/**
	 * Prefers the best enabled provider under fine-accuracy, high-power criteria, rejecting the
	 * passive one, and reads that provider's last known fix. If that gives nothing, it retries
	 * with coarse, low-power criteria and takes the first non-passive provider that holds a last
	 * known fix. A provider different from mCurrentProvider is registered for updates with this
	 * receiver as listener, and listeners are told; a fix that was found moves the current one
	 * into mOldLocation.
	 */
	private void chooseGpsProvider()
	{
		String tmpProvider = null;
		Criteria mCriteria = null;
		Location tmpLocation = null;
		if(mLocationManager != null)
		{
			List<String> providers = mLocationManager.getProviders(true);
			if (providers != null && providers.size() > 0)
			{
				mCriteria = new Criteria();
				mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
				mCriteria.setAltitudeRequired(false);
				mCriteria.setBearingRequired(false);
				mCriteria.setCostAllowed(true);
				mCriteria.setPowerRequirement(Criteria.POWER_HIGH);

				if((tmpProvider = mLocationManager.getBestProvider(mCriteria, true)) != null)
				{
					if(LocationManager.PASSIVE_PROVIDER.equals(tmpProvider))
					{
						tmpProvider = null;
					}
				}

				if(tmpProvider != null)
				{
					tmpLocation = mLocationManager.getLastKnownLocation(tmpProvider);
				}

				if(tmpLocation == null)
				{
					mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
					mCriteria.setPowerRequirement(Criteria.POWER_LOW);

					List<String> providerList = mLocationManager.getProviders(mCriteria, true);

					for (String provider : providerList)
					{
						tmpLocation = mLocationManager.getLastKnownLocation(provider);
						if (tmpLocation != null && !LocationManager.PASSIVE_PROVIDER.equals(provider))
						{
							tmpProvider = provider;
							break;
						}
					}
				}
			}
			else
			{
				// With no enabled provider at all the fix is cleared, and listeners hear of it
				// only when a fix was held before, that is when mOldLocation was non-null.
				mCurrentLocation = null;
				if(mOldLocation != mCurrentLocation)
				{
					mCurrentProvider = null;
					mOldLocation = null;
					onLocationChanged();
				}
			}

			if((tmpProvider != null) && !tmpProvider.equals(mCurrentProvider))
			{
				mCurrentProvider = tmpProvider;
				// Asks for updates at most about once a minute (60,001 ms) and only after at least
				// 500 m of movement.
				mLocationManager.requestLocationUpdates(mCurrentProvider, 60 * 1000 + 1, 500, this);
				onLocationChanged();
			}

			if(tmpLocation != null)
			{
				mOldLocation = mCurrentLocation;
				mCurrentLocation = tmpLocation;
			}
		}
	}

	/**
	 * Afterwards no listener remains registered and location updates to this receiver stop; the
	 * static managers stay assigned.
	 */
	protected void onDestroy()
	{
		if(mLocationManager != null)
			mLocationManager.removeUpdates(this);
		if(mImageLoader != null)
		{
			mImageLoader.stop();
			mImageLoader.cleanCache();
		}
		if(mListeners != null)
			mListeners.clear();
		if(mAuthentificationManager != null)
		{
			mAuthentificationManager.onDestroy();
		}
	}

	/**
	 * Adding the same callback twice has no effect. Callbacks must not add or remove listeners
	 * from inside a dispatch, since the dispatchers iterate this same list directly while holding
	 * its lock.
	 */
	public static void addListener(WednesdayReceiverCallback object)
	{
		synchronized (mListeners)
		{
			if (mListeners.contains(object) == false)
			{
				mListeners.add(object);
			}
		}
	}

	public static void removeListener(WednesdayReceiverCallback object)
	{
		synchronized (mListeners)
		{
			if (mListeners.contains(object) == true)
			{
				mListeners.remove(object);
			}
		}
	}

	/**
	 * Listeners are called on the caller's thread while the lock on mListeners is held.
	 */
	protected static void onOnlineModeChanged()
	{
		boolean newOnline = isNetworkReady();
		if (newOnline != mIsOnline)
		{
			mIsOnline = newOnline;
			Log.d("Cineday", WednesdayReceiver.class, "onOnlineModeChanged(" + mIsOnline + ")");
			synchronized (mListeners)
			{
				if (!mListeners.isEmpty())
				{
					for (WednesdayReceiverCallback object : mListeners)
						object.onOnlineModeChanged(mIsOnline);
				}
			}
		}
	}	

	/**
	 * Last connectivity state this instance saw in onReceive, starting false.
	 */
	private boolean oldNetworkStatus = false;

	/**
	 * Blocks for up to five seconds until a first listener exists before dispatching, so an init
	 * that finishes before any screen registers still reaches it. When reached from the async init
	 * methods, this wait happens on their worker thread.
	 */
	public static void onErableInitComplete()
	{
		waitListener();
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onErableInitComplete();
			}
		}
	}

	/**
	 * Static notifier shared by provider selection and the LocationListener callback. It carries
	 * no location, so listeners read getLocation.
	 */
	public static void onLocationChanged()
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onLocationChanged();
			}
		}
	}

	public static void onGetFilms(PageInfo.PagesCategory filmsType, ArrayList<FilmInfo> films, int numPage, int totalPages,
			long erableTimer, int requestId, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetFilms(filmsType, films, numPage, totalPages, erableTimer, requestId, from);
			}
		}
	}

	public static void onGetSalles(PageInfo.PagesCategory type, ArrayList<SalleInfo> theaters, int numPage, int totalPages,
			int requestId, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetSalles(type, theaters, numPage, totalPages, requestId, from);
			}
		}
	}

	public static void onGetMovieExtras(FilmInfo filmWithExtra, boolean success)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetMovieExtras(filmWithExtra, success);
			}
		}
	}

	public static void onGetMoviesExtras(ArrayList<FilmInfo> films, int position, boolean excludeFirst, boolean success)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetMoviesExtras(films, position, excludeFirst, success);
			}
		}
	}

	public static void onUserNoteRegistered(FilmUserNote userNote)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onUserNoteRegistered(userNote);
			}
		}
	}

	public static void onGetFavoritesSallesForAFilm(String filmId, ArrayList<SalleInfo> theaters, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetFavoritesSallesForAFilm(filmId, theaters, from);
			}
		}
	}

	public static void onGetProximiteSallesForAFilm(String filmId, ArrayList<SalleInfo> theaters, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetProximiteSallesForAFilm(filmId, theaters, from);
			}
		}
	}

	public static void onGetFilmsInASalle(SalleInfo theater, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetFilmsInASalle(theater, from);
			}
		}
	}

	public static void onSearchMovies(String query, List<FilmInfo> films, int resultsOnPage, int pageNum,
			int nbResults)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onSearchMovies(query, films, resultsOnPage, pageNum, nbResults);
			}
		}
	}

	public static void onSearchTheaters(String query, List<SalleInfo> theaters, int resultsOnPage, int pageNum,
			int nbResults)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onSearchTheaters(query, theaters, resultsOnPage, pageNum, nbResults);
			}
		}
	}

	public static void onGetFilm(FilmInfo film, int from)
	{
		synchronized (mListeners)
		{
			if (!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetFilm(film, from);
			}
		}
	}

	public static void onGetMesSallesfavorites(ArrayList<SalleInfo> salleList, int from)
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onGetMesSallesfavorites(salleList, from);
			}
		}
	}

	public static void onAddToMesSallesFavorites(SalleInfo salle)
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onAddToMesSallesFavorites(salle);
			}
		}
	}

	public static void onRemoveFromMesSallesFavorites(SalleInfo salle)
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onRemoveFromMesSallesFavorites(salle);
			}
		}
	}

	/**
	 * Also waits through waitListener, up to five seconds, for a listener to exist.
	 */
	public static void onRemoveAllMesSallesFavorites(boolean gtaMessage)
	{
		waitListener();
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onRemoveAllMesSallesFavorites(gtaMessage);
			}
		}
	}

	/**
	 * Polls every 500 ms, at most 10 times, while the list is empty, so the longest wait is 10 ×
	 * 500 ms = 5 s. It returns at once when a listener is already registered, and it does not take
	 * the list lock.
	 */
	private static void waitListener()
	{
		for(int i = 0; i < 10 && mListeners.size() == 0; i++)
			SystemClock.sleep(500);
	}

	public static void onCoupon(CouponInfo coupon)
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onCoupon(coupon);
			}
		}
	}

	public static void onCappingRefresh()
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onCappingRefresh();
			}
		}
	}

	public static void onCouponAuthenticateResponse(int serviceId, boolean couponCheck, int focus)
	{
		synchronized (mListeners)
		{
			if(!mListeners.isEmpty())
			{
				for (WednesdayReceiverCallback object : mListeners)
					object.onCouponAuthenticateResponse(serviceId, couponCheck, focus);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Stores the new fix without moving the previous one into mOldLocation, then notifies
		// listeners.
		mCurrentLocation = location;

		onLocationChanged();
	}

	/**
	 * Enabling or disabling any provider re-runs the full selection, which may switch providers or
	 * clear the fix.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
		chooseGpsProvider();
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		chooseGpsProvider();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Needs mMetrics, so the context constructor must have run. The width bucket picks the size
	 * token for cover, full gallery and thumbs: up to 320 px gives 76x/250x/76x, up to 480 px
	 * gives 76x/500x/76x, and wider screens give 100x/600x/100x. Example: at width 720 with
	 * PHOTO_GALLERY_FULL, '.../{$width}x{$height}/a|b.jpg' becomes '.../600x/a%7Cb.jpg'. A null or
	 * empty url returns null, and a type outside the three cases leaves the token empty, which
	 * deletes the placeholder.
	 */
	public static String getPhotoUrl(PhotoType photoType, String url)
	{
		String ret = null;

		if(TextUtils.isEmpty(url) == false)
		{
			String replacement = "";
			int width = mMetrics.widthPixels;

			switch(photoType)
			{
			case PHOTO_COVER_FILM:
				if(width <= 320)
				{
					replacement = "76x";
				}
				else
				{
					if(width <= 480)
					{
						replacement = "76x";
					}
					else
					{
						replacement = "100x";
					}
				}
				break;
			case PHOTO_GALLERY_FULL:
				if(width <= 320)
				{
					replacement = "250x";
				}
				else
				{
					if(width <= 480)
					{
						replacement = "500x";
					}
					else
					{
						replacement = "600x";
					}
				}
				break;
			case PHOTO_GALLERY_THUMBS:
				if(width <= 320)
				{
					replacement = "76x";
				}
				else
				{
					if(width <= 480)
					{
						replacement = "76x";
					}
					else
					{
						replacement = "100x";
					}
				}
				break;
			}
			if(url != null)
				ret = url.replace("{$width}x{$height}", replacement).replace("|", "%7C");
		}
		return ret;
	}

	/**
	 * May be null after a doErableInitAsync whose init returned null.
	 */
	public static ErableInfo getErableInfo()
	{
		return mErableInfo;
	}
}
