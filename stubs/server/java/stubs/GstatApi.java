/*
 * Stand-in for the gstat statistics pixel that com.orange.portail.dop.gstat.sdk.Gstat/AsyncRequest call
 * (GET <tracker>?sn=&uid=&pn=&rfr=...). It records each hit with its query parameters, in memory, and answers
 * a 1x1 GIF.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GstatApi implements HttpHandler {

	static final String PATH = "/gstat/";

	private static final byte[] GIF = {
			'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b };

	private static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** The hits received so far, oldest first, each as its query parameters (decoded). */
	public static List<Map<String, String>> hits() {
		synchronized (HITS) {
			return new ArrayList<Map<String, String>>(HITS);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		HITS.add(ServicesApi.params(ex.getRequestURI().getRawQuery()));
		ServicesApi.send(ex, 200, "image/gif", GIF);
	}
}
