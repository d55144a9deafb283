package fr.fenroren.cineday.enums;

/**
 * Types de photos : chacun donne sa propre largeur d'image (WednesdayReceiver.getPhotoUrl).
 */
public enum PhotoType {
	/** affiche d'un film ou photo d'une personne */
	PHOTO_COVER_FILM,
	/** photo de la galerie en plein écran */
	PHOTO_GALLERY_FULL,
	/** vignette de la galerie */
	PHOTO_GALLERY_THUMBS
}
