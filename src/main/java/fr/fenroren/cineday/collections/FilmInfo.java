/*
 * Mutable model of one film, covering identity, descriptive text, press rating summary, cover
 * photo URL and bitmap, per-day showtimes, press reviews, photo gallery, trailer id and rating
 * data. The full constructor stamps the update time with now, while the empty one leaves it at -1
 * so isDataOutOfDate reports stale data. Gallery previews are filled lazily from the first three
 * gallery entries unless set explicitly. Showtime lookups scan horaires in list order, matching
 * day timestamps exactly or comparing them with a reference time.
 */
package fr.fenroren.cineday.collections;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;

import java.util.ArrayList;
import java.util.Date;

public class FilmInfo implements InfoInterface {

	/**
	 * Textual identifier, kept apart from the integer externalId.
	 */
	private String id;
	
	private int externalId;
	
	private String nom;
	
	private String nomGenre;
	
	private int nbCritPresse;
	
	private double noteMoyenneCritPresse;
	
	private String photoUrl;
	
	private String textDesc;
	
	private long datesortie;
	
	private String realisateur;
	
	private String acteurs;
	
	private String nationalite;
	
	private int duree;
	
	/**
	 * Null until setHoraires is called; while null, getHorairesFromJour and getNextSeance return
	 * null.
	 */
	private ArrayList<JourSeancesInfo> horaires;
	
	/**
	 * Only replaced by a non-null bitmap, see setPhoto.
	 */
	private Bitmap photoByte;
	
	/**
	 * -1 means never loaded and counts as out of date; 0 means never out of date; any other value
	 * is a Date.getTime millisecond stamp.
	 */
	private long dateMaj = -1;
	
	private ArrayList<CritiquePresseInfo> critiquesPresse; 
	
	private ArrayList<PhotoInfo> photoGallery;

	/**
	 * The three preview slots are either set through setPhotoGalleryPreview or copied lazily from
	 * the gallery on first read.
	 */
	private PhotoInfo photoGalleryPreview1;
	
	private PhotoInfo photoGalleryPreview2;
	
	private PhotoInfo photoGalleryPreview3;
	
	/**
	 * The full constructor sets -1 while the empty one leaves 0.
	 */
	private int ecrans;
	
	private String videoId;
	
	/**
	 * The rating fields below are only stored here and filled from outside through their setters.
	 */
	private double noteCineday;
	private double userNote;
	private boolean alreadyNoted;
	private int nbCinedayNotes;
	private boolean noteReady;
	
	/**
	 * Only 10, 12, 16 and 18 map to an icon in getCsaResource.
	 */
	private int csa;
	
	public FilmInfo() {
		dateMaj = -1;
	}
	
	public FilmInfo(String id, int externalId, String nom, String nomGenre,
			int nbCritPresse, double noteMoyenneCritPresse, String photoUrl,
			String textDesc, long datesortie, String realisateur,
			String acteurs, String nationalite, int duree, int csa, String videoId) {
		this.id = id;
		this.externalId = externalId;
		this.nom = nom;
		this.nomGenre = nomGenre;
		this.nbCritPresse = nbCritPresse;
		this.noteMoyenneCritPresse = noteMoyenneCritPresse;
		// An empty URL is stored as null, so hasPicture and later null checks treat a missing
		// photo the same way.
		this.photoUrl = TextUtils.isEmpty(photoUrl) ? null : photoUrl;
		this.textDesc = textDesc;
		this.datesortie = datesortie;
		this.realisateur = realisateur;
		this.acteurs = acteurs;
		this.nationalite = nationalite;
		this.duree = duree;
		// Showtimes are attached later through setHoraires.
		this.horaires = null;
		this.csa = csa;

		// Stamps the creation time in milliseconds, which isDataOutOfDate passes to CinedayTools.
		this.dateMaj = new Date().getTime();
		this.videoId = videoId;
		this.ecrans = -1;
	}
	
