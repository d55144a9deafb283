/*
 * Hostname check that passes each host and TLS session to the platform's default
 * HttpsURLConnection verifier and returns its verdict.
 */
package fr.fenroren.d4m.network.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameVerifierImpl implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
	}

}
