/*
 * Wraps a single message string set once at construction.
 */
package fr.fenroren.cineday.collections;

public class ErableRightsInfo {

	String message;

	public ErableRightsInfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
