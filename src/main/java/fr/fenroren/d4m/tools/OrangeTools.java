package fr.fenroren.d4m.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabWidget;

public abstract class OrangeTools {

	/**
	 * Chosen once at class load from the running SDK level; callers must go through INSTANCE.
	 */
	public static final OrangeTools INSTANCE = getInstance();
	/**
	 * Requires a top-level domain of two or three letters, so a longer TLD is rejected.
	 */
	private static final String EMAIL_REGEXP="^([a-zA-Z0-9_-])+([.]?[a-zA-Z0-9_-]{1,})*@([a-zA-Z0-9-_]{2,}[.])+[a-zA-Z]{2,3}$";
	
	private static OrangeTools getInstance(){
		// SDK levels above 7 get the variant that may use API 8 features.
		if (Build.VERSION.SDK_INT > 7) {
			return new OrangeToolsApi8();
		} else {
			return new OrangeToolsApi7();
		}

	}
	
	/**
	 * Set a tabWidget can show or not the bottom tabbar
	 * @param tabWidget
	 */
	public abstract void setTabBarLayout(TabWidget tabWidget);
	
	/**
	 * Detect the application is started in SD card or not (not available before api level 8)
	 * @param context
	 * @return true or false
	 */
	public abstract boolean isApplicationRunOnSdCard(Context context);
	
	/**
	 * Start the operator's app shop, or the Android market if it is not available
	 * @param context
	 */
	public void startAndroidMarketOrOrangeMarket(Context context){
		boolean isOk = false;
		try {
			Intent intent = new Intent();
			intent.setClassName("com.orange.appshop", "com.orange.appshop.Client");
			// A freshly constructed Intent is never null, so this branch always runs.
			if (intent != null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If the activity is missing, this throws, isOk stays false and the market search
				// below is tried instead.
				context.startActivity(intent);
				isOk = true;
			}
		} catch (Exception e) {
			// do nothing
		}
		
		if (!isOk){
			try	{
				// Searches the market by publisher name; %22 and %20 are URL-encoded quotes and
				// spaces.
				String marketUrl = "market://search?q=pub:%22Example%20Publisher%22";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(marketUrl));
				context.startActivity(intent);
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	
	/**
	 * Dial a phoneNumber
	 * @param context
	 * @param phoneNumber
	 */
	public void dialNumber(Context context, String phoneNumber){
		if (phoneNumber != null) {
			try {
				String uriString = "tel:" + phoneNumber;
				Uri uri = Uri.parse(uriString);
				// ACTION_CALL places the call at once and needs the call permission; failures are
				// only printed.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

    /**
     * Show the phone dialer
     * @param context
     * @param phoneNumber
     */
    public void showDialNumber(Context context, String phoneNumber){
        try {
            Intent intent;
            if (phoneNumber != null) {
                String uriString = "tel:" + phoneNumber;
                Uri uri = Uri.parse(uriString);
                // ACTION_DIAL only opens the dialer prefilled with the number; a null number opens
                // it empty.
                intent = new Intent(Intent.ACTION_DIAL, uri);
            } else {
                intent = new Intent(Intent.ACTION_DIAL);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Show/hide the software keyboard
	 * @param context
	 * @param view
	 * @param isActive
	 */
	public void setSoftKeyboardVisible(Context context, View view, boolean isActive){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isActive) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes through the view's window token; showing needs the view to hold focus to
			// take effect.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * get the version of the application
	 * @param context
	 * @return
	 */
	public String getVersion(Context context) {
		// Returned unchanged if the package lookup fails.
		String version = "?.?";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	public int getAppVersionCode(Context context) {
		// -1 marks a failed package lookup.
		int appVersionCode = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVersionCode;
	}
	
	/**
	 * Convert an int to an ip
	 * 
	 * @param i
	 * @return a String like x.x.x.x
	 */
	public String intToIp(int i) {    
        return 
                ( i & 0xFF) + "." +       
                ((i >> 8 ) & 0xFF) + "." +    
                ((i >> 16 ) & 0xFF) + "." +    
                ((i >> 24 ) & 0xFF);
	}

	
	/**
	 * Convert a byte[] to an int.
	 * 
	 * @param ipAddrBytes
	 * @return 0 is byte[] array is invalid or the int which represent the 4 bytes.
	 */
	public int ipToInt(byte[] ipAddrBytes){
		// Inverse of intToIp: bytes[0] goes to the lowest byte. Null or any length other than 4
		// gives 0.
		int ipAddrInt=0;
		
		if (ipAddrBytes != null && ipAddrBytes.length==4){
			ipAddrInt=  ((ipAddrBytes[3] & 0xFF)<<24) | ((ipAddrBytes[2] & 0xFF)<<16) | ((ipAddrBytes[1] & 0xFF)<<8) | (ipAddrBytes[0] & 0xFF);
		}
		
		return ipAddrInt;
	}
	
	/**
	 * Get the phone id
	 * 
	 * @param context
	 * @return
	 */
	public String getPhoneId(Context context){
		// Falls back to the telephony device id only when ANDROID_ID is null, so the result can
		// still be null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null){
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		}
		return id;
	}

	/**
	 * Check if the email is compliant 
	 * @param email
	 * @return true id the email is valid
	 */
	public boolean checkEmail(String email){
		return email != null && email.matches(EMAIL_REGEXP);
	}
	
	/**
	 * Check if media is mounted and therefore writable.
	 * @return  true, and we can read/write to mounted memory card.
	 */
	public boolean isExternalStorageReadyForWriting() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Check if the application run in a device like a tablet
	 * 
	 * @param context
	 * @return
	 */
	public boolean isTablet(Context context) {
	    try {
	        // Compute screen size
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Physical inches per axis; xdpi and ydpi can be reported wrongly by some devices.
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        // Diagonal in inches; for example 3 by 4 inches gives 5, which is not a tablet.
	        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        
	        if (size >= 6) {
	            // Screen diagonal of 6 inches or more
	        	return true;
	        }else{
	        	return false;
	        }
	    }
	    catch(Throwable t) {
	    	return false;
	    }
	}
	
	/**
	 * Get the APN name set with the preferred APN
	 * 
	 * @param context
	 * @return a string with the privilegied APN
	 */
	public String getApnName(Context context){
		
		String apnStr = null;
		Cursor cursor = null;
		try {
			// Reading the preferred APN may be refused by the platform; any exception is printed
			// and null is returned.
			Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
	        if (cursor != null && cursor.moveToFirst()) {
	        	// Returns null when the table is empty or no row is found.
	        	apnStr = cursor.getString(cursor.getColumnIndex("apn"));
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally{
	    	if (cursor != null){
	    		cursor.close();
	    	}
	    }
		
		return apnStr;
	}
	
	/**
	 * Make first chard UpperCase
	 * 
	 * @param text
	 * @return
	 */
	public CharSequence upperFirst(CharSequence text) {
	    // Throws on null text; a one-character string returns just that character uppercased.
	    if (text.length() == 0)
	        return text;
	    // The result is a String, so any spans in the input are dropped.
	    return Character.toUpperCase(text.charAt(0)) + text.subSequence(1, text.length()).toString();
	}	
	
}
