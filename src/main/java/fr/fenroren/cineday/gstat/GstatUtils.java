/*
 * Sends page-view statistics through the Gstat SDK when the app has them turned on. Callers pass
 * one of the path constants below to sendEvent, which fires the audience call on its own new
 * thread so the caller never waits on it. Each event gets a separate thread, so there is no
 * ordering between events and no shared state beyond the application-wide flag.
 */
package fr.fenroren.cineday.gstat;

import android.content.Context;
import android.os.Looper;

import com.orange.portail.dop.gstat.sdk.Gstat;

import fr.fenroren.cineday.WednesdayApp;

public class GstatUtils {

    /**
     * Passed as the domain argument of every audience call.
     */
    private final static String GSTAT_DOMAIN = "android.app.stats.example";

    /**
     * Paths follow a section/subsection pattern; the nesting mirrors the screens, e.g. a film
     * sheet's trailer under /films/fiches.
     */
    public final static String TAG_FILMS_ALAFFICHE = "/films/alaffiche";
    public final static String TAG_FILMS_SORTIES = "/films/sorties";
    public final static String TAG_FILMS_BIENTOT = "/films/bientot";
    public final static String TAG_FILMS_FICHES = "/films/fiches";

    public final static String TAG_FILMS_FICHES_NOTESPRESSE = "/films/fiches/notespresse";
    public final static String TAG_FILMS_FICHES_NOTERFILM = "/films/fiches/noterfilm";
    public final static String TAG_FILMS_FICHES_BANDEANNONCE = "/films/fiches/bandeannonce";
    public final static String TAG_FILMS_FICHES_SEANCES = "/films/fiches/seances";
    public final static String TAG_FILMS_FICHES_PHOTOS = "/films/fiches/photos";
    public final static String TAG_FILMS_FICHES_PARTAGER = "/films/fiches/partager";

    public final static String TAG_SALLES_APROXIMITE = "/salles/aproximite";
    public final static String TAG_SALLES_MESSALLES = "/salles/messalles";
    public final static String TAG_SALLES_FICHES = "/salles/fiches";
    public final static String TAG_SALLES_FICHES_FAVORIS = "/salles/fiches/favoris";
    public final static String TAG_SALLES_FICHES_PLAN = "/salles/fiches/plan";
    public final static String TAG_SALLES_FICHES_PARTAGE = "/salles/fiches/partage";
    public final static String TAG_MESCODES_MOBILE = "/mescodes/mobile";
    public final static String TAG_MESCODES_MOBILE_MONCODE = "/mescodes/mobile/moncode";
    public final static String TAG_MESCODES_MOBILE_INFOS = "/mescodes/mobile/infos";
    public final static String TAG_MESCODES_INTERNET = "/mescodes/internet";
    public final static String TAG_MESCODES_INTERNET_MONCODE = "/mescodes/internet/moncode";
    public final static String TAG_MESCODES_INTERNET_INFOS = "/mescodes/internet/infos";
    public final static String TAG_INFO_RENVOI_HP_INTERNET = "/info/renvoiehpinternet";
    public final static String TAG_INFO_AMI = "/info/ami";
    public final static String TAG_INFO_PLUSDAPP = "/info/plus-dapp";
    public final static String TAG_RECHERCHE_FILMS = "/recherche/films";
    public final static String TAG_RECHERCHE_SALLES = "/recherche/salles";

    /**
     * Does nothing when the application-level flag is off; otherwise it returns at once, and the
     * context stays referenced until the worker thread finishes.
     */
    public static void sendEvent(final Context context, final String path) {
        if (WednesdayApp.getInstance().isGstatEnabled()) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Attaches a Looper to the new thread. Looper.prepare throws if it is called
                    // twice on one thread, which can't happen here because each event runs on a
                    // thread of its own. loop() is never called.
                    Looper.prepare();

                    // Only the context, domain and path are supplied; every other argument is
                    // null.
                    Gstat.audience(
                            context,
                            GSTAT_DOMAIN,
                            null,
                            path,
                            null,
                            null,
                            null,
                            null,
                            null
                    );
                }
            })).start();
        }
    }
}
