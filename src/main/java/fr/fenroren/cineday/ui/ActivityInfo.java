/*
 * Drives an information screen whose pages (overview, about, access rights, legal notice, terms,
 * app catalog) are inflated from ViewStubs on first use and slid in and out with MyAnimation. A
 * page button click shows its page and records the page id in currentView; the back key reads
 * currentView to slide one level back, and only the top level falls through to default back
 * handling. The share URL and access rights are read on worker threads and handed to main-thread
 * Handlers, which enable the recommend button or fill the rights text. The catalog page reports
 * progress and results through listener callbacks that drive one ProgressDialog and an error
 * popup.
 */
package fr.fenroren.cineday.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.StateListener;
import com.orange.appsplus.widget.AppsPlusManager;
import com.orange.d4m.classical.ui.popup.PopupTools;
import com.orange.d4m.menu.Menu;

import fr.fenroren.cineday.Config;
import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.ErableRightsInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.tools.Divers;
import fr.fenroren.d4m.tools.OrangeTools;

/**
 * Acts as its own click listener, catalog state listener and progress-dialog cancel listener, so
 * all three kinds of events arrive on this one instance.
 */
public class ActivityInfo extends GenericActivity implements View.OnClickListener, StateListener, DialogInterface.OnCancelListener {

    /**
     * Each page keeps its View and the ViewStub it comes from; a null View means the stub still
     * has to be inflated before the page can be shown.
     */
    View overviewView;
    ViewStub overviewViewStub;

    View aboutView;
    ViewStub aboutViewStub;

    View accesrightsView;
    ViewStub accesrightsViewStub;

    View legalnoticeView;
    ViewStub legalnoticeViewStub;

    View cguView;
    ViewStub cguViewStub;

    View appplusView;
    ViewStub appplusViewStub;

    /**
     * Id of the page now on screen; onKeyDown compares it with each non-null page's id to choose
     * which slide back to run.
     */
    int currentView;

    RelativeLayout infos_bt_acces_rights;
    RelativeLayout infos_bt_about;
    RelativeLayout infos_bt_legalnotice;
    RelativeLayout infos_bt_cgu;
    RelativeLayout infos_bt_app_plus;
    RelativeLayout infos_more_on_internet;
    Button infos_recomand_friend;
    RelativeLayout info_waiting;

    CheckedTextView collectInformationsChk;

    TextView tv_acces_rights;


    /**
     * Cleared when a catalog load starts in onStartTask or onClick, and set only on result code
     * 512 in onTaskResult.
     */
    private boolean mCatalogLoaded;
    private AppsPlusManager mCatalog;
    /**
     * Single progress dialog shared by onStartTask, onProgress and onTaskResult; it is null
     * whenever none is open.
     */
    private ProgressDialog mProgress;
    /**
     * Written by the worker thread in showLinks and read on the main thread by hApplicationUrlInfo
     * and the recommend click.
     */
    private String mApplicationUrl;

