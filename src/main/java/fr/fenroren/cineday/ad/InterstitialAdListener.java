/*
 * Shows the wrapped interstitial as soon as it finishes loading and records in WednesdayApp that
 * one was displayed. Closing it clears the app's need-refresh flag, and the other callbacks only
 * log.
 */
package fr.fenroren.cineday.ad;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.d4m.tools.Log;

public class InterstitialAdListener extends AdListener {

	private PublisherInterstitialAd interstitial;

	public InterstitialAdListener(PublisherInterstitialAd interstitial) {
		super();
		this.interstitial = interstitial;
	}

	public void onAdLoaded() {
		Log.e("Cineday", "-> onAdLoaded");
		
		// Shown only if the ad reports itself loaded, so otherwise the display flag stays unset.
		if (interstitial.isLoaded()) {
			interstitial.show();
			WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
		}
	}

	public void onAdClosed() {
		Log.e("Cineday", "-> onAdClosed");
		WednesdayApp.getInstance().setNeedRefreshInit(false);
	}

	public void onAdFailedToLoad(int errorCode) {
		Log.e("Cineday", "-> onAdFailedToLoad");
	}

	public void onAdLeftApplication() {
		Log.e("Cineday", "-> onAdLeftApplication");
	}

	public void onAdOpened() {
		Log.e("Cineday", "-> onAdOpened");
	}
}
