/*
 * Exercises the voucher tab: code availability from the capping state, ordering a code over the
 * mobile network or with e-mail and password, showing, copying and sharing a code, the terms and
 * lost-password pages, and how long stored codes and sign-in cookies stay valid. Tests open the
 * tab with openVoucher, then either tap through the screen or feed state in directly. capping sets
 * WednesdayReceiver's static capping info and asks the activity to refresh. storeCode writes a
 * code into the coupon preferences. setNetwork changes what the receiver's connectivity manager
 * reports. That manager outlives a test, so the @After method puts the mobile network back as the
 * connected one.
 */
package fr.fenroren.cineday;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import fr.fenroren.cineday.collections.CappingInfo;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.ui.ActivityLostPassword;
import fr.fenroren.cineday.ui.ActivityVoucher;
import fr.fenroren.cineday.wassup.WassupInfo;
import fr.fenroren.cineday.wassup.WassupManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Code promo (ActivityVoucher) : disponibilité des codes, commande par le réseau mobile (nature 1) et par
 * e-mail et mot de passe (nature 2), le code avec son QR code, la copie, l'envoi à un ami, les conditions, le mot
 * de passe perdu ; la durée de validité du code gardé et du cookie de connexion.
 */
public class VoucherTest extends AppTestBase {

	/**
	 * One hour in milliseconds, used for the coupon and cookie lifetimes.
	 */
	private static final long HOUR = 3600 * 1000L;

	@After
	public void mobileNetworkBack() {
		// le gestionnaire de connexions que lit WednesdayReceiver : le réseau mobile par défaut de Robolectric
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		// Wi-Fi is switched off too, since some tests turn it on.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
	}

