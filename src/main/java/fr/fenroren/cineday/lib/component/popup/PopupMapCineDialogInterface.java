package fr.fenroren.cineday.lib.component.popup;

import android.view.View;
import android.widget.AdapterView;

import fr.fenroren.cineday.collections.SalleInfo;

/**
 * Interface d'écoute des boutons de la popup générique
 * 
 */
public interface PopupMapCineDialogInterface {
	/**
	 * Listener appelé lorsqu'un clic sur item de la liste.
	 * @param previousID
	 */
	public void onPopupMapCineItemClick(int previousID, ActivityPopUpMapCine popup, AdapterView<?> adapterView, View itemSelectedView, int itemPosition);

	/**
	 * Listener appelé lorsqu'un clic sur le bouton de l'action.
	 * @param id
	 * @param popup
	 * @param cinema 
	 */
	public void onPopupMapCineButtonClick(ActivityPopUpMapCine popup, int id, View v, SalleInfo cinema);
}
