/*
 * Stand-in for the Google Maps v1 add-on's Overlay: a layer drawn over the map that may take taps.
 * By default it draws nothing and takes no tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * The public Overlay also has touch, key and trackball callbacks and a timed draw; this stub keeps
 * only draw and onTap.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
