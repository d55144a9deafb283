/*
 * Drives the cinema tab: a list of nearby or favourite cinemas, a cinema detail screen and film
 * detail screens, each inflated lazily from a view stub and swapped in with slide animations.
 * Navigation state lives in the shared cache as parallel piles (cinema, its list position, its
 * category, film, film position), and Cache().currentCinemaView records which screen is showing.
 * Back-key, menu and popup handlers push or pop these piles together before changing screens. Data
 * arrives through asynchronous wednesdayCore callbacks that are posted to handler before they
 * touch views. The nearby list is paged, with a clickable footer that requests the next page.
 */
package fr.fenroren.cineday.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.orange.d4m.classical.ui.popup.PopupTools;
import com.orange.d4m.menu.Menu;
import com.orange.d4m.socialnetwork.SocialNetworkManager;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.adapter.SalleInfoAdapter;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PageInfo.PagesCategory;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.jobs.GetSallesProximite;
import fr.fenroren.cineday.lib.component.segmentedbar.SegmentedBar;
import fr.fenroren.cineday.ui.component.CinemaDetailManager;
import fr.fenroren.cineday.ui.component.FilmDetailManager;
import fr.fenroren.d4m.tools.Log;

import java.util.ArrayList;

/**
 * Handles list clicks and long clicks plus clicks on the segmented bar and the favourite button,
 * and forwards film-related callbacks to FilmDetailManager and cinema-related ones to
 * CinemaDetailManager.
 */
