/*
 * Drives the films tab: a list of films in three categories (FILMS_SORTIES_SEMAINE, FILMS_AFFICHE,
 * FILMS_PROCHAINES_SORTIES) switched by a segmented bar, plus film detail and cinema detail
 * screens run by FilmDetailManager and CinemaDetailManager. Requests go out through wednesdayCore,
 * and results come back through callbacks such as onGetFilms, which post to the handler and
 * dispatch on the from code: -1 for a refresh, 1 for a normal load. Shared state lives in
 * wednesdayCore.Cache(): the current category, date and displayed view, plus stacks of visited
 * films and cinemas with their list positions, which the back key pops. FILMS_AFFICHE loads
 * further pages through a clickable list footer, and the last loaded page of each category is kept
 * in pagination.
 */
package fr.fenroren.cineday.ui;

import static fr.fenroren.cineday.collections.PageInfo.PagesCategory.FILMS_AFFICHE;
import static fr.fenroren.cineday.collections.PageInfo.PagesCategory.FILMS_PROCHAINES_SORTIES;
import static fr.fenroren.cineday.collections.PageInfo.PagesCategory.FILMS_SORTIES_SEMAINE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.orange.d4m.menu.Menu;
import com.orange.d4m.socialnetwork.SocialNetworkManager;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.adapter.FilmInfoAdapter;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo.PagesCategory;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.jobs.GetFilms;
import fr.fenroren.cineday.lib.component.navbar.NavBar;
import fr.fenroren.cineday.lib.component.segmentedbar.SegmentedBar;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;
import fr.fenroren.cineday.ui.component.CinemaDetailManager;
import fr.fenroren.cineday.ui.component.FilmDetailManager;

import java.util.ArrayList;

