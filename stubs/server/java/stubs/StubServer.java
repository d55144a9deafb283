/*
 * Stand-in servers on loopback for the services that the app calls and that can't be had here
 * (content API, configuration, sign-in, statistics pixel, apps catalogue, Twitter).
 * One JDK HttpServer on 127.0.0.1; every answer is worked out from the data files in stubs/data.
 * start() also points the app's settings (system properties read by fr.fenroren.cineday.Config and
 * the gstat library's Config) at this server.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public class StubServer {

	private final HttpServer http;
	private final String baseUrl;

	private StubServer(HttpServer http) {
		this.http = http;
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Starts the stand-ins on a free loopback port and points the app's settings at them. */
	public static StubServer start() throws IOException {
		File data = new File(System.getProperty("stubs.data", "stubs/data"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StubServer server = new StubServer(http);
		ContentApi.register(http, data, server.baseUrl);
		ServicesApi.register(http, data, server.baseUrl);
		http.start();
		return server;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
	}
}
