/*
 * Job that downloads one theater's programme, stores it under the page record and hands it to
 * WednesdayReceiver with a chosen film moved to the top. The page is saved as running first, and
 * its database id is then used when inserting the theater. The status becomes OK or failed
 * depending on whether the download returned anything, and on failure the receiver gets null.
 */
package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;

/********************************************************************************************************
 IJob to retrieve films shown in a salle (specified by its id)
 ********************************************************************************************************/
public class GetFilmsInASalle implements IJob {

	private PageInfo pageParams;
	private String salleId;
	private String filmId;
	private int from;

	public GetFilmsInASalle(PageInfo pageParams, String salleId, String filmId, int from) {
		this.pageParams = pageParams;
		this.salleId = salleId;
		this.filmId = filmId;
		this.from = from;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {

		//update state of the query
		pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_RUNNING);
		// The page id returned by this first save is reused in the theater insert below, so this
		// save must come before the download result is stored.
		PageInfo pageInfo = mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);

		//retrieve theaters
		SalleInfo salleInfo = mJsonManager.getFilmsInASalle(salleId);
		if (salleInfo != null) {
			// The copy returned by the database replaces the downloaded one, and that copy is what
			// gets reordered and sent to the receiver.
			salleInfo = mDbManager.insertSalleInfo(salleInfo,true,pageInfo.getIdPage(), true,false);
			salleInfo.moveFilmInProgrammationToTop(filmId);
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
			mDbManager.insertOrUpdatePageInfoStatus(pageParams,true);
		} else {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_FAILED);
			mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);
		}

		//call the receiver
		WednesdayReceiver.onGetFilmsInASalle(salleInfo, from);
	}

	@Override
	public String getId() {
		return "GetFilmsInASalle(" + salleId + ")";
	}

	public static String getJobId(int id) {
		return "GetFilmsInASalle(" + id + ")";
	}

}
