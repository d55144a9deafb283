/*
 * Result of sending a theater: success flag, numeric code and error text.
 */
package fr.fenroren.cineday.collections;

public class SendTheaterResponse {
    public boolean isResponseOk;
    public int code;
    public String error;
}
