/*
 * Stand-in for the apps catalogue server of com.orange.appsplus (CatalogManager/NetworkTools.downloadString,
 * GET ...getCatalog?service=&mco=&language=&platform=[&catalogs=<name>]) and for the catalogue's images.
 * Written from the callers: the catalogue is stubs/data/catalog.json, in the JSON shape that JsonCatalogParser
 * reads (Content-Type json, so CatalogData.stringToCatalogFormat picks the JSON parser), with Last-Modified and
 * If-Modified-Since/304 as NetworkTools expects. Images are placeholder PNGs made here, one solid disc:
 * <base>/appplus/img/<width>x<height>/<rrggbb>/<name>.png
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CatalogApi implements HttpHandler {

	static final String PATH = "/appplus/";
	static final String CATALOG_PATH = PATH + "ACE/mashup/ExposeV1/getCatalog";

	private static final Pattern IMAGE = Pattern.compile(PATH + "img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})/[^/]+\\.png");

	private final File file;
	private final String baseUrl;

	CatalogApi(File file, String baseUrl) {
		this.file = file;
		this.baseUrl = baseUrl;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher image = IMAGE.matcher(path);
		if (path.equals(CATALOG_PATH))
			catalog(ex);
		else if (image.matches())
			ServicesApi.send(ex, 200, "image/png", StubServer.placeholderPng(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)),
					0xFF000000 | Integer.parseInt(image.group(3), 16)));
		else
			ServicesApi.send(ex, 404, "text/plain", "");
	}

	/** The catalogues of the data file, or only those named in "catalogs"; 304 when not changed since If-Modified-Since. */
	private void catalog(HttpExchange ex) throws IOException {
		long modified = file.lastModified() / 1000 * 1000;
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null) {
			try {
				if (modified <= http.parse(since).getTime()) {
					ex.sendResponseHeaders(304, -1);
					ex.close();
					return;
				}
			} catch (java.text.ParseException e) {
				// not a date: answer in full
			}
		}
		Map<String, String> q = ServicesApi.params(ex.getRequestURI().getRawQuery());
		try {
			JSONObject catalog = new JSONObject(ServicesApi.read(file).replace("%BASE%", baseUrl));
			if (q.containsKey("catalogs")) {
				List<String> names = Arrays.asList(q.get("catalogs").split(","));
				JSONArray all = catalog.getJSONArray("catalogs");
				JSONArray kept = new JSONArray();
				for (int i = 0; i < all.length(); i++)
					if (names.contains(all.getJSONObject(i).getString("name")))
						kept.put(all.getJSONObject(i));
				catalog.put("catalogs", kept);
			}
			ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
			ServicesApi.send(ex, 200, "application/json; charset=utf-8", catalog.toString());
		} catch (JSONException e) {
			throw new IOException("catalog.json: " + e.getMessage(), e);
		}
	}
}
