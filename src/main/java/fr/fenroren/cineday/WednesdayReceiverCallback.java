/*
 * Declares the events WednesdayReceiver sends to every registered listener. Each method is called
 * by the static dispatcher of the same name, on that dispatcher's calling thread and while the
 * listener list is locked, so a slow implementation delays every other listener.
 */
package fr.fenroren.cineday;

import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;
import java.util.List;

public interface WednesdayReceiverCallback
{
	void onOnlineModeChanged(boolean onlineMode);

	/**
	 * When reached through the async init methods, this arrives on a background thread, possibly
	 * after a wait of up to five seconds for a listener to register.
	 */
	void onErableInitComplete();

	void onLocationChanged();

	void onGetFilms(PageInfo.PagesCategory filmsType, ArrayList<FilmInfo> films, int numPage, int totalPages, long erableTimer,
			int requestId, int from);

	void onGetSalles(PageInfo.PagesCategory type, ArrayList<SalleInfo> theaters, int numPage, int totalPages, int requestId,
			int from);

	void onGetMovieExtras(FilmInfo filmWithExtra, boolean success);

	/**
	 * The third argument receives the dispatcher's excludeFirst value.
	 */
	void onGetMoviesExtras(ArrayList<FilmInfo> filmsWithExtra, int pos, boolean differentThumbnails, boolean success);

	void onUserNoteRegistered(FilmUserNote favoriteFilm);

	void onGetFavoritesSallesForAFilm(String movieId, ArrayList<SalleInfo> filmFavoritesSallesFilmDetailList,
			int from);

	void onGetProximiteSallesForAFilm(String movieId, ArrayList<SalleInfo> filmProximitesSallesFilmDetailList,
			int from);

	void onGetFilmsInASalle(SalleInfo salle, int from);

	void onSearchMovies(String query, List<FilmInfo> searchMoviesList, int resultsOnPage, int pageNum,
			int totalItemsNum);

	void onSearchTheaters(String query, List<SalleInfo> searchTheatersList, int resultsOnPage, int pageNum,
			int totalItemsNum);

	void onGetFilm(FilmInfo film, int from);

	void onGetMesSallesfavorites(ArrayList<SalleInfo> salleList, int from);

	void onAddToMesSallesFavorites(SalleInfo salleInfo);

	void onRemoveFromMesSallesFavorites(SalleInfo salleInfo);

	/**
	 * The argument receives the dispatcher's gtaMessage value, and delivery may wait up to five
	 * seconds for a listener to register.
	 */
	void onRemoveAllMesSallesFavorites(boolean isRemoveOk);

	void onCoupon(CouponInfo coupon);

	void onCappingRefresh();

	void onCouponAuthenticateResponse(int serviceId, boolean couponCheck, int focus);
}
