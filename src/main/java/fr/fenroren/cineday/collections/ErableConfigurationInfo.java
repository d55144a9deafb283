/*
 * Bundles the service endpoints, namely share, rights, coupon, ratings, pass, single-rating get,
 * post and put, terms and availability, plus two ad flags and an ad timeout. Each value is filled
 * through a setter. URLs start null, both flags false and the timeout 1000 until set. The flags
 * have no getters of their own and are read only through isPubCinedayAvailable.
 */
package fr.fenroren.cineday.collections;

public class ErableConfigurationInfo {
	
	private String shareUrl;
	
	private String urlGetRights;
	
	private String urlGetCoupon;
	
	private String urlGetRatings;
	
	private String urlGetPass;
	
	/**
	 * Single-rating read endpoint, distinct from urlGetRatings above; urlPostRating and
	 * urlPutRating below complete the read, create and update trio.
	 */
	private String urlGetRating;
	
	private String urlPostRating;
	
	private String urlPutRating;
	
	private String urlGetTerms;
	
	private String urlGetAvailability;
	
	/**
	 * Global ad switch; with the default false, isPubCinedayAvailable returns false whatever the
	 * cineday flag holds.
	 */
	private boolean flagMeteoPub = false;
	
	/**
	 * Per-feature ad switch, only meaningful combined with flagMeteoPub.
	 */
	private boolean flagMeteoPubCineday = false;
	
	/**
	 * Returned as-is when setPubTimeout is never called; the unit is decided by the caller.
	 */
	private int pubTimeout = 1000;

	public void setFlagMeteoPub(boolean flagMeteoPub) {
		this.flagMeteoPub = flagMeteoPub;
	}

	public void setFlagMeteoPubCineday(boolean flagMeteoPubCineday) {
		this.flagMeteoPubCineday = flagMeteoPubCineday;
	}

	public int getPubTimeout() {
		return pubTimeout;
	}

	public void setPubTimeout(int pubTimeout) {
		this.pubTimeout = pubTimeout;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getUrlGetRights() {
		return urlGetRights;
	}

	public void setUrlGetRights(String urlGetRights) {
		this.urlGetRights = urlGetRights;
	}

	public String getUrlGetCoupon() {
		return urlGetCoupon;
	}

	public void setUrlGetCoupon(String urlGetCoupon) {
		this.urlGetCoupon = urlGetCoupon;
	}

	public String getUrlGetPass() {
		return urlGetPass;
	}

	public void setUrlGetPass(String urlGetPass) {
		this.urlGetPass = urlGetPass;
	}

	public String getUrlGetRatings() {
		return urlGetRatings;
	}

	public void setUrlGetRatings(String urlGetRatings) {
		this.urlGetRatings = urlGetRatings;
	}

	public String getUrlGetRating() {
		return urlGetRating;
	}

	public void setUrlGetRating(String urlGetRating) {
		this.urlGetRating = urlGetRating;
	}

	public String getUrlPostRating() {
		return urlPostRating;
	}

	public void setUrlPostRating(String urlPostRating) {
		this.urlPostRating = urlPostRating;
	}

	public String getUrlPutRating() {
		return urlPutRating;
	}

	public void setUrlPutRating(String urlPutRating) {
		this.urlPutRating = urlPutRating;
	}

	public String getUrlGetTerms() {
		return urlGetTerms;
	}

	public void setUrlGetTerms(String urlGetTerms) {
		this.urlGetTerms = urlGetTerms;
	}
	
	public String getUrlGetAvailability() {
		return urlGetAvailability;
	}
	
	public void setUrlGetAvailability(String urlGetAvailability) {
		this.urlGetAvailability = urlGetAvailability;
	}
	
	/** Checks if cineday ads are both activated for cineday and globally. **/
	public boolean isPubCinedayAvailable() {
		// Both flags must have been set true through their setters; either one left at its default
		// keeps the result false.
		return flagMeteoPub && flagMeteoPubCineday;
	}
}
