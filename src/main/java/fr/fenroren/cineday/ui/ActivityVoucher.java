/*
 * Drives the coupon screen, which has two tabs, one per coupon nature: 1 is the mobile route and 2
 * the internet route. Each tab has an overview panel that shows or hides its parts from the shared
 * capping state in WednesdayReceiver, and a coupon panel that is shown once a valid coupon is
 * stored. A coupon is ordered either by GSM authentication or by email and password. The answer
 * comes back through onCouponAuthenticateResponse and then onCoupon, and both move to another
 * thread before touching views. Only one panel is visible at a time: showView and showViewWithAnim
 * hide everything, then store the shown view's id in currentView, which onClick, onKeyDown and
 * onOnlineModeChanged read to decide where to go next. Heavy panels are inflated from ViewStubs
 * the first time they are needed, and the more and conditions texts are fetched on a background
 * thread and handed back through two Handlers.
 */
package fr.fenroren.cineday.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.orange.d4m.classical.ui.popup.PopupTools;
import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.ConditionsInfo;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.MessageToSend;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.lib.component.segmentedbar.SegmentedBar;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;
import fr.fenroren.cineday.ui.component.share.ShareInterface;
import fr.fenroren.cineday.ui.component.share.ShareManager;
import fr.fenroren.d4m.tools.Log;
import fr.fenroren.d4m.tools.OrangeTools;

import java.util.Calendar;

/**
 * The activity is its own listener for clicks, long clicks, the remember-me checkbox and the share
 * popup, so each handler below switches on the id of the view that fired it.
 */
public class ActivityVoucher extends GenericActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, ShareInterface {

	/**
	 * These four slide animations are loaded once, in fillCouponView, and reused by the previous
	 * and next arrows of the code flipper. Before any coupon panel has been filled they are still
	 * null.
	 */
	private Animation animPushLeftIn;
	private Animation animPushLeftOut;
	private Animation animPushRightIn;
	private Animation animPushRightOut;

	private Button btCommunaute;
	private Button btOffrirCode;
	private Button btShare;
	private Button btInviteAFriend;
	private RelativeLayout btCondition;
	private RelativeLayout btMore;
	private ImageButton btnCodeViewNext;
	private ImageButton btnCodeViewPrevious;
	private View errorView;
	private View loadingView;
	private View moreInfosView;
	private View moreView;
	private View conditionView;
	/**
	 * Lazily inflated panels. A null field means its stub has not been inflated yet, and the code
	 * that shows a panel tests this before calling inflate on the stub.
	 */
	private View couponInternetView, overviewInternetView;
	private View couponMobileView, overviewMobileView;
	private ViewStub conditionViewStub;
	private ViewStub errorViewStub;
	private ViewStub loadingViewStub;
	private ViewStub moreInfosViewStub;
	private ViewStub moreViewStub;
	private ViewStub couponInternetViewStub, overviewInternetViewStub;
	private ViewStub couponMobileViewStub, overviewMobileViewStub;
	private SegmentedBar segmentedBar;
	private TextView voucher_error_message;

	private ImageView imgVoucherBigQrCode;
	private ImageView imgVoucherSmallQrCode;
	/**
	 * Passed as a format argument when the capping error HTML string is built, in both refresh
	 * methods and in both of their wrong-period branches.
	 */
	private int mAccentColor;
	private LinearLayout llBigQrCode;
	private TextView voucher_big_coupon_number;
	private RelativeLayout rlCouponCodeView;
	private TextView voucher_coupon_date;
	private TextView voucher_coupon_number;
	private TextView voucher_coupon_text;
	private ViewFlipper vFlipperVoucherCodes;
	/**
	 * Built by the init methods and also stored as the tag of each overview view, so onClick can
	 * recover the holder from the tag when it switches tabs.
	 */
	private MobileViewHolder mobileViewHolder;
	private InternetViewHolder internetViewHolder;
	/**
	 * Set only when the internet login form is opened. onKeyDown checks it before anything else,
	 * so Back first closes the form by running refreshInternetCapping.
	 */
	private boolean isAuthentFormDisplayed = false;

	/**
	 * Id of the panel now on screen. The navigation code compares it against the panel fields to
	 * know where the user is, and it stays 0 until onCreate or initView sets it.
	 */
	private int currentView;

	/**
	 * Builds the screen: looks up the panels, inflates both overview panels, then restores the tab
	 * last chosen. onResume runs initView after this and rebuilds the visible panel from the
	 * segmented bar selection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// charge le layout
		setContentView(R.layout.activity_voucher);

		// récupère les layout lourd
		overviewMobileView = this.findViewById(R.id.voucher_overview_mobile);
		// A panel whose stub has not been inflated is not found here, so its field stays null
		// until the lazy code inflates it.
		overviewInternetView = this
				.findViewById(R.id.voucher_overview_internet);
		moreInfosView = this.findViewById(R.id.voucher_more_info);
		moreView = this.findViewById(R.id.voucher_more_info);
		conditionView = this.findViewById(R.id.voucher_condition);

		couponMobileView = this.findViewById(R.id.voucher_coupon_mobile);
		couponInternetView = this.findViewById(R.id.voucher_coupon_internet);

		loadingView = this.findViewById(R.id.voucher_loading_view);
		errorView = this.findViewById(R.id.voucher_error_message_view);

		// The bar gets this activity as listener, so taps on btn_coupon_mobile and
		// btn_coupon_internet arrive in onClick.
		segmentedBar = new SegmentedBar(this, R.id.coupon_segmented_bar, this); // bar
																				// de
																				// sélection
																				// mobile
																				// /
																				// internet

		mAccentColor = this.getResources().getColor(R.color.orange);

		// Both holders must exist before any refresh method runs, because refreshMobileCapping and
		// refreshInternetCapping dereference them without checks.
		initMobileViewHolder();
		initInternetViewHolder();

		// The stored tab is 1 for mobile or 2 for internet. Any other value, such as before the
		// first save, falls to default and leaves the bar's own initial selection for initView to
		// use.
		int lastSegmentedBar = WednesdayReceiver.getPreferences(this)
				.getLastCouponTab();
		switch (lastSegmentedBar) {
		case 1:
			segmentedBar.setSelectedBarId(R.id.btn_coupon_mobile);
			segmentedBar.showSelectedBarId();
			// currentView must hold the overview id before showGoodMobileCouponView runs, because
			// the button helpers it calls only act when their panel is current.
			currentView = overviewMobileView.getId();
			showGoodMobileCouponView(false);
			break;

		case 2:
			segmentedBar.setSelectedBarId(R.id.btn_coupon_internet);
			segmentedBar.showSelectedBarId();
			currentView = overviewInternetView.getId();
			showGoodInternetCouponView(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard when the screen leaves the foreground, so it is not left open over
	 * the login fields.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	/**
	 * Inflates the mobile overview stub and caches its child views in a new holder. The stub can
	 * only be inflated once, and onCreate calls this method unconditionally, so that first call is
	 * the one that creates the panel.
	 */
	private void initMobileViewHolder() {
		overviewMobileViewStub = (ViewStub) findViewById(R.id.voucher_overview_mobile_stub);
		overviewMobileViewStub.inflate();
		overviewMobileView = this.findViewById(R.id.voucher_overview_mobile);

		mobileViewHolder = new MobileViewHolder();
		// couponTitle stays visible or hidden according to the capping refresh. The 3G-mode branch
		// there never changes it.
		mobileViewHolder.couponTitle = overviewMobileView
				.findViewById(R.id.coupon_title);
		mobileViewHolder.btInfos = ((Button) overviewMobileView
				.findViewById(R.id.btn_more_infos_mobile));
		mobileViewHolder.btInfos.setOnClickListener(this);

		mobileViewHolder.btOrderCouponMobile = (Button) overviewMobileView
				.findViewById(R.id.voucher_bt_order_mobile);
		mobileViewHolder.btOrderCouponMobile.setOnClickListener(this); // id bouton
																// de
																// demande de
																// code

		mobileViewHolder.coupon_capping_ok = overviewMobileView
				.findViewById(R.id.coupon_capping_ok);

		mobileViewHolder.tvPlace_disponible_text_nb_coupon = (TextView) overviewMobileView
				.findViewById(R.id.tvPlace_disponible_text_nb_coupon);

		mobileViewHolder.coupon_capping_ko = overviewMobileView
				.findViewById(R.id.coupon_capping_ko);

		mobileViewHolder.tvPlace_plus_de_code_ce_mardi = (TextView) overviewMobileView
				.findViewById(R.id.tvPlace_plus_de_code_ce_mardi);

		mobileViewHolder.btCommunauteMobile = ((Button) overviewMobileView
				.findViewById(R.id.capping_bt_communaute_mobile));
		mobileViewHolder.btCommunauteMobile.setOnClickListener(this); // bt voir
																		// plus
																		// de
																		// codes
																		// cineday
																		// published

		mobileViewHolder.coupon_capping_wrong_periode = overviewMobileView
				.findViewById(R.id.coupon_capping_wrong_periode);

		mobileViewHolder.capping_wrong_periode_text = (TextView) overviewMobileView
				.findViewById(R.id.capping_wrong_periode_text);
		mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period = (TextView) overviewMobileView
				.findViewById(R.id.tvPlace_disponible_text_nb_coupon_wrong_period);
		mobileViewHolder.tvPlace_disponible_text_wrong_period = (TextView) overviewMobileView
				.findViewById(R.id.tvPlace_disponible_text_wrong_period);

		mobileViewHolder.coupon_capping_error = overviewMobileView
				.findViewById(R.id.coupon_capping_error);

		mobileViewHolder.capping_error_text = (TextView) overviewMobileView
				.findViewById(R.id.capping_error_text);

		mobileViewHolder.coupon_erable_init_error = overviewMobileView
				.findViewById(R.id.coupon_erable_init_error);

		mobileViewHolder.coupon_capping_3g_mode = overviewMobileView
				.findViewById(R.id.coupon_capping_3g_mode);

		// Storing the holder as the tag lets the tab button in onClick reuse it through getTag
		// instead of looking the views up again.
		overviewMobileView.setTag(mobileViewHolder);
	}

