/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: services always report available, so
 * there is no error to recover from.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Ce stand-in ne rend jamais d'erreur, donc aucune n'est récupérable.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * Pas de dialogue d'erreur : ce stand-in ne rend jamais d'erreur récupérable.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
