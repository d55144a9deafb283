/*
 * Job that downloads one page of theaters near a location, stores them and returns them sorted by
 * distance. Page 0 is sent and recorded as page 1, while the original 0 is still passed to the
 * insert and to the receiver. The page record is saved as running with the coordinates. It is then
 * saved as OK with the server's page count, or as failed when the list is null or empty.
 */
package fr.fenroren.cineday.jobs;

import android.location.Location;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PagedResultInfo;
import fr.fenroren.cineday.collections.SalleDistanceComparator;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;
import java.util.Collections;

/********************************************************************************************************
 IJob to retrieve near by theaters (from some coordinates 
 ********************************************************************************************************/

public class GetSallesProximite implements IJob {

	private PageInfo pageParams;
	private int page;
	private int from;
	private Location location;

	public GetSallesProximite(PageInfo pageParams, int page, int from, Location location) {
		this.pageParams = pageParams;
		this.page = page;
		this.from = from;
		this.location = location;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {

		// Manage page 0 (we want to muse page 1)
		int pageReel = page == 0 ? 1 : page;

		// update the status of the query
		pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_RUNNING);
		pageParams.setWgsLat(location.getLatitude());
		pageParams.setWgsLon(location.getLongitude());
		pageParams.setCurrentPage(pageReel);
		mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);

		// download nearby theaters
		PagedResultInfo pagedResultInfo = mJsonManager.getSallesProximite(location, pageReel);
		ArrayList<SalleInfo> salleInfoList = pagedResultInfo.getResult();
		// Read before the success check, so the receiver gets the server's page count even on
		// failure.
		int nbPages = pagedResultInfo.getNbPages();

		// update page status and if the download was complete
		if (salleInfoList != null && salleInfoList.size() > 0) {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
			pageParams.setMaxPage(nbPages);

			PageInfo pageInfo = mDbManager.insertOrUpdatePageInfoStatus(pageParams,true);

			// store theaters into data base
			if (salleInfoList.size() > 0){
				// The flag page == 0 is true only for the initial request, not for an explicit
				// page 1; the list is passed to the insert in server order and sorted only
				// afterwards for the receiver.
				mDbManager.insertSalleInfoList(pageInfo.getIdPage(), salleInfoList, page == 0,false,false);
				Collections.sort(salleInfoList, new SalleDistanceComparator());
			}

		} else {
			pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_FAILED);
			mDbManager.insertOrUpdatePageInfoStatus(pageParams,false);
		}

		// call the receiver
		WednesdayReceiver.onGetSalles(PageInfo.PagesCategory.SALLES_PROXIMITE, salleInfoList, pageReel, nbPages, page, from);
	}

	@Override
	public String getId() {
		// Both ids depend only on the page number, so jobs for different locations with the same
		// page share an id.
		return "GetSallesProximite(" + page + ")";
	}

	public static String getJobId(int page) {
		return "GetSallesProximite(" + page + ")";
	}

}
