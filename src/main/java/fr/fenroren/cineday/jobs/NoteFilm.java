/*
 * Job that sends a user's rating for a film to the server. When the server answers, it copies the
 * returned average, user rating and rating count into the stored film and marks the film as
 * already rated. The receiver gets the server's answer in every case, including null.
 */
package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;

public class NoteFilm implements IJob {

	private String mFilmId;
	/**
	 * Rating value sent as given; no range is checked here.
	 */
	double mUserNote;

	public NoteFilm(String filmId, double userNote) {
		mFilmId = filmId;
		mUserNote = userNote;
	}

	@Override
	public void run(DbManager mDbManager, JsonManager mJsonManager) {
		FilmUserNote updateUserNote = mJsonManager.noteFilm(mFilmId,mUserNote);
		if (updateUserNote != null){
			FilmInfo currentFilm = mDbManager.getFilmInfoById(mFilmId);
			// A film missing from the database is skipped, but the server's answer is still
			// reported below.
			if (currentFilm != null){
				currentFilm.setCinedayNote(updateUserNote.getAverage());
				currentFilm.setUserNote(updateUserNote.getUserRating());
				currentFilm.setAlreadyNoted(true);
				currentFilm.setNbCinedayNotes(updateUserNote.getNumberOfRatings());
				mDbManager.updateFilmWithExtras(currentFilm);
			}
		}
		WednesdayReceiver.onUserNoteRegistered(updateUserNote);
	}

	@Override
	public String getId() {
		return "NoteFilm(" + mFilmId+ ")";
	}

	public static String getJobId(int filmId) {
		return "NoteFilm(" + filmId + ")";
	}

}
