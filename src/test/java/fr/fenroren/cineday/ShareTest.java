/*
 * Robolectric tests for sharing a film from its detail: the share popup's list, then mail, SMS,
 * Facebook and Twitter. openShareDialogOfFirstFilm launches the app, opens the first film and sets
 * the tabs field, which choices and filmTitle read afterwards, so it must be called first in each
 * test. choose taps a row and waits for the activity the app starts.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.orange.d4m.socialnetwork.SocialNetworkManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Partage d'un film : la popup de partage de la fiche, puis mail, SMS, Facebook et Twitter.
 */
public class ShareTest extends AppTestBase {

	/**
	 * Row positions of the share methods in the popup's list.
	 */
	private static final int MAIL = 0, FACEBOOK = 1, TWITTER = 2, SMS = 3;

	private ActivityOrangeWednesdayTab tabs;

	@Test
	public void filmSharedByMailFromItsDetail() {
		ListView choices = openShareDialogOfFirstFilm();
		// The popup offers exactly four methods, mail listed first.
		assertEquals(4, choices.getCount());
		assertEquals(tabs.getString(R.string.share_mail), ((TextView) choices.getAdapter().getView(MAIL, null, choices)).getText().toString());

		Intent mail = choose(choices, MAIL);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Je vais voir "));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(filmTitle()));
	}

	@Test
	public void smsStartsAnIntentAndFacebookPublishesThenLogsOut() {
		Intent sms = choose(openShareDialogOfFirstFilm(), SMS);
		assertEquals("text/plain", sms.getType());
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains(filmTitle()));

		// Clears earlier toasts so the wait below sees only the one from the Facebook share.
		ShadowToast.reset();
		choices(FACEBOOK);
		waitForToast(R.string.share_generic_success);

		SocialNetworkManager.getInstance().resetFacebookConnector();
		// The pause lets work posted on the main looper by the reset run before the session is
		// checked.
		StartApp.settle(100);
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void twitterSignsInThroughTheCallbackThenPostsTheTweet() throws Exception {
		Intent signIn = choose(openShareDialogOfFirstFilm(), TWITTER);
		assertEquals(Intent.ACTION_VIEW, signIn.getAction());

		// le navigateur : la page de connexion renvoie vers oauth://d4msharedlib avec le vérifieur
		HttpURLConnection page = (HttpURLConnection) new URL(signIn.getDataString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header, the oauth callback, can
		// be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		page.disconnect();
		assertEquals("oauth", callback.getScheme());

		// Android rend le rappel à l'activité des onglets
		new Instrumentation().callActivityOnNewIntent(tabs, new Intent(Intent.ACTION_VIEW, callback));
		waitForToast(R.string.share_generic_success);
		// A stored token shows that the sign-in completed.
		assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("sharedlib_twitter_oauth", 0).getString("oauth_token", null));
	}

	// ------------------------------------------------------------------------------------------

	/** Ouvre la fiche du premier film de la semaine et touche "partager". */
	private ListView openShareDialogOfFirstFilm() {
		tabs = StartApp.launch(null);
		final Activity films = tabs.getCurrentActivity();
		final ListView list = (ListView) films.findViewById(R.id.films_listview);
		// The list fills asynchronously, so row 0 is tapped only once it exists.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "liste des films", 10000);
		tapRow(list, 0);
		waitFor(() -> shown(tabs, R.id.film_details_btn_share) != null, "fiche du film", 10000);
		View share = shown(tabs, R.id.film_details_btn_share);
		assertTrue(share.isEnabled());
		share.performClick();
		return choicesList();
	}

	private static ListView choicesList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return findFirst(dialog.getWindow().getDecorView(), ListView.class);
	}

	/** Rouvre la popup de partage de la fiche affichée et choisit le moyen donné. */
	private void choices(int which) {
		shown(tabs, R.id.film_details_btn_share).performClick();
		tapRow(choicesList(), which);
	}

	/** Choisit un moyen de partage et rend l'activité que l'appli démarre alors. */
	private Intent choose(ListView choices, int which) {
		tapRow(choices, which);
		// A one-slot array lets the lambda keep the intent it took, since getNextStartedActivity
		// removes it from the queue.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "activité démarrée", 10000);
		return started[0];
	}

	private String filmTitle() {
		return shownText(tabs, R.id.film_details_title);
	}

	private static void waitForToast(final int text) {
		// The string is resolved once, so the wait compares plain text.
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		waitFor(() -> expected.equals(latestToastText()), "toast " + expected, 10000);
	}
}
