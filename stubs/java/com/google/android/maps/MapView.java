/*
 * Stand-in for the Google Maps v1 add-on's MapView: holds overlays and controller state (center,
 * zoom), draws no map tiles but lets its overlays draw, and hands a tap to its overlays. Pixels map
 * to microdegrees by a simple linear projection around the center (256 px for 360 degrees at zoom 0).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	/** Taille retenue pour zoomToSpan tant que la vue n'est pas mesurée */
	private static final int DEFAULT_SIZE_PX = 256;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = MIN_ZOOM;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pas de contrôles de zoom dans ce stand-in.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Pas de tuiles dans ce stand-in, donc rien ne change entre plan et satellite.
	 */
	public void setSatellite(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	void setZoomLevel(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	/** Microdegrés par pixel au zoom donné */
	private static double microDegreesPerPixel(int zoom) {
		return 360E6 / (256 * Math.pow(2, zoom));
	}

	boolean fitsInView(int latSpanE6, int lonSpanE6, int zoom) {
		int w = getWidth() > 0 ? getWidth() : DEFAULT_SIZE_PX;
		int h = getHeight() > 0 ? getHeight() : DEFAULT_SIZE_PX;
		double scale = microDegreesPerPixel(zoom);
		return Math.abs(lonSpanE6) / scale <= w && Math.abs(latSpanE6) / scale <= h;
	}

	void toPixels(GeoPoint gp, Point out) {
		double scale = microDegreesPerPixel(mZoom);
		// Latitude is scaled like longitude, while the real map's Mercator projection stretches
		// latitude toward the poles, so pixel positions differ from the real ones except near the
		// equator.
		out.x = (int) Math.round(getWidth() / 2.0 + (gp.getLongitudeE6() - mCenter.getLongitudeE6()) / scale);
		out.y = (int) Math.round(getHeight() / 2.0 - (gp.getLatitudeE6() - mCenter.getLatitudeE6()) / scale);
	}

	GeoPoint fromPixels(int x, int y) {
		double scale = microDegreesPerPixel(mZoom);
		int lat = (int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) * scale);
		int lon = (int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) * scale);
		return new GeoPoint(lat, lon);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Un appui relâché est passé aux calques, le dernier ajouté d'abord, jusqu'à ce que l'un le
	 * prenne.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every release counts as a tap, even after a drag, and the map never pans, unlike the
		// real view, which scrolls on a drag.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
