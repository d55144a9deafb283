/*
 * Holds the app's shared in-memory state: the current film and theater lists, search results, and
 * three sets of stacks (film, cinema and search tabs) that record a navigation trail. Each trail
 * is five parallel stacks: FilmInfo objects, their list positions, SalleInfo objects, their
 * positions, and page categories. Callers push with add*, read the top with getLast*, overwrite
 * the top with setLast*, pop with remove* and reset with clear*. Each list is locked on its own
 * object, so work on one stack never waits on another. Reads past the end return null, -1 or
 * SALLES_PROXIMITE instead of throwing.
 */
package fr.fenroren.cineday;

import android.view.View;

import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PageInfo.PagesCategory;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.tools.CinedayTools;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is in instance fields with no constructor logic. The position stacks hold boxed
 * Integers, so an int pushed by add*PositionPile comes back unchanged from getLast*PositionPile.
 */
public class Cache {

	/**
	 * Can be refilled in place by addAllCurrentSalleInfoList or replaced as a whole by
	 * setCurrentSalleInfoList, so a reference taken earlier may stop being the current list.
	 */
	private ArrayList<SalleInfo> currentSalleInfoList = new ArrayList<SalleInfo>();

	private ArrayList<FilmInfo> currentFilmInfoList = new ArrayList<FilmInfo>();
	/**
	 * A plain int with no lock; it is stored and returned exactly as given.
	 */
	private int currentDisplayedFilmTab;
	
	/**
	 * Film-tab trail. Entry i of each of these five stacks describes the same step only if callers
	 * push and pop them together; nothing here keeps their sizes equal.
	 */
	private ArrayList<SalleInfo> filmSalleInfoPile = new ArrayList<SalleInfo>();
	/**
	 * Positions are pushed without any range check, so any int, including -1, can be stored.
	 */
	private ArrayList<Integer> filmSalleInfoPositionPile = new ArrayList<Integer>();
	/**
	 * When this stack is empty, getLastFilmSalleTypePile returns SALLES_PROXIMITE.
	 */
	private ArrayList<PagesCategory> filmSalleType = new ArrayList<PagesCategory>();
	private ArrayList<FilmInfo> filmFilmInfoPile = new ArrayList<FilmInfo>();
	private ArrayList<Integer> filmFilmInfoPositionPile = new ArrayList<Integer>();

	/**
	 * Cinema-tab trail, with the same five-stack layout and the same rule about pushing and
	 * popping in step as the film tab.
	 */
	private ArrayList<SalleInfo> cinemaSalleInfoPile = new ArrayList<SalleInfo>();
	private ArrayList<Integer> cinemaSalleInfoPositionPile = new ArrayList<Integer>();
	private ArrayList<PagesCategory> cinemaSalleType = new ArrayList<PagesCategory>();
	private ArrayList<FilmInfo> cinemaFilmInfoPile = new ArrayList<FilmInfo>();
	private ArrayList<Integer> cinemaFilmInfoPositionPile = new ArrayList<Integer>();

	/**
	 * Public and set directly by callers; it starts at whatever CinedayTools.getMinDate() returns
	 * when the Cache is built.
	 */
	public long currentDate = CinedayTools.getMinDate();
	
	public String currentSearchKeywords;
	/**
	 * Holds a view id, not an enum, and starts at the film search button's id.
	 */
	public int currentSearchType = R.id.btn_search_film;
	/**
	 * The addAll and clear methods lock on this list object itself. Code outside this class that
	 * reads the list can lock the same object to coordinate with them.
	 */
	public List<FilmInfo> currentSearchMovies = new ArrayList<FilmInfo>();
	/**
	 * No method here updates this count, so it can differ from currentSearchMovies.size() unless
	 * callers keep the two in step.
	 */
	public int currentSearchMoviesTotalNum = 0;
	public List<SalleInfo> currentSearchTheaters = new ArrayList<SalleInfo>();
	public int currentSearchTheatersTotalNum = 0;
	/**
	 * Search-tab trail, with the same five-stack layout as the film and cinema tabs.
	 */
	private ArrayList<SalleInfo> searchSalleInfoPile = new ArrayList<SalleInfo>();
	private ArrayList<Integer> searchSalleInfoPositionPile = new ArrayList<Integer>();
	private ArrayList<PagesCategory> searchSalleType = new ArrayList<PagesCategory>();
	private ArrayList<FilmInfo> searchFilmInfoPile = new ArrayList<FilmInfo>();
	private ArrayList<Integer> searchFilmInfoPositionPile = new ArrayList<Integer>();	
	
