package fr.fenroren.cineday.collections;

/**
 * Informations sur l'utilisateur authentifié (champ de AuthentificationManager, sans membre
 * utilisé à ce jour).
 */
public class UserInfo {

}
