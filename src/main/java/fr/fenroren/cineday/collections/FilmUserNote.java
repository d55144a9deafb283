/*
 * Rating summary for one film: community average, rating count, the user's own rating and whether
 * the user has already rated it.
 */
package fr.fenroren.cineday.collections;

public class FilmUserNote {

	private String filmId;
	/**
	 * -1 in average, count and user rating marks a value not yet received, so 0 stays
	 * distinguishable as a real result.
	 */
	private double average = -1;
	private int numberOfRatings = -1;
	private double userRating = -1;
	/**
	 * Starts false until the setter reports that the user rated this film.
	 */
	private boolean alreadyRated = false;
	
	public String getFilmId() {
		return filmId;
	}

	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}

	public double getAverage() {
		return average;
	}
	
	public void setAverage(double average) {
		this.average = average;
	}
	
	public int getNumberOfRatings() {
		return numberOfRatings;
	}
	
	public void setNumberOfRatings(int numberOfRatings) {
		this.numberOfRatings = numberOfRatings;
	}
	
	public double getUserRating() {
		return userRating;
	}
	
	public void setUserRating(double userRating) {
		this.userRating = userRating;
	}
	
	public boolean isAlreadyRated() {
		return alreadyRated;
	}
	
	public void setAlreadyRated(boolean alreadyRated) {
		this.alreadyRated = alreadyRated;
	}

}
