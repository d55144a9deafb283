/*
 * Manages the stored Wassup identities used to fetch coupons. It authenticates by email or
 * implicitly over the mobile network through WassupManager, saves or clears the resulting cookie
 * data, and passes the stored identity to WednesdayReceiver's erable manager to get coupons. Every
 * public path reads the identity back through loadWassupInfo, which gives null unless both the
 * user id and the cookie are present. The constructor must run before the static getPhoneId can
 * return anything, because it sets the shared context; it also reads the default proxy, wipes
 * mobile data after a SIM change and drops expired cookies. Theater feedback is posted over HTTP
 * with the phone id and an optional email.
 */
package fr.fenroren.cineday.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.AmpResponse;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.UserInfo;
import fr.fenroren.cineday.tools.Network;
import fr.fenroren.cineday.wassup.WassupInfo;
import fr.fenroren.cineday.wassup.WassupManager;
import fr.fenroren.d4m.tools.Log;
import fr.fenroren.d4m.tools.OrangeTools;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Keeps Wassup identities in the "fr.fenroren.cineday.coupon" preferences, one set of keys per
 * nature (1 is mobile, 2 is email), and reports the results to WednesdayReceiver.
 */
public class AuthentificationManager {
	
	private static final String TAG = "OLAM";
	
	/**
	 * Static and overwritten by each new instance, so getPhoneId and every instance use the
	 * context of the latest one built.
	 */
	private static Context mContext;
	private UserInfo mUserInfo;
	
	/**
	 * Captured from the system default proxy at construction and used only for feedback requests
	 * made over mobile data.
	 */
	private static String proxyHost;
	private static int proxyPort;
	
	protected static String mPhoneId;

	private static final String X_AMP_UA = "X_AMP_UA";
	private static final String X_AMP_MID = "X_AMP_MID";
	private static final String X_AMP_EMAILOI = "X_AMP_EMAILOI";

	
	public AuthentificationManager(Context context) {
		mContext = context;
		proxyHost = Proxy.getDefaultHost();
		proxyPort = Proxy.getDefaultPort();
		
		// The SIM check runs first, so a changed SIM clears the mobile identity before
		// deleteExpiredCookies examines it.
		checkSim();
		
		deleteExpiredCookies();
	}
	
	
	/**
	 * Explicite authentification (connexion)
	 * @param login The user's login (or email).
	 * @param password The user's password.
	 * @param rememberesMe Whether to use a long term cookie.
	 */
	public void authenticateWithEmail(String login, String password, boolean rememberesMe) {
		// Any previous email identity is dropped before the attempt, so a failed login leaves no
		// email identity stored.
		clearWassupInfo(2);
		
		WassupManager wm = new WassupManager(mContext);
		WassupInfo wassupInfo = wm.authenticateExplicite(login, password, rememberesMe);
		
		if (wassupInfo.isValid()) {
			saveWassupInfo(2, wassupInfo);
			
			WednesdayReceiver.onCouponAuthenticateResponse(2, true, 0);
		}
		else {
			int errorCode = wassupInfo.getStatusCode();
			
			// Whatever the status, its code is passed on unchanged to the receiver.
			if (errorCode == 403) {
				clearWassupInfo(2);
			}
			
			WednesdayReceiver.onCouponAuthenticateResponse(2, false, errorCode);
		}
	}
	
	public void authenticateWithLastEmail() {
		
		// No network call is made here: the result depends only on the stored email identity, and
		// a missing or invalid one is reported as 403.
		WassupInfo wassupInfo = loadWassupInfo(2);
		
		if (wassupInfo != null && wassupInfo.isValid()) {
			WednesdayReceiver.onCouponAuthenticateResponse(2, true, 0);			
		}
		else {
			clearWassupInfo(2);
			
			WednesdayReceiver.onCouponAuthenticateResponse(2, false, 403);
		}
	}
	
	public void authenticateWithMobile() {
		
		checkSim();
		
		WassupInfo wassupInfo = loadWassupInfo(1);
		
		if (wassupInfo != null && wassupInfo.isValid()) {
			WednesdayReceiver.onCouponAuthenticateResponse(1, true, 0);			
		}
		else {
			
			// Without a mobile connection nothing is fetched, and on both branches the receiver is
			// told that nature 1 succeeded with code 0.
			if (WednesdayReceiver.isMobileConnected()) {
				WassupManager wm = new WassupManager(mContext);
				WassupInfo newWassupInfo = wm.authenticateImplicite();
				
				if (newWassupInfo.isValid()) {
					saveWassupInfo(1, newWassupInfo);					
				}
				else {
					clearWassupInfo(1);
				}
			}
			
			WednesdayReceiver.onCouponAuthenticateResponse(1, true, 0);
		}
	}
	
	private void checkSim() {
		
		// Besides the mobile identity, the nature 1 coupon message and number are cleared, and the
		// coupon date is reset to -1.
		if (checkSimSerialNumberChanged()) {
			clearWassupInfo(1);
			
			SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("coupon_message1", null);
			editor.putString("coupon_number1", null);
			editor.putLong("coupon_date1", -1L);
			editor.commit();
		}
	}
	
