/*
 * Covers going offline and back online, the server's configuration and versioning answers, and ad
 * display. Network state is set through Robolectric's ConnectivityManager shadow and announced
 * with a CONNECTIVITY_ACTION broadcast. Configuration answers are either built directly as
 * ErableInfo objects or edited inside WednesdayReceiver's current ErableInfo, after which
 * onErableInitComplete is called again. A dynamic proxy lets a test act at init completion to
 * change ad flags at that point. Tests that exit set the static mustExit flag, and the @After
 * method clears it.
 */
package fr.fenroren.cineday;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.orange.d4m.classical.ui.popup.PopUp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import fr.fenroren.cineday.collections.ErableConfigurationInfo;
import fr.fenroren.cineday.collections.ErableInfo;
import fr.fenroren.cineday.collections.ErableVersioningInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityMain;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline and back online, configuration re-check, update popup, and ads, against the stand-ins. */
public class OnlineAndAdsTest extends AppTestBase {

	@After
	public void noExitLeft() {
		// un test qui quitte l'appli ne doit pas faire sortir le suivant (System.exit)
		WednesdayReceiver.mustExit = false;
	}

	@Test
	public void offlineAtStartThenBackOnline() {
		// The network goes down before newCore so the fresh core starts offline. The ErableInfo
		// held at that moment is kept to show later that a new one replaced it.
		network(false);
		newCore();
		ErableInfo before = WednesdayReceiver.getErableInfo();
		long created = System.currentTimeMillis();
		// Only create runs at first, so the bar can be checked before the later lifecycle steps.
		ActivityController<ActivityOrangeWednesdayTab> controller = Robolectric.buildActivity(ActivityOrangeWednesdayTab.class).create();
		ActivityOrangeWednesdayTab tabs = controller.get();
		View bar = tabs.findViewById(R.id.online_bar);
		View icon = tabs.findViewById(R.id.top_title_connexion_off);
		// la barre se masque 5 s (temps réel) après la création du premier onglet
		assertTrue(bar.getVisibility() == View.VISIBLE || System.currentTimeMillis() - created >= 5000);
		// The remaining lifecycle steps bring the tab activity to visible, which gives the current
		// tab and its film list.
		controller.start().postCreate(null).resume().visible();
		ListView list = (ListView) tabs.getCurrentActivity().findViewById(R.id.films_listview);
		assertEquals(View.VISIBLE, icon.getVisibility());
		waitFor(() -> bar.getVisibility() == View.GONE, "the offline bar hidden", 10000);
		// While offline, the film list stays empty.
		assertTrue(titles(list).isEmpty());

		network(true);
		// Bringing the network back must both hide the offline icon and fill the list. The titles
		// are then compared in list order.
		waitFor(() -> icon.getVisibility() == View.GONE && !titles(list).isEmpty(), "the app online with this week's films", 10000);
		assertEquals(Arrays.asList("Le Dernier Train pour Lyon", "Les Étoiles de Montmartre"), titles(list));
		// la configuration a été redemandée au retour en ligne
		waitFor(() -> WednesdayReceiver.getErableInfo() != before && WednesdayReceiver.getErableInfo().getQueryInitResult() == 0, "the configuration asked again", 10000);
		// An identity check, not equality, is what shows that a new configuration object arrived.
		assertNotSame(before, WednesdayReceiver.getErableInfo());
	}

