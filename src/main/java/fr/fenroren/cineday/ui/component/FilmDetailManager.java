/*
 * Drives a film's detail screens inside one tab: a carousel of film summaries, a list of nearby or
 * favourite cinemas showing the film, and a list of press reviews. Each screen is inflated from
 * its ViewStub the first time it is needed, filled from WednesdayCore's cache, and then slid in
 * with MyAnimation while the cache's current view for this onglet is updated. Backend answers
 * arrive through the on... callbacks. These post to the handler and drop any result whose film id,
 * onglet or selected segment no longer matches. The film, position and cinema that were opened are
 * kept in the cache through the per-onglet Pile helpers at the end, so successive screens read the
 * same navigation state.
 */
package fr.fenroren.cineday.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.adapter.FilmHolder;
import fr.fenroren.cineday.adapter.FilmInfoCarrouselAdapter;
import fr.fenroren.cineday.adapter.PresseInfoAdapter;
import fr.fenroren.cineday.adapter.SalleInfoAdapter;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.CritiquePresseInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.lib.component.segmentedbar.SegmentedBar;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import fr.fenroren.cineday.ui.ActivityPhotoGallery;
import fr.fenroren.cineday.ui.ActivitySearch;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.cineday.ui.component.share.ShareInterface;
import fr.fenroren.cineday.ui.component.share.ShareManager;
import fr.fenroren.d4m.tools.Log;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Listens for clicks on carousel items and on the cinema segment bar, and serves the share popup
 * as its ShareInterface, supplying texts for the film currently displayed.
 */
public class FilmDetailManager implements View.OnClickListener, ShareInterface {
	private FilmInfoCarrouselAdapter	filmInfoCarrouselAdapter;
	private Context mContext;
	private Handler handler;
	private WednesdayCore wednesdayCore;
	private SegmentedBar segmentedBarFilmSallesSeancesListView;
	private ListView listViewFilmSallesSeance;
	private SalleInfoAdapter sallesSeancesAdapter;
	/**
	 * Category last requested by loadFilmSallesSeances or updateFilmSallesSeances. It is null
	 * until the first load, and onCinemaClick pushes it alongside each cinema opened.
	 */
	private PageInfo.PagesCategory currentSalleType;
	private LayoutInflater inflater;
	private GenericActivity activity;
	private ListView lvFilmPresse;
	/**
	 * Rebuilt on every showSallesSeances. updateFilmSallesSeances puts it back on the list after a
	 * row tap has removed it.
	 */
	public AdapterView.OnItemClickListener filmSallesSeancesOnItemClickListener;
	private CarrouselFilms carrouselFilmInfo;
	/**
	 * Inflated from their ViewStubs on first use and null before that. They are compared by
	 * identity with getCurrentView to tell which screen is visible.
	 */
	public View filmDetailView;
	public View filmSallesSeancesView;
	private View filmCritiquePresseView;
	private PresseInfoAdapter presseInfoAdapter;
	/**
	 * Always this instance. It is handed to ShareManager from the anonymous listener in
	 * initFilmDetailView, where a plain this would name the listener.
	 */
	private ShareInterface mShareInterface;
	private View mEmptyView;
	private RelativeLayout rlPresseGlobal;
	private TextView tvPresseTitle;
	private RatingBar rbPresseRating;
	/**
	 * Tab this manager serves. It picks the cache slots used by the Pile helpers and
	 * getCurrentView, and it filters callbacks by their from argument.
	 */
	private int onglet;
	/**
	 * Tab ids. Callbacks match the negative *_UPDATE values to their tab through Math.abs, so from
	 * = -2 passes when onglet is 2. The Pile helpers and getCurrentView have no case for 3, so
	 * with onglet 3 reads give null or -1 and writes do nothing.
	 */
	public static final int ONGLET_FILM = 1;
	public static final int ONGLET_FILM_UPDATE = -1;
	public static final int ONGLET_SALLE = 2;
	public static final int ONGLET_SALLE_UPDATE = -2;
	public static final int ONGLET_GALERY = 3;
	public static final int ONGLET_SEARCH = 4;
	public static final int ONGLET_SEARCH_UPDATE = -4;
	/**
	 * Inflated once and added as the press list header. It is kept so that later visits do not add
	 * a second header.
	 */
	private View presseHeaderView;

	public FilmInfoCarrouselAdapter getFilmInfoCarrouselAdapter() {
		return filmInfoCarrouselAdapter;
	}

	public void setFilmInfoCarrouselAdapter(FilmInfoCarrouselAdapter filmInfoCarrouselAdapter) {
		this.filmInfoCarrouselAdapter = filmInfoCarrouselAdapter;
	}

	public CarrouselFilms getCarrouselFilmInfo() {
		return carrouselFilmInfo;
	}

	public void setCarrouselFilmInfo(CarrouselFilms carrouselFilmInfo) {
		this.carrouselFilmInfo = carrouselFilmInfo;
	}

	/**
	 * Only stores its collaborators and fetches the LayoutInflater. No view is touched here, and
	 * the carousel and its adapter are built on the first showFilmDetail.
	 */
	public FilmDetailManager(Context context, Handler handler, WednesdayCore wednesdayCore, GenericActivity activity, AdapterView.OnItemClickListener clickListener, int onglet) {
		this.mContext = context;
		this.handler = handler;
		this.wednesdayCore = wednesdayCore;
		this.activity = activity;
		this.mShareInterface = this;
		this.onglet = onglet;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Opens the film at position in the cache's current film list. It pushes the film and its
	 * position for this onglet, fills the carousel, and pushes the previous screen out. If that
	 * slot is empty, the only effect is to close the search screen's waiting screen.
	 */
	public void showFilmOverviewView(final int position) {
		// A ViewStub can be inflated only once, so later calls reuse the overview found by id.
		if(this.filmDetailView == null) {
			ViewStub filmOverviewViewStub = (ViewStub) activity.findViewById(R.id.film_overview_stub);
			filmOverviewViewStub.inflate();
			filmDetailView = activity.findViewById(R.id.film_overview);
		}

		FilmInfo filmInfoToAdd = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);

		// The Pile entries are pushed before showFilmDetail, so later getLastFilmInfoPile calls,
		// such as segment reloads or cinema clicks, see this film.
		if(filmInfoToAdd != null) {
			addFilmInfoPile(filmInfoToAdd);
			addFilmInfoPositionPile(position);
			this.showFilmDetail(position);

			// The old current view is read before it is replaced, so the animation can push it out
			// to the left.
			View from = getCurrentView();
			setCurrentView(filmDetailView);
			MyAnimation.runMyAnimationOn(activity, from, R.anim.push_left_out, filmDetailView, R.anim.push_left_in);
		} else {
			// There is no film to show. Only a search tab has a waiting screen to dismiss.
			if(activity instanceof ActivitySearch) {
				((ActivitySearch)activity).dismissPatienceScreen();
			}
		}
	}

