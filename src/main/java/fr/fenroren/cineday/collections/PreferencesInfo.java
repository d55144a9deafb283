/*
 * Loads five user settings from the app's private SharedPreferences file on construction and
 * writes all of them back in save. The setters only change memory, so nothing persists until save
 * is called with a context. The other key constants are neither read nor written by this class.
 */
package fr.fenroren.cineday.collections;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Objet regroupant les préférences utilisateur.
 * 
 */
public class PreferencesInfo
{

	public static final String PREFS_NAME = "fr.fenroren.cineday.coupon";
	public static final String PREF_HELP_SALLE = "helpscreen";
	public static final String PREF_HELP_COUPON = "help_coupon_screen";
	public static final String PREF_EMAIL = "email";
	public static final String PREF_REMINDER_ME = "reminder_me";
	public static final String PREF_LAST_COUPON_TAB = "last_coupon_tab";
	public static final String PREF_COUPON_NUMBER = "coupon_number";
	public static final String PREF_COUPON_DATE = "coupon_date";
	public static final String PREF_COUPON_MESSAGE = "coupon_message";
	public static final String PREF_WASSUP_USER_ID = "wassup_user_id";
	public static final String PREF_WASSUP_COOKIE = "wassup_cookie";
	public static final String PREF_WASSUP_TYPE = "wassup_type";
	public static final String PREF_WASSUP_EMAIL = "wassup_email";
	public static final String PREF_WASSUP_DATE = "wassup_date";
	public static final String PREF_WASSUP_MSISDN = "wassup_msisdn";

	public PreferencesInfo(Context context)
	{
		// Mode 0 is MODE_PRIVATE. Missing keys fall back to help screens not shown, no email,
		// reminder on and coupon tab 1.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		helpShowed = settings.getBoolean(PREF_HELP_SALLE, false);
		helpCouponShowed = settings.getBoolean(PREF_HELP_COUPON, false);
		email = settings.getString(PREF_EMAIL, null);
		reminderMe = settings.getBoolean(PREF_REMINDER_ME, true);
		lastCouponTab = settings.getInt(PREF_LAST_COUPON_TAB, 1);
	}

	public void save(Context context)
	{
		// We need an Editor object to make preference changes.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_HELP_SALLE, helpShowed);
		editor.putBoolean(PREF_HELP_COUPON, helpCouponShowed);
		// Under the SharedPreferences API a null value removes the key, so a later load reads the
		// default null again.
		editor.putString(PREF_EMAIL, email);
		editor.putBoolean(PREF_REMINDER_ME, reminderMe);
		editor.putInt(PREF_LAST_COUPON_TAB, lastCouponTab);
		// Commit the edits!
		editor.commit();
	}

	public boolean isHelpShowed()
	{
		return helpShowed;
	}

	public boolean isReminderMe()
	{
		return reminderMe;
	}

	public void setHelpShowed()
	{
		// The help flags can only be raised here; no setter clears them.
		helpShowed = true;
	}

	public boolean isCouponHelpShowed()
	{
		return helpCouponShowed;
	}

	public void setCouponHelpShowed()
	{
		helpCouponShowed = true;
	}

	public void setReminderMe(boolean b)
	{
		reminderMe = b;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}

	public int getLastCouponTab()
	{
		return lastCouponTab;
	}

	public void setLastCouponTab(int nature)
	{
		lastCouponTab = nature;
	}

	private boolean helpShowed;
	private boolean helpCouponShowed;
	private boolean reminderMe;
	private String email;
	private int lastCouponTab;

}
