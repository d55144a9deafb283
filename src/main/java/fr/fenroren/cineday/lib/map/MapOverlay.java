/*
 * Keeps its own list of markers and exposes it to the Maps ItemizedOverlay through size and
 * createItem. It forwards every tap to the owning activity.
 */
package fr.fenroren.cineday.lib.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import fr.fenroren.cineday.ui.ActivityMap;

import java.util.ArrayList;

/**
 * Calque de marqueurs de la carte : un calque par type de marqueur (moi, cinéma, cinéma
 * partenaire). Un appui sur un marqueur est transmis à ActivityMap.onTapPerso, qui lit l'index de
 * la salle dans le snippet de l'item et ouvre la popup du cinéma.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	/**
	 * @param defaultMarker marqueur dont ActivityMap a déjà fixé les bornes (centré ou centré en bas)
	 * @param context l'ActivityMap qui reçoit les appuis
	 */
	public MapOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add so ItemizedOverlay re-reads size and createItem. Without
		// it, the new marker is neither drawn nor tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * The context given to the constructor must be an ActivityMap, or the cast in this method
	 * fails on the first tap. Returning true marks the tap as handled.
	 */
	@Override
	protected boolean onTap(int index) {
		((ActivityMap) mContext).onTapPerso(getItem(index));
		return true;
	}
}
