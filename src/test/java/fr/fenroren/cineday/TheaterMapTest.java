package fr.fenroren.cineday;

import android.app.Instrumentation;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.fenroren.cineday.lib.component.popup.ActivityPopUpMapCine;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityMap;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of theaters opened from the theaters tab (menu "carte"): a pin per theater, a pin's popup
 * with details / go-to / close, and the directions handed to the maps app. The device stands at the
 * Bastille (Paris).
 */
public class TheaterMapTest extends AppTestBase {

	private static final double BASTILLE_LAT = 48.8530;
	private static final double BASTILLE_LON = 2.3690;

	private ActivityOrangeWednesdayTab tabs;

	@Test
	public void mapOfTheListWithAPopupPerPinAndDirections() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ActivityMap map = openMap(cinema);
		Intent started = map.getIntent();
		assertEquals(2, started.getIntExtra("ONGLET", -1));
		assertFalse(started.getBooleanExtra("DETAIL_OR_LIST", true));
		assertEquals(5, theaterPins(map).size());
		assertEquals(1, pins(map).size() - theaterPins(map).size());

		// la popup d'une salle : son nom et son adresse, puis l'itinéraire vers elle
		ActivityPopUpMapCine popup = tapPin(map, "Ciné Seine Boulogne");
		assertEquals("Ciné Seine Boulogne", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
		assertTrue(((TextView) popup.findViewById(R.id.cinema_details_address)).getText().toString()
				.contains("88 avenue Jean-Baptiste Clément"));
		popup.findViewById(R.id.popup_button_goto).performClick();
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
		assertNull(shadowOf(map).getNextStartedActivity());

		// détails : la carte se ferme et l'onglet montre la fiche de la salle
		popup = tapPin(map, "Ciné Seine Boulogne");
		popup.findViewById(R.id.popup_button_details).performClick();
		assertTrue(map.isFinishing());
		// la carte fermée, les onglets reviennent au premier plan
		new Instrumentation().callActivityOnPause(tabs);
		new Instrumentation().callActivityOnResume(tabs);
		StartApp.settle(500);
		assertEquals("Ciné Seine Boulogne", ((TextView) cinema.findViewById(R.id.cinema_overview)
				.findViewById(R.id.cinema_details_name)).getText().toString());
	}

	@Test
	public void mapFromATheaterDetailPinsThatTheaterOnly() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		list.performItemClick(list.getChildAt(4), 4, 0);
		StartApp.settle(500);
		ActivityMap map = openMap(cinema);
		assertTrue(map.getIntent().getBooleanExtra("DETAIL_OR_LIST", false));
		assertEquals(Arrays.asList("Ciné Seine Boulogne"), theaterPins(map));
	}

	@Test
	public void withoutAFixNoPinForMeAndNoGoTo() {
		placeDevice(BASTILLE_LAT, BASTILLE_LON);
		ActivityCinema cinema = nearMeList();
		withoutLocation(() -> {
			ActivityMap map = openMap(cinema);
			assertEquals(theaterPins(map).size(), pins(map).size());
			assertFalse(tapPin(map, "Ciné Seine Boulogne").findViewById(R.id.popup_button_goto).isEnabled());
		});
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

	/** Gives the device a GPS fix on the location manager the app's receiver keeps (static, from the process's first core). */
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

	private ActivityCinema nearMeList() {
		tabs = StartApp.launch("cineday://open?menuid=2");
		ActivityCinema cinema = (ActivityCinema) tabs.getCurrentActivity();
		ListView list = (ListView) cinema.findViewById(R.id.cinema_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, "theaters near me");
		return cinema;
	}

	/** Menu key, item 50 "carte"; starts the map the tab asked for. */
	private ActivityMap openMap(ActivityCinema cinema) {
		cinema.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(50).performClick();
		Intent intent = ((ShadowActivity) Shadow.extract(tabs)).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(cinema).getNextStartedActivity();
		assertEquals(ActivityMap.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
	}

	private static List<OverlayItem> pins(ActivityMap map) {
		List<OverlayItem> pins = new ArrayList<OverlayItem>();
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
			ItemizedOverlay<?> pinLayer = (ItemizedOverlay<?>) overlay;
			for (int i = 0; i < pinLayer.size(); i++)
				pins.add(pinLayer.getItem(i));
		}
		return pins;
	}

	private static List<String> theaterPins(ActivityMap map) {
		List<String> names = new ArrayList<String>();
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
		GeoPoint point = null;
		for (OverlayItem pin : pins(map))
			if (theater.equals(pin.getTitle()))
				point = pin.getPoint();
		tap:
		for (int north = 1; north < 1 << 22; north <<= 1)
			for (int i = layers.size() - 1; i >= 0; i--)
				if (layers.get(i).onTap(new GeoPoint(point.getLatitudeE6() + north, point.getLongitudeE6()), mapView))
					break tap;
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(ActivityPopUpMapCine.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityPopUpMapCine.class, intent).setup().get();
	}
}
