/*
 * Application entry point. On process start it stores itself as a static instance, registers the
 * exception handler and creates WednesdayCore with the application context. It then gives the
 * Facebook and Twitter keys to SocialNetworkManager before any screen can share. It also holds two
 * in-memory flags used by the screens, and it delegates the statistics consent to Gstat.
 */
package fr.fenroren.cineday;

import android.app.Application;

import com.orange.d4m.socialnetwork.SocialNetworkManager;
import com.orange.portail.dop.gstat.sdk.Gstat;

import fr.fenroren.d4m.tools.debug.ExceptionHandler;

/**
 * Application de Cineday (déclarée dans le manifeste) : met en place le cœur de l'application au
 * démarrage et garde les indicateurs partagés par les écrans.
 */
public class WednesdayApp extends Application {

	/**
	 * Null until onCreate has run. Both flags below live only in memory and start as false in
	 * every new process.
	 */
	private static WednesdayApp mInstance;

	/** vrai : le prochain retour sur les onglets relance la vérification Erable */
	private boolean mNeedRefreshInit = false;

	/** vrai : l'interstitiel a déjà été affiché (ou n'est plus à afficher) */
	private boolean mInterstitialHasBeenDisplayed = false;

	public static WednesdayApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the core is created, so code run from WednesdayCore.instance can already call
		// getInstance.
		mInstance = this;

		ExceptionHandler.register(this);

		// le cœur garde le premier contexte reçu : celui de l'application
		WednesdayCore.instance(getApplicationContext());

		// The keys come from Config constants that were fixed when that class loaded.
		SocialNetworkManager.getInstance().setFacebookApplicationId(Config.FACEBOOK_APP_ID);
		SocialNetworkManager.getInstance().setTwitterKeys(Config.TWITTER_CONSUMER_KEY, Config.TWITTER_CONSUMER_SECRET);
	}

	public boolean needRefreshInit() {
		return mNeedRefreshInit;
	}

	public void setNeedRefreshInit(boolean needRefreshInit) {
		mNeedRefreshInit = needRefreshInit;
	}

	public boolean hasInterstitialBeenDisplayed() {
		return mInterstitialHasBeenDisplayed;
	}

	public void setInterstitialHasBeenDisplayed(boolean hasBeenDisplayed) {
		mInterstitialHasBeenDisplayed = hasBeenDisplayed;
	}

	/**
	 * Consentement aux statistiques, conservé dans les préférences par le SDK Gstat (actif par
	 * défaut).
	 */
	public boolean isGstatEnabled() {
		// Nothing is cached here: every call asks Gstat with this application as context.
		return Gstat.isTracking(this);
	}

	public void updateGstatPref(boolean enabled) {
		Gstat.setTracking(this, enabled);
	}
}