	public boolean haveIdentity(int nature) {
		// True whenever a user id and a cookie are stored, even if the cookie is no longer valid.
		boolean result = false;
		
		WassupInfo wassupInfo = loadWassupInfo(nature);
		
		if (wassupInfo != null) {
			result = true;
		}
		
		return result;
	}
	
	public void onDestroy() {
	}
	
	public CouponInfo getCoupon(int nature) {
		CouponInfo couponInfo = null;
		
		WassupInfo wassupInfo = loadWassupInfo(nature);
		
		if (wassupInfo != null) {			
			couponInfo = WednesdayReceiver.getErableManager().getCoupon(nature, wassupInfo);
						
			if (couponInfo != null) {
				int errorCode = couponInfo.getErrorCode();

				// Codes 0, 1 and 5 are treated as a lost authentication and clear the identity,
				// but the coupon is still returned to the caller.
				boolean unauthentified = (errorCode == 0) | (errorCode == 1) | (errorCode == 5);
				
				if (unauthentified) {
					clearWassupInfo(nature);
				}						
			}
		}
		
		return couponInfo;
	}
	
	public void getMobileCookieIfEmpty() {
		
		WassupInfo wassupInfo = loadWassupInfo(1);
		
		if ((wassupInfo != null) && wassupInfo.isValid()) {
			// Nothing to do: a valid mobile cookie already exists
		}
		else {
			
			if (WednesdayReceiver.isMobileConnected()) {
				// Only a missing identity triggers implicit authentication; one that is stored but
				// invalid is left as it is, and a failed attempt stores nothing.
				if (wassupInfo == null) {
					WassupManager wm = new WassupManager(mContext);
					WassupInfo newWassupInfo = wm.authenticateImplicite();
					
					if (newWassupInfo.isValid()) {
						saveWassupInfo(1, newWassupInfo);
					}
				}
			}
		}
	}
	
	public static String getPhoneId() {		
		// Once a lookup returns an id, that id is reused; with no context set yet, the method
		// returns null.
		if (mPhoneId == null && mContext != null) {
			mPhoneId = OrangeTools.INSTANCE.getPhoneId(mContext);
		}
		 
		return mPhoneId;
	}
	
	public AmpResponse sendTheaterFeedback(String url, String email) {
		HttpResponse response = null;
		AmpResponse ampResponse = new AmpResponse();
		HttpClient httpClient;
		HttpPost request;
		
		try {
			httpClient = new DefaultHttpClient(getHttpParameters());
			request = new HttpPost(url);
	
			request.addHeader(X_AMP_UA,  Network.getUserAgent());
			request.addHeader(X_AMP_MID,  getPhoneId());
			
			if (email != null) {
				request.addHeader(X_AMP_EMAILOI, email);
			}
			
			// Proxy configuration
			if (!TextUtils.isEmpty(proxyHost) && !" ".equals(proxyHost) && WednesdayReceiver.isMobileConnected()) {
				// Reached only on a mobile connection, with a default proxy host that is neither
				// empty nor a single space.
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		catch(IllegalArgumentException e) {
			// HttpPost rejects a malformed URL with IllegalArgumentException, which gives null
			// before any request is sent.
			return null;
		}
		
		try {
			InputStream in = null;
			byte[] ret = null;
			response = httpClient.execute(request);
			
			// 0: XML, 1: JSON, 2: unknown
			if (response.getEntity().getContentType().getValue().toLowerCase().contains("application/xml")) {
				ampResponse.contentType = 0;
 			}
			else if (response.getEntity().getContentType().getValue().toLowerCase().contains("application/json")) {
				// Matching is case-insensitive and by substring: for example, "Application/JSON;
				// charset=utf-8" lowercases to contain application/json and gives 1.
				ampResponse.contentType = 1;
			}
			else {
				ampResponse.contentType = 2;
			}
			
			HttpEntity entity = null;
			// Only a 200 response fills data; any other status returns an AmpResponse with
			// contentType set and data null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				entity = response.getEntity();
				if (entity != null) {
					try {
						in = entity.getContent();
						// A read failure is swallowed and leaves ret null, while the stream is
						// still closed and the entity consumed.
						ret = Network.readBytes(in);
					} catch (Exception e) {
						// A failed read leaves the data empty
					} finally {
						if (in != null) {
							in.close();
						}
						if (entity != null) {
							entity.consumeContent();
						}
					}
				}
			}
			
			ampResponse.data = ret;
			
		} catch (Exception e) {
			try{
				// Any failure while executing or reading aborts the request and yields null,
				// including a response without an entity or a Content-Type header.
				request.abort();
			}
			catch(IllegalArgumentException ex) {}
			return null;
		}
		
		return ampResponse;
	}
	
	private boolean checkSimSerialNumberChanged() {
		
		boolean changed = false;

		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String newSim = telephonyManager.getSimSerialNumber();
			
			SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);			
			String oldSim = settings.getString("sim", null);			
			
			// A null serial never counts as a change, and the first serial seen is only stored, so
			// changed is true only when a different serial replaces a stored one.
			if (newSim != null && !newSim.equals(oldSim)) {

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("sim", newSim);
				editor.commit();
			
				if (oldSim != null) {
					
					Log.w(TAG, "checkSimSerialNumberChanged => " + oldSim + " => " + newSim);
					
					changed = true;
				}
			}			
		}		
		
