/*
 * Stand-in for the sign-in service "Wassup" that fr.fenroren.cineday.wassup.WassupManager calls
 * (GET <base>WT/userinfo/?serv=...&info=...[&wt-email=&wt-pwd=][&wt-cvt=4]).
 * Written from WassupManager.getWassupInfo: the answer is an XML list of <ident name= value=>, and the "cooses"
 * cookie is hex text holding "X_WASSUP_VALID_DATE=yyyyMMddHHmmss" (GMT), its end of validity.
 * Users and the mobile line's identity come from the "wassup" part of stubs/data/services.json; the sessions
 * (cookies given out) are kept in memory and identify the user to ErableApi.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class WassupApi implements HttpHandler {

	static final String PATH = "/wassup/";

	private final JSONObject data;
	/** cookie -> identity, with its end of validity under "validUntil" */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	WassupApi(JSONObject data) {
		this.data = data;
	}

	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals(PATH + "WT/userinfo/")) {
			ServicesApi.send(ex, 404, "text/plain", "");
			return;
		}
		Map<String, String> q = ServicesApi.params(ex.getRequestURI().getRawQuery());
		try {
			JSONObject identity;
			if (q.containsKey("wt-email") || q.containsKey("wt-pwd")) {
				// explicit sign-in: e-mail and password against the data's users
				identity = user(q.get("wt-email"), q.get("wt-pwd"));
				if (identity == null) {
					ServicesApi.send(ex, 403, "text/plain", "");
					return;
				}
			} else {
				// implicit sign-in: the mobile line the request comes from
				identity = data.getJSONObject("line");
			}
			long hours = q.containsKey("wt-cvt") ? data.getLong("longCookieHours") : data.getLong("cookieHours");
			Date validUntil = new Date(System.currentTimeMillis() + hours * 3600 * 1000);
			String cookie = newCookie(identity.getString("uid"), validUntil);
			sessions.put(cookie, new JSONObject(identity.toString()).put("validUntil", validUntil.getTime()));

			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo>\n");
			String info = q.get("info");
			if (info != null)
				for (String name : info.split(",")) {
					String value = name.equals("cooses") ? cookie : identity.optString(name, "UNAVAILABLE");
					xml.append("  <ident name=\"").append(escape(name)).append("\" value=\"").append(escape(value)).append("\"/>\n");
				}
			xml.append("</userinfo>\n");
			ServicesApi.send(ex, 200, "text/xml; charset=utf-8", xml.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The identity behind a cookie this service gave out, or null when unknown or expired. */
	JSONObject session(String cookie) throws JSONException {
		JSONObject identity = sessions.get(cookie);
		if (identity == null || identity.getLong("validUntil") < System.currentTimeMillis())
			return null;
		return identity;
	}

	private JSONObject user(String email, String password) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (email != null && email.equalsIgnoreCase(u.getString("ulo")) && u.getString("password").equals(password)) {
				JSONObject identity = new JSONObject(u.toString());
				identity.remove("password");
				return identity;
			}
		}
		return null;
	}

	/** Hex of "SID=<random>&UID=<uid>&X_WASSUP_VALID_DATE=yyyyMMddHHmmss" (GMT). */
	private static String newCookie(String uid, Date validUntil) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String text = "SID=" + UUID.randomUUID().toString().replace("-", "") + "&UID=" + uid + "&X_WASSUP_VALID_DATE=" + format.format(validUntil);
		StringBuilder hex = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
