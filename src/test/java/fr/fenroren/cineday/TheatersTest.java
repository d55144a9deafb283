/*
 * Checks the theater lists and programmes reached from the theaters and films tabs: near-me order
 * by distance, a theater's programme day by day, adding and removing favourites, and the theaters
 * showing one film. Each test places the device first, opens a list, then drives it by taps and
 * waitFor polls, because the lists and programmes load in the background. Favourites are added by
 * opening a theater from a drawn row, checking its favourite button and pressing back, so these
 * helpers depend on the on-screen order of rows. The @After method forgets the fix so a position
 * never carries into the next test.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.orange.d4m.classical.ui.popup.PopupDialogInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Theaters: near me (list and a theater's programme by day), favourite theaters, theaters showing a
 * film. The device stands at the Bastille (Paris), next to "Ciné Lumière Bastille" of stubs/data.
 */
public class TheatersTest extends AppTestBase {

	@Test
	public void theatersNearMeNearestFirstThenAProgrammeByDay() {
		// Placed before launch, so the near-me list is ordered by distance from this point.
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		// Nearest first: the Bastille theater leads and Boulogne, the farthest, closes the list.
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles", "Cinéma des Batignolles",
				"Le Méliès Montreuil", "Ciné Seine Boulogne"), rowTexts(list, R.id.cinema_name));

		// la salle la plus proche : sa programmation du jour, puis celle du lendemain
		ListView programme = openTheater(cinema, list, 0);
		assertEquals("Ciné Lumière Bastille", text(cinema.findViewById(R.id.cinema_overview), R.id.cinema_details_name));
		assertEquals(Arrays.asList("Le Dernier Train pour Lyon", "Horizon Polaire", "Nuit Blanche à Marseille"),
				rowTexts(programme, R.id.film_title));
		// "Nuit Blanche à Marseille" passe à 22h10 aujourd'hui, pas demain
		assertEquals("22h10", rowTexts(programme, R.id.film_horaires_line).get(2));
		// The day bar's next button reloads the same programme list for the following day.
		cinema.findViewById(R.id.salle_jour_nav_bar).findViewById(R.id.nav_bar_next).performClick();
		assertFalse(rowTexts(programme, R.id.film_horaires_line).get(2).contains("22h10"));
	}

	@Test
	public void favouriteTheatersAddedListedRemovedOneThenAll() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		// Rows 0 and 1 are the two nearest theaters, in the order just asserted.
		addFavourite(cinema, 0);
		addFavourite(cinema, 1);

		cinema.findViewById(R.id.btn_salles_favoris).performClick();
		// The favourites list loads asynchronously, so its count is polled before the rows are
		// read.
		waitFor(() -> list.getAdapter().getCount() == 2, "two favourite theaters");
		// Sorted so that only the content is asserted, not the order of the favourites.
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles"), sorted(rowTexts(list, R.id.cinema_name)));

		// appui long sur une salle : "supprimer" dans la liste de la popup
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The other row is read before the removal, so the survivor can be checked whichever
		// theater sat in row 0.
		String kept = rowTexts(list, R.id.cinema_name).get(1);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(com.orange.d4m.classical.R.id.d4m_popup_list_view);
		// Row 0 of the popup's list is the remove choice.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1, "one favourite theater left");
		assertEquals(Arrays.asList(kept), rowTexts(list, R.id.cinema_name));

		// menu 90 : tout supprimer, confirmé dans la popup
		tapMenuItem(cinema, 90);
		// Lets the confirmation popup appear before its left button is pressed.
		StartApp.settle(200);
		// The left button confirms removing every favourite.
		ShadowDialog.getLatestDialog().findViewById(PopupDialogInterface.POPUP_BUTTON_LEFT).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0, "no favourite theater");
		// With nothing left, the waiting text shows the empty-favourites message.
		assertEquals(cinema.getString(R.string.salle_favorite_empty), text(cinema, R.id.waiting_text));
		// The core's store must agree with the screen, not only the list.
		assertFalse(WednesdayCore.instance(cinema).haveSallesFavorites());
	}

	@Test
	public void filmShowtimesNearMeThenInMyFavouriteTheaters() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityFilms films = (ActivityFilms) StartApp.launch(null).getCurrentActivity();

		// "salles et séances" de la fiche du film : les salles autour de moi qui le passent
		ListView theaters = openFilmTheaters(films, "Le Dernier Train pour Lyon");
		// Three of the five nearby theaters show this film, and the rows keep the distance order.
		waitFor(() -> theaters.getAdapter().getCount() == 3, "the theaters showing the film near me");
		assertEquals(Arrays.asList("Ciné Lumière Bastille", "Studio des Halles", "Ciné Seine Boulogne"), rowTexts(theaters, R.id.cinema_name));
		// One theater's showtimes for the film share one row, joined with " | ".
		assertEquals("14h00 | 17h30 | 20h45", rowTexts(theaters, R.id.film_horaires_line).get(0));

		// une salle en favori depuis sa fiche, puis "Mes salles" pour ce film
		markFavourite(films, theaters, 1);
		// The favourites button of the film's theaters screen, not of the theaters tab, narrows
		// the list to my theaters showing this film.
		films.findViewById(R.id.salles_seances_bottom).findViewById(R.id.btn_salles_favoris).performClick();
		waitFor(() -> theaters.getAdapter().getCount() == 1, "my favourite theater showing the film");
		assertEquals(Arrays.asList("Studio des Halles"), rowTexts(theaters, R.id.cinema_name));
		// These showtimes differ from the nearest theater's, so the row is that theater's own.
		assertEquals(Arrays.asList("13h45 | 21h00"), rowTexts(theaters, R.id.film_horaires_line));
	}

	@Test
	public void movingFarAwayFindsNoTheaterNearMe() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);

		// à Marseille, la page gardée pour la Bastille ne sert plus
		placeDevice(43.2965, 5.3698);
		// Going to favourites and back to near me makes the list load again for the new position.
		cinema.findViewById(R.id.btn_salles_favoris).performClick();
		cinema.findViewById(R.id.btn_salles_proximite).performClick();
		// No theater of the data is near Marseille, so the waiting text reports no data.
		waitFor(() -> cinema.getString(R.string.waiting_no_data).equals(text(cinema, R.id.waiting_text)), "no theater near me");
		// The adapter counts the footer too, so the footer is subtracted to count only theater
		// rows.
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
		// With no favourite at all, the film's screen shows the empty-favourites message.
		waitFor(() -> noFavourite.equals(text(films.findViewById(R.id.film_salles_seances), R.id.waiting_text)), "no favourite");

		// la Bastille en favori ne passe pas ce film
		tabs.moveCurrentTab(MenuEnum.CINEMA);
		ActivityCinema cinema = (ActivityCinema) tabs.getCurrentActivity();
		// The theaters tab must finish its near-me load before a row can be opened.
		waitForNearMe(cinema);
		addFavourite(cinema, 0);
		// Back on the films tab, the same activity and views are used, so myTheaters is still the
		// right button.
		tabs.moveCurrentTab(MenuEnum.FILM);
		myTheaters.performClick();
		// A favourite that does not show the film gets its own message, distinct from having no
		// favourite.
		String noneShowingIt = films.getString(R.string.salle_favorite_noresult_for_film);
		waitFor(() -> noneShowingIt.equals(text(films.findViewById(R.id.film_salles_seances), R.id.waiting_text)),
				"no favourite showing the film");
	}

	// ---------------------------------------------------------------- helpers

	@After
	public void forgetLocation() {
		forgetFix();
	}

	/** Opens the app on the theaters tab and waits for the theaters near the device. */
	private static ActivityCinema nearMeList() {
		// launchNearMe returns the tab host; its current activity is the theaters tab.
		return (ActivityCinema) launchNearMe().getCurrentActivity();
	}

	/** The films tab's list of this week, the film's detail, then its "salles et séances". */
	private static ListView openFilmTheaters(ActivityFilms films, String title) {
		openFilm(films, title);
		// Lets the film's detail lay out before its theaters entry is looked up.
		StartApp.settle(300);
		// The detail offers the theaters through one of two layouts, and shown returns the one to
		// tap.
		shown(films.findViewById(R.id.film_overview), R.id.film_details_salle_layout, R.id.film_details_salle_alone_layout).performClick();
		return (ListView) films.findViewById(R.id.film_salle_seance_listview);
	}

	/** Once the theaters tab's list takes taps, marks the theater of the row as a favourite. */
	private static void addFavourite(ActivityCinema cinema, int row) {
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		// getChildAt needs drawn rows and performItemClick needs the listener, so both are polled
		// before any tap.
		waitFor(() -> list.getOnItemClickListener() != null && list.getChildCount() > row, "the list");
		markFavourite(cinema, list, row);
	}

	/** Opens the theater of the list's row (as drawn), taps its favourite button, goes back to the list. */
	private static void markFavourite(Activity activity, ListView list, int row) {
		ListView programme = openTheater(activity, list, row);
		CompoundButton favourite = (CompoundButton) programme.findViewById(R.id.btn_cinema_add_favorites);
		favourite.performClick();
		// The mark is set asynchronously, so it is polled before leaving.
		waitFor(favourite::isChecked, "the favourite mark");
		// Back returns from the programme to the list it came from, and the settle lets that list
		// redraw.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartApp.settle(300);
	}

	/** Opens the theater of the list's row (as drawn) and waits for its programme. */
	private static ListView openTheater(Activity activity, ListView list, int row) {
		// getChildAt counts drawn rows, so the row is the position on screen. It equals the
		// adapter position only while the list is not scrolled.
		list.performItemClick(list.getChildAt(row), row, 0);
		ListView programme = (ListView) activity.findViewById(R.id.cinema_films_listview);
		// More than two rows is taken to mean the programme has loaded.
		waitFor(() -> programme.getAdapter().getCount() > 2, "the theater's programme");
		return programme;
	}

	private static List<String> sorted(List<String> texts) {
		// Sorts a copy so the caller's list stays as read.
		List<String> copy = new ArrayList<String>(texts);
		Collections.sort(copy);
		return copy;
	}
}
