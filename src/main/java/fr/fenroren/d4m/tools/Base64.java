/*
 * Turns the IllegalArgumentException that android.util.Base64 throws on malformed input into a
 * checked IOException carrying only its message. Callers therefore handle bad text like an I/O
 * failure.
 */
package fr.fenroren.d4m.tools;

import java.io.IOException;

/**
 * Décodage Base64 (alphabet standard), appuyé sur android.util.Base64.
 */
public class Base64 {

	/**
	 * @param s texte en Base64
	 * @return les octets décodés
	 * @throws IOException si le texte n'est pas du Base64 valide
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
