/*
 * Build-wide settings. Two flags choose where the database lives and whether its tables are
 * recreated. The sharing keys are read from system properties once, when the class loads. Each
 * service URL is instead read from a system property on every call, falling back to a built-in
 * default when the property is unset.
 */
package fr.fenroren.cineday;

/**
 * Réglages de l'application.
 */
public class Config {

	/** base de données sur la carte SD plutôt que dans le stockage interne */
	public static final boolean DB_IS_ON_SD = false;

	/** suppression et recréation des tables à chaque ouverture de la base */
	public static final boolean DB_DROP_TABLES_ON_START = false;

	/** identifiant de l'application Facebook (partage) */
	public static final String FACEBOOK_APP_ID = System.getProperty("cineday.facebook.appid", "");

	/** clé et secret consommateur Twitter (partage) */
	public static final String TWITTER_CONSUMER_KEY = System.getProperty("cineday.twitter.key", "");
	/**
	 * Like the key above, this is fixed when the class loads; setting the property later does not
	 * change it.
	 */
	public static final String TWITTER_CONSUMER_SECRET = System.getProperty("cineday.twitter.secret", "");

	/** adresse de base de l'API de contenu (films, salles, séances, recherche, bandes-annonces) */
	public static String getContentApiUrl() {
		// Read on each call, so a property set at run time applies to the next request built from
		// this base.
		return System.getProperty("cineday.content.url", "https://api.example/Cinema-app-Android/");
	}

	/** adresse d'envoi d'un retour sur un cinéma */
	public static String getTheaterFeedbackUrl() {
		return System.getProperty("cineday.feedback.url", "https://sso.example/erable/cineday/api/v1/sendTheaterFeedback");
	}

	/** adresse d'initialisation Erable */
	public static String getErableInitUrl() {
		return System.getProperty("cineday.erable.url", "https://sso.operator.example/erable/cineday/api/v1/init");
	}

	/** adresse d'authentification Wassup en https */
	public static String getWassupSslUrl() {
		return System.getProperty("cineday.wassup.ssl.url", "https://auth.example/");
	}

	/** adresse d'authentification Wassup en http (implicite) */
	public static String getWassupUrl() {
		return System.getProperty("cineday.wassup.url", "http://auth.example/");
	}

	/** adresse du catalogue "plus d'applis" */
	public static String getCatalogUrl() {
		// The default already carries a query with service, country, language and platform, so
		// further parameters have to be joined with &.
		return System.getProperty("cineday.catalog.url", "http://appplus.example/appplus/ACE/mashup/ExposeV1/getCatalog?service=SERVICE_ID_PLACEHOLDER&mco=FR&language=fr_FR&platform=Android");
	}
}
