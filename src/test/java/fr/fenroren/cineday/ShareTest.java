package fr.fenroren.cineday;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Partage d'un film (job 14) : la popup de partage de la fiche, puis mail, SMS, Facebook et Twitter.
 */
public class ShareTest extends AppTestBase {

	private static final int MAIL = 0, FACEBOOK = 1, TWITTER = 2, SMS = 3;

	private ActivityOrangeWednesdayTab tabs;

	@Test
	public void filmSharedByMailFromItsDetail() {
		ListView choices = openShareDialogOfFirstFilm();
		assertEquals(4, choices.getCount());
		assertEquals(tabs.getString(R.string.share_mail), ((TextView) choices.getAdapter().getView(MAIL, null, choices)).getText().toString());

		Intent mail = choose(choices, MAIL);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Je vais voir "));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(filmTitle()));
	}

	@Test
	public void smsStartsAnIntentAndFacebookPublishes() {
		Intent sms = choose(openShareDialogOfFirstFilm(), SMS);
		assertEquals("text/plain", sms.getType());
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains(filmTitle()));

		ShadowToast.reset();
		choices(FACEBOOK);
		waitForToast(R.string.share_generic_success);
	}

	@Test
	public void twitterSignsInThroughTheCallbackThenPostsTheTweet() throws Exception {
		Intent signIn = choose(openShareDialogOfFirstFilm(), TWITTER);
		assertEquals(Intent.ACTION_VIEW, signIn.getAction());

		// le navigateur : la page de connexion renvoie vers oauth://d4msharedlib avec le vérifieur
		HttpURLConnection page = (HttpURLConnection) new URL(signIn.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		page.disconnect();
		assertEquals("oauth", callback.getScheme());

		// Android rend le rappel à l'activité des onglets
		new Instrumentation().callActivityOnNewIntent(tabs, new Intent(Intent.ACTION_VIEW, callback));
		waitForToast(R.string.share_generic_success);
		assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("sharedlib_twitter_oauth", 0).getString("oauth_token", null));
	}

	// ------------------------------------------------------------------------------------------

	/** Ouvre la fiche du premier film de la semaine et touche "partager". */
	private ListView openShareDialogOfFirstFilm() {
		tabs = StartApp.launch(null);
		final Activity films = tabs.getCurrentActivity();
		final ListView list = (ListView) films.findViewById(R.id.films_listview);
		waitFor("liste des films", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		waitFor("fiche du film", () -> shown(tabs.getWindow().getDecorView(), R.id.film_details_btn_share) != null);
		View share = shown(tabs.getWindow().getDecorView(), R.id.film_details_btn_share);
		assertTrue(share.isEnabled());
		share.performClick();
		return choicesList();
	}

	private static ListView choicesList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
	}

	/** Rouvre la popup de partage de la fiche affichée et choisit le moyen donné. */
	private void choices(int which) {
		shown(tabs.getWindow().getDecorView(), R.id.film_details_btn_share).performClick();
		ListView list = choicesList();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
	}

	/** Choisit un moyen de partage et rend l'activité que l'appli démarre alors. */
	private Intent choose(ListView choices, int which) {
		choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
		final Intent[] started = new Intent[1];
		waitFor("activité démarrée", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	private String filmTitle() {
		return ((TextView) shown(tabs.getWindow().getDecorView(), R.id.film_details_title)).getText().toString();
	}

	private static void waitForToast(final int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		waitFor("toast " + expected, () -> ShadowToast.getLatestToast() != null
				&& expected.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString()));
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("attente dépassée : " + what, System.currentTimeMillis() < end);
			StartApp.settle(100);
		}
	}
}