	/**
	 * Passes the raw duration integer to Divers.getHMS for formatting.
	 */
	public String getDureeHMS() {
		return Divers.getHMS(duree);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setExternalId(int externalId) {
		this.externalId = externalId;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public void setNomGenre(String nomGenre) {
		this.nomGenre = nomGenre;
	}
	public void setNbCritPresse(int nbCritPresse) {
		this.nbCritPresse = nbCritPresse;
	}
	public void setNoteMoyenneCritPresse(double noteMoyenneCritPresse) {
		this.noteMoyenneCritPresse = noteMoyenneCritPresse;
	}
	public void setUrlPhoto(String urlPhoto) {
		this.photoUrl = urlPhoto;
	}
	public void setTextDesc(String textDesc) {
		this.textDesc = textDesc;
	}
	
	public void setEcrans(int ecrans) {
		this.ecrans = ecrans;
	}

	public void setDatesortie(long datesortie) {
		this.datesortie = datesortie;
	}

	public void setRealisateur(String realisateur) {
		this.realisateur = realisateur;
	}

	public void setActeurs(String acteurs) {
		this.acteurs = acteurs;
	}

	public void setPhotoGallery(ArrayList<PhotoInfo> photoGallery) {
		this.photoGallery = photoGallery;
	}

	public void setNationalite(String nationalite) {
		this.nationalite = nationalite;
	}
	
	/**
	 * Despite its name, this setter writes the duree field.
	 */
	public void setDureeeve(int duree) {
		this.duree = duree;
	}

	public void setDateMaj(long dateMaj) {
		this.dateMaj = dateMaj;
	}
	
	public void setHoraires(ArrayList<JourSeancesInfo> horaires) {
		this.horaires = horaires;
	}
	
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
	public void setCinedayNote(double noteCineday) {
		this.noteCineday = noteCineday;
	}

	public void setUserNote(double userNote) {
		this.userNote = userNote;
	}
	
	public void setAlreadyNoted(boolean alreadyNoted) {
		this.alreadyNoted = alreadyNoted;
	}

	public void setNbCinedayNotes(int nbCinedayNotes) {
		this.nbCinedayNotes = nbCinedayNotes;
	}
	
	public void setNoteReady(boolean noteReady) {
		this.noteReady = noteReady;
	}

	public void setCritiquePresse(ArrayList<CritiquePresseInfo> critique) {
		this.critiquesPresse = critique;
	}

	public void setCsa(int csa) {
		this.csa = csa;
	}
	
	public String getId() {
		return id;
	}
	
	public int getExternalId() {
		return externalId;
	}

	public String getNom() {
		return nom;
	}

	public String getNomGenre() {
		return nomGenre;
	}

	public String getTextDesc() {
		return textDesc;
	}

	public String getNationalite() {
		return nationalite;
	}
	
	public int getDuree() {
		return duree;
	}
	
	public long getDateMaj() {
		return dateMaj;
	}
	
	public ArrayList<JourSeancesInfo> getHoraires() {
		return horaires;
	}

	public ArrayList<PhotoInfo> getPhotoGallery() {
		return photoGallery;
	}

	public String getActeurs() {
		return acteurs;
	}
	
	public String getRealisateur() {
		return realisateur;
	}
	
	public long getDatesortie() {
		return datesortie;
	}
	
	public int getEcrans() {
		return ecrans;
	}
	
	public int getNbCritPresse() {
		return nbCritPresse;
	}

	public double getNoteMoyenneCritPresse() {
		return noteMoyenneCritPresse;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getVideoId() {
		return videoId;
	}
	
	public double getCinedayNote() {
		return noteCineday;
	}

	public double getUserNote() {
		return userNote;
	}
	
	public boolean isAlreadyNoted() {
		return alreadyNoted;
	}

	public int getNbCinedayNotes() {
		return nbCinedayNotes;
	}
	
	public boolean isNoteReady() {
		return noteReady;
	}

	public ArrayList<CritiquePresseInfo> getCritiquePresse() {
		return critiquesPresse;
	}

	public int getCsa() {
		return csa;
	}
	
	public Bitmap getPhoto() {
		return photoByte;
	}
	
	public void setPhoto(Bitmap thumb) {
		// A null bitmap is ignored, so an already cached picture is never cleared through this
		// method.
		if (thumb != null) {
			this.photoByte = thumb;
		}
	}
	
	public String getDateSortieFomatted() {
		return Divers.getDateDDMMYYYY(datesortie);
	}

	
	/**
	 * For example, dateMaj 0 returns false, -1 returns true, and a real stamp is delegated to
	 * CinedayTools.isOutOfDate.
	 */
	public boolean isDataOutOfDate() {
		boolean ret = false;
		if (dateMaj != 0){
			if (dateMaj == -1) {
				ret = true;
			} else {
				ret = CinedayTools.isOutOfDate(dateMaj);
			}
		}
		return ret;
	}
	
	/**
	 * Orders outside 1 to 3 fall through the switch and change nothing.
	 */
	public void setPhotoGalleryPreview(PhotoInfo photoGalleryPreview, int order) {
		switch (order) {
		case 1:
			this.photoGalleryPreview1 = photoGalleryPreview;
			break;
		case 2:
			this.photoGalleryPreview2 = photoGalleryPreview;
			break;
		case 3:
			this.photoGalleryPreview3 = photoGalleryPreview;
			break;
		}
	}
	
	public PhotoInfo getPhotoGalleryPreview(int order) {
		PhotoInfo ret = null;
		
		// The gallery must hold at least order entries; order 2 with one photo returns null. Order
		// 0 or a negative value passes this check but matches no case, so it also returns null.
		if (this.photoGallery != null && this.photoGallery.size() >= order) {
			switch (order) {
			case 1:
				// Once filled, a slot keeps its photo even if the gallery list is replaced later.
				if (this.photoGalleryPreview1 == null) {
					this.photoGalleryPreview1 = this.photoGallery.get(0);
				}
				ret = this.photoGalleryPreview1;
				break;
			case 2:
				if (this.photoGalleryPreview2 == null) {
					this.photoGalleryPreview2 = this.photoGallery.get(1);
				}
				ret = this.photoGalleryPreview2;
				break;
			case 3:
				if (this.photoGalleryPreview3 == null) {
					this.photoGalleryPreview3 = this.photoGallery.get(2);
				}
				ret = this.photoGalleryPreview3;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Gets the showtimes of the specified date.
	 * @param timestampDate timestamp of the date.
	 * @return requested JourSeancesInfo or null.
	 */
	public JourSeancesInfo getHorairesFromJour(long timestampDate) {
		// Returns the first day whose timestamp equals the argument exactly, so the caller must
		// use the same units and day boundary as the stored values.
		if (this.horaires != null) {
			for (JourSeancesInfo j : this.horaires) {
				if (j.getTimestampDate() == timestampDate) {
					return j;
				}
			}
		}
		return null;
	}

	/** Checks if current film has picture. **/
	public boolean hasPicture() {
		return !TextUtils.isEmpty(this.photoUrl);
	}
	
	/** Computes movie thumbnail url. **/
	public String generatePhotoUrl() {
		// Passes the stored URL unchanged, which may be null when the film has no picture.
		return WednesdayReceiver.getPhotoUrl(PhotoType.PHOTO_COVER_FILM, this.photoUrl);
	}
	
	/** Gets resource id according to film CSA (0 no CSA). **/
	public int getCsaResource() {
		// Any other value, including 0, returns 0, meaning no icon.
		int ret = 0;
		switch (this.csa) {
			case 10: {
				ret = R.drawable.ic_csa_10;
				break;
			}
			case 12: {
				ret = R.drawable.ic_csa_12;
				break;
			}
			case 16: {
				ret = R.drawable.ic_csa_16;
				break;
			}
			case 18: {
				ret = R.drawable.ic_csa_18;
				break;
			}
		}
		return ret;
	}
	/** Gets next seance date for film. **/
	public String getNextSeance(Context context, long now) {
		// The first day in list order whose timestamp exceeds now wins, so now must be in the same
		// units as the stored timestamps. For example, with day stamps in seconds, now must be in
		// seconds too.
		if (this.horaires != null) {
			for (JourSeancesInfo j : this.horaires) {
				if (j.getTimestampDate() > now) {
					// The timestamp is multiplied by 1000L as a long before formatting by Divers.
					return Divers.getDateDJJ(context, j.getTimestampDate() * 1000L);
				}
			}
		}
		return null;
	}
	
	/** Checks if current film can be played. **/
	public boolean canPlayVideo() {
		// Requires both connectivity, as reported by WednesdayReceiver, and a non-empty trailer
		// id.
		return WednesdayReceiver.isOnline() && !TextUtils.isEmpty(this.videoId);
	}
}
