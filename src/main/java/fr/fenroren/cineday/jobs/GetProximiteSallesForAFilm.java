/*
 * Job that finds theaters near a location which show a given film. The page record is saved as
 * running, with the coordinates and the film id. The server result is then stored under that page
 * and the status set to OK, or set to failed when the download returned null. The downloaded list,
 * not a database read, is then filtered to theaters whose programme includes the film and passed
 * to WednesdayReceiver.
 */
package fr.fenroren.cineday.jobs;

import android.location.Location;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;

/********************************************************************************************************
 IJob to retrieve near by theaters which show a film (specified by its id)

 ********************************************************************************************************/

public class GetProximiteSallesForAFilm implements IJob {

	private PageInfo pageParams;
	private FilmInfo filmInfo;
	private int from;
	private Location location;

	public GetProximiteSallesForAFilm(PageInfo pageParams, FilmInfo filmInfo, int from, Location location) {
		this.pageParams = pageParams;
		this.filmInfo = filmInfo;
		this.from = from;
		this.location = location;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {

		PageInfo pageInfo;
		ArrayList<SalleInfo> salleInfoList;

		// update status of the query state, update searchKey
		pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_RUNNING);
		// Coordinates go on the page before the download, so the running record already carries
		// the position being queried.
		pageParams.setWgsLat(location.getLatitude());
		pageParams.setWgsLon(location.getLongitude());
		pageParams.setSearchKey(filmInfo.getId());
		mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);

		// retrieve theaters from the server
		salleInfoList = mJsonManager.getProximiteSallesForAFilm(location, filmInfo.getId());
		// Only null counts as failure here; an empty list is still saved as an OK page, unlike in
		// the favourites job.
		if (salleInfoList != null) {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
			pageInfo = mDbManager.insertOrUpdatePageInfoStatus(pageParams,true);
			mDbManager.insertSalleInfoList(pageInfo.getIdPage(), salleInfoList, true,false,true);
		} else {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_FAILED);
			mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);
		}

		//filter the result
		salleInfoList = SalleInfo.searchFilmFromProgrammation(salleInfoList, filmInfo.getId());

		//call the receiver
		WednesdayReceiver.onGetProximiteSallesForAFilm(filmInfo.getId(), salleInfoList, from);
	}

	@Override
	public String getId() {
		return "GetProximiteSallesForAFilm(" + filmInfo.getId() + ")";
	}

	/**
	 * Matches getId for the same film id, e.g. id 7 gives GetProximiteSallesForAFilm(7).
	 */
	public static String getJobId(int filmId) {
		return "GetProximiteSallesForAFilm(" + filmId + ")";
	}

}
