/*
 * Stand-in for the configuration service "Erable" that fr.fenroren.cineday.business.ErableManager calls
 * (init with configuration and versioning, rights, terms, spectator ratings, code availability and code order),
 * plus the theater feedback endpoint of the same back end (AuthentificationManager.sendTheaterFeedback).
 * Written from the callers' parsers. Settings come from the "erable" part of stubs/data/services.json; ratings,
 * codes handed out and the stock left are kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class ErableApi implements HttpHandler {

	static final String PATH = "/erable/cineday/api/v1/";

	private static final String JSON = "application/json; charset=utf-8";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final JSONObject data;
	private final WassupApi wassup;
	private final String api;

	/** film id -> (phone id -> rating) */
	private final Map<String, Map<String, Double>> ratings = new HashMap<String, Map<String, Double>>();
	/** validation day -> codes handed out that period */
	private final Map<LocalDate, Integer> issued = new HashMap<LocalDate, Integer>();
	/** user id, nature and validation day -> the code given */
	private final Map<String, String> userCodes = new HashMap<String, String>();
	private final Random random = new Random();

	ErableApi(JSONObject data, WassupApi wassup, String baseUrl) throws JSONException {
		this.data = data;
		this.wassup = wassup;
		this.api = baseUrl + PATH;
		JSONObject seed = data.getJSONObject("ratings");
		for (Iterator<String> i = seed.keys(); i.hasNext(); ) {
			String film = i.next();
			JSONArray values = seed.getJSONArray(film);
			Map<String, Double> byPhone = new LinkedHashMap<String, Double>();
			for (int n = 0; n < values.length(); n++)
				byPhone.put("seed-" + n, values.getDouble(n));
			ratings.put(film, byPhone);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> q = ServicesApi.params(ex.getRequestURI().getRawQuery());
		String phoneId = ex.getRequestHeaders().getFirst("X_ERABLE_MID");
		try {
			if (call.equals("sendTheaterFeedback")) {
				feedback(ex, q);
				return;
			}
			String json;
			if (call.equals("init"))
				json = init(q).toString();
			else if (call.equals("rights"))
				json = new JSONObject().put("message", data.getJSONObject("rights").getString(q.containsKey("ForceAuthent") ? "mobile" : "internet")).toString();
			else if (call.equals("terms"))
				json = terms().toString();
			else if (call.equals("ratings"))
				json = ratings(q.get("ids"), phoneId).toString();
			else if (call.startsWith("ratings/")) {
				if (!"POST".equals(ex.getRequestMethod()) || phoneId == null || q.get("rating") == null) {
					ServicesApi.send(ex, 400, JSON, "{}");
					return;
				}
				json = rate(call.substring("ratings/".length()), phoneId, Double.parseDouble(q.get("rating"))).toString();
			} else if (call.equals("availability"))
				json = availability().toString();
			else if (call.equals("coupon"))
				json = coupon(q.get("nature"), wassupCookie(ex.getRequestHeaders().getFirst("Cookie"))).toString();
			else {
				ServicesApi.send(ex, 404, JSON, "{}");
				return;
			}
			ServicesApi.send(ex, 200, JSON, json);
		} catch (NumberFormatException e) {
			ServicesApi.send(ex, 400, JSON, "{}");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- init

	private JSONObject init(Map<String, String> q) throws JSONException {
		JSONObject configuration = new JSONObject(data.getJSONObject("configuration").toString());
		configuration.put("urlGetRights", api + "rights");
		configuration.put("urlGetTerms", api + "terms");
		configuration.put("urlGetRatings", api + "ratings");
		configuration.put("urlPostRating", api + "ratings/{id}");
		configuration.put("urlGetAvailability", api + "availability");
		configuration.put("urlGetCoupon", api + "coupon");
		return new JSONObject().put("configuration", configuration).put("versioning", versioning(q.get("appVersion")));
	}

	/** Type 3 end of life, 1 mandatory update, 2 optional update, 4 message only, 0 nothing to say. */
	private JSONObject versioning(String appVersion) throws JSONException {
		JSONObject v = data.getJSONObject("versioning");
		String version = appVersion == null ? "0" : appVersion;
		int type;
		if (compareVersions(version, v.getString("endOfLife")) <= 0)
			type = 3;
		else if (compareVersions(version, v.getString("minVersion")) < 0)
			type = 1;
		else if (compareVersions(version, v.getString("lastVersion")) < 0)
			type = 2;
		else if (!v.getJSONObject("messages").optString("4").isEmpty())
			type = 4;
		else
			type = 0;
		JSONObject out = new JSONObject().put("type", type).put("lastversion", v.getString("lastVersion")).put("store", v.getString("store"));
		if (type > 0)
			out.put("content", v.getJSONObject("messages").getString(String.valueOf(type)));
		return out;
	}

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (na != nb)
				return na < nb ? -1 : 1;
		}
		return 0;
	}

	/** The terms travel as Base64 of a JSON document with "conditions" and "explanations". */
	private JSONObject terms() throws JSONException {
		String inner = data.getJSONObject("terms").toString();
		return new JSONObject().put("message", Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8)));
	}

	// ---------------------------------------------------------------- ratings

	private JSONArray ratings(String ids, String phoneId) throws JSONException {
		JSONArray out = new JSONArray();
		if (ids != null)
			for (String id : ids.split(",")) {
				if (id.trim().isEmpty())
					continue;
				JSONObject film = ratingOf(id.trim(), phoneId);
				// this call gives alreadyRated as 0/1 (ErableManager reads it with optInt)
				film.put("alreadyRated", film.getBoolean("alreadyRated") ? 1 : 0);
				out.put(film);
			}
		return out;
	}

	private JSONObject rate(String id, String phoneId, double rating) throws JSONException {
		Map<String, Double> byPhone = ratings.get(id);
		if (byPhone == null) {
			byPhone = new LinkedHashMap<String, Double>();
			ratings.put(id, byPhone);
		}
		byPhone.put(phoneId, rating);
		return ratingOf(id, phoneId);
	}

	private JSONObject ratingOf(String id, String phoneId) throws JSONException {
		Map<String, Double> byPhone = ratings.get(id);
		double sum = 0;
		int count = 0;
		if (byPhone != null)
			for (double r : byPhone.values()) {
				sum += r;
				count++;
			}
		Double mine = byPhone == null || phoneId == null ? null : byPhone.get(phoneId);
		JSONObject out = new JSONObject();
		out.put("id", id);
		out.put("average", count == 0 ? 0.0 : Math.round(sum / count * 10) / 10.0);
		out.put("numberOfRatings", count);
		out.put("userRating", mine == null ? 0.0 : mine);
		out.put("alreadyRated", mine != null);
		return out;
	}

	// ---------------------------------------------------------------- codes

	/** The validation day of the current period: the next "validationDay" (today if it is that day). */
	private LocalDate validationDay(LocalDate today) throws JSONException {
		DayOfWeek day = DayOfWeek.valueOf(data.getJSONObject("codes").getString("validationDay"));
		return today.with(TemporalAdjusters.nextOrSame(day));
	}

	private boolean isOrderDay(LocalDate day) throws JSONException {
		JSONArray days = data.getJSONObject("codes").getJSONArray("orderDays");
		for (int i = 0; i < days.length(); i++)
			if (DayOfWeek.valueOf(days.getString(i)) == day.getDayOfWeek())
				return true;
		return false;
	}

	private int left(LocalDate validationDay) throws JSONException {
		Integer given = issued.get(validationDay);
		return Math.max(0, data.getJSONObject("codes").getInt("stock") - (given == null ? 0 : given));
	}

	/** Status OK (codes left), KO_C (none left) or KO_P (today is not an order day). */
	private JSONObject availability() throws JSONException {
		LocalDate today = LocalDate.now();
		LocalDate current = validationDay(today);
		int left = left(current);
		String status = !isOrderDay(today) ? "KO_P" : left > 0 ? "OK" : "KO_C";
		// next opening: the next order day that follows a day without ordering
		LocalDate nextPeriod = null;
		for (LocalDate d = today.plusDays(1); d.isBefore(today.plusDays(8)) && nextPeriod == null; d = d.plusDays(1))
			if (isOrderDay(d) && !isOrderDay(d.minusDays(1)))
				nextPeriod = d;
		Map<String, String> values = new HashMap<String, String>();
		values.put("currentValidationDay", DAY.format(current));
		values.put("nextValidationDay", DAY.format(current.plusWeeks(1)));
		values.put("nextPeriod", nextPeriod == null ? "" : DAY.format(nextPeriod));

		JSONObject out = new JSONObject();
		out.put("status", status);
		out.put("nombreCoupon", left);
		out.put("messageCapping", fill(data.getJSONObject("codes").getJSONObject("messages").getString(status), values));
		if (nextPeriod != null)
			out.put("nextPeriod", values.get("nextPeriod"));
		out.put("currentValidationDay", values.get("currentValidationDay"));
		out.put("nextValidationDay", values.get("nextValidationDay"));
		return new JSONObject().put("availability", out);
	}

	/**
	 * Orders a code for the signed-in user: nature M needs a mobile identity, I an internet one. A user gets one
	 * code per nature and period (asked again, the same code); each new code takes one from the period's stock.
	 */
	private JSONObject coupon(String nature, String cookie) throws JSONException {
		JSONObject settings = data.getJSONObject("codes");
		JSONObject user = cookie == null || cookie.isEmpty() ? null : wassup.session(cookie);
		int error = -1;
		if (cookie == null || cookie.isEmpty())
			error = 0;
		else if (user == null)
			error = 1;
		else if (!"M".equals(nature) && !"I".equals(nature))
			error = 4;
		else if ((user.getInt("uit") & ("M".equals(nature) ? 2 : 1)) == 0)
			error = 5;
		LocalDate today = LocalDate.now();
		LocalDate current = validationDay(today);
		String key = error == -1 ? user.getString("uid") + "|" + nature + "|" + current : null;
		if (error == -1 && !userCodes.containsKey(key)) {
			if (!isOrderDay(today))
				error = 3;
			else if (left(current) <= 0)
				error = 2;
		}
		JSONObject out = new JSONObject();
		if (error != -1) {
			out.put("errorCode", error);
			out.put("errorMessage", settings.getJSONObject("errors").getString(String.valueOf(error)));
		} else {
			String code = userCodes.get(key);
			if (code == null) {
				do {
					code = settings.getString("prefix") + randomCode(8);
				} while (userCodes.containsValue(code));
				userCodes.put(key, code);
				issued.put(current, (issued.containsKey(current) ? issued.get(current) : 0) + 1);
			}
			Map<String, String> values = new HashMap<String, String>();
			values.put("currentValidationDay", DAY.format(current));
			out.put("coupon", code);
			out.put("textMessage", fill(settings.getString("textMessage"), values));
			out.put("date", DAY.format(current));
		}
		return new JSONObject().put("coupon", out);
	}

	private String randomCode(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** The value of the "wassup" cookie in a Cookie header ("wassup=<value>; "). */
	private static String wassupCookie(String header) {
		if (header != null)
			for (String part : header.split(";")) {
				String p = part.trim();
				if (p.startsWith("wassup="))
					return p.substring("wassup=".length());
			}
		return null;
	}

	private static String fill(String text, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet())
			text = text.replace("{" + e.getKey() + "}", e.getValue());
		return text;
	}

	// ---------------------------------------------------------------- theater feedback

	/** POST with the feedback as query parameters; XML answer with respStatus (0 = taken) and message. */
	private void feedback(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		if (!"POST".equals(ex.getRequestMethod())) {
			ServicesApi.send(ex, 405, "text/plain", "");
			return;
		}
		JSONObject messages = data.getJSONObject("feedback");
		int status = q.isEmpty() ? 1 : 0;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><respStatus>" + status + "</respStatus><message>"
				+ WassupApi.escape(messages.getString(String.valueOf(status))) + "</message></response>";
		ServicesApi.send(ex, 200, "application/xml; charset=utf-8", xml);
	}
}
