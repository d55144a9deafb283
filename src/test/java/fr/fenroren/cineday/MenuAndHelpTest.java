/*
 * Checks the custom menu dialog and the help popups that are shown once, using key events, clicks
 * and ShadowDialog's record of dialogs. openMenu finds the Menu that a menu-key press shows, and
 * visibleItems reports which known item ids are on screen. The help tests open a tab, take the
 * latest dialog, and simulate a restart by clearing WednesdayCore and the receiver's cached
 * preferences, so the next launch reads what was saved. Static state such as
 * WednesdayReceiver.mustExit and the cached preferences is reset in finally blocks so that the
 * next test starts from a clean state.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.orange.d4m.classical.ui.popup.PopupDialogInterface;
import com.orange.d4m.menu.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.fenroren.cineday.collections.PreferencesInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.lib.component.popup.ActivityHelpCouponScreen;
import fr.fenroren.cineday.lib.component.popup.ActivityHelpScreen;
import fr.fenroren.cineday.ui.ActivityInfo;
import fr.fenroren.cineday.ui.ActivityMain;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Le menu maison : éléments montrés selon l'écran, quitter par la popup, retour ; et les écrans
 * d'aide des salles et du code, montrés une fois.
 */
public class MenuAndHelpTest extends AppTestBase {

	@Test
	public void quitFromTheMenuAsksFirstThenRestartsMainToExit() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		Activity films = tabs.getCurrentActivity();
		try {
			Dialog menu = openMenu(films);
			// On the films tab only item 1, the quit entry, and item 30, the info entry, are
			// visible.
			assertEquals(Arrays.asList(1, 30), visibleItems(menu));

			// "Annuler" laisse l'appli ouverte
			menu.findViewById(1).performClick();
			// The right-hand popup button cancels: mustExit stays false and no activity is
			// started.
			ShadowDialog.getLatestDialog().findViewById(PopupDialogInterface.POPUP_BUTTON_RIGHT).performClick();
			assertFalse(WednesdayReceiver.mustExit);
			assertNull(shadowOf(films).getNextStartedActivity());

			openMenu(films).findViewById(1).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			// The left-hand button confirms. The app sets mustExit, restarts ActivityMain with
			// CLEAR_TOP so the screens above it are dropped, and finishes the current screen.
			popup.findViewById(PopupDialogInterface.POPUP_BUTTON_LEFT).performClick();
			assertTrue(WednesdayReceiver.mustExit);
			Intent main = shadowOf(films).getNextStartedActivity();
			assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
			assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(films.isFinishing());
		} finally {
			// sinon ActivityMain ferait System.exit dans les tests suivants
			WednesdayReceiver.mustExit = false;
		}
	}

	@Test
	public void infoMenuShowsOnlyBackWhichClosesTheScreenAndMenuKeyClosesTheMenu() {
		StartApp.launch(null);
		ActivityInfo info = infoScreen();
		Dialog menu = openMenu(info);
		// The info screen shows only item 40. A second menu-key press sent to the dialog itself
		// closes it.
		assertEquals(Arrays.asList(40), visibleItems(menu));
		menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShowing());

		openMenu(info).findViewById(40).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void theaterHelpTickedAndClosedIsNotShownAgainAfterRestart() {
		try {
			Dialog help = latestDialogOn(MenuEnum.CINEMA);
			assertTrue(help instanceof ActivityHelpScreen && help.isShowing());
			((CheckBox) help.findViewById(R.id.help_chk_choice)).performClick();
			help.findViewById(R.id.help_close_button).performClick();
			assertFalse(help.isShowing());
			assertTrue(prefs().getBoolean(PreferencesInfo.PREF_HELP_SALLE, false));

			restart();
			Dialog latest = latestDialogOn(MenuEnum.CINEMA);
			// After the restart the latest dialog may be some other dialog, or none at all, so the
			// check only rules out a theater help that is showing.
			assertFalse(latest instanceof ActivityHelpScreen && latest.isShowing());
		} finally {
			forgetPreferences();
		}
	}

	@Test
	public void couponHelpClosedByBackIsNotKeptAndShowsAgainAfterRestart() {
		try {
			Dialog help = latestDialogOn(MenuEnum.VOUCHER);
			assertTrue(help instanceof ActivityHelpCouponScreen && help.isShowing());
			((CheckBox) help.findViewById(R.id.help_chk_choice)).performClick();
			// Closing with the back key while the box is ticked saves nothing. PREF_HELP_COUPON
			// stays false, and a new help instance appears after the restart.
			help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(help.isShowing());
			assertFalse(prefs().getBoolean(PreferencesInfo.PREF_HELP_COUPON, false));

			restart();
			Dialog again = latestDialogOn(MenuEnum.VOUCHER);
			assertTrue(again != help && again instanceof ActivityHelpCouponScreen && again.isShowing());
		} finally {
			forgetPreferences();
		}
	}

	// ------------------------------------------------------------------------------------------

	/** Touche menu sur l'écran : le menu maison qu'elle ouvre. */
	private static Dialog openMenu(Activity activity) {
		// All shown dialogs are scanned and the last Menu that is still showing is kept. The
		// assertion fails the test when the key opened none.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog menu = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof Menu && shown.isShowing()) {
				menu = shown;
			}
		}
		assertTrue(menu != null && menu.isShowing());
		return menu;
	}

	/** Les éléments du menu affichés, par identifiant croissant. */
	private static List<Integer> visibleItems(Dialog menu) {
		List<Integer> ids = new ArrayList<Integer>();
		// Only ids 1, 30, 40, 50 and 90 are probed, in that order. An item counts when it exists
		// and isShown is true, which also requires every parent to be visible.
		for (int id : new int[] { 1, 30, 40, 50, 90 }) {
			View item = menu.findViewById(id);
			if (item != null && item.isShown()) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Lance l'appli sur l'onglet : la dernière popup ouverte (l'aide de l'onglet s'ouvre à l'arrivée). */
	private static Dialog latestDialogOn(MenuEnum tab) {
		// The 500 ms wait lets the help popup that opens when the tab is reached become the latest
		// dialog.
		openTab(tab, 500);
		return ShadowDialog.getLatestDialog();
	}

	private static android.content.SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the file name comes from PreferencesInfo.
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesInfo.PREFS_NAME, 0);
	}

	/** Fin du processus puis nouveau lancement : le cœur et les préférences gardées en mémoire repartent de zéro. */
	private static void restart() {
		// Both steps are needed, because clearing the core alone would leave the receiver holding
		// the old PreferencesInfo in memory.
		WednesdayCore.onDestroy();
		forgetPreferences();
	}

	private static void forgetPreferences() {
		// The private static field is set to null through reflection, so the receiver no longer
		// keeps the old object.
		ReflectionHelpers.setStaticField(WednesdayReceiver.class, "mPreferencesInfo", null);
	}
}
