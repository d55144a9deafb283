/*
 * Stand-in for the Google Maps v1 add-on's MapController: sets the center and zoom held by its
 * MapView; nothing is animated.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * @return le niveau de zoom retenu, borné entre MapView.MIN_ZOOM et MapView.MAX_ZOOM
	 */
	public int setZoom(int zoomLevel) {
		mMapView.setZoomLevel(zoomLevel);
		return mMapView.mZoom;
	}

	/**
	 * Prend le plus grand zoom où les deux étendues (en microdegrés) tiennent dans la vue.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MIN_ZOOM;
		for (int z = MapView.MAX_ZOOM; z > MapView.MIN_ZOOM; z--) {
			if (mMapView.fitsInView(latSpanE6, lonSpanE6, z)) {
				zoom = z;
				break;
			}
		}
		mMapView.setZoomLevel(zoom);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/**
	 * Sans animation : centre directement sur le point.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