public class ActivityFilms extends GenericActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Created once, in showCinemaDetail, and bound to the cinema detail view inflated there.
	 */
	private CinemaDetailManager cinemaDetailManager;

	/**
	 * Progress indicator inside the list footer. setFooterViewDisplay(true) shows it and
	 * setFooterViewDisplay(false) hides it.
	 */
	private View loadingView;

	/**
	 * Page value meaning "first page, no pagination yet". Each category's pagination entry is
	 * reset to it when that category is reloaded.
	 */
	public static final int ALL_PAGES = 0;
	/**
	 * Direction flags for moveToMainScreen and showCinemaDetail. FORWARD selects the push-left
	 * animations and BACKWARD the push-right ones.
	 */
	private static final boolean BACKWARD = false;
	public static final boolean FORWARD = true;

	/**
	 * True once the last received page equals nbPages. While it is true, onGetFilmsNormale removes
	 * the footer, so no further page can be asked for.
	 */
	private boolean maxPage = true;
	/**
	 * Last loaded page per category, indexed by PagesCategory.getValue(). Example: once page 2 of
	 * FILMS_AFFICHE has been stored here, a footer click requests page 3.
	 */
	private int[] pagination = { -1, ALL_PAGES, ALL_PAGES, ALL_PAGES };

	/**
	 * Looked up in onCreate. If that lookup finds nothing, showCinemaDetail inflates the view from
	 * its stub.
	 */
	View filmCinemaDetailView;
	ViewStub filmCinemaDetailViewStub;

	/**
	 * Created lazily in showFilmDetail, which is why the film callbacks below check it for null.
	 */
	private FilmDetailManager filmDetailManager;

	private FilmInfoAdapter filmInfoAdapter;

	private ListView listView;

	private boolean paginationInProgress;
	private View listViewFooter;
	/**
	 * False while a page request is pending, so repeated footer taps do not queue duplicate
	 * requests.
	 */
	private boolean footerClickable;
	private TextSwitcher filmListViewFooterTextSwitcher;
	/**
	 * Fade duration in milliseconds for the footer text switcher.
	 */
	private static final int duration = 500;

	
	private NavBar filmProchaineSortieNavBar;
	private static final int NO_DATE = 0;

	
	private ViewStub filmListViewStub;
	
	private View filmListView;

	private SegmentedBar segmentedBarFilmListView;
	/**
	 * Marks the first onResume after creation, which runs the full setup and doRefresh(true)
	 * instead of reloadData.
	 */
	private boolean onCreate = false;

	private Animation.AnimationListener animationListener;

	/**
	 * First visible row of the cinema detail list, saved in onPause. It is restored with +1, so
	 * the initial -1 restores to 0.
	 */
	private int cinemaDetailManagerPos = -1;
	/**
	 * Scroll position of the film list. It is saved in onPause or popped from the film position
	 * stack, reapplied with setSelection once data arrives, and reset to 0 when the category or
	 * date changes.
	 */
	int listViewPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film);
		
		
		// Either lookup may return null when the layout has not yet inflated its stubs.
		// showFilmListView and showCinemaDetail inflate the stub when the field is null.
		filmListView = findViewById(R.id.films_list);
		filmCinemaDetailView = findViewById(R.id.film_cinema_detail);
		
		
		onCreate=true;

		// We prepare the footer : it may be visible or not depending on the
		// FILMS_AFFICHE tab.
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Screen density, used to turn the 50 dp footer height into pixels with rounding. For
	    // example, density 1.5 gives 75.5, truncated to 75 px.
	    float scale = getResources().getDisplayMetrics().density;

		// Inflated with no parent, so explicit AbsListView.LayoutParams are set for it to work as
		// a ListView footer.
		listViewFooter = mInflater.inflate(R.layout.pagination_more, null);
		listViewFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * scale + 0.5f)));

		filmListViewFooterTextSwitcher = (TextSwitcher) listViewFooter.findViewById(R.id.pagination_more_ts);
		filmListViewFooterTextSwitcher.setCurrentText(getResources().getString(R.string.pagination_more));
		prepareTextSwitcher();

		loadingView = listViewFooter.findViewById(R.id.pagination_more_waiting);

		listViewFooter.setClickable(true);
		listViewFooter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The footer only acts when it is clickable, the device is online and the
						// current category is FILMS_AFFICHE. It asks for the stored page + 1 with
						// from = 1, so the result takes the append branch of onGetFilmsNormale. It
						// then switches the footer to its loading state, which blocks further
						// taps.
						if (footerClickable == true && WednesdayReceiver.isOnline()) {
							if (wednesdayCore.Cache().currentFilmType == FILMS_AFFICHE) {
								listView.invalidate();
								wednesdayCore.getFilms(ActivityFilms.this, wednesdayCore.Cache().currentFilmType,  pagination[wednesdayCore.Cache().currentFilmType.getValue()] + 1, wednesdayCore.Cache().currentDate, 1);
								setFooterViewDisplay(true); 
							}
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		WednesdayCore.instance(this).Cache().setCurrentDisplayedFilmTab(1);

		notifySalleAdapter();
		notifyFilmAdapter(); 
		
		
		// First resume after creation: set the default category, restore the scroll position,
		// build the list and bar, then request data through doRefresh.
		if (onCreate) {
			onCreate = false;

			if (wednesdayCore.Cache().currentFilmType == null) {
				wednesdayCore.Cache().currentFilmType = FILMS_SORTIES_SEMAINE;
			}

			// A non-empty film stack means a film detail was open, so the list returns to the row
			// stored for the top film.
			if (wednesdayCore.Cache().getFilmFilmInfoPileSize() != 0) {
				listViewPos = wednesdayCore.Cache().getLastFilmFilmInfoPositionPile();
			} 
			
			showFilmListView(1);
			// The bar is built with the button id matching the current category, so the active
			// segment reflects the cached category.
			if (segmentedBarFilmListView == null) {
				switch (wednesdayCore.Cache().currentFilmType) {
				case FILMS_SORTIES_SEMAINE:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_sorties, this);
					break;
				case FILMS_AFFICHE:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_affiche, this);
					break;
				case FILMS_PROCHAINES_SORTIES:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_prochainement, this);
					break;
				}
			}
			segmentedBarFilmListView.enable(true);
			// Posts a refresh as if online. When the list is shown, this reaches filmViewRefresh,
			// which issues the actual list request.
			doRefresh(true);
		} else if (listView != null) {
			
			if (segmentedBarFilmListView == null) {
				switch (wednesdayCore.Cache().currentFilmType) {
				case FILMS_SORTIES_SEMAINE:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_sorties, this);
					break;
				case FILMS_AFFICHE:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_affiche, this);
					break;
				case FILMS_PROCHAINES_SORTIES:
					// On fait un rebind
					segmentedBarFilmListView = new SegmentedBar(this, R.id.film_bottom, R.id.btn_films_prochainement, this);
					break;
				}
			}
			segmentedBarFilmListView.enable(true);

			reloadData();
			
			if (filmDetailManager != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmDetailView) {
				GstatUtils.sendEvent(this, "/films/fiches");
				filmDetailManager.setListener(true);
			}
			
		}

		// Only reached without an adapter; loadListViewData otherwise replaces the adapter on each
		// category load.
		if (filmInfoAdapter == null) {
			filmInfoAdapter = new FilmInfoAdapter(this, this, R.layout.activity_films_list_row, null);
			if (listView != null) {
				listView.setAdapter(filmInfoAdapter);
			}
		}


		// The footer shows its loading state only while a GetFilms job for the next FILMS_AFFICHE
		// page and the current date is still pending.
		if (wednesdayCore.existJob(GetFilms.getJobId(FILMS_AFFICHE, pagination[wednesdayCore.Cache().currentFilmType.getValue()] + 1, wednesdayCore.Cache().currentDate))) {
			setFooterViewDisplay(true);
		} else {
			setFooterViewDisplay(false);
		}
				
	}
	

	@Override
	protected void onPause() {
		
		// Invalidates all adapters and saves the scroll positions, so onResume and reloadData can
		// restore them.
		disableAdapter();
		if (listView != null) {
			listView.setOnScrollListener(null);
			listViewPos = listView.getFirstVisiblePosition();
		}

		// The cinema detail position is saved only while that view is displayed.
		if (cinemaDetailManager != null && wednesdayCore.Cache().currentFilmView == filmCinemaDetailView) {
			cinemaDetailManagerPos = cinemaDetailManager.getFirstVisiblePosition();
		}
		super.onPause();
		
	}
	

	private void disableAdapter() {
		if (filmInfoAdapter != null) {
			filmInfoAdapter.notifyDataSetInvalidated();
		}
		if (filmDetailManager != null) {
			filmDetailManager.disableAdapter();
		}
		if (cinemaDetailManager != null) {
			cinemaDetailManager.disableAdapter();
		}
	}

	/**
	 * Rebuilds the displayed screens from the cache stacks after a resume. The branch depends on
	 * whether a cinema was opened from a film (the salle stack is non-empty).
	 */
	private void reloadData() {


		// No cinema open: clear the list and re-request the current category with from = -1. The
		// result then goes through onGetFilmsUpdate, which restores listViewPos.
		if (wednesdayCore.Cache().getFilmSalleInfoPileSize() == 0) {
			
			
			wednesdayCore.Cache().clearCurrentFilmInfoList();
			
			listviewAllWhite();
			notifyFilmAdapter();
			
			
			if (listViewFooter != null) {
				setFooterViewDisplay(false);
			}
			
			updateFilmsType(wednesdayCore.Cache().currentFilmType,-1);
			
			// With a film stacked and its session view shown, reload the sessions of the top film.
			// With nothing stacked, the list is visible, so the audience event is sent instead.
			if (wednesdayCore.Cache().getFilmFilmInfoPileSize() != 0) {
				
				if (filmDetailManager != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView) {
					FilmInfo filmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();

					listviewAllWhite();
					notifySalleAdapter();
					// Une requete a sans doute été lancée précédemment dont on doit récupérer le résultat
					filmDetailManager.updateFilmSallesSeances(filmInfo, null, -1);
				}
			} else {
				callGstatAudience(wednesdayCore.Cache().currentFilmType);
			}
			
		} else {
			
			// Cinema detail on the stack: reload that cinema's programme. When two or more films
			// are stacked, it passes the id of the film below the top. Example: with stack [A, B],
			// index size-2 = 0 gives A.
			int pos = wednesdayCore.Cache().getLastFilmSalleInfoPositionPile();
			PagesCategory salleType = wednesdayCore.Cache().getLastFilmSalleTypePile();

			if (wednesdayCore.Cache().getFilmFilmInfoPileSize() != 0) {

				SalleInfo salleInfo = wednesdayCore.Cache().getLastFilmSalleInfoPile();
				FilmInfo filmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();
				
				if (wednesdayCore.Cache().getFilmFilmInfoPileSize() > 1) {
					FilmInfo filmBis = wednesdayCore.Cache().getFilmFilmInfoPileAt(wednesdayCore.Cache().getFilmFilmInfoPileSize() - 2);

					// Restores the saved cinema list position; the saved -1 becomes 0.
					cinemaDetailManager.setListViewPos(cinemaDetailManagerPos + 1);
					cinemaDetailManager.updateCinemaProgrammation(salleInfo, filmBis.getId());
				} else {
					
					cinemaDetailManager.setListViewPos(cinemaDetailManagerPos + 1);
					cinemaDetailManager.updateCinemaProgrammation(salleInfo, filmInfo.getId());
				}
				if (filmDetailManager != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView) {

					filmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();
					
					listviewAllWhite();
					notifySalleAdapter();
					
					// Une requete a sans doute été lancée precedemment dont on doit recuperer le resultat
					filmDetailManager.updateFilmSallesSeances(filmInfo, salleType, pos);
				}
			}
		}

		// A pending cinema selection is used once. The index is reset to -1 before the click is
		// replayed, so a later resume does not replay it again.
		int selectedSalleInfoIndex = wednesdayCore.Cache().selectedSalleInfoIndex;
		if (filmDetailManager != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView && selectedSalleInfoIndex != -1) {
			wednesdayCore.Cache().selectedSalleInfoIndex = -1;
			filmDetailManager.onCinemaClick(selectedSalleInfoIndex, false);
		}

		
	}

	@Override
	public void onPrepareMenu(Menu menu) {
		// The && conditions bind tighter than ||, so item 50 shows on the film session view or on
		// the cinema detail view. It is enabled only when the current cinema list is non-empty.
		super.onPrepareMenu(menu);
		// Si la vue a afficher est le detail d un film (quelque soit la rubrique)
		if (filmDetailManager != null && filmDetailManager.filmSallesSeancesView != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView 
				
				|| 
				
				filmCinemaDetailView != null && wednesdayCore.Cache().currentFilmView == filmCinemaDetailView) {
			// On rend visible le menu
			menu.showItem(50);

			// S'il y a des cinemas devant diffuser le film, on active le menu
			if (wednesdayCore.Cache().getCurrentSalleInfoList() != null && wednesdayCore.Cache().getCurrentSalleInfoList().size() > 0) {
				menu.enableItem(50);
			} else {
				menu.disableItem(50);
			}

		} else {
			menu.hideItem(50);
		}
	}

	@Override
	public void onMenuItemSelected(Menu menu, int menuItem) {

		// Item 50 opens ActivityMap on tab 1. DETAIL_OR_LIST is false from the film session view
		// and true from the cinema detail view; other views leave it unset.
		switch (menuItem) {
		case 50:
			Intent intent = new Intent(this, ActivityMap.class);
			intent.putExtra("ONGLET", 1);
			if (filmDetailManager != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView) {

				intent.putExtra("DETAIL_OR_LIST", false);
				
			} else if (wednesdayCore.Cache().currentFilmView == filmCinemaDetailView) {
				intent.putExtra("DETAIL_OR_LIST", true);
			}
			startActivity(intent);
			break;
		}

		super.onMenuItemSelected(menu, menuItem);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is dispatched on the current view. From the list it quits the app and consumes the
		// key. From a detail view it pops the state and still passes the key to super. Search
		// launches the search and then also reaches super.
		switch (keyCode) {

		// We go back at the list view
		case KeyEvent.KEYCODE_BACK:
			switch (wednesdayCore.Cache().currentFilmView.getId()) {
			case R.id.film_cinema_detail:
				moveBackwardFromCinemaOverView();
				return super.onKeyDown(keyCode, event);
				
			case R.id.films_list:
				quitteApp();
				return true;
			case R.id.film_overview:
				moveBackwardFromFilmOverView();
				return super.onKeyDown(keyCode, event);
			case R.id.film_salles_seances:
			case R.id.film_critiquepresse:
				filmDetailManager.moveBackwardToFilmOverView();
				return super.onKeyDown(keyCode, event);
			default:
				break;
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			launchSearch();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pops the parallel salle stacks (info, position, type) together. The position and type are
	 * read before removal, so the popped values can be handed to the film session view.
	 */
	private void moveBackwardFromCinemaOverView() {
		cinemaDetailManager.onBack();
		
		wednesdayCore.Cache().removeFilmSalleInfoPile();
		
		int posCine = wednesdayCore.Cache().getLastFilmSalleInfoPositionPile();
		wednesdayCore.Cache().removeFilmSalleInfoPositionPile();

		PagesCategory salleType = wednesdayCore.Cache().getLastFilmSalleTypePile();
		wednesdayCore.Cache().removeFilmSalleTypePile();

		FilmInfo film = wednesdayCore.Cache().getLastFilmFilmInfoPile();
		
		
		// Salle stack now empty: return to the film session view and reload the current category's
		// list with from = -1. Otherwise the previous cinema's programme is reloaded from the
		// remaining top entry.
		if (wednesdayCore.Cache().getFilmSalleInfoPileSize() == 0) {
		
			// Si on a vu avant un film de la liste "affiche" sans vue detail
			// On remet à jour la vue du detail
			filmDetailManager.updateFilmSallesSeances(film, null, -1);
			// On remet à jour la liste des films affiches
			loadListViewData(wednesdayCore.Cache().currentFilmType,ALL_PAGES, wednesdayCore.Cache().currentDate, -1);

			// On remet dans le contexte le detail du film
			View into = wednesdayCore.Cache().currentFilmView;
			wednesdayCore.Cache().currentFilmView = filmDetailManager.filmSallesSeancesView;
			MyAnimation.runMyAnimationOn(ActivityFilms.this, into, R.anim.push_right_out, filmDetailManager.filmSallesSeancesView, R.anim.push_right_in);
			
		
		} else {

			SalleInfo salleInfo = wednesdayCore.Cache().getLastFilmSalleInfoPile();

			// On remet à jour la vue du detail
			filmDetailManager.updateFilmSallesSeances(film, salleType, posCine);
			
			int filmSalleInfoPileSize = wednesdayCore.Cache().getFilmSalleInfoPileSize();

			// On remet à jour la liste des films programmes a la salle selectione
			if (filmSalleInfoPileSize != 0) {
				// As in reloadData, the film below the top of the film stack supplies the id when
				// more than one film is stacked; otherwise no film id is passed.
				if (wednesdayCore.Cache().getFilmFilmInfoPileSize() > 1) {
					FilmInfo filmBis = wednesdayCore.Cache().getFilmFilmInfoPileAt(wednesdayCore.Cache().getFilmFilmInfoPileSize() - 2);
					loadCinemaProgrammation(salleInfo, filmBis.getId(), -1);
				} else {
					loadCinemaProgrammation(salleInfo, null, -1);
				}
			}

			// On remet dans le contexte le detail du film
			View into = wednesdayCore.Cache().currentFilmView;
			wednesdayCore.Cache().currentFilmView = filmDetailManager.filmSallesSeancesView;
			MyAnimation.runMyAnimationOn(ActivityFilms.this, into, R.anim.push_right_out, filmDetailManager.filmSallesSeancesView, R.anim.push_right_in);

		}
	}

	private void loadCinemaProgrammation(SalleInfo salleInfo, String filmId, int from) {
		wednesdayCore.getFilmsInASalle(salleInfo, filmId, from);
	}

	/**
	 * Leaves a film overview by popping the film stack and its position. With nothing left it
	 * animates back to the list and restores the scroll position. If a cinema remains stacked, it
	 * returns to that cinema's detail instead.
	 */
	private void moveBackwardFromFilmOverView() {

		segmentedBarFilmListView.enable(true);

		// We prevent from getting info before touching all the film videos
		filmDetailManager.getCarrouselFilmInfo().setNavBarClickable(false);
		filmDetailManager.getFilmInfoCarrouselAdapter().setOnClickListener(null);

		// The popped position becomes listViewPos, so the list or cinema detail reopens at the row
		// the user left.
		wednesdayCore.Cache().removeFilmFilmInfoPile();
		listViewPos = wednesdayCore.Cache().getLastFilmFilmInfoPositionPile();
		wednesdayCore.Cache().removeFilmFilmInfoPositionPile();

		// Si dans le listview d affiche et dans l overview
		if (wednesdayCore.Cache().getFilmFilmInfoPileSize() == 0) {
			moveToMainScreen(BACKWARD);

			// On remet à jour la liste des films du type courrant
			showFilmsType(wednesdayCore.Cache().currentFilmType, 1);

			listView.setSelection(listViewPos);
		} else if (wednesdayCore.Cache().getFilmSalleInfoPileSize() != 0) {
			SalleInfo salleInfo = wednesdayCore.Cache().getLastFilmSalleInfoPile();
			FilmInfo filmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();
			if (filmInfo != null) {
				cinemaDetailManager.showCinemaDetail(salleInfo, filmInfo.getId(), false, true);
			}
			cinemaDetailManager.setListViewPos(listViewPos+1);
		} 
	}

	
	/**
	 * Inflates the list stub on first use and wires the upcoming-releases nav bar buttons to
	 * onClick. It sets up the ListView once, adding the footer only for FILMS_AFFICHE, then shows
	 * the current category.
	 */
	private void showFilmListView(final int from) {
		
		// Creation et chargement des vues

		if (filmListView == null) {
			
			filmListViewStub = (ViewStub) findViewById(R.id.films_list_stub);
			filmListViewStub.inflate();
			filmListView = findViewById(R.id.films_list);
			wednesdayCore.Cache().currentFilmView = filmListView;
			filmProchaineSortieNavBar = (NavBar) findViewById(R.id.film_avenir_nav_bar);
			filmProchaineSortieNavBar.setOnClickListener(this);
			Button filmProchaineSortieNavBarButtonPrevious = (Button) filmProchaineSortieNavBar.findViewById(R.id.nav_bar_previous);
			filmProchaineSortieNavBar.setPrevious((Button) filmProchaineSortieNavBar.findViewById(R.id.nav_bar_previous));
			filmProchaineSortieNavBar.getPrevious().setOnClickListener(this);
			filmProchaineSortieNavBar.setNext((Button) filmProchaineSortieNavBar.findViewById(R.id.nav_bar_next));
			filmProchaineSortieNavBar.getNext().setOnClickListener(this);
		}
		
		if (listView == null) {
			listView = (ListView) findViewById(R.id.films_listview);
			if (listView != null) {
				listView.setOnItemClickListener(this);
			}
			
			listViewInit();
			
			listView.setEmptyView(loading_empty_view);

			
			if (wednesdayCore.Cache().currentFilmType == FILMS_AFFICHE) {
				listView.addFooterView(listViewFooter);
			} 
			
			
		} else {
			// We hide the all white view
			listViewInitAllWhite();
		}
		
		showFilmsType(wednesdayCore.Cache().currentFilmType, from);

	}

	/**
	 * Loads only when the category actually changes. Called with the type already current, as from
	 * onResume, it loads nothing and only sends the audience event; the data then comes from
	 * doRefresh.
	 */
	private void showFilmsType(PagesCategory filmType, int from) {

		// On charge les données correspondantes à ce type de film que si elles
		// ne sont pas en cache
		if (wednesdayCore.Cache().currentFilmType != filmType) {

			// We set the current filmType
			wednesdayCore.Cache().currentFilmType = filmType;

			listView.setOnItemClickListener(this);
			filmInfoAdapter.enableVideo(true);

			// Set the pagination for this category to first page
			pagination[wednesdayCore.Cache().currentFilmType.getValue()] = ALL_PAGES;
			// Dated loading is used only for FILMS_PROCHAINES_SORTIES. Other categories load with
			// date 0 and collapse the nav bar to height 0, while upcoming releases show it and set
			// its title from currentDate.
			if (filmType != FILMS_PROCHAINES_SORTIES) {

				loadListViewData(filmType, ALL_PAGES,from);

				filmProchaineSortieNavBar.getLayoutParams().height = 0;

			} else {

				setNavBar(wednesdayCore.Cache().currentDate);
				loadListViewData(filmType, ALL_PAGES, wednesdayCore.Cache().currentDate, from);

				filmProchaineSortieNavBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			}

		}

		callGstatAudience(filmType);

	}

	/**
	 * Unlike showFilmsType, this always runs: it keeps the adapter and cached list, and skips the
	 * request when a job with the same id is already pending. It passes the given from code
	 * through, so reloadData's results go to the update path.
	 */
	private void updateFilmsType(PagesCategory filmType, int from) {

		listView.setOnItemClickListener(this);
		filmInfoAdapter.enableVideo(true);

		
		// Set the pagination for this category to first page
		pagination[wednesdayCore.Cache().currentFilmType.getValue()] = ALL_PAGES;
		
		if (filmType != FILMS_PROCHAINES_SORTIES) {

			if (!wednesdayCore.existJob(GetFilms.getJobId(filmType, ALL_PAGES, 0L))) {
				wednesdayCore.getFilms(ActivityFilms.this, filmType, ALL_PAGES, 0L, from);
			}

			filmProchaineSortieNavBar.getLayoutParams().height = 0;

		} else {

			setNavBar(wednesdayCore.Cache().currentDate);

			if (!wednesdayCore.existJob(GetFilms.getJobId(filmType, ALL_PAGES, wednesdayCore.Cache().currentDate))) {
				wednesdayCore.getFilms(ActivityFilms.this, filmType, ALL_PAGES, wednesdayCore.Cache().currentDate, from);
			}

			filmProchaineSortieNavBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		}

	}

	
	
	
	
	/**
	 * Sends one audience event path per category.
	 */
	private void callGstatAudience(PagesCategory filmType) {
		switch (filmType) {
		case FILMS_SORTIES_SEMAINE:
			GstatUtils.sendEvent(this, "/films/sorties");
			break;
		case FILMS_AFFICHE:
			GstatUtils.sendEvent(this, "/films/alaffiche");
			break;
		case FILMS_PROCHAINES_SORTIES:
			GstatUtils.sendEvent(this, "/films/bientot");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps at the index equal to the list size (the footer row) or beyond the adapter count
		// are ignored. Example: with 20 films, position 20 is the footer. Item clicks and video
		// stay off until moveToMainScreen re-enables them.
		if (position != wednesdayCore.Cache().getCurrentFilmInfoList().size() && position < filmInfoAdapter.getCount()) {
			listView.setOnItemClickListener(null);
			filmInfoAdapter.enableVideo(false);
			showFilmDetail(position);
		}
	}

	/**
	 * Categories without a date use 0L, matching the job ids built elsewhere.
	 */
	private void loadListViewData(PagesCategory filmType, int page, int from) {
		loadListViewData(filmType, page, 0L, from);
	}

	private void loadListViewData(PagesCategory filmType, int page, long date, int from) {

			// A fresh adapter and an empty list are installed before the request, so rows of the
			// previous category vanish at once. The footer is attached only for FILMS_AFFICHE and
			// detached otherwise.
			filmInfoAdapter = new FilmInfoAdapter(this, this, R.layout.activity_films_list_row, null);
			if (filmType.equals(PagesCategory.FILMS_AFFICHE)) {
				// If footer list view is not already added to the listview
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(listViewFooter);
				}
			} else {
				// We remove the footer list view from the listview
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(listViewFooter);
				}
			}
			listView.setAdapter(filmInfoAdapter);
			wednesdayCore.Cache().setCurrentFilmInfoList(new ArrayList<FilmInfo>());
			notifyFilmAdapter();
			
			requestListViewData(filmType, page, date, from);
			
	}

	
	private void requestListViewData(PagesCategory filmType, int page, long date, int from) {

		// If a job with the same id is pending, this only shows the waiting state rather than
		// issuing a duplicate request.
		if (wednesdayCore.existJob(GetFilms.getJobId(filmType, page, date))) {
			listviewWaiting();
		} else {
			listviewAllWhite();
			wednesdayCore.getFilms(ActivityFilms.this, filmType, page, date, from);
		}

	}

	/**
	 * Uses the stored page of the current category and date 0, except FILMS_PROCHAINES_SORTIES,
	 * which uses currentDate. It requests only when no matching job exists.
	 */
	private void requestListViewData(int from) {

		// On ne charge les données que si aucun job n'est en cours de traitement pour les récupérer
		long askedDate = 0;
		if (wednesdayCore.Cache().currentFilmType ==  PagesCategory.FILMS_PROCHAINES_SORTIES) {
			askedDate = wednesdayCore.Cache().currentDate;
		}
		if (!wednesdayCore.existJob(GetFilms.getJobId(wednesdayCore.Cache().currentFilmType, pagination[wednesdayCore.Cache().currentFilmType.getValue()], askedDate))) {
		
			// Si un dispatch doit etre effectue
			wednesdayCore.getFilms(ActivityFilms.this, wednesdayCore.Cache().currentFilmType, pagination[wednesdayCore.Cache().currentFilmType.getValue()], askedDate, from);
		}
		
	}

	@Override
	public void onGetFilms(final PagesCategory filmsType, final ArrayList<FilmInfo> filmInfoList, final int page, final int nbPages, final long date, final int pageAsked,final int from) {
		
		
		// The handling runs through handler. Only from codes -1 (refresh) and 1 (normal load) are
		// handled; other values are dropped.
		handler.post(new Runnable() {
		
			@Override
			public void run() {
				
				switch (from) {
				case -1:
					onGetFilmsUpdate(filmsType, filmInfoList, page, nbPages, date,pageAsked,from);
					break;
				case 1:
					onGetFilmsNormale(filmsType, filmInfoList, page, nbPages, date,pageAsked,from);
					break;
				}
				
			}
		});
		
	}

	private void onGetFilmsNormale(PagesCategory filmsType, ArrayList<FilmInfo> filmInfoList, int page, int nbPages, long date, int pageAsked, int from) {
		
		// Results are applied only while the list is shown. Stale results are filtered: the type
		// must match the current category and, for upcoming releases, the date must equal
		// currentDate.
		if (wednesdayCore.Cache().currentFilmView == filmListView) {

			
			if (filmInfoList != null) {
				
				if (
						wednesdayCore.Cache().currentFilmType == filmsType 
						
						&& (wednesdayCore.Cache().currentFilmType != FILMS_PROCHAINES_SORTIES || (wednesdayCore.Cache().currentFilmType == FILMS_PROCHAINES_SORTIES && date == wednesdayCore.Cache().currentDate))) {

					
					
					// If no pagination is requested, we replace the  film info list by the new one
					if (pagination[wednesdayCore.Cache().currentFilmType.getValue()] == ALL_PAGES && pageAsked == ALL_PAGES) {
				
						
						wednesdayCore.Cache().setCurrentFilmInfoList(filmInfoList);
						notifyFilmAdapter();
						
						if (filmInfoList.size() == 0) {
							listviewNoData();
						} else {
							listView.setSelection(listViewPos);  // We move the list view to the right position
						}
						
						
						pagination[wednesdayCore.Cache().currentFilmType.getValue()] = page;
						paginationInProgress = false;
						setFooterViewDisplay(false);

						if (page == nbPages) {
							maxPage = true;
						} else {
							maxPage = false;
						}

					} else if (page == pagination[wednesdayCore.Cache().currentFilmType.getValue()] + 1) {
				
						wednesdayCore.Cache().addAllCurrentFilmInfoList(filmInfoList, false);
						notifyFilmAdapter();
						
						pagination[wednesdayCore.Cache().currentFilmType.getValue()] = page;
						paginationInProgress = false;
						setFooterViewDisplay(false);

						if (page == nbPages) {
							maxPage = true;
						} else {
							maxPage = false;
						}
					}
				}

			} else {
				listviewError();
			}

		}

		// If all the pages are loaded, the footer list view is removed from the
		// listview
		if (maxPage) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
		}

	}
	
	
	
	/**
	 * Refresh path: replaces the list without the type or date checks of onGetFilmsUpdate's normal
	 * counterpart, restores the scroll position, and records the page and maxPage. It then
	 * refreshes an open film session view at its stacked position.
	 */
	private void onGetFilmsUpdate(PagesCategory filmsType, ArrayList<FilmInfo> filmInfoList, int page, int nbPages, long date, int pageAsked,int from) {
		
		if (filmInfoList !=null) {
			wednesdayCore.Cache().setCurrentFilmInfoList(filmInfoList);
			
			notifyFilmAdapter();

			listView.setSelection(listViewPos);
			
			// Store the last page loaded for this category
			pagination[wednesdayCore.Cache().currentFilmType.getValue()] = page;

			if (page == nbPages) {
				maxPage = true;
			} else {
				maxPage = false;
			}
			
			
			
			// Both branches reset the footer to its "more" state; only paginationInProgress
			// differs, depending on whether the next page's job is still pending.
			if (wednesdayCore.existJob(GetFilms.getJobId(wednesdayCore.Cache().currentFilmType, pagination[wednesdayCore.Cache().currentFilmType.getValue()] + 1, wednesdayCore.Cache().currentDate))) {
				paginationInProgress = true;
				setFooterViewDisplay(false);
			} else {
				paginationInProgress = false;
				setFooterViewDisplay(false);
			}
			
			if (filmDetailManager != null && filmDetailManager.filmSallesSeancesView != null && wednesdayCore.Cache().currentFilmView == filmDetailManager.filmSallesSeancesView
					&& wednesdayCore.Cache().getFilmFilmInfoPileSize() != 0) {
				int pos = wednesdayCore.Cache().getLastFilmFilmInfoPositionPile();
				if (pos != -1) {
					filmDetailManager.refreshSallesSeancesFilmDetailView(pos);
				}
				
			}
			
		} else {
		
			// On a failed refresh, the error view appears only when the list is shown and empty,
			// so cached rows remain visible.
			if (wednesdayCore.Cache().currentFilmView == filmListView && wednesdayCore.Cache().getCurrentFilmInfoList().size() == 0) {
				listviewError();
			}
		}
	}
	
	
	
	
	

	@Override
	public void onClick(View v) {
		// Category buttons reset the scroll position to the top before switching. The final cast
		// assumes the activity runs inside the parent tab activity.
		switch (v.getId()) {

		case R.id.btn_films_sorties:
			listViewPos = 0;
			showFilmsType(FILMS_SORTIES_SEMAINE, 1);
			break;

		case R.id.btn_films_affiche:
			listViewPos = 0;
			showFilmsType(FILMS_AFFICHE, 1);
			break;

		case R.id.btn_films_prochainement:
			listViewPos = 0;
			showFilmsType(FILMS_PROCHAINES_SORTIES, 1);
			break;

		case R.id.nav_bar_previous:
		case R.id.nav_bar_next:
			onNavBarClick(v);
			break;
		}
		((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
	}

	private void onNavBarClick(View view) {
			// Date paging applies only while the list view is displayed.
			if (wednesdayCore.Cache().currentFilmView == filmListView) {
				listViewPos = 0;
			switch (view.getId()) {

			case R.id.nav_bar_previous:
				showPrevious();
				break;

			case R.id.nav_bar_next:
				showNext();
				break;

			}
		}
	}

	private void showPrevious() {
		// Steps currentDate back by the fixed 604800000L offset; showDate rejects the result if it
		// is out of range.
		long newDate = wednesdayCore.Cache().currentDate - 604800000L;
		showDate(newDate);
	}

	private void showNext() {
		long newDate = wednesdayCore.Cache().currentDate + 604800000L;
		showDate(newDate);
	}

	private void showDate(long date) {
		// If new date displayed is between min date and max date
		if (CinedayTools.getMinDate() <= date && date <= CinedayTools.getMaxDate()) {
			
			setNavBar(date);
			
			
			// Set pagination to first page
			pagination[wednesdayCore.Cache().currentFilmType.getValue()] = 0;
			wednesdayCore.removeAllPendingJobs();
			
			wednesdayCore.Cache().currentDate = date;
			loadListViewData(FILMS_PROCHAINES_SORTIES, 0, wednesdayCore.Cache().currentDate,1);
			
		}
	}

	private void setNavBar(long date) {
		TextView titleTextView = (TextView) filmProchaineSortieNavBar.findViewById(R.id.nav_bar_title);
		titleTextView.setText(Divers.getDateJJDMYYYY(this,date));

		// Each arrow is hidden when stepping once more would leave the min/max range, so showDate
		// is never asked for an out-of-range date from the bar.
		long previousDate = date - 604800000L;

		if (previousDate >= CinedayTools.getMinDate()) {
			filmProchaineSortieNavBar.showPrevious();
		} else {
			filmProchaineSortieNavBar.hidePrevious();
		}

		long nextDate = date + 604800000L;
		if (nextDate <= CinedayTools.getMaxDate()) {
			filmProchaineSortieNavBar.showNext();
		} else {
			filmProchaineSortieNavBar.hideNext();
		}
	}

	public void showFilmDetail(int position) {
		
		GstatUtils.sendEvent(this, "/films/fiches");

		// The category bar stays disabled until moveBackwardFromFilmOverView re-enables it.
		segmentedBarFilmListView.enable(false);

		if (filmDetailManager == null) {
			filmDetailManager = new FilmDetailManager(this, handler, wednesdayCore, this, this, 1);
			WednesdayCore.instance(this).Cache().setCurrentDisplayedFilmTab(1);

		}
		// We show the view overview only
		filmDetailManager.showFilmOverviewView(position);
		
		((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
		
	}

	@Override
	public void onGetFilm(FilmInfo film, int from) {
		// Detail callbacks are forwarded only once a film detail has been opened and its manager
		// exists.
		if (filmDetailManager != null) {
			filmDetailManager.onGetFilm(film, from);
		}
	}

	@Override
	public void onGetProximiteSallesForAFilm(String filmId, ArrayList<SalleInfo> salleInfoList, int from) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetProximiteSallesForAFilm(filmId,salleInfoList, from);
		}
	}

	@Override
	public void onGetFavoritesSallesForAFilm(String filmId,ArrayList<SalleInfo> salleInfoList, final int from) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetFavoritesSallesForAFilm(filmId, salleInfoList, from);
		}
	}

	public void showCinemaDetail(SalleInfo salleInfo, String filmId, boolean forward, boolean animate) {


		// The cinema detail view is inflated from its stub on first use, and the manager is then
		// created once for it.
		if (filmCinemaDetailView == null) {
			// If not yet init
			filmCinemaDetailViewStub = (ViewStub) findViewById(R.id.film_cinema_detail_stub);

			filmCinemaDetailViewStub.inflate();
			filmCinemaDetailView = findViewById(R.id.film_cinema_detail);
		} 
		
		if (cinemaDetailManager == null)  {		
			cinemaDetailManager = new CinemaDetailManager(filmCinemaDetailView, this, handler, wednesdayCore, this, 1);
		}
		
		cinemaDetailManager.showCinemaDetail(salleInfo, filmId, forward, animate);

	}

	
	public void moveToCinemaDetail(boolean forward, boolean animate) {
		View from = wednesdayCore.Cache().currentFilmView;
		// currentFilmView is switched before animating, so callbacks arriving meanwhile test
		// against the new view. Without animation, only the visibility of the two views is
		// swapped.
		wednesdayCore.Cache().currentFilmView = filmCinemaDetailView;
		if (animate) {
			Animation anim = null;
			if (forward) {
				anim = MyAnimation.runMyAnimationOn(this, from, R.anim.push_left_out, filmCinemaDetailView, R.anim.push_left_in);
			} else {
				anim = MyAnimation.runMyAnimationOn(this, from, R.anim.push_right_out, filmCinemaDetailView, R.anim.push_right_in);
			}
			anim.setAnimationListener(animationListener);
		} else {
			from.setVisibility(View.INVISIBLE);
			filmCinemaDetailView.setVisibility(View.VISIBLE);
		}
	}
	

	public void moveBackCinemaDetail(SalleInfo salleInfo, String filmId) {
		// Reopens a cinema detail with BACKWARD and animation on.
		showCinemaDetail(salleInfo, filmId, BACKWARD, true);
	}

	
	@Override
	public void onGetFilmsInASalle(final SalleInfo salleInfo, final int from) {
		// Same dispatch as onGetFilms: -1 goes to the refresh handler, 1 to the normal one, and
		// other codes are dropped.
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (from) {
				case -1:
					onGetFilmsInASalleUpdate(salleInfo, from);
					break;
				case 1:
					onGetFilmsInASalleNormale(salleInfo, from);
					break;
				}
			}
		});
	}
	
	
	public void onGetFilmsInASalleNormale(SalleInfo salleInfo, int from) {
		// Normal results are delivered only while the cinema detail is displayed.
		if (wednesdayCore.Cache().currentFilmView == filmCinemaDetailView) {
			cinemaDetailManager.onGetFilmsInASalle(salleInfo, from);	
		}
	}
	
	
	public void onGetFilmsInASalleUpdate(SalleInfo salleInfo, int from) {

		// If the result is for the cinema on top of the salle stack, its programme becomes the
		// current film list and the film session view is refreshed at the stacked position. The
		// cinema detail itself is refreshed only when shown.
		if (salleInfo != null && wednesdayCore.Cache().getFilmSalleInfoPileSize() > 0) {
			SalleInfo salleInfoPile = wednesdayCore.Cache().getLastFilmSalleInfoPile();
			// si c'est un cinema pour lequel on a le detail a l ecran
			if (salleInfo.getId().equals(salleInfoPile.getId())) {
				wednesdayCore.Cache().setCurrentFilmInfoList(salleInfo.getProgrammationFilms());
				notifyFilmAdapter();
				int pos = wednesdayCore.Cache().getLastFilmFilmInfoPositionPile();
				if (pos != -1) {
					filmDetailManager.refreshSallesSeancesFilmDetailView(pos);
				}
			}

			if (wednesdayCore.Cache().currentFilmView.getId() == filmCinemaDetailView.getId()) {

				// On remet à jour la vue du detail cinema
				cinemaDetailManager.refreshSalleFilmFiche(salleInfo);

			}
			
		}
	}
	
	@Override
	public void onUserNoteRegistered(FilmUserNote filmUserNote) {
		if (filmDetailManager != null) {
			filmDetailManager.onUserNoteRegistered(filmUserNote);
		}
	}
	
	@Override
	public void onGetMovieExtras(FilmInfo filmExtrasOnly, boolean result) {
		if (filmDetailManager != null) {
			filmDetailManager.onGetMovieExtras(filmExtrasOnly, result);
		}
	}

	

	
	@Override
	public void onOnlineModeChanged(boolean isOnline) {
		
		// Refreshes before notifying super of the mode change.
		doRefresh(isOnline);
		
		super.onOnlineModeChanged(isOnline);

	}

	
	@Override
	public void onLocationChanged() {

		doRefresh(WednesdayReceiver.isOnline());
		
		super.onLocationChanged();

	}
	
	
	private void doRefresh(final boolean isOnline) {
		
		// Online, the refresh is routed by the current view id and all film adapters are then
		// notified. Offline, only the film overview is told.
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (isOnline) {
					switch (wednesdayCore.Cache().currentFilmView.getId()) {

					case R.id.film_overview:
					case R.id.film_critiquepresse:
					case R.id.film_salles_seances:
						filmDetailManager.onOnlineModeChanged(isOnline,wednesdayCore.Cache().currentFilmView.getId());
						break;

					case R.id.film_cinema_detail:
						cinemaDetailManager.onOnlineModeChanged(isOnline, wednesdayCore.Cache().currentFilmView.getId());
						break;

					case R.id.films_list:
						filmViewRefresh();
						break;

					default:
						break;
					}

					notifyFilmAdapter();
				} else {
					if (wednesdayCore.Cache().currentFilmView.getId() == R.id.film_overview) {
							filmDetailManager.onOnlineModeChanged(isOnline, wednesdayCore.Cache().currentFilmView.getId());
					}
				}
			}
		});

	}
	
	
	

	/**
	 * Resets the page to ALL_PAGES and requests with from = -1, so onGetFilmsUpdate replaces the
	 * list. The waiting view appears only when nothing is cached.
	 */
	private void filmViewRefresh() {
		
		
		// if we become online
		pagination[wednesdayCore.Cache().currentFilmType.getValue()] = ALL_PAGES;
		
		if (wednesdayCore.Cache().getCurrentFilmInfoList() == null || wednesdayCore.Cache().getCurrentFilmInfoList().size() == 0) {
			// We display the waiting view and all white
			listviewWaiting();
		}
		requestListViewData(-1);
	}

	private void moveToMainScreen(boolean forward) {

		// currentFilmView is set before the animation starts. Afterwards, item clicks and video,
		// turned off in onItemClick, are re-enabled.
		View fromView = wednesdayCore.Cache().currentFilmView;
		wednesdayCore.Cache().currentFilmView = filmListView;
		Animation anim = null;
		if (forward) {
			anim = MyAnimation.runMyAnimationOn(this, fromView, R.anim.push_left_out, filmListView, R.anim.push_left_in);
		} else {
			anim = MyAnimation.runMyAnimationOn(this, fromView, R.anim.push_right_out, filmListView, R.anim.push_right_in);
		}

		anim.setAnimationListener(animationListener);
		
		notifyFilmAdapter();
		
		
		listView.setOnItemClickListener(ActivityFilms.this);
		filmInfoAdapter.enableVideo(true);
	}

	@Override
	public void onSameTabClick() {
		// Tapping the active tab away from the list clears all five navigation stacks, returns to
		// the list and re-requests the category. In every case the list then scrolls to the top.
		if (wednesdayCore.Cache().currentFilmView != filmListView) {

			wednesdayCore.Cache().clearFilmFilmInfoPile();
			wednesdayCore.Cache().clearFilmFilmInfoPositionPile();
			wednesdayCore.Cache().clearFilmSalleInfoPile();
			wednesdayCore.Cache().clearFilmSalleInfoPositionPile();
			wednesdayCore.Cache().clearFilmSalleTypePile();
			
			
			moveToMainScreen(BACKWARD);
			
			updateFilmsType(wednesdayCore.Cache().currentFilmType,1);
			segmentedBarFilmListView.enable(true);

			
		}
		
		listViewPos = 0;
		listView.setSelection(listViewPos);

		super.onSameTabClick();
	}

	@Override
	public void onAddToMesSallesFavorites(final SalleInfo salleInfo) {
		// Favourite changes are posted to handler and forwarded to the cinema detail manager,
		// which must already exist.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cinemaDetailManager.onAddToMesSallesFavorites(salleInfo);
			}
		});

	}
	
	@Override
	public void onRemoveFromMesSallesFavorites(final SalleInfo salleInfo) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				cinemaDetailManager.onRemoveFromMesSallesFavorites(salleInfo);
			}
		});
	}
	
	
	@Override
	public void onRemoveAllMesSallesFavorites(final boolean isRemoveOk) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {		
				cinemaDetailManager.onRemoveAllMesSallesFavorites(isRemoveOk);
			}
		});
	}
	

	/**
	 * Each adapter is null-checked, since the detail managers are created lazily.
	 */
	private void notifyFilmAdapter() {
		
		if (filmInfoAdapter!=null) {
			filmInfoAdapter.notifyDataSetChanged();
		}
		
		if (filmDetailManager != null) {
			filmDetailManager.notifyFilmAdapter();
		}

		if (cinemaDetailManager != null) {
			cinemaDetailManager.notifyFilmAdapter();
		}
	}

	private void notifySalleAdapter() {
		if (filmDetailManager != null) {
			filmDetailManager.notifySalleAdapter();
		}

		if (cinemaDetailManager != null) {
			cinemaDetailManager.notifySalleAdapter();
		}
	}

	private void setFooterViewDisplay(boolean showProgressWheel) {
		// True shows the loading text and spinner and ignores footer taps. False restores the
		// "more" text and hides the spinner.
		if (showProgressWheel) {
			filmListViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_loading));
			loadingView.setVisibility(View.VISIBLE);
			footerClickable = false;
		} else {
			filmListViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_more));
			loadingView.setVisibility(View.GONE);
			footerClickable = true;
		}
	}
	

	private void prepareTextSwitcher() {

		// Text changes in the footer cross-fade: the new text fades in while the old one fades
		// out.
		AnimationSet animation_in = new AnimationSet(true);
		AnimationSet animation_out = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(duration);
		animation_in.addAnimation(fadeIn);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(duration);
		animation_out.addAnimation(fadeOut);

		filmListViewFooterTextSwitcher.setInAnimation(animation_in);
		filmListViewFooterTextSwitcher.setOutAnimation(animation_out);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are first handed to the social network manager's Facebook publisher, then to
		// super.
		SocialNetworkManager.getInstance().getIFaceBookPublisher().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
