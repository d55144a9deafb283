/*
 * ScrollView subclass with no behaviour of its own. Its only constructor takes the AttributeSet
 * used during layout inflation.
 */
package fr.fenroren.cineday.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Racine d'une fiche du carrousel (film_overview_item). GenericCarrousel la remonte en haut et
 * arrête son élan à chaque changement de fiche, et y attache la détection des swipes.
 */
public class StickyScrollView extends ScrollView {

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
