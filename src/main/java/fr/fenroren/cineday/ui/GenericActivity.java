package fr.fenroren.cineday.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.d4m.classical.ui.popup.PopupDialogInterface;
import com.orange.d4m.classical.ui.popup.PopupTools;
import com.orange.d4m.menu.Menu;
import com.orange.d4m.menu.MenuInterface;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.WednesdayReceiverCallback;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.ErableInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.lib.component.popup.ActivityHelpCouponScreen;
import fr.fenroren.cineday.lib.component.popup.ActivityHelpScreen;
import fr.fenroren.cineday.lib.component.tabbar.ICollapseExpandTabActivity;
import fr.fenroren.cineday.lib.component.tabbar.OnSameTabClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activitié gérant les communications avec Wednesday et le menu.
 */
public class GenericActivity extends Activity implements WednesdayReceiverCallback, OnSameTabClick, PopupDialogInterface, MenuInterface {

	/** Menu de l'activité. */
	protected Menu mMenu;
	/** Implémentation de la réception des évènements. */
	protected WednesdayCore wednesdayCore;
	/** Layout inflater. */
	protected LayoutInflater inflater;
	/** ToastView. */
	protected View toastView;
	/** Handler. */
	protected Handler handler;
	/** Barre de connexion. */
	protected View onlineBar;
	/** Bar contenant le titre. */
	protected View titleBar;

	/** Etat initial. Aucune donnees.*/
	public static final int LISTVIEW_STATE_NODATA = 0;
	/** Etat d'attente. */
	public static final int LISTVIEW_STATE_WAITING = 1;
	/** Etat de affichage d'un texte. */
	public static final int LISTVIEW_STATE_TEXT = 2;
	/** Etat d'attente avec affichage d'un texte. */
	public static final int LISTVIEW_STATE_WAITING_TEXT = 3;
	/** Etat Gone. */
	public static final int LISTVIEW_STATE_GONE = 4;
	/** Etat "GeoError". */
	public static final int LISTVIEW_STATE_GEO_ERROR = 5;
	/** Etat avec affichage es messages d'erreur. */
	public static final int LISTVIEW_STATE_ERROR = 6;
	/** Etat "TOUT BLANC". */
	public static final int LISTVIEW_STATE_ALL_WHITE = 7;