	@Test
	public void mobileCodeIsOrderedAndShownWithItsQrCodeThenCopiedOnLongPress() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_mobile);
		// Before an order the code panel is hidden and the availability line gives a count.
		assertFalse(isShown(voucher, R.id.voucher_coupon_mobile));
		// The count comes from the capping state, so only the sentence's shape is checked.
		assertTrue(text(voucher, R.id.tvPlace_disponible_text_nb_coupon).matches("Encore \\d+ codes disponibles aujourd'hui\\."));

		// The order runs in the background, so the code panel is polled below.
		voucher.findViewById(R.id.voucher_bt_order_mobile).performClick();

		waitFor(() -> isShown(voucher, R.id.voucher_coupon_mobile), "the mobile code");
		String code = text(voucher, R.id.voucher_coupon_number);
		// "CD" followed by eight capitals or digits. The code is passed as the message so a
		// failure shows it.
		assertTrue(code, code.matches("CD[A-Z0-9]{8}"));
		assertTrue(text(voucher, R.id.voucher_coupon_date).startsWith("Valable le Mercredi "));
		// The QR image must hold a real bitmap, not an empty drawable.
		assertNotNull(((BitmapDrawable) ((ImageView) voucher.findViewById(R.id.voucher_qrcode_image)).getDrawable()).getBitmap());
		// le code est gardé pour la suite (26 h)
		assertEquals(code, core().loadCoupon(1).getCoupon());

		// A long press on the code copies it to the clipboard and shows a toast.
		voucher.findViewById(R.id.voucher_coupon_number).performLongClick();
		StartApp.settle(100);
		ClipboardManager clipboard = (ClipboardManager) voucher.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(voucher.getString(R.string.voucher_code_copy_to_clipboard), latestToastText());
	}

	@Test
	public void internetCodeIsOrderedAfterSigningInWithEmailAndPassword() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_internet);
		assertFalse(isShown(voucher, R.id.voucher_coupon_internet));
		// The order button sends the credentials, so signing in and ordering happen in one step.
		signIn(voucher, "marie.dupont@example.com", "cinema2025");

		waitFor(() -> isShown(voucher, R.id.voucher_coupon_internet), "the internet code");
		assertTrue(text(voucher, R.id.voucher_coupon_number).matches("CD[A-Z0-9]{8}"));
		// The shown code must match the one stored under nature 2, the internet code.
		assertEquals(text(voucher, R.id.voucher_coupon_number), core().loadCoupon(2).getCoupon());
	}

	@Test
	public void internetSignInRefusesAWrongPasswordAndAPhoneShapedEmail() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_internet);

		signIn(voucher, "marie.dupont@example.com", "wrong");
		waitFor(() -> isShown(voucher, R.id.voucher_error_message_view), "the refusal");
		// A wrong password shows the credential error and empties the password field.
		assertEquals(voucher.getString(R.string.voucher_order_error_credential), text(voucher, R.id.voucher_error_message));
		assertEquals("", text(voucher, R.id.coupon_order_password));

		// une adresse faite d'un numéro de téléphone est refusée sans connexion
		voucher.findViewById(R.id.btn_coupon_internet).performClick();
		// The address's local part is a phone number, and it is refused before any sign-in is
		// tried.
		signIn(voucher, "0612345678@example.com", "cinema2025");
		StartApp.settle(200);
		assertTrue(isShown(voucher, R.id.voucher_error_message_view));
		assertEquals(voucher.getString(R.string.voucher_internet_order_error_mail), text(voucher, R.id.voucher_error_message));

		// une adresse mal formée ne permet pas de commander
		voucher.findViewById(R.id.btn_coupon_internet).performClick();
		((EditText) voucher.findViewById(R.id.coupon_order_mail_address)).setText("marie.dupont");
		((EditText) voucher.findViewById(R.id.coupon_order_password)).setText("cinema2025");
		// A malformed address keeps the order button disabled, so no click is needed to check it.
		assertFalse(voucher.findViewById(R.id.voucher_bt_order_internet).isEnabled());
	}

	@Test
	public void availabilityPanelsFollowTheCappingState() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_mobile);
		Button order = (Button) voucher.findViewById(R.id.voucher_bt_order_mobile);

		// "OK" with 12 left shows the count and the normal order label.
		capping(voucher, "OK", 12, null);
		assertTrue(isShown(voucher, R.id.coupon_capping_ok));
		assertEquals("Encore 12 codes disponibles aujourd'hui.", text(voucher, R.id.tvPlace_disponible_text_nb_coupon));
		assertEquals(voucher.getString(R.string.voucher_mobile_order_coupon_text), order.getText().toString());

		// "KO_C" shows the given message and switches the order button to another label.
		capping(voucher, "KO_C", 0, "Plus de code.");
		assertTrue(isShown(voucher, R.id.coupon_capping_ko));
		assertFalse(isShown(voucher, R.id.coupon_capping_ok));
		assertEquals("Plus de code.", text(voucher, R.id.tvPlace_plus_de_code_ce_mardi));
		assertEquals(voucher.getString(R.string.voucher_mobile_find_btn), order.getText().toString());

		// "KO_P" hides the order button and shows the period message, whatever the count.
		capping(voucher, "KO_P", 3, "Pas aujourd'hui.");
		assertTrue(isShown(voucher, R.id.coupon_capping_wrong_periode));
		assertEquals("Pas aujourd'hui.", text(voucher, R.id.capping_wrong_periode_text));
		assertEquals(View.GONE, order.getVisibility());

		// "OK" sans code restant se lit comme une erreur
		capping(voucher, "OK", 0, null);
		assertTrue(isShown(voucher, R.id.coupon_capping_error));
		assertFalse(isShown(voucher, R.id.coupon_capping_wrong_periode));
		// The button is visible again after KO_P hid it, so each refresh sets the panels anew
		// instead of keeping the last state.
		assertEquals(View.VISIBLE, order.getVisibility());
	}

	@Test
	public void mobileOrderNeedsTheMobileNetworkOrAStoredLine() {
		// No stored line sign-in is left, so only the mobile network can identify the line.
		forgetMobileLine();
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_mobile);

		// On Wi-Fi alone, a panel asking for the mobile network replaces the order button.
		assertTrue(isShown(voucher, R.id.coupon_capping_3g_mode));
		assertEquals(View.GONE, voucher.findViewById(R.id.voucher_bt_order_mobile).getVisibility());

		// de retour sur le réseau mobile, la ligne est reconnue et le code commandé
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		// The network change is not pushed to the activity here, so the refresh is called by hand.
		voucher.onCappingRefresh();
		StartApp.settle(100);
		assertFalse(isShown(voucher, R.id.coupon_capping_3g_mode));
		voucher.findViewById(R.id.voucher_bt_order_mobile).performClick();
		waitFor(() -> isShown(voucher, R.id.voucher_coupon_mobile), "the mobile code");
	}

	@Test
	public void theCodeIsSentToAFriendBySmsOrByMail() {
		// A code stored now is within its lifetime and must show without an order.
		storeCode(1, "CDFRIEND42", System.currentTimeMillis());
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_mobile);
		// un code gardé s'affiche sans commande
		assertTrue(isShown(voucher, R.id.voucher_coupon_mobile));
		assertEquals("CDFRIEND42", text(voucher, R.id.voucher_coupon_number));
		// The date text the invitation must contain, formatted by the stored coupon.
		String date = core().loadCoupon(1).getDateJMA(voucher);

		// With telephony, inviting opens a choice popup whose first row is SMS.
		shadowOf(voucher.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		voucher.findViewById(R.id.voucher_invite_friends).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView options = (ListView) choice.findViewById(R.id.d4m_popup_list_view);
		tapRow(options, 0);
		Intent sms = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		// The SMS body is the invitation message with the coupon's date formatted in.
		assertEquals(String.format(voucher.getString(R.string.voucher_invitation_message), date), sms.getStringExtra("sms_body"));

		// sans téléphonie, directement par e-mail
		shadowOf(voucher.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		voucher.findViewById(R.id.voucher_invite_friends).performClick();
		// Without telephony there is no popup: a chooser wraps a send intent at once.
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(String.format(voucher.getString(R.string.voucher_invitation_subject), date), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void conditionsAndExplanationsComeFromTheTerms() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_mobile);
		voucher.findViewById(R.id.btn_more_infos_mobile).performClick();
		assertTrue(isShown(voucher, R.id.voucher_more_info));

		voucher.findViewById(R.id.voucher_bt_condition).performClick();
		// The conditions text loads asynchronously, so it is polled by its opening words.
		waitFor(() -> text(voucher, R.id.tv_voucher_condition_text).startsWith("La notation des films est ouverte"), "the conditions");

		// Back leaves the conditions for the more-info panel, where the second button is then
		// pressed.
		voucher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		voucher.findViewById(R.id.voucher_bt_more).performClick();
		waitFor(() -> text(voucher, R.id.tv_voucher_more_text).startsWith("Notez un film de 0,5 à 5 étoiles"), "the explanations");
	}

	@Test
	public void lostPasswordOpensItsPageAndClosesOnTheReturnAddress() {
		ActivityVoucher voucher = openVoucher(R.id.btn_coupon_internet);
		voucher.findViewById(R.id.coupon_internet_lost_password).performClick();
		// The lost-password page opens in its own activity, built from the recorded intent.
		ActivityLostPassword page = startedActivity(nextStartedActivity(), ActivityLostPassword.class);
		WebView web = (WebView) page.findViewById(R.id.navigator_webview);
		assertEquals("http://redirect.example/r/lost_password_android", shadowOf(web).getLastLoadedUrl());
		// Loading the return address must finish the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://id.fenroren.fr/auth_user/bin/auth_user.cgi?done=1");
		assertTrue(page.isFinishing());
	}

	@Test
	public void storedCodeLastsTwentySixHoursAndTheSignInCookieExpires() {
		long now = System.currentTimeMillis();
		// 25 h old is inside the 26 h lifetime; 27 h old is past it.
		assertTrue(new CouponInfo("CD12345678", "", now - 25 * HOUR, 1).isValid());
		assertFalse(new CouponInfo("CD12345678", "", now - 27 * HOUR, 1).isValid());
		// An empty code is not valid, even when just stored.
		assertFalse(new CouponInfo("", "", now, 1).isValid());
		// Built with the message form of the constructor, the record is not valid even though its
		// code and date are.
		assertFalse(new CouponInfo("CD12345678", "", 2, "plus de code", now, 1).isValid());

		// le cookie dit sa fin de validité : 720 h pour "se souvenir de moi", 2 h sinon (stubs/data/services.json)
		WassupManager wassup = new WassupManager(RuntimeEnvironment.getApplication());
		// Remember-me true asks for the long cookie and false for the session one.
		WassupInfo remembered = wassup.authenticateExplicite("marie.dupont@example.com", "cinema2025", true);
		WassupInfo session = wassup.authenticateExplicite("marie.dupont@example.com", "cinema2025", false);
		assertTrue(remembered.isValid() && session.isValid());
		// Checked within one minute of now, because the cookie date is set during the call.
		assertEquals(now + 720 * HOUR, remembered.getCookieDate(), 60000);
		assertEquals(now + 2 * HOUR, session.getCookieDate(), 60000);
		// A cookie date one second in the past makes the session invalid.
		session.setCookieDate(System.currentTimeMillis() - 1000);
		assertFalse(session.isValid());
		// A wrong password comes back as status 403 rather than as an exception.
		assertEquals(403, wassup.authenticateExplicite("marie.dupont@example.com", "wrong", true).getStatusCode());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app and opens the voucher tab on the given segment (mobile or internet). */
	private static ActivityVoucher openVoucher(int segment) {
		ActivityVoucher voucher = (ActivityVoucher) openTab(MenuEnum.VOUCHER, 300);
		// The segment's button shows the mobile or internet panel, and the settle lets it redraw.
		voucher.findViewById(segment).performClick();
		StartApp.settle(200);
		return voucher;
	}

	private static void signIn(ActivityVoucher voucher, String email, String password) {
		// Opens the e-mail form first; the fields are filled before the order click sends them.
		voucher.findViewById(R.id.bt_authent_internet).performClick();
		((EditText) voucher.findViewById(R.id.coupon_order_mail_address)).setText(email);
		((EditText) voucher.findViewById(R.id.coupon_order_password)).setText(password);
		voucher.findViewById(R.id.voucher_bt_order_internet).performClick();
	}

	private static void capping(ActivityVoucher voucher, String status, int left, String message) {
		CappingInfo info = new CappingInfo();
		// Only status, remaining count and message matter to these tests, so the other fields stay
		// null.
		info.setInfos(status, left, message, null, null, null);
		// A static field on the receiver, read by the activity on refresh. It keeps its value
		// after the test.
		WednesdayReceiver.cappingInfo = info;
		voucher.onCappingRefresh();
		StartApp.settle(100);
	}

	private static void storeCode(int nature, String code, long date) {
		// Keys end with the nature (1 mobile, 2 internet), the same number loadCoupon takes.
		// commit() writes synchronously, before the tab opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE).edit()
				.putString("coupon_number" + nature, code).putString("coupon_message" + nature, "")
				.putLong("coupon_date" + nature, date).commit();
	}

	/** Removes the mobile line's stored sign-in, kept where the app keeps it. */
	private static void forgetMobileLine() {
		SharedPreferences prefs = WednesdayReceiver.mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		// The keys ending in 1 are the mobile line's. Removing them leaves the network as the only
		// way to identify the line.
		prefs.edit().remove("wassup_user_id1").remove("wassup_cookie1").commit();
	}

	private static void setNetwork(int type, boolean connected) {
		// Changes the receiver's own connectivity manager, the one the voucher consults.
		shadowOf(WednesdayReceiver.mConnectivityManager).setNetworkInfo(type, networkInfo(type, 0, connected));
	}

	private static Intent nextStartedActivity() {
		// The application's shadow records starts made from any activity, including ones the
		// voucher starts.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	private static boolean isShown(ActivityVoucher voucher, int id) {
		View view = voucher.findViewById(id);
		// isShown also needs every ancestor visible, so a hidden panel counts its children as not
		// shown.
		return view != null && view.isShown();
	}
}
