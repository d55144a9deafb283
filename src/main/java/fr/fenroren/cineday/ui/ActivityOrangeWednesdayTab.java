/*
 * Hosts the four main tabs (films, cinemas, vouchers, search) and drives the ad banner and
 * interstitial around them. Each tab change, resume, online-mode change or erable-init completion
 * re-checks the erable configuration and, if ads are allowed, records an ad request in adQueries.
 * If AdManager has no Google ad id yet, it starts AdManager.init with this activity as listener.
 * Otherwise the ad runs at once. onAdInitComplete(true) replays every recorded request in order
 * and empties the list. Deep-link extras "menuid" and "filmid", delivered via
 * onNewIntent/setIntent and read in onResume, choose the tab to show; a film id also rebuilds the
 * tabs so the search tab receives it.
 */
package fr.fenroren.cineday.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orange.d4m.socialnetwork.SocialNetworkManager;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.ad.AdManager;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.lib.component.tabbar.OrangeTabActivity;
import fr.fenroren.d4m.tools.Log;

import java.util.ArrayList;

/**
 * Fenêtre contenant les différents onglets de la mise en page principale : Films, Cinémas, Codes promo, Rechercher
 */
public class ActivityOrangeWednesdayTab extends OrangeTabActivity implements AdManager.IAdInitListener {

    /**
     * Job codes stored in adQueries and matched in onAdInitComplete. Only their distinctness
     * matters.
     */
    private static final int AD_REQUEST_INTERSTITIAL = 111;
    private static final int AD_REQUEST_BANNER = 222;
    /**
     * onTabChanged signals ads requests, but initialisation of erable or google ad may take a few seconds...
     * Then ArrayList adQueries remembers what ads need to be displayed when initialisation returns positive...
     */

