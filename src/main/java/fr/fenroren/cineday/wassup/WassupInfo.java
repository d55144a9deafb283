/*
 * Holds one user's identity fields and the session cookie parsed from an authentication reply, and
 * decides whether that session can still be used. WassupManager fills it through the setters, some
 * of which are package-private so only that package can set them. Callers then read the getters
 * and call isValid. The identity type is read as a bit set, and the cookie date is an epoch time
 * in milliseconds that isValid compares with the current clock.
 */
package fr.fenroren.cineday.wassup;

import android.text.TextUtils;

import java.util.Date;

/**
 * Identity and authentication information returned by the authentication service.
 */
public class WassupInfo {
	// user info
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mUserHierarchicalLevel;
	private String mDisplayName;
	private String mLang;
	private String mMsisdn;
	private int mNature;
	private int mStatusCode;
	
	/**
	 * Operator/country code.
	 */
	private String mMco;
	private String mUserId;
	
	/**
	 * Bit flags: 1 for internet identity, 2 for cellular identity.
	 */
	private int mUserIdentityType = -1;


	// cookie info
	private String mCookieValue;
	/**
	 * Expiry of the cookie in epoch milliseconds. The default of -1, and the -1 that WassupManager
	 * stores for an unparsable cookie, both make isValid return false.
	 */
	private long   mCookieDate = -1;

	public int getNature() {
		return mNature;
	}

	public void setNature(int nature) {
		this.mNature = nature;
	}

	public void setUserIdentityType(int userIdentityType) {
		this.mUserIdentityType = userIdentityType;
	}

	public int getUserIdentityType() {
		return mUserIdentityType;
	}
	
	public String getUserHierarchicalLevel() {
		return mUserHierarchicalLevel;
	}

	void setUserHierarchicalLevel(String uip) {
		mUserHierarchicalLevel = uip;
	}

	public String getMco() {
		return mMco;
	}

	void setMco(String mco) {
		mMco = mco;
	}

	public String getUserLanguage() {
		return mLang;
	}
	
	public void setStatusCode(int statusCode)
	{
		this.mStatusCode = statusCode;
	}
	
	public int getStatusCode()
	{
		return this.mStatusCode;
	}

	void setUserLanguage(String lang) {
		this.mLang = lang;
	}
	
	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String uid) {
		mUserId = uid;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	void setDisplayName(String dsn) {
		mDisplayName = dsn;
	}
	
	public String getFirstName() {
		return mFirstName;
	}

	void setFirstName(String fn) {
		mFirstName = fn;
	}

	public String getLastName() {
		return mLastName;
	}

	void setLastName(String ln) {
		mLastName = ln;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}
	
	public String getMsisdn() {
		return mMsisdn;
	}

	public void setMsisdn(String msisdn) {
		mMsisdn = msisdn;
	}

	public void setCookieValue(String cookie)
	{
		mCookieValue = cookie;
	}

	public String getCookieValue()
	{
		return mCookieValue;
	}

	public void setCookieDate(long cookiedate)
	{
		mCookieDate = cookiedate;
	}

	public long getCookieDate()
	{
		return mCookieDate;
	}
	
	/**
	 * With the default type of -1 every bit is set, so both isInternet and isCellular return true
	 * until a uit value is stored. A type of 3 also makes both true, while 1 makes only this one
	 * true.
	 */
	public boolean isInternet()
	{
		return (mUserIdentityType & 1) != 0;
	}
	
	public boolean isCellular()
	{
		return (mUserIdentityType & 2) != 0;
	}

public boolean isValid()
{
    boolean isValid = true;
    Date now = new Date();
    // The session counts as expired only once the clock is past the expiry, so it is still valid
    // at the exact expiry millisecond.
    boolean expired = now.getTime() > mCookieDate;

    // All three conditions must hold for a valid session: a non-empty user id, a non-empty cookie
    // and an unexpired date.
    if(TextUtils.isEmpty(mUserId)  ||
            TextUtils.isEmpty(mCookieValue) ||
            expired)
    {
        isValid = false;
    }
    return  isValid;
}
}
