/*
 * Drives the info screen through Robolectric. Each test launches the app with StartApp and reaches
 * ActivityInfo either through menu item 30 or through the shared infoScreen helper. It then clicks
 * the screen's buttons and checks the views, started intents or recorded statistics hits that
 * result. Results that load later are polled with waitFor instead of being asserted at once. The
 * statistics test calls WednesdayCore.onDestroy between two launches, so the opt-out it checks
 * must come back from saved state. The helpers at the end count hits by path and flatten the texts
 * of a view tree.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.fenroren.cineday.ui.ActivityInfo;
import fr.fenroren.cineday.ui.ActivityNavigator;
import stubs.GstatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * L'écran d'infos : ouvert par l'élément 30 du menu, à propos, droits d'accès, catalogue d'applis,
 * recommandation à un ami, plus sur internet et consentement aux statistiques.
 */
public class InfoScreenTest extends AppTestBase {

	@Test
	public void menuInfoOpensScreenWithVersionAndAccessRights() throws Exception {
		ActivityInfo info = openInfoFromMenu();

		info.findViewById(R.id.infos_bt_about).performClick();
		// The expected version is read from the package manager, not written as a literal, so the
		// assertion follows whatever versionName the build declares.
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertEquals("version " + version, text(info, R.id.infos_version));

		// The back key is sent and given time to settle before the rights button is looked up, so
		// the second half of the test starts from the screen that back leaves.
		back(info);
		View rightsButton = info.findViewById(R.id.infos_bt_acces_rights);
		assertTrue(rightsButton.isEnabled());
		rightsButton.performClick();
		final TextView rights = (TextView) info.findViewById(R.id.info_acces_rights);
		// The rights text shows up later, so the test polls for up to 10 s. The full text is used
		// as the assertion message so that a failure shows what was loaded.
		waitFor(() -> rights.getVisibility() == View.VISIBLE, "droits affichés", 10000);
		assertTrue(rights.getText().toString(), rights.getText().toString().contains("un code Cineday par semaine"));
	}

	@Test
	public void recommendGoesBySmsWithTelephonyElseByMailWithTheShareUrl() {
		String shareUrl = "market://details?id=fr.fenroren.cineday";
		StartApp.launch(null);
		// Both branches run in one test, first with the telephony feature on and then with it off.
		// A new info screen is taken in each round, after the feature has been changed.
		for (boolean telephony : new boolean[] { true, false }) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
			ActivityInfo info = infoScreen();
			final View recommend = info.findViewById(R.id.infos_recomand_friend);
			// The button can start disabled, so the test waits for it to become enabled before
			// clicking.
			waitFor(recommend::isEnabled, "bouton de recommandation actif", 10000);
			recommend.performClick();

			Intent sent = shadowOf(info).getNextStartedActivity();
			assertNotNull(sent);
			if (telephony) {
				assertEquals(Intent.ACTION_VIEW, sent.getAction());
				assertEquals("sms:", sent.getDataString());
				assertTrue(sent.getStringExtra("sms_body").contains(shareUrl));
			} else {
				// Without telephony the mail intent is wrapped in a chooser, so its type and text
				// are read from the inner intent stored under EXTRA_INTENT.
				assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
				Intent mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("message/rfc822", mail.getType());
				assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(shareUrl));
			}
		}
	}

	@Test
	public void appsCatalogueShowsTheApplicationsOfTheCatalogue() {
		ActivityInfo info = openInfo();
		info.findViewById(R.id.infos_bt_app_plus).performClick();
		final View content = info.findViewById(R.id.infos_app_plus).findViewById(R.id.main_content);
		// The catalogue loads later. Once one expected name appears among the flattened texts, the
		// second name is checked right away.
		waitFor(() -> texts(content).contains("Météo Plus"), "catalogue affiché", 10000);
		assertTrue(texts(content).contains("Musique Live"));
	}

	@Test
	public void statisticsOptOutIsKeptAfterRestartAndStopsHits() {
		ActivityInfo info = openInfo();
		CheckedTextView optIn = (CheckedTextView) info.findViewById(R.id.chk_collect_infos);
		assertTrue(optIn.isChecked());

		// consentement donné : "plus sur internet" ouvre le navigateur et envoie une mesure
		int before = hits("/info/renvoiehpinternet");
		info.findViewById(R.id.infos_bt_more_on_internet).performClick();
		Intent browser = shadowOf(info).getNextStartedActivity();
		// The page opens in the app's own ActivityNavigator, which receives the address in the
		// "URL" extra, and not in an outside browser.
		assertEquals(ActivityNavigator.class.getName(), browser.getComponent().getClassName());
		assertEquals(info.getString(R.string.infos_more_on_internet_url), browser.getStringExtra("URL"));
		waitFor(() -> hits("/info/renvoiehpinternet") == before + 1, "mesure reçue", 10000);

		optIn.performClick();
		assertFalse(optIn.isChecked());

		// redémarrage : le choix est relu, et plus aucune mesure ne part
		WednesdayCore.onDestroy();
		info = openInfo();
		optIn = (CheckedTextView) info.findViewById(R.id.chk_collect_infos);
		assertFalse(optIn.isChecked());
		info.findViewById(R.id.infos_bt_more_on_internet).performClick();
		// With no hit expected there is nothing to poll for. The test lets 1.5 s pass and then
		// checks that the count is still before + 1.
		StartApp.settle(1500);
		assertEquals(before + 1, hits("/info/renvoiehpinternet"));
	}

	// ------------------------------------------------------------------------------------------

	/** Lance l'appli, ouvre le menu de l'onglet courant et choisit "Plus d'infos". */
	private ActivityInfo openInfoFromMenu() {
		Activity films = StartApp.launch(null).getCurrentActivity();
		// Menu item 30 is the info entry. startedActivity turns the intent that the films screen
		// started into the activity itself.
		tapMenuItem(films, 30);
		return startedActivity(shadowOf(films).getNextStartedActivity(), ActivityInfo.class);
	}

	/** L'écran d'infos tel que le menu le lance, l'appli ayant démarré. */
	private ActivityInfo openInfo() {
		StartApp.launch(null);
		return infoScreen();
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent, directly to the activity. The 300 ms settle lets the
		// work it queues run.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartApp.settle(300);
	}

	/**
	 * Counts the recorded hits whose "pn" value equals the path. A hit without that key gives
	 * null, and path.equals(null) is false, so it is not counted.
	 */
	private static int hits(String path) {
		int n = 0;
		for (Map<String, String> hit : GstatApi.hits()) {
			if (path.equals(hit.get("pn"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Collects the texts in depth-first layout order, with a view's own text before its
	 * children's. Views that hold no text add nothing.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
