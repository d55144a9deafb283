/*
 * Carries one coupon fetch result: the coupon string, a message, an error code and text, a
 * millisecond timestamp and a nature value. isValid combines these fields to decide whether the
 * coupon can still be shown as usable.
 */
package fr.fenroren.cineday.collections;

import android.content.Context;
import android.text.TextUtils;

import fr.fenroren.cineday.tools.Divers;

import java.util.Date;

public class CouponInfo {

	private String coupon;
	private String textMessage;
	private int errorCode;
	private String errorMessage;
	private long date;
	private int nature;
	
	public CouponInfo(String coupon, String textMessage, int errorCode, String errorMessage, long date, int nature) {
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
		this.coupon = coupon;
		this.textMessage = textMessage;
		this.date = date;
		this.nature = nature;
	}
	
	/**
	 * Sets errorCode to -1, the value isValid reads as no error; errorMessage stays null.
	 */
	public CouponInfo(String coupon, String textMessage, long date, int nature) {
		this.coupon = coupon;
		this.textMessage = textMessage;
		this.date = date;
		this.errorCode = -1;
		this.nature = nature;
	}
	
	public long getDate() {
		return date;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getCoupon() {
		return coupon;
	}

	public String getTextMessage() {
		return textMessage;
	}	
	
	public int getNature() {
		return nature;
	}

	/**
	 * Get date in JMA format.
	 * @param context Current context.
	 * @return String date in JMA format.
	 */
	public String getDateJMA(Context context) {
		return Divers.getDateJJDMYYYY(context, date); 
	}

	/** Checks if current coupon is valid for today. **/
	public boolean isValid() {
		// The window is 24 h plus 2 h, that is 93,600,000 ms, so a coupon dated 10:00 stays valid
		// until 12:00 the next day. It also needs errorCode -1, a non-empty coupon and a positive
		// date.
		return errorCode == -1 && !TextUtils.isEmpty(coupon) && date > 0 && date + (24 * 60 * 60 * 1000) + (2 * 60 * 60 * 1000) >= (new Date().getTime());
	}
	
}
