/*
 * Stand-in servers on loopback for the services that the app calls and that can't be had here
 * (content API, configuration, sign-in, statistics pixel, apps catalogue, Twitter).
 * One JDK HttpServer on 127.0.0.1; every answer is worked out from the data files in stubs/data.
 * start() also points the app's settings (system properties read by fr.fenroren.cineday.Config and
 * the gstat library's Config) at this server.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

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

	/** A plain PNG: light background, one solid disc of the given colour. */
	static byte[] placeholderPng(int width, int height, int argb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		double r = Math.min(width, height) / 2.5;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				double dx = x - width / 2.0;
				double dy = y - height / 2.0;
				image.setRGB(x, y, dx * dx + dy * dy <= r * r ? argb : 0xFFF2F2F2);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
