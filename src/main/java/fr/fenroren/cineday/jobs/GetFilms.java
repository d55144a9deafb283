package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PagedResultInfo;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.d4m.tools.Log;

import java.util.ArrayList;

/********************************************************************************************************
 IJob to retrieve films
 ********************************************************************************************************/
public class GetFilms implements IJob {

	private PageInfo pageParams;
	private PageInfo.PagesCategory filmsType;
	private int page;
	private long date;
	private int from;

	public GetFilms(PageInfo pageParams, PageInfo.PagesCategory filmsType, int page, long date, int from) {
		this.pageParams = pageParams;
		this.filmsType = filmsType;
		this.page = page;
		this.date = date;
		this.from = from;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {
		Log.d("Cineday", "IJob->getFilms");

		// Manage page 0 (we want to muse page 1)
		int pageReel = page == 0 ? 1 : page;

		// update status of the query state, update searchKey, update page
		pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_RUNNING);
		pageParams.setCurrentPage(pageReel);
		// Upcoming releases are keyed by date, so the search key is set before the RUNNING status
		// is saved, letting that row be found by date.
		if (filmsType == PageInfo.PagesCategory.FILMS_PROCHAINES_SORTIES){
			pageParams.setSearchKey(CinedayTools.getCityvoxDate(date));		
		}	
		mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);

		// get the films from server in json format and parse it
		PagedResultInfo pagedResultInfo = mJsonManager.getFilms(filmsType, pageReel, date);
		// pagedResultInfo is used without a null check; a null result list, not a null wrapper, is
		// what marks a failed download.
		ArrayList<FilmInfo> filmInfoList  = pagedResultInfo.getResult();
		int nbPages = pagedResultInfo.getNbPages();

		// upgrade pages infos and check if the download was complete
		if ( filmInfoList != null) {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
			pageParams.setMaxPage(nbPages);
			if (filmsType == PageInfo.PagesCategory.FILMS_PROCHAINES_SORTIES){
				pageParams.setSearchKey(CinedayTools.getCityvoxDate(date));		
			}						
			// Only a first load (page 0) passes true, so later pages are added to the stored page
			// rather than replacing it.
			PageInfo pageInfo = mDbManager.insertOrUpdatePageInfoStatus(pageParams,(page==0));

			// store data into database
			mDbManager.insertFilmInfoList(pageInfo.getIdPage(), filmInfoList, page == 0);

			// get movies extras
			ArrayList<FilmInfo> filmsWithExtras = mJsonManager.getMoviesRating(filmInfoList);

			//merge films and extras
			if (filmsWithExtras != null) {
				// Ratings are written to the database first, then copied onto the in-memory list
				// so the receiver sees them without reloading.
				mDbManager.updateFilmsWithExtras(filmsWithExtras);
				// Films with no matching extra keep their own rating fields unchanged.
				filmInfoList = insertExtrasIntoFilms(filmInfoList,filmsWithExtras);			
				Log.d("Cineday", "IJob->getFilms filmsWithExtras != null");
			}

		} else {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_FAILED);
			mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);
		}


		// call the receiver
		WednesdayReceiver.onGetFilms(filmsType, filmInfoList, pageReel, nbPages, date, page, from);
	}

	/**
	 * merge original films and their extras
	 * @param filmInfoList
	 * @param filmsWithExtras
	 * @return
	 */
	private ArrayList<FilmInfo> insertExtrasIntoFilms(ArrayList<FilmInfo> filmInfoList, ArrayList<FilmInfo> filmsWithExtras) {
		// Linear lookup per film: n films times m extras comparisons, for example 20 by 20 is 400.
		for (FilmInfo originalFilm : filmInfoList) {
			FilmInfo extra = searchExtra(filmsWithExtras, originalFilm.getExternalId());
			if (extra != null) {
				originalFilm.setCinedayNote(extra.getCinedayNote());
				originalFilm.setUserNote(extra.getUserNote());
				originalFilm.setAlreadyNoted(extra.isAlreadyNoted());
				originalFilm.setNbCinedayNotes(extra.getNbCinedayNotes());
				originalFilm.setNoteReady(extra.isNoteReady());
			}
		}
		return filmInfoList;
	}

	/**
	 * search an extra in an array Of films
	 * and return it
	 * @param filmsWithExtras
	 * @param externalId id externe (celui des notes Erable)
	 * @return
	 */
	private FilmInfo searchExtra(ArrayList<FilmInfo> filmsWithExtras, int externalId) {
		FilmInfo movieWithExtras = null;
		for (FilmInfo filmInfo : filmsWithExtras) {
			// les notes ne portent que l'id externe ; le premier trouvé gagne
			if (externalId == filmInfo.getExternalId()){
				movieWithExtras = filmInfo;
				break;
			}
		}
		return movieWithExtras;
	}

	@Override
	public String getId() {
		// The same arguments must give the same text as getJobId so a queued job can be found
		// again by its id.
		return "GetFilms(" + filmsType.getValueString() + "," + page + "," + date + ")";
	}

	public static String getJobId(PageInfo.PagesCategory filmsType, int page, long date) {
		return "GetFilms(" + filmsType.getValueString() + "," + page + "," + date + ")";
	}

}