	/**
	 * Null until a caller assigns it.
	 */
	public PagesCategory currentFilmType;	
	
	/**
	 * These views stay referenced for as long as this Cache lives, until callers overwrite them.
	 */
	public View currentCinemaView;
	public View currentFilmView;
	public View currentSearchView;	
	
	public boolean isOffLineBarAlreadyDisplayed = false;
	
	/**
	 * Starts at -1, which is outside any valid list index.
	 */
	public int selectedSalleInfoIndex = -1;
	
    private boolean mIsHelpAlreadyDisplayed;
    private boolean mIsHelpCouponAlreadyDisplayed;

    /**
     * Read and written without locking, like the two help flags above.
     */
    private boolean mIsADialogIsDisplayed = false;
    
    public void setCurrentDisplayedFilmTab(int displayedTab) {
    	this.currentDisplayedFilmTab = displayedTab;
    }
    
    public int getCurrentDisplayedFilmTab() {
    	return this.currentDisplayedFilmTab;
    }
	
	/**
	 * Returns the live list rather than a copy, so changes made through it bypass the lock that
	 * the other methods use.
	 */
	public ArrayList<FilmInfo> getCurrentFilmInfoList() {
		return currentFilmInfoList;
	}	

	/**
	 * position must be non-negative; only the upper bound is checked. For example, with 5 items,
	 * position 5 returns null, while position 4 returns the last film.
	 */
	public FilmInfo getCurrentFilmInfoListAt(int position) {
		FilmInfo res = null;
		synchronized (this.currentFilmInfoList) {
			if (this.currentFilmInfoList.size() > position) {
				res = this.currentFilmInfoList.get(position);
			}
		}
		return res;
	}	
	
	/**
	 * An out-of-range position is ignored; it never appends. With 3 items, position 3 leaves the
	 * list unchanged.
	 */
	public void setCurrentFilmInfoListAt(FilmInfo filmInfo, int position) {
		synchronized (this.currentFilmInfoList) {
			if (this.currentFilmInfoList.size() > position) {
				this.currentFilmInfoList.set(position, filmInfo);
			}
		}
	}
	
	/**
	 * The size getters read without a lock, so a concurrent push or pop may change the size right
	 * after it is returned.
	 */
	public int getFilmFilmInfoPileSize() {
		return this.filmFilmInfoPile.size();
	}	
	
	public int getCinemaFilmInfoPileSize() {
		return this.cinemaFilmInfoPile.size();
	}	
	
	public int getSearchFilmInfoPileSize() {
		return this.searchFilmInfoPile.size();
	}	
	
	public int getFilmSalleInfoPileSize() {
		return this.filmSalleInfoPile.size();
	}	
	
	public int getCinemaSalleInfoPileSize() {
		return this.cinemaSalleInfoPile.size();
	}	
	
	public int getSearchSalleInfoPileSize() {
		return this.searchSalleInfoPile.size();
	}	
	
	/**
	 * Same bounds rule as getCurrentFilmInfoListAt: null at or past the end, and position must be
	 * non-negative.
	 */
	public FilmInfo getFilmFilmInfoPileAt(int position) {
		FilmInfo res = null;
		synchronized (this.filmFilmInfoPile) {
			if (this.filmFilmInfoPile.size() > position) {
				res = this.filmFilmInfoPile.get(position);
			}
		}
		return res;
	}	
	
	public FilmInfo getCinemaFilmInfoPileAt(int position) {
		FilmInfo res = null;
		synchronized (this.cinemaFilmInfoPile) {
			if (this.cinemaFilmInfoPile.size() > position) {
				res = this.cinemaFilmInfoPile.get(position);
			}
		}
		return res;
	}	
	
	public FilmInfo getSearchFilmInfoPileAt(int position) {
		FilmInfo res = null;
		synchronized (this.searchFilmInfoPile) {
			if (this.searchFilmInfoPile.size() > position) {
				res = this.searchFilmInfoPile.get(position);
			}
		}
		return res;
	}	
	
