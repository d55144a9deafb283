/*
 * Stand-in for Google Play services ads' PublisherAdView: a banner view that loads a blank ad and
 * calls its listener as a served ad would (onAdLoaded posted on the main looper); no network.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private AdListener mAdListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	/**
	 * Pas de serveur d'annonces : l'identifiant n'est pas utilisé.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * L'annonce blanche n'a pas de format propre.
	 */
	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Charge une annonce blanche. Le listener est lu au moment où le chargement se termine, sur le
	 * thread principal, comme pour une annonce servie.
	 */
	public void loadAd(PublisherAdRequest adRequest) {
		// There is no check that an ad unit id and a size were set: the real view throws
		// IllegalStateException in that case, while this stub always loads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Une bannière détruite ne rappelle plus son listener.
	 */
	public void destroy() {
		mAdListener = null;
	}
}
