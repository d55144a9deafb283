/*
 * Stand-in for Google Play services ads' PublisherInterstitialAd: loads a blank full-screen ad
 * (onAdLoaded posted on the main looper); show() opens it as a dialog and calls onAdOpened, then
 * onAdClosed when the dialog is dismissed. No network.
 */
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

	private final Context mContext;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public PublisherInterstitialAd(Context context) {
		mContext = context;
	}

	/**
	 * Pas de serveur d'annonces : l'identifiant n'est pas utilisé.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(PublisherAdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Affiche l'annonce blanche en plein écran ; une annonce chargée ne s'affiche qu'une fois.
	 */
	public void show() {
		// This shows the blank ad even when none is loaded, where the real ad does nothing unless
		// isLoaded() is true.
		mLoaded = false;
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(new View(mContext));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mAdListener != null) {
					mAdListener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (mAdListener != null) {
			mAdListener.onAdOpened();
		}
	}
}
