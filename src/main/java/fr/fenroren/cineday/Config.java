package fr.fenroren.cineday;

/**
 * Réglages de l'application.
 */
public class Config {

	/** base de données sur la carte SD plutôt que dans le stockage interne */
	public static final boolean DB_IS_ON_SD = false;

	/** suppression et recréation des tables à chaque ouverture de la base */
	public static final boolean DB_DROP_TABLES_ON_START = false;
}
