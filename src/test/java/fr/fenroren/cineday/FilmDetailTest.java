/*
 * Robolectric tests for a film's detail screen, run against a local test server. Most tests call
 * openFilm, which launches the app and opens one film's detail, then read views from the activity.
 * Others build the core, JsonManager or DbManager directly to check parsing, storage and trailer
 * URL choice. Network changes are made with bearer and broadcastConnectivity. Loading is
 * asynchronous, so results are awaited with waitFor and a 10-second limit rather than read at
 * once.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.view.ViewPager;

import com.orange.d4m.classical.ui.popup.PopUpRating;
import com.orange.d4m.gallery.adapter.PhotoBigAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import fr.fenroren.cineday.adapter.PhotoInfoAdapter;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityPhotoGallery;
import fr.fenroren.cineday.ui.ActivityPlayer;
import fr.fenroren.d4m.tools.image.SimpleImageLoaderTaskComparator;
import fr.fenroren.d4m.tools.image.SimpleImageLoaderUrlParam;
import fr.fenroren.d4m.tools.image.SimpleImageLoaderUrlTask;
import fr.fenroren.d4m.ui.customview.PageController;
import fr.fenroren.d4m.ui.customview.PageControllerException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A film's detail, rating it, its trailer and its photo gallery, from the films tab. */
public class FilmDetailTest extends AppTestBase {

