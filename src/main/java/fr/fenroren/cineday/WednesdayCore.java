package fr.fenroren.cineday;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;
import fr.fenroren.cineday.collections.CappingInfo;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.CritiquePresseInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PageInfo.PagesCategory;
import fr.fenroren.cineday.collections.PageInfo.PagesStatus;
import fr.fenroren.cineday.collections.PageInfo.PagesType;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.collections.SendTheaterResponse;
import fr.fenroren.cineday.jobs.GetFavoritesSallesForAFilm;
import fr.fenroren.cineday.jobs.GetFilms;
import fr.fenroren.cineday.jobs.GetFilmsInASalle;
import fr.fenroren.cineday.jobs.GetMovieExtras;
import fr.fenroren.cineday.jobs.GetOneFilm;
import fr.fenroren.cineday.jobs.GetProximiteSallesForAFilm;
import fr.fenroren.cineday.jobs.GetSallesProximite;
import fr.fenroren.cineday.jobs.IJob;
import fr.fenroren.cineday.jobs.NoteFilm;
import fr.fenroren.cineday.jobs.SearchMovies;
import fr.fenroren.cineday.jobs.SearchTheaters;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.d4m.tools.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;

public class WednesdayCore {

	/**
	 * Lazily creates the single core. The context given on the first call is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public static WednesdayCore instance(Context context) {
		if (mWednesdayCore == null) {
			mWednesdayCore = new WednesdayCore(context);
		}
		return mWednesdayCore;
	}

	// -----------------------------------------------------------
	// CTOR
	// -----------------------------------------------------------
	/**
	 * Private constructor, insures it is call only once and is protected by
	 * "instance" method
	 */
	private WednesdayCore(Context context) {
		mContext = context;
		// timestamp (in seconds) of the start of the current day
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are passed, so the time fields are zero and this is local
		// midnight. For example, a launch at 14:30 gives the timestamp of 00:00 that day, divided
		// by 1000 to get seconds. It is computed once per core, so it only moves to the next day
		// when a new core is built.
		GregorianCalendar gCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		todayTimestampDate = gCal.getTimeInMillis() / 1000;

		// The receiver field is static and onDestroy clears it. Registration therefore happens
		// for the first core built in the process and again for each core built after a destroy.
		if (mWednesdayReceiver == null) { // first instance of core
			// Broadcast Intent filter to catch connectivity changes
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mWednesdayReceiver = new WednesdayReceiver(mContext);
			try {
				// A registration failure is ignored, and the core is built anyway.
				mContext.registerReceiver(mWednesdayReceiver, intentfilter);
			} catch (Exception e) {
			}
		}
		mCache = new Cache();

		mJsonManager = new JsonManager(mContext);

		mDbManager = new DbManager(mContext);

		mJobsRunner = new JobsRunner();
		mJobs = new LinkedList<IJob>();
		mJobsList = new ArrayList<String>();
		mJobsThread = new Thread(mJobsRunner);

		// Below GINGERBREAD_MR1, HTTP and HTTPS keep-alive are turned off for the whole process
		// through system properties.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			System.setProperty("http.keepAlive", "false");
			System.setProperty("https.keepAlive", "false");
		}

	}

	protected static WednesdayCore mWednesdayCore;
	protected static Context mContext;
	protected static JsonManager mJsonManager;
	protected static DbManager mDbManager;
	protected static Cache mCache;
	private static JobsRunner mJobsRunner;
	private static Thread mJobsThread;
	private static LinkedList<IJob> mJobs;
	private ArrayList<String> mJobsList;
	// Guarded by mJobsList; true while the runner is taking jobs from the queue.
	private boolean mJobsRunnerActive;
	protected static WednesdayReceiver mWednesdayReceiver;
	protected static long todayTimestampDate; // récupéré au lancement

	/**
	 * Unregisters the receiver, then drops all pending jobs, then tears down the receiver and both
	 * managers. The receiver and singleton references are cleared, so the next instance() call
	 * builds a fresh core that registers a new receiver.
	 */
	public static void onDestroy() {
		if (mWednesdayReceiver != null) {
			try {
				mContext.unregisterReceiver(mWednesdayReceiver);
			} catch (Exception e) {
				// Receiver not registered anymore !?
			}
			if (mWednesdayCore != null) {
				mWednesdayCore.removeAllPendingJobs();
			}
			mWednesdayReceiver.onDestroy();
			mWednesdayReceiver = null;
		}
		if (mJsonManager != null) {
			mJsonManager.onDestroy();
		}
		if (mDbManager != null) {
			mDbManager.onDestroy();
		}
		mWednesdayCore = null;
	}

	// -----------------------------------------------------------
	// JOBS FUNC TIONS
	// -----------------------------------------------------------

	public void removeAllPendingJobs() {
		// Both job-removal paths and addJob lock mJobsList first and then mJobs. Keep this order
		// everywhere so two threads never hold one lock each while waiting for the other.
		synchronized (mJobsList) {
			synchronized (mJobs) {
				Iterator<IJob> iJob = mJobs.iterator();
				while (iJob.hasNext()) {
					IJob job = iJob.next();
					// Ids are dropped before the queue is cleared so that existJob reports false
					// for every job discarded here.
					mJobsList.remove(job.getId());
				}
				mJobs.clear();
			}
		}
	}

	public void removePendingJob(IJob job) {
		synchronized (mJobsList) {
			synchronized (mJobs) {
				mJobsList.remove(job.getId());
				mJobs.remove(job);
			}
		}
	}

	private void addJob(IJob job) {
		Log.d("Cineday", "addJob(" + ((job != null) ? job.getId() : "null") + ")");
		String jobId = job.getId();
		// A job whose id is already queued or running is not queued again. The runner thread is
		// still checked and started below.
		synchronized (mJobsList) {
			if (!mJobsList.contains(jobId)) {
				synchronized (mJobs) {
					mJobsList.add(jobId);
					// New jobs go to the head and the runner polls from the head, so the most
					// recent request runs first.
					mJobs.addFirst(job);
				}
			}
			Log.d("Cineday", "addJob Lance le thread du job");
			// A Thread can be started only once. When the runner has finished or is finishing, a
			// new Thread is built around the same JobsRunner.
			if (!mJobsRunnerActive || mJobsThread.getState() == Thread.State.TERMINATED) {
				mJobsRunnerActive = true;
				if (mJobsThread.getState() == Thread.State.NEW) {
					mJobsThread.start();
				} else {
					mJobsThread = new Thread(mJobsRunner);
					mJobsThread.start();
				}
			}
		}
	}

	public boolean existJob(String jobId) {
		return mJobsList.contains(jobId);
	}

	// -----------------------------------------------------------
	// RESEARCH
	// -----------------------------------------------------------
	/**
	 * Retrieves the films that are playing today on Cityvox/ Or gets a page of
	 * next coming out movies
	 * 
	 * @param activity
	 *            GenericActivity can be used to display a waiting screen
	 *            (listviewWaiting method)
	 * @param filmsType
	 *            PagesCategory
	 * @param page
	 *            The page to retrieve
	 * @param date
	 *            if we ask for a page of next coming out movies
	 * @param from
	 *            corresponding to the use case ID
	 */
	public void getFilms(GenericActivity activity, PagesCategory filmsType, int page, long date, int from) { // FILM/PROCHAINE_SORTIE
		ArrayList<FilmInfo> filmInfoList = null;
		int nbPages = -1;
		int pageReel = -1;

		PageInfo pageParams = new PageInfo(PagesType.TYPE_FILM, filmsType);

		if (filmsType == PagesCategory.FILMS_PROCHAINES_SORTIES) {
			pageParams.setSearchKey(CinedayTools.getCityvoxDate(date));
		}
		pageParams.setCurrentPage(page);

		PageInfo pageInfo = mDbManager.getPageInfo(pageParams);

		// test the need of refreshing the page
		boolean needRefresh = false;
		// A refresh is only considered while online. Offline, whatever is in the database is sent,
		// even if it is stale or failed.
		if (WednesdayReceiver.isOnline()) {
			if (pageInfo == null) { // not in BDD
				needRefresh = true;
			} else if (pageInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (pageInfo.getQueryStatus() == PagesStatus.QUERY_FAILED) { // not
																				// complete
				needRefresh = true;
			} else if (pageInfo.isBadPage(page)) { // old paging system
				needRefresh = true;
			}
		}

		// For an incoherent page, neither a job nor a callback is issued, so the caller gets no
		// answer.
		boolean badPage = false; // incoherent page
		if (pageInfo != null) {
			badPage = pageInfo.isIncoherentPage(page);
		}
		if (!badPage) {
			if (needRefresh) {
				// if online : try to connect
				// waiting screen
				if (activity != null) {
					activity.listviewWaiting();
				}
				// submit job
				IJob job = new GetFilms(pageParams, filmsType, page, date, from);
				addJob(job);
			} else { // send things found in BDD
				if (pageInfo != null) {
					// Only page 0 is answered from the database, together with every cached page.
					// Any other page is sent with a null list and -1 counts.
					if (page == 0) { // premiere page, il faut retourner
										// toutes
										// les pages en cache (ie. qui ont
										// quand
										// même été téléchargées).
						filmInfoList = mDbManager.getFilmInfoList(pageParams);
						nbPages = pageInfo.getMaxPage();
						pageReel = pageInfo.getCurrentPage();
					}
				}
				// When pageInfo is null, the callback gets a null list and -1 for both page
				// counts.
				WednesdayReceiver.onGetFilms(filmsType, filmInfoList, pageReel, nbPages, date, page, from);
			}
		}
	}

	/**
	 * Retrieves theaters of the location proximity.
	 * 
	 * @param activity
	 *            GenericActivity can be used to display a waiting screen
	 *            (listviewWaiting method)
	 * @param page
	 *            The page to retrieve
	 * @param from
	 *            corresponding to the use case ID
	 */
	public void getSallesProximite(GenericActivity activity, int page, int from) { // SALLE/PROXIMITE
		ArrayList<SalleInfo> salleInfoList = null;
		int nbPages = -1;
		int pageReel = -1;

		Location location = getLocationExtend();

		PageInfo pageParams = new PageInfo(PagesType.TYPE_SALLE, PagesCategory.SALLES_PROXIMITE);
		pageParams.setCurrentPage(page);

		boolean needRefresh = false;
		PageInfo pageInfo = mDbManager.getPageInfo(pageParams);

		// test the need of refreshing the page
		if (WednesdayReceiver.isOnline()) {
			if (pageInfo == null) { // not in BDD
				needRefresh = true;
			} else if (pageInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (pageInfo.positionChanged()) { // location changed
				needRefresh = true;
			} else if (pageInfo.getQueryStatus() == PagesStatus.QUERY_FAILED) { // not
																				// complete
				needRefresh = true;
			} else if (pageInfo.isBadPage(page)) { // old paging system
				needRefresh = true;
			}

			// Without a location, no job can run, so the request falls through to the database
			// branch even when a refresh was wanted.
			if (location == null) { // location issue
				needRefresh = false;
			}
		}

		boolean badPage = false; // incoherent page
		if (pageInfo != null) {
			badPage = pageInfo.isIncoherentPage(page);
		}
		if (!badPage) {
			if (needRefresh) {
				// if online : try to connect
				// waiting screen
				if (activity != null) {
					activity.listviewWaiting();
				}
				// submit job
				IJob job = new GetSallesProximite(pageParams, page, from, location);
				addJob(job);
			} else { // send things found in BDD
				// Cached proximity results are used only when the position has not changed since
				// they were stored.
				if (pageInfo != null && page == 0 && !pageInfo.positionChanged()) { // premiere page, position has not changed, il faut
																					// retourner toutes les pages en cache (ie. qui ont
																					// quand même été téléchargées).
					salleInfoList = mDbManager.getSalleInfoList(pageParams);
					nbPages = pageInfo.getMaxPage();
					pageReel = pageInfo.getCurrentPage();
				} else if (WednesdayReceiver.isLocalisationActivated() && (location != null)) {
					// located but nothing usable in BDD : empty list
					salleInfoList = new ArrayList<SalleInfo>();
				}
				WednesdayReceiver.onGetSalles(PagesCategory.SALLES_PROXIMITE, salleInfoList, pageReel, nbPages, page, from);
			}
		}
	}

	public void getProximiteSallesForAFilm(FilmInfo filmInfo, int from) { // SALLES/PROXIMITE/FILM
		ArrayList<SalleInfo> salleInfoList = null;

		Location location = getLocationExtend();

		PageInfo pageParams = new PageInfo(PagesType.TYPE_SALLE, PagesCategory.SALLES_PROXIMITE_FOR_A_FILM);
		pageParams.setSearchKey(filmInfo.getId());

		boolean needRefresh = false;
		PageInfo pageInfo = mDbManager.getPageInfo(pageParams);

		if (WednesdayReceiver.isOnline()) {
			if (pageInfo == null) { // not in BDD
				needRefresh = true;
			} else if (pageInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (pageInfo.positionChanged()) { // location changed
				needRefresh = true;
			} else if (pageInfo.getQueryStatus() == PagesStatus.QUERY_FAILED) { // not
																				// complete
				needRefresh = true;
			}
			if (location == null) { // location issue
				needRefresh = false;
			}

		}

		if (needRefresh) {
			// if online : try to connect
			// submit job
			IJob job = new GetProximiteSallesForAFilm(pageParams, filmInfo, from, location);
			addJob(job);
		} else { // send things found in BDD
			// Each theater's programmation is loaded from the database, and the list is then
			// filtered to the theaters showing this film.
			if (pageInfo != null && !pageInfo.positionChanged()) {
				salleInfoList = mDbManager.getSalleInfoList(pageParams);
				if (salleInfoList != null) {
					Iterator<SalleInfo> iSalle = salleInfoList.iterator();
					while (iSalle.hasNext()) {
						SalleInfo salleInfo = iSalle.next();
						salleInfo.setProgrammationFilms(mDbManager.getFilmsListBySalle(salleInfo.getId()));
					}
				}
				
				// Search array list for the Film if exist!
				salleInfoList = SalleInfo.searchFilmFromProgrammation(salleInfoList, filmInfo.getId());
				
			} else if (WednesdayReceiver.isLocalisationActivated() && (location != null)) {
				// located but nothing usable in BDD : empty list
				salleInfoList = new ArrayList<SalleInfo>();
			}
			WednesdayReceiver.onGetProximiteSallesForAFilm(filmInfo.getId(), salleInfoList, from);
		}
	}

	public void getFavoritesSallesForAFilm(String filmId, int from) { // SALLES/FAV_FOR_FILM
		PageInfo pageParams = new PageInfo(PagesType.TYPE_SALLE, PagesCategory.SALLES_FAVORIS);
		pageParams.setSearchKey(String.valueOf(filmId));

		boolean needRefresh = false;
		PageInfo pageInfo = mDbManager.getPageInfo(pageParams);

		if (WednesdayReceiver.isOnline()) {
			if (pageInfo == null) { // not in BDD
				needRefresh = true;
			} else if (pageInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (pageInfo.getQueryStatus() == PagesStatus.QUERY_FAILED) { // not
																				// complete
				needRefresh = true;
			}
		}

		// Favorites are refreshed online when missing, old or failed. Otherwise the database
		// result is sent, even if it is null.
		if (needRefresh) {
			// if online : try to connect
			// submit job
			IJob job = new GetFavoritesSallesForAFilm(pageParams, filmId, from);
			addJob(job);
		} else { // send things found in BDD
			ArrayList<SalleInfo> salleInfoList = mDbManager.getFavoritesSallesForAFilm(filmId);
			WednesdayReceiver.onGetFavoritesSallesForAFilm(filmId, salleInfoList, from);
		}
	}

	public void getFilm(String filmId, int from) { // FILM (details)
		FilmInfo filmInfo = mDbManager.getFilmInfoById(filmId);

		boolean needRefresh = false;
		if (WednesdayReceiver.isOnline()) {
			if (filmInfo == null) { // not in BDD
				needRefresh = true;
			} else if (filmInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (filmInfo.isNoteReady() == false) { // note not loaded
				needRefresh = true;
			}
		}

		if (needRefresh) {
			IJob job = new GetOneFilm(filmId, from);
			addJob(job);
		} else {
			WednesdayReceiver.onGetFilm(filmInfo, from);
		}

	}

	public ArrayList<CritiquePresseInfo> getCritiquePresse(FilmInfo filmInfo) {
		ArrayList<CritiquePresseInfo> critiquePresseInfoList = null;
		if (filmInfo != null) {
			critiquePresseInfoList = filmInfo.getCritiquePresse();
			if (critiquePresseInfoList == null) {
				critiquePresseInfoList = mDbManager.getCritiquesPresseForFilm(filmInfo.getId());
			}
		}
		return critiquePresseInfoList;
	}

	public void addCritiquesPresse(String filmId, ArrayList<CritiquePresseInfo> array) {
		mDbManager.insertCritiquePresseList(array, filmId);
	}

	public void noteFilm(String filmId, double userNote) {
		IJob job = new NoteFilm(filmId, userNote);
		addJob(job);
	}

	/**
	 * To retrieve the movies of a theater.
	 * 
	 * @param salleInfo
	 * @param filmId
	 *            the film that should be put on top of the list. can be null to
	 *            indicate that we don't know the film we want to see.
	 * @param from
	 */
	public void getFilmsInASalle(SalleInfo salleInfo, String filmId, int from) { // FILM/SALLE
		PageInfo pageParams = new PageInfo(PagesType.TYPE_FILM, PagesCategory.FILM_PROGRAMMATION);
		pageParams.setSearchKey(salleInfo.getId());

		boolean needRefresh = false;
		PageInfo pageInfo = mDbManager.getPageInfo(pageParams);

		if (WednesdayReceiver.isOnline()) {
			if (pageInfo == null) { // not in BDD
				needRefresh = true;
			} else if (pageInfo.isDataOutOfDate()) { // old
				needRefresh = true;
			} else if (pageInfo.getQueryStatus() == PagesStatus.QUERY_FAILED) { // not
																				// complete
				needRefresh = true;
			} else if (pageInfo.isPartial()) {
				needRefresh = true;
			}
		}

		if (needRefresh) {
			// if online : try to connect
			// submit job
			IJob job = new GetFilmsInASalle(pageParams, salleInfo.getId(), filmId, from);
			addJob(job);
		} else { // send things found in BDD
			SalleInfo newSalleInfo = null;
			// With no cached page, the callback receives null instead of the salleInfo passed in.
			if (pageInfo != null) {
				newSalleInfo = mDbManager.getProgrammationInASalle(salleInfo.getId());
				newSalleInfo.moveFilmInProgrammationToTop(filmId);
			}
			WednesdayReceiver.onGetFilmsInASalle(newSalleInfo, from);
		}
	}

	public void searchMovies(String searchKeyword, int page) {
		IJob job = new SearchMovies(searchKeyword, page);
		addJob(job);
	}

	public void searchTheaters(String keyword, int page) {
		IJob job = new SearchTheaters(getLocationExtend(), keyword, page);
		addJob(job);
	}

	public void getFilmExtra(int externeId) {
		IJob job = new GetMovieExtras(externeId);
		addJob(job);		
	}
	
	// -------------------------------------------------------------------------
	// Backend viewer connection
	// -------------------------------------------------------------------------	

	public SendTheaterResponse sendTheaterFeedback(String parameters) {
		String email = WednesdayReceiver.getPreferences(mContext).getEmail();
		return mJsonManager.sendTheaterFeedback(parameters, email);
	}

	public String getVideoUrl(String idVideo) {
		return mJsonManager.getVideoUrl(idVideo);
	}

	// -----------------------------------------------------------
	// Mes salles favorites
	// -----------------------------------------------------------
	/**
	 * Gets Mes salles favorites theaters from DB.
	 * 
	 * @param from
	 */
	public void getMesSallesfavorites(int from) {
		// send things found in BDD
		ArrayList<SalleInfo> salleInfoList = mDbManager.getSallesFavorites();
		// Blocks the calling thread for 150 ms before the callback is sent.
		SystemClock.sleep(150);
		WednesdayReceiver.onGetSalles(PagesCategory.SALLES_FAVORIS, salleInfoList, -1, -1, -1, from);
	}

	public void addToMesSallesFavorites(SalleInfo salleInfo) {
		SalleInfo salleInfoFromBDD = mDbManager.setSalleFavorite(salleInfo);
		WednesdayReceiver.onAddToMesSallesFavorites(salleInfoFromBDD);
	}

	public void removeFromMesSallesFavorites(SalleInfo salleInfo) {
		// remove salle from db
		SalleInfo salleInfoFromBDD = mDbManager.unsetSalleFavorite(salleInfo.getId());
		WednesdayReceiver.onRemoveFromMesSallesFavorites(salleInfoFromBDD);
	}

	public void removeAllMesSallesFavorites() {
		// Database work runs on its own thread, and the result only comes back through the
		// receiver callback.
		new Thread() {
			public void run() {
				boolean isRemoveOk = mDbManager.unsetAllSallesFavorites();
				WednesdayReceiver.onRemoveAllMesSallesFavorites(isRemoveOk);
			}
		}.start();
	}
	
	public void authenticateWithGsm() {
		// Authentication runs off the calling thread, and the outcome is handled by the
		// authentication manager.
		new Thread() {
			public void run() {
				WednesdayReceiver.getAuthentificationManager().authenticateWithMobile();
			}
		}.start();
	}

	public void authenticateWithLastEmail() {
		new Thread() {
			public void run() {
				WednesdayReceiver.getAuthentificationManager().authenticateWithLastEmail();

			}
		}.start();
	}

	public void authenticateWithEmail(final String email, final String password, final boolean useLongTermCookie) {
		new Thread() {
			public void run() {
				WednesdayReceiver.getAuthentificationManager().authenticateWithEmail(email, password, useLongTermCookie);
			}
		}.start();
	}

	public void getCoupon(final int nature) {
		new Thread() {
			public void run() {
				CouponInfo couponInfo = loadCoupon(nature);
				// loadCoupon always returns an object, so isValid is called on a non-null value.
				// Offline with no valid local coupon, null is sent to onCoupon.
				if (couponInfo.isValid() == false) { // no valid coupon local : get new coupon
					if (WednesdayReceiver.isOnline()) {
						couponInfo = WednesdayReceiver.getAuthentificationManager().getCoupon(nature);
						if (couponInfo != null) {
							// The fetched coupon is passed to onCoupon whatever its nature, but it
							// is stored only when the nature matches the one requested.
							if (couponInfo.getNature() == nature) { // only store a coupon of the requested nature
								// Every key ends with the nature, so each nature keeps its own
								// message, number and date.
								SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("coupon_message" + nature, couponInfo.getTextMessage());
								editor.putString("coupon_number" + nature, couponInfo.getCoupon());
								editor.putLong("coupon_date" + nature, couponInfo.getDate());
								editor.commit();
							}
						}
					} else {
						couponInfo = null;
					}
				}
				WednesdayReceiver.onCoupon(couponInfo);
			}
		}.start();
	}

	public CouponInfo loadCoupon(int nature) {
		SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		String coupon = settings.getString("coupon_number" + nature, null);
		String textMessage = settings.getString("coupon_message" + nature, null);
		// A missing date reads as -1. Missing strings read as null.
		long date = settings.getLong("coupon_date" + nature, -1);
		return new CouponInfo(coupon, textMessage, date, nature);
	}

	public void clearCoupon(int nature) {
		SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writes the same values that loadCoupon uses as defaults, so a cleared coupon loads like
		// one never stored.
		editor.putString("coupon_message" + nature, null);
		editor.putString("coupon_number" + nature, null);
		editor.putLong("coupon_date" + nature, -1);
		editor.commit();
	}

	public boolean haveSallesFavorites() {
		boolean isPremiumAndHasMesSalles = false;

		// send things found in BDD
		ArrayList<SalleInfo> salles = mDbManager.getSallesFavorites();
		// A null or empty favorites list gives false.
		isPremiumAndHasMesSalles = (salles != null && salles.size() > 0);

		return isPremiumAndHasMesSalles;
	}

	private class JobsRunner implements Runnable {
		public void run() {
			synchronized (this) {
				// Drains the queue and then returns, which ends the thread; addJob starts a new
				// one on the next request. The id is removed only after run() returns, so a
				// running job still blocks a duplicate with the same id.
				while (true) {
					IJob job;
					synchronized (mJobsList) {
						synchronized (mJobs) {
							job = mJobs.poll();
						}
						if (job == null) {
							mJobsRunnerActive = false;
							break;
						}
					}
					Log.d("Cineday", "Running Job : " + job.getId());
					job.run(mDbManager, mJsonManager);
					synchronized (mJobsList) {
						mJobsList.remove(job.getId());
					}
				}
			}
		}
	}

	public Cache Cache() {
		return mCache;
	}

	public Location getLocationExtend() {
		return mWednesdayReceiver.getLocationExtend();
	}

	public void setSalleHelpShowed() {
		WednesdayReceiver.getPreferences(mContext).setHelpShowed();
		WednesdayReceiver.getPreferences(mContext).save(mContext);
	}

	public void setCouponHelpShowed() {
		WednesdayReceiver.getPreferences(mContext).setCouponHelpShowed();
		WednesdayReceiver.getPreferences(mContext).save(mContext);
	}

	public static long getTodayTimestamp() {
		return todayTimestampDate;
	}

	public void checkCapping() {
		new Thread() {
			public void run() {
				CappingInfo cappingInfo = mJsonManager.getCappingInfo();
				// The capping info is stored before the refresh callback so that the callback
				// reads the new value.
				WednesdayReceiver.cappingInfo = cappingInfo;
				WednesdayReceiver.onCappingRefresh();
			}
		}.start();
	}

}
