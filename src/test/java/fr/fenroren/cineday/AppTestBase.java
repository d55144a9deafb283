/*
 * Everything runs through StartApp and Robolectric shadows. The helpers are grouped under the
 * banners below: process lifetime, polling waits built on StartApp.settle, navigation, view
 * lookups, network state and location. Views are found through one depth-first search. Network and
 * location changes go through the shadows of the system services the app itself reads.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityInfo;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in servers run on loopback for the whole run, each test starts the app as
 * StartApp does, and the app's process-wide core is torn down after each test, as when the process ends.
 * The helpers the test classes share are here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Where the device stands in the tests of theaters near me: the Bastille (Paris), next to "Ciné Lumière Bastille". */
	protected static final double BASTILLE_LAT = 48.8530;
	protected static final double BASTILLE_LON = 2.3690;

	protected static StubServer server;

	@BeforeClass
	public static void startStubs() throws IOException {
		if (server == null) {
			server = StubServer.start();
		}
	}

	@After
	public void endProcess() {
		// Runs after every test, whether it passed or failed, so no test inherits the previous
		// test's core or its state.
		endCore();
	}

	// ---------------------------------------------------------------- the app's process

	/** Ends the app's process-wide core, as when the process ends. */
	protected static void endCore() {
		WednesdayCore.onDestroy();
	}

	/** A new core as a new process builds it, with its own receiver, once the previous core has ended. */
	protected static void newCore() {
		// Ending the old core first is what makes core() build a fresh instance instead of
		// returning the running one.
		endCore();
		core();
	}

	protected static WednesdayCore core() {
		return WednesdayCore.instance(RuntimeEnvironment.getApplication());
	}

	// ---------------------------------------------------------------- waiting

	/** Lets the app run, 100 ms at a time, until the condition holds; fails after 15 s. */
	protected static void waitFor(BooleanSupplier condition, String what) {
		waitFor(condition, what, 15000);
	}

	/** Lets the app run, 100 ms at a time, until the condition holds; fails after timeoutMillis. */
	protected static void waitFor(BooleanSupplier condition, String what, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is tested before each pass, so a condition already true returns at once.
		// The deadline is checked only between 100 ms passes, so a failure comes a little after
		// timeoutMillis; with 15000 that is after about 150 passes.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			StartApp.settle(100);
		}
	}

	// ---------------------------------------------------------------- screens

	/** Starts the app, opens the tab and lets it settle; returns the tab's activity. */
	protected static Activity openTab(MenuEnum tab, long settleMillis) {
		// With no deep link, the app lands on its default tab before the switch.
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		tabs.moveCurrentTab(tab);
		StartApp.settle(settleMillis);
		return tabs.getCurrentActivity();
	}

	/**
	 * Opens the detail of one of this week's films, as a tap on its row in the films tab's list does, and waits
	 * for its title on screen.
	 */
	protected static void openFilm(ActivityFilms films, String title) {
		ListView list = (ListView) films.findViewById(R.id.films_listview);
		// The list fills asynchronously, and its adapter can be absent or empty until the films
		// arrive.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "this week's films", 10000);
		int position = -1;
		// The loop has no break, so with repeated titles the last matching row is tapped; a title
		// that is not found leaves position at -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((FilmInfo) list.getAdapter().getItem(i)).getNom()))
				position = i;
		tapRow(list, position);
		// The title is compared on the shown view only, because a hidden copy of the title view
		// can still hold another film's text.
		waitFor(() -> title.equals(shownText(films, R.id.film_details_title)), "the detail of " + title, 10000);
		assertEquals(title, shownText(films, R.id.film_details_title));
	}

	/** Menu key on the activity, then a tap on the item of the app's own menu that it opens. */
	protected static void tapMenuItem(Activity activity, int itemId) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The app shows its own menu as a Dialog, so the latest dialog right after the key press
		// is taken to be that menu.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(itemId).performClick();
	}

	/** The info screen as the app's menu starts it. */
	protected static ActivityInfo infoScreen() {
		return Robolectric.buildActivity(ActivityInfo.class, new Intent(RuntimeEnvironment.getApplication(), ActivityInfo.class)).setup().get();
	}

	/** Checks that the started intent is for the activity class, then builds that activity and sets it up. */
	protected static <T extends Activity> T startedActivity(Intent started, Class<T> type) {
		// Comparing class names requires an explicit component in the intent, such as setClass or
		// the class-based constructor gives.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	// ---------------------------------------------------------------- views

	/** A tap on the row at this position, with the row's view as the adapter draws it. */
	protected static void tapRow(ListView list, int position) {
		// The row view is built fresh with no convertView, and the position also serves as the
		// item id that the listener receives.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of the view textId in each row of the list (headers and footers left out), as drawn. */
	protected static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		if (list.getAdapter() == null)
			return texts;
		// Adapter positions include headers and footers, so only the rows between them are read.
		// With one header, five rows and one footer, the count is 7 and i runs from 1 to 5.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), textId));
		return texts;
	}

	/** The titles of a list of films, footer and rows without a title left out. */
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// HeaderViewListAdapter gives headers and footers a negative view type, which
			// separates them from film rows without knowing how many there are.
			if (adapter.getItemViewType(i) < 0)
				continue; // pied de liste
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.film_title);
			// Rows with another layout, which have no film_title view, are left out instead of
			// failing.
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	/**
	 * Unlike shownText, both text overloads take the first view with the id, visible or not, and
	 * throw if there is none or it is not a TextView.
	 */
	protected static String text(Activity activity, int textId) {
		return ((TextView) activity.findViewById(textId)).getText().toString();
	}

	protected static String text(View parent, int textId) {
		return ((TextView) parent.findViewById(textId)).getText().toString();
	}

	/** The text of the view with this id that is on screen, null if none is. */
	protected static String shownText(Activity activity, int textId) {
		View view = shown(activity, textId);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The view with this id that is on screen (the film carousel keeps a hidden second card). */
	protected static View shown(Activity activity, int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	/** The first view on screen, root and its descendants in drawing order, with one of the ids. */
	protected static View shown(View root, int... ids) {
		// isShown also requires every ancestor to be visible, so a card hidden through its parent
		// is passed over.
		return first(root, view -> view.isShown() && IntStream.of(ids).anyMatch(id -> id == view.getId()));
	}

	/** The first view of the type, root and its descendants in drawing order. */
	protected static <T> T findFirst(View root, Class<T> type) {
		// type.cast(null) returns null, so no match gives null rather than an exception.
		return type.cast(first(root, type::isInstance));
	}

	/** The first view that matches, root and its descendants in drawing order. */
	private static View first(View root, Predicate<View> matches) {
		// The search is pre-order and depth-first: the node itself, then each child subtree in
		// index order, stopping at the first match.
		if (matches.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = first(((ViewGroup) root).getChildAt(i), matches);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The text of the latest toast, null if none was shown. */
	protected static String latestToastText() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		// Reads the toast's custom view, so a toast without a toastText view fails here.
		return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
	}

	// ---------------------------------------------------------------- network

	/** A network of this type (and mobile subtype), connected or not. */
	protected static NetworkInfo networkInfo(int type, int subtype, boolean connected) {
		// The arguments are detailed state, type, subtype, availability (always true) and coarse
		// state; both states are derived from the same connected flag.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	protected static ConnectivityManager connectivityManager() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Only the given bearer is connected (none for -1), with this mobile subtype. */
	protected static void bearer(int type, int subtype) {
		ShadowConnectivityManager cm = shadowOf(connectivityManager());
		// Both bearers are always rewritten, and no broadcast is sent. bearer(TYPE_MOBILE,
		// NETWORK_TYPE_LTE) leaves wifi disconnected with subtype 0 and mobile connected on LTE;
		// -1 matches neither bearer and leaves both disconnected.
		for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			cm.setNetworkInfo(t, networkInfo(t, t == type ? subtype : 0, t == type));
	}

	/** Sends CONNECTIVITY_ACTION with this network, as Android does when it changes. */
	protected static void broadcastConnectivity(NetworkInfo info) {
		// This is a plain broadcast, not a sticky one, so only receivers already registered get
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	// ---------------------------------------------------------------- location

	/** Gives the device a GPS fix on the location manager the app's receiver keeps (static, from the process's first core). */
	protected static void placeDevice(double lat, double lon) {
		ShadowLocationManager locations = shadowOf(WednesdayReceiver.mLocationManager);
		// The GPS provider is enabled as well, so the fix comes from a provider that reports
		// itself as on.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs with every location provider off, then turns them back on. */
	protected static void withoutLocation(Runnable run) {
		ShadowLocationManager locations = shadowOf(WednesdayReceiver.mLocationManager);
		// The provider list is taken before anything is switched off, and every provider is turned
		// back on in finally, even if run throws, so later tests have location available.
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

	/** The app keeps its last fix in static fields for the whole process: leaves it without one, as found. */
	protected static void forgetFix() {
		// The shadow's stored fix is removed first, so the lookup that follows finds nothing
		// anywhere.
		shadowOf(WednesdayReceiver.mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// A location request made with every provider off and no last fix is what leaves the app's
		// stored fix empty.
		withoutLocation(() -> core().getLocationExtend());
	}

	/** Opens the app on the theaters tab and waits for the theaters near the device; returns the tab host. */
	protected static ActivityOrangeWednesdayTab launchNearMe() {
		// The deep link opens the tab host on the theaters tab, so its current activity is an
		// ActivityCinema.
		ActivityOrangeWednesdayTab tabs = StartApp.launch("cineday://open?menuid=2");
		waitForNearMe((ActivityCinema) tabs.getCurrentActivity());
		return tabs;
	}

	/** Waits for the theaters near the device in the theaters tab's list. */
	protected static void waitForNearMe(ActivityCinema cinema) {
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		// The wait requires more than one entry, not merely a non-empty list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, "theaters near me");
	}
}
