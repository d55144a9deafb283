/*
 * Builds an Apache DefaultHttpClient whose settings all come from the HttpParams passed to the
 * superclass constructor, for callers that construct it with their Android Context.
 */
package fr.fenroren.cineday.wassup;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Client HTTP des appels Wassup sur les systèmes antérieurs à Ice Cream Sandwich
 * (WassupManager.getWassupInfo) : un DefaultHttpClient avec les paramètres donnés.
 */
public class DeuttaiHttpClient extends DefaultHttpClient {

    public DeuttaiHttpClient(Context context, HttpParams params) {
        super(params);
    }
}
