/*
 * Job that runs a text search for theaters on the server around a given location for one page and
 * passes the results straight to WednesdayReceiver without using the database.
 */
package fr.fenroren.cineday.jobs;

import android.location.Location;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.PagedResultInfo;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;

/********************************************************************************************************
 IJob to retrieve theaters (search by text)
 ********************************************************************************************************/
public class SearchTheaters  implements IJob  {

	private String searchKeyword;
	private int mPage;
	/**
	 * Search origin sent with the keyword; it is not part of the job id, so the same text and page
	 * searched from two places give equal ids.
	 */
	private Location location;

	public SearchTheaters(Location location,String searchKeyword, int page) {
		this.searchKeyword = searchKeyword;
		this.location = location;
		mPage = page;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager jsonManager ) {
		// Values the receiver gets when offline: a null list and zero pages and items.
		ArrayList<SalleInfo> salleInfoList = null;
		int pagesNum = 0,totalItemsNum = 0;
		// The online check only gates the download; the receiver is called in both cases.
		if (WednesdayReceiver.isOnline()) {

			// get the theaters from server in json format and parse it
			PagedResultInfo pagedResultInfo =  jsonManager.searchTheaters(location,searchKeyword, mPage);
			salleInfoList = pagedResultInfo.getResult();
			pagesNum = pagedResultInfo.getNbPages();
			totalItemsNum = pagedResultInfo.getTotalItemsNum();
		}

		// call the receiver
		WednesdayReceiver.onSearchTheaters(searchKeyword, salleInfoList, mPage, pagesNum, totalItemsNum);
	}

	@Override
	public String getId() {
		return "SearchTheaters(" + searchKeyword + "," + mPage + ")";
	}

	/**
	 * Embeds the raw keyword like getId, e.g. keyword "rex" and page 1 give SearchTheaters(rex,1).
	 */
	public static String getJobId(String  searchKeyword,int mPage) {
		return "SearchTheaters(" + searchKeyword + "," + mPage + ")";
	}

}
