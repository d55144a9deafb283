/*
 * Runs one HTTP request per call on a new DefaultHttpClient with 10-second timeouts, optionally
 * through a proxy. It returns the body as UTF-8 text and inflates it first when the response is
 * gzip-encoded. A non-200 status, a missing entity or any exception is logged and turned into
 * null, so callers only need a null check. The connection manager is shut down after every call.
 */
package fr.fenroren.cineday.tools;

import android.os.Build;

import fr.fenroren.d4m.tools.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Exécution des requêtes HTTP vers les serveurs de l'application.
 */
public class Network {

	private static final String TAG = "Cineday";

	/**
	 * User agent envoyé dans l'entête X_AMP_UA, par exemple "Cineday/3.5 (Android 4.4; Nexus 5)".
	 */
	public static String getUserAgent() {
		return "Cineday/3.5 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * Exécute la requête et renvoie le corps de la réponse.
	 *
	 * @return le corps (décompressé s'il est en gzip), ou null si la réponse n'est pas 200 ou en cas d'erreur
	 */
	public static String executeRequest(HttpUriRequest request) {
		// With a null proxy host the connection is direct, and the port 0 is never used.
		return executeRequest(request, null, 0);
	}

	/**
	 * Comme executeRequest(request), en passant par le proxy donné (ignoré si proxyHost est null).
	 */
	public static String executeRequest(HttpUriRequest request, String proxyHost, int proxyPort) {
		String ret = null;
		// A new client per call means no connection is reused between requests. The finally block
		// shuts this client down.
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
		if (proxyHost != null) {
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		InputStream in = null;
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
				in = entity.getContent();
				Header encoding = response.getFirstHeader("Content-Encoding");
				// The header check ignores case and matches a substring, so gzip and x-gzip are
				// both inflated. Any other encoding is read as is.
				if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
					in = new GZIPInputStream(in);
				}
				// The body is always decoded as UTF-8, whatever charset the response declares.
				ret = new String(readBytes(in), "UTF-8");
			} else {
				Log.e(TAG, "Network->executeRequest() HTTP " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(TAG, "Network->executeRequest()", e);
			// Releases the connection of a request that failed part way. The method then returns
			// null.
			request.abort();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// Runs on both success and failure, so no client outlives the call.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

	/**
	 * Lit tout le flux et renvoie son contenu (le flux n'est pas fermé).
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at end of stream. A short read, of fewer than 4096 bytes, just
		// loops again.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static HttpParams getHttpParameters() {
		HttpParams httpParameters = new BasicHttpParams();
		// délais de connexion et de lecture : 10 secondes chacun
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// This is the longest wait between two packets of data, not a limit on the whole response.
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		return httpParameters;
	}
}