	/**
	 * Peeks at the top of the stack (index size()-1) without removing it; returns null when the
	 * stack is empty.
	 */
	public FilmInfo getLastFilmFilmInfoPile() {
		FilmInfo res = null;
		synchronized (this.filmFilmInfoPile) {
			if (this.filmFilmInfoPile.isEmpty() == false) {
				res = this.filmFilmInfoPile.get(this.filmFilmInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	public FilmInfo getLastCinemaFilmInfoPile() {
		FilmInfo res = null;
		synchronized (this.cinemaFilmInfoPile) {
			if (this.cinemaFilmInfoPile.isEmpty() == false) {
				res = this.cinemaFilmInfoPile.get(this.cinemaFilmInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	public FilmInfo getLastSearchFilmInfoPile() {
		FilmInfo res = null;
		synchronized (this.searchFilmInfoPile) {
			if (this.searchFilmInfoPile.isEmpty() == false) {
				res = this.searchFilmInfoPile.get(this.searchFilmInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	/**
	 * Returns -1 when the stack is empty. Because pushes accept any int, a pushed -1 looks the
	 * same as an empty stack.
	 */
	public int getLastFilmFilmInfoPositionPile() {
		int res = -1;
		synchronized (this.filmFilmInfoPositionPile) {
			if (this.filmFilmInfoPositionPile.isEmpty() == false) {
				res = this.filmFilmInfoPositionPile.get(this.filmFilmInfoPositionPile.size() - 1);
			}
		}
		return res;
	}	
	
	public int getLastCinemaFilmInfoPositionPile() {
		int res = -1;
		synchronized (this.cinemaFilmInfoPositionPile) {
			if (this.cinemaFilmInfoPositionPile.isEmpty() == false) {
				res = this.cinemaFilmInfoPositionPile.get(this.cinemaFilmInfoPositionPile.size() - 1);
			}
		}
		return res;
	}	

	public int getLastSearchFilmInfoPositionPile() {
		int res = -1;
		synchronized (this.searchFilmInfoPositionPile) {
			if (this.searchFilmInfoPositionPile.isEmpty() == false) {
				res = this.searchFilmInfoPositionPile.get(this.searchFilmInfoPositionPile.size() - 1);
			}
		}
		return res;
	}	
	
	/**
	 * Peeks at the top SalleInfo, or returns null when the stack is empty; the stack itself is not
	 * changed.
	 */
	public SalleInfo getLastFilmSalleInfoPile() {
		SalleInfo res = null;
		synchronized (this.filmSalleInfoPile) {
			if (this.filmSalleInfoPile.isEmpty() == false) {
				res = this.filmSalleInfoPile.get(this.filmSalleInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	public SalleInfo getLastCinemaSalleInfoPile() {
		SalleInfo res = null;
		synchronized (this.cinemaSalleInfoPile) {
			if (this.cinemaSalleInfoPile.isEmpty() == false) {
				res = this.cinemaSalleInfoPile.get(this.cinemaSalleInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	public SalleInfo getLastSearchSalleInfoPile() {
		SalleInfo res = null;
		synchronized (this.searchSalleInfoPile) {
			if (this.searchSalleInfoPile.isEmpty() == false) {
				res = this.searchSalleInfoPile.get(this.searchSalleInfoPile.size() - 1);
			}
		}
		return res;
	}	
	
	public int getLastFilmSalleInfoPositionPile() {
		int res = -1;
		synchronized (this.filmSalleInfoPositionPile) {
			if (this.filmSalleInfoPositionPile.isEmpty() == false) {
				res = this.filmSalleInfoPositionPile.get(this.filmSalleInfoPositionPile.size() - 1);
			}
		}
		return res;
	}		
	
	public int getLastCinemaSalleInfoPositionPile() {
		int res = -1;
		synchronized (this.cinemaSalleInfoPositionPile) {
			if (this.cinemaSalleInfoPositionPile.isEmpty() == false) {
				res = this.cinemaSalleInfoPositionPile.get(this.cinemaSalleInfoPositionPile.size() - 1);
			}
		}
		return res;
	}	
	
	public int getLastSearchSalleInfoPositionPile() {
		int res = -1;
		synchronized (this.searchSalleInfoPositionPile) {
			if (this.searchSalleInfoPositionPile.isEmpty() == false) {
				res = this.searchSalleInfoPositionPile.get(this.searchSalleInfoPositionPile.size() - 1);
			}
		}
		return res;
	}		
	
	/**
	 * Returns SALLES_PROXIMITE when empty, so an empty stack and a pushed SALLES_PROXIMITE give
	 * the same answer.
	 */
	public PagesCategory getLastFilmSalleTypePile() {
		PagesCategory res = PagesCategory.SALLES_PROXIMITE;
		synchronized (this.filmSalleType) {
			if (this.filmSalleType.size() > 0) {
				res = this.filmSalleType.get(this.filmSalleType.size() - 1);
			}
		}
		return res;
	}		
	
	public PagesCategory getLastCinemaSalleTypePile() {
		PagesCategory res = PagesCategory.SALLES_PROXIMITE;
		synchronized (this.cinemaSalleType) {
			if (this.cinemaSalleType.size() > 0) {
				res = this.cinemaSalleType.get(this.cinemaSalleType.size() - 1);
			}
		}
		return res;
	}	
	
	public PagesCategory getLastSearchSalleTypePile() {
		PagesCategory res = PagesCategory.SALLES_PROXIMITE;
		synchronized (this.searchSalleType) {
			if (this.searchSalleType.size() > 0) {
				res = this.searchSalleType.get(this.searchSalleType.size() - 1);
			}
		}
		return res;
	}		
	
	/**
	 * Pops the top category; calling it on an empty stack does nothing.
	 */
	public void removeFilmSalleTypePile() {
		synchronized (this.filmSalleType) {
			if (this.filmSalleType.isEmpty() == false) {
				this.filmSalleType.remove(this.filmSalleType.size() - 1);
			}
		}
	}		
	
	public void removeCinemaSalleTypePile() {
		synchronized (this.cinemaSalleType) {
			if (this.cinemaSalleType.isEmpty() == false) {
				this.cinemaSalleType.remove(this.cinemaSalleType.size() - 1);
			}
		}
	}		
	
	public void removeSearchSalleTypePile() {
		synchronized (this.searchSalleType) {
			if (this.searchSalleType.isEmpty() == false) {
				this.searchSalleType.remove(this.searchSalleType.size() - 1);
			}
		}
	}		
	
	/**
	 * Pops the top position. It does not touch the matching SalleInfo stack, which needs its own
	 * removeFilmSalleInfoPile call.
	 */
	public void removeFilmSalleInfoPositionPile() {
		synchronized (this.filmSalleInfoPositionPile) {
			if (this.filmSalleInfoPositionPile.isEmpty() == false) {
				this.filmSalleInfoPositionPile.remove(this.filmSalleInfoPositionPile.size() - 1);
			}
		}
	}		
	
	public void removeCinemaSalleInfoPositionPile() {
		synchronized (this.cinemaSalleInfoPositionPile) {
			if (this.cinemaSalleInfoPositionPile.isEmpty() == false) {
				this.cinemaSalleInfoPositionPile.remove(this.cinemaSalleInfoPositionPile.size() - 1);
			}
		}
	}		
	
	public void removeSearchSalleInfoPositionPile() {
		synchronized (this.searchSalleInfoPositionPile) {
			if (this.searchSalleInfoPositionPile.isEmpty() == false) {
				this.searchSalleInfoPositionPile.remove(this.searchSalleInfoPositionPile.size() - 1);
			}
		}
	}		
	
	/**
	 * Replaces the top entry in place. On an empty stack the call is ignored, and nothing is
	 * pushed.
	 */
	public void setLastFilmFilmInfoPile(FilmInfo filmInfo) {
		synchronized (this.filmFilmInfoPile) {
			if (this.filmFilmInfoPile.isEmpty() == false) {
				this.filmFilmInfoPile.set(this.filmFilmInfoPile.size() - 1, filmInfo);
			}
		}
	}	
	
	public void setLastCinemaFilmInfoPile(FilmInfo filmInfo) {
		synchronized (this.cinemaFilmInfoPile) {
			if (this.cinemaFilmInfoPile.isEmpty() == false) {
				this.cinemaFilmInfoPile.set(this.cinemaFilmInfoPile.size() - 1, filmInfo);
			}
		}
	}	
	
	public void setLastSearchFilmInfoPile(FilmInfo filmInfo) {
		synchronized (this.searchFilmInfoPile) {
			if (this.searchFilmInfoPile.isEmpty() == false) {
				this.searchFilmInfoPile.set(this.searchFilmInfoPile.size() - 1, filmInfo);
			}
		}
	}	
	
	/**
	 * Overwrites the top position, for example when the list scrolls after the step was pushed.
	 * Ignored when the stack is empty.
	 */
	public void setLastFilmFilmInfoPositionPile(int position) {
		synchronized (this.filmFilmInfoPositionPile) {
			if (this.filmFilmInfoPositionPile.isEmpty() == false) {
				this.filmFilmInfoPositionPile.set(this.filmFilmInfoPositionPile.size() - 1, position);
			}
		}
	}		
	
	public void setLastCinemaFilmInfoPositionPile(int position) {
		synchronized (this.cinemaFilmInfoPositionPile) {
			if (this.cinemaFilmInfoPositionPile.isEmpty() == false) {
				this.cinemaFilmInfoPositionPile.set(this.cinemaFilmInfoPositionPile.size() - 1, position);
			}
		}
	}		
	
	public void setLastSearchFilmInfoPositionPile(int position) {
		synchronized (this.searchFilmInfoPositionPile) {
			if (this.searchFilmInfoPositionPile.isEmpty() == false) {
				this.searchFilmInfoPositionPile.set(this.searchFilmInfoPositionPile.size() - 1, position);
			}
		}
	}		
	
	public void setLastFilmSalleInfoPile(SalleInfo salleInfo) {
		synchronized (this.filmSalleInfoPile) {
			if (this.filmSalleInfoPile.isEmpty() == false) {
				this.filmSalleInfoPile.set(this.filmSalleInfoPile.size() - 1, salleInfo);
			}
		}
	}		
	
	public void setLastCinemaSalleInfoPile(SalleInfo salleInfo) {
		synchronized (this.cinemaSalleInfoPile) {
			if (this.cinemaSalleInfoPile.isEmpty() == false) {
				this.cinemaSalleInfoPile.set(this.cinemaSalleInfoPile.size() - 1, salleInfo);
			}
		}
	}		
	
	public void setLastSearchSalleInfoPile(SalleInfo salleInfo) {
		synchronized (this.searchSalleInfoPile) {
			if (this.searchSalleInfoPile.isEmpty() == false) {
				this.searchSalleInfoPile.set(this.searchSalleInfoPile.size() - 1, salleInfo);
			}
		}
	}		
	
	/**
	 * A null argument keeps the current list. Otherwise the given list is stored by reference, so
	 * later changes the caller makes to it show up here. The lock is taken on the previous list
	 * object.
	 */
	public void setCurrentFilmInfoList(ArrayList<FilmInfo> array) {
		if (array != null) {
			synchronized (this.currentFilmInfoList) {
				this.currentFilmInfoList = array;
			}
		}
	}

	public ArrayList<SalleInfo> getCurrentSalleInfoList() {
		return currentSalleInfoList;
	}

	/**
	 * Follows the same rules as setCurrentFilmInfoList: null is ignored, and the lock is held on
	 * the outgoing list while the reference is swapped.
	 */
	public void setCurrentSalleInfoList(ArrayList<SalleInfo> array) {
		if (array != null) {
			synchronized (this.currentSalleInfoList) {
				this.currentSalleInfoList = array;
			}
		}
	}
	
	/**
	 * With emptyBefore true the contents are replaced; with false they are appended. Starting from
	 * 10 films and adding 5 gives 15 when false and 5 when true. A null argument leaves the list
	 * as it is, with no clear even if emptyBefore is true.
	 */
	public void addAllCurrentFilmInfoList(List<FilmInfo> films, boolean emptyBefore) {
		if (films != null) {
			synchronized (this.currentFilmInfoList) {
				if (emptyBefore) {
					this.currentFilmInfoList.clear();
				}
				this.currentFilmInfoList.addAll(films);
			}
		}
	}

	public void addAllCurrentSalleInfoList(List<SalleInfo> salles, boolean emptyBefore) {
		if (salles != null) {
			synchronized (this.currentSalleInfoList) {
				if (emptyBefore) {
					this.currentSalleInfoList.clear();
				}
				this.currentSalleInfoList.addAll(salles);
			}
		}
	}
	
	/**
	 * Same append-or-replace rule, applied to the search results. currentSearchMoviesTotalNum is
	 * not changed.
	 */
	public void addAllCurrentSearchMovies(List<FilmInfo> movies, boolean emptyBefore) {
		if (movies != null) {
			synchronized (this.currentSearchMovies) {
				if (emptyBefore) {
					this.currentSearchMovies.clear();
				}
				this.currentSearchMovies.addAll(movies);
			}
		}
	}

	public void addAllCurrentSearchTheaters(List<SalleInfo> theaters, boolean emptyBefore) {
		if (theaters != null) {
			synchronized (this.currentSearchTheaters) {
				if (emptyBefore) {
					this.currentSearchTheaters.clear();
				}
				this.currentSearchTheaters.addAll(theaters);
			}
		}
	}
	
	/**
	 * Empties the list in place, so a reference taken from getCurrentSalleInfoList sees the same
	 * empty list.
	 */
	public void clearCurrentSalleInfoList() {
		synchronized (this.currentSalleInfoList) {
			this.currentSalleInfoList.clear();
		}
	}
	
	public void clearCurrentFilmInfoList() {
		synchronized (this.currentFilmInfoList) {
			this.currentFilmInfoList.clear();
		}
	}

	/**
	 * A null film is not pushed. If the caller pushed a position for that step anyway, this stack
	 * ends up one shorter than filmFilmInfoPositionPile.
	 */
	public void addFilmFilmInfoPile(FilmInfo film) {
		if (film != null) {
			synchronized (this.filmFilmInfoPile) {
				this.filmFilmInfoPile.add(film);
			}
		}
	}	

	public void addCinemaFilmInfoPile(FilmInfo film) {
		if (film != null) {
			synchronized (this.cinemaFilmInfoPile) {
				this.cinemaFilmInfoPile.add(film);
			}
		}
	}	

	public void addSearchFilmInfoPile(FilmInfo film) {
		if (film != null) {
			synchronized (this.searchFilmInfoPile) {
				this.searchFilmInfoPile.add(film);
			}
		}
	}	
	
	/**
	 * Null is skipped, in the same way as for the film stacks.
	 */
	public void addFilmSalleInfoPile(SalleInfo salle) {
		if (salle != null) {
			synchronized (this.filmSalleInfoPile) {
				this.filmSalleInfoPile.add(salle);
			}
		}
	}	

	public void addCinemaSalleInfoPile(SalleInfo salle) {
		if (salle != null) {
			synchronized (this.cinemaSalleInfoPile) {
				this.cinemaSalleInfoPile.add(salle);
			}
		}
	}

	public void addSearchSalleInfoPile(SalleInfo salle) {
		if (salle != null) {
			synchronized (this.searchSalleInfoPile) {
				this.searchSalleInfoPile.add(salle);
			}
		}
	}
	
	/**
	 * Every int is accepted and boxed. There is no null case, so this push always grows the stack
	 * by one.
	 */
	public void addFilmSalleInfoPositionPile(int position) {
		synchronized (this.filmSalleInfoPositionPile) {
			this.filmSalleInfoPositionPile.add(Integer.valueOf(position));
		}		
	}	

	public void addCinemaSalleInfoPositionPile(int position) {
		synchronized (this.cinemaSalleInfoPositionPile) {
			this.cinemaSalleInfoPositionPile.add(Integer.valueOf(position));
		}
	}	

	public void addSearchSalleInfoPositionPile(int position) {
		synchronized (this.searchSalleInfoPositionPile) {
			this.searchSalleInfoPositionPile.add(Integer.valueOf(position));
		}
	}	
	
	/**
	 * A null category is skipped, which leaves this stack shorter than the SalleInfo stack if both
	 * were pushed for the same step.
	 */
	public void addFilmSalleTypePile(PagesCategory type) {
		if (type != null) {
			synchronized (this.filmSalleType) {
				this.filmSalleType.add(type);
			}
		}
	}	

	public void addCinemaSalleTypePile(PagesCategory type) {
		if (type != null) {
			synchronized (this.cinemaSalleType) {
				this.cinemaSalleType.add(type);
			}
		}
	}	

	public void addSearchSalleTypePile(PagesCategory type) {
		if (type != null) {
			synchronized (this.searchSalleType) {
				this.searchSalleType.add(type);
			}
		}
	}	
	
	public void addFilmFilmInfoPositionPile(int position) {
		synchronized (this.filmFilmInfoPositionPile) {
			this.filmFilmInfoPositionPile.add(Integer.valueOf(position));
		}
	}	

	public void addCinemaFilmInfoPositionPile(int position) {
		synchronized (this.cinemaFilmInfoPositionPile) {
			this.cinemaFilmInfoPositionPile.add(Integer.valueOf(position));
		}
	}	

	public void addSearchFilmInfoPositionPile(int position) {
		synchronized (this.searchFilmInfoPositionPile) {
			this.searchFilmInfoPositionPile.add(Integer.valueOf(position));
		}
	}	

	/**
	 * Pops the top film; an empty stack is left as it is. The matching position stack has to be
	 * popped separately.
	 */
	public void removeFilmFilmInfoPile() {
		synchronized (this.filmFilmInfoPile) {
			if (this.filmFilmInfoPile.isEmpty() == false) {
				this.filmFilmInfoPile.remove(this.filmFilmInfoPile.size() - 1);
			}
		}
	}	

	public void removeCinemaFilmInfoPile() {
		synchronized (this.cinemaFilmInfoPile) {
			if (this.cinemaFilmInfoPile.isEmpty() == false) {
				this.cinemaFilmInfoPile.remove(this.cinemaFilmInfoPile.size() - 1);
			}
		}
	}	

	public void removeSearchFilmInfoPile() {
		synchronized (this.searchFilmInfoPile) {
			if (this.searchFilmInfoPile.isEmpty() == false) {
				this.searchFilmInfoPile.remove(this.searchFilmInfoPile.size() - 1);
			}
		}
	}	
	
	/**
	 * Pops the top theater; an empty stack is left as it is.
	 */
	public void removeFilmSalleInfoPile() {
		synchronized (this.filmSalleInfoPile) {
			if (this.filmSalleInfoPile.isEmpty() == false) {
				this.filmSalleInfoPile.remove(this.filmSalleInfoPile.size() - 1);
			}
		}
	}	
	
	public void removeCinemaSalleInfoPile() {
		synchronized (this.cinemaSalleInfoPile) {
			if (this.cinemaSalleInfoPile.isEmpty() == false) {
				this.cinemaSalleInfoPile.remove(this.cinemaSalleInfoPile.size() - 1);
			}
		}
	}

	public void removeSearchSalleInfoPile() {
		synchronized (this.searchSalleInfoPile) {
			if (this.searchSalleInfoPile.isEmpty() == false) {
				this.searchSalleInfoPile.remove(this.searchSalleInfoPile.size() - 1);
			}
		}
	}
	
	/**
	 * Pops the top film position; an empty stack is left as it is.
	 */
	public void removeFilmFilmInfoPositionPile() {
		synchronized (this.filmFilmInfoPositionPile) {
			if (this.filmFilmInfoPositionPile.isEmpty() == false) {
				this.filmFilmInfoPositionPile.remove(this.filmFilmInfoPositionPile.size() - 1);
			}
		}
	}	

	public void removeCinemaFilmInfoPositionPile() {
		synchronized (this.cinemaFilmInfoPositionPile) {
			if (this.cinemaFilmInfoPositionPile.isEmpty() == false) {
				this.cinemaFilmInfoPositionPile.remove(this.cinemaFilmInfoPositionPile.size() - 1);
			}
		}
	}
	
	public void removeSearchFilmInfoPositionPile() {
		synchronized (this.searchFilmInfoPositionPile) {
			if (this.searchFilmInfoPositionPile.isEmpty() == false) {
				this.searchFilmInfoPositionPile.remove(this.searchFilmInfoPositionPile.size() - 1);
			}
		}
	}	
	
	/**
	 * Empties only the FilmInfo stack. Resetting a whole trail also takes the matching position,
	 * SalleInfo and category clears.
	 */
	public void clearFilmFilmInfoPile() {
		synchronized (this.filmFilmInfoPile) {
			this.filmFilmInfoPile.clear();
		}
	}	

	public void clearCinemaFilmInfoPile() {
		synchronized (this.cinemaFilmInfoPile) {
			this.cinemaFilmInfoPile.clear();
		}
	}	
	
	public void clearSearchFilmInfoPile() {
		synchronized (this.searchFilmInfoPile) {
			this.searchFilmInfoPile.clear();
		}
	}
	
	/**
	 * Empties the results but leaves currentSearchMoviesTotalNum and currentSearchKeywords
	 * unchanged.
	 */
	public void clearCurrentSearchMovies() {
		synchronized (this.currentSearchMovies) {
			this.currentSearchMovies.clear();
		}
	}
	
	public void clearCurrentSearchTheaters() {
		synchronized (this.currentSearchTheaters) {
			this.currentSearchTheaters.clear();
		}
	}
	
	/**
	 * Clears only the theater objects; the matching position and category stacks keep their
	 * entries until they are cleared too.
	 */
	public void clearFilmSalleInfoPile() {
		synchronized (this.filmSalleInfoPile) {
			this.filmSalleInfoPile.clear();
		}
	}
	
	public void clearCinemaSalleInfoPile() {
		synchronized (this.cinemaSalleInfoPile) {
			this.cinemaSalleInfoPile.clear();
		}
	}
	
	public void clearSearchSalleInfoPile() {
		synchronized (this.searchSalleInfoPile) {
			this.searchSalleInfoPile.clear();
		}
	}
	
	/**
	 * Clears the film positions for the film tab; after this, getLastFilmFilmInfoPositionPile
	 * returns -1.
	 */
	public void clearFilmFilmInfoPositionPile() {
		synchronized (this.filmFilmInfoPositionPile) {
			this.filmFilmInfoPositionPile.clear();
		}
	}	

	public void clearCinemaFilmInfoPositionPile() {
		synchronized (this.cinemaFilmInfoPositionPile) {
			this.cinemaFilmInfoPositionPile.clear();
		}
	}
	
	public void clearSearchFilmInfoPositionPile() {
		synchronized (this.searchFilmInfoPositionPile) {
			this.searchFilmInfoPositionPile.clear();
		}
	}	
	
	public void clearFilmSalleInfoPositionPile() {
		synchronized (this.filmSalleInfoPositionPile) {
			this.filmSalleInfoPositionPile.clear();
		}
	}
	
	public void clearCinemaSalleInfoPositionPile() {
		synchronized (this.cinemaSalleInfoPositionPile) {
			this.cinemaSalleInfoPositionPile.clear();
		}
	}
	
	public void clearSearchSalleInfoPositionPile() {
		synchronized (this.searchSalleInfoPositionPile) {
			this.searchSalleInfoPositionPile.clear();
		}
	}
	
	/**
	 * After this, getLastFilmSalleTypePile falls back to SALLES_PROXIMITE.
	 */
	public void clearFilmSalleTypePile() {
		synchronized (this.filmSalleType) {
			this.filmSalleType.clear();
		}
	}
	
	public void clearCinemaSalleTypePile() {
		synchronized (this.cinemaSalleType) {
			this.cinemaSalleType.clear();
		}
	}
	
	public void clearSearchSalleTypePile() {
		synchronized (this.searchSalleType) {
			this.searchSalleType.clear();
		}
	}

	/**
	 * A plain flag with no lock. It is stored in this Cache only, so it resets to false whenever a
	 * new Cache is created.
	 */
	public void setIsHelpAlreadyDisplayed(boolean bAlreadyDisplayed) {
		this.mIsHelpAlreadyDisplayed = bAlreadyDisplayed;
	}
	
	public boolean IsHelpAlreadyDisplayed () {
		return this.mIsHelpAlreadyDisplayed;
	}
	
	/**
	 * Works the same way as the help flag, but for the coupon help.
	 */
	public void setIsHelpCouponAlreadyDisplayed(boolean bCouponAlreadyDisplayed) {
		this.mIsHelpCouponAlreadyDisplayed = bCouponAlreadyDisplayed;
	}
	
	public boolean IsHelpCouponAlreadyDisplayed () {
		return this.mIsHelpCouponAlreadyDisplayed;
	} 
	
	/**
	 * Returns the flag set by setADialogIsDisplayed, which starts at false.
	 */
	public boolean IsADialogIsDisplayed() {
		return mIsADialogIsDisplayed;
	}
	
	public void setADialogIsDisplayed(boolean displayed) {
		mIsADialogIsDisplayed = displayed;
	}
}