	/**
	 * Builds the adapter and the carousel over the cache's current film list on the first call
	 * only, so the position given to the constructor matters only then. Every call re-enables
	 * clicks and the nav bar and moves the carousel to position.
	 */
	public void showFilmDetail(int position) {
		if (filmInfoCarrouselAdapter == null) {
			filmInfoCarrouselAdapter = new FilmInfoCarrouselAdapter(activity, mContext, R.layout.film_overview_item, wednesdayCore.Cache().getCurrentFilmInfoList());
		}

		if (carrouselFilmInfo == null) {
			carrouselFilmInfo = new CarrouselFilms(activity, filmDetailView, wednesdayCore.Cache().getCurrentFilmInfoList(), R.layout.film_overview_item, R.layout.nav_bar, position, filmInfoCarrouselAdapter, onglet);
		}

		// Clicks and the nav bar may have been switched off when a sub-screen was opened, so they
		// are switched back on here.
		filmInfoCarrouselAdapter.setOnClickListener(this);
		carrouselFilmInfo.setNavBarClickable(true);
		carrouselFilmInfo.setAdapter(filmInfoCarrouselAdapter);
		carrouselFilmInfo.setPosition(position);
	}

	@Override
	public void onClick(View v) {
		// Position is read from the carousel at click time, so it refers to the film the user has
		// swiped to, not the one first opened.
		int position = getCarrouselFilmInfo().getPosition();

		switch (v.getId()) {

			// =========================================================================================
			// Film Details View
			// =========================================================================================

			case R.id.film_details_cover_image:
				// Each sub-screen path switches off carousel clicks and the nav bar before
				// leaving. moveBackwardToFilmOverView switches them back on through
				// setListener(true).
				filmInfoCarrouselAdapter.setOnClickListener(null);
				carrouselFilmInfo.setNavBarClickable(false);
				showVideo(position);
				break;
			// Both cinema layouts open the nearby list first and move forward.
			case R.id.film_details_salle_layout: case R.id.film_details_salle_alone_layout:
				GstatUtils.sendEvent(mContext, "/films/fiches/seances");
				filmInfoCarrouselAdapter.setOnClickListener(null);
				carrouselFilmInfo.setNavBarClickable(false);
				this.showSallesSeances(position, PageInfo.PagesCategory.SALLES_PROXIMITE, true);
				break;
			case R.id.film_details_critique_layout:
				GstatUtils.sendEvent(mContext, "/films/fiches/notespresse");
				filmInfoCarrouselAdapter.setOnClickListener(null);
				carrouselFilmInfo.setNavBarClickable(false);
				this.showCritiquePresse(position);
				break;
			case R.id.film_details_photos_layout:
				GstatUtils.sendEvent(mContext, "/films/fiches/photos");
				filmInfoCarrouselAdapter.setOnClickListener(null);
				carrouselFilmInfo.setNavBarClickable(false);
				this.showPhotoGallery(position);
				break;

			// =========================================================================================
			// Salles / Seances Film View
			// =========================================================================================

			case R.id.btn_salles_proximite:
				// Segment taps reload the list for the film last pushed for this onglet, not for
				// the carousel position.
				loadFilmSallesSeances(PageInfo.PagesCategory.SALLES_PROXIMITE);
			break;
			case R.id.btn_salles_favoris:
				loadFilmSallesSeances(PageInfo.PagesCategory.SALLES_FAVORIS);
			break;
		}
	}

