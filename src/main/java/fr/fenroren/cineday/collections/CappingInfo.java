/*
 * Holds the result of a capping query: setInfos stores a status string, a coupon count, a message,
 * a next period and two validation days in one call. getState then maps the status and count to
 * one of the four state constants, and the getters expose the count and some of the strings.
 */
package fr.fenroren.cineday.collections;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CappingInfo {

	public static final int STATE_HAVE_CODES = 1;
	
	public static final int STATE_NO_CODES_AVAILABLE = 2;
	
	public static final int STATE_ERROR = 3;
	
	public static final int STATE_WRONG_PERIODE = 4;
	
	private String mStatus;
	
	/**
	 * Stays -1 until setInfos is called, so a fresh object formats as "-1 " and getState never
	 * reports STATE_HAVE_CODES for it.
	 */
	private int mNombreCoupon = -1;
	
	private String mCurrentValidationDay;
	
	private String mNextValidationDay;
	
	private String mNextPeriod;
	
	private String mMessageCapping;
	
	private static final long MAX_TIME = 60000;
	
	private static final long RETRY_TIME = 30000; 
	
	public void setInfos(String status, int couponNbr, String messageCapping, String nextPeriod, String currentValidationDay, String nextValidationDay) {
		this.mStatus = status;
		this.mNombreCoupon = couponNbr;
		this.mMessageCapping = messageCapping;
		this.mNextPeriod = nextPeriod;
		this.mCurrentValidationDay = currentValidationDay;
		this.mNextValidationDay = nextValidationDay;
	}
	
	/**
	 * "OK" alone is not enough: a count of 0 or the initial -1 falls through to STATE_ERROR, as do
	 * a null status and any unknown string.
	 */
	public int getState() {
		if ("OK".equals(mStatus) && mNombreCoupon > 0) {
			return STATE_HAVE_CODES;
		} else if ("KO_C".equals(mStatus)) {
			return STATE_NO_CODES_AVAILABLE;
		} else if ("KO_P".equals(mStatus)) {
			return STATE_WRONG_PERIODE;
		} else {
			return STATE_ERROR;
		}
	}
	
	public String getNombreCouponFormated() {
		// The pattern groups thousands and ends with a literal space, so 12345 formats as "12,345
		// " with the separator taken from the default locale.
		NumberFormat df = new DecimalFormat("##,###.## ");
		return df.format(mNombreCoupon);
	}
	
	public int getNombreCoupon() {
		return mNombreCoupon;
	}
	
	public String getMessageCapping() {
		return mMessageCapping;
	}
	
	public String getCurrentValidationDay() {
		return mCurrentValidationDay;
	}
}
