/*
 * Checks the theater map opened from the theaters tab: one pin per theater plus one for the
 * device, each pin's popup with its details, go-to and close buttons, and the directions intent
 * the go-to button starts. Each test places the device and opens the near-me list through
 * nearMeList, which also stores the tab host in tabs. openMap then presses menu item 50 and builds
 * the map activity from whichever intent was recorded. pins and theaterPins read the map view's
 * overlays. tapPin searches for a tap point that some pin layer accepts and builds the popup the
 * map started.
 */
package fr.fenroren.cineday;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.fenroren.cineday.lib.component.popup.ActivityPopUpMapCine;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityMap;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of theaters opened from the theaters tab (menu "carte"): a pin per theater, a pin's popup
 * with details / go-to / close, and the directions handed to the maps app. The device stands at the
 * Bastille (Paris).
 */
public class TheaterMapTest extends AppTestBase {

	/**
	 * Set by nearMeList and read by openMap and by the details case, so every test must call
	 * nearMeList before opening the map.
	 */
	private ActivityOrangeWednesdayTab tabs;

	@Test
	public void mapOfTheListWithAPopupPerPinAndDirections() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ActivityMap map = openMap(cinema);
		Intent started = map.getIntent();
		// The map is told which tab it came from and that it shows a list rather than one
		// theater's detail.
		assertEquals(2, started.getIntExtra("ONGLET", -1));
		assertFalse(started.getBooleanExtra("DETAIL_OR_LIST", true));
		// Five theaters plus exactly one other pin, which the no-fix test shows belongs to the
		// device's own position.
		assertEquals(5, theaterPins(map).size());
		assertEquals(1, pins(map).size() - theaterPins(map).size());

		// la popup d'une salle : son nom et son adresse, puis l'itinéraire vers elle
		ActivityPopUpMapCine popup = tapPin(map, "Ciné Seine Boulogne");
		assertEquals("Ciné Seine Boulogne", text(popup, R.id.popup_title));
		assertTrue(text(popup, R.id.cinema_details_address).contains("88 avenue Jean-Baptiste Clément"));
		popup.findViewById(R.id.popup_button_goto).performClick();
		// Go-to starts directions from the map activity, from the device's position to the
		// theater, and finishes the popup.
		Intent directions = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?f=d&hl=fr&saddr=48.853,2.369&daddr=48.8352,2.241",
				directions.getDataString());
		assertTrue(popup.isFinishing());

		// fermer : la carte reste
		popup = tapPin(map, "Ciné Seine Boulogne");
		popup.findViewById(R.id.popup_button_close).performClick();
		assertTrue(popup.isFinishing());
		assertFalse(map.isFinishing());
		// Close starts nothing: the shadow has no further started intent.
		assertNull(shadowOf(map).getNextStartedActivity());

		// détails : la carte se ferme et l'onglet montre la fiche de la salle
		popup = tapPin(map, "Ciné Seine Boulogne");
		popup.findViewById(R.id.popup_button_details).performClick();
		assertTrue(map.isFinishing());
		// la carte fermée, les onglets reviennent au premier plan
		new Instrumentation().callActivityOnPause(tabs);
		new Instrumentation().callActivityOnResume(tabs);
		StartApp.settle(500);
		assertEquals("Ciné Seine Boulogne", text(cinema.findViewById(R.id.cinema_overview), R.id.cinema_details_name));
	}

	@Test
	public void mapFromATheaterDetailPinsThatTheaterOnly() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		// Row 4 is the fifth row, the farthest theater in the near-me order.
		list.performItemClick(list.getChildAt(4), 4, 0);
		StartApp.settle(500);
		ActivityMap map = openMap(cinema);
		// A true DETAIL_OR_LIST marks a map opened from one theater's detail, which then carries
		// that theater's pin only.
		assertTrue(map.getIntent().getBooleanExtra("DETAIL_OR_LIST", false));
		assertEquals(Arrays.asList("Ciné Seine Boulogne"), theaterPins(map));
	}

	@Test
	public void withoutAFixNoPinForMeAndNoGoTo() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		// withoutLocation runs the block with no fix. Then no pin for the device is added and
		// go-to is disabled, since there is no start point.
		withoutLocation(() -> {
			ActivityMap map = openMap(cinema);
			assertEquals(theaterPins(map).size(), pins(map).size());
			assertFalse(tapPin(map, "Ciné Seine Boulogne").findViewById(R.id.popup_button_goto).isEnabled());
		});
	}

	// ---------------------------------------------------------------- helpers

	@After
	public void forgetLocation() {
		// Clears the fix placed by placeDevice so the next test starts without a position.
		forgetFix();
	}

	private ActivityCinema nearMeList() {
		tabs = launchNearMe();
		return (ActivityCinema) tabs.getCurrentActivity();
	}

	/** Menu key, item 50 "carte"; starts the map the tab asked for. */
	private ActivityMap openMap(ActivityCinema cinema) {
		tapMenuItem(cinema, 50);
		// The tab host may start the map on behalf of its tab, so its recorded intents are read
		// first and the theaters activity's second.
		Intent intent = ((ShadowActivity) Shadow.extract(tabs)).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(cinema).getNextStartedActivity();
		// The shadows only record the start, so the map activity is built from the recorded
		// intent.
		return startedActivity(intent, ActivityMap.class);
	}

	private static List<OverlayItem> pins(ActivityMap map) {
		List<OverlayItem> pins = new ArrayList<OverlayItem>();
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
			// Each overlay is cast to a pin layer, so the map must hold only itemized overlays for
			// this to work.
			ItemizedOverlay<?> pinLayer = (ItemizedOverlay<?>) overlay;
			for (int i = 0; i < pinLayer.size(); i++)
				pins.add(pinLayer.getItem(i));
		}
		return pins;
	}

	private static List<String> theaterPins(ActivityMap map) {
		List<String> names = new ArrayList<String>();
		// Pins whose snippet is "-1" are left out. In these tests the only such pin is the
		// device's own.
		for (OverlayItem pin : pins(map))
			if (!"-1".equals(pin.getSnippet()))
				names.add(pin.getTitle());
		return names;
	}

	/**
	 * Taps the theater's pin and starts the popup the map asked for. The pin is drawn above its
	 * point, so the tap goes a little north of the point, closer first, until a pin takes it (the
	 * top layer first, as the map view hands taps on).
	 */
	private static ActivityPopUpMapCine tapPin(ActivityMap map, String theater) {
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		List<Overlay> layers = mapView.getOverlays();
		// If no pin has that title, point stays null and the tap loop throws.
		GeoPoint point = null;
		for (OverlayItem pin : pins(map))
			if (theater.equals(pin.getTitle()))
				point = pin.getPoint();
		// The offset doubles from 1 microdegree up to 2^21 microdegrees (about 2.1°) north. At
		// each offset the layers are tried from top to bottom, and the first onTap that returns
		// true ends both loops.
		tap:
		for (int north = 1; north < 1 << 22; north <<= 1)
			for (int i = layers.size() - 1; i >= 0; i--)
				if (layers.get(i).onTap(new GeoPoint(point.getLatitudeE6() + north, point.getLongitudeE6()), mapView))
					break tap;
		// The popup is started by the map, so its intent is read from the map's shadow.
		return startedActivity(shadowOf(map).getNextStartedActivity(), ActivityPopUpMapCine.class);
	}
}
