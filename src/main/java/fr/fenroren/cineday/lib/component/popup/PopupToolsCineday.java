package fr.fenroren.cineday.lib.component.popup;

import android.content.Context;
import android.content.Intent;

import fr.fenroren.cineday.collections.SalleInfo;

/**
 * Outils de popup Cineday.
 * 
 */

public class PopupToolsCineday
{
	/**
	 * Pop-up correspondant à la map des cinémas.
	 * Doit avoir comme intent la salle de cinéma pour cliquer sur
	 * le détail.
	 */
	public static void popupCineMap(int id,
			    Context activity, PopupMapCineDialogInterface listener, 
			    SalleInfo salleInfo)
	{	
		// NEW_TASK allows starting from a non-activity context.
		Intent intent = new Intent().setClass(activity, ActivityPopUpMapCine.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		// Must run before startActivity, since onCreate reads the static fields setUp fills.
		ActivityPopUpMapCine.setUp(id, listener, salleInfo);
		activity.startActivity(intent);
	}
	
	
}