	/**
	 * Reads the director, cast and both rating summaries from the detail, then opens the press
	 * list and checks its header and first row.
	 */
	@Test
	public void detailShowsSynopsisCastPressReviewsAndRatings() {
		ActivityFilms films = openFilm("Le Dernier Train pour Lyon");

		assertTrue(shownText(films, R.id.film_details_plot_value).startsWith("Une nuit d'hiver, sept voyageurs"));
		assertEquals("Claire Dumont", shownText(films, R.id.film_details_director_value));
		assertEquals("Julien Marchal, Inès Berger, Paul Lefort", shownText(films, R.id.film_details_starring_value));
		assertEquals("Presse (3 critiques)", shownText(films, R.id.film_details_critique));
		assertEquals(3.5f, ((RatingBar) shown(films, R.id.film_detail_critique_rating_bar)).getRating(), 0.01f);
		// The spectators' summary is filled only after its own load, so it is awaited before its
		// text is read.
		waitFor(() -> shown(films, R.id.film_details_spectators) != null, "the spectators' rating", 10000);
		assertEquals("Spectateurs (4 notes)", shownText(films, R.id.film_details_spectators));

		shown(films, R.id.film_details_critique_layout).performClick();
		ListView reviews = (ListView) films.findViewById(R.id.film_critiquepresse_listview);
		// Four rows are three reviews plus one header, which matches "Presse (3 critiques)" above.
		waitFor(() -> reviews.getCount() == 4, "the press reviews", 10000);
		// Position 0 is the summary header, and reviews start at position 1.
		View header = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("3 critiques presse", text(header, R.id.film_avis_global_title));
		View first = reviews.getAdapter().getView(1, null, reviews);
		assertEquals("Le Journal du Cinéma", text(first, R.id.film_comment_title));
		assertEquals("Anne Roux", text(first, R.id.film_comment_pseudo));
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.film_comment_note)).getRating(), 0.01f);
	}

	/**
	 * Rates a film 5, checks what the server stored and what the screen shows, then restarts and
	 * checks that the rating survives.
	 */
	@Test
	public void ratingAFilmSendsItAndShowsTheNewAverageThenAlreadyRated() {
		ActivityFilms films = openFilm("Les Étoiles de Montmartre");
		waitFor(() -> shown(films, R.id.film_details_spectators) != null, "the spectators' rating", 10000);
		// Strips every non-digit to get the current count, so "Spectateurs (4 notes)" gives 4.
		int before = Integer.parseInt(shownText(films, R.id.film_details_spectators).replaceAll("\\D", ""));
		assertEquals("Notez ce film", userLabel(films));

		// Tapping the user layout opens the rating popup, taken as the latest dialog.
		shown(films, R.id.film_details_user_layout).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.d4m_popup_rating_bar)).setRating(5f);
		// The left button sends the rating and starts the update.
		popup.findViewById(R.id.d4m_popup_default_button_left).performClick();
		// One new rating must raise the shown count by exactly one, e.g. 4 becomes "Spectateurs (5
		// notes)".
		String after = "Spectateurs (" + (before + 1) + " notes)";
		waitFor(() -> after.equals(shownText(films, R.id.film_details_spectators)), "the new count of ratings", 10000);

		// ce que le serveur a gardé, et la nouvelle moyenne affichée
		FilmInfo stored = WednesdayReceiver.getErableManager().getMoviesRating("2102").get(0);
		assertTrue(stored.isAlreadyNoted());
		assertEquals(5.0, stored.getUserNote(), 0.001);
		assertEquals(after, shownText(films, R.id.film_details_spectators));
		// The spectators' bar must show the server's new average, cast to float for the RatingBar.
		assertEquals((float) stored.getCinedayNote(), ((RatingBar) shown(films, R.id.film_detail_spectators_rating_bar)).getRating(), 0.01f);
		assertEquals("Votre note", userLabel(films));
		assertEquals(5f, ((RatingBar) shown(films, R.id.film_detail_user_rating_bar)).getRating(), 0.01f);
		// Once rated, the layout stops taking taps, so a film cannot be rated twice.
		assertFalse(shown(films, R.id.film_details_user_layout).isClickable());

		// l'application relancée : la note vient du serveur, le film reste noté
		WednesdayCore.onDestroy();
		ActivityFilms again = openFilm("Les Étoiles de Montmartre");
		// After the restart, the label shows "Votre note" only once the server's answer is in, so
		// it is awaited.
		waitFor(() -> "Votre note".equals(userLabel(again)), "the rating kept by the server", 10000);
		assertEquals("Votre note", userLabel(again));
		assertEquals(after, shownText(again, R.id.film_details_spectators));
		assertFalse(shown(again, R.id.film_details_user_layout).isClickable());
	}

	/** Offline, the spectator rating is no longer offered: tapping it opens no popup. */
	@Test
	public void ratingIsOfferedOnlyOnline() {
		ActivityFilms films = openFilm("Le Dernier Train pour Lyon");
		// Online, the rating layout starts enabled, which the offline check below depends on.
		assertTrue(shown(films, R.id.film_details_user_layout).isEnabled());

		goOffline();
		// The receiver turns the layout off asynchronously after the broadcast.
		waitFor(() -> !shown(films, R.id.film_details_user_layout).isEnabled(), "the rating turned off", 10000);

		assertFalse(shown(films, R.id.film_details_user_layout).isEnabled());
		shown(films, R.id.film_details_user_layout).performClick();
		// Either no dialog or a dialog of another kind passes, since instanceof is false on null.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PopUpRating);
	}

	/** A film fetched again takes its new trailer; fetched again without one, it keeps the stored one. */
	@Test
	public void aFilmFetchedAgainTakesItsNewTrailer() {
		// Each re-insert carries a later update date than the stored row, and the returned film
		// shows which video id was kept.
		core();
		JsonManager json = new JsonManager(RuntimeEnvironment.getApplication());
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		FilmInfo film = json.getFilm("mv-104");
		db.insertFilmInfo(film);

		film.setDateMaj(film.getDateMaj() + 1000);
		film.setVideoId("tr-104-bis");
		assertEquals("tr-104-bis", db.insertFilmInfo(film).getVideoId());

		film.setDateMaj(film.getDateMaj() + 1000);
		film.setVideoId("");
		// An empty video id in a newer fetch must not erase the stored trailer.
		assertEquals("tr-104-bis", db.insertFilmInfo(film).getVideoId());
	}

	/**
	 * What the parser keeps of a film: without a pureCine reference the rating id is externalId + 1000000, the press
	 * count is the number of reviews and the press mark is out of 5; without reviews or photos, none.
	 */
	@Test
	public void parsedFilmRatingIdsPressAndPhotos() {
		// Parses three fixture films: mv-104 has no pureCine reference, mv-105 has no reviews and
		// mv-106 has no photos.
		core();
		JsonManager json = new JsonManager(RuntimeEnvironment.getApplication());

		FilmInfo noPureCine = json.getFilm("mv-104");
		// 1004104 is the film's external id, 4104, plus the one-million offset.
		assertEquals(1004104, noPureCine.getExternalId());
		assertEquals(1, noPureCine.getNbCritPresse());
		// With a single review of 2, the average press mark is that same 2.0.
		assertEquals(2.0, noPureCine.getNoteMoyenneCritPresse(), 0.001);
		assertEquals(2, noPureCine.getCritiquePresse().get(0).getNote(), 0.001);
		assertEquals("tr-104", noPureCine.getVideoId());
		assertEquals(2, noPureCine.getPhotoGallery().size());

		FilmInfo noReview = json.getFilm("mv-105");
		assertEquals(2105, noReview.getExternalId());
		assertEquals(0, noReview.getNbCritPresse());
		assertEquals(0, noReview.getCritiquePresse().size());

		assertEquals(0, json.getFilm("mv-106").getPhotoGallery().size());
	}

	/**
	 * Tapping the cover starts the player on the film's trailer id, and the player then sets a
	 * video path from the server.
	 */
	@Test
	public void coverImagePlaysTheTrailer() {
		ActivityFilms films = openFilm("Le Dernier Train pour Lyon");
		shown(films, R.id.film_details_cover_image).performClick();

		Intent started = shadowOf(films).getNextStartedActivity();
		assertEquals("tr-101", started.getStringExtra("ID_VIDEO"));

		ActivityPlayer player = startedActivity(started, ActivityPlayer.class);
		VideoView video = findFirst(player.getWindow().getDecorView(), VideoView.class);
		waitFor(() -> shadowOf(video).getVideoPath() != null, "the trailer's video", 10000);
		// Only the prefix is checked, because the suffix depends on the current bearer, as
		// trailerQualityFollowsTheBearer shows.
		assertTrue(shadowOf(video).getVideoPath().startsWith(server.getBaseUrl() + "/content/videos/tr-101-"));
	}

	/**
	 * The player shows an error popup, and its button closes the player, when the URL is empty or the device offline;
	 * none once the player is left before the answer.
	 */
	@Test
	public void trailerErrorPopups() throws Exception {
		core();
		Intent left = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class).putExtra("ID_VIDEO", "tr-unknown");
		// The player is stopped right after start, so its fetch answers after the player was left.
		ActivityController<ActivityPlayer> player = Robolectric.buildActivity(ActivityPlayer.class, left).create().start().stop();
		// The private fetch thread is read by reflection and joined for up to 10 seconds, so the
		// check below runs after it ends.
		Field fetch = ActivityPlayer.class.getDeclaredField("videoThread");
		fetch.setAccessible(true);
		((Thread) fetch.get(player.get())).join(10000);
		StartApp.settle(100);
		// A player that was left must show no popup.
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals("La bande-annonce n'a pas pu être chargée.", playerError("tr-unknown"));

		// le réseau d'abord annoncé comme Android le fait à l'inscription du receiver, puis perdu
		broadcastConnectivity(connectivityManager().getActiveNetworkInfo());
		StartApp.settle(100);
		goOffline();
		waitFor(() -> !WednesdayReceiver.isOnline(), "the app offline", 10000);
		assertFalse(WednesdayReceiver.isOnline());
		assertEquals("Aucune connexion réseau : la bande-annonce ne peut pas être lue.", playerError("tr-101"));
	}

	/** HD on wifi or LTE and faster, SD up to EDGE, H264 on other mobile bearers. */
	@Test
	public void trailerQualityFollowsTheBearer() {
		// Each bearer call sets the connection type and mobile subtype that getVideoUrl reads.
		// Wifi and LTE give hd, EDGE gives sd and UMTS gives h264.
		WednesdayCore core = core();
		String videos = server.getBaseUrl() + "/content/videos/tr-102-";
		bearer(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals(videos + "hd.mp4", core.getVideoUrl("tr-102"));
		bearer(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(videos + "hd.mp4", core.getVideoUrl("tr-102"));
		bearer(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(videos + "sd.mp4", core.getVideoUrl("tr-102"));
		bearer(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(videos + "h264.mp4", core.getVideoUrl("tr-102"));
	}

	@Test
	public void photosOpenTheGalleryWithLegends() {
		// The detail shows the photo count, and tapping it starts the gallery on the film and tab
		// passed as extras.
		ActivityFilms films = openFilm("Le Dernier Train pour Lyon");
		assertEquals("3 photos", shownText(films, R.id.film_details_nb_photo));
		shown(films, R.id.film_details_photos_layout).performClick();

		Intent started = shadowOf(films).getNextStartedActivity();
		assertEquals("mv-101", started.getStringExtra("IDFILM"));
		assertEquals(1, started.getIntExtra("ONGLET", 0));

		ActivityPhotoGallery gallery = startedActivity(started, ActivityPhotoGallery.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
		// The pager holds one page per photo, 3 for this film.
		assertEquals(3, pager.getAdapter().getCount());
		// photo plein écran à la largeur de l'écran (320 px : 250x)
		assertEquals(server.getBaseUrl() + "/content/images/mv-101/photo-1/250x.png", ((PhotoBigAdapter) pager.getAdapter()).getItem(0).getPhotoUrl());
		assertEquals("Julien Marchal dans le wagon-restaurant", shownText(gallery, R.id.photos_gallery_legends));
		assertEquals("© Rails Films", shownText(gallery, R.id.photos_gallery_copyright));

		// Thumbnails are found by their tag, their index, so tag 1 is the second photo; the pause
		// lets the pager move.
		gallery.findViewById(R.id.galleryThumbsPhoto).findViewWithTag(1).performClick();
		StartApp.settle(300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Inès Berger sur le quai", shownText(gallery, R.id.photos_gallery_legends));
	}

	/** Gallery pieces: thumbnails and page dots follow the selection, and full-size photos load before the rest. */
	@Test
	public void galleryHighlightsFollowTheSelectionAndFullPhotosLoadFirst() throws PageControllerException {
		// Checks three gallery parts on their own, without an activity.
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		photos.add(new PhotoInfo(null, "un", "", PhotoType.PHOTO_GALLERY_THUMBS));
		photos.add(new PhotoInfo(null, "deux", "", PhotoType.PHOTO_GALLERY_THUMBS));
		PhotoInfoAdapter thumbs = new PhotoInfoAdapter(context, 0, photos);
		// Position 0 is current at first, so its thumbnail alone gets a background.
		View thumb = thumbs.getView(0, null, null);
		assertNotNull(thumb.getBackground());
		thumbs.setCurrentPosition(1);
		// The same view is passed back as convertView, so the adapter must clear the background it
		// set before.
		assertNull(thumbs.getView(0, thumb, null).getBackground());
		assertNotNull(thumbs.getView(1, thumb, null).getBackground());

		PageController dots = new PageController(context);
		dots.initialize(3, 1);
		// Clearing the flag first makes the assertion below depend only on setSelectedItem.
		shadowOf(dots).clearWasInvalidated();
		dots.setSelectedItem(2);
		assertTrue(shadowOf(dots).wasInvalidated());

		// The comparator orders tasks by priority, so the HIGH task added second is polled first.
		PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(2, new SimpleImageLoaderTaskComparator());
		queue.add(new SimpleImageLoaderUrlTask(new SimpleImageLoaderUrlParam(null, "thumb", null, false), null, -1, null, SimpleImageLoaderTaskComparator.LOW_PRIORITY));
		queue.add(new SimpleImageLoaderUrlTask(new SimpleImageLoaderUrlParam(null, "full", null, false), null, -1, null, SimpleImageLoaderTaskComparator.HIGH_PRIORITY));
		assertEquals(SimpleImageLoaderTaskComparator.HIGH_PRIORITY, ((SimpleImageLoaderUrlTask) queue.poll()).getPriority());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the player on a video id and returns the text of the error popup it shows; its OK button closes the player. */
	private static String playerError(String videoId) {
		// setup() runs the whole start of the lifecycle, so the player starts its fetch and can
		// show the popup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class).putExtra("ID_VIDEO", videoId);
		ActivityPlayer player = Robolectric.buildActivity(ActivityPlayer.class, intent).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "the error popup", 10000);
		Dialog popup = ShadowDialog.getLatestDialog();
		// The message view and button ids come from the popup library's own R class, not the
		// app's.
		String message = ((TextView) popup.findViewById(com.orange.d4m.classical.R.id.d4m_popup_message)).getText().toString();
		popup.findViewById(com.orange.d4m.classical.R.id.d4m_popup_default_button_left).performClick();
		assertTrue(player.isFinishing());
		return message;
	}

	/** Starts the app and opens the detail of one of this week's films, as a tap on the list does. */
	private static ActivityFilms openFilm(String title) {
		ActivityFilms films = (ActivityFilms) StartApp.launch(null).getCurrentActivity();
		openFilm(films, title);
		return films;
	}

	/** The device loses its network, as Android tells it. */
	private static void goOffline() {
		// The bearer is changed before the broadcast so the receiver handles it against the new
		// network state.
		bearer(-1, 0);
		broadcastConnectivity(connectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	}

	private static String userLabel(Activity activity) {
		// A TextSwitcher keeps two TextViews, and only its current view holds the shown label.
		TextSwitcher switcher = (TextSwitcher) shown(activity, R.id.film_details_user);
		return ((TextView) switcher.getCurrentView()).getText().toString();
	}
}
