/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: keeps the items its subclass creates,
 * draws the default marker at each item's projected point and hands a tap on a marker to
 * onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	/**
	 * @param defaultMarker marqueur de tous les items, ses bornes sont relatives au point de l'item
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Relit tous les items de la sous-classe via createItem(0..size()-1).
	 */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Appelé quand le marqueur de l'item index est touché. Par défaut rien n'est fait.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Pas d'ombre dans ce stand-in
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : mItems) {
			mapView.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Cherche l'item dont le marqueur contient le point touché, en commençant par le dernier
	 * dessiné (celui du dessus), et le passe à onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = new Point();
		Point itemPoint = new Point();
		mapView.toPixels(p, tap);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mapView.toPixels(mItems.get(i).getPoint(), itemPoint);
			if (mDefaultMarker.getBounds().contains(tap.x - itemPoint.x, tap.y - itemPoint.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
