/*
 * Job that fetches rating extras for one film by its external id, writes them into the database
 * and reports both the extras and whether the database update succeeded.
 */
package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;

/********************************************************************************************************
 IJob to retrieve extras (rating information) of a film 
 ********************************************************************************************************/
public class GetMovieExtras implements IJob {

	/**
	 * External film id; the rating lookups in these jobs match films on this id rather than on the
	 * app's own film id.
	 */
	private int externeId;

	public GetMovieExtras(int externeId) {
		this.externeId = externeId;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {
		//get extras (rating information) 
		FilmInfo movieExtras = mJsonManager.getMovieExtras(externeId);
		
		//update database
		boolean updated = mDbManager.updateFilmWithExtras(movieExtras)?true:false;
		
		//call the receiver
		WednesdayReceiver.onGetMovieExtras(movieExtras,updated);
	}

	@Override
	public String getId() {
		return "GetMovieExtras(" + externeId + ")";
	}

	public static String getJobId(int externeId) {
		return "GetMovieExtras(" + externeId + ")";
	}
}
