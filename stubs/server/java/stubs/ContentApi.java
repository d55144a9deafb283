/*
 * Stand-in for the app's content API (films, theaters, showtimes, search, trailers and images), the server that
 * fr.fenroren.cineday.business.JsonManager calls at Config.getContentApiUrl(); the real one can't be had here.
 * Written from the callers: every answer has the shape that JsonManager's parsers read. The data comes from
 * stubs/data/content.json, whose dates are relative (release week from this week's Wednesday, showtime days from
 * today) and are turned into real dates at each request. Images are placeholder PNGs made here (one solid disc),
 * trailers a tiny placeholder file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentApi {

	private static final String API_PATH = "/Cinema-app-Android/";
	private static final String IMAGES_PATH = "/content/images/";
	private static final String VIDEOS_PATH = "/content/videos/";

	private static final Pattern IMAGE_SIZE = Pattern.compile("(\\d*)x(\\d*)\\.png$");

	private final JSONArray films;
	private final JSONArray theaters;
	private final JSONArray programme;
	private final String baseUrl;

	private ContentApi(JSONObject data, String baseUrl) throws JSONException {
		this.films = data.getJSONArray("films");
		this.theaters = data.getJSONArray("theaters");
		this.programme = data.getJSONArray("programme");
		this.baseUrl = baseUrl;
	}

	/** Reads stubs/data/content.json, points the app's content setting here and adds the contexts. */
	public static void register(HttpServer http, File dataDir, String baseUrl) throws IOException {
		final ContentApi api;
		try {
			api = new ContentApi(new JSONObject(ServicesApi.read(new File(dataDir, "content.json")).replace("%BASE%", baseUrl)), baseUrl);
		} catch (JSONException e) {
			throw new IOException("content.json: " + e.getMessage(), e);
		}
		System.setProperty("cineday.content.url", baseUrl + API_PATH);
		http.createContext(API_PATH, api::handleApi);
		http.createContext(IMAGES_PATH, api::handleImage);
		http.createContext(VIDEOS_PATH, api::handleVideo);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleApi(HttpExchange ex) throws IOException {
		String verb = ex.getRequestURI().getPath().substring(API_PATH.length());
		Map<String, String> q = ServicesApi.params(ex.getRequestURI().getRawQuery());
		try {
			String json = answer(verb, q);
			if (json == null)
				ServicesApi.send(ex, 404, "text/plain", "unknown verb " + verb);
			else
				ServicesApi.send(ex, 200, "application/json; charset=utf-8", json);
		} catch (Exception e) {
			ServicesApi.send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void handleImage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int width = 100;
		int height = -1;
		Matcher m = IMAGE_SIZE.matcher(path);
		if (m.find()) {
			if (!m.group(1).isEmpty())
				width = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty())
				height = Integer.parseInt(m.group(2));
		}
		if (height <= 0)
			height = path.contains("/photo-") ? width * 3 / 4 : width * 4 / 3;
		// même couleur pour une même image quelle que soit sa taille
		String name = path.substring(0, path.lastIndexOf('/'));
		ServicesApi.send(ex, 200, "image/png", StubServer.placeholderPng(width, height, 0xFF000000 | (name.hashCode() & 0x00A0A0A0)));
	}

	private void handleVideo(HttpExchange ex) throws IOException {
		// boîte "ftyp" seule : un petit fichier à la place de la bande-annonce
		byte[] mp4 = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		ServicesApi.send(ex, 200, "video/mp4", mp4);
	}

	// ---------------------------------------------------------------- verbs

	private String answer(String verb, Map<String, String> q) throws Exception {
		switch (verb) {
			case "sortie-semaine": {
				// semaine de sortie (mercredi) de la date demandée, sinon de cette semaine
				String week = day(wednesdayOf(q.containsKey("date") ? parseDay(q.get("date")) : today()));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject film : objects(films))
					if (week.equals(day(releaseOf(film))))
						list.add(filmOut(film));
				return paged(list, q);
			}
			case "a-l-affiche": {
				// films sortis jusqu'à cette semaine, les plus récents d'abord
				List<JSONObject> released = new ArrayList<JSONObject>();
				for (JSONObject film : objects(films))
					if (film.optInt("releaseWeek") <= 0)
						released.add(film);
				Collections.sort(released, Comparator.comparingInt((JSONObject f) -> -f.optInt("releaseWeek")));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject film : released)
					list.add(filmOut(film));
				return paged(list, q);
			}
			case "getFilm": {
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONObject film = film(q.get("id"));
				if (film != null)
					list.add(filmOut(film));
				return paged(list, q);
			}
			case "getNbSalles": {
				JSONArray items = new JSONArray();
				for (String id : ids(q.get("id"))) {
					if (film(id) == null)
						continue;
					int nb = 0;
					for (JSONObject theater : objects(theaters))
						if (sessions(theater, id).length() > 0)
							nb++;
					items.put(new JSONObject().put("id", id).put("nbSalles", nb));
				}
				return new JSONObject().put("total", items.length()).put("items", items).toString();
			}
			case "searchMovies": {
				String needle = lower(q.get("search"));
				String[] fields = (q.containsKey("searchFields") ? q.get("searchFields") : "name").split(",");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject film : objects(films))
					if (filmMatches(film, fields, needle))
						list.add(filmOut(film));
				return paged(list, q);
			}
			case "searchPlaces": {
				String needle = lower(q.get("search"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject theater : objects(theaters)) {
					JSONObject address = theater.getJSONObject("location").optJSONObject("address");
					String town = address != null ? address.optString("locality") : "";
					if (lower(theater.getString("name")).contains(needle) || lower(town).contains(needle))
						list.add(theater);
				}
				return paged(list, q);
			}
			case "place-around-me":
				return paged(around(q), q);
			case "seances": {
				String movieId = q.get("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject theater : around(q)) {
					JSONObject item = theaterWith(theater, movieId);
					if (item != null)
						list.add(item);
				}
				return paged(list, q);
			}
			case "searchPlacesForMovie": {
				String movieId = q.get("idMovie");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (String placeId : ids(q.get("idPlaces"))) {
					JSONObject theater = theater(placeId);
					JSONObject item = theater != null ? theaterWith(theater, movieId) : null;
					if (item != null)
						list.add(item);
				}
				return paged(list, q);
			}
			case "getPlace": {
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONObject theater = theater(q.get("id"));
				if (theater != null)
					list.add(theaterWith(theater, null));
				return paged(list, q);
			}
			case "getVideoUrl": {
				JSONArray answer = new JSONArray();
				String docUId = q.get("docUId");
				if (docUId != null && videoIds().contains(docUId)) {
					String video = baseUrl + VIDEOS_PATH + docUId;
					answer.put(new JSONObject()
							.put("H264HD", video + "-hd.mp4")
							.put("SD", video + "-sd.mp4")
							.put("H264", video + "-h264.mp4"));
				}
				return answer.toString();
			}
			default:
				return null;
		}
	}

	/** {"total": n, "items": [...]} with the page asked by offset/limit (no limit: everything). */
	private static String paged(List<JSONObject> list, Map<String, String> q) throws JSONException {
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : list.size();
		JSONArray items = new JSONArray();
		for (int i = Math.max(offset, 0); i < list.size() && i < offset + limit; i++)
			items.put(list.get(i));
		return new JSONObject().put("total", list.size()).put("items", items).toString();
	}

	// ---------------------------------------------------------------- films

	/** The film as the API gives it: without releaseWeek, with datePublished. */
	private static JSONObject filmOut(JSONObject film) throws JSONException {
		JSONObject out = new JSONObject(film.toString());
		out.remove("releaseWeek");
		out.put("datePublished", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(releaseOf(film).getTime()));
		return out;
	}

	private static Calendar releaseOf(JSONObject film) {
		Calendar release = wednesdayOf(today());
		release.add(Calendar.DAY_OF_MONTH, 7 * film.optInt("releaseWeek"));
		return release;
	}

	private JSONObject film(String id) throws JSONException {
		for (JSONObject film : objects(films))
			if (film.getJSONObject("metadata").getString("id").equals(id))
				return film;
		return null;
	}

	/** "name" is a field of the film, "performer.name" one of its performers'. */
	private static boolean filmMatches(JSONObject film, String[] fields, String needle) {
		for (String field : fields) {
			if (field.startsWith("performer.")) {
				JSONArray performers = film.optJSONArray("performer");
				String key = field.substring("performer.".length());
				for (int p = 0; performers != null && p < performers.length(); p++)
					if (lower(performers.optJSONObject(p).optString(key)).contains(needle))
						return true;
			} else if (lower(film.optString(field)).contains(needle)) {
				return true;
			}
		}
		return false;
	}

	private List<String> videoIds() throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (JSONObject film : objects(films)) {
			JSONArray docs = film.optJSONArray("associatedDocument");
			for (int d = 0; docs != null && d < docs.length(); d++)
				if ("video".equals(docs.getJSONObject(d).optString("refType")))
					ids.add(docs.getJSONObject(d).getJSONObject("@src").getJSONObject("metadata").getString("id"));
		}
		return ids;
	}

	// ---------------------------------------------------------------- theaters and showtimes

	private JSONObject theater(String id) throws JSONException {
		for (JSONObject theater : objects(theaters))
			if (theater.getJSONObject("metadata").getString("id").equals(id))
				return theater;
		return null;
	}

	/** Theaters within geo_distance km of geo_lat/geo_lon, nearest first (all of them without a position). */
	private List<JSONObject> around(Map<String, String> q) throws JSONException {
		List<JSONObject> list = objects(theaters);
		if (!q.containsKey("geo_lat") || !q.containsKey("geo_lon"))
			return list;
		final double lat = Double.parseDouble(q.get("geo_lat"));
		final double lon = Double.parseDouble(q.get("geo_lon"));
		double max = q.containsKey("geo_distance") ? Double.parseDouble(q.get("geo_distance")) : Double.MAX_VALUE;
		final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject theater : list) {
			JSONObject geo = theater.getJSONObject("location").getJSONObject("geo");
			double km = distanceKm(lat, lon, geo.getDouble("lat"), geo.getDouble("lon"));
			if (km <= max) {
				distances.put(theater, km);
				near.add(theater);
			}
		}
		Collections.sort(near, Comparator.comparingDouble(distances::get));
		return near;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * {"place": theater, "movie": [film + "session"]} for the films the theater shows (only movieId when given);
	 * null when it shows none of them.
	 */
	private JSONObject theaterWith(JSONObject theater, String movieId) throws JSONException {
		JSONArray movies = new JSONArray();
		for (JSONObject film : objects(films)) {
			String id = film.getJSONObject("metadata").getString("id");
			if (movieId != null && !movieId.equals(id))
				continue;
			JSONArray sessions = sessions(theater, id);
			if (sessions.length() > 0)
				movies.put(filmOut(film).put("session", sessions));
		}
		if (movies.length() == 0 && movieId != null)
			return null;
		return new JSONObject().put("place", theater).put("movie", movies);
	}

	/** [{"version": v, "horaires": {"yyyy-MM-dd": {"1": {"start": "14h00"}, ...}, ...}}, ...] */
	private JSONArray sessions(JSONObject theater, String movieId) throws JSONException {
		String placeId = theater.getJSONObject("metadata").getString("id");
		JSONArray sessions = new JSONArray();
		for (JSONObject entry : objects(programme)) {
			if (!placeId.equals(entry.getString("place")) || !movieId.equals(entry.getString("movie")))
				continue;
			JSONObject horaires = new JSONObject();
			JSONArray days = entry.getJSONArray("days");
			JSONArray times = entry.getJSONArray("times");
			for (int d = 0; d < days.length(); d++) {
				Calendar date = today();
				date.add(Calendar.DAY_OF_MONTH, days.getInt(d));
				JSONObject showings = new JSONObject();
				for (int t = 0; t < times.length(); t++)
					showings.put(String.valueOf(t + 1), new JSONObject().put("start", times.getString(t)));
				horaires.put(day(date), showings);
			}
			sessions.put(new JSONObject().put("version", entry.getString("version")).put("horaires", horaires));
		}
		return sessions;
	}

	// ---------------------------------------------------------------- helpers

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	private static List<String> ids(String commaList) {
		List<String> ids = new ArrayList<String>();
		if (commaList != null)
			for (String id : commaList.split(","))
				if (!id.isEmpty())
					ids.add(id);
		return ids;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.FRENCH);
	}

	private static Calendar today() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/** The Wednesday that starts the cinema week (Wednesday to Tuesday) holding the given day. */
	private static Calendar wednesdayOf(Calendar day) {
		Calendar wednesday = (Calendar) day.clone();
		wednesday.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - Calendar.WEDNESDAY + 7) % 7));
		return wednesday;
	}

	private static Calendar parseDay(String yyyyMMdd) throws Exception {
		Calendar day = today();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(yyyyMMdd));
		return day;
	}

	private static String day(Calendar date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
	}
}
