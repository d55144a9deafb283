/*
 * Drives the app from its splash activity under Robolectric and checks where each launch ends up
 * and which titles the three film lists hold, compared with the fixed content data. Each test
 * launches through StartApp and then polls the films list or the tab host with waitFor, because
 * the lists fill in the background. splashExtras builds the splash intent for a link, runs the
 * main looper past the splash delay and reads back the extras of the intent the splash started.
 * upcomingWeek and releasedInWeek turn the app's minimum upcoming date into a week index and give
 * the titles expected for that week.
 */
package fr.fenroren.cineday;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityMain;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import fr.fenroren.cineday.ui.ActivitySearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, deep links and the three film lists, against the stand-in content API. */
public class StartAndFilmsTest extends AppTestBase {

	/**
	 * Milliseconds in one week: 7 × 24 × 3600 × 1000 = 604,800,000. The 7L literal keeps the whole
	 * product in long arithmetic.
	 */
	private static final long WEEK = 7L * 24 * 3600 * 1000;

	@Test
	public void splashOpensTheFilmsTab() {
		// A null link starts the splash with a plain main intent, so the tab host has no film or
		// menu to open and must land on the films tab.
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);

		assertEquals("ActivityFilms", tabs.getTabHost().getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof ActivityFilms);
	}

	@Test
	public void deepLinksOpenTheFilmInSearchOrTheMenuTab() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch("cineday://open?FilmId=mv-103");
		assertTrue(tabs.getCurrentActivity() instanceof ActivitySearch);
		ListView results = (ListView) tabs.getCurrentActivity().findViewById(R.id.search_listview);
		// The search loads asynchronously. waitFor polls for up to 10 s so that a slow result
		// fails with this message instead of comparing against an empty list.
		waitFor(() -> titles(results).contains("Horizon Polaire"), "the film found", 10000);
		assertEquals(Arrays.asList("Horizon Polaire"), titles(results));

		// A link that carries only a menu number picks a tab. Here number 2 must open the theaters
		// activity.
		tabs = StartApp.launch("cineday://open?MENUID=2");
		assertTrue(tabs.getCurrentActivity() instanceof ActivityCinema);
	}

	/** What the splash hands to the tab host: filmid wins over menuid, names in any case, a bad menuid is 0. */
	@Test
	public void deepLinkParameters() {
		// With both parameters present the film id is passed on and the menu id becomes 0, even
		// though the link says 3.
		assertEquals("mv-101 0", splashExtras("cineday://open?menuid=3&FILMID=mv-101"));
		assertEquals("null 4", splashExtras("cineday://open?MenuId=4"));
		// A non-numeric menuid ("deux") reads as 0 and does not stop the launch.
		assertEquals("null 0", splashExtras("cineday://open?menuid=deux"));
		// With no link, filmid is absent (printed as "null") and menuid is 0. Because 0 differs
		// from the -1 default, this shows the extra is always set.
		assertEquals("null 0", splashExtras(null));
	}

	/** Leaving the splash and coming back within its 2 s opens the tab host once. */
	@Test
	public void splashLeftAndResumedOpensTheTabsOnce() {
		// setup() runs create, start and resume, so the splash schedules its delayed launch here.
		ActivityController<ActivityMain> splash = Robolectric.buildActivity(ActivityMain.class).setup();
		// A full leave-and-return cycle well before the delay ends. Resuming again must not lead
		// to a second launch.
		splash.pause().stop().restart().start().resume();
		// 4.1 s covers two 2 s delays, so a second launch scheduled by the resume would also have
		// fired and been counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

		int launches = 0;
		// Drains every intent the splash started and counts only those aimed at the tab host.
		for (Intent started; (started = shadowOf(splash.get()).getNextStartedActivity()) != null; )
			if (ActivityOrangeWednesdayTab.class.getName().equals(started.getComponent().getClassName()))
				launches++;
		assertEquals(1, launches);
	}

	@Test
	public void thisWeekNowShowingAndUpcomingLists() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		ActivityFilms films = (ActivityFilms) tabs.getCurrentActivity();
		ListView list = (ListView) films.findViewById(R.id.films_listview);
		// Waits for the first non-empty state of this week's list, then compares it exactly.
		waitFor(() -> !titles(list).isEmpty(), "this week's films", 10000);
		assertEquals(Arrays.asList("Le Dernier Train pour Lyon", "Les Étoiles de Montmartre"), titles(list));

		// Switches to the films now showing. The list must grow to the four titles of the data.
		films.findViewById(R.id.btn_films_affiche).performClick();
		waitFor(() -> titles(list).size() == 4, "the films showing", 10000);
		assertEquals(Arrays.asList("Le Dernier Train pour Lyon", "Les Étoiles de Montmartre", "Horizon Polaire",
				"Nuit Blanche à Marseille"), titles(list));
		// une seule page : le pied "plus" est retiré
		assertEquals(0, list.getFooterViewsCount());

		films.findViewById(R.id.btn_films_prochainement).performClick();
		// Computed at run time so the expected weeks follow the calendar of the day the test runs.
		int week = upcomingWeek();
		// The first upcoming page must hold exactly the titles released in that week, whatever
		// weekday it is.
		waitFor(() -> titles(list).equals(releasedInWeek(week)), "the first upcoming week", 10000);
		// The next button moves one week ahead, so the same list view must now show week + 1.
		films.findViewById(R.id.nav_bar_next).performClick();
		waitFor(() -> titles(list).equals(releasedInWeek(week + 1)), "the next upcoming week", 10000);
	}

	/** The upcoming weeks go from next Wednesday to eight weeks later, no further either way. */
	@Test
	public void upcomingWeeksStayBetweenMinAndMaxDate() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		ActivityFilms films = (ActivityFilms) tabs.getCurrentActivity();
		films.findViewById(R.id.btn_films_prochainement).performClick();
		// Lets the upcoming view lay out its navigation bar before the visibilities are read.
		StartApp.settle(300);
		View previous = films.findViewById(R.id.nav_bar_previous);
		View next = films.findViewById(R.id.nav_bar_next);
		TextView title = (TextView) films.findViewById(R.id.nav_bar_title);
		// The first upcoming week has no earlier week, so the previous button starts hidden.
		assertEquals(View.INVISIBLE, previous.getVisibility());
		String first = title.getText().toString();

		// Eight steps forward reach the last allowed week. Next must be visible before each step.
		for (int i = 0; i < 8; i++) {
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
		}
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());
		String last = title.getText().toString();
		// A click on the hidden next button must leave the week title unchanged.
		next.performClick();
		assertEquals(last, title.getText().toString());

		// Nine steps back, one more than needed, must stop at the first week with previous hidden
		// again.
		for (int i = 0; i < 9; i++)
			previous.performClick();
		assertEquals(first, title.getText().toString());
		assertEquals(View.INVISIBLE, previous.getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** Starts the splash with the link and returns the "filmid menuid" extras of the tab host intent it starts. */
	private static String splashExtras(String link) {
		// A link arrives as ACTION_VIEW with the parsed URI, as a browser would send it. No link
		// gives a plain ACTION_MAIN.
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.setClass(RuntimeEnvironment.getApplication(), ActivityMain.class);
		ActivityMain splash = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		// 2.1 s is just past the splash's 2 s delay, so the tab host intent has already been
		// started when it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The -1 default would show a menuid that is missing. Example: a link with "MenuId=4"
		// gives "null 4".
		return next.getStringExtra("filmid") + " " + next.getIntExtra("menuid", -1);
	}

	/** Week of the first upcoming list, from this week's Wednesday (0) as the stand-in counts. */
	private static int upcomingWeek() {
		Calendar wednesday = Calendar.getInstance();
		// Steps back to the latest Wednesday. On a Friday (6) that is (6 − 4 + 7) % 7 = 2 days
		// back; on a Wednesday it is 0.
		wednesday.add(Calendar.DAY_OF_MONTH, -((wednesday.get(Calendar.DAY_OF_WEEK) - Calendar.WEDNESDAY + 7) % 7));
		// Rounding the week count absorbs time-of-day and daylight-saving differences. For
		// example, a minimum date on next Wednesday gives 1.
		return (int) Math.round((CinedayTools.getMinDate() - wednesday.getTimeInMillis()) / (double) WEEK);
	}

	/** The films of stubs/data/content.json by release week. */
	private static List<String> releasedInWeek(int week) {
		// Weeks count from this week's Wednesday. Any week past 2 has no release, so an empty list
		// is expected.
		switch (week) {
			case 0: return Arrays.asList("Le Dernier Train pour Lyon", "Les Étoiles de Montmartre");
			case 1: return Arrays.asList("Le Jardin des Songes");
			case 2: return Arrays.asList("Code Source");
			default: return new ArrayList<String>();
		}
	}
}