	/**
	 * rafraichit les infos de capping mobile
	 */
	private void refreshMobileCapping() {
		// With no erable info loaded, every capping part and the order button are hidden and only
		// the init error panel shows. The capping state is not read at all on this path.
		if (WednesdayReceiver.getErableInfo() == null) {
			mobileViewHolder.couponTitle.setVisibility(View.GONE);
			mobileViewHolder.coupon_capping_ok.setVisibility(View.GONE);
			mobileViewHolder.coupon_capping_ko.setVisibility(View.GONE);
			mobileViewHolder.coupon_capping_wrong_periode.setVisibility(View.GONE);
			mobileViewHolder.btOrderCouponMobile.setVisibility(View.GONE);
			mobileViewHolder.coupon_capping_error.setVisibility(View.GONE);
			mobileViewHolder.coupon_capping_3g_mode.setVisibility(View.GONE);
			
			mobileViewHolder.coupon_erable_init_error
					.setVisibility(View.VISIBLE);
		} else {
			// The state is read once and then chooses one panel: 1 ok, 2 ko, 3 error, 4 wrong
			// period. Any other value leaves every capping panel as it was.
			int cappingState = WednesdayReceiver.cappingInfo.getState();

			// When the device is not on mobile data and holds no stored identity for nature 1,
			// only the 3G-mode panel is shown, whatever the capping state is.
			if (WednesdayReceiver.isMobileConnected() == false
					&& WednesdayReceiver.getAuthentificationManager()
							.haveIdentity(1)==false) {
				mobileViewHolder.coupon_capping_3g_mode
						.setVisibility(View.VISIBLE);
				mobileViewHolder.coupon_capping_ok.setVisibility(View.GONE);
				mobileViewHolder.coupon_capping_ko.setVisibility(View.GONE);
				mobileViewHolder.coupon_capping_wrong_periode
						.setVisibility(View.GONE);
				mobileViewHolder.btOrderCouponMobile.setVisibility(View.GONE);

				mobileViewHolder.coupon_capping_error.setVisibility(View.GONE);
				mobileViewHolder.coupon_erable_init_error
				.setVisibility(View.GONE);

			} else {

				// The 3G panel and the init error panel are cleared here because an earlier
				// refresh may have shown them.
				mobileViewHolder.coupon_capping_3g_mode
						.setVisibility(View.GONE);
				mobileViewHolder.coupon_erable_init_error
				.setVisibility(View.GONE);
				mobileViewHolder.couponTitle.setVisibility(View.VISIBLE);

				switch (cappingState) {
				case 1:

					mobileViewHolder.coupon_capping_ok
							.setVisibility(View.VISIBLE);
					mobileViewHolder.coupon_capping_ko.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_wrong_periode
							.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_error
							.setVisibility(View.GONE);
					mobileViewHolder.btOrderCouponMobile
							.setVisibility(View.VISIBLE);
					mobileViewHolder.btOrderCouponMobile
							.setText(R.string.voucher_mobile_order_coupon_text);

					// The formatted count from the capping info is put into the available-places
					// string, so the text follows whatever formatting getNombreCouponFormated
					// applies.
					final String nbCoupons = String
							.format(getString(R.string.coupon_nb_place_disponible_text),
									WednesdayReceiver.cappingInfo
											.getNombreCouponFormated());
					mobileViewHolder.tvPlace_disponible_text_nb_coupon
							.setText(nbCoupons);
					break;

				case 2:

					mobileViewHolder.coupon_capping_ok.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_ko
							.setVisibility(View.VISIBLE);
					mobileViewHolder.coupon_capping_wrong_periode
							.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_error
							.setVisibility(View.GONE);
					mobileViewHolder.btOrderCouponMobile
							.setVisibility(View.VISIBLE);
					mobileViewHolder.btOrderCouponMobile
							.setText(R.string.voucher_mobile_find_btn);
					mobileViewHolder.tvPlace_plus_de_code_ce_mardi
							.setText(WednesdayReceiver.cappingInfo
									.getMessageCapping());

					break;

				case 3:
					mobileViewHolder.coupon_capping_ok.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_ko.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_wrong_periode
							.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_error
							.setVisibility(View.VISIBLE);

					// The capping error string takes the accent color as a format argument and is
					// rendered as HTML. LinkMovementMethod is set so that links inside it respond
					// to taps.
					final String str = this.getResources().getString(
							R.string.voucher_capping_error_text, mAccentColor);
					mobileViewHolder.capping_error_text
							.setMovementMethod(LinkMovementMethod.getInstance());
					mobileViewHolder.capping_error_text.setText(Html
							.fromHtml(str));
					mobileViewHolder.btOrderCouponMobile
							.setVisibility(View.VISIBLE);
					mobileViewHolder.btOrderCouponMobile
							.setText(R.string.voucher_mobile_order_coupon_text);
					break;

				// In the wrong-period state the order button is hidden and the capping message is
				// shown. The extra count lines then depend on the time of day.
				case 4:
					mobileViewHolder.coupon_capping_ok.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_ko.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_error
							.setVisibility(View.GONE);
					mobileViewHolder.btOrderCouponMobile
							.setVisibility(View.GONE);
					mobileViewHolder.coupon_capping_wrong_periode
							.setVisibility(View.VISIBLE);
					mobileViewHolder.capping_wrong_periode_text
							.setText(WednesdayReceiver.cappingInfo
									.getMessageCapping());

					// Uses the device's local clock and calendar. For example, Wednesday 09:30
					// gives hours 9, so the extra lines are hidden, while Wednesday 10:05 or
					// Tuesday 08:00 shows them.
					final Calendar calendar = Calendar.getInstance();
					final int hours = calendar.get(Calendar.HOUR_OF_DAY);
					final int day = calendar.get(Calendar.DAY_OF_WEEK);
					if (!(hours >= 00 && hours < 10 && day == Calendar.WEDNESDAY)) {
						mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
								.setVisibility(View.VISIBLE);

						// A positive coupon count shows the formatted count. Zero or less shows
						// the capping error HTML in the same TextView instead.
						if (WednesdayReceiver.cappingInfo.getNombreCoupon() > 0) {
							final String nbCouponsWPeriod = String
									.format(getString(R.string.coupon_nb_place_disponible_text),
											WednesdayReceiver.cappingInfo
													.getNombreCouponFormated());
							mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
									.setText(nbCouponsWPeriod);
						} else {
							final String str2 = this.getResources().getString(
									R.string.voucher_capping_error_text,
									mAccentColor);
							mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
									.setMovementMethod(LinkMovementMethod
											.getInstance());
							mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
									.setText(Html.fromHtml(str2));
						}

						// With a validation day and a positive count, the day line is filled and
						// made visible. With a validation day and no coupons, it is hidden.
						if (WednesdayReceiver.cappingInfo
								.getCurrentValidationDay() != null) {
							if (WednesdayReceiver.cappingInfo.getNombreCoupon() > 0) {
								mobileViewHolder.tvPlace_disponible_text_wrong_period
										.setVisibility(View.VISIBLE);
								mobileViewHolder.tvPlace_disponible_text_wrong_period
										.setText(String
												.format(getString(R.string.coupon_place_disponible_ko_p_text),
														WednesdayReceiver.cappingInfo
																.getCurrentValidationDay()));
							} else {
								mobileViewHolder.tvPlace_disponible_text_wrong_period
										.setVisibility(View.GONE);
							}

						} else {
							// Here only the text changes, so the line keeps whatever visibility an
							// earlier refresh gave it.
							mobileViewHolder.tvPlace_disponible_text_wrong_period
									.setText(getString(R.string.coupon_place_disponible_ko_p_text_error));
						}

					} else {
						// Between Wednesday 00:00 and 09:59 both extra lines are hidden, and only
						// the capping message stays.
						mobileViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
								.setVisibility(View.GONE);
						mobileViewHolder.tvPlace_disponible_text_wrong_period
								.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
			
		}
	}

	/**
	 * Inflates the internet overview stub and caches its views, including the login form. It also
	 * wires the text watchers that keep the order button state and the password field in line with
	 * the email.
	 */
	private void initInternetViewHolder() {
		overviewInternetViewStub = (ViewStub) findViewById(R.id.voucher_overview_internet_stub);
		overviewInternetViewStub.inflate();
		overviewInternetView = this.findViewById(R.id.voucher_overview_internet);

		internetViewHolder = new InternetViewHolder();
		internetViewHolder.couponTitle = overviewInternetView
				.findViewById(R.id.coupon_title);
		internetViewHolder.btInfos = ((Button) overviewInternetView
				.findViewById(R.id.btn_more_infos_internet));
		internetViewHolder.btInfos.setOnClickListener(this);

		internetViewHolder.tvCoupon_order_error_text = (TextView) overviewInternetView
				.findViewById(R.id.coupon_order_error_text);
		internetViewHolder.tvCouponInternetAuthentTitle = (TextView) overviewInternetView
				.findViewById(R.id.coupon_internet_authent_title);
		internetViewHolder.btOrderCouponInternet = ((Button) overviewInternetView
				.findViewById(R.id.voucher_bt_order_internet));
		internetViewHolder.btOrderCouponInternet.setOnClickListener(this);
		
		
		internetViewHolder.btAuthentInternet = ((Button) overviewInternetView
				.findViewById(R.id.bt_authent_internet));
		internetViewHolder.btAuthentInternet.setOnClickListener(this);
		

		internetViewHolder.btLostPassword = (TextView) overviewInternetView
				.findViewById(R.id.coupon_internet_lost_password);
									
		internetViewHolder.btLostPassword.setOnClickListener(this);

		internetViewHolder.llBlocLoginInternet = (LinearLayout) overviewInternetView
				.findViewById(R.id.bloc_coupon_login_internet);

		internetViewHolder.coupon_order_mail_address = (EditText) overviewInternetView
				.findViewById(R.id.coupon_order_mail_address);
		internetViewHolder.coupon_order_password = (EditText) overviewInternetView
				.findViewById(R.id.coupon_order_password);

		internetViewHolder.coupon_remember_me = (CheckBox) overviewInternetView
				.findViewById(R.id.coupon_remember_me);
		// Any change to the email clears the password, and any change to the password re-checks
		// whether ordering is allowed.
		internetViewHolder.coupon_order_mail_address
				.addTextChangedListener(emailTextWatcherListener);
		internetViewHolder.coupon_order_password
				.addTextChangedListener(passwordTextWatcherListener);

		internetViewHolder.coupon_capping_ok = overviewInternetView
				.findViewById(R.id.coupon_capping_ok);

		internetViewHolder.coupon_capping_authent = overviewInternetView
				.findViewById(R.id.coupon_capping_authent);

		internetViewHolder.tvPlace_disponible_text_nb_coupon = (TextView) overviewInternetView
				.findViewById(R.id.tvPlace_disponible_text_nb_coupon);

		internetViewHolder.coupon_capping_ko = overviewInternetView
				.findViewById(R.id.coupon_capping_ko);

		internetViewHolder.tvPlace_plus_de_code_ce_mardi = (TextView) overviewInternetView
				.findViewById(R.id.tvPlace_plus_de_code_ce_mardi);

		internetViewHolder.btCommunauteInternet = ((Button) overviewInternetView
				.findViewById(R.id.capping_bt_communaute_internet));
		internetViewHolder.btCommunauteInternet.setOnClickListener(this); // bt
																			// voir
																			// plus
																			// de
																			// codes
																			// cineday
																			// published

		internetViewHolder.coupon_capping_wrong_periode = overviewInternetView
				.findViewById(R.id.coupon_capping_wrong_periode);

		internetViewHolder.capping_wrong_periode_text = (TextView) overviewInternetView
				.findViewById(R.id.capping_wrong_periode_text);
		internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period = (TextView) overviewInternetView
				.findViewById(R.id.tvPlace_disponible_text_nb_coupon_wrong_period);
		internetViewHolder.tvPlace_disponible_text_wrong_period = (TextView) overviewInternetView
				.findViewById(R.id.tvPlace_disponible_text_wrong_period);

		internetViewHolder.coupon_capping_error = overviewInternetView
				.findViewById(R.id.coupon_capping_error);

		internetViewHolder.capping_error_text = (TextView) overviewInternetView
				.findViewById(R.id.capping_error_text);

		internetViewHolder.coupon_erable_init_error = overviewInternetView
				.findViewById(R.id.coupon_erable_init_error);

		// This tag is what onClick reads back when the internet tab is chosen again.
		overviewInternetView.setTag(internetViewHolder);
	}

	/**
	 * refresh les infos de capping internet
	 */
	private void refreshInternetCapping() {
		// Works like the mobile refresh but has no 3G check. It also controls btAuthentInternet,
		// which is shown here, relabelled in state 2 and hidden in state 4.
		Log.d("Cineday", "refreshInternetCapping()");

		if (WednesdayReceiver.getErableInfo() == null) {
			internetViewHolder.coupon_capping_authent
					.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_ok.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_ko.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_wrong_periode
					.setVisibility(View.GONE);
			internetViewHolder.btAuthentInternet.setVisibility(View.GONE);
			internetViewHolder.btOrderCouponInternet.setVisibility(View.GONE);
			internetViewHolder.couponTitle.setVisibility(View.GONE);

			internetViewHolder.coupon_capping_error
					.setVisibility(View.GONE);
			internetViewHolder.coupon_erable_init_error
					.setVisibility(View.VISIBLE);
		} else {
			// The login form panel is hidden on every refresh. This is how the Back key closes the
			// form after bt_authent_internet opened it.
			internetViewHolder.coupon_capping_authent
					.setVisibility(View.GONE);
			internetViewHolder.couponTitle.setVisibility(View.VISIBLE);
			internetViewHolder.btAuthentInternet.setVisibility(View.VISIBLE);
			internetViewHolder.coupon_erable_init_error
					.setVisibility(View.GONE);

			// The state values match the mobile refresh: 1 ok, 2 ko, 3 error, 4 wrong period.
			// Other values leave the panels unchanged.
			int cappingState = WednesdayReceiver.cappingInfo.getState();

			switch (cappingState) {
			case 1:
				internetViewHolder.coupon_capping_ok
						.setVisibility(View.VISIBLE);
				internetViewHolder.coupon_capping_ko.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_wrong_periode
						.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_error.setVisibility(View.GONE);

				internetViewHolder.btOrderCouponInternet
						.setVisibility(View.VISIBLE);
				internetViewHolder.btOrderCouponInternet
						.setText(R.string.voucher_internet_order_coupon_text);

				String nbCoupons = String.format(
						getString(R.string.coupon_nb_place_disponible_text),
						WednesdayReceiver.cappingInfo
								.getNombreCouponFormated());
				internetViewHolder.tvPlace_disponible_text_nb_coupon
						.setText(nbCoupons);
				break;

			// State 2 does not touch btOrderCouponInternet, so the order button keeps the
			// visibility it had before. Only the auth button label changes.
			case 2:
				internetViewHolder.coupon_capping_ok.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_ko
						.setVisibility(View.VISIBLE);
				internetViewHolder.coupon_capping_wrong_periode
						.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_error.setVisibility(View.GONE);

				internetViewHolder.btAuthentInternet
						.setText(R.string.voucher_internet_find_btn);

				internetViewHolder.tvPlace_plus_de_code_ce_mardi
						.setText(WednesdayReceiver.cappingInfo
								.getMessageCapping());

				break;

			case 3:
				internetViewHolder.coupon_capping_ok.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_ko.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_wrong_periode
						.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_error
						.setVisibility(View.VISIBLE);

				final String str = this.getResources().getString(
						R.string.voucher_capping_error_text, mAccentColor);
				internetViewHolder.capping_error_text
						.setMovementMethod(LinkMovementMethod.getInstance());
				internetViewHolder.capping_error_text
						.setText(Html.fromHtml(str));

				internetViewHolder.btOrderCouponInternet
						.setVisibility(View.VISIBLE);
				internetViewHolder.btOrderCouponInternet
						.setText(R.string.voucher_internet_order_coupon_text);
				break;

			// The wrong-period handling below follows the mobile version line for line, including
			// the Wednesday-before-10:00 time window.
			case 4:
				internetViewHolder.coupon_capping_ok.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_ko.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_error.setVisibility(View.GONE);
				internetViewHolder.btAuthentInternet.setVisibility(View.GONE);
				internetViewHolder.coupon_capping_wrong_periode
						.setVisibility(View.VISIBLE);
				internetViewHolder.capping_wrong_periode_text
						.setText(WednesdayReceiver.cappingInfo
								.getMessageCapping());

				final Calendar calendar = Calendar.getInstance();
				final int hours = calendar.get(Calendar.HOUR_OF_DAY);
				final int day = calendar.get(Calendar.DAY_OF_WEEK);
				if (!(hours >= 00 && hours < 10 && day == Calendar.WEDNESDAY)) {
					internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
							.setVisibility(View.VISIBLE);

					if (WednesdayReceiver.cappingInfo.getNombreCoupon() > 0) {
						final String nbCouponsWPeriod = String.format(
								getString(R.string.coupon_nb_place_disponible_text),
								WednesdayReceiver.cappingInfo
										.getNombreCouponFormated());
						internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
								.setText(nbCouponsWPeriod);
					} else {
						final String str2 = this.getResources().getString(
								R.string.voucher_capping_error_text,
								mAccentColor);
						internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
								.setMovementMethod(LinkMovementMethod
										.getInstance());
						internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
								.setText(Html.fromHtml(str2));
					}

					if (WednesdayReceiver.cappingInfo
							.getCurrentValidationDay() != null) {
						if (WednesdayReceiver.cappingInfo.getNombreCoupon() > 0) {
							internetViewHolder.tvPlace_disponible_text_wrong_period
									.setVisibility(View.VISIBLE);

							internetViewHolder.tvPlace_disponible_text_wrong_period
									.setText(String
											.format(getString(R.string.coupon_place_disponible_ko_p_text),
													WednesdayReceiver.cappingInfo
															.getCurrentValidationDay()));
						} else {
							internetViewHolder.tvPlace_disponible_text_wrong_period
									.setVisibility(View.GONE);

						}

					} else {
						internetViewHolder.tvPlace_disponible_text_wrong_period
								.setText(getString(R.string.coupon_place_disponible_ko_p_text_error));
					}

				} else {
					internetViewHolder.tvPlace_disponible_text_nb_coupon_wrong_period
							.setVisibility(View.GONE);
					internetViewHolder.tvPlace_disponible_text_wrong_period
							.setVisibility(View.GONE);
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Uses the email field as the anchor view for hiding the keyboard, and does nothing until the
	 * internet holder has been built.
	 */
	private void hideKeyboard() {
		if (internetViewHolder != null
				&& internetViewHolder.coupon_order_mail_address != null)

			OrangeTools.INSTANCE
					.setSoftKeyboardVisible(this,
							internetViewHolder.coupon_order_mail_address, false);

	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ Vue de commande et de partage de code cadeau mobile
	 * ------------------------------------------------------------------------
	 * ------
	 */

	/**
	 * Permet d'afficher le coupon mobile dans la vue mobile
	 * 
	 * @param withAnimation
	 *            animation ou non
	 */
	private void showGoodMobileCouponView(boolean withAnimation) {

		// refresh le capping car a chaque fois qu'on revient dans l'appli on
		// remet à jour
		refreshMobileCapping();

		// Reloads the stored mobile coupon each time, so the panel reflects whatever the core
		// holds now rather than anything cached in this activity.
		CouponInfo coupon = this.wednesdayCore.loadCoupon(1);

		// A valid coupon inflates the coupon panel if needed, shows it, fills it, then sets its
		// info button. Without one, only the overview buttons are adjusted and the current panel
		// stays.
		if (coupon.isValid()) {
			if (couponMobileView == null) {
				couponMobileViewStub = (ViewStub) findViewById(R.id.voucher_coupon_mobile_stub);
				couponMobileViewStub.inflate();
				couponMobileView = this.findViewById(R.id.voucher_coupon_mobile);
			}
			// The show call comes before fillCouponView and the button helper because it sets
			// currentView to the coupon panel id, which showGoodMobileButtonsInVoucher checks.
			if (withAnimation)
				showViewWithAnim(1, couponMobileView, false);
			else
				showView(1, couponMobileView);

			fillCouponView(1, coupon, couponMobileView);
			showGoodMobileButtonsInVoucher();
		} else {
			showGoodMobileButtonsInVoucherOrder();
		}
	}

	/**
	 * Internet counterpart of showGoodMobileCouponView: refreshes capping, then shows either the
	 * stored nature 2 coupon or the overview controls.
	 */
	private void showGoodInternetCouponView(boolean withAnimation) {

		refreshInternetCapping();
		CouponInfo coupon = this.wednesdayCore.loadCoupon(2);

		if (coupon.isValid()) {
			if (couponInternetView == null) {
				couponInternetViewStub = (ViewStub) findViewById(R.id.voucher_coupon_internet_stub);
				couponInternetViewStub.inflate();
				couponInternetView = this.findViewById(R.id.voucher_coupon_internet);
			}
			if (withAnimation)
				showViewWithAnim(2, couponInternetView, false);
			else
				showView(2, couponInternetView);
			fillCouponView(2, coupon, couponInternetView);
			showGoodInternetButtonsInVoucher();
		} else {
			showGoodInternetButtonsInVoucherOrder();
		}
	}

	/**
	 * Si on revient dans le coupon mobile, permet de gérer l'affichage du header
	 * dépendemment du status online / offline
	 */
	private void showGoodMobileButtonsInVoucher() {

		// Acts only while the coupon panel is current. The info button inside that panel gets its
		// listener here and is hidden whenever the app is offline.
		if (couponMobileView != null) {
			if (currentView == couponMobileView.getId()) {
				Button btInfos = (Button) couponMobileView.findViewById(R.id.btn_more_infos_mobile);
				btInfos.setOnClickListener(this);
				if (!WednesdayReceiver.isOnline()) {
					btInfos.setVisibility(View.GONE);
				} else {
					btInfos.setVisibility(View.VISIBLE);

				}
			}
		}
	}

	/**
	 * Only changes the overview info button, and only while the mobile overview is the current
	 * panel. In any other state it does nothing.
	 */
	private void showGoodMobileButtonsInVoucherOrder() {
		// on gère l'affichage des boutons en fonction du mode offline / online
		// on se place dans le layout
		if (overviewMobileView != null
				&& mobileViewHolder != null) {
			if (currentView == overviewMobileView.getId()) {
				if (!WednesdayReceiver.isOnline()) {
					mobileViewHolder.btInfos.setVisibility(View.GONE);
				} else {
					mobileViewHolder.btInfos.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Si on revient dans le coupon internet, permet de gérer l'affichage du
	 * header dépendemment du status online / offline
	 */
	private void showGoodInternetButtonsInVoucher() {
		// Same as the mobile version, but for the info button of the internet coupon panel.
		if (couponInternetView != null) {
			if (currentView == couponInternetView.getId()) {
				Button btInfos = (Button) couponInternetView.findViewById(R.id.btn_more_infos_internet);
				btInfos.setOnClickListener(this);

				if (!WednesdayReceiver.isOnline()) {
					btInfos.setVisibility(View.GONE);
				} else {
					btInfos.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	/**
	 * Fills the login form and sets which controls show, only while the internet overview is
	 * current. Both early returns cover the case where the panel or its holder does not exist yet.
	 */
	private void showGoodInternetButtonsInVoucherOrder() {
		if (overviewInternetView == null)
			return;

		if (internetViewHolder == null)
			return;

		// on gère l'affichage des boutons en fonction du mode offline / online
		// on se place dans le layout
		if (currentView == overviewInternetView.getId()) {
			// The saved email and the remember-me flag come from preferences.
			// doOrderInternetCoupon writes the email there, and onCheckedChanged writes the flag.
			String saveEmail = WednesdayReceiver.getPreferences(this)
					.getEmail();

			boolean reminderMe = WednesdayReceiver.getPreferences(this)
					.isReminderMe();

			// With no saved email, the email from the authentication manager is offered, but only
			// when remember-me is on. Otherwise both fields are emptied.
			if (TextUtils.isEmpty(saveEmail)) {

				final String emailIM = WednesdayReceiver
						.getAuthentificationManager()
						.getInternetMobileEmail();

				if ((emailIM != null) && (reminderMe)) {
					internetViewHolder.coupon_order_mail_address
							.setText(emailIM);
					internetViewHolder.coupon_order_password.setText(null);
				} else {
					internetViewHolder.coupon_order_mail_address.setText(null);
					internetViewHolder.coupon_order_password.setText(null);
				}
			} else {
				// The email is set before the password because setting it fires
				// emailTextWatcherListener, which clears the password. Reversing the order would
				// wipe the placeholder.
				internetViewHolder.coupon_order_mail_address
						.setText(saveEmail);

				// The placeholder password shows only when remember-me is on and an identity for
				// nature 2 is stored. doOrderInternetCoupon later recognises it and reuses the
				// stored identity.
				if (reminderMe
						&& WednesdayReceiver.getAuthentificationManager()
								.haveIdentity(2)) {
					internetViewHolder.coupon_order_password
							.setText(FAKE_PASSWORD);
				} else {
					internetViewHolder.coupon_order_password.setText(null);
				}
			}

			// Recomputes the order button from the fields that were just prefilled.
			updateInternetButtonState();

			// The box is set to the stored value before the listener is attached. On the first
			// call no listener exists yet, so restoring the value does not write preferences back.
			internetViewHolder.coupon_remember_me
					.setChecked(reminderMe);
			internetViewHolder.coupon_remember_me
					.setOnCheckedChangeListener(this);

			// on gère l'affichage des boutons en fonction du mode offline /
			// online
			if (!WednesdayReceiver.isOnline()) {
				// Offline, the login block, the lost-password link and the title are hidden and
				// the error text is shown instead. Online reverses each of these.
				internetViewHolder.btInfos.setVisibility(View.GONE);

				internetViewHolder.btLostPassword.setVisibility(View.GONE);
				internetViewHolder.llBlocLoginInternet
						.setVisibility(View.GONE);
				internetViewHolder.tvCouponInternetAuthentTitle
						.setVisibility(View.GONE);

				internetViewHolder.tvCoupon_order_error_text
						.setVisibility(View.VISIBLE);
			} else {
				internetViewHolder.btInfos.setVisibility(View.VISIBLE);

				internetViewHolder.btLostPassword.setVisibility(View.VISIBLE);
				internetViewHolder.llBlocLoginInternet
						.setVisibility(View.VISIBLE);
				internetViewHolder.tvCouponInternetAuthentTitle
						.setVisibility(View.VISIBLE);

				internetViewHolder.tvCoupon_order_error_text
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Enables the internet order button only when both fields are non-empty and the email passes
	 * the email check. For example, a valid address with an empty password gives false.
	 */
	private void updateInternetButtonState() {
		final Editable email = internetViewHolder.coupon_order_mail_address
				.getEditableText();

		final Editable pass = internetViewHolder.coupon_order_password
				.getEditableText();

		final String stringEmail = email.toString();
		final String stringPassword = pass.toString();

		// The empty checks come first, so the email check never runs on an empty address.
		final boolean enabled = !(TextUtils.isEmpty(stringEmail) || TextUtils
				.isEmpty(stringPassword)) && OrangeTools.INSTANCE.checkEmail(stringEmail);

		internetViewHolder.btOrderCouponInternet.setEnabled(enabled);
	}

	/**
	 * Création de la vue : instancie la vue du coupon sur laquelle on va
	 * travailler
	 * 
	 * @param nature
	 * @param coupon
	 * @param v
	 */
	private void fillCouponView(int nature, CouponInfo coupon, View v) {

		// Rebinds the activity-level widget fields to the given coupon panel. After a tab change,
		// the QR toggle and arrow handlers in onClick act on whichever panel was filled last.
		rlCouponCodeView = (RelativeLayout) v.findViewById(R.id.voucher_global);

		voucher_coupon_number = (TextView) v
				.findViewById(R.id.voucher_coupon_number);
		voucher_coupon_text = (TextView) v
				.findViewById(R.id.voucher_coupon_text);
		voucher_coupon_date = (TextView) v
				.findViewById(R.id.voucher_coupon_date);
		voucher_error_message = (TextView) v
				.findViewById(R.id.voucher_error_message);

		imgVoucherSmallQrCode = (ImageView) v
				.findViewById(R.id.voucher_qrcode_image);
		vFlipperVoucherCodes = (ViewFlipper) v
				.findViewById(R.id.voucher_qrcode_view);

		btnCodeViewPrevious = (ImageButton) v
				.findViewById(R.id.btn_coupon_previous);
		btnCodeViewNext = (ImageButton) v.findViewById(R.id.btn_coupon_next);

		btnCodeViewPrevious.setOnClickListener(this);
		btnCodeViewNext.setOnClickListener(this);

		// Sets the arrows from the flipper's current child as soon as the flipper is found.
		updateArrowsState();

		voucher_coupon_number.setOnClickListener(this);
		voucher_coupon_number.setOnLongClickListener(this);
		imgVoucherSmallQrCode.setOnClickListener(this);

		llBigQrCode = (LinearLayout) v.findViewById(R.id.big_qrcode_view);

		// The large QR block may be absent from a panel, so its children are looked up and wired
		// only when it exists.
		if (llBigQrCode != null) {
			imgVoucherBigQrCode = (ImageView) llBigQrCode
					.findViewById(R.id.big_qrcode_image);
			voucher_big_coupon_number = (TextView) llBigQrCode
					.findViewById(R.id.big_qrcode_voucher_number);
			voucher_big_coupon_number.setOnLongClickListener(this);
			voucher_big_coupon_number.setOnClickListener(this);
			imgVoucherBigQrCode.setOnClickListener(this);
		}

		btInviteAFriend = (Button) v.findViewById(R.id.voucher_invite_friends);
		btInviteAFriend.setOnClickListener(this);
		btOffrirCode = (Button) v.findViewById(R.id.voucher_button_communaute_share);
		btOffrirCode.setOnClickListener(this);
		btShare = (Button) v.findViewById(R.id.voucher_share);
		btShare.setOnClickListener(this);

		voucher_coupon_date.setText(getString(R.string.voucher_valable) + " "
				+ coupon.getDateJMA(this));

		voucher_coupon_number.setText(coupon.getCoupon());

		voucher_coupon_text.setText(coupon.getTextMessage());

		// The animations are loaded only once and shared by both coupon panels.
		if (animPushLeftIn == null) {
			animPushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		}
		if (animPushLeftOut == null) {
			animPushLeftOut = AnimationUtils
					.loadAnimation(this, R.anim.push_left_out);
		}
		if (animPushRightIn == null) {
			animPushRightIn = AnimationUtils
					.loadAnimation(this, R.anim.push_right_in);
		}
		if (animPushRightOut == null) {
			animPushRightOut = AnimationUtils
					.loadAnimation(this, R.anim.push_right_out);
		}

		if (llBigQrCode != null) {
			if (imgVoucherBigQrCode != null) {
				// The large QR is sized from a dimension resource and the small one is fixed at
				// 200 pixels. When the small bitmap cannot be made, the image is hidden rather
				// than left empty.
				Bitmap qrCode = CinedayTools.createQR(coupon.getCoupon(),
						getResources().getDimensionPixelSize(R.dimen.qrcode_big_size));
				imgVoucherBigQrCode.setImageBitmap(qrCode);
			}

			if (voucher_big_coupon_number != null)
				voucher_big_coupon_number.setText(coupon.getCoupon());

		}

		if (imgVoucherSmallQrCode != null) {
			Bitmap qrCode = CinedayTools.createQR(coupon.getCoupon(), 200);

			if (qrCode != null) {
				imgVoucherSmallQrCode.setVisibility(View.VISIBLE);
				imgVoucherSmallQrCode.setImageBitmap(qrCode);
			} else {
				imgVoucherSmallQrCode.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * PERMET DE MASQUER TOUTES LES VUES
	 */
	private void hideAllView() {
		// Every known panel is hidden, and each null check skips panels that have not been
		// inflated yet.
		hideMobileViews();
		hideInternetViews();

		if (loadingView != null)
			loadingView.setVisibility(View.GONE);

		if (errorView != null)
			errorView.setVisibility(View.GONE);

		if (moreView != null)
			moreView.setVisibility(View.GONE);

		if (moreInfosView != null)
			moreInfosView.setVisibility(View.GONE);

		if (conditionView != null)
			conditionView.setVisibility(View.GONE);

	}

	private void hideMobileViews() {
		if (overviewMobileView != null)
			overviewMobileView.setVisibility(View.GONE);
		if (couponMobileView != null)
			couponMobileView.setVisibility(View.GONE);
	}

	private void hideInternetViews() {
		if (overviewInternetView != null)
			overviewInternetView.setVisibility(View.GONE);

		if (couponInternetView != null)
			couponInternetView.setVisibility(View.GONE);
	}

	/**
	 * PERMET D'AFFICHAGER LA VUE EN PASSANT EN PARAMETRE LA VUE
	 * 
	 * @param nature
	 * @param viewToShow
	 */
	private void showView(int nature, final View viewToShow) {
		// On cache toutes les vues
		hideAllView();

		// A null view leaves every panel hidden and currentView unchanged.
		if (viewToShow != null) {
			viewToShow.setVisibility(View.VISIBLE);

			// currentView is updated before the button helper runs, because that helper acts only
			// when the current panel is the overview of its nature.
			currentView = viewToShow.getId();
			switch (nature) {
			case 1:
				showGoodMobileButtonsInVoucherOrder();
				break;

			case 2:
				showGoodInternetButtonsInVoucherOrder();

				break;
			}
		}
	}

	/**
	 * Affiche la vue demandée en l'animant depuis la vue courante
	 * 
	 * @param nature
	 * @param viewToShow
	 * @param isBack
	 */
	private void showViewWithAnim(int nature, final View viewToShow,
			boolean isBack) {
		// On cache toutes les vues
		hideAllView();

		// on recupere l'id de la vu  qui est  affichee actuellement
		View vueCourante = findViewById(currentView);

		// Needs both views to exist. If currentView names no view in the layout, every panel stays
		// hidden and currentView keeps its old value. isBack picks the right-slide animations,
		// used for back navigation.
		if (viewToShow != null && vueCourante != null) {
			if (viewToShow.getId() != vueCourante.getId()) {
				if (isBack) {
					MyAnimation.runMyAnimationOn(this, vueCourante,
							R.anim.push_right_out, viewToShow, R.anim.push_right_in);
				} else {
					MyAnimation.runMyAnimationOn(this, vueCourante,
							R.anim.push_left_out, viewToShow, R.anim.push_left_in);
				}
			}

			// Set after the animation is started so the panel stays visible once hideAllView has
			// run. The same id is recorded for the next navigation step.
			viewToShow.setVisibility(View.VISIBLE);
			currentView = viewToShow.getId();

			switch (nature) {
			case 1:
				showGoodMobileButtonsInVoucherOrder();
				break;
			case 2:
				showGoodInternetButtonsInVoucherOrder();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCoupon(final CouponInfo coupon) {
		// Can be called off the UI thread by the core and directly by the order methods, so all
		// view work is posted to the inherited handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A null coupon means the backend gave no answer, and the backend error is shown
				// on whichever tab is selected.
				if (coupon != null) {
					if (coupon.isValid()) {
						switch (coupon.getNature()) {
						case 1:
							// A valid coupon for a tab that is not selected is ignored here. It
							// shows up when that tab is next opened, because showGood*CouponView
							// reloads it.
							if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_mobile) {
								if (couponMobileView == null) {
									couponMobileViewStub = (ViewStub) findViewById(R.id.voucher_coupon_mobile_stub);
									couponMobileViewStub.inflate();
									couponMobileView = findViewById(R.id.voucher_coupon_mobile);
								}
								showGoodMobileCouponView(true);
							}
							break;

						case 2:
							if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
								if (couponInternetView == null) {
									couponInternetViewStub = (ViewStub) findViewById(R.id.voucher_coupon_internet_stub);
									couponInternetViewStub.inflate();
									couponInternetView = findViewById(R.id.voucher_coupon_internet);
								}
								showGoodInternetCouponView(true);
							}
							break;
						default:
							break;
						}
					} else {
						// An invalid coupon shows its own message. An empty message is replaced by
						// the generic technical error inside showError.
						showError(coupon.getNature(), coupon.getErrorMessage());
					}
				} else {
					if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
						showError(2,
								R.string.voucher_error_backend);
					} else {
						showError(1,
								R.string.voucher_error_backend);
					}
				}
			}
		});
	}

	/**
	 * Remove the listener for gestion of buttons on more and condition
	 */
	private void removeAllButtonClickListener() {
		// While the more or conditions panel is shown, the more-info buttons behind it stop
		// reacting. setMoreInfosViewAsCurrent restores their listeners on the way back.
		btMore.setOnClickListener(null);
		btCondition.setOnClickListener(null);
	}

	/**
	 * Called by the Back key after the slide back from more or conditions. It makes the more-info
	 * panel current again so the next Back returns to the coupon tab.
	 */
	private void setMoreInfosViewAsCurrent() {
		currentView = moreInfosView.getId();
		// Here we need to reput the listener
		btMore.setOnClickListener(this);
		btCondition.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the view that was clicked. After the switch, the ad banner of
		// the parent activity is hidden on every click, so this activity must be hosted in that
		// tab parent.
		switch (view.getId()) {
		case R.id.btn_coupon_mobile:
			GstatUtils.sendEvent(this, "/mescodes/mobile");
			// Reuses the holder stored as the tag when the panel already exists, and builds it
			// otherwise.
			if (overviewMobileView == null)
				initMobileViewHolder();
			else
				mobileViewHolder = (MobileViewHolder) overviewMobileView.getTag();

			// The tab is saved before switching so onCreate can restore it the next time the
			// screen is created.
			WednesdayReceiver.getPreferences(this).setLastCouponTab(1);
			WednesdayReceiver.getPreferences(this).save(this);
			hideKeyboard();
			// Shows the overview first, then showGoodMobileCouponView replaces it with the coupon
			// panel if a valid coupon is stored.
			showView(1, overviewMobileView);
			showGoodMobileCouponView(false);
			break;
		case R.id.btn_coupon_internet:
			GstatUtils.sendEvent(this, "/mescodes/internet");
			if (overviewInternetView == null)
				initInternetViewHolder();
			else
				internetViewHolder = (InternetViewHolder) overviewInternetView.getTag();
			
			WednesdayReceiver.getPreferences(this).setLastCouponTab(2);
			WednesdayReceiver.getPreferences(this).save(this);
			showView(2, overviewInternetView);
			showGoodInternetCouponView(false);
			break;
		case R.id.voucher_coupon_number:
		case R.id.voucher_qrcode_image:
			// Swaps the small coupon block for the large QR view. This depends on fillCouponView
			// having set both fields.
			llBigQrCode.setVisibility(View.VISIBLE);
			rlCouponCodeView.setVisibility(View.GONE);
			break;
		// Each direction uses its own slide pair before flipping, and the arrows are then
		// re-checked against the new child.
		case R.id.btn_coupon_previous:
			if (vFlipperVoucherCodes != null) {
				vFlipperVoucherCodes.setInAnimation(animPushRightIn);
				vFlipperVoucherCodes.setOutAnimation(animPushRightOut);
				vFlipperVoucherCodes.showPrevious();
				updateArrowsState();
			}
			break;
		// Showing the next child slides content to the left, mirroring the previous arrow.
		case R.id.btn_coupon_next:
			if (vFlipperVoucherCodes != null) {
				vFlipperVoucherCodes.setInAnimation(animPushLeftIn);
				vFlipperVoucherCodes.setOutAnimation(animPushLeftOut);
				vFlipperVoucherCodes.showNext();
				updateArrowsState();
			}
			break;
		case R.id.btn_more_infos_internet:

			GstatUtils.sendEvent(this, "/mescodes/internet/infos");
			// The more-info panel is shared by both tabs and inflated on first use.
			// showViewWithAnim records it as current, with nature 2 so Back can find its way.
			if (moreInfosView == null) {
				moreInfosViewStub = (ViewStub) findViewById(R.id.voucher_more_info_stub);
				moreInfosViewStub.inflate();
				moreInfosView = this.findViewById(R.id.voucher_more_info);
			}

			showViewWithAnim(2, moreInfosView, false);

			// The more and conditions buttons are looked up and wired on each visit, which also
			// restores listeners removed by removeAllButtonClickListener.
			btMore = (RelativeLayout) moreInfosView.findViewById(R.id.voucher_bt_more);
			btMore.setOnClickListener(this);
			btCondition = (RelativeLayout) moreInfosView
					.findViewById(R.id.voucher_bt_condition);
			btCondition.setOnClickListener(this);
			((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
			break;

		case R.id.voucher_invite_friends:
			showPopupInviteFriends();
			break;

		case R.id.voucher_share:
			ShareManager shareManager = new ShareManager(this, this, this);
			shareManager.displaySharePopup();
			break;

		case R.id.voucher_button_communaute_share:
		case R.id.capping_bt_communaute_error:
		case R.id.capping_bt_communaute_internet:
		case R.id.capping_bt_communaute_mobile:

			// Each community button, including the one in the error panel, opens the same external
			// page in a viewer activity.
			Intent intentCommu = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://codes-share.example"));
			startActivity(intentCommu);
			break;
		case R.id.big_qrcode_image:
		case R.id.big_qrcode_voucher_number:
			llBigQrCode.setVisibility(View.GONE);
			rlCouponCodeView.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_more_infos_mobile:
			GstatUtils.sendEvent(this, "/mescodes/mobile/infos");

			if (moreInfosView == null) {
				moreInfosViewStub = (ViewStub) findViewById(R.id.voucher_more_info_stub);
				moreInfosViewStub.inflate();
				moreInfosView = this.findViewById(R.id.voucher_more_info);
			}

			showViewWithAnim(1, moreInfosView, false);
			btMore = (RelativeLayout) moreInfosView.findViewById(R.id.voucher_bt_more);
			btMore.setOnClickListener(this);
			btCondition = (RelativeLayout) moreInfosView
					.findViewById(R.id.voucher_bt_condition);
			btCondition.setOnClickListener(this);
			((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
			break;
		case R.id.voucher_bt_more:
			// Listeners are removed before the slide, the more panel is inflated if needed, and it
			// is made current. The text is then fetched in the background.
			removeAllButtonClickListener();
			if (moreView == null) {
				moreViewStub = (ViewStub) findViewById(R.id.voucher_more_stub);
				moreViewStub.inflate();
				moreView = this.findViewById(R.id.voucher_more);
			}

			// Animates directly from the more-info panel without calling hideAllView, so
			// currentView is set by hand just after.
			MyAnimation.runMyAnimationOn(this, moreInfosView, R.anim.push_left_out,
					moreView, R.anim.push_left_in);

			currentView = moreView.getId();
			doRefreshMore();
			break;
		case R.id.voucher_bt_condition:
			removeAllButtonClickListener();
			if (conditionView == null) {
				conditionViewStub = (ViewStub) findViewById(R.id.voucher_condition_stub);
				conditionViewStub.inflate();
				conditionView = this.findViewById(R.id.voucher_condition);
			}
			MyAnimation.runMyAnimationOn(this, moreInfosView, R.anim.push_left_out,
					conditionView, R.anim.push_left_in);

			currentView = conditionView.getId();
			doRefreshCondition();
			break;

		case R.id.voucher_bt_order_internet:
			// The loading panel must exist before doOrderInternetCoupon calls showView with it.
			// Otherwise showView would hide everything and show nothing.
			if (loadingView == null) {
				loadingViewStub = (ViewStub) findViewById(R.id.voucher_loading_stub);
				loadingViewStub.inflate();
				loadingView = this.findViewById(R.id.voucher_loading_view);
			}
			hideKeyboard();
			doOrderInternetCoupon();
			GstatUtils.sendEvent(this, "/mescodes/internet/moncode");
			break;
		case R.id.coupon_internet_lost_password:

			// Opens the lost-password screen with its URL as an extra, started as a new task.
			Intent intent = new Intent(this, ActivityLostPassword.class);
			intent.putExtra(
					ActivityLostPassword.URL, "http://redirect.example/r/lost_password_android");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.bt_authent_internet:
			// Swaps the capping panels for the login form and raises the flag that makes Back
			// return to the capping view.
			internetViewHolder.couponTitle.setVisibility(View.GONE);
			internetViewHolder.btAuthentInternet.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_authent.setVisibility(View.VISIBLE);
			internetViewHolder.coupon_capping_ok.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_ko.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_wrong_periode.setVisibility(View.GONE);
			internetViewHolder.coupon_capping_error.setVisibility(View.GONE);
			isAuthentFormDisplayed = true;
			break;
		case R.id.voucher_bt_order_mobile:
			if (loadingView == null) {
				loadingViewStub = (ViewStub) findViewById(R.id.voucher_loading_stub);
				loadingViewStub.inflate();
				loadingView = this.findViewById(R.id.voucher_loading_view);
			}
			// Same loading panel preparation as the internet order. The mobile path does not hide
			// the keyboard.
			doOrderMobileCoupon();
			GstatUtils.sendEvent(this, "/mescodes/mobile/moncode");
			break;
		default:
			break;
		}

		((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();

	}

	private void updateArrowsState() {
		if (vFlipperVoucherCodes != null && btnCodeViewNext != null
				&& btnCodeViewPrevious != null) {
			// Child 0 enables only next, and any other child enables only previous, so the arrows
			// fit a flipper with two children.
			if (vFlipperVoucherCodes.getDisplayedChild() == 0) {
				btnCodeViewPrevious.setEnabled(false);
				btnCodeViewNext.setEnabled(true);
			} else {
				btnCodeViewPrevious.setEnabled(true);
				btnCodeViewNext.setEnabled(false);
			}
		}
	}

	@Override
	public void onOnlineModeChanged(boolean online) {
		// The connectivity change may arrive off the UI thread, so the refresh is posted to the
		// handler. The superclass is notified straight away, without waiting for it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// An open conditions or more panel is refreshed in place. Otherwise the selected
				// tab is rebuilt, which also resets the online-dependent buttons.
				if (conditionView != null
						&& currentView == conditionView.getId()) {
					doRefreshCondition();
				} else if (moreView != null && currentView == moreView.getId()) {
					doRefreshMore();
				} else if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
					showGoodInternetCouponView(false);
				} else {
					showGoodMobileCouponView(false);
				}
			}
		});
		super.onOnlineModeChanged(online);
	}

	@Override
	public void onResume() {
		// Each resume rebuilds the selected tab's overview, so a more-info or error panel left
		// open before the pause is replaced by the tab's main view.
		super.onResume();
		initView();

		showHelpDialog(2);
	}

	private void initView() {
		// Builds the holder if needed, shows only the overview, makes it current, then lets
		// showGood*CouponView switch to the coupon panel if one is stored. A page event is sent
		// each time.
		if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
			if (overviewInternetView == null)
				initInternetViewHolder();
			hideAllView();
			overviewInternetView.setVisibility(View.VISIBLE);
			this.currentView = overviewInternetView.getId();
			showGoodInternetCouponView(false);
			GstatUtils.sendEvent(this, "/mescodes/internet");
		} else {
			if(overviewMobileView == null)
				initMobileViewHolder();
			hideAllView();
			overviewMobileView.setVisibility(View.VISIBLE);
			this.currentView = overviewMobileView.getId();
			showGoodMobileCouponView(false);
			GstatUtils.sendEvent(this, "/mescodes/mobile");
		}
	}

	private void doOrderMobileCoupon() {
		// A coupon already stored is shown at once through onCoupon with no network call.
		CouponInfo coupon = this.wednesdayCore.loadCoupon(1);
		if (coupon.isValid()) {
			onCoupon(coupon);
		} else {
			// Online, the loading panel is shown and GSM authentication starts. Its result returns
			// through onCouponAuthenticateResponse.
			if (WednesdayReceiver.isOnline()) {				
				showView(1, loadingView);
				
				wednesdayCore.authenticateWithGsm();
			} else {				
				// Offline, the no-3G message is used when there is neither mobile data nor a
				// stored nature 1 identity. Otherwise the generic offline message is shown.
				if (!WednesdayReceiver.isMobileConnected() && !WednesdayReceiver.getAuthentificationManager().haveIdentity(1))
					showError(1, R.string.voucher_error_no3g);
				else
					showError(1, R.string.voucher_error_offline);
			}
		}
	}

	private void doOrderInternetCoupon() {
		// The internet order flow: reuse a stored coupon, or validate the form, save the email
		// preference and start authentication.
		CouponInfo coupon = this.wednesdayCore.loadCoupon(2);

		if (coupon.isValid()) {
			onCoupon(coupon);
		} else {
			if (WednesdayReceiver.isOnline()) {
				showView(2, loadingView);

				// The form values are read after the loading panel is shown. showView only changes
				// visibility, so the hidden fields still hold their text.
				final boolean reminderMe = internetViewHolder.coupon_remember_me
						.isChecked();
				final String email = internetViewHolder.coupon_order_mail_address
						.getEditableText().toString();
				final String password = internetViewHolder.coupon_order_password
						.getEditableText().toString();
				// The email is lower-cased before checking, saving and sending, and the
				// saved-email comparison below is case-insensitive.
				String emailLower = email.toLowerCase();

				// Rejects addresses whose local part is exactly ten digits. For example,
				// 0123456789@host gives true and leads to the mail error, while a1234567890@host
				// gives false.
				boolean mobile = emailLower.matches("^([0-9]{10})\\@.+");
				
				if (OrangeTools.INSTANCE.checkEmail(emailLower) && !mobile) {
					// The saved email is read before it is overwritten below, because the
					// placeholder check compares against the value saved earlier.
					String saveEmail = WednesdayReceiver.getPreferences(this)
							.getEmail();

					if (reminderMe) {
						WednesdayReceiver.getPreferences(this).setEmail(emailLower);
					} else {
						WednesdayReceiver.getPreferences(this).setEmail(null);
					}
					// The email preference is saved before authentication starts, so it is kept
					// even if authentication fails.
					WednesdayReceiver.getPreferences(this).save(this);

					// The placeholder password together with the same email as before reuses the
					// stored identity. Any other pair is sent as typed, along with the remember-me
					// choice.
					if (FAKE_PASSWORD.equals(password) && emailLower.equalsIgnoreCase(saveEmail)) {
						wednesdayCore.authenticateWithLastEmail();
					} else {
						wednesdayCore
								.authenticateWithEmail(emailLower, password, reminderMe);
					}
				} else {
					showError(2, R.string.voucher_internet_order_error_mail);
				}
			} else {
				showError(2, R.string.voucher_error_offline);
			}
		}
	}

	private void showError(int nature, String string) {
		// A null or empty message falls back to the generic technical error text.
		if (TextUtils.isEmpty(string)) {
			string = getString(R.string.voucher_generic_technical_error);
		}

		// The error panel is inflated on first use. showView then makes it current, and the Back
		// key uses that to return to the tab's overview.
		if (errorView == null) {
			errorViewStub = (ViewStub) findViewById(R.id.voucher_error_message_stub);
			errorViewStub.inflate();
			errorView = this.findViewById(R.id.voucher_error_message_view);
		}
		showView(nature, errorView);
		// Looked up after inflation because the message view and the community button sit inside
		// the error panel.
		voucher_error_message = (TextView) findViewById(R.id.voucher_error_message);
		voucher_error_message.setText(string);
		btCommunaute = (Button) findViewById(R.id.capping_bt_communaute_error);
		btCommunaute.setOnClickListener(this);
	}

	private void showError(int nature, int iOrderFailed) {
		showError(nature, getResources().getString(iOrderFailed));
	}

	private void showPopupInviteFriends() {
		// With telephony, the user chooses SMS or mail from a popup. Without it, mail is sent at
		// once. Both paths depend on a valid coupon existing.
		if (WednesdayReceiver.isDeviceHasTelephony(this)) {
			// deux options d'envoi reconnus
			final String[] listItems = new String[] {
					getResources().getString(R.string.voucher_send_by_sms),
					getResources().getString(R.string.voucher_send_by_mail)
					};

			final ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.list_item,
					listItems);

			// Popup id 8 and the item order, SMS at 0 and mail at 1, must match the switch in
			// onPopupItemClick.
			PopupTools myPopup = PopupTools.getInstance();
			myPopup.popupListView(
					8, this,
					this,
					getResources().getString(R.string.voucher_send_by_titre), adp, null, getResources().getString(R.string.voucher_send_by_cancel));
		} else {
			// No telephony available, only mail
			final MessageToSend message = prepareMessageToSend();
			// With no valid coupon on the selected tab, nothing is sent and no feedback is given.
			if (message != null) {
				Divers.sendMail(this, message.getSubMessage(), message.getMessage());
			}
		}
	}

	@Override
	public void onPopupItemClick(int id, AdapterView<?> parent, View view,
			int position, Object itemObject) {
		// The app-wide flag is set before the id is checked, so it is set for every popup item.
		WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);

		// Position 0 sends by SMS and position 1 by mail, matching the list built in
		// showPopupInviteFriends.
		switch (id) {
		case 8:
			final MessageToSend message = prepareMessageToSend();
			if (message != null) {
				switch (position) {
				case 0:
					Divers.sendSMS(this, message.getMessage());
					break;
				case 1:
					Divers.sendMail(this, message.getSubMessage(), message
							.getMessage());
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This returns null when the selected tab has no valid coupon; both callers check for that.
	 */
	private MessageToSend prepareMessageToSend() {
		// The coupon is taken from the selected tab: nature 2 for internet, nature 1 otherwise.
		MessageToSend ret = null;
		CouponInfo coupon = null;

		if (segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
			coupon = this.wednesdayCore.loadCoupon(2);
		} else {
			coupon = this.wednesdayCore.loadCoupon(1);
		}
		// The message and the subject both put the coupon's date, formatted by getDateJMA, into
		// their format strings.
		if (coupon != null && coupon.isValid()) {
			final String msg = String
					.format(getString(R.string.voucher_invitation_message), coupon
							.getDateJMA(this));

			final String sub = String
					.format(getString(R.string.voucher_invitation_subject), coupon
							.getDateJMA(this));

			ret = new MessageToSend(msg, sub);
		}
		return ret;
	}

	@Override
	public FacebookSharingInfo getFacebookSharingInfo() {
		// Builds the Facebook share data from resource strings and a fixed image URL. None of it
		// depends on the current coupon.
		FacebookSharingInfo facebookSharingInfo = new FacebookSharingInfo();

		facebookSharingInfo.mTitle = this.getResources().getString(
				R.string.facebook_voucher_title);
		facebookSharingInfo.mHomeLink = this.getResources().getString(
				R.string.facebook_voucher_caption);
		facebookSharingInfo.mImgUrl = "http://media.example/img/defaut_FB.png";
		facebookSharingInfo.mUrl = this.getResources().getString(R.string.share_cineday_link);
		return facebookSharingInfo;

	}

	@Override
	public String getTweet() {
		// The tweet is built from the tweet text and the share link. The third argument is passed
		// as null.
		String ret = CinedayTools.formatTweetText(
				getResources().getString(R.string.twitter_tweet_text),
				getResources().getString(R.string.share_cineday_link), null);

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Branches are tried in order, and the first one that matches the current panel wins.
		// Branches that return true consume the key, and the rest still pass it on to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// An open login form is closed first: the capping refresh hides it and shows the
			// capping panels again.
			if(isAuthentFormDisplayed){
				refreshInternetCapping();
				isAuthentFormDisplayed = false;		
			}
			else if (moreView != null && currentView == moreView.getId()) {
				// From more or conditions, the view slides back to the more-info panel, which
				// becomes current with its button listeners restored.
				MyAnimation.runMyAnimationOn(this, moreView, R.anim.push_right_out,
						moreInfosView, R.anim.push_right_in);
				setMoreInfosViewAsCurrent();
			} else if (conditionView != null
					&& currentView == conditionView.getId()) {
				MyAnimation.runMyAnimationOn(this, conditionView, R.anim.push_right_out,
						moreInfosView, R.anim.push_right_in);
				setMoreInfosViewAsCurrent();
			} else if (moreInfosView != null
					&& currentView == moreInfosView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_mobile) {
				// From more info, Back returns to the coupon panel when a valid coupon is stored,
				// and to the overview otherwise, using the selected tab's nature.
				CouponInfo coupon = this.wednesdayCore.loadCoupon(1);
				if (coupon.isValid()) {
					showViewWithAnim(1, couponMobileView, true);
				} else {
					showViewWithAnim(1, overviewMobileView, true);					
				}
				GstatUtils.sendEvent(this, "/mescodes/mobile");
			} else if (moreInfosView != null
					&& currentView == moreInfosView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
				CouponInfo coupon = this.wednesdayCore.loadCoupon(2);
				if (coupon.isValid()) {
					showViewWithAnim(2, couponInternetView, true);
				} else {
					showViewWithAnim(2, overviewInternetView, true);					
				}
				GstatUtils.sendEvent(this, "/mescodes/internet");
			} else if (errorView != null
					&& currentView == errorView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_mobile) {
				
				// The overview is rebuilt if missing, so the slide back from the error panel has a
				// target.
				if(overviewMobileView == null)
					initMobileViewHolder();
				
				// The slide starts from the error panel. showViewWithAnim then hides every panel
				// and makes the overview visible and current.
				MyAnimation.runMyAnimationOn(this, errorView, R.anim.push_right_out,
						overviewMobileView, R.anim.push_right_in);
				
				showViewWithAnim(1, overviewMobileView, true);
				GstatUtils.sendEvent(this, "/mescodes/mobile");
			} else if (errorView != null
					&& currentView == errorView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
				
				if(overviewInternetView == null)
					initInternetViewHolder();
				
				MyAnimation.runMyAnimationOn(this, errorView, R.anim.push_right_out,
						overviewInternetView, R.anim.push_right_in);
				
				showViewWithAnim(2, overviewInternetView, true);
				GstatUtils.sendEvent(this, "/mescodes/internet");
			} else if (loadingView != null
					&& currentView == loadingView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_mobile) {

				if (overviewMobileView == null)
					initMobileViewHolder();
				
				MyAnimation.runMyAnimationOn(this, loadingView, R.anim.push_right_out,
						overviewMobileView, R.anim.push_right_in);
				
				showViewWithAnim(1, overviewMobileView,
						true);
				GstatUtils.sendEvent(this, "/mescodes/mobile");
				
			} else if (loadingView != null
					&& currentView == loadingView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {

				if (overviewInternetView == null)
					initInternetViewHolder();				
				
				MyAnimation.runMyAnimationOn(this, loadingView, R.anim.push_right_out,
						overviewInternetView, R.anim.push_right_in);
				
				showViewWithAnim(2,
						overviewInternetView, true);
				GstatUtils.sendEvent(this, "/mescodes/internet");
				
			} else if (couponMobileView != null
					&& currentView == couponMobileView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_mobile) {
				// On a top-level panel, the coupon or overview of either tab, Back leaves the app
				// and consumes the key.
				quitteApp();
				return true;

			} else if (couponInternetView != null
					&& currentView == couponInternetView.getId()
					&& segmentedBar.getSelectedBarId() == R.id.btn_coupon_internet) {
				quitteApp();
				return true;
			}
			// sur les vues d'accueil, on quitte l'application
			else if (overviewMobileView != null
					&& currentView == overviewMobileView.getId()) {
				quitteApp();
				return true;

			} else if (overviewInternetView != null
					&& currentView == overviewInternetView.getId()) {
				quitteApp();
				return true;
			}
			break;

		default:
			break;
		}

		// Keys other than Back, and Back on an unmatched panel, go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ Vue de plus / condition
	 * ------------------------------------------------------------------------
	 * ------
	 */
	private void doRefreshMore() {
		// The network fetch runs on a new thread, and only the result crosses back through
		// hExplanations. Offline, a local ConditionsInfo holding only the no-network explanation
		// is sent instead.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (WednesdayReceiver.isOnline()) {
					ConditionsInfo conditionsInfo = WednesdayReceiver.getErableManager().getCGU();

					// The message obj carries the ConditionsInfo. A null result from getCGU
					// reaches the handler as a null obj and shows the backend error.
					Message message = new Message();
					message.obj = conditionsInfo;
					hExplanations.sendMessage(message);
				} else {
					ConditionsInfo offLineExplanationInfo = new ConditionsInfo();
					offLineExplanationInfo.setExplanations(getText(R.string.generic_no_network_error)
							.toString());

					Message message = new Message();
					message.obj = offLineExplanationInfo;
					hExplanations.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * it runs on the thread that constructs the activity. It reads moreView, which onClick
	 * inflates before starting the fetch.
	 */
	private Handler hExplanations = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView tv_voucher_more_text = (TextView) moreView.findViewById(R.id.tv_voucher_more_text);

			// The instanceof test also rejects null, and only a ConditionsInfo is shown, trimmed.
			if ((msg.obj != null) && (msg.obj instanceof ConditionsInfo)) {
				ConditionsInfo conditionsInfo = (ConditionsInfo) msg.obj;
				tv_voucher_more_text.setText(conditionsInfo.getExplanations()
						.trim());
			} else {
				tv_voucher_more_text.setText(R.string.generic_backend_error);
			}
		}
	};

	/**
	 * Same background pattern as doRefreshMore, but it fills the conditions text and sends the
	 * result to hConditions.
	 */
	private void doRefreshCondition() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (WednesdayReceiver.isOnline()) {
					ConditionsInfo conditionsInfo = WednesdayReceiver.getErableManager().getCGU();

					Message message = new Message();
					message.obj = conditionsInfo;
					hConditions.sendMessage(message);
				} else {
					ConditionsInfo offLineConditionsInfo = new ConditionsInfo();
					offLineConditionsInfo.setConditions(getText(R.string.generic_no_network_error)
							.toString());

					Message message = new Message();
					message.obj = offLineConditionsInfo;
					hConditions.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Like hExplanations but for the conditions panel. It depends on conditionView having been
	 * inflated before doRefreshCondition ran.
	 */
	private Handler hConditions = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView tv_voucher_condition_text = (TextView) conditionView.findViewById(R.id.tv_voucher_condition_text);

			if ((msg.obj != null) && (msg.obj instanceof ConditionsInfo)) {
				ConditionsInfo conditionsInfo = (ConditionsInfo) msg.obj;
				tv_voucher_condition_text.setText(conditionsInfo
						.getConditions().trim());
			} else {
				tv_voucher_condition_text.setText(R.string.generic_backend_error);
			}
		}
	};

	/**
	 * Cached views of the mobile overview panel, filled once by initMobileViewHolder and also
	 * stored as that panel's tag.
	 */
	private static class MobileViewHolder {
		public View couponTitle;
		public Button btInfos;

		public Button btOrderCouponMobile;

		public View coupon_capping_ok;
		public TextView tvPlace_disponible_text_nb_coupon;

		public View coupon_capping_ko;
		public TextView tvPlace_plus_de_code_ce_mardi;
		public Button btCommunauteMobile;

		public View coupon_capping_wrong_periode;
		public TextView capping_wrong_periode_text;

		public TextView tvPlace_disponible_text_nb_coupon_wrong_period;
		public TextView tvPlace_disponible_text_wrong_period;

		public View coupon_capping_error;
		public TextView capping_error_text;

		public View coupon_erable_init_error;
		public View coupon_capping_3g_mode;
	}

	/**
	 * Cached views of the internet overview panel, including the login form, filled by
	 * initInternetViewHolder and stored as its tag.
	 */
	private static class InternetViewHolder {
		public View couponTitle;
		public Button btInfos;

		public TextView tvCoupon_order_error_text;
		public TextView tvCouponInternetAuthentTitle;
		public Button btOrderCouponInternet;
		public Button btAuthentInternet;

		public TextView btLostPassword;

		public LinearLayout llBlocLoginInternet;

		public EditText coupon_order_mail_address;
		public EditText coupon_order_password;

		public CheckBox coupon_remember_me;


		public View coupon_capping_ok;
		public View coupon_capping_authent;
		public TextView tvPlace_disponible_text_nb_coupon;
		
		public View coupon_capping_ko;
		public TextView tvPlace_plus_de_code_ce_mardi;
		public Button btCommunauteInternet;
		
		public View coupon_capping_wrong_periode;
		public TextView capping_wrong_periode_text;
		public TextView tvPlace_disponible_text_nb_coupon_wrong_period;
		public TextView tvPlace_disponible_text_wrong_period;
		
		public View coupon_capping_error;
		public TextView capping_error_text;
		
		public View coupon_erable_init_error;

	}

	// mot de passe factice affiché quand l'identité internet est mémorisée
	private static final String FAKE_PASSWORD = "4-8-15-16-23-42";

	/**
	 * Runs on the UI thread. Success asks the core for the coupon of that nature, and failure
	 * shows an error on the matching tab.
	 */
	@Override
	public void onCouponAuthenticateResponse(final int nature,
			final boolean success, final int errorCode) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (success) {

					// The loading panel stays on screen while the coupon request runs.
					wednesdayCore.getCoupon(nature);

				} else {
					switch (nature) {
					case 1:
						showError(nature,
								getString(R.string.voucher_generic_technical_error));
						break;

					case 2:
						// A failed internet login clears the password, which also disables the
						// order button through the password watcher. Code 403 gets the credentials
						// message, and any other code gets the generic one.
						internetViewHolder.coupon_order_password
								.setText(null);
						if (errorCode == 403) {
							showError(nature,
									getString(R.string.voucher_order_error_credential));
						} else {
							showError(nature,
									getString(R.string.voucher_generic_technical_error));
						}
						break;
					}
				}
			}

		});

	}

	/**
	 * Clears the password on every email change, including the setText calls made while
	 * prefilling. Because of this, the placeholder password can only stay next to the email it was
	 * prefilled with.
	 */
	TextWatcher emailTextWatcherListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the password fires passwordTextWatcherListener, so the order button is
			// re-checked as well.
			internetViewHolder.coupon_order_password.setText(null);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Re-checks the order button after each password change, using the current email too.
	 */
	TextWatcher passwordTextWatcherListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			updateInternetButtonState();
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.coupon_remember_me:
			// The remember-me choice is saved as soon as it changes, independently of any order
			// attempt.
			WednesdayReceiver.getPreferences(this).setReminderMe(isChecked);
			WednesdayReceiver.getPreferences(this).save(this);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long clicks on any other view return false and are not consumed.
		boolean ret = false;
		switch (v.getId()) {
		case R.id.voucher_coupon_number:
		case R.id.big_qrcode_voucher_number:
			try {
				// Uses the older text ClipboardManager to copy the coupon number shown in the
				// pressed TextView. Any exception is ignored and no toast is shown.
				ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				TextView showTextParam = (TextView) v;
				manager.setText(showTextParam.getText());
				showCinedayToast(
						getResources()
								.getString(
										R.string.voucher_code_copy_to_clipboard),
						Toast.LENGTH_SHORT);

			} catch (Exception e) {

			}
			// The long click is consumed even when copying failed.
			ret = true;
			break;

		}
		return (ret);
	}

	@Override
	public void onCappingRefresh() {
		// New capping data refreshes both overview panels, posted to the handler since the call
		// may come from another thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				refreshMobileCapping();
				refreshInternetCapping();
			}
		});

	}

}
