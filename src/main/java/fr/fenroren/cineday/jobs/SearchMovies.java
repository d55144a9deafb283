/*
 * Job that runs a text search for films on the server for one page and passes the results straight
 * to WednesdayReceiver without using the database.
 */
package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PagedResultInfo;

import java.util.ArrayList;

/********************************************************************************************************
 IJob to retrieve films (search by text)
 ********************************************************************************************************/
public class SearchMovies  implements IJob  {

	private String searchKeyword;
	/**
	 * Sent unchanged, unlike the paged jobs that map page 0 to 1.
	 */
	private int mPage;

	public SearchMovies(String searchKeyword, int page) {
			this.searchKeyword = searchKeyword;
			mPage = page;
		}

	@Override
	public void run(DbManager mDbManager, JsonManager jsonManager ) {
		// Values the receiver gets when offline: a null list and zero pages and items.
		ArrayList<FilmInfo> filmInfoList = null;
		int pagesNum = 0,totalItemsNum = 0;
		// The online check only gates the download; the receiver is called either way.
		if (WednesdayReceiver.isOnline()) {
			
			// get the films from server in json format and parse it
			PagedResultInfo pagedResultInfo =  jsonManager.searchMovies(searchKeyword, mPage);
			filmInfoList = pagedResultInfo.getResult();
			pagesNum = pagedResultInfo.getNbPages();
			totalItemsNum = pagedResultInfo.getTotalItemsNum();
		}

		// call the receiver
		WednesdayReceiver.onSearchMovies(searchKeyword, filmInfoList, mPage, pagesNum, totalItemsNum);
	}

	@Override
	public String getId() {
		return "SearchMovies(" + searchKeyword + "," + mPage + ")";
	}
		
	/**
	 * Embeds the raw keyword like getId, e.g. keyword "star" and page 2 give SearchMovies(star,2).
	 */
	public static String getJobId(String  searchKeyword,int mPage) {
		return "SearchMovies(" + searchKeyword + "," + mPage + ")";
	}
	
}
