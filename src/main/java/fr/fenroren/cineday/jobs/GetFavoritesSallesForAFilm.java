/*
 * Job that refreshes, for one film, the showtimes at the user's favourite theaters and then
 * reports them from the database. The shared PageInfo is first saved as running, with the film id
 * as its search key. If any favourite ids exist, the server result is stored under that page and
 * the page is marked OK, or else the page is marked failed. Either way, the list handed to
 * WednesdayReceiver is read back from the database, so a failed or skipped download still returns
 * whatever the database holds for the film.
 */
package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;

/********************************************************************************************************
 IJob to retrieve favorites theaters winch show a film (specified by its id)
 ********************************************************************************************************/
public class GetFavoritesSallesForAFilm implements IJob {

	/**
	 * Page record passed in by the caller; run changes its status and key in place, so the
	 * caller's object sees each update.
	 */
	private PageInfo pageParams;
	private String filmId;
	private int from;

	public GetFavoritesSallesForAFilm(PageInfo pageParams, String filmId, int from) {
		this.pageParams = pageParams;
		this.filmId = filmId;
		this.from = from;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {
		ArrayList<SalleInfo> salleInfoList;

		// update status of the query state, update searchKey
		pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_RUNNING);
		pageParams.setSearchKey(String.valueOf(filmId));
		mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);

		// get Theaters from the favorites list
		ArrayList<String> mesSalles = mDbManager.getSallesFavorisIds();
		// With no favourites the server is not queried at all, and the page status is left at
		// QUERY_RUNNING.
		if (mesSalles.size() > 0) {
			salleInfoList = mJsonManager.getProgrammationAndSallesInfo(filmId, mesSalles);
			// An empty list is treated like a null one, so a page is only saved as OK when it has
			// theaters to store.
			if (salleInfoList != null && salleInfoList.size() > 0) {
				pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
				PageInfo pageInfo = mDbManager.insertOrUpdatePageInfoStatus(pageParams,true);
				mDbManager.insertSalleInfoList(pageInfo.getIdPage(), salleInfoList, false, true,true);
			} else {
				pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_FAILED);
				mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);
			}
		}

		//retrieve theaters from data base
		salleInfoList = mDbManager.getFavoritesSallesForAFilm(filmId);

		//call the receiver
		WednesdayReceiver.onGetFavoritesSallesForAFilm(filmId, salleInfoList, from);
	}

	@Override
	public String getId() {
		return "GetFavoritesSallesForAFilm(" + filmId + ")";
	}

	/**
	 * Builds the same text as getId for the same id, e.g. film "42" and int 42 both give
	 * GetFavoritesSallesForAFilm(42).
	 */
	public static String getJobId(int id) {
		return "GetFavoritesSallesForAFilm(" + id + ")";
	}

}