	/**
	 * Applies a refreshed film on the handler. The update is made only when from matches onglet
	 * directly or by absolute value, one of the three detail screens is current, and the film at
	 * the carousel position has the same id. The cached list entry and the last Pile entry are
	 * then replaced and the carousel is redrawn.
	 */
	public void onGetFilm(final FilmInfo film, final int from) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				//mise a jour depuis l'extérieur
				if(	(from == onglet || Math.abs(from) == onglet) &&
						((getCurrentView() == filmDetailView  || getCurrentView() == filmSallesSeancesView || getCurrentView() == filmCritiquePresseView) && film != null)) {

					int position = carrouselFilmInfo.getPosition();
					FilmInfo dataInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);
					if(dataInfo != null && TextUtils.equals(dataInfo.getId(), film.getId())) {
						wednesdayCore.Cache().setCurrentFilmInfoListAt(film, position);
						notifyFilmAdapter();
						setLastFilmInfoPile(film);
						notifyFilmAdapter();
						carrouselFilmInfo.refreshView();
					}
				}
			}
		});
	}

	/**
	 * Returns to the overview from a sub-screen. The overview is made current and the adapter
	 * redrawn before the pushed position is checked. With no pushed position (-1), clicks stay off
	 * and no animation runs.
	 */
	public void moveBackwardToFilmOverView() {
		GstatUtils.sendEvent(mContext, "/films/fiches");
		View from = getCurrentView();
		setCurrentView(filmDetailView);
		carrouselFilmInfo.getAdapter().notifyDataSetChanged();
		// The position comes from the Pile for this onglet, not from the carousel, so the carousel
		// returns to the film that was opened.
		int pos = getLastFilmInfoPositionPile();
		if(pos != -1) {
			carrouselFilmInfo.setPosition(pos);
			carrouselFilmInfo.refreshView();
			setListener(true);
			MyAnimation.runMyAnimationOn(activity, from, R.anim.push_right_out, filmDetailView, R.anim.push_right_in);
		}
	}

	/**
	 * Switches carousel item clicks and the nav bar together. Sub-screen paths switch them off and
	 * the return path switches them on.
	 */
	public void setListener(boolean onOff) {
		carrouselFilmInfo.setNavBarClickable(onOff);
		if(onOff) {
			filmInfoCarrouselAdapter.setOnClickListener(this);
		} else {
			filmInfoCarrouselAdapter.setOnClickListener(null);
		}
	}

	// Movie
	public void onGetMovieExtras(final FilmInfo filmExtrasOnly, final boolean result) {
		// Merges extra film data into the carousel adapter only when result is true, the carousel
		// exists, and the film at the carousel position has the same external id. Answers for any
		// other film are ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {

				if(filmExtrasOnly != null && carrouselFilmInfo != null  && result ) {

					int position = carrouselFilmInfo.getPosition();
					FilmInfo currentFilm = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);

					if(currentFilm != null && currentFilm.getExternalId() == filmExtrasOnly.getExternalId()) {
						filmInfoCarrouselAdapter.refreshFilmExtra(filmExtrasOnly);
						filmInfoCarrouselAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Handles the result of sending a user rating. A null note or an average of -1 counts as a
	 * failure, and the waiting popup then closes with the failure text. Otherwise the rating
	 * layout shows the new note and the carousel redraws.
	 */
	public void onUserNoteRegistered(final FilmUserNote filmUserNote) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (filmUserNote != null && filmUserNote.getAverage() != -1) {
					// La note a été enregistrée correctement
					filmInfoCarrouselAdapter.closeWaitingPopUp();
					filmInfoCarrouselAdapter.refreshRatingLayoutWithUserNote(filmUserNote, true);
					filmInfoCarrouselAdapter.notifyDataSetChanged();
				} else {
					// Erreur lors de la mise a jour des notes du film
					filmInfoCarrouselAdapter.closeWaitingPopUpAndToast(mContext.getResources().getString(R.string.film_info_action_note_ko));
				}					
			}
		});
	}

	// Démarrer la vidéo
	public void showVideo(int position) {
		// Plays the film's video only when the cached film allows it, then asks the parent tab
		// activity to hide its ad banner. mContext must be a GenericActivity whose parent is that
		// tab activity, or the casts throw ClassCastException.
		FilmInfo filmInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);

		if ((filmInfo != null) && filmInfo.canPlayVideo()) {
			CinedayTools.startVideo(mContext, filmInfo.getVideoId());
			((ActivityOrangeWednesdayTab)((GenericActivity)mContext).getParent()).hideAdBanner();
		}
	}	

	/**
	 * Starts the gallery activity with the film id and onglet as extras. Nothing happens when the
	 * film or its gallery is missing, or when activity is null.
	 */
	public void showPhotoGallery(int position) {
		FilmInfo dataInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);
		if(dataInfo != null && dataInfo.getPhotoGallery() != null) {
			if(activity != null) {
				Intent intent = new Intent(mContext, ActivityPhotoGallery.class);
				intent.putExtra("IDFILM", dataInfo.getId());
				intent.putExtra("ONGLET", onglet);
				activity.startActivity(intent);
			}
		}
	}

	// Critiques Presse
	public void showCritiquePresse(int position){
		// Inflated once, as for the overview stub; later visits reuse the found view.
		if (filmCritiquePresseView == null) {
			ViewStub filmCritiquePresseViewStub = (ViewStub) activity.findViewById(R.id.film_critiquepresse_stub);
			filmCritiquePresseViewStub.inflate();
			filmCritiquePresseView = activity.findViewById(R.id.film_critiquepresse);
		}
		this.showCritiquePresse(filmCritiquePresseView, position);
	}

	/**
	 * Makes the press screen current and pushes the previous view out to the left.
	 * showCritiquePresse calls this before loading, because the load checks which view is current.
	 */
	public void moveToCritiquePresse(){
		View from = getCurrentView();
		setCurrentView(filmCritiquePresseView);
		MyAnimation.runMyAnimationOn(activity, from, R.anim.push_left_out,filmCritiquePresseView, R.anim.push_left_in);
	}

	/**
	 * Fills the press screen for the film at position. The empty view and the header both get the
	 * film summary, the header's rating views are looked up once, and then the screen slides in
	 * and the reviews load. Nothing happens if the slot is empty.
	 */
	public void showCritiquePresse(final View filmCritiquePresseView, int position){
		FilmInfo filmInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);
		if(filmInfo != null) {
			lvFilmPresse = (ListView) filmCritiquePresseView.findViewById(R.id.film_critiquepresse_listview);
			// addHeaderView runs only once for this list. The header is passed as not selectable
			// (false), so taps on it are ignored.
			if(presseHeaderView == null) {
				presseHeaderView = inflater.inflate(R.layout.film_detail_avis_critiques_header, null);
				lvFilmPresse.addHeaderView(presseHeaderView, null, false);
			}

			// The empty view also carries the film summary, so it is filled like the header before
			// it becomes the list's empty view.
			mEmptyView = filmCritiquePresseView.findViewById(R.id.loading_empty_view);

			this.initFilmDetailView(mEmptyView, filmInfo, position);
			lvFilmPresse.setEmptyView(mEmptyView);
			activity.listViewInit(mEmptyView);

			this.initFilmDetailView(presseHeaderView, filmInfo, position);

			// These lookups run once because the header is inflated only once, and
			// fillCritiquesPresseHeader relies on them being set.
			if(rlPresseGlobal == null) {
				rlPresseGlobal = (RelativeLayout) presseHeaderView.findViewById(R.id.film_avis_global_rating);
			}

			if(tvPresseTitle == null) {
				tvPresseTitle = (TextView) presseHeaderView.findViewById(R.id.film_avis_global_title);
			}

			if(rbPresseRating == null) {
				rbPresseRating = (RatingBar) presseHeaderView.findViewById(R.id.film_avis_global_note);
			}

			// The move must come before the load, because updateFilmCritiquePresse fills the list
			// only when the press view is current.
			moveToCritiquePresse();

			loadFilmCritiquePresse(filmInfo);

		}
	}

	/**
	 * Fills the header first, then resets the list's display state, then loads the reviews.
	 */
	private void loadFilmCritiquePresse(FilmInfo filmInfo){
		fillCritiquesPresseHeader(filmInfo);
		activity.listviewAllWhite();
		updateFilmCritiquePresse(filmInfo);
	}

	private void fillCritiquesPresseHeader(FilmInfo filmInfo){
		// With zero reviews the global rating block is hidden. For example, 4 reviews with an
		// average of 3.5 format the title with 4 and set the bar to 3.5.
		if(filmInfo != null && filmInfo.getNbCritPresse() > 0){
			rlPresseGlobal.setVisibility(View.VISIBLE);
			tvPresseTitle.setText(String.format(mContext.getResources().getString(R.string.film_critiques_title), filmInfo.getNbCritPresse()));
			rbPresseRating.setRating((float) filmInfo.getNoteMoyenneCritPresse());
		}else{
			rlPresseGlobal.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks wednesdayCore for the reviews, which come back as the call's return value. The list is
	 * shown only if the press screen is still current. A null list shows the backend error text
	 * and an empty list shows the no-data state.
	 */
	private void updateFilmCritiquePresse(FilmInfo filmInfo){
		// Cache
		activity.listViewChange(filmCritiquePresseView);
		// BackEnd
		final ArrayList<CritiquePresseInfo> critiquePresseInfoList = wednesdayCore.getCritiquePresse(filmInfo);
		if(getCurrentView() == filmCritiquePresseView) {
			if (critiquePresseInfoList != null){
				presseInfoAdapter = new PresseInfoAdapter(mContext,
						R.layout.film_comments_list_row, critiquePresseInfoList);
				lvFilmPresse.setAdapter(presseInfoAdapter);
				presseInfoAdapter.notifyDataSetChanged();
				if(critiquePresseInfoList.size() == 0)
					activity.listviewNoData();
			}else{
				// Erreur de recuperation de la liste des critiques, le backend ne repond pas
				activity.listviewText(R.string.generic_backend_error);
			}
		}
	}

	// Salle / Seances
	private void showSallesSeances(int position, PageInfo.PagesCategory sallesType,  boolean forward) {
		// Inflates the cinema screen once, then delegates with the inflated view.
		if (filmSallesSeancesView == null) {
			ViewStub filmSallesSeancesViewStub = (ViewStub) activity.findViewById(R.id.film_salles_seances_stub);
			filmSallesSeancesViewStub.inflate();
			filmSallesSeancesView = activity.findViewById(R.id.film_salles_seances);
		}
		showSallesSeances(filmSallesSeancesView, position, sallesType, forward);
	}

	/**
	 * Makes the cinema screen current. Forward uses the push_left animation pair, and backward
	 * uses the push_right pair, the same pair moveBackwardToFilmOverView uses.
	 */
	public void moveToSallesSeances(boolean forward) {
		View from = getCurrentView();
		setCurrentView(filmSallesSeancesView);
		if(forward) {
			MyAnimation.runMyAnimationOn(activity, from, R.anim.push_left_out, filmSallesSeancesView, R.anim.push_left_in);
		} else {
			MyAnimation.runMyAnimationOn(activity, from, R.anim.push_right_out, filmSallesSeancesView, R.anim.push_right_in);
		}
	}

	/**
	 * Sets up the cinema list for the film at position. It selects the segment for salleType,
	 * fills the film summary, installs a single adapter, slides the screen in, clears the cached
	 * cinema list and starts the backend load. Results arrive later through
	 * onGetProximiteSallesForAFilm or onGetFavoritesSallesForAFilm.
	 */
	public void showSallesSeances(View filmSallesSeancesView, int position, PageInfo.PagesCategory salleType, boolean forward) {
		FilmInfo filmInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);

		if(filmInfo != null) {

			// Stays -1 when salleType is neither category, and -1 is then handed to the bar.
			int selectedBarId = -1;
			if (salleType == PageInfo.PagesCategory.SALLES_PROXIMITE)
				selectedBarId = R.id.btn_salles_proximite;
			else if (salleType == PageInfo.PagesCategory.SALLES_FAVORIS)
				selectedBarId = R.id.btn_salles_favoris;


			// The bar is built once with this manager as its click listener. Later calls only move
			// the selection.
			if (segmentedBarFilmSallesSeancesListView == null)
				segmentedBarFilmSallesSeancesListView = new SegmentedBar(activity, R.id.salles_seances_bottom, selectedBarId, this);

			else
				segmentedBarFilmSallesSeancesListView.segmentedBarUpdateButton(selectedBarId);

			this.initFilmDetailView(filmSallesSeancesView, filmInfo, position);

			if (listViewFilmSallesSeance == null)
				listViewFilmSallesSeance = (ListView) filmSallesSeancesView.findViewById(R.id.film_salle_seance_listview);

			View mEmptyView = filmSallesSeancesView.findViewById(R.id.loading_empty_view);

			listViewFilmSallesSeance.setEmptyView(mEmptyView);

			activity.listViewInit(filmSallesSeancesView);

			// L'adaptateur n'est créé qu'une seule fois
			if (sallesSeancesAdapter == null) {
				// Created once with a null list. notifySalleAdapter redraws it whenever the cached
				// cinema list is replaced.
				sallesSeancesAdapter = new SalleInfoAdapter(mContext, R.layout.activity_cinema_list_row, null);
				listViewFilmSallesSeance.setAdapter(sallesSeancesAdapter);
			}

			moveToSallesSeances(forward);

			// On vide la liste puis on charge les salles du type demandé
			wednesdayCore.Cache().setCurrentSalleInfoList(new ArrayList<SalleInfo>());
			// The list is cleared before loading, so cinemas from the previous film do not show
			// while the request runs.
			notifySalleAdapter();
			loadFilmSallesSeances(filmInfo, salleType, onglet);

			// A new listener is built each time. It removes itself on the first tap, so a double
			// tap opens only one cinema.
			filmSallesSeancesOnItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Pour supprimer les clics multiples
					listViewFilmSallesSeance.setOnItemClickListener(null);
					onCinemaClick(position, true);
				}
			};

			listViewFilmSallesSeance.setOnItemClickListener(filmSallesSeancesOnItemClickListener);
		}
	}

	/**
	 * Segment tap path. It reloads cinemas of the chosen category for the film last pushed for
	 * this onglet.
	 */
	private void loadFilmSallesSeances(PageInfo.PagesCategory salleType) {
		FilmInfo filmInfo = getLastFilmInfoPile();
		loadFilmSallesSeances(filmInfo, salleType, onglet);
	}

	public void onCinemaClick(final int position, boolean animate) {
		// A position equal to the list size refers to no cinema and is ignored. With 5 cinemas,
		// positions 0 to 4 open a detail and 5 does nothing.
		if(position != wednesdayCore.Cache().getCurrentSalleInfoList().size()) {

			// The cinema, its row position and the current category are pushed for this onglet
			// before the cinema detail opens.
			SalleInfo salleInfo =  WednesdayCore.instance(mContext).Cache().getCurrentSalleInfoList().get(position);
			addSalleInfoPile(salleInfo);
			addSalleInfoPositionPile(position);
			addSalleTypePile(currentSalleType);

			FilmInfo filmInfo = getLastFilmInfoPile();

			// Only the film, cinema and search tabs open a cinema detail. activity is cast to the
			// type that matches onglet, and the film id comes from the last pushed film.
			switch(onglet) {
				case ONGLET_FILM:
					((ActivityFilms)activity).showCinemaDetail(salleInfo, filmInfo.getId(), true, animate);
					break;
				case ONGLET_SALLE:
					((ActivityCinema)activity).showCinemaDetail(salleInfo, filmInfo.getId(), true, animate);
					break;
				case ONGLET_SEARCH:
					((ActivitySearch)activity).showCinemaDetail(salleInfo, filmInfo.getId(), true, animate);
				default:
					break;
			}
		}
	}

	/**
	 * Redraws the film summary on the cinema screen from the cached film at position. Nothing
	 * happens when that slot is empty.
	 */
	public void refreshSallesSeancesFilmDetailView(int position) {
		FilmInfo dataInfo = wednesdayCore.Cache().getCurrentFilmInfoListAt(position);
		if(dataInfo != null) {
			this.initFilmDetailView(filmSallesSeancesView, dataInfo, position);
		}
	}

	/**
	 * Same redraw from a given film, skipped when the film is null.
	 */
	public void refreshSallesSeancesFilmDetailView(FilmInfo film) {
		if(film != null) {
			this.initFilmDetailView(filmSallesSeancesView, film, -1);
		}
	}

	/**
	 * Reloads with the last used category. currentSalleType must already be set, because a null
	 * category makes the switch in the next overload throw.
	 */
	public void loadFilmSallesSeances(FilmInfo dataInfo, int from){
		if(dataInfo != null) {
			loadFilmSallesSeances(dataInfo, currentSalleType, from);
		}
	}

	/**
	 * Clears the cached list, shows the waiting state and help dialog 1, then starts the backend
	 * request for the category and records it. The request carries onglet, so the answer can be
	 * matched to this tab.
	 */
	public void loadFilmSallesSeances(FilmInfo dataInfo, PageInfo.PagesCategory pagesCategory, int from){
		wednesdayCore.Cache().setCurrentSalleInfoList(new ArrayList<SalleInfo>());
		notifySalleAdapter();
		activity.listviewWaiting();
		activity.showHelpDialog(1);

		// Only the two categories start a request. Any other value leaves currentSalleType
		// unchanged.
		switch (pagesCategory) {
			case SALLES_PROXIMITE:
				wednesdayCore.getProximiteSallesForAFilm(dataInfo, onglet);
				Log.e("FilmDetailsManager", "loadFilmSallesSeances -- getProximiteSallesForAFilm");
				currentSalleType = PageInfo.PagesCategory.SALLES_PROXIMITE;
				break;
			case SALLES_FAVORIS:
				wednesdayCore.getFavoritesSallesForAFilm(dataInfo.getId(), onglet);
				currentSalleType = PageInfo.PagesCategory.SALLES_FAVORIS;
				break;
			default:
				break;
		}
	}

	//  @param salleType -  type of salle (null = salle proche)
	//  @param position -  where the list has to show
	public void updateFilmSallesSeances(FilmInfo filmInfo, PageInfo.PagesCategory salleType, int position){
		// Reload path used after going back online. It restores the row listener a tap may have
		// removed and clears the list before requesting cinemas for salleType, where null means
		// nearby. When position is not -1, it is set as the list selection just after the request
		// starts.
		listViewFilmSallesSeance.setOnItemClickListener(filmSallesSeancesOnItemClickListener);
		wednesdayCore.Cache().setCurrentSalleInfoList(new ArrayList<SalleInfo>());
		activity.listViewChange(filmSallesSeancesView);
		notifySalleAdapter();
		activity.listviewWaiting();
		activity.showHelpDialog(1);

		if(salleType == null)
			salleType = PageInfo.PagesCategory.SALLES_PROXIMITE;

		switch (salleType) {
			case SALLES_PROXIMITE:
				wednesdayCore.getProximiteSallesForAFilm(filmInfo, onglet);
				Log.e("FilmDetailsManager","updateFilmSallesSeances -- getProximiteSallesForAFilm -- position :" +  position);
				if(position!=-1){
						listViewFilmSallesSeance.setSelection(position);
				}
				currentSalleType = PageInfo.PagesCategory.SALLES_PROXIMITE;
				// The segment is synced here because this path does not go through
				// showSallesSeances.
				segmentedBarFilmSallesSeancesListView.segmentedBarUpdateButton(R.id.btn_salles_proximite);
				break;
			case SALLES_FAVORIS:
				wednesdayCore.getFavoritesSallesForAFilm(filmInfo.getId(), onglet);
				if(position!=-1){
					listViewFilmSallesSeance.setSelection(position);
				}
				currentSalleType = PageInfo.PagesCategory.SALLES_FAVORIS;
				segmentedBarFilmSallesSeancesListView.segmentedBarUpdateButton(R.id.btn_salles_favoris);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the nearby-cinemas answer on the handler. It is applied only when from matches
	 * onglet, the last pushed film has filmId, and the nearby segment is still selected. A null
	 * list shows the location error and an empty list shows no data.
	 */
	public void onGetProximiteSallesForAFilm(final String filmId, final ArrayList<SalleInfo> salleInfoList, final int from){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.e("FilmDetailManager", "Début onGetProximiteSallesForAFilm onglet : " + onglet);

				if(from == onglet || Math.abs(from) == onglet) {
					FilmInfo filmInfo = getLastFilmInfoPile();
					if (filmInfo != null) {
						// Pour verifier qu'il ne s'agisse pas d'une réponse trop tardive
						if (sallesSeancesAdapter != null) {
							// The adapter receives the answer's film id before the id comparison
							// below, so it is updated even when the rest of the answer is dropped.
							sallesSeancesAdapter.setCurrentFilmID(filmId);
						}

						if (TextUtils.equals(filmInfo.getId(), filmId) &&
							 segmentedBarFilmSallesSeancesListView.getSelectedBarId() == R.id.btn_salles_proximite) {
							if (salleInfoList != null) {
								wednesdayCore.Cache().setCurrentSalleInfoList(salleInfoList);
								notifySalleAdapter();
								// Builds the adapter if none exists yet, with the same row layout
								// as showSallesSeances, and tags it with the film id.
								if (sallesSeancesAdapter == null) {
									sallesSeancesAdapter = new SalleInfoAdapter(mContext, R.layout.activity_cinema_list_row, null);
									sallesSeancesAdapter.setCurrentFilmID(filmId);
									listViewFilmSallesSeance.setAdapter(sallesSeancesAdapter);
								}
								if(salleInfoList.size() == 0)
									activity.listviewNoData();
							} else {
								activity.listviewGeoError();
							}
						}
					} else {
						// With no film pushed for this onglet, the list shows the no-data state.
						activity.listviewNoData();
					}
				}
				Log.e("FilmDetailManager", "Fin onGetProximiteSallesForAFilm onglet : " + onglet);
			}
		});
	}

	/**
	 * Handles the favourite-cinemas answer. It uses the same from and film-id filters as the
	 * nearby answer, but the favourites segment must be selected. The update is posted to the
	 * handler a second time, so it runs after messages already queued. A null list shows the
	 * generic error.
	 */
	public void onGetFavoritesSallesForAFilm(final String filmId, final ArrayList<SalleInfo> salleInfoList, final int from){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(from == onglet || Math.abs(from) == onglet) {
					FilmInfo filmInfo = getLastFilmInfoPile();

					if (filmInfo != null && filmInfo.getId().equals(filmId) && segmentedBarFilmSallesSeancesListView.getSelectedBarId() == R.id.btn_salles_favoris) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (salleInfoList != null) {
									wednesdayCore.Cache().setCurrentSalleInfoList(salleInfoList);
									notifySalleAdapter();
									if (salleInfoList.size() == 0) {
										// An empty result shows one text when the user has
										// favourite cinemas and another when there are none.
										if (wednesdayCore.haveSallesFavorites()) {
											activity.listviewText(R.string.salle_favorite_noresult_for_film);
										} else {
											activity.listviewText(R.string.salle_favorite_empty);
										}
									}
								} else {
									activity.listviewError();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Fills the film summary block of any detail view through a FilmHolder. It builds the click
	 * listener for the cover and share button, then sets the poster. The position argument is only
	 * passed through by callers.
	 */
	private void initFilmDetailView(View filmDetailView, final FilmInfo dataInfo, int position) {
		FilmHolder holder = null;

		// Cache
		if(filmDetailView.getTag() == null) {
			// The view has no tag, so every summary widget is looked up to build a fresh holder.
			holder = new FilmHolder();

			holder.ivFilmAvantPremiere = ((BlockingImageView)filmDetailView.findViewById(R.id.film_details_cover_image_avantpremiere));
			holder.ivFilmImage = ((BlockingImageView)filmDetailView.findViewById(R.id.film_details_cover_image));
			holder.ivFilmCsa = (TextView)filmDetailView.findViewById(R.id.film_details_csa);
			holder.ivFilmImageBackground = ((BlockingImageView)filmDetailView.findViewById(R.id.film_details_cover_image_background));
			holder.tvFilmTitle = (TextView)filmDetailView.findViewById(R.id.film_details_title);
			holder.tvFilmLength = (TextView)filmDetailView.findViewById(R.id.film_details_length);
			holder.tvFilmGenre = (TextView)filmDetailView.findViewById(R.id.film_details_genre);
			holder.tvFilmNationality = (TextView)filmDetailView.findViewById(R.id.film_details_nationalite);
			holder.btFilmShare = (Button)filmDetailView.findViewById(R.id.film_details_btn_share);
		} else {
			// The view carries a tag, so its widget lookups are reused instead of repeated.
			holder = (FilmHolder)filmDetailView.getTag();
		}

		// Information
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.film_details_cover_image:

						// The cover's tag is read as the video id. A null or empty id starts
						// nothing.
						final String idVideo = (String) v.getTag();

						if (!TextUtils.isEmpty(idVideo)) {
							CinedayTools.startVideo(mContext, idVideo);
							((ActivityOrangeWednesdayTab) ((GenericActivity) mContext).getParent()).hideAdBanner();
						}
						break;

					case R.id.film_details_btn_share: {
						ShareManager shareManager = new ShareManager(mContext, activity, mShareInterface);
						shareManager.displaySharePopup();
						break;
					}
					default:
						break;
				}

			}
		};

		// The current time in milliseconds is passed to fillFilmInfo along with the listener.
		holder.fillFilmInfo(mContext, dataInfo, listener, Calendar.getInstance().getTimeInMillis(), null);

		// Affiche
		if (dataInfo.getPhoto() != null) {
			holder.ivFilmImage.setImageBitmap(dataInfo.getPhoto());
		} else if(dataInfo.hasPicture()) {
			// Poster order: the film's cached bitmap, then an asynchronous load from the generated
			// URL, else the empty-poster drawable. The loader gets mImageFilmCallback and the film
			// as params, so the result is matched back to this film.
			SimpleImageLoader.CallbackParam paramImg = WednesdayReceiver.getImageLoader().new CallbackParam(mImageFilmCallback, dataInfo);
			WednesdayReceiver.getImageLoader().loadImage(dataInfo.generatePhotoUrl(), holder.ivFilmImage, -1, null, true, paramImg);
		} else {
			holder.ivFilmImage.setImageResource(R.drawable.affiche_vide);
		}
	}

	/**
	 * Receives loaded posters and stores the bitmap on the FilmInfo passed as params, so later
	 * fills take the getPhoto branch and skip the download. A null bitmap or film leaves the film
	 * unchanged.
	 */
	private Handler mImageFilmCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = ((SimpleImageLoader.CallbackParam)msg.obj).bitmap;
			FilmInfo filmInfo = (FilmInfo)((SimpleImageLoader.CallbackParam)msg.obj).params;

			if (bitmap != null && filmInfo != null) {
				filmInfo.setPhoto(bitmap);
			}
		}
	};

	/**
	 * Reacts to connectivity changes for the screen given by its view id. When online, the visible
	 * screen reloads its data. In either case voting is switched on or off, both sub-screens'
	 * summaries are redrawn, and the carousel returns to the last pushed position.
	 */
	public void onOnlineModeChanged(boolean online, int currentViewIndex) {
		FilmInfo filmInfo = getLastFilmInfoPile();
		int pos = getLastFilmInfoPositionPile();

		// Without a pushed film and position for this onglet, nothing is refreshed.
		if (filmInfo != null && pos != -1) {

			if(online) {
				switch (currentViewIndex) {
					case R.id.film_overview:
						carrouselFilmInfo.setPosition(pos);
						break;
					case R.id.film_critiquepresse:
						updateFilmCritiquePresse(filmInfo);
						break;
					case R.id.film_salles_seances:
						updateFilmSallesSeances(filmInfo, currentSalleType, -1);
						break;
				}
			}

			/* Rafraichissement */
			if (filmInfoCarrouselAdapter != null) {
				// Voting follows the online flag, so it is switched off when offline.
				filmInfoCarrouselAdapter.activateVote(online);
			}
			if (filmSallesSeancesView != null) {
				initFilmDetailView(filmSallesSeancesView, filmInfo, pos);
			}
			if (filmCritiquePresseView != null) {
				initFilmDetailView(filmCritiquePresseView, filmInfo, pos);
			}
			// Runs after the switch, so the overview case sets the position twice when online.
			carrouselFilmInfo.setPosition(pos);
			notifyFilmAdapter();
		}
	}

	/**
	 * Redraws the cinema adapter and then the carousel adapter, skipping any that has not been
	 * created yet.
	 */
	public void notifySalleAdapter() {
		if (sallesSeancesAdapter != null) {
			sallesSeancesAdapter.notifyDataSetChanged();
		}
		if(filmInfoCarrouselAdapter != null) {
			filmInfoCarrouselAdapter.notifyDataSetChanged();
		}
	}

	public void notifyFilmAdapter() {
		if(filmInfoCarrouselAdapter != null) {
			filmInfoCarrouselAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counterpart of disableAdapter: both adapters redraw from the current data.
	 */
	public void enableAdapter() {
		notifySalleAdapter();
		notifyFilmAdapter();
	}

	/**
	 * notifyDataSetInvalidated tells the attached lists that their data is no longer valid, until
	 * enableAdapter reports a change.
	 */
	public void disableAdapter() {
		if(sallesSeancesAdapter != null) {
			sallesSeancesAdapter.notifyDataSetInvalidated();
		}
		if(filmInfoCarrouselAdapter != null) {
			filmInfoCarrouselAdapter.notifyDataSetInvalidated();
		}
	}

	/*
	 * Fonctions de gestion des piles
	 */


	private void addSalleInfoPile(SalleInfo salleInfo) {
		// These helpers route each read or write to the cache slot of this onglet. Any onglet
		// other than 1, 2 or 4 makes writes do nothing and reads return null or -1.
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().addFilmSalleInfoPile(salleInfo);
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().addCinemaSalleInfoPile(salleInfo);
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().addSearchSalleInfoPile(salleInfo);
				break;
			default:
				break;
		}
	}

	private void addSalleTypePile(PageInfo.PagesCategory salleType) {
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().addFilmSalleTypePile(salleType);
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().addCinemaSalleTypePile(salleType);
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().addSearchSalleTypePile(salleType);
				break;
			default:
				break;
		}
	}

	private void addSalleInfoPositionPile(int position) {
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().addFilmSalleInfoPositionPile(position);
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().addCinemaSalleInfoPositionPile(position);
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().addSearchSalleInfoPositionPile(position);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns null for an unmatched onglet or when nothing has been pushed.
	 */
	private FilmInfo getLastFilmInfoPile() {
		FilmInfo filmInfo = null;
		switch (onglet) {
			case ONGLET_FILM:
				filmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();
				break;
			case ONGLET_SALLE:
				filmInfo = wednesdayCore.Cache().getLastCinemaFilmInfoPile();
				break;
			case ONGLET_SEARCH:
				filmInfo = wednesdayCore.Cache().getLastSearchFilmInfoPile();
				break;
			default:
				break;
		}
		return filmInfo;
	}

	private void addFilmInfoPile(FilmInfo filmInfo) {
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().addFilmFilmInfoPile(filmInfo);
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().addCinemaFilmInfoPile(filmInfo);
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().addSearchFilmInfoPile(filmInfo);
				break;
			default:
				break;
		}
	}

	private void addFilmInfoPositionPile(int pos) {
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().addFilmFilmInfoPositionPile(pos);
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().addCinemaFilmInfoPositionPile(pos);
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().addSearchFilmInfoPositionPile(pos);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns -1 for an unmatched onglet, and callers treat -1 as no film opened.
	 */
	private int getLastFilmInfoPositionPile() {
		int position = -1;
		switch (onglet) {
			case ONGLET_FILM:
				position = wednesdayCore.Cache().getLastFilmFilmInfoPositionPile();
				break;
			case ONGLET_SALLE:
				position = wednesdayCore.Cache().getLastCinemaFilmInfoPositionPile();
				break;
			case ONGLET_SEARCH:
				position = wednesdayCore.Cache().getLastSearchFilmInfoPositionPile();
				break;
			default:
				break;
		}
		return position;
	}

	/**
	 * Reaches the cache through WednesdayCore.instance(mContext) rather than the stored
	 * wednesdayCore.
	 */
	private void setLastFilmInfoPile(FilmInfo film) {
		switch (onglet) {
			case ONGLET_FILM:
				WednesdayCore.instance(mContext).Cache().setLastFilmFilmInfoPile(film);
				break;
			case ONGLET_SALLE:
				WednesdayCore.instance(mContext).Cache().setLastCinemaFilmInfoPile(film);
				break;
			case ONGLET_SEARCH:
				WednesdayCore.instance(mContext).Cache().setLastSearchFilmInfoPile(film);
				break;
			default:
				break;
		}
	}

	/**
	 * The current view lives in the cache per tab, so other code for the same tab reads the same
	 * value.
	 */
	private View getCurrentView() {
		View currentView = null;
		switch (onglet) {
			case ONGLET_FILM:
				currentView = wednesdayCore.Cache().currentFilmView;
				break;
			case ONGLET_SALLE:
				currentView = wednesdayCore.Cache().currentCinemaView;
				break;
			case ONGLET_SEARCH:
				currentView = wednesdayCore.Cache().currentSearchView;
				break;
			default:
				break;
		}
		return currentView;
	}

	private void setCurrentView(View view) {
		switch (onglet) {
			case ONGLET_FILM:
				wednesdayCore.Cache().currentFilmView = view;
				break;
			case ONGLET_SALLE:
				wednesdayCore.Cache().currentCinemaView = view;
				break;
			case ONGLET_SEARCH:
				wednesdayCore.Cache().currentSearchView = view;
				break;
			default:
				break;
		}
	}

	/**
	 * Share data uses the film of the tab the cache reports as displayed, which may differ from
	 * this manager's onglet. A film must be pushed for that tab, or getNom throws. A film without
	 * a picture falls back to a fixed default image URL.
	 */
	@Override
	public FacebookSharingInfo getFacebookSharingInfo() {
		FilmInfo currentDisplayedFilm = getCurrentDisplayedFilm();

		FacebookSharingInfo facebookSharingInfo = new FacebookSharingInfo();
		facebookSharingInfo.mTitle = String.format(mContext.getResources().getString(R.string.film_info_share_facebook_title), currentDisplayedFilm.getNom());
		facebookSharingInfo.mHomeLink = mContext.getResources().getString(R.string.film_info_share_facebook_caption);
		facebookSharingInfo.mDescription = "";
		facebookSharingInfo.mUrl = mContext.getResources().getString(R.string.share_cineday_link);
		if(currentDisplayedFilm.hasPicture()) {
			facebookSharingInfo.mImgUrl = currentDisplayedFilm.generatePhotoUrl();
		}
		else {
			// Image par défaut
			facebookSharingInfo.mImgUrl = "http://static.example/img/defaut_FB.png";
		}
		return facebookSharingInfo;
	}

	@Override
	public String getTweet() {
		// The tweet template is filled with the displayed film's name and the share link string.
		return CinedayTools.formatTweetText(mContext.getResources().getString(R.string.twitter_tweet_film_text), getCurrentDisplayedFilm().getNom(), mContext.getResources().getString(R.string.share_cineday_link));
	}

	/**
	 * Picks the last pushed film of the displayed tab. It returns null when that tab is none of 1,
	 * 2 or 4.
	 */
	private FilmInfo getCurrentDisplayedFilm() {
		FilmInfo currentDisplayedFilm = null;

		switch(WednesdayCore.instance(mContext).Cache().getCurrentDisplayedFilmTab()) {
			case FilmDetailManager.ONGLET_FILM:
				currentDisplayedFilm = WednesdayCore.instance(mContext).Cache().getLastFilmFilmInfoPile();
				break;
			case FilmDetailManager.ONGLET_SALLE:
				currentDisplayedFilm = WednesdayCore.instance(mContext).Cache().getLastCinemaFilmInfoPile();
				break;
			case FilmDetailManager.ONGLET_SEARCH:
				currentDisplayedFilm = WednesdayCore.instance(mContext).Cache().getLastSearchFilmInfoPile();
				break;
		}
		return currentDisplayedFilm;
	}
}
