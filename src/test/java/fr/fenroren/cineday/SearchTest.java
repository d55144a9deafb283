/*
 * Exercises the search tab. A query is typed into ActivitySearch and submitted with the button or
 * the Enter key. The tests then wait for the counts on the film and theater buttons before reading
 * rows from the single result list. Switching to the theater results reuses that same ListView
 * with other row views, so rows are read by the view id that each kind uses. One test arrives
 * first through a deep link to a film id the server does not know, then checks that search still
 * works.
 */
package fr.fenroren.cineday;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import fr.fenroren.cineday.ui.ActivitySearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recherche (ActivitySearch) : une requête remplit les deux onglets de résultats (SearchMovies, SearchTheaters)
 * avec leurs nombres, une partie d'un nom suffit, un résultat ouvre sa fiche ; une requête sans réponse n'affiche
 * aucun résultat.
 */
public class SearchTest extends AppTestBase {

	@Test
	public void partOfANameFindsFilmsAndTheatersWithTheirCountsAndOpensATheater() {
		ActivitySearch search = openSearch();
		((EditText) search.findViewById(R.id.edt_search_keywords)).setText("mont");
		search.findViewById(R.id.btn_search_ok).performClick();

		// "mont" : Montmartre (titre), Claire Dumont (réalisatrice), Le Méliès Montreuil (salle)
		waitFor(() -> "Cinémas (1)".equals(text(search, R.id.btn_search_salle)), "the theater count");
		assertEquals("Films (2)", text(search, R.id.btn_search_film));
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertEquals(List.of("Le Dernier Train pour Lyon", "Les Étoiles de Montmartre"), rowTexts(list, R.id.film_title));

		// The theater button refills the same list. The 200 ms settle lets its rows be rebuilt.
		search.findViewById(R.id.btn_search_salle).performClick();
		StartApp.settle(200);
		assertEquals(List.of("Le Méliès Montreuil"), rowTexts(list, R.id.cinema_name));

		// Tapping the only row opens the theater detail inside the search activity. The detail
		// view may not exist yet, which is why the wait checks for null first.
		tapRow(list, 0);
		waitFor(() -> search.findViewById(R.id.film_cinema_detail) != null
				&& search.findViewById(R.id.film_cinema_detail).getVisibility() == View.VISIBLE, "the theater's detail");
		assertEquals("Le Méliès Montreuil", text(search, R.id.cinema_details_name));
		// sa programmation vient du serveur (getPlace) : Horizon Polaire y passe tous les jours
		ListView programme = (ListView) search.findViewById(R.id.cinema_films_listview);
		waitFor(() -> rowTexts(programme, R.id.film_title).contains("Horizon Polaire"), "the theater's programme");
	}

	/** A deep link to a film the server does not know goes back to the films; a later search looks for its words. */
	@Test
	public void aSearchAfterADeepLinkToAnUnknownFilmFindsItsWords() {
		// The film id in the deep link is unknown to the server, so the app is expected to end up
		// on the films tab.
		ActivityOrangeWednesdayTab tabs = StartApp.launch("cineday://open?filmid=mv-999");
		waitFor(() -> tabs.getCurrentActivity() instanceof ActivityFilms, "the films tab");

		// The search tab is reached through the tab host instead of openSearch, which keeps the
		// launch that came from the deep link.
		tabs.moveCurrentTab(MenuEnum.SEARCH);
		StartApp.settle(300);
		ActivitySearch search = (ActivitySearch) tabs.getCurrentActivity();
		((EditText) search.findViewById(R.id.edt_search_keywords)).setText("mont");
		search.findViewById(R.id.btn_search_ok).performClick();
		waitFor(() -> "Films (2)".equals(text(search, R.id.btn_search_film)), "the films found");
		assertTrue(tabs.getCurrentActivity() instanceof ActivitySearch);
	}

	@Test
	public void aQueryMatchingNothingShowsNoResultOnEitherTab() {
		ActivitySearch search = openSearch();
		EditText keywords = (EditText) search.findViewById(R.id.edt_search_keywords);
		keywords.setText("zzz");
		// la touche Entrée du clavier lance la recherche comme le bouton
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		// Both labels must read 0 at the same time. After that, the empty message takes the place
		// of rows on both result tabs.
		waitFor(() -> "Films (0)".equals(text(search, R.id.btn_search_film))
				&& "Cinémas (0)".equals(text(search, R.id.btn_search_salle)), "both counts");
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertEquals(0, rowTexts(list, R.id.film_title).size());
		assertEquals(search.getString(R.string.search_empty), text(search, R.id.waiting_text));

		search.findViewById(R.id.btn_search_salle).performClick();
		StartApp.settle(200);
		assertEquals(0, rowTexts(list, R.id.cinema_name).size());
		assertEquals(search.getString(R.string.search_empty), text(search, R.id.waiting_text));
	}

	private static ActivitySearch openSearch() {
		// Opens the tab through the base helper and waits 300 ms. The cast fails if the current
		// activity is not the search screen.
		return (ActivitySearch) openTab(MenuEnum.SEARCH, 300);
	}
}
