/*
 * Describes one paged query: what it lists (type and category), its run status, the position and
 * search key it was made with, when it was last updated and how far paging has got. Each enum
 * carries the integer code used to store it, and valueOf(int) maps a code back, falling to a
 * default for unknown codes. The helper checks compare the stored update time, position and
 * current page with the present state to decide whether data is stale or a requested page fits.
 */
package fr.fenroren.cineday.collections;

import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;

/**
 * Objet regroupant les informations sur une requête paginée : type, catégorie, statut,
 * position et pagination en cours.
 * 
 */
public class PageInfo
{
	// The following enumeration lists up the possible query status
	// These values can be compared with the status returned by getQueryStatus()
	public enum PagesStatus
	{
		QUERY_OK(1),
		QUERY_RUNNING(2),
		QUERY_FAILED(3);

		private final int value;

		PagesStatus(int value){
			this.value = value;
		}

		public int getValue(){
			return this.value;
		}

		public String getValueString(){
			return String.valueOf(this.value);
		}

		/**
		 * Overloads the generated valueOf(String); an unknown code such as 7 quietly becomes
		 * QUERY_OK.
		 */
		public static PagesStatus valueOf(int intParam) {
			PagesStatus ret = QUERY_OK; // by default return QUERY_OK
			switch(intParam){
			case 1: ret = QUERY_OK;
			break;
			case 2: ret = QUERY_RUNNING;
			break;
			case 3: ret = QUERY_FAILED;
			break;
			}
			return ret;
		}
	}

	// The following enumeration lists up the possible query type
	public enum PagesType
	{
		TYPE_FILM(1),
		TYPE_SALLE(2);

		private final int value;

		private PagesType(int value){
			this.value = value;
		}

		public int getValue(){
			return this.value;
		}

		public String getValueString(){
			return String.valueOf(this.value);
		}

		/**
		 * Any code other than 2 gives TYPE_FILM.
		 */
		public static PagesType valueOf(int intParam) {
			PagesType ret = TYPE_FILM; // by default return TYPE_FILM
			switch(intParam){
			case 1: ret = TYPE_FILM;
			break;
			case 2: ret = TYPE_SALLE;
			break;
			}
			return ret;
		}

	}

	// The following enumeration lists up the possible query category
	public enum PagesCategory
	{
		ERROR(-1),
		FILMS_SORTIES_SEMAINE(1),
		FILMS_AFFICHE(2),
		FILMS_PROCHAINES_SORTIES(3),
		SALLES_PROXIMITE(4),
		SALLES_FAVORIS(6),
		SEARCH_TOUT(9),
		FILM_PROGRAMMATION(12),
		SALLES_PROXIMITE_FOR_A_FILM(13);

		private final int value;

		private PagesCategory(int value){
			this.value = value;
		}

		public int getValue(){
			return this.value;
		}

		public String getValueString(){
			return String.valueOf(this.value);
		}

		/**
		 * Codes are not contiguous (5, 7, 8, 10 and 11 are absent), and any unmapped code, for
		 * example 5, gives ERROR.
		 */
		public static PagesCategory valueOf(int intParam) {
			PagesCategory ret = ERROR; // by default return ERROR
			switch(intParam){
			case -1: ret = ERROR;
			break;
			case 1: ret = FILMS_SORTIES_SEMAINE;
			break;
			case 2: ret = FILMS_AFFICHE;
			break;
			case 3: ret = FILMS_PROCHAINES_SORTIES;
			break;
			case 4: ret = SALLES_PROXIMITE;
			break;
			case 6: ret = SALLES_FAVORIS;
			break;
			case 9: ret = SEARCH_TOUT;
			break;
			case 12: ret = FILM_PROGRAMMATION;
			break;
			case 13: ret = SALLES_PROXIMITE_FOR_A_FILM;
			break;
			}
			return ret;
		}
	}


	// Fields contained into the query information
	private int idPage;
	private long dateLastMaj;
	private PagesType queryType;
	private PagesCategory queryCategory;
	private PagesStatus queryStatus;
	private double wgsLat;
	private double wgsLon;
	private String searchKey;
	/**
	 * -1 marks that no page has been loaded yet; isBadPage and isIncoherentPage compare against
	 * it.
	 */
	private int currentPage = -1;
	private int maxPage = -1;

	// Whether the query is a partial one
	private boolean isPartial;

	public PageInfo()
	{
		isPartial = false;
	}

	public PageInfo(PagesType type, PagesCategory category)
	{
		this.queryType = type;
		this.queryCategory = category;
		isPartial = false;
	}

	// Getters
	public int getIdPage()
	{
		return idPage;
	}

	public long getDateLastMaj()
	{
		return dateLastMaj;
	}

	public PagesType getQueryType()
	{
		return queryType;
	}

	public PagesCategory getQueryCategory()
	{
		return queryCategory;
	}

	public PagesStatus getQueryStatus()
	{
		return queryStatus;
	}

	public double getWgsLat()
	{
		return this.wgsLat;
	}

	public double getWgsLon()
	{
		return this.wgsLon;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	// Setters
	public void setIdPage(int idPage)
	{
		this.idPage = idPage;
	}

	public void setDateLastMaj(long dateLastMaj)
	{
		this.dateLastMaj = dateLastMaj;
	}

	public void setQueryType(PagesType type)
	{
		queryType = type;
	}

	public void setQueryCategory(PagesCategory category)
	{
		queryCategory = category;
	}

	public void setQueryStatus(PagesStatus status)
	{
		queryStatus = status;
	}

	public void setWgsLat(double lat)
	{
		wgsLat = lat;
	}

	public void setWgsLon(double lon)
	{
		wgsLon = lon;
	}

	public void setCurrentPage(int value) {
		currentPage = value;
	}

	public void setMaxPage(int value) {
		maxPage = value;
	}

	public boolean isDataOutOfDate()
	{
		boolean ret = false;
		// Zero means no update time was recorded, which counts as up to date rather than stale.
		if (dateLastMaj != 0)
			ret = CinedayTools.isOutOfDate(dateLastMaj);
		return ret;
	}

	public void setSearchKey(String key)
	{
		searchKey = key;
	}

	public String getSearchKey()
	{
		return searchKey;
	}

	public boolean positionChanged()
	{
		// A negative distance, like one above 500 in the units getDistanceFromMe returns, counts
		// as a changed position.
		int distance = Divers.getDistanceFromMe(wgsLat, wgsLon);
		return (distance < 0 || distance > 500);
	}

	public boolean isPartial() {
		return isPartial;
	}

	public void setIsPartial(boolean value) {
		isPartial = value;
	}

	/**
	 * Flags a positive page beyond the last loaded one: with currentPage 2, page 3 is bad. Page 0
	 * or below never is, and with the initial -1 every positive page is bad.
	 */
	public boolean isBadPage(int pageNo) {
		return (pageNo > currentPage) && (pageNo > 0);
	}

	/**
	 * Flags a positive page already loaded: with currentPage 2, pages 1 and 2 are incoherent and
	 * page 3 is not, so each positive page falls in exactly one of the two checks.
	 */
	public boolean isIncoherentPage(int pageNo) {
		return (pageNo <= currentPage) && (pageNo > 0);
	}

}
