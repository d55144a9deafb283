/*
 * Stand-in for Google Play services ads' AdMobExtras: extra request parameters (unused by the
 * blank ad).
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	public AdMobExtras(Bundle extras) {
	}
}
