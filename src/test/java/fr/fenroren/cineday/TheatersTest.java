package fr.fenroren.cineday;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.classical.ui.popup.PopupDialogInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Theaters: near me (list and a theater's programme by day), favourite theaters, theaters showing a
 * film. The device stands at the Bastille (Paris), next to "Ciné Lumière Bastille" of stubs/data.
 */
public class TheatersTest extends AppTestBase {

	private static final double BASTILLE_LAT = 48.8530;
	private static final double BASTILLE_LON = 2.3690;

	@Test
	public void theatersNearMeNearestFirstThenAProgrammeByDay() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles", "Cinéma des Batignolles",
				"Le Méliès Montreuil", "Ciné Seine Boulogne"), rowTexts(list, R.id.cinema_name));

		// la salle la plus proche : sa programmation du jour, puis celle du lendemain
		list.performItemClick(list.getChildAt(0), 0, 0);
		ListView programme = (ListView) cinema.findViewById(R.id.cinema_films_listview);
		waitFor(() -> programme.getAdapter().getCount() > 2, "the theater's programme");
		assertEquals("Ciné Lumière Bastille", text(cinema.findViewById(R.id.cinema_overview), R.id.cinema_details_name));
		assertEquals(Arrays.asList("Le Dernier Train pour Lyon", "Horizon Polaire", "Nuit Blanche à Marseille"),
				rowTexts(programme, R.id.film_title));
		// "Nuit Blanche à Marseille" passe à 22h10 aujourd'hui, pas demain
		assertEquals("22h10", rowTexts(programme, R.id.film_horaires_line).get(2));
		cinema.findViewById(R.id.salle_jour_nav_bar).findViewById(R.id.nav_bar_next).performClick();
		assertFalse(rowTexts(programme, R.id.film_horaires_line).get(2).contains("22h10"));
	}

	@Test
	public void favouriteTheatersAddedListedRemovedOneThenAll() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		addFavourite(cinema, 0);
		addFavourite(cinema, 1);

		cinema.findViewById(R.id.btn_salles_favoris).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2, "two favourite theaters");
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles"), sorted(rowTexts(list, R.id.cinema_name)));

		// appui long sur une salle : "supprimer" dans la liste de la popup
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		String kept = rowTexts(list, R.id.cinema_name).get(1);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(com.orange.d4m.classical.R.id.d4m_popup_list_view);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1, "one favourite theater left");
		assertEquals(Arrays.asList(kept), rowTexts(list, R.id.cinema_name));

		// menu 90 : tout supprimer, confirmé dans la popup
		menuItem(cinema, 90);
		ShadowDialog.getLatestDialog().findViewById(PopupDialogInterface.POPUP_BUTTON_LEFT).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0, "no favourite theater");
		assertEquals(cinema.getString(R.string.salle_favorite_empty), text(cinema, R.id.waiting_text));
		assertFalse(WednesdayCore.instance(cinema).haveSallesFavorites());
	}

	@Test
	public void filmShowtimesNearMeThenInMyFavouriteTheaters() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityFilms films = (ActivityFilms) StartApp.launch(null).getCurrentActivity();

		// "salles et séances" de la fiche du film : les salles autour de moi qui le passent
		ListView theaters = openFilmTheaters(films, "Le Dernier Train pour Lyon");
		waitFor(() -> theaters.getAdapter().getCount() == 3, "the theaters showing the film near me");
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles", "Ciné Seine Boulogne"), rowTexts(theaters, R.id.cinema_name));
		assertEquals("14h00 | 17h30 | 20h45", rowTexts(theaters, R.id.film_horaires_line).get(0));

		// une salle en favori depuis sa fiche, puis "Mes salles" pour ce film
		theaters.performItemClick(theaters.getChildAt(1), 1, 0);
		ListView programme = (ListView) films.findViewById(R.id.cinema_films_listview);
		waitFor(() -> programme.getAdapter().getCount() > 2, "the theater's programme");
		CompoundButton favourite = (CompoundButton) programme.findViewById(R.id.btn_cinema_add_favorites);
		favourite.performClick();
		waitFor(favourite::isChecked, "the favourite mark");
		films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartApp.settle(300);
		films.findViewById(R.id.salles_seances_bottom).findViewById(R.id.btn_salles_favoris).performClick();
		waitFor(() -> theaters.getAdapter().getCount() == 1, "my favourite theater showing the film");
		assertEquals(Arrays.asList("Studio des Halles"), rowTexts(theaters, R.id.cinema_name));
		assertEquals(Arrays.asList("13h45 | 21h00"), rowTexts(theaters, R.id.film_horaires_line));
	}

	@Test
	public void movingFarAwayFindsNoTheaterNearMe() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);

		// à Marseille, la page gardée pour la Bastille ne sert plus
		placeDevice(43.2965, 5.3698);
		cinema.findViewById(R.id.btn_salles_favoris).performClick();
		cinema.findViewById(R.id.btn_salles_proximite).performClick();
		waitFor(() -> cinema.getString(R.string.waiting_no_data).equals(text(cinema, R.id.waiting_text)), "no theater near me");
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void favouritesOfAFilmTellNoFavouriteFromNoneShowingIt() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		ActivityFilms films = (ActivityFilms) tabs.getCurrentActivity();
		openFilmTheaters(films, "Les Étoiles de Montmartre");
		View myTheaters = films.findViewById(R.id.salles_seances_bottom).findViewById(R.id.btn_salles_favoris);
		String noFavourite = films.getString(R.string.salle_favorite_empty);
		myTheaters.performClick();
		waitFor(() -> noFavourite.equals(text(films.findViewById(R.id.film_salles_seances), R.id.waiting_text)), "no favourite");

		// la Bastille en favori ne passe pas ce film
		tabs.moveCurrentTab(MenuEnum.CINEMA);
		ActivityCinema cinema = (ActivityCinema) tabs.getCurrentActivity();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, "theaters near me");
		addFavourite(cinema, 0);
		tabs.moveCurrentTab(MenuEnum.FILM);
		myTheaters.performClick();
		String noneShowingIt = films.getString(R.string.salle_favorite_noresult_for_film);
		waitFor(() -> noneShowingIt.equals(text(films.findViewById(R.id.film_salles_seances), R.id.waiting_text)),
				"no favourite showing the film");
	}

	// ---------------------------------------------------------------- helpers

	/** The app keeps its last fix in static fields for the whole process: leave it without one, as found. */
	@After
	public void forgetLocation() {
		shadowOf(WednesdayReceiver.mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		withoutLocation(() -> WednesdayCore.instance(RuntimeEnvironment.getApplication()).getLocationExtend());
	}

	/** Runs with every location provider off, then turns them back on. */
	private static void withoutLocation(Runnable run) {
		ShadowLocationManager locations = shadowOf(WednesdayReceiver.mLocationManager);
		List<String> providers = WednesdayReceiver.mLocationManager.getAllProviders();
		for (String provider : providers)
			locations.setProviderEnabled(provider, false);
		try {
			run.run();
		} finally {
			for (String provider : providers)
				locations.setProviderEnabled(provider, true);
		}
	}

	/** The films tab's list of this week, the film's detail, then its "salles et séances". */
	private static ListView openFilmTheaters(ActivityFilms films, String title) {
		ListView filmList = (ListView) films.findViewById(R.id.films_listview);
		waitFor(() -> rowTexts(filmList, R.id.film_title).contains(title), "this week's films");
		int row = rowTexts(filmList, R.id.film_title).indexOf(title);
		filmList.performItemClick(filmList.getChildAt(row), row, 0);
		StartApp.settle(300);
		firstShown(films.findViewById(R.id.film_overview), R.id.film_details_salle_layout, R.id.film_details_salle_alone_layout).performClick();
		return (ListView) films.findViewById(R.id.film_salle_seance_listview);
	}

	/** The first shown view among those with one of the ids under root (the carousel holds several cards). */
	private static View firstShown(View root, int... ids) {
		for (int id : ids)
			if (root.getId() == id && root.isShown())
				return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = firstShown(((ViewGroup) root).getChildAt(i), ids);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the app on the theaters tab and waits for the theaters near the device. */
	private static ActivityCinema nearMeList() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch("cineday://open?menuid=2");
		ActivityCinema cinema = (ActivityCinema) tabs.getCurrentActivity();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, "theaters near me");
		return cinema;
	}

	/** Opens the theater of the row, taps its favourite button, goes back to the list. */
	private static void addFavourite(ActivityCinema cinema, int row) {
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		waitFor(() -> list.getOnItemClickListener() != null && list.getChildCount() > row, "the list");
		list.performItemClick(list.getChildAt(row), row, 0);
		ListView programme = (ListView) cinema.findViewById(R.id.cinema_films_listview);
		waitFor(() -> programme.getAdapter().getCount() > 2, "the theater's programme");
		CompoundButton favourite = (CompoundButton) programme.findViewById(R.id.btn_cinema_add_favorites);
		favourite.performClick();
		waitFor(favourite::isChecked, "the favourite mark");
		cinema.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartApp.settle(300);
	}

	/** Opens the app's own menu (menu key) and taps the item. */
	private static void menuItem(Activity activity, int itemId) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(itemId).performClick();
		StartApp.settle(200);
	}

	private static List<String> sorted(List<String> texts) {
		List<String> copy = new ArrayList<String>(texts);
		Collections.sort(copy);
		return copy;
	}

	/**
	 * Gives the device a GPS fix. The app reads the location manager its receiver took when the
	 * process's first core was built (WednesdayReceiver keeps it in a static field).
	 */
	private static void placeDevice(double lat, double lon) {
		ShadowLocationManager locations = shadowOf(WednesdayReceiver.mLocationManager);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			StartApp.settle(100);
		}
	}

	/** The text of the view textId in each row of the list (headers and footers left out), as drawn. */
	private static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), textId));
		return texts;
	}

	private static String text(View parent, int textId) {
		return ((TextView) parent.findViewById(textId)).getText().toString();
	}

	private static String text(Activity activity, int textId) {
		return ((TextView) activity.findViewById(textId)).getText().toString();
	}
}