	/** View du bas de liste.  */
	protected View loading_empty_view;
	/** Image de fond.  */
	protected ImageView loading_empty_background;
	/** Texte du bas de liste.  */
	private TextView loading_empty_texte;
	/** Progress bar du bas de liste.  */
	private ProgressBar loading_empty_progressbar;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenu = Menu.createInstance(this,false);
		wednesdayCore = WednesdayCore.instance(this);
		handler = new Handler();
		initOnlineBar();
		// Depends on handler and wednesdayCore being set first; the Runnable posts through
		// handler.
		startHideOffLineBarTimer();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with removal in onPause, so only the visible activity gets
		// receiver events; the status is read right away because changes made while paused were
		// not delivered.
		WednesdayReceiver.addListener(this);
		updateOnlineStatus(WednesdayReceiver.isOnline());

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing again here covers a destroy without a matching pause; removing a listener twice
		// must therefore be harmless in the receiver.
		WednesdayReceiver.removeListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Removal comes before super.onPause so no callback lands while the activity is being
		// paused.
		WednesdayReceiver.removeListener(this);
		super.onPause();
	}

	/**
	 * Initialise la barre de connexion.
	 */
	protected void initOnlineBar(){
		// The bars belong to the parent layout, so a standalone activity leaves both null and
		// every online-bar method then does nothing.
		if(getParent() != null){
			onlineBar = getParent().findViewById(R.id.online_bar);
			titleBar  = getParent().findViewById(R.id.top_title_bar);
		}
	}

	/**
	 * Masque la barre de connexion.
	 */
	private void hideOnlineBar(){
		if(onlineBar != null){
			onlineBar.setVisibility(View.GONE);
		}
	}

    /**
     * On demarre le timer pour masquer la barre de connexion off au bout de 5s, mais uniquement la premiere fois
     * que l'on passe en mode off.
     */
    protected void startHideOffLineBarTimer(){
        // The flag lives in the shared cache, not in this activity, so only the first activity
        // created while it is false arms the 5000 ms timer; every later activity skips it.
        if(!wednesdayCore.Cache().isOffLineBarAlreadyDisplayed){
            wednesdayCore.Cache().isOffLineBarAlreadyDisplayed = true;
            // The TimerTask runs on a background thread, so the hide is posted back through the
            // handler to touch the view on the main thread.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineBar();
                        }
                    });
                }
            }, 5000);
        }
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning false disables the platform search key for every subclass.
		return false;
	}

	/**
	 * Verifie les capping.
	 */
	private void checkCapping(){
		// Capping is only checked from ActivityVoucher screens, and only when the service is
		// allowed.
		if(WednesdayReceiver.getErableInfo() != null &&
				WednesdayReceiver.getErableInfo().isAllowedToUseService() &&
				this instanceof ActivityVoucher){
			this.wednesdayCore.checkCapping();
		}
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.lib.component.tabbar.OnSameTabClick#onSameTabClick()
	 */
	public void onSameTabClick() {

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onLocationChanged()
	 */
	public void onLocationChanged() {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onOnlineModeChanged(boolean)
	 */
	public void onOnlineModeChanged(final boolean online) {
        // Listener callbacks may arrive off the main thread; posting to the handler keeps view
        // changes on the thread that created it.
        handler.post(new Runnable(){
            @Override
            public void run(){
                updateOnlineStatus(online);
            }
        });

	}

	/**
	 * Traite le changement de mode.
	 *
	 * @param online etat du mode (true si online).
	 */
	protected void updateOnlineStatus(boolean online){
		if(titleBar != null)
		{
			final ImageView ivConnectivity = (ImageView)titleBar.findViewById(R.id.top_title_connexion_off);
			if(ivConnectivity != null){
				if(online){
					ivConnectivity.setVisibility(View.GONE);
					hideOnlineBar();
				}
				else{
					ivConnectivity.setVisibility(View.VISIBLE);
				}
			}

		}

		// Capping is rechecked on every return to online, including the first status read in
		// onResume.
		if(online){
			checkCapping();
		}
		// The offline bar is shown again only while the cache flag is still false; once the first
		// timer has been armed the flag stays true, so later offline switches keep the bar hidden
		// and only toggle the title-bar icon.
		if(onlineBar != null && !WednesdayReceiver.isOnline() && !wednesdayCore.Cache().isOffLineBarAlreadyDisplayed){
			onlineBar.setVisibility(View.VISIBLE);
			startHideOffLineBarTimer();
		}

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetFilms()
	 */
	public void onGetFilms(PageInfo.PagesCategory filmsType, ArrayList<FilmInfo> filmInfoList,int page, int nbPages, long date, int pageRequest, int from) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetSalles()
	 */
	public void onGetSalles(PageInfo.PagesCategory type, ArrayList<SalleInfo> salleInfoList,int page,int nbPages,  int pageRequest,  int from) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetFilm()
	 */
	public void onGetFilm(FilmInfo filmInfo, int from) {
	}



	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetMesSallesfavorites()
	 */
	public void onGetMesSallesfavorites(ArrayList<SalleInfo> salleInfoList, int from) {

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetFilmsInASalle()
	 */
	public void onGetFilmsInASalle(SalleInfo salleInfo, int from) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetProximiteSallesForAFilm(java.lang.String, java.util.ArrayList, int)
	 */
	public void onGetProximiteSallesForAFilm(String filmId,
			ArrayList<SalleInfo> salleInfoList, int from) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetFavoritesSallesForAFilm(java.lang.String, java.util.ArrayList, int)
	 */
	public void onGetFavoritesSallesForAFilm(String filmId,
			ArrayList<SalleInfo> salleInfoList, int from) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onAddToMesSallesFavorites(fr.fenroren.cineday.collections.SalleInfo)
	 */
	public void onAddToMesSallesFavorites(SalleInfo salleInfo) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onRemoveFromMesSallesFavorites(fr.fenroren.cineday.collections.SalleInfo)
	 */
	public void onRemoveFromMesSallesFavorites(SalleInfo salleInfo) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onRemoveAllMesSallesFavorites(boolean)
	 */
	public void onRemoveAllMesSallesFavorites(boolean succes) {

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onSearchMovies(java.lang.String, java.util.List, int, int, int)
	 */
	public void onSearchMovies(String token, List<FilmInfo> movies, int requestedPage, int totalPagesNum, int totalItemsNum) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onSearchTheaters(java.lang.String, java.util.List, int, int, int)
	 */
	public void onSearchTheaters(String token, List<SalleInfo> theaters, int requestedPage, int totalPagesNum, int totalItemsNum) {


	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onCoupon()
	 */
	public void onCoupon(CouponInfo coupon) {

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetMovieExtras(fr.fenroren.cineday.collections.FilmInfo, boolean)
	 */
	public void onGetMovieExtras(FilmInfo filmExtrasOnly, boolean result) {

	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onGetMoviesExtras(java.util.ArrayList, int, boolean, boolean)
	 */
	public void onGetMoviesExtras(ArrayList<FilmInfo> films, int position,
			boolean animate, boolean result) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onUserNoteRegistered(fr.fenroren.cineday.collections.FilmUserNote)
	 */
	public void onUserNoteRegistered(FilmUserNote filmUserNote) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onCouponAuthenticateResponse(int, boolean, int)
	 */
	public void onCouponAuthenticateResponse(int batchId, boolean authenSuccess, int errorcode) {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onCappingRefresh()
	 */
	@Override
	public void onCappingRefresh() {
	}

	/* (non-Javadoc)
	 * @see fr.fenroren.cineday.WednesdayReceiverCallback#onErableInitComplete()
	 */
	@Override
	public void onErableInitComplete() {
		if(WednesdayReceiver.getErableInfo() != null){
			if(WednesdayReceiver.getErableInfo().isAllowedToUseService()){
				checkCapping();
			}

			// The popup is posted so it opens on the main thread even if this callback comes from
			// elsewhere.
			if(WednesdayReceiver.getErableInfo().needShowPopup()){
        handler.post(new Runnable(){
					@Override
					public void run(){
						showAmpPopup();
					}
				});
			}
		}
	}


	/**
	 * Affiche une popup si besoin.
	 */
	protected void showAmpPopup(){
		ErableInfo mErableInfo = WednesdayReceiver.getErableInfo();
		if(mErableInfo != null ){
			// Only an init result of 5 leads to a popup; any other value shows nothing.
			switch(mErableInfo.getQueryInitResult()){
			case 5:
				int actionType = mErableInfo.getErableVersioningInfo().getType();
				// A type of 0 or below, or any value other than 1 to 4, shows no popup-worthy
				// buttons; values above 4 still open the popup with both buttons null.
				if( actionType > 0){
					String button1 = null;
					String button2 = null;
					switch(actionType){
					case 1:
						button1 = getString(R.string.amp_update_market);
						button2 = getString(R.string.amp_error_quit);
						break;
					case 2:
						button1 = getString(R.string.amp_update_market);
						button2 = getString(R.string.amp_error_ok);
						break;
					case 3:
						button1 = getString(R.string.amp_error_quit);
						button2 = null;
						break;
					case 4:
						button1 = getString(R.string.amp_error_ok);
						button2 = null;
						break; 
					}

					// Popup id 3 is what routes the click back to the versioning branch of
					// onPopupButtonClick, so the two must stay in step.
					PopupTools.getInstance().popupError(3,this, this, getResources().getString(R.string.amp_error_titre), mErableInfo.getErableVersioningInfo().getMessage(), null, button1, button2, false);		
				}
				break;
			}
		}
	}

	/** Menu Creation. **/
	/* (non-Javadoc)
	 * @see com.orange.d4m.menu.MenuInterface#onCreateMenu(com.orange.d4m.menu.Menu)
	 */
	public void onCreateMenu(Menu menu) {
		// Item ids are matched in onMenuItemSelected and onPrepareMenu; 1 and 30 are handled here,
		// the others are left to subclasses.
		menu.addMenuItem(30, R.string.menu_plus_infos, R.drawable.menu_info);
		menu.addMenuItem(1, R.string.menu_quitter, R.drawable.menu_quitter);
		menu.addMenuItem(40, R.string.menu_back, R.drawable.menu_back);
		menu.addMenuItem(50, R.string.menu_map, R.drawable.menu_map);
		menu.addMenuItem(90, R.string.menu_remove_all_salles, R.drawable.menu_remove_mes_salles);
	}

	/* (non-Javadoc)
	 * @see com.orange.d4m.menu.MenuInterface#onPrepareMenu(com.orange.d4m.menu.Menu)
	 */
	public void onPrepareMenu(Menu menu) {
		// Map, back and remove-all are hidden by default; subclasses that need them must override
		// this.
		menu.hideItems(50, 40,90);
	}

	/* (non-Javadoc)
	 * @see com.orange.d4m.menu.MenuInterface#onMenuItemSelected(com.orange.d4m.menu.Menu, int)
	 */
	public void onMenuItemSelected(Menu menu, int itemId) {
		switch (itemId) {
		case 1:
			quitteApp();
			break;
		case 30 :
			showMoreInfos();
			break;
		default:
			break;
		}
	}

	/** Menu Actions. **/
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Inside the tab host the back key only hides the ad banner and is consumed; when the
			// parent is not that tab activity the cast fails and back falls through to the default
			// handling.
			try{
				((ActivityOrangeWednesdayTab)getParent()).hideAdBanner();
				return true;
			}
			catch(Exception e){

			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// The custom menu replaces the platform options menu, so the key is consumed.
			mMenu.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lance la recherche.
	 */
	public void launchSearch() {
		((ActivityOrangeWednesdayTab)this.getParent()).moveCurrentTab(MenuEnum.SEARCH);
	}

	/**
	 * Lance l'activité ActivityInfo.
	 */
	public void showMoreInfos() {
		Intent intent = new Intent(this, ActivityInfo.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Quitte l'application.
	 */
	public void quitteApp() {
		PopupTools.getInstance().popup(1,this,this, this.getResources().getString(R.string.popup_quitter_titre),
				this.getResources().getString(R.string.popup_quitter_message), null , 
				this.getResources().getString(R.string.popup_quitter_ok), this.getResources().getString(R.string.popup_quitter_cancel), 
				true);
	}

	/**
	 * Collapse ou expand l'onglet actuel.
	 */
	protected void collapseExpandTabWidget() {
		if (getParent() != null && ICollapseExpandTabActivity.class.isInstance(getParent())) {
			ICollapseExpandTabActivity collapseExpandTabActivity = (ICollapseExpandTabActivity) getParent(); 
			collapseExpandTabActivity.collapseExpandTabWidget();
		}
	}

	/**
	 * Collapse l'onglet actuel.
	 */
	protected void collapseTabWidget() {
		Activity parent = getParent();
		if (parent != null && ICollapseExpandTabActivity.class.isInstance(parent)) {
			ICollapseExpandTabActivity collapseExpandTabActivity = (ICollapseExpandTabActivity) parent; 
			collapseExpandTabActivity.collapseTabWidget();
		}
	}

	/**
	 * Expand l'onglet actuel.
	 */
	protected void expandTabWidget() {
		Activity parent = getParent();
		if (parent != null && ICollapseExpandTabActivity.class.isInstance(parent)) {
			ICollapseExpandTabActivity collapseExpandTabActivity = (ICollapseExpandTabActivity) parent; 
			collapseExpandTabActivity.expandTabWidget();
		}
	}

	//LISTVIEW

	/**
	 * Initialise l'affichage lorsqu'il n'y a pas de données.
	 */
	public void listViewInit() {
		// Requires the layout to contain loading_empty_view with all three children, otherwise
		// these lookups fail on null.
		loading_empty_view = findViewById(R.id.loading_empty_view);
		loading_empty_background = (ImageView) loading_empty_view.findViewById(R.id.waiting_screen);
		loading_empty_texte = (TextView) loading_empty_view.findViewById(R.id.waiting_text);
		loading_empty_progressbar = (ProgressBar) loading_empty_view.findViewById(R.id.loading_empty_progressbar);

		listviewNoData();
	}

	/**
	 * Initialise l'affichage lorsqu'il n'y a pas de données.
	 */
	public void listViewInitAllWhite() {
		loading_empty_view = findViewById(R.id.loading_empty_view);
		loading_empty_background = (ImageView) loading_empty_view.findViewById(R.id.waiting_screen);
		loading_empty_texte = (TextView) loading_empty_view.findViewById(R.id.waiting_text);
		loading_empty_progressbar = (ProgressBar) loading_empty_view.findViewById(R.id.loading_empty_progressbar);

		listviewAllWhite();
	}

	/**
	 * Init avec plus de texte.
	 */
	public void listViewInitWithNoText() {
		loading_empty_view = findViewById(R.id.loading_empty_view);
		loading_empty_background = (ImageView) loading_empty_view.findViewById(R.id.waiting_screen);
		loading_empty_texte = (TextView) loading_empty_view.findViewById(R.id.waiting_text);
		loading_empty_progressbar = (ProgressBar) loading_empty_view.findViewById(R.id.loading_empty_progressbar);

		listviewGone();
	}

	/**
	 * Initialise l'affichage lorsqu'il n'y a pas de données à partir d'une view.
	 *
	 * @param view the view
	 */
	public void listViewInit(View view) {
		loading_empty_view = view.findViewById(R.id.loading_empty_view);
		loading_empty_background = (ImageView) loading_empty_view.findViewById(R.id.waiting_screen);
		loading_empty_texte = (TextView) loading_empty_view.findViewById(R.id.waiting_text);
		loading_empty_progressbar = (ProgressBar) loading_empty_view.findViewById(R.id.loading_empty_progressbar);

		listviewNoData();
	}

	/**
	 * Change l'affichage lorsqu'il n'y a pas de données à partir d'une view.
	 *
	 * @param view the view
	 */
	public void listViewChange(View view) {
		// Only rebinds the views; unlike the init methods it leaves their current state untouched.
		loading_empty_view = view.findViewById(R.id.loading_empty_view);
		loading_empty_background = (ImageView) loading_empty_view.findViewById(R.id.waiting_screen);
		loading_empty_texte = (TextView) loading_empty_view.findViewById(R.id.waiting_text);
		loading_empty_progressbar = (ProgressBar) loading_empty_view.findViewById(R.id.loading_empty_progressbar);
	}

	/**
	 * Listview no data.
	 */
	public void listviewNoData() {
		// -1 is passed as the text id because these states pick their own string and never read
		// it.
		listviewState(LISTVIEW_STATE_NODATA, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview waiting.
	 */
	public void listviewWaiting() {
		listviewState(LISTVIEW_STATE_WAITING, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview text.
	 *
	 * @param text the text
	 */
	public void listviewText(final int text) {
		listviewState(LISTVIEW_STATE_TEXT, text, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview error.
	 */
	public void listviewError() {
		listviewState(LISTVIEW_STATE_ERROR, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview waiting text.
	 *
	 * @param text the text
	 */
	public void listviewWaitingText(final int text) {
		listviewState(LISTVIEW_STATE_WAITING_TEXT, text, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview invisible.
	 */
	public void listviewGone() {
		listviewState(LISTVIEW_STATE_GONE, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview invisible et blanc.
	 */
	public void listviewAllWhite() {
		listviewState(LISTVIEW_STATE_ALL_WHITE, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview geo error.
	 */
	public void listviewGeoError() {
		listviewState(LISTVIEW_STATE_GEO_ERROR, -1, loading_empty_background, loading_empty_progressbar, loading_empty_texte);
	}

	/**
	 * Listview state.
	 *
	 * @param state the state
	 * @param texte the texte
	 * @param background the background
	 * @param progressBar the progress bar
	 * @param text the text
	 */
	private void listviewState(final int state, final int texte, final ImageView background, final ProgressBar progressBar, final TextView text) {
		// The state change is posted, so it applies after the current main-thread work, and it
		// uses the views bound at call time even if they are rebound before it runs.
		this.handler.post(new Runnable() {
			public void run() {
				listviewStateGeneric(state, texte, background, progressBar, text);
			}
		});
	}

	/**
	 * Listview state generic.
	 *
	 * @param state the state
	 * @param texte the texte
	 * @param background the background
	 * @param progressBar the progress bar
	 * @param text the text
	 */
	public static void listviewStateGeneric(final int state, final int texte, final ImageView background, final ProgressBar progressBar, final TextView text) {
		// Every state except ALL_WHITE keeps the background visible; GONE only clears the text,
		// while ALL_WHITE also hides the background.
		switch (state) {
		case LISTVIEW_STATE_NODATA:
			background.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			text.setText(R.string.waiting_no_data);
			break;
		case LISTVIEW_STATE_WAITING:
			background.setVisibility(View.VISIBLE);				
			progressBar.setVisibility(View.VISIBLE);
			text.setText(R.string.waiting_for_data);
			break;
		case LISTVIEW_STATE_TEXT:
			background.setVisibility(View.VISIBLE);			
			progressBar.setVisibility(View.GONE);
			text.setText(texte);
			break;
		case LISTVIEW_STATE_WAITING_TEXT:
			background.setVisibility(View.VISIBLE);			
			progressBar.setVisibility(View.VISIBLE);
			text.setText(texte);
			break;
		case LISTVIEW_STATE_GONE:
			background.setVisibility(View.VISIBLE);		
			progressBar.setVisibility(View.GONE);
			text.setText("");
			break;
		case LISTVIEW_STATE_GEO_ERROR:
			background.setVisibility(View.VISIBLE);		
			progressBar.setVisibility(View.GONE);

			// Checks run from cause to effect: location disabled, then no fix yet (spinner shown
			// while waiting), then network, and only then a backend error.
			if(!WednesdayReceiver.isLocalisationActivated()){
				text.setText(R.string.generic_geoloc_disable_error);
			}
			else if(WednesdayReceiver.getLocation() == null){
				text.setText(R.string.generic_geoloc_notready_error);
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				if(!WednesdayReceiver.isOnline()){
					text.setText(R.string.generic_no_network_error);
				}
				else{
					text.setText(R.string.generic_backend_error);
				}
			}
			break;

		case LISTVIEW_STATE_ERROR:
			background.setVisibility(View.VISIBLE);		
			progressBar.setVisibility(View.GONE);
			if(!WednesdayReceiver.isOnline()){
				text.setText(R.string.generic_no_network_error);
			}
			else{
				text.setText(R.string.generic_backend_error);
			}

			break;

		case LISTVIEW_STATE_ALL_WHITE:
			background.setVisibility(View.GONE);		
			progressBar.setVisibility(View.GONE);
			text.setText("");
			break;

		}
	}

	//////////////////////
	// Popup management //
	//////////////////////

	/**
	 * @see com.orange.d4m.classical.ui.popup.PopupDialogInterface#onPopupButtonClick(int, android.view.View, Object)
	 */
	public void onPopupButtonClick(int popupId, View selectedButton, Object selectedObject) {
		switch(popupId){
		case 1: 
			//QUITTER MAIN
			if (selectedButton.getId() == POPUP_BUTTON_LEFT) {
				exitApplication();
			}
			break;

		case 5:
			if (selectedButton.getId() == POPUP_BUTTON_LEFT) {
				startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			}
			break;

		case 3:
			ErableInfo mErableInfo = WednesdayReceiver.getErableInfo();
			if(mErableInfo != null && mErableInfo.getErableVersioningInfo() != null){
				int actionType = mErableInfo.getErableVersioningInfo().getType();
				// The left button maps to button1 in showAmpPopup: types 1 and 2 open the store
				// then exit, type 3 exits, type 4 only closes.
				if (selectedButton.getId() == POPUP_BUTTON_LEFT) {
					if( actionType > 0){
						switch(actionType){
						case 3:
							exitApplication();
							break;

						case 1:
						case 2:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String marketUrl = "market://search?q=pub:Orange%20SA";
							// The store URL from the versioning info replaces the default whenever
							// that info is present and the URL it returns is not null.
							if(WednesdayReceiver.getErableInfo() != null && WednesdayReceiver.getErableInfo().getErableVersioningInfo() != null && WednesdayReceiver.getErableInfo().getErableVersioningInfo().getStoreUrl() != null){
								marketUrl = WednesdayReceiver.getErableInfo().getErableVersioningInfo().getStoreUrl();
							}
							intent.setData(Uri.parse(marketUrl));
							startActivity(intent);
							exitApplication();
							break;
						case 4:
							break;
						}
					}

				}
				//bouton de droite
				else if (selectedButton.getId() == POPUP_BUTTON_RIGHT){
					// For type 1 the right button is the quit button, so it exits; for type 2 it
					// is only an acknowledgement.
					if( actionType > 0){
						switch(actionType){
						case 1:
							exitApplication();
							break;
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * @see com.orange.d4m.classical.ui.popup.PopupDialogInterface#onPopupItemClick(int, android.widget.AdapterView, android.view.View, int, Object)
	 */
	public void onPopupItemClick(int popupId, AdapterView<?> selectedItem, final View selectedView, int selectedItemPosition, Object selectedObject) {

	}

	/**
	 * Exit application.
	 */
	private void exitApplication(){
		// The flag is raised before relaunching the main activity so that activity, brought to the
		// top by CLEAR_TOP, can see it and close the app.
		WednesdayReceiver.mustExit = true; //On signale à la proc. qu'elle doit sortir également
		//on récupère l'intent permettant de lancer l'activité principale de l'appli
		Intent intent = new Intent(this,ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		//On se ferme nous-mêmes
		finish();
	}

	////////////////////////////////
	// Fin du popup management    //
	////////////////////////////////

	/**
	 * Gets the activity full height.
	 *
	 * @return the activity full height
	 */
	private int getActivityFullHeight(){
		// Returns -1 when the parent is not the tab activity or titleBar is null, so callers get
		// -1 rather than an exception; for example 800 total minus 60 title and 80 tabs gives 660.
		int hauteurTotale = -1;
		try {
			int totalSize = ((ActivityOrangeWednesdayTab)getParent()).getTabHost().getHeight();
			int topBar = titleBar.getHeight();
			int tabHeight = ((ActivityOrangeWednesdayTab)getParent()).getTabWidget().getHeight();;
			hauteurTotale = totalSize - (topBar + tabHeight);
		}
		catch (Exception e) {
		}

		return hauteurTotale;
	}

	/**
	 * Show help dialog.
	 *
	 * @param helpScreenType the help screen type
	 */
	public void showHelpDialog(int helpScreenType){
		ActivityHelpScreen helpScreen;
		ActivityHelpCouponScreen helpCouponScreen;

		switch (helpScreenType){
		case 1:
			// Help is shown only if it was never recorded in preferences, not yet shown this
			// session, and no other dialog is up.
			if(!WednesdayReceiver.getPreferences(this).isHelpShowed() && !wednesdayCore.Cache().IsHelpAlreadyDisplayed() && !wednesdayCore.Cache().IsADialogIsDisplayed()){
				helpScreen = new ActivityHelpScreen(this, getActivityFullHeight());
				helpScreen.show();
			}
			break;

		case 2:
			if(!WednesdayReceiver.getPreferences(this).isCouponHelpShowed() && !wednesdayCore.Cache().IsHelpCouponAlreadyDisplayed() && !wednesdayCore.Cache().IsADialogIsDisplayed()){
				helpCouponScreen = new ActivityHelpCouponScreen(this, getActivityFullHeight());
				helpCouponScreen.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Show cineday toast.
	 *
	 * @param sMessage the s message
	 * @param duration the duration
	 */
	public void showCinedayToast(final String sMessage,final int duration){
		final Activity activity = this;
		// Runs on the UI thread so it can be called from any thread.
		runOnUiThread(new Runnable(){
			@Override public void run(){
				if(inflater == null){
					inflater = getLayoutInflater();
				}
				// The toast view is inflated once and reused, so each toast overwrites the text of
				// the same view.
				if(toastView == null && inflater != null){
					toastView = inflater.inflate(R.layout.toast_layout, null);
				}

				if(toastView != null){
					TextView txtDate = (TextView) toastView.findViewById(R.id.toastText);
					if(txtDate != null){
						Toast toast = new Toast(activity);
						txtDate.setText(sMessage);
						toast.setGravity(Gravity.BOTTOM, 0, 10);
						toast.setView(toastView);
						toast.setDuration(duration);
						toast.show();
					}
				}
			}
		});


	}

}