public class ActivityCinema extends GenericActivity implements OnItemClickListener,
		OnClickListener, OnItemLongClickListener {
	/**
	 * Root of the list screen, compared by reference or id against Cache().currentCinemaView to
	 * tell which screen is current.
	 */
	View cinemaListView;
	ViewStub cinemaListViewStub;

	/**
	 * Root of the cinema detail screen, inflated from its stub on the first call to
	 * showCinemaDetail.
	 */
	View cinemaOverviewView;
	ViewStub cinemaOverviewViewStub;

	/**
	 * Fade duration in milliseconds for both the in and out animations of the footer text
	 * switcher.
	 */
	private static final int duration = 500;
	/**
	 * Set when a favourite is deleted from the long-press popup so that reloadData falls back to
	 * the list; showCinemaListView clears it.
	 */
	boolean isComingFromLongClick = false;
	/**
	 * Set when back returns to the list so that the next first-page onGetSalles restores the
	 * scroll position once, then cleared.
	 */
	boolean isComingFromBack = false;
	private static final int POPUP_DIALOG_DELETE_ID = 1;
	private static final int POPUP_DIALOG_CONFIRM_DELETE_ALL_ID = 2;
	/**
	 * Index of the single entry in the long-press popup's item array.
	 */
	private static final int POPUP_LONG_PRESSED = 0;

	/**
	 * Stays null until the first onResume, which uses that null as its first-run marker.
	 */
	private PagesCategory currentSalleType;
	private SalleInfoAdapter cinemaInfoAdapter;
	private View loadingView;
	/**
	 * False while a page request is pending, so extra footer taps cannot send duplicate requests.
	 */
	private boolean footerClickable;
	private TextSwitcher cinemaListViewFooterTextSwitcher;
	private View cinemaListViewFooter;
	/**
	 * List position to restore after going back; it is boxed, so it is unboxed when compared or
	 * passed on.
	 */
	private Integer listViewPos;
	private CinemaDetailManager cinemaDetailManager;
	private ListView listView;
	private FilmDetailManager filmDetailManager;
	/**
	 * Last nearby page merged into the list; ALL_PAGES marks a reset to the first page, and the
	 * footer asks for proxiPage + 1.
	 */
	private int proxiPage;
	private SegmentedBar segmentedBar;
	private static final int ALL_PAGES = 0;
	/**
	 * True once the last received page equals the page count, which removes the footer in
	 * onGetSalles.
	 */
	private boolean maxPage = true;

	/**
	 * Only sets the layout; all view lookups and wiring wait for the first onResume.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any pending back-restore flag is dropped, so only the onGetSalles that follows a back
		// move in this session applies listViewPos.
		isComingFromBack = false;

		// set current onglet
		WednesdayCore.instance(this).Cache().setCurrentDisplayedFilmTab(2);

		// Adapters are refreshed and re-enabled here because onPause invalidated them through
		// disableAdapter.
		notifyFilmAdapter();
		notifySalleAdapter();

		enableAdapter();

		// First resume of this instance: build the footer, show the list and create the segmented
		// bar; later resumes take the else branch.
		if (currentSalleType == null) {
			currentSalleType = PageInfo.PagesCategory.SALLES_PROXIMITE;

			// These lookups return whatever already carries the ids; a null here is what makes
			// showCinemaListView and showCinemaDetail inflate their stubs.
			cinemaListView = findViewById(R.id.cinema_list);

			cinemaOverviewView = findViewById(R.id.cinema_overview);

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
	        // Converts a 50 dp footer height to pixels with rounding; at density 1.5, 50 * 1.5 +
	        // 0.5 = 75.5, cast to 75 px.
	        final float scale = getResources().getDisplayMetrics().density;
	        // Inflated with a null parent, so AbsListView layout params must be set explicitly
	        // before the view can serve as a list footer.
	        cinemaListViewFooter = (RelativeLayout)inflater.inflate(R.layout.pagination_more, null);
	        cinemaListViewFooter.setLayoutParams(new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT, (int)(50 * scale + 0.5f)));
			cinemaListViewFooterTextSwitcher = (TextSwitcher) cinemaListViewFooter.findViewById(R.id.pagination_more_ts);
			cinemaListViewFooterTextSwitcher.setCurrentText(getResources().getString(R.string.pagination_more));
			prepareTextSwitcher();
			loadingView = cinemaListViewFooter.findViewById(R.id.pagination_more_waiting);
			
			// proxiPage is still 0 here, so this checks whether the first-page request is already
			// running and shows the loading state if so.
			if (wednesdayCore.existJob(GetSallesProximite.getJobId(proxiPage))) {
				setFooterViewDisplay(true);
			}else{
				setFooterViewDisplay(false);
			}
			
			cinemaListViewFooter.setClickable(true);
			cinemaListViewFooter.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Requests the next page only when no request is pending, the device is online
					// and the list shows nearby cinemas.
					if (footerClickable && WednesdayReceiver.isOnline()){
						if(currentSalleType == PageInfo.PagesCategory.SALLES_PROXIMITE){
							listView.invalidate();
							// Appel de la page suivante et affichage de l'attente dans le footer
							wednesdayCore.getSallesProximite(ActivityCinema.this, proxiPage+1, 2);
							setFooterViewDisplay(true);
						}
					}
				}
			});

			// Inflates the list and starts the first load; this depends on the footer already
			// being built, since showCinemaListView attaches it.
			showCinemaListView();

			// 2 boutons en bas d'écran
			segmentedBar = new SegmentedBar(this, R.id.cinema_bottom, this);

		} else {

			// An index left in the cache is consumed exactly once by resetting it to -1, then
			// replayed as a click on the current list or on the film sessions list.
			int selectedFromBackPressed = wednesdayCore.Cache().selectedSalleInfoIndex;
			if (selectedFromBackPressed != -1) {
				wednesdayCore.Cache().selectedSalleInfoIndex = -1;
				if (wednesdayCore.Cache().currentCinemaView == cinemaListView) {
					onCinemaClick(selectedFromBackPressed, false);
				} else if (filmDetailManager != null
						&& wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmSallesSeancesView) {
					filmDetailManager.filmSallesSeancesOnItemClickListener
							.onItemClick(null, null, selectedFromBackPressed, -1);
				}
			} else {
				// With no pending index, the screen on top of the piles is rebuilt from cached
				// data.
				reloadData();
			}
		}

		// Listeners on the film detail view are re-registered only when that view is the current
		// one.
		if (filmDetailManager != null) {
			if (wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmDetailView) {
				filmDetailManager.setListener(true);
			}
		}

	}

	@Override
	protected void onPause() {
		isComingFromBack = false;
		// Invalidates adapters while paused; onResume re-enables them through enableAdapter.
		disableAdapter();
		super.onPause();
	}

	/**
	 * Picks the screen to refresh from the pile sizes: no cinema and no film shows the list, a
	 * film alone refreshes its sessions, a cinema alone refreshes its programme, and both refresh
	 * the cinema (filtered by the film below the top one) plus the top film's sessions.
	 */
	private void reloadData() {
		if (wednesdayCore.Cache().getCinemaSalleInfoPileSize() == 0) {
			if (wednesdayCore.Cache().getCinemaFilmInfoPileSize() == 0) {
				// Uniquement affichage liste
				showCinemaListView();
			} else {
				// Liste des salles du film : on regénère la liste des seances
				if (filmDetailManager != null
						&& wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmSallesSeancesView) {

					FilmInfo filmInfo = wednesdayCore.Cache()
							.getLastCinemaFilmInfoPile();
					if(filmInfo!=null){
						filmDetailManager.updateFilmSallesSeances(filmInfo, currentSalleType, -1);
					}
				}
			}
		} else {
			// Fiche d'une salle ou fiche d'une salle à partir d'un film
			final SalleInfo salleInfo = wednesdayCore.Cache()
					.getLastCinemaSalleInfoPile();
			final int pos = wednesdayCore.Cache()
					.getLastCinemaSalleInfoPositionPile();
			final PagesCategory salleType = wednesdayCore.Cache()
					.getLastCinemaSalleTypePile();

			if (wednesdayCore.Cache().getCinemaFilmInfoPileSize() == 0) {
				// fiche du cinema

				if (cinemaDetailManager != null) {
					cinemaDetailManager.updateCinemaProgrammation(salleInfo,
							null);
				}

			} else {
				// fiche du cinema depuis un film
				final FilmInfo film = wednesdayCore.Cache()
						.getLastCinemaFilmInfoPile();

				if (cinemaDetailManager != null) {
					// With films [A, B] on the pile, size 2 gives index 0, so the cinema programme
					// is filtered by A, the film below the top one.
					if (wednesdayCore.Cache().getCinemaFilmInfoPileSize() > 1) {
						FilmInfo filmBis = wednesdayCore.Cache()
								.getCinemaFilmInfoPileAt(
										wednesdayCore.Cache()
												.getCinemaFilmInfoPileSize() - 2);
						cinemaDetailManager.updateCinemaProgrammation(
								salleInfo, filmBis.getId());
					} else {
						cinemaDetailManager.updateCinemaProgrammation(
								salleInfo, null);
					}
				}

				if (filmDetailManager != null
						&& wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmSallesSeancesView) {
					filmDetailManager.updateFilmSallesSeances(film, salleType,
							pos);
				}
			}

		}
		
		// After a favourite is deleted via long press, the list is reloaded instead of staying on
		// the rebuilt screen.
		if(isComingFromLongClick)
		{
			showCinemaListView();
		}
	}

	/**
	 * Inflates the list stub only once; currentCinemaView is set here only on that first
	 * inflation, so later callers set it themselves.
	 */
	private void showCinemaListView() {
		if (cinemaListView == null) {
			cinemaListViewStub = (ViewStub) findViewById(R.id.cinema_list_stub);
			cinemaListViewStub.inflate();
			cinemaListView = findViewById(R.id.cinema_list);

			wednesdayCore.Cache().currentCinemaView = cinemaListView;
			listView = (ListView) findViewById(R.id.cinema_listview);
			
			listViewInitAllWhite();
			// loading_empty_view is inherited and is shown while the adapter has no rows.
			listView.setEmptyView(loading_empty_view);
			// The footer is added only for nearby cinemas, and only when none is present yet, so
			// repeated calls never add it twice.
			if (currentSalleType == PageInfo.PagesCategory.SALLES_PROXIMITE
					&& cinemaListViewFooter != null && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(cinemaListViewFooter);
			}
		}

		// Reloads the list for the current category in normal mode, clearing the cached cinema
		// list first.
		changeSalleInfoArrayList(currentSalleType, 2);

		initLongClickListner();

		// Re-attaches the item listener that onItemClick detaches, then resets the nearby paging
		// state.
		listView.setOnItemClickListener(this);
		isComingFromLongClick = false;
		proxiPage = ALL_PAGES; 
	}

	/**
	 * Long press is allowed only on favourites, where it opens the delete popup; other categories
	 * clear the listener.
	 */
	private void initLongClickListner() {
		if (currentSalleType == PagesCategory.SALLES_FAVORIS) {
			listView.setOnItemLongClickListener(this);
		} else {
			listView.setOnItemLongClickListener(null);
		}
	}

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Positions at or beyond the adapter count are the footer row and are ignored; the
		// listener is detached so a second tap cannot open another detail before returning.
		if (position < cinemaInfoAdapter.getCount()) {
			listView.setOnItemClickListener(null);
			onCinemaClick(position, true);
		}
	}

	private void onCinemaClick(final int position, boolean animate) {
		// A position equal to the list size is the footer row and opens nothing.
		if (position != wednesdayCore.Cache()
				.getCurrentSalleInfoList().size()) {
			GstatUtils.sendEvent(this,
					"/salles/fiches");

			proxiPage = ALL_PAGES;
			
			final SalleInfo salleInfo = wednesdayCore.Cache()
					.getCurrentSalleInfoList().get(position);
			// Cinema, position and category are pushed together because
			// moveBackwardFromCinemaOverView pops all three; misaligned piles would restore the
			// wrong row or category.
			wednesdayCore.Cache().addCinemaSalleInfoPile(salleInfo);
			wednesdayCore.Cache().addCinemaSalleInfoPositionPile(position);
			wednesdayCore.Cache().addCinemaSalleTypePile(currentSalleType);

			showCinemaDetail(salleInfo, null, true, animate);
		}
	}

	/**
	 * Lazily inflates the detail stub and creates one CinemaDetailManager that is reused for every
	 * later cinema; filmId is null when no film filter applies.
	 */
	public void showCinemaDetail(final SalleInfo salleInfo,
			final String filmId, final boolean forward, boolean animate) {

		if (cinemaOverviewView == null) {
			cinemaOverviewViewStub = (ViewStub) findViewById(R.id.cinema_overview_stub);
			cinemaOverviewViewStub.inflate();
			cinemaOverviewView = findViewById(R.id.cinema_overview);
		}

		if (cinemaDetailManager == null) {
			cinemaDetailManager = new CinemaDetailManager(cinemaOverviewView,
					this, handler, wednesdayCore, this,
					2);
		}

		cinemaDetailManager.showCinemaDetail(salleInfo, filmId, forward, animate);

		((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
	}

	/**
	 * Makes the detail view current; forward slides both views left, backward slides them right,
	 * and without animation the old view is hidden and the detail shown immediately.
	 */
	public void moveToCinemaDetail(final boolean forward, final boolean animate) {
		final View from = wednesdayCore.Cache().currentCinemaView;
		wednesdayCore.Cache().currentCinemaView = cinemaOverviewView;

		if (animate) {
			if (forward) {
				MyAnimation.runMyAnimationOn(this, from,
						R.anim.push_left_out, cinemaOverviewView,
						R.anim.push_left_in);
			} else {
				MyAnimation.runMyAnimationOn(this, from,
						R.anim.push_right_out, cinemaOverviewView,
						R.anim.push_right_in);
			}
		} else {
			from.setVisibility(View.INVISIBLE);
			cinemaOverviewView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the film detail manager on first use and then shows the film at the given position.
	 */
	public void showFilmDetail(final int position) {

		if (filmDetailManager == null) {
			filmDetailManager = new FilmDetailManager(this, handler,
					wednesdayCore, this, this, 2);
			WednesdayCore.instance(this).Cache()
					.setCurrentDisplayedFilmTab(2);
		}
		filmDetailManager.showFilmOverviewView(position);
	}

	// onGetFilmsInASalle gere la salle sur un clic d'un film
	public void onGetFilmsInASalle(final SalleInfo salleInfo, final int from) {
		// Posted to handler so view updates run there; from -2 refreshes data in place, 2 is the
		// normal display, and any other value is ignored.
		handler.post(new Runnable() {

			public void run() {
				switch (from) {
				case -2:
					onGetFilmsInASalleUpdate(salleInfo, from);
					break;
				case 2:
					onGetFilmsInASalleNormale(salleInfo, from);
					break;

				default:
					break;
				}
			}
		});
	}

	public void onGetFilmsInASalleNormale(final SalleInfo salleInfo,
			final int from) {
		// The result is applied only if the detail screen is still current; otherwise it is
		// dropped.
		if (wednesdayCore.Cache().currentCinemaView == cinemaOverviewView) {
			cinemaDetailManager.onGetFilmsInASalle(salleInfo, from);
		}
	}

	/**
	 * Replaces the cached film list with the cinema's programme, then refreshes the film sessions
	 * view at the top film's position and the cinema sheet if the detail view is current; a null
	 * cinema or programme does nothing.
	 */
	public void onGetFilmsInASalleUpdate(final SalleInfo salleInfo,
			final int from) {
		if (salleInfo != null) {
			final ArrayList<FilmInfo> programmation = salleInfo
					.getProgrammationFilms();
			if (programmation != null) {

				wednesdayCore.Cache().setCurrentFilmInfoList(
						salleInfo.getProgrammationFilms());
				notifyFilmAdapter();

				if (filmDetailManager != null
						&& filmDetailManager.filmSallesSeancesView != null) {
					// Refresh de la liste des séances du film
					if (wednesdayCore.Cache().getCinemaFilmInfoPileSize() != 0) {
						int pos = wednesdayCore.Cache()
								.getLastCinemaFilmInfoPositionPile();
						filmDetailManager
								.refreshSallesSeancesFilmDetailView(pos);
					}
				}
				// Compares view ids rather than references to detect that the detail screen is
				// showing.
				if (wednesdayCore.Cache().currentCinemaView.getId() == cinemaOverviewView
						.getId()) {
					cinemaDetailManager.refreshSalleFilmFiche(salleInfo);
				}
			}
		}
	}

	/**
	 * Item 90 (delete all) starts hidden and is shown only on the favourites list; item 50 (map)
	 * is enabled on a list only when the list has rows, enabled on the detail screen while a
	 * cinema is on the pile, and hidden elsewhere.
	 */
	@Override
	public void onPrepareMenu(final Menu menu) {
		super.onPrepareMenu(menu);
		menu.hideItem(90);
		if ((cinemaListView != null && wednesdayCore.Cache().currentCinemaView
				.getId() == cinemaListView.getId())
				|| (filmDetailManager != null && wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmSallesSeancesView)) {
			menu.showItem(50);
			if (wednesdayCore.Cache().getCurrentSalleInfoList() != null
					&& wednesdayCore.Cache().getCurrentSalleInfoList().size() > 0) {
				menu.enableItem(50);
			} else {
				menu.disableItem(50);
			}

			// Both the stored category and the selected bar button must point to favourites before
			// delete-all is offered.
			if (currentSalleType == PagesCategory.SALLES_FAVORIS
					&& segmentedBar.getSelectedBarId() == R.id.btn_salles_favoris) {
				menu.showItem(90);
				if (wednesdayCore.Cache().getCurrentSalleInfoList() != null
						&& wednesdayCore.Cache().getCurrentSalleInfoList()
								.size() > 0) {
					menu.enableItem(90);
				} else {
					menu.disableItem(90);
				}
			}

		} else if (cinemaOverviewView != null
				&& wednesdayCore.Cache().currentCinemaView.getId() == cinemaOverviewView
						.getId()) {
			menu.showItem(50);
			if (wednesdayCore.Cache().getCinemaSalleInfoPileSize() != 0) {
				menu.enableItem(50);
			} else {
				menu.disableItem(50);
			}
		} else {
			menu.hideItem(50);
		}
	}

	@Override
	public void onMenuItemSelected(final Menu menu, final int menuItem) {
		switch (menuItem) {
		// Item 50 opens the map; DETAIL_OR_LIST is false for a list of cinemas and true for one
		// cinema, and is left unset on any other screen.
		case 50:

			GstatUtils.sendEvent(this,
					"/salles/fiches/plan");
			final Intent intent = new Intent(this, ActivityMap.class);
			intent.putExtra("ONGLET",
					2);
			// changer le contenu de la popup liste de salles
			if (wednesdayCore.Cache().currentCinemaView == cinemaListView
					|| (filmDetailManager != null && wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmSallesSeancesView)) {
				// cas d'une liste de salles
				intent.putExtra("DETAIL_OR_LIST", false);
			} else if (wednesdayCore.Cache().currentCinemaView == cinemaOverviewView) {
				// cas d'une salle
				intent.putExtra("DETAIL_OR_LIST", true);
			}
			startActivity(intent);
			break;
		case 90:
			showDeleteAllPopup();
			break;
		default:
			break;
		}
		// The parent handler runs for every item, including the ones handled here.
		super.onMenuItemSelected(menu, menuItem);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// The social network publisher always sees the result before this activity handles its own
		// request code.
		SocialNetworkManager.getInstance().getIFaceBookPublisher()
				.onActivityResult(this, requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request 467460 carries an index into the current cinema list and
		// opens that cinema like a list click, but without animation; the index must be valid,
		// since get() is called directly.
		if (requestCode == 467460 && resultCode == RESULT_OK) {
			final int salleInfoIndex = data.getIntExtra(
					"SALLE_INFO_INDEX", -1);
			if (salleInfoIndex != -1) {
				final SalleInfo salleInfo = wednesdayCore.Cache()
						.getCurrentSalleInfoList().get(salleInfoIndex);
				wednesdayCore.Cache().addCinemaSalleInfoPile(salleInfo);
				wednesdayCore.Cache()
						.addCinemaSalleInfoPositionPile(salleInfoIndex);
				wednesdayCore.Cache().addCinemaSalleTypePile(currentSalleType);

				showCinemaDetail(salleInfo, null, true, false);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back depends on the current screen: on the list it quits and consumes the key; on the
		// other screens it steps back one level and then also passes the key to the parent; search
		// launches a search before the parent sees the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (wednesdayCore.Cache().currentCinemaView.getId()) {
			case R.id.cinema_list:
				quitteApp();
				return true;
			case R.id.cinema_overview:
				moveBackwardFromCinemaOverView();
				return super.onKeyDown(keyCode, event);
			case R.id.film_salles_seances:
			case R.id.film_critiquepresse:
				filmDetailManager.moveBackwardToFilmOverView();
				return super.onKeyDown(keyCode, event);
			case R.id.film_overview:
				moveBackwardFromFilmOverView();
				return super.onKeyDown(keyCode, event);
			default:
				break;
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			launchSearch();

			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs only when the film detail view is current; it pops the top film and its position, then
	 * shows either the cinema sheet (if no film remains) or the previous cinema filtered by the
	 * new top film.
	 */
	private void moveBackwardFromFilmOverView() {
		GstatUtils.sendEvent(this, "/salles/fiches");

		if (wednesdayCore.Cache().currentCinemaView == filmDetailManager.filmDetailView) {
			// Check le click lors des back succéssifs
			filmDetailManager.getCarrouselFilmInfo().setNavBarClickable(false);
			filmDetailManager.getFilmInfoCarrouselAdapter().setOnClickListener(null);

			wednesdayCore.Cache().removeCinemaFilmInfoPile();

			// The position is read before it is popped, so listViewPos is the row of the film
			// being closed.
			listViewPos = wednesdayCore.Cache().getLastCinemaFilmInfoPositionPile();
			// remove de la position du film
			wednesdayCore.Cache().removeCinemaFilmInfoPositionPile();

			SalleInfo salleInfo = wednesdayCore.Cache().getLastCinemaSalleInfoPile();

			if ((wednesdayCore.Cache().getCinemaFilmInfoPileSize()) == 0) { // Si backward vers la fiche de la salle
				showCinemaDetail(salleInfo, null, false, true);
				View from = wednesdayCore.Cache().currentCinemaView;
				// Set current Cinéma view.
				wednesdayCore.Cache().currentCinemaView = cinemaOverviewView;
				MyAnimation.runMyAnimationOn(this, from,
						R.anim.push_right_out, cinemaOverviewView,
						R.anim.push_right_in);
			} else { // Si backward vers une autre fiche salle
				FilmInfo filmInfo = wednesdayCore.Cache().getLastCinemaFilmInfoPile();
				cinemaDetailManager.showCinemaDetail(salleInfo, filmInfo.getId(), false, true);
			}
			// The detail list is positioned one past the closed film's row, e.g. film row 3 gives
			// 4.
			cinemaDetailManager.setListViewPos(listViewPos.intValue() + 1);
		}

	}

	/**
	 * Acts only when the detail screen is current; it pops one cinema level and returns either to
	 * the list or to the sessions of the film the cinema was opened from.
	 */
	private void moveBackwardFromCinemaOverView() {

		if (wednesdayCore.Cache().currentCinemaView == cinemaOverviewView) {
			cinemaDetailManager.onBack();
			// The cinema, its position and its type are popped together; pos is the position of
			// the cinema just closed.
			wednesdayCore.Cache().removeCinemaSalleInfoPile();
			final int pos = wednesdayCore.Cache().getLastCinemaSalleInfoPositionPile();
			wednesdayCore.Cache().removeCinemaSalleInfoPositionPile();
			final PagesCategory salleType = wednesdayCore.Cache().getLastCinemaSalleTypePile();
			wednesdayCore.Cache().removeCinemaSalleTypePile();

			// No cinema left on the pile means the list was the origin: it is reloaded in update
			// mode (-2), scrolled to the closed cinema, and isComingFromBack lets onGetSalles
			// restore that row again once the new adapter is set.
			if (wednesdayCore.Cache().getCinemaSalleInfoPileSize() == 0) {
				changeSalleInfoArrayList(salleType, -2);

				listViewPos = pos;
				listView.setSelection(listViewPos);
				isComingFromBack = true;

				View from = wednesdayCore.Cache().currentCinemaView;

				wednesdayCore.Cache().currentCinemaView = cinemaListView;
				listView.setOnItemClickListener(this);

				MyAnimation.runMyAnimationOn(this, from,
						R.anim.push_right_out, cinemaListView,
						R.anim.push_right_in);
			} else {
				final SalleInfo salleInfo = wednesdayCore.Cache()
						.getLastCinemaSalleInfoPile();
				final int cinemaFilmInfoPileSize = wednesdayCore.Cache()
						.getCinemaFilmInfoPileSize();
				// Demande de mise a jour des seances pour le film precedent
				if (cinemaFilmInfoPileSize != 0) {
					if (cinemaFilmInfoPileSize == 1) {
						wednesdayCore.getFilmsInASalle(salleInfo, null, -2);
					} else {
						FilmInfo filmInfo = wednesdayCore.Cache()
								.getCinemaFilmInfoPileAt(cinemaFilmInfoPileSize - 2);
						filmDetailManager.updateFilmSallesSeances(filmInfo, salleType, pos);
						wednesdayCore.getFilmsInASalle(salleInfo, filmInfo.getId(), -2);
					}
				}

				FilmInfo filmInfo = wednesdayCore.Cache().getLastCinemaFilmInfoPile();
				if (filmDetailManager != null && filmInfo != null) {
					// Update de la liste des salle du film
					filmDetailManager.updateFilmSallesSeances(filmInfo, salleType, pos);
					filmDetailManager.refreshSallesSeancesFilmDetailView(filmInfo);
				}
				// The sessions view becomes current and slides in from the left whenever it has
				// been built.
				if (filmDetailManager != null
						&& filmDetailManager.filmSallesSeancesView != null) {
					View from = wednesdayCore.Cache().currentCinemaView;
					wednesdayCore.Cache().currentCinemaView = filmDetailManager.filmSallesSeancesView;

					MyAnimation.runMyAnimationOn(this, from,
							R.anim.push_right_out,
							filmDetailManager.filmSallesSeancesView,
							R.anim.push_right_in);
				}
			}
		}
	}

	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
		case R.id.btn_cinema_add_favorites:
			// Toggles the favourite state of the cinema on top of the pile; the result comes back
			// through onAdd/onRemoveFromMesSallesFavorites.
			SalleInfo salleInfo = wednesdayCore.Cache()
					.getLastCinemaSalleInfoPile();
			if (salleInfo.isFavorite()) {
				wednesdayCore.removeFromMesSallesFavorites(salleInfo);
			} else {
				wednesdayCore.addToMesSallesFavorites(salleInfo);
			}
			break;
		case R.id.btn_salles_proximite:
			// Switching category clears all five piles so that no back navigation leads into
			// screens from the other category.
			listViewInitAllWhite();
			wednesdayCore.Cache().clearCinemaSalleInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleTypePile();
			// Appel getSalleProximite
			changeSalleInfoArrayList(PagesCategory.SALLES_PROXIMITE, 2);
			break;
		case R.id.btn_salles_favoris:
			listViewInitAllWhite();
			wednesdayCore.Cache().clearCinemaSalleInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleTypePile();
			// Appel getMesFavorities
			changeSalleInfoArrayList(PagesCategory.SALLES_FAVORIS, 2);
			break;
		default:

			break;
		}
		((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
	}

	//onglet : 2 (affichage normal) ou -2 (mise a jour)
	private void changeSalleInfoArrayList(final PagesCategory typeSalle, final int onglet) {
		showHelpDialog(1);

		currentSalleType = typeSalle;
		switch (typeSalle) {
		case SALLES_PROXIMITE:
			GstatUtils.sendEvent(this,
					"/salles/aproximite");
			// reset page courrante
			proxiPage = ALL_PAGES;
			if (cinemaInfoAdapter == null) {
				cinemaInfoAdapter = new SalleInfoAdapter(this,
						R.layout.activity_cinema_list_row, null);
				listView.setAdapter(cinemaInfoAdapter);
			}
			wednesdayCore.Cache().setCurrentSalleInfoList(
					new ArrayList<SalleInfo>());
			notifySalleAdapter();
			// call Service
			if (wednesdayCore.existJob(GetSallesProximite.getJobId(proxiPage))) {
				listviewWaiting();
			}else{
				wednesdayCore.getSallesProximite(this, proxiPage, onglet);
			}
			break;
		case SALLES_FAVORIS:
			GstatUtils.sendEvent(this,
					"/salles/messalles");
			if (cinemaInfoAdapter == null) {
				cinemaInfoAdapter = new SalleInfoAdapter(this,
						R.layout.activity_cinema_list_row, null);
				listView.setAdapter(cinemaInfoAdapter);
			}
			wednesdayCore.Cache().setCurrentSalleInfoList(
					new ArrayList<SalleInfo>());
			notifySalleAdapter();

			// call Service
			wednesdayCore.getMesSallesfavorites(onglet);
			break;

		default:
			break;
		}
	}

	/**
	 * Like changeSalleInfoArrayList but keeps the current rows on screen and always asks in update
	 * mode (-2); page 0 is the same value as ALL_PAGES.
	 */
	private void updateSalleInfoArrayList(final PagesCategory typeSalle) {
		currentSalleType = typeSalle;
		switch (typeSalle) {
		case SALLES_PROXIMITE:
			proxiPage = ALL_PAGES;
			// call Service
			if (wednesdayCore.existJob(GetSallesProximite.getJobId(0))) {
				listviewWaiting();
			}else{
				wednesdayCore.getSallesProximite(this, 0, -2);
			}
			break;
		case SALLES_FAVORIS:
			// call Service
			wednesdayCore.getMesSallesfavorites(-2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onLocationChanged() {
		doRefresh(WednesdayReceiver.isOnline());
		super.onLocationChanged();
	}

	@Override
	public void onOnlineModeChanged(boolean online) {
		doRefresh(online);
		super.onOnlineModeChanged(online);
	}

	/**
	 * Posted to handler; when online, the list is reloaded and the detail managers are told; when
	 * offline, the list is left as is and only the managers are told.
	 */
	private void doRefresh(final boolean online) {
		handler.post(new Runnable() {

			public void run() {
				if (online) {
					switch (wednesdayCore.Cache().currentCinemaView.getId()) {
					case R.id.cinema_list:
						updateSalleInfoArrayList(currentSalleType);
						break;
					case R.id.cinema_overview:
						cinemaDetailManager.onOnlineModeChanged(online,
								wednesdayCore.Cache().currentCinemaView
										.getId());
						break;
					case R.id.film_overview:
					case R.id.film_critiquepresse:
					case R.id.film_salles_seances:
						filmDetailManager.onOnlineModeChanged(online,
								wednesdayCore.Cache().currentCinemaView
										.getId());
						break;

					default:
						break;
					}
				} else {
					switch (wednesdayCore.Cache().currentCinemaView.getId()) {
					case R.id.cinema_overview:
						cinemaDetailManager.onOnlineModeChanged(online,
								wednesdayCore.Cache().currentCinemaView
										.getId());
						break;
					case R.id.film_overview:
					case R.id.film_critiquepresse:
					case R.id.film_salles_seances:
						filmDetailManager.onOnlineModeChanged(online,
								wednesdayCore.Cache().currentCinemaView
										.getId());
						break;

					default:
						break;
					}
				}
			}
		});

	}

	/**
	 * Only attached for favourites; pushes the pressed cinema onto the piles so the popup handler
	 * can read it from the top, and returns true so no item click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		SalleInfo salleInfo = wednesdayCore.Cache().getCurrentSalleInfoList()
				.get(position);
		wednesdayCore.Cache().addCinemaSalleInfoPile(salleInfo);
		wednesdayCore.Cache().addCinemaSalleInfoPositionPile(position);
		wednesdayCore.Cache().addCinemaSalleTypePile(currentSalleType);

		String data[] = {getResources().getString(R.string.context_menu_delete_salle_label)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, data);		
		PopupTools.getInstance().popupListView(POPUP_DIALOG_DELETE_ID, this, this, 
				getResources().getString(R.string.context_menu_delete_salle_title),
				adapter);
				
		return true;
	}
		
	/**
	 * Applies a cinema list result on handler; only modes 2 and -2 are handled (others show a
	 * location error), and results for a category other than the current one are ignored as stale.
	 */
	public void onGetSalles(final PagesCategory type, final ArrayList<SalleInfo> salleInfoList, final int page, final int nbPages, final int pageAsked, final int from) {
		Log.w("ActivityCinema", "ActivityCinema -> onGetSalles from : " + from + " --- page  : " + page + "--- pageAsked : " + pageAsked + " --- nbPages : " + nbPages);
		Log.w("ActivityCinema", "ActivityCinema -> onGetSalles proxiPage : " + proxiPage);
		handler.post(new Runnable() {

			public void run() {
				Log.d("ActivityCinema", "-> onGetSalles début affichage");
								
				if(from == 2 || from == -2){
					if (currentSalleType == type) {

						listViewInitAllWhite();
						initLongClickListner();
						
						switch(segmentedBar.getSelectedBarId()){
							case R.id.btn_salles_proximite :
								// Première page
								if((proxiPage == ALL_PAGES && pageAsked == ALL_PAGES)){
									if(salleInfoList != null){
										Log.d("ActivityCinema","ActivityCinema -> onGetSalles Cinema onGetSalles size : " + salleInfoList.size());
										wednesdayCore.Cache().setCurrentSalleInfoList(salleInfoList);
		
										if (cinemaListViewFooter != null){
											if (listView.getFooterViewsCount() == 0)
												listView.addFooterView(cinemaListViewFooter);
										}
		
										cinemaInfoAdapter = new SalleInfoAdapter(
												ActivityCinema.this,
												R.layout.activity_cinema_list_row,
												wednesdayCore.Cache()
														.getCurrentSalleInfoList());
		
										listView.setAdapter(cinemaInfoAdapter);
		
										if (isComingFromBack) {
											// The saved row is restored only if 0 < listViewPos <=
											// row count, and only once.
											if (listViewPos > 0
													&& listViewPos <= cinemaInfoAdapter.getCount())
												listView.setSelection(listViewPos);
											isComingFromBack = false;
										}
		
										notifySalleAdapter();
		
										// changer le texte en fonction de la situation on-offline
										if (wednesdayCore.Cache()
												.getCurrentSalleInfoList().size() == 0) {
											listviewNoData();
										}else{
											proxiPage = page;
										}
										if (cinemaListViewFooter != null){
											setFooterViewDisplay(false);
										}
										
										// For example, with page 3 of nbPages 3 maxPage becomes
										// true and the footer is removed below.
										maxPage = (page == nbPages) ? true : false; 
									}else{
										Log.e("ActivityCinema","ActivityCinema -> onGetSalles -> ! listviewGeoError)");
										listviewGeoError();
									}
								} else {
									Log.e("ActivityCinema","ActivityCinema -> onGetSalles -> ! (proxiPage == ALL_PAGES && pageAsked == ALL_PAGES)");
									// Ajout de la page suivante si elle suit la dernière affichée
									if(salleInfoList != null){
										// A later page is appended only if it directly follows the
										// last shown page: with proxiPage 1, page 2 is added,
										// while an out-of-order page 3 is dropped and the footer
										// simply reset.
										if (proxiPage + 1 == page){
											Log.e("ActivityCinema","ActivityCinema -> onGetSalles -> (proxiPage+1)== page");
											if (salleInfoList != null){
												wednesdayCore.Cache().addAllCurrentSalleInfoList(salleInfoList, false);
												notifySalleAdapter();
												proxiPage = page;
												
												if (cinemaListViewFooter != null){
													setFooterViewDisplay(false);
												}
												
												maxPage = (page == nbPages) ? true : false; 
											}
										}else{
											if (cinemaListViewFooter != null){
												setFooterViewDisplay(false);
											}
										}
									}else{
										if (cinemaListViewFooter != null){
											proxiPage = page;
											setFooterViewDisplay(false);
										}
									}
								}
								
								if (maxPage && listView.getFooterViewsCount() > 0){
									listView.removeFooterView(cinemaListViewFooter);
								}
								
							break;
		
							case R.id.btn_salles_favoris :
								
								// Favourites arrive all at once, so the list is replaced and any
								// paging footer removed.
								wednesdayCore.Cache().setCurrentSalleInfoList(salleInfoList);
		
								if (cinemaInfoAdapter == null) {
									cinemaInfoAdapter = new SalleInfoAdapter(
											ActivityCinema.this,
											R.layout.activity_cinema_list_row,
											wednesdayCore.Cache()
													.getCurrentSalleInfoList());
									listView.setAdapter(cinemaInfoAdapter);
								}
		
								notifySalleAdapter();
		
								// changer le texte en fonction de la situation on-offline
								if (wednesdayCore.Cache()
										.getCurrentSalleInfoList().size() == 0) {
									listviewText(R.string.salle_favorite_empty);
								}
								
								if (cinemaListViewFooter != null
										&& listView.getFooterViewsCount() > 0){
									listView.removeFooterView(cinemaListViewFooter);
								}
								
								listView.invalidate();
							break;
							
							default:
							break;
						}
					}
				}else{
					listviewGeoError();
				} 
				 Log.d("ActivityCinema", "-> onGetSalles fin affichage");
			}
		});
	}
	
	@Override
	public void onAddToMesSallesFavorites(final SalleInfo salleInfo) {
		handler.post(new Runnable() {

			public void run() {
				// Assumes the detail manager already exists, since adding is triggered from the
				// detail screen's button.
				cinemaDetailManager.onAddToMesSallesFavorites(salleInfo);
			}
		});

	}

	@Override
	public void onRemoveFromMesSallesFavorites(final SalleInfo salleInfo) {
		handler.post(new Runnable() {

			public void run() {
				// Off the detail screen, the removal came from the long-press popup: the entries
				// pushed by onItemLongClick are popped and the list is reloaded.
				if (cinemaDetailManager != null
						&& wednesdayCore.Cache().currentCinemaView == cinemaOverviewView) {
					cinemaDetailManager.onRemoveFromMesSallesFavorites(salleInfo);
				} else {
					wednesdayCore.Cache().removeCinemaSalleInfoPile();
					wednesdayCore.Cache().removeCinemaSalleInfoPositionPile();
					wednesdayCore.Cache().removeCinemaSalleTypePile();

					showCinemaListView();
				}
			}
		});

	}

	@Override
	public void onRemoveAllMesSallesFavorites(final boolean isRemoveOk) {
		// Nothing is updated on failure; on success the empty-favourites text is shown and
		// adapters are notified.
		if (isRemoveOk) {
			handler.post(new Runnable() {

				public void run() {
					if (cinemaDetailManager != null) {
						cinemaDetailManager.onRemoveAllMesSallesFavorites(isRemoveOk);
					}					
					
					listviewText(R.string.salle_favorite_empty);
					
					notifySalleAdapter();
				}
			});
		}
	}

	@Override
	public void onSameTabClick() {
		// Tapping the active tab from a deeper screen clears every pile and slides back to a
		// reloaded list; in every case the list is then scrolled to the top.
		if (wednesdayCore.Cache().currentCinemaView != cinemaListView) {

			wednesdayCore.Cache().clearCinemaSalleInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPile();
			wednesdayCore.Cache().clearCinemaFilmInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleInfoPositionPile();
			wednesdayCore.Cache().clearCinemaSalleTypePile();

			MyAnimation.runMyAnimationOn(this,
					wednesdayCore.Cache().currentCinemaView,
					R.anim.push_right_out, cinemaListView,
					R.anim.push_right_in);

			wednesdayCore.Cache().currentCinemaView = cinemaListView;
			showCinemaListView();
			listView.setOnItemClickListener(this);
			isComingFromLongClick = false;
		}
        listViewPos = 0;
        listView.setSelection(listViewPos);
		super.onSameTabClick();
	}

	@Override
	public void onPopupButtonClick(int id, View view, Object itemObject) {
		switch (id) {
		case POPUP_DIALOG_CONFIRM_DELETE_ALL_ID:
			// Only the left button of the delete-all popup triggers removal; any other button just
			// closes it.
			if (view.getId() == POPUP_BUTTON_LEFT)
				wednesdayCore.removeAllMesSallesFavorites();
			break;

		default:
			break;
		}
		super.onPopupButtonClick(id, view, itemObject);
	}

	@Override
	public void onPopupItemClick(int id, AdapterView<?> parent, View view,
			int position, Object itemObject) {
		switch (id) {
		case POPUP_DIALOG_DELETE_ID:
			switch (position) {
			// Deletes the cinema pushed by onItemLongClick; the flag makes the following refresh
			// return to the list.
			case POPUP_LONG_PRESSED:
				isComingFromLongClick = true;
				SalleInfo salleInfo = wednesdayCore.Cache()
						.getLastCinemaSalleInfoPile();
				wednesdayCore.removeFromMesSallesFavorites(salleInfo);
				break;
			default:
				break;
			}
		default:
			break;
		}
		
	}
	
	/**
	 * The answer arrives in onPopupButtonClick under POPUP_DIALOG_CONFIRM_DELETE_ALL_ID.
	 */
	protected void showDeleteAllPopup() {
		PopupTools.getInstance()
				.popup(POPUP_DIALOG_CONFIRM_DELETE_ALL_ID,this,
									this,
									getResources().getString(R.string.salle_removed_all_favorites_popup_title),
									getResources().getString(R.string.salle_removed_all_favorites_popup_message),
									null,
									getResources().getString(R.string.popup_quitter_ok),
									getResources().getString(R.string.popup_quitter_cancel),
									true);
	}
	
	/**
	 * Film callbacks are forwarded only once a film screen has created its manager; earlier
	 * results are dropped.
	 */
	public void onGetFilm(final FilmInfo film, final int from) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetFilm(film, from);
		}
	}

	public void onUserNoteRegistered(final FilmUserNote filmUserNote) {
		if (filmDetailManager != null) {
			filmDetailManager.onUserNoteRegistered(filmUserNote);
		}
	}

	public void onGetMovieExtras(final FilmInfo filmExtrasOnly,
			final boolean result) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetMovieExtras(filmExtrasOnly, result);
		}
	}

	public void onGetProximiteSallesForAFilm(final String filmId,
			final ArrayList<SalleInfo> salleInfoList, final int from) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetProximiteSallesForAFilm(filmId, salleInfoList, from);
		}

	}

	public void onGetFavoritesSallesForAFilm(final String filmId,
			final ArrayList<SalleInfo> salleInfoList, final int from) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetFavoritesSallesForAFilm(filmId, salleInfoList, from);
		}
	}

	private void notifyFilmAdapter() {
		if (cinemaDetailManager != null) {
			cinemaDetailManager.notifyFilmAdapter();
		}
	}

	/**
	 * One data change is propagated to the list adapter and to both managers' adapters, each only
	 * if it exists.
	 */
	private void notifySalleAdapter() {
		if (cinemaInfoAdapter != null) {
			cinemaInfoAdapter.notifyDataSetChanged();
		}
		if (filmDetailManager != null) {
			filmDetailManager.notifySalleAdapter();
		}
		if (cinemaDetailManager != null) {
			cinemaDetailManager.notifySalleAdapter();
		}
	}

	private void enableAdapter() {
		if (cinemaInfoAdapter != null) {
			cinemaInfoAdapter.notifyDataSetChanged();
		}
		if (filmDetailManager != null) {
			filmDetailManager.enableAdapter();
		}
		if (cinemaDetailManager != null) {
			cinemaDetailManager.enableAdapter();
		}
	}

	/**
	 * Invalidation makes the list drop its rows while paused; enableAdapter's notifyDataSetChanged
	 * brings them back.
	 */
	private void disableAdapter() {
		if (cinemaInfoAdapter != null) {
			cinemaInfoAdapter.notifyDataSetInvalidated();
		}
		if (filmDetailManager != null) {
			filmDetailManager.disableAdapter();
		}
		if (cinemaDetailManager != null) {
			cinemaDetailManager.disableAdapter();
		}
	}
			
	/**
	 * True shows the loading text and spinner and blocks footer taps; false restores the "more"
	 * text and allows taps. This needs the footer views from the first onResume.
	 */
	private void setFooterViewDisplay(boolean isLoading){
		if(isLoading){
			cinemaListViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_loading));
			loadingView.setVisibility(View.VISIBLE);
			footerClickable = false;
		}else{
			cinemaListViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_more));
			loadingView.setVisibility(View.GONE);
			footerClickable = true;
		}
	}

	/**
	 * AnimationSet(true) makes each set share its interpolator; the new text fades in while the
	 * old one fades out, each over duration ms.
	 */
	private void prepareTextSwitcher() {
		AnimationSet inSet = new AnimationSet(true);
		AnimationSet outSet = new AnimationSet(true);

		Animation in1 = new AlphaAnimation(0.0f, 1.0f);
		in1.setDuration(duration);
		inSet.addAnimation(in1);

		Animation out1 = new AlphaAnimation(1.0f, 0.0f);
		out1.setDuration(duration);
		outSet.addAnimation(out1);

		cinemaListViewFooterTextSwitcher.setInAnimation(inSet);
		cinemaListViewFooterTextSwitcher.setOutAnimation(outSet);
	}

}
