/*
 * Chooses Google Mobile Ads units per app tab, builds targeted ad requests, and shows a banner
 * inside a caller-supplied layout and a full-screen interstitial. A single shared instance from
 * getInstance holds all state. init must run first: it stores the context used to create ad views
 * and fetches the advertising id that getPublisherAdRequest attaches to every request.
 * setAndDisplayAdBanner picks the unit pair for the shown tab, which manageInterstitialDisplay
 * later reuses. Banner clicks and interstitial display both set WednesdayApp's interstitial flag,
 * and WednesdayReceiver's connectivity decides what is shown.
 */
package fr.fenroren.cineday.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.d4m.tools.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdManager {

	/**
	 * Ad unit paths, one banner and one interstitial per tab; setAdsUnitId copies a pair into the
	 * current-unit fields.
	 */
	public static final String TAG_SALLES_BANNER = "/7734/mob.int.app.android/cineday/salles/na/mban.320x50.2";
	public static final String TAG_SALLES_INTERSTITIAL = "/7734/mob.int.app.android/cineday/salles/na/mint.320x480.0";
	public static final String TAG_CODES_BANNER = "/7734/mob.int.app.android/cineday/codes/na/mban.320x50.2";
	public static final String TAG_CODES_INTERSTITIAL = "/7734/mob.int.app.android/cineday/codes/na/mint.320x480.0";
	public static final String TAG_FILM_BANNER = "/7734/mob.int.app.android/cineday/accueil/na/mban.320x50.2";
	public static final String TAG_FILM_INTERSTITIAL = "/7734/mob.int.app.android/cineday/accueil/na/mint.320x480.0";
	public static final String TAG_RECHERCHER_BANNER = "/7734/mob.int.app.android/cineday/rechercher/na/mban.320x50.2";
	public static final String TAG_RECHERCHER_INTERSTITIAL = "/7734/mob.int.app.android/cineday/rechercher/na/mint.320x480.0";
	private static final String TAG_VIDEO_PREROLL = "/7734/mob.int.app.android/cineday/videos/na/mpreroll.480x320.0";
	/**
	 * Video preroll request address; getPrerollUri appends a fresh correlator to it on each call.
	 */
	private static final String PREROLL_REQUEST_URI = "http://pubads.g.doubleclick.net/gampad/ads?iu=" + TAG_VIDEO_PREROLL + "&sz=480x320&url=&description_url=&env=vp&gdfp_req=1&impl=s&output=xml_vast2&unviewed_position_start=1&hl=fr";

	/**
	 * Set on the worker thread started by init and cleared when that thread ends; while it is set,
	 * init only updates mContext and starts no new lookup.
	 */
	private boolean mInitIsRunning = false;
	private Context mContext;
	/**
	 * Null until init's lookup succeeds; every ad request and getGoogleAdId read it.
	 */
	private String googleAdId = null;

	private PublisherInterstitialAd interstitial;
	private PublisherAdView adBanner;
	/**
	 * Banner entrance animation, reloaded for each new banner and started by
	 * BannerAdListener.onAdLoaded.
	 */
	private Animation animation;

	// Tags set as the default value
	private String currentActivityName;
	/**
	 * These start on the cinema units, so an interstitial requested before any tab is set still
	 * has a unit.
	 */
	private String adBannerUnitId = TAG_SALLES_BANNER;
	private String adInterstitialUnitId = TAG_SALLES_INTERSTITIAL;

	/**
	 * The correlator is the current time as day, month, four-digit year, 12-hour hour, minutes and
	 * seconds, 14 digits, so calls within the same second return the same string.
	 */
	public String getPrerollUri() {
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyyhhmmss");
		String prerollDate = f.format(new Date());
		return PREROLL_REQUEST_URI + "&correlator=" + prerollDate;
	}

    private AdManager() {
	}

    /**
     * Holder idiom: the JVM initialises AdManagerHolder on first access, which creates the single
     * instance lazily and only once.
     */
    public static AdManager getInstance() {
        return AdManagerHolder.INSTANCE;
    }

	/**
	 * Fetches the advertising id off the main thread because the lookup blocks; the listener is
	 * then called on that worker thread, not the UI thread, so callers must post UI work
	 * themselves.
	 */
	public void init(final Context context, final IAdInitListener adListener) {
		mContext = context;
		if (!mInitIsRunning) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					AdvertisingIdClient.Info adInfo = null;
					// Any failure leaves adInfo null and is reported to the listener as false
					// rather than thrown.
					try {
						mInitIsRunning = true;
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// On success the listener is called once with true, here; on failure once with false, below.
					if(adInfo != null) {
						googleAdId = adInfo.getId();
						Log.d("Cineday", "Google advertisingId = " + googleAdId);
						adListener.onAdInitComplete(true);
					}
					
					if (adInfo == null) {
						adListener.onAdInitComplete(false);
					}
					// Cleared only after the listener returns, so an init started from inside the
					// callback is still skipped.
					mInitIsRunning = false;
				}
			});
			thread.start();
		}
	}

	/**
	 * Sends the advertising id both as the publisher-provided id and as the dc_rdid extra, with
	 * dc_lat fixed to "0"; before init succeeds, both carry null.
	 */
	private PublisherAdRequest getPublisherAdRequest() {
		Bundle bundle = new Bundle();
		bundle.putString("dc_rdid", googleAdId);
		bundle.putString("dc_lat", "0");
		PublisherAdRequest.Builder pubBuilder = new PublisherAdRequest.Builder().setPublisherProvidedId(googleAdId).addNetworkExtras(new AdMobExtras(bundle));
		return pubBuilder.build();
	}

	/**
	 * Ties a banner to its container. The banner stays hidden until it loads, and a failed load
	 * hides the whole container. A click that leaves the app counts as the interstitial having
	 * been shown, which stops manageInterstitialDisplay from showing one.
	 */
	private class BannerAdListener extends AdListener {

		private LinearLayout adLayout;

		public BannerAdListener(LinearLayout adLayout) {
			this.adLayout = adLayout;
		}

		@Override
		public void onAdLoaded() {
			adBanner.setVisibility(View.VISIBLE);
			adBanner.startAnimation(animation);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			adLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAdLeftApplication() {
			WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
		}
	}

	/**
	 * Rebuilds the banner only when the tab differs from the last call; a repeat call for the same
	 * tab hides the container instead. For example, tabs A, A, B give rebuild, hide, rebuild. The
	 * tab name is recorded even when MenuEnum.fromName finds no menu, in which case nothing else
	 * changes.
	 */
	public void setAndDisplayAdBanner(String currentTab, LinearLayout actionBarTabAdvertising, Activity currentActivity) {
		if ((currentActivityName == null) || (!currentActivityName.equals(currentTab))) {
			MenuEnum menuDisplayed = MenuEnum.fromName(currentTab);
			if (menuDisplayed != null) {
				setAdsUnitId(menuDisplayed);
				manageAdBackgroundColor(currentTab, actionBarTabAdvertising, currentActivity);
				actionBarTabAdvertising.removeAllViews();
				
				// Offline, the container is hidden, but the banner is still created and its load
				// still requested.
				if (!WednesdayReceiver.isConnected()) {
					actionBarTabAdvertising.setVisibility(View.GONE);
				} else {
					actionBarTabAdvertising.setVisibility(View.VISIBLE);
				}

				// The previous banner is detached and destroyed before a new one is made, so only
				// one banner view exists at a time.
				if (adBanner != null) {
					actionBarTabAdvertising.removeView(adBanner);
					adBanner.removeAllViews();
					adBanner.destroy();
				}

				adBanner = new PublisherAdView(mContext);
				adBanner.setAdUnitId(adBannerUnitId);
				adBanner.setAdSizes(AdSize.BANNER);
				// Starts hidden; BannerAdListener.onAdLoaded makes it visible and animates it.
				adBanner.setVisibility(View.GONE);
				actionBarTabAdvertising.addView(adBanner);
				adBanner.loadAd(getPublisherAdRequest());
				adBanner.setAdListener(new BannerAdListener(actionBarTabAdvertising));

				// onAdLoaded reads this field, so it is replaced with each new banner.
				animation = AnimationUtils.loadAnimation(mContext, R.anim.translate_ad_banner);
			}
		} else {
			actionBarTabAdvertising.setVisibility(View.GONE);
		}
		currentActivityName = currentTab;
	}

	/**
	 * Tabs other than these four keep the previously chosen units.
	 */
	private void setAdsUnitId(MenuEnum tab) {
		switch (tab) {
			case SEARCH:
				adBannerUnitId = AdManager.TAG_RECHERCHER_BANNER;
				adInterstitialUnitId = AdManager.TAG_RECHERCHER_INTERSTITIAL;
				break;
			case FILM:
				adBannerUnitId = AdManager.TAG_FILM_BANNER;
				adInterstitialUnitId = AdManager.TAG_FILM_INTERSTITIAL;
				break;
			case CINEMA:
				adBannerUnitId = AdManager.TAG_SALLES_BANNER;
				adInterstitialUnitId = AdManager.TAG_SALLES_INTERSTITIAL;
				break;
			case VOUCHER:
				adBannerUnitId = AdManager.TAG_CODES_BANNER;
				adInterstitialUnitId = AdManager.TAG_CODES_INTERSTITIAL;
				break;
		}
	}

	/**
	 * Posted to the activity's UI thread: white by default and black for the voucher tab. With a
	 * null activity, the colour is left unchanged.
	 */
	private void manageAdBackgroundColor(final String currentTab, final LinearLayout actionBarTabAdvertising, Activity currentActivity) {
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionBarTabAdvertising.setBackgroundColor(Color.WHITE);
					if (currentTab.equals(MenuEnum.VOUCHER.getName())) {
						actionBarTabAdvertising.setBackgroundColor(Color.BLACK);
					}
				}
			});
		}
	}

	/**
	 * Runs only while WednesdayApp's flag says no interstitial was shown. Online, the flag is set
	 * as soon as loading starts, whatever the load's outcome; offline, it is reset to false so a
	 * later call can try again.
	 */
	public void manageInterstitialDisplay(Context context) {
		if (!WednesdayApp.getInstance().hasInterstitialBeenDisplayed()) {
			if (WednesdayReceiver.isConnected()) {
				displayAdInterstitial();
				Log.d("Cineday", "WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true) -- 1");
				WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
			} else {
				Log.d("Cineday", "WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(false) -- 2");
				WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(false);
			}
		}
	}

	/**
	 * Creates a fresh interstitial on each call with the unit last picked by setAdsUnitId;
	 * InterstitialAdListener shows it once it loads.
	 */
	private void displayAdInterstitial() {
		interstitial = new PublisherInterstitialAd(mContext);
		interstitial.setAdUnitId(adInterstitialUnitId);
		interstitial.setAdListener(new InterstitialAdListener(interstitial));
		interstitial.loadAd(getPublisherAdRequest());
	}

    /*
     * SINGLETON
     */
    private static class AdManagerHolder {
        private static final AdManager INSTANCE = new AdManager();
    }
	
	/**
	 * Callback for init; success is true only when the advertising id was read.
	 */
	public interface IAdInitListener {
		void onAdInitComplete(boolean success);
	}
	    
	public String getGoogleAdId() {
		return googleAdId;
	}
	
}