		return changed;
	}
	
	public String getInternetMobileEmail() {
		String email = null;
		
		WassupInfo wassupInfo = loadWassupInfo(1);
		
		if (wassupInfo != null) {
			// An email is returned only for an internet-type mobile identity with a non-empty
			// email; otherwise the result is null.
			if (wassupInfo.isInternet() && !TextUtils.isEmpty(wassupInfo.getEmail())) {
				email = wassupInfo.getEmail();
			}
		}
		
		return email;
	}
	
	private void saveWassupInfo(int nature, WassupInfo wassupInfo) {
		
		SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		// Each key gets the nature number appended, for example wassup_cookie1 for mobile and
		// wassup_cookie2 for email.
		editor.putString("wassup_user_id" + nature, wassupInfo.getUserId());
		editor.putString("wassup_cookie" + nature, wassupInfo.getCookieValue());
		editor.putString("wassup_msisdn" + nature, wassupInfo.getMsisdn());
		editor.putString("wassup_email" + nature, wassupInfo.getEmail());
		editor.putInt("wassup_type" + nature, wassupInfo.getUserIdentityType());
		editor.putLong("wassup_date" + nature, wassupInfo.getCookieDate());
		editor.commit();
		
		Log.d(TAG, "SAVE : " + nature + " | Email : " + wassupInfo.getEmail() + " | Msisdn : " + wassupInfo.getMsisdn() + " | M :" + wassupInfo.isCellular() + " | I : " + wassupInfo.isInternet() + " | " + wassupInfo.getUserId());
	}	
	
	private void clearWassupInfo(int nature) {
		Log.d(TAG, "CLEAR : " + nature);
		
		SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		// Writing null to a string preference removes the key, so loadWassupInfo then finds no
		// user id or cookie and returns null.
		editor.putString("wassup_user_id" + nature, null);
		editor.putString("wassup_cookie" + nature, null);
		editor.putString("wassup_msisdn" + nature, null);
		editor.putString("wassup_email" + nature, null);
		editor.putInt("wassup_type" + nature, -1);
		editor.putLong("wassup_date" + nature, -1);
		editor.commit();	
	}	
	
	private WassupInfo loadWassupInfo(int nature) {
		WassupInfo wassupInfo = new WassupInfo();
		
		SharedPreferences settings = mContext.getSharedPreferences("fr.fenroren.cineday.coupon", Context.MODE_PRIVATE);
		
		String userId = settings.getString("wassup_user_id" + nature, null);
		String cookieValue = settings.getString("wassup_cookie" + nature, null);
		String msisdn = settings.getString("wassup_msisdn" + nature, null);
		String email = settings.getString("wassup_email" + nature, null);
		int type = settings.getInt("wassup_type" + nature, -1);
		long date = settings.getLong("wassup_date" + nature, -1);
		
		// Msisdn, email, type and date may be missing; only the user id and the cookie decide
		// whether an identity exists.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(cookieValue)) {
			wassupInfo.setCookieValue(cookieValue);
			wassupInfo.setUserId(userId);
			wassupInfo.setMsisdn(msisdn);
			wassupInfo.setEmail(email);
			wassupInfo.setUserIdentityType(type);
			wassupInfo.setNature(nature);
			wassupInfo.setCookieDate(date);
			
			Log.d(TAG, "LOAD : " + nature + " | Email : " + wassupInfo.getEmail() + " | Msisdn : " + wassupInfo.getMsisdn() + " | M :" + wassupInfo.isCellular() + " | I : " + wassupInfo.isInternet() + " | " + wassupInfo.getUserId());
		}
		else {		
			wassupInfo = null;
		}
		
		return wassupInfo;
	}
	
	private void deleteExpiredCookies() {
		
		WassupInfo wassupInfoMobile = loadWassupInfo(1);
		// Only stored identities that are no longer valid are cleared; absent ones need nothing.
		if (wassupInfoMobile != null && !wassupInfoMobile.isValid()) {
			clearWassupInfo(1);
		}

		WassupInfo wassupInfoInternet = loadWassupInfo(2);		
		if (wassupInfoInternet != null && !wassupInfoInternet.isValid()) {
			clearWassupInfo(2);
		}
	}
	
	private static HttpParams getHttpParameters() {

		HttpParams httpParameters = new BasicHttpParams();

		// A request can wait up to 10 s to connect and up to 10 s between reads; a timeout falls
		// into sendTheaterFeedback's catch, which returns null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		return httpParameters;
	}
	
}