	@Test
	public void optionalUpdatePopupOpensTheStoreAndQuits() {
		StartApp.launch(null);
		// The answer is edited only after the first init result is 0. The test then calls
		// onErableInitComplete itself, as if the server had returned a versioning error with an
		// optional update.
		waitFor(() -> WednesdayReceiver.getErableInfo().getQueryInitResult() == 0, "the configuration", 10000);
		// la réponse du serveur annonce une mise à jour facultative
		ErableInfo info = WednesdayReceiver.getErableInfo();
		info.getErableVersioningInfo().setType(ErableVersioningInfo.UPDATE_OPTIONAL);
		info.getErableVersioningInfo().setMessage("Une nouvelle version est disponible.");
		info.setQueryInitResult(ErableInfo.ERROR_TYPE_VERSION);
		WednesdayReceiver.onErableInitComplete();
		StartApp.settle(200);

		// The popup message comes from the versioning block. The left-hand button is labelled as
		// the store update and the right-hand one as OK.
		PopUp popup = shownPopup();
		assertEquals("Une nouvelle version est disponible.", ((TextView) popup.findViewById(R.id.d4m_popup_message)).getText().toString());
		Button update = (Button) popup.findViewById(R.id.d4m_popup_default_button_left);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.amp_update_market), update.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.amp_error_ok),
				((Button) popup.findViewById(R.id.d4m_popup_default_button_right)).getText().toString());

		update.performClick();
		// le plus récent d'abord : la relance de l'accueil pour quitter, après le store
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertTrue(WednesdayReceiver.mustExit);
		// The second intent read is the store view for the app's own package.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=fr.fenroren.cineday", store.getDataString());
	}

	/** Which versioning answers still let the user in, and when the ads flags allow ads. */
	@Test
	public void versioningTypesAndAdsFlags() {
		boolean[] allowed = { false, true, false, true }; // 1 obligatoire, 2 facultative, 3 fin de vie, 4 message
		// Types 1 to 4 are tried in turn. Every type needs a popup, and only types 2 and 4 still
		// allow the service, as the allowed array encodes.
		for (int type = 1; type <= 4; type++) {
			ErableInfo info = versioningAnswer(type);
			assertEquals("type " + type, allowed[type - 1], info.isAllowedToUseService());
			assertTrue("type " + type, info.needShowPopup());
		}
		// An answer built with both blocks and no result set allows the service with no popup,
		// while an empty ErableInfo does not allow it.
		ErableInfo ok = new ErableInfo(new ErableConfigurationInfo(), new ErableVersioningInfo());
		assertTrue(ok.isAllowedToUseService());
		assertFalse(ok.needShowPopup());
		assertFalse(new ErableInfo().isAllowedToUseService());

		// Cineday ads need both flags. The general flag alone is not enough, and clearing it again
		// disables the ads even with the Cineday flag still on.
		ErableConfigurationInfo ads = new ErableConfigurationInfo();
		ads.setFlagMeteoPub(true);
		assertFalse(ads.isPubCinedayAvailable());
		ads.setFlagMeteoPubCineday(true);
		assertTrue(ads.isPubCinedayAvailable());
		ads.setFlagMeteoPub(false);
		assertFalse(ads.isPubCinedayAvailable());
	}

	@Test
	public void bannerAndInterstitialWhenTheConfigurationAllowsThem() {
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		LinearLayout adLayout = (LinearLayout) tabs.findViewById(R.id.adLayout);
		// When the configuration allows ads, the interstitial has already been shown by the time
		// launch returns.
		assertTrue(WednesdayApp.getInstance().hasInterstitialBeenDisplayed());
		switchTabs(tabs);
		waitFor(() -> banner(adLayout) != null && banner(adLayout).getVisibility() == View.VISIBLE, "the banner", 10000);
		assertEquals(View.VISIBLE, adLayout.getVisibility());
	}

	@Test
	public void noAdsWhenTheConfigurationRefusesThem() {
		// la réponse du serveur coupe la publicité Cineday
		WednesdayReceiver.addListener(onInitComplete(() -> WednesdayReceiver.getErableInfo().getErableConfigurationInfo().setFlagMeteoPubCineday(false)));
		ActivityOrangeWednesdayTab tabs = StartApp.launch(null);
		assertFalse(WednesdayReceiver.getErableInfo().getErableConfigurationInfo().isPubCinedayAvailable());
		assertFalse(WednesdayApp.getInstance().hasInterstitialBeenDisplayed());

		switchTabs(tabs);
		// With the flag cleared, switching between two tabs still adds no banner.
		assertNull(banner((LinearLayout) tabs.findViewById(R.id.adLayout)));
	}

	// ------------------------------------------------------------------ helpers

	/** Sets the mobile network up or down and sends CONNECTIVITY_ACTION as Android does. */
	private static void network(boolean up) {
		// Down is given to bearer as type -1 with no active network. Up uses the mobile type and
		// makes its NetworkInfo the active one. In both cases the broadcast carries the mobile
		// info.
		bearer(up ? ConnectivityManager.TYPE_MOBILE : -1, 0);
		NetworkInfo mobile = connectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(connectivityManager()).setActiveNetworkInfo(up ? mobile : null);
		broadcastConnectivity(mobile);
	}

	/** An init answer with a versioning block of the given type, as ErableManager builds it. */
	private static ErableInfo versioningAnswer(int type) {
		ErableVersioningInfo versioning = new ErableVersioningInfo();
		versioning.setType(type);
		ErableInfo info = new ErableInfo(new ErableConfigurationInfo(), versioning);
		info.setQueryInitResult(ErableInfo.ERROR_TYPE_VERSION);
		return info;
	}

	/** A receiver listener that runs the action on each Erable init completion. */
	private static WednesdayReceiverCallback onInitComplete(Runnable action) {
		// The proxy runs the action only for onErableInitComplete. equals compares identity and
		// hashCode returns 0, so the listener behaves consistently in collections. Every other
		// method returns null.
		return (WednesdayReceiverCallback) Proxy.newProxyInstance(WednesdayReceiverCallback.class.getClassLoader(),
				new Class<?>[] { WednesdayReceiverCallback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onErableInitComplete"))
						action.run();
					return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
				});
	}

	/**
	 * The user opens two other tabs. The ad manager (a singleton) remembers the last tab of the previous test and
	 * builds no banner for the same tab again: of two different tabs in a row, the second always gets one when allowed.
	 */
	private static void switchTabs(ActivityOrangeWednesdayTab tabs) {
		// The 300 ms settle after each move lets the tab change and any banner work run before the
		// next step.
		tabs.moveCurrentTab(MenuEnum.CINEMA);
		StartApp.settle(300);
		tabs.moveCurrentTab(MenuEnum.VOUCHER);
		StartApp.settle(300);
	}

	private static PublisherAdView banner(LinearLayout adLayout) {
		// Only direct children are checked. The method returns the first PublisherAdView, or null
		// when the layout holds none.
		for (int i = 0; i < adLayout.getChildCount(); i++)
			if (adLayout.getChildAt(i) instanceof PublisherAdView)
				return (PublisherAdView) adLayout.getChildAt(i);
		return null;
	}

	private static PopUp shownPopup() {
		// Returns the first PopUp that is showing. When none is showing, assertNotNull on null
		// fails the test, so the final return is never reached.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof PopUp && dialog.isShowing())
				return (PopUp) dialog;
		assertNotNull("no popup shown", null);
		return null;
	}
}
