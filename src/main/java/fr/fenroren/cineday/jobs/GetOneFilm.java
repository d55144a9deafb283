package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;

/********************************************************************************************************
 IJob to retrieve info of a film
 ********************************************************************************************************/
public class GetOneFilm implements IJob {

	private String mId;
	private int mFrom;

	public GetOneFilm(String id, int from) {
		mId = id;
		mFrom = from;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {

		//retrieve the film on the server
		FilmInfo filmInfo = mJsonManager.getFilm(mId);

		//update database 
		if (filmInfo != null) {
			//insert basic infos
			filmInfo = mDbManager.insertFilmInfo(filmInfo);
			
			//get extras (rating information) 
			FilmInfo extras = mJsonManager.getMovieExtras(filmInfo.getExternalId());
			
			//update database with extras
			if (extras != null) {
				// A null extras answer leaves the stored film with its basic data only.
				mDbManager.updateFilmWithExtras(extras);				
			}
			
			//retrieve updated film (basic infos + theaters + extras)
			filmInfo = mDbManager.getFilmInfoById(mId);
		}
		
		//call the receiver
		WednesdayReceiver.onGetFilm(filmInfo, mFrom);
	}

	@Override
	public String getId() {
		return "GetOneFilm(" + mId + ")";
	}

	public static String getJobId(int id) {
		return "GetOneFilm(" + id + ")";
	}

}
