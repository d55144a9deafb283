/*
 * Stand-in for Google Play services ads' AdSize: the banner format asked for (the blank ad ignores it).
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** 320x50 dp */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
