/*
 * Stand-in for Twitter's OAuth 1.0a endpoints and status update, as the real twitter4j client calls them from
 * com.orange.d4m.socialnetwork.twitter.TwitterPublisherV4: POST oauth/request_token (with oauth_callback),
 * the sign-in page oauth/authenticate (and oauth/authorize), which hands the verifier back to the callback,
 * POST oauth/access_token (with oauth_verifier) and POST 1.1/statuses/update.json.
 * Tokens are made and checked here, in memory; signatures are not checked. The signed-in account is the "twitter"
 * part of stubs/data/services.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TwitterApi implements HttpHandler {

	static final String PATH = "/twitter/";

	private static final String FORM = "application/x-www-form-urlencoded";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final JSONObject account;
	/** request token -> its callback */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	/** request token -> verifier, once the user has signed in */
	private final Map<String, String> verifiers = new HashMap<String, String>();
	/** access tokens given out */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private long lastStatusId = System.currentTimeMillis() * 1000;

	TwitterApi(JSONObject account) {
		this.account = account;
	}

	public void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring(PATH.length());
		// OAuth parameters come in the Authorization header; the others in the query or the form body
		Map<String, String> p = ServicesApi.params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			p.putAll(ServicesApi.params(ServicesApi.body(ex)));
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(authorization);
			while (m.find())
				p.put(m.group(1), ServicesApi.decode(m.group(2)));
		}
		try {
			if (call.equals("oauth/authenticate") || call.equals("oauth/authorize"))
				signIn(ex, p.get("oauth_token"));
			else if (!"POST".equals(ex.getRequestMethod()))
				ServicesApi.send(ex, 405, "text/plain", "");
			else if (p.get("oauth_consumer_key") == null || p.get("oauth_consumer_key").isEmpty())
				error(ex, 401, 32, "Could not authenticate you.");
			else if (call.equals("oauth/request_token")) {
				String token = token();
				callbacks.put(token, p.containsKey("oauth_callback") ? p.get("oauth_callback") : "oob");
				ServicesApi.send(ex, 200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
			} else if (call.equals("oauth/access_token")) {
				String requestToken = p.get("oauth_token");
				String verifier = requestToken == null ? null : verifiers.get(requestToken);
				if (verifier == null || !verifier.equals(p.get("oauth_verifier"))) {
					error(ex, 401, 89, "Invalid or expired token.");
					return;
				}
				verifiers.remove(requestToken);
				callbacks.remove(requestToken);
				String token = account.getString("id_str") + "-" + token();
				accessTokens.put(token, token());
				ServicesApi.send(ex, 200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + accessTokens.get(token)
						+ "&user_id=" + account.getString("id_str") + "&screen_name=" + URLEncoder.encode(account.getString("screen_name"), StandardCharsets.UTF_8));
			} else if (call.equals("1.1/statuses/update.json")) {
				if (p.get("oauth_token") == null || !accessTokens.containsKey(p.get("oauth_token")))
					error(ex, 401, 89, "Invalid or expired token.");
				else if (p.get("status") == null || p.get("status").trim().isEmpty())
					error(ex, 403, 170, "Missing required parameter: status.");
				else
					ServicesApi.send(ex, 200, "application/json; charset=utf-8", status(p.get("status")).toString());
			} else
				error(ex, 404, 34, "Sorry, that page does not exist.");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The sign-in page: the account of the data signs in and allows the app; the verifier goes back to the callback. */
	private void signIn(HttpExchange ex, String requestToken) throws IOException {
		String callback = requestToken == null ? null : callbacks.get(requestToken);
		if (callback == null) {
			ServicesApi.send(ex, 401, "text/plain; charset=utf-8", "Invalid request token.");
			return;
		}
		String verifier = token();
		verifiers.put(requestToken, verifier);
		if (callback.equals("oob")) {
			ServicesApi.send(ex, 200, "text/plain; charset=utf-8", verifier);
			return;
		}
		ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
		ServicesApi.send(ex, 302, "text/plain", "");
	}

	private JSONObject status(String text) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long id = ++lastStatusId;
		JSONObject user = new JSONObject(account.toString());
		return new JSONObject()
				.put("created_at", format.format(new Date()))
				.put("id", id)
				.put("id_str", String.valueOf(id))
				.put("text", text)
				.put("user", user);
	}

	private static void error(HttpExchange ex, int status, int code, String message) throws IOException, JSONException {
		JSONObject error = new JSONObject().put("code", code).put("message", message);
		ServicesApi.send(ex, status, "application/json; charset=utf-8", new JSONObject().put("errors", new org.json.JSONArray().put(error)).toString());
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