    /**
     * Built while the activity is constructed, so it delivers messages from the showLinks worker
     * on the main thread, where the button can be touched; the empty message carries no data and
     * the URL is read from the field.
     */
    private Handler hApplicationUrlInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!TextUtils.isEmpty(mApplicationUrl)) {
                infos_recomand_friend.setEnabled(true);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infos);


        // Pages already present in the layout are picked up here; any still behind a stub remain
        // null.
        overviewView = findViewById(R.id.infos_overview);
        aboutView = findViewById(R.id.infos_about);
        accesrightsView = findViewById(R.id.infos_acces_rights);
        legalnoticeView = findViewById(R.id.infos_legalnotice);
        cguView = findViewById(R.id.infos_cgu);
        appplusView = findViewById(R.id.infos_app_plus);

        // The overview is the starting page and the only one inflated eagerly; back presses while
        // it is shown match no page branch and reach the default handling.
        if (overviewView == null) {
            overviewViewStub = (ViewStub) findViewById(R.id.infos_overview_stub);
            overviewViewStub.inflate();
            overviewView = findViewById(R.id.infos_overview);
            currentView = overviewView.getId();
        }

        infos_bt_acces_rights = (RelativeLayout) findViewById(R.id.infos_bt_acces_rights);
        infos_bt_acces_rights.setOnClickListener(this);

        infos_bt_about = (RelativeLayout) findViewById(R.id.infos_bt_about);
        infos_bt_about.setOnClickListener(this);

        infos_bt_app_plus = (RelativeLayout) findViewById(R.id.infos_bt_app_plus);
        infos_bt_app_plus.setOnClickListener(this);

        infos_recomand_friend = (Button) findViewById(R.id.infos_recomand_friend);
        infos_recomand_friend.setOnClickListener(this);

        infos_more_on_internet = (RelativeLayout) findViewById(R.id.infos_bt_more_on_internet);
        infos_more_on_internet.setOnClickListener(this);

        // The checkbox starts from the stored statistics preference; later clicks toggle it in
        // onClick.
        collectInformationsChk = (CheckedTextView)findViewById(R.id.chk_collect_infos);
        collectInformationsChk.setChecked(WednesdayApp.getInstance().isGstatEnabled());
        collectInformationsChk.setOnClickListener(this);

        changeButtonsState();

        //Mettre a jour que l'ecran a été affiché une fois
        WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);

    }


    /**
     * Access rights and the web link both need a connection, so they are enabled only when
     * connected; the other buttons stay usable offline.
     */
    private void changeButtonsState() {
        if (WednesdayReceiver.isConnected()) {
            infos_bt_acces_rights.setEnabled(true);
            infos_more_on_internet.setEnabled(true);
        } else {
            infos_bt_acces_rights.setEnabled(false);
            infos_more_on_internet.setEnabled(false);
        }
    }



    /**
     * Every resume fetches the share URL again, rebinds the listeners dropped by the last click
     * and re-checks connectivity.
     */
    @Override
    public void onResume() {
        WednesdayApp.getInstance().setNeedRefreshInit(false);
        super.onResume();
        showLinks();
        addAllButtonClickListner();
        changeButtonsState();

    }

    /**
     * Called at the start of onClick so taps arriving before the listeners are rebound are
     * ignored; onResume, onKeyDown and the checkbox case rebind them.
     */
    private void removeAllButtonClickListner() {
        infos_bt_acces_rights.setOnClickListener(null);
        infos_bt_about.setOnClickListener(null);
        infos_bt_app_plus.setOnClickListener(null);
        infos_recomand_friend.setOnClickListener(null);
        infos_more_on_internet.setOnClickListener(null);
    }

    private void addAllButtonClickListner() {
        infos_bt_acces_rights.setOnClickListener(this);
        infos_bt_about.setOnClickListener(this);
        infos_bt_app_plus.setOnClickListener(this);
        infos_recomand_friend.setOnClickListener(this);
        infos_more_on_internet.setOnClickListener(this);
    }


    /**
     * Page-switching branches leave listeners unbound until a key press or the next onResume; only
     * the checkbox branch rebinds them itself.
     */
    @Override
    public void onClick(View view) {
        removeAllButtonClickListner();
        switch (view.getId()) {
            case R.id.infos_bt_legalnotice:
                // Legal notice and terms are reached from the about page, so they slide in over
                // aboutView rather than over the overview.
                if (legalnoticeView == null) {
                    legalnoticeViewStub = (ViewStub) findViewById(R.id.infos_legalnotice_stub);
                    legalnoticeViewStub.inflate();
                    legalnoticeView = findViewById(R.id.infos_legalnotice);
                }
                MyAnimation.runMyAnimationOn(this, aboutView, R.anim.push_left_out, legalnoticeView, R.anim.push_left_in);
                currentView = legalnoticeView.getId();
                break;

            case R.id.infos_bt_cgu:
                if (cguView == null) {
                    cguViewStub = (ViewStub) findViewById(R.id.infos_cgu_stub);
                    cguViewStub.inflate();
                    cguView = findViewById(R.id.infos_cgu);
                }
                MyAnimation.runMyAnimationOn(this, aboutView, R.anim.push_left_out, cguView, R.anim.push_left_in);
                currentView = cguView.getId();
                break;

            // The share text only gets the link part once showLinks has found a URL; without it
            // the message is the first text alone.
            case R.id.infos_recomand_friend:
                GstatUtils.sendEvent(this, "/info/ami");
                String msg = getString(R.string.infos_recomand_friend_sms1);
                if (!TextUtils.isEmpty(mApplicationUrl)) {
                    msg += " " + String.format(getString(R.string.infos_recomand_friend_sms2), mApplicationUrl);
                }

                // Devices without telephony get a mail chooser carrying the same text instead of
                // the SMS screen.
                if (WednesdayReceiver.isDeviceHasTelephony(ActivityInfo.this)) {
                    Divers.sendSMS(ActivityInfo.this, msg);
                } else {
                    //Pas de sms , on envoi par mail
                    String subject = getString(R.string.infos_recomand_friend_mail_subject);
                    Divers.sendMail(ActivityInfo.this, subject, msg);
                }
                break;

            case R.id.infos_bt_about:
                if (aboutView == null) {
                    aboutViewStub = (ViewStub) findViewById(R.id.infos_about_stub);
                    aboutViewStub.inflate();
                    aboutView = findViewById(R.id.infos_about);
                }
                MyAnimation.runMyAnimationOn(this, overviewView, R.anim.push_left_out, aboutView, R.anim.push_left_in);
                currentView = aboutView.getId();

                // The version label and the legal notice and terms buttons live inside the about
                // page, so they can be looked up only after it is inflated; they are looked up and
                // bound again on each visit.
                TextView infos_version = (TextView) findViewById(R.id.infos_version);
                infos_version.setText("version " + OrangeTools.INSTANCE.getVersion(this));
                infos_bt_legalnotice = (RelativeLayout) findViewById(R.id.infos_bt_legalnotice);
                infos_bt_legalnotice.setOnClickListener(this);
                infos_bt_cgu = (RelativeLayout) findViewById(R.id.infos_bt_cgu);
                infos_bt_cgu.setOnClickListener(this);
                break;

            case R.id.infos_bt_acces_rights:
                if (accesrightsView == null) {
                    accesrightsViewStub = (ViewStub) findViewById(R.id.infos_acces_rights_stub);
                    accesrightsViewStub.inflate();
                    accesrightsView = findViewById(R.id.infos_acces_rights);
                    // The spinner and rights text are looked up once after inflation and reused on
                    // later visits.
                    info_waiting = (RelativeLayout) accesrightsView.findViewById(R.id.info_waiting);
                    tv_acces_rights = (TextView) accesrightsView.findViewById(R.id.info_acces_rights);
                }
                // The spinner stays visible and the text hidden until hAccessRights receives the
                // rights from the worker thread.
                info_waiting.setVisibility(View.VISIBLE);
                tv_acces_rights.setVisibility(View.GONE);
                showAccessRights();
                MyAnimation.runMyAnimationOn(this, overviewView, R.anim.push_left_out, accesrightsView, R.anim.push_left_in);
                currentView = accesrightsView.getId();
                break;

            case R.id.infos_bt_app_plus:
                GstatUtils.sendEvent(this, "/info/plus-dapp");
                if (appplusView == null) {
                    appplusViewStub = (ViewStub) findViewById(R.id.infos_app_plus_stub);
                    appplusViewStub.inflate();
                    appplusView = findViewById(R.id.infos_app_plus);
                }

                // A new catalog instance is created on each visit, attached to the page's frame,
                // and reports its states back to this activity.
                mCatalogLoaded = false;
                AppsPlusManager.setItemBackground(R.drawable.list_selector_background);

                mCatalog = AppsPlusManager.createInstance((FrameLayout) appplusView.findViewById(R.id.main_content));
                mCatalog.setCatalogUrl(Config.getCatalogUrl());
                mCatalog.setStateListener(this);
                MyAnimation.runMyAnimationOn(this, overviewView, R.anim.push_left_out, appplusView, R.anim.push_left_in);
                currentView = appplusView.getId();
                if (!mCatalogLoaded) {
                    mCatalog.initCatalog();
                }
                break;

            case R.id.infos_bt_more_on_internet:
                GstatUtils.sendEvent(this, "/info/renvoiehpinternet");
                // Opens the web page in ActivityNavigator, passing the address under the extra key
                // URL.
                Intent intent = new Intent(this, ActivityNavigator.class);
                intent.putExtra("URL", getString(R.string.infos_more_on_internet_url));
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);

                break;

            // The checked state is flipped by hand and then saved; listeners are rebound at once
            // because no page change follows this click.
            case R.id.chk_collect_infos:
                if (collectInformationsChk.isChecked()) {
                    collectInformationsChk.setChecked(false);
                } else {
                    collectInformationsChk.setChecked(true);
                }
                WednesdayApp.getInstance().updateGstatPref(collectInformationsChk.isChecked());
                addAllButtonClickListner();
                break;


            default:
                break;
        }

    }


    /**
     * Back steps one level up: legal notice or terms go to about, and about, access rights or
     * catalog go to the overview. Every key rebinds the click listeners first, and back returns
     * true unless the top-level branch hands the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        addAllButtonClickListner();

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (legalnoticeView != null && currentView == legalnoticeView.getId()) {
                    MyAnimation.runMyAnimationOn(this, legalnoticeView, R.anim.push_right_out, aboutView, R.anim.push_right_in);
                    currentView = aboutView.getId();
                } else if (cguView != null && currentView == cguView.getId()) {
                    MyAnimation.runMyAnimationOn(this, cguView, R.anim.push_right_out, aboutView, R.anim.push_right_in);
                    currentView = aboutView.getId();
                } else if (aboutView != null && currentView == aboutView.getId()) {
                    MyAnimation.runMyAnimationOn(this, aboutView, R.anim.push_right_out, overviewView, R.anim.push_right_in);
                    currentView = overviewView.getId();
                } else if (accesrightsView != null && currentView == accesrightsView.getId()) {
                    MyAnimation.runMyAnimationOn(this, accesrightsView, R.anim.push_right_out, overviewView, R.anim.push_right_in);
                    currentView = overviewView.getId();
                } else if (appplusView != null && currentView == appplusView.getId()) {
                    // The catalog gets first use of back for its own navigation; only when back()
                    // returns false does the page slide out to the overview.
                    if (mCatalog != null && !mCatalog.back()) {
                        MyAnimation.runMyAnimationOn(this, appplusView, R.anim.push_right_out, overviewView, R.anim.push_right_in);
                        currentView = overviewView.getId();
                    }
                } else {
                    // Vue principale : traitement standard de la touche retour
                    theInterstitialHasBeenDisplayed();
                    ret = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void theInterstitialHasBeenDisplayed() {
        //Mettre a jour que l'ecran a été affiché une fois
        WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
    }

    /**
     * Disables the recommend button first, then reads the share URL off the main thread; if no URL
     * is found, the button stays disabled until a later call finds one.
     */
    private void showLinks() {
        infos_recomand_friend.setEnabled(false);

        new Thread(new Runnable() {
            public void run() {
                if (WednesdayReceiver.getErableInfo() != null) {
                    if (WednesdayReceiver.getErableInfo().getErableConfigurationInfo() != null) {
                        if (!TextUtils.isEmpty(WednesdayReceiver.getErableInfo().getErableConfigurationInfo().getShareUrl())) {
                            mApplicationUrl = WednesdayReceiver.getErableInfo().getErableConfigurationInfo().getShareUrl();
                            hApplicationUrlInfo.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Fetches the rights on a worker thread and always posts the result to hAccessRights, even
     * when it is null.
     */
    private void showAccessRights() {
        new Thread(new Runnable() {
            public void run() {
                ErableRightsInfo erableRightsInfo = WednesdayReceiver.getErableManager().getRights();
                Message m = new Message();
                m.obj = erableRightsInfo;
                hAccessRights.sendMessage(m);
            }
        }).start();
    }


    /**
     * Runs on the main thread after showAccessRights, which onClick calls only once
     * accesrightsView is inflated; the spinner is hidden and the text shown whatever the outcome.
     */
    private Handler hAccessRights = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_acces_rights = (TextView) accesrightsView.findViewById(R.id.info_acces_rights);
            tv_acces_rights.setVisibility(View.VISIBLE);
            info_waiting = (RelativeLayout) accesrightsView.findViewById(R.id.info_waiting);
            info_waiting.setVisibility(View.GONE);
            // Connectivity is checked at display time, so being offline shows the no-network text
            // even if rights arrived. Online, a message "A\r\nB" becomes "A\nB\n" after the added
            // newline and removeStrangesChars; rights without a message show empty text.
            if (WednesdayReceiver.isOnline()) {
                if (msg.obj != null && msg.obj instanceof ErableRightsInfo) {
                    ErableRightsInfo erableRightsInfo = (ErableRightsInfo) msg.obj;
                    if (erableRightsInfo != null) {
                        String text = "";
                        if (erableRightsInfo.getMessage() != null) {
                            text += erableRightsInfo.getMessage();
                            text += "\n";

                        }
                        tv_acces_rights.setText(Divers.removeStrangesChars(text));
                    } else {
                        tv_acces_rights.setText(R.string.generic_backend_error);
                    }
                } else {
                    tv_acces_rights.setText(R.string.generic_backend_error);
                }
            } else {
                tv_acces_rights.setText(R.string.generic_no_network_error);
            }

        }
    };

    /**
     * Repeats the onResume refresh through handler.post, so it runs later on that handler's thread
     * rather than inside this callback.
     */
    @Override
    public void onOnlineModeChanged(boolean online) {
        handler.post(new Runnable() {
            public void run() {
                showLinks();
                addAllButtonClickListner();
                changeButtonsState();
            }
        });
        super.onOnlineModeChanged(online);
    }

    /**
     * Only menu item 40 is offered; selecting it sets the interstitial flag and closes the screen.
     */
    @Override
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);
        menu.hideAllItems();
        menu.showItems(40);
    }

    @Override
    public void onMenuItemSelected(Menu menu, int menuItem) {
        switch (menuItem) {
            case 40:
                theInterstitialHasBeenDisplayed();
                finish();
                break;
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    // GESTION ORANGE SHOP
    //////////////////////////////////////////////////////////////////////////////


    @Override
    public void onProgress(int pCode) {
        // Turns the progress code into message text via AppsPlusStates; nothing happens when no
        // dialog is open.
        if (mProgress != null) {
            mProgress.setMessage(getResources().getText(AppsPlusStates.getMessage(pCode)));
        }
    }

    /**
     * Registered as the cancel listener of the cancelable progress dialog, so cancelling the
     * dialog cancels the running catalog task.
     */
    public void onCancel(DialogInterface pDialog) {
        mCatalog.cancel();
    }

    /**
     * For task 1, result 518 unloads the catalog and, once the dialog is dismissed, runs the same
     * slide-back as a back press; a zero result or another task only dismisses the dialog.
     */
    @Override
    public void onTaskResult(int pTaskCode, int pResultCode) {
        boolean bMustGoBacktoInfos = false;
        if (pTaskCode == 1) {
            if (pResultCode != 0) {
                if (pResultCode == 512) {
                    mCatalogLoaded = true;
                }
                if (pResultCode == 518) {
                    mCatalogLoaded = false;
                    bMustGoBacktoInfos = true;
                }else {
                    //Message d'erreur
                    PopupTools.getInstance().popupError(
                            9,
                            ActivityInfo.this,
                            ActivityInfo.this,
                            getResources().getString(fr.fenroren.cineday.R.string.amp_error_titre),
                            getResources().getString(fr.fenroren.cineday.R.string.infos_app_plus_error),
                            null,
                            getResources().getString(fr.fenroren.cineday.R.string.amp_error_ok),
                            null,
                            false);

                }
            }
        }
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        // Back is simulated with a null event; whether the catalog page actually leaves still
        // depends on mCatalog.back().
        if (bMustGoBacktoInfos) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public void onStartTask(int pAction, String pInfo) {

        // Only actions 1 and 8 open a dialog, and only when none is showing, so repeated starts
        // reuse the open one; pInfo is appended to the message with no separator.
        if (pAction == 1
                || pAction == 8) {

            if ((mProgress == null) || !mProgress.isShowing()) {
                String msg = getResources().getString(AppsPlusStates.getMessage(pAction));
                if (pInfo != null) {
                    msg = msg + pInfo;
                }
                mProgress = ProgressDialog.show(this, getResources().getText(fr.fenroren.cineday.R.string.infos_app_plus_wait),
                        msg, true, true, this);
            }
            mCatalogLoaded = false;
        }
    }

    /**
     * Popup id 9 is the catalog error popup raised in onTaskResult, so its button closes the whole
     * screen.
     */
    @Override
    public void onPopupButtonClick(int id, View view, Object itemObject) {
        switch (id) {
            case 9:
                finish();
                break;



            default:
                break;
        }
        super.onPopupButtonClick(id, view, itemObject);
    }

    /**
     * showLinks runs again, enabling the recommend button if a share URL is now available.
     */
    @Override
    public void onErableInitComplete() {
        showLinks();
    }
}
