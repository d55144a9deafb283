/*
 * Holds one person linked to a film and turns the three-letter job code into a job constant at
 * construction. The job and gender then pick the string resource naming the role, and the static
 * helpers build a comma-separated list of names for one job from a people list. The default
 * constructor marks id and job as -1 and gender as unknown. After construction only the id and
 * film id can change.
 */
package fr.fenroren.cineday.collections;

import android.text.TextUtils;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.enums.PhotoType;

import java.util.ArrayList;

/**
 * Objet regroupant les informations sur une personne, typiquement les réalisateurs et acteurs..
 * 
 */
public class PeopleInfo {
	public static final int JOB_UNKNOW = -1;
	public static final int JOB_ACTOR = 1;
	public static final int JOB_SCRIPTWRITER = 2;
	public static final int JOB_DIRECTOR = 3;
	public static final int JOB_FILMMAKER = 4;
	public static final int JOB_GUESTSTAR = 5;
	public static final int JOB_COMPOSER = 6;
	public static final int GENDER_UNKNOW = 0;
	public static final int GENDER_FEMALE = 2;

	public PeopleInfo()
	{
		mId = -1;
		mFilmId = null;
		mJobId = -1;
		mGender = GENDER_UNKNOW;
	}

	public PeopleInfo(int id, String job, int gender, String fullName, String dateOfBirth, String cityOfBirth, String biography, String pictureUrl, String filmId)
	{
		mId = id;
		mGender = gender;
		mFullName = fullName;
		mDateOfBirth = dateOfBirth;
		mCityOfBirth = cityOfBirth;
		mBiography = biography;
		mPictureUrl = pictureUrl;
		mFilmId = filmId;

		// Codes are matched case-sensitively; null or any other code, such as "act", gives
		// JOB_UNKNOW.
		if ("ACT".equals(job))
			mJobId = JOB_ACTOR;
		else if ("SCR".equals(job))
			mJobId = JOB_SCRIPTWRITER;
		else if ("DIR".equals(job))
			mJobId = JOB_DIRECTOR;
		else if ("CIN".equals(job))
			mJobId = JOB_FILMMAKER;
		else if ("GST".equals(job))
			mJobId = JOB_GUESTSTAR;
		else if ("CMP".equals(job))
			mJobId = JOB_COMPOSER;
		else
			mJobId = JOB_UNKNOW;
	}

	public int getId()
	{
		return mId;
	}

	public int getJobId()
	{
		return mJobId;
	}

	public String getFilmId()
	{
		return mFilmId;
	}

	public String getDateOfBirth()
	{
		return mDateOfBirth;
	}

	public String getCityOfBirth()
	{
		return mCityOfBirth;
	}

	public String getBiography()
	{
		return mBiography;
	}

	public String getPictureUrl()
	{
		return mPictureUrl;
	}

	public int getGender()
	{
		return mGender;
	}

	public String getFullName()
	{
		return mFullName;
	}

	public boolean hasPicture() {
		return !TextUtils.isEmpty(mPictureUrl);
	}

	public String generatePhotoUrl() {
		// Passes the stored picture path with the PHOTO_COVER_FILM type to WednesdayReceiver,
		// which builds the full URL.
		return WednesdayReceiver.getPhotoUrl(PhotoType.PHOTO_COVER_FILM, mPictureUrl);
	}

	public static String getRealisateur(ArrayList<PeopleInfo> peopleInfoList) {
		// At most two directors are listed, against up to fifty actors below.
		return getPeoplesByJob(peopleInfoList, PeopleInfo.JOB_DIRECTOR, 2);
	}

	public static String getActeurs(ArrayList<PeopleInfo> peopleInfoList) {
		return getPeoplesByJob(peopleInfoList, PeopleInfo.JOB_ACTOR, 50);
	}

	public int getPeopleJobRessource()
	{
		switch (mJobId)
		{
		case JOB_SCRIPTWRITER:
			return R.string.job_scriptwriter;
		case JOB_DIRECTOR:
			// Every gender other than GENDER_FEMALE, GENDER_UNKNOW included, gets the masculine
			// form.
			return (mGender != PeopleInfo.GENDER_FEMALE ? R.string.job_director_m : R.string.job_director_f);
		case JOB_FILMMAKER:
			return (mGender != PeopleInfo.GENDER_FEMALE ? R.string.job_filmmaker_m : R.string.job_filmmaker_f);
		case JOB_GUESTSTAR:
			return (mGender != PeopleInfo.GENDER_FEMALE ? R.string.job_gueststar_m : R.string.job_gueststar_f);
		case JOB_COMPOSER:
			return (mGender != PeopleInfo.GENDER_FEMALE ? R.string.job_composer_m : R.string.job_composer_f);
		case JOB_ACTOR:
			return (mGender != PeopleInfo.GENDER_FEMALE ? R.string.job_actor_m : R.string.job_actor_f);
		case JOB_UNKNOW:
		default:
			return R.string.job_unknow;
		}
	}


	private static String getPeoplesByJob(ArrayList<PeopleInfo> peopleInfoList, int jobActor, int max)
	{
		String peoples = "";
		ArrayList<PeopleInfo> foundList = new ArrayList<PeopleInfo>();

		// Keeps the list's order, so the first people found with that job are the ones kept when
		// the count is capped.
		for (PeopleInfo peopleInfo : peopleInfoList)
			if (peopleInfo.getJobId() == jobActor)
				foundList.add(peopleInfo);

		int nb = foundList.size();
		// With three directors and max 2, only the first two are joined, giving "A, B".
		if (nb > max) nb = max;

		for (int p=0; p < nb; p++)
		{
			PeopleInfo actor = foundList.get(p);
			String fullNameActor = actor.getFullName();
			if (fullNameActor != null)
			{
				peoples += fullNameActor;
				// The separator follows every kept name except the one at the last capped index.
				if (p < (nb-1))
					peoples += ", ";
			}
		}

		return peoples;
	}

	// setters for not final values
	public void setId(int id)
	{
		mId = id;
	}

	public void setFilmId(String filmId)
	{
		mFilmId = filmId;
	}

	private int mId;
	private String mFilmId;
	private int mJobId;
	private int mGender;
	private String mFullName;
	private String mDateOfBirth;
	private String mCityOfBirth;
	private String mBiography;
	private String mPictureUrl;

}
