package fr.fenroren.cineday.ui.component.share;

import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;

/**
 * Contenu à partager, fourni par l'écran qui porte le bouton de partage (film, salle ou code).
 * ShareManager le lit au moment où la popup de partage est affichée.
 */
public interface ShareInterface {

	/**
	 * @return la publication Facebook (titre, légende, lien et image)
	 */
	FacebookSharingInfo getFacebookSharingInfo();

	/**
	 * @return le texte complet du tweet, lien compris
	 */
	String getTweet();
}