    private TabHost tabHost;
    /**
     * Intent of the search tab, recreated by every initTabs call. initCurrentTab puts the "filmid"
     * extra on it before selecting that tab.
     */
    private Intent searchIntent;
    /**
     * Deep-link values read from intent extras in onResume. initCurrentTab consumes them and
     * resets them to null and 0.
     */
    private String dlFilmId;
    private int dlMenuId;
    private LinearLayout adLayout;
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Pending ad jobs in request order. Each qualifying displayAdBanner or callInterstitial call
     * appends one entry, even when AdManager is already initialised, so duplicates are possible.
     */
    private ArrayList<Integer> adQueries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_wednesday_tab);

        adLayout = (LinearLayout) findViewById(R.id.adLayout);

        tabHost = this.getTabHost();

        initTabs();

        // Created before displayAdBanner below, which appends to it.
        adQueries = new ArrayList<Integer>();

        tabHost.setCurrentTabByTag(MenuEnum.FILM.getName());
        displayAdBanner();

    }

    @Override
    public void onTabChanged(String tabId) {
        // Every tab switch asks for a banner again, so the banner can follow the new current tab
        // tag.
        super.onTabChanged(tabId);
        displayAdBanner();
    }

    /**
     * hygiene method that displays ad Banner according to erable configuration and google connectivity
     */
    public void displayAdBanner() {
        // The ad is requested only when erable info exists, the service is allowed, a
        // configuration exists and it enables ads. In any other case nothing is queued and the
        // banner is left as it is.
        if (WednesdayReceiver.getErableInfo() != null) {
            if (WednesdayReceiver.getErableInfo().isAllowedToUseService()
                    && WednesdayReceiver.getErableInfo().getErableConfigurationInfo() != null
                    && WednesdayReceiver.getErableInfo().getErableConfigurationInfo().isPubCinedayAvailable()) {

                adQueries.add(AD_REQUEST_BANNER);

                // A null Google ad id means AdManager is not initialised. The banner then waits in
                // adQueries until onAdInitComplete.
                if (AdManager.getInstance().getGoogleAdId() == null) {
                    Log.d("Cineday", "adQueries.add(AD_REQUEST_BANNER)");
                    AdManager.getInstance().init(getCurrentActivity(), this);
                } else {
                    runAdBanner();
                }
            }
        }
    }

    /**
     * hygiene method to hide ad Banner
     */
    public void hideAdBanner() {
        adLayout.setVisibility(View.GONE);
    }

    private void initCurrentTab() {
        MenuEnum tab = MenuEnum.FILM;
        // A film id takes priority over a menu id. Example: menuid=2 with no filmid selects
        // MenuEnum.fromId(2), or FILM if that returns null; any filmid selects SEARCH.
        if (dlFilmId != null) {
            // Rebuilding the tabs creates a fresh searchIntent and search tab, and the extra is
            // put on it before the tab is selected.
            tabHost.clearAllTabs();
            this.initTabs();
            this.searchIntent.putExtra("filmid", dlFilmId);
            tab = MenuEnum.SEARCH;
        } else if (dlMenuId > 0) {
            MenuEnum currentMenu = MenuEnum.fromId(dlMenuId);
            if (currentMenu != null) {
                tab = currentMenu;
            }
        }
        this.moveCurrentTab(tab);
        // Cleared so a later call without new extras falls back to FILM.
        dlFilmId = null;
        dlMenuId = 0;
    }

    public void moveCurrentTab(MenuEnum tab) {
        tabHost.setCurrentTabByTag(tab.getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SocialNetworkManager.getInstance().onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the new deep-link extras
        // instead of the old ones.
        setIntent(intent);
    }

    @Override
    public void onResume() {

        // Extras are read before super.onResume so the tab is chosen first. They are then removed
        // so resuming again does not re-apply the same link. getInt gives 0 for a missing
        // "menuid", which initCurrentTab treats as no menu.
        if (this.getIntent().getExtras() != null) {
            dlMenuId = this.getIntent().getExtras().getInt("menuid");
            dlFilmId = this.getIntent().getExtras().getString("filmid");
            this.getIntent().removeExtra("menuid");
            this.getIntent().removeExtra("filmid");
            this.initCurrentTab();
        }

        super.onResume();

        // ActivityPhotoGallery and ActivityPlayer set this flag to false in their onResume.
        // Returning from them therefore skips one erable recheck, and the flag is re-armed to true
        // for the next resume.
        if (WednesdayApp.getInstance().needRefreshInit()) {
            WednesdayReceiver.recheckErableInitAsync();
        } else {
            WednesdayApp.getInstance().setNeedRefreshInit(true);
        }

        callInterstitial();
    }

    private void initTabs() {
        Resources res = getResources(); // Resource object to get Drawables

        // Films tab
        Intent intent = new Intent().setClass(this, ActivityFilms.class);
        // Tabs are added in the order film, cinema, voucher, search. Each tag is the MenuEnum name
        // used by setCurrentTabByTag and by runAdBanner's current-tab tag.
        TabSpec filmsTabSpec = tabHost.newTabSpec(MenuEnum.FILM.getName())
                .setIndicator(getString(R.string.tab_films), res.getDrawable(R.drawable.tab_film_widget))
                .setContent(intent);
        tabHost.addTab(filmsTabSpec);

        // Cinémas tab
        intent = new Intent().setClass(this, ActivityCinema.class);
        TabSpec cinemaTabSpec = tabHost.newTabSpec(MenuEnum.CINEMA.getName())
                .setIndicator(getString(R.string.tab_cinema), res.getDrawable(R.drawable.tab_cinema_widget))
                .setContent(intent);
        tabHost.addTab(cinemaTabSpec);

        // Code Promo tab
        intent = new Intent().setClass(this, ActivityVoucher.class);
        TabSpec voucherTabSpec = tabHost.newTabSpec(MenuEnum.VOUCHER.getName())
                .setIndicator(getString(R.string.tab_voucher), res.getDrawable(R.drawable.tab_coupon_widget))
                .setContent(intent);
        tabHost.addTab(voucherTabSpec);

        // Recherche tab
        searchIntent = new Intent().setClass(this, ActivitySearch.class);
        TabSpec searchTabSpec = tabHost.newTabSpec(MenuEnum.SEARCH.getName())
                .setIndicator(getString(R.string.tab_search), res.getDrawable(R.drawable.tab_search_widget))
                .setContent(searchIntent);
        tabHost.addTab(searchTabSpec);

        // Tab widget children 0 to 3 follow the addTab order above. Every tab gets the text color
        // selector, but only tabs 1 to 3 get the tabhost_sel_widget background.
        TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv1.setTextColor(this.getResources().getColorStateList(R.color.tabhost_text_color_selector));
        tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_sel_widget));
        TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv2.setTextColor(this.getResources().getColorStateList(R.color.tabhost_text_color_selector));
        tabHost.getTabWidget().getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_sel_widget));
        TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        tv3.setTextColor(this.getResources().getColorStateList(R.color.tabhost_text_color_selector));
        tabHost.getTabWidget().getChildAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_sel_widget));
        TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        tv4.setTextColor(this.getResources().getColorStateList(R.color.tabhost_text_color_selector));

        // Called after all four tabs exist.
        this.setupTabActivity();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onOnlineModeChanged(boolean isOnline) {
        // The isOnline value is not used. Both ad kinds are simply re-requested whenever
        // connectivity changes.
        this.displayAdBanner();
        this.callInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cette fonction vérifie que les services Google Play sont disponibles sur l'appareil.
     */
    private void checkGooglePlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A user-recoverable status shows the Play Services error dialog tagged with
        // REQUEST_CODE_RECOVER_PLAY_SERVICES. Any other failure shows a toast and closes this
        // activity.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            } else {
                Toast.makeText(this, getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onErableInitComplete() {
        // Erable info may only now be available, so both ad requests are retried.
        this.displayAdBanner();
        this.callInterstitial();
    }

    /**
     * hygiene method that displays interstitial according to erable configuration and google connectivity
     */
    private void callInterstitial() {
        if (WednesdayReceiver.getErableInfo() != null) {
            if (WednesdayReceiver.getErableInfo().isAllowedToUseService()
                    && WednesdayReceiver.getErableInfo().getErableConfigurationInfo() != null
                    && WednesdayReceiver.getErableInfo().getErableConfigurationInfo().isPubCinedayAvailable()) {

                // Same gating and queueing as displayAdBanner, but with the interstitial job code.
                adQueries.add(AD_REQUEST_INTERSTITIAL);

                if (AdManager.getInstance().getGoogleAdId() == null) {
                    Log.d("Cineday", "adQueries.add(AD_REQUEST_INTERSTITIAL)");
                    AdManager.getInstance().init(getCurrentActivity(), this);
                } else {
                    Log.d("Cineday", "callInterstitial ---> runAdInterstitial");
                    runAdInterstitial();
                }
            }
        }
    }

    private void runAdInterstitial() {
        // Posted through runOnUiThread so the AdManager call runs on the UI thread whichever
        // thread triggers it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Cineday", "runAdInterstitial()");
                AdManager.getInstance().manageInterstitialDisplay(getCurrentActivity());
            }
        });
    }

    private void runAdBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Cineday", "runAdBanner()");
                // The current tab tag is passed so AdManager can set the banner for the visible
                // tab.
                AdManager.getInstance().setAndDisplayAdBanner(tabHost.getCurrentTabTag(), adLayout,
                        getCurrentActivity());
            }
        });
    }

    /**
     * when Google ad initialisation (other than erable) is complete, ad is sent to user
     *
     * @param ok is initialisation is true or false
     */
    @Override
    public void onAdInitComplete(boolean ok) {
        // On failure the queue is kept, so its jobs are replayed by a later successful init.
        if (ok) {
            Log.d("Cineday", "onAdInitComplete ok = " + ok);

            synchronized (adQueries) {
                // Jobs replay in insertion order. Example: a banner queued from onCreate and an
                // interstitial queued from onResume run as banner, then interstitial. Unknown
                // codes are ignored.
                for (Integer jobId : adQueries) {
                    switch (jobId) {
                        case AD_REQUEST_BANNER:
                            runAdBanner();
                            break;
                        case AD_REQUEST_INTERSTITIAL:
                            runAdInterstitial();
                            break;
                    }
                }
                // Cleared after the loop rather than inside it, because removing from the list
                // while iterating it with for-each would throw ConcurrentModificationException.
                adQueries.clear();
                Log.d("Cineday", "adQueries.clear()");
            }
        }

    }

}
