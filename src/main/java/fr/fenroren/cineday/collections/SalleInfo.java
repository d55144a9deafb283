/*
 * Holds one theater's details (identity, name, address, coordinates, coupon flag, accessibility,
 * favorite timestamp) plus its list of films on show, and answers display questions from them.
 * Coordinates begin at the NOT_INIT sentinel and can each be set only once, which haveLatAndLong
 * and the E6 getters rely on. Setting the programmation stamps the update time, and the film
 * lookups and reordering all search that same list by film id. The static search scans many
 * theaters for one film.
 */
package fr.fenroren.cineday.collections;

import android.text.TextUtils;

import fr.fenroren.cineday.tools.Divers;

import java.util.ArrayList;
import java.util.Date;

public class SalleInfo implements InfoInterface {

    /**
     * Zero by default; isFavorite treats any positive value as favorite.
     */
    private long favoriteDate;
    private boolean coupon;
    private String nom;
    private String id;
    private ArrayList<FilmInfo> programmationFilms;
    /**
     * Stays -1 until setProgrammationFilms records the current time in milliseconds.
     */
    private long programationUpdateDate = -1;
    /**
     * Starts at NOT_INIT so the write-once setters accept the first real value.
     */
    private double wgsLat = NOT_INIT;
    private double wgsLon = NOT_INIT;
    private String adresseFull;
    /**
     * Takes the HANDICAPED_* codes; the constructors that don't set it leave 0, which equals
     * HANDICAPED_NO.
     */
    private int handicaped;

    /**
     * Sentinel for an unset coordinate, compared exactly in the setters and haveLatAndLong.
     */
    public static final double NOT_INIT = 999999999;

    public final static int HANDICAPED_YES = 1;
    public final static int HANDICAPED_NO = 0;
    public final static int HANDICAPED_UNKNOW = -1;

    public SalleInfo() {
    }

    public SalleInfo(String id, String nom, double wgsLat, double wgsLon, String adresseFull, boolean coupon, int handicaped) {
        this.id = id;
        this.nom = nom;
        this.coupon = coupon;
        this.handicaped = handicaped;
        this.adresseFull = adresseFull;
        // Routed through the setter, so passing NOT_INIT leaves the coordinate unset.
        setWgsLat(wgsLat);
        setWgsLon(wgsLon);
    }

    public SalleInfo(String id) {
        this.id = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setFavoriteDate(long favoriteDate) {
        this.favoriteDate = favoriteDate;
    }

    public void setCoupon(boolean coupon) {
        this.coupon = coupon;
    }

    public void setProgrammationUpdateDate(long programationUpdateDate) {
        this.programationUpdateDate = programationUpdateDate;
    }

    public void setAdresseFull(String addresseFull) {
        this.adresseFull = addresseFull;
    }

    public void setHandicaped(int handicaped) {
        this.handicaped = handicaped;
    }

    public void setWgsLat(double wgsLat) {
        // Write-once: after a first real value (say 48.85), later calls are ignored, and NOT_INIT
        // never overwrites anything.
        if (this.wgsLat == NOT_INIT && wgsLat != NOT_INIT) {
            this.wgsLat = wgsLat;
        }
    }

    public void setWgsLon(double wgsLon) {
        if (this.wgsLon == NOT_INIT && wgsLon != NOT_INIT) {
            this.wgsLon = wgsLon;
        }
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public double getWgsLat() {
        return wgsLat;
    }

    public double getWgsLon() {
        return wgsLon;
    }

    public ArrayList<FilmInfo> getProgrammationFilms() {
        return programmationFilms;
    }

    public long getFavoriteDate() {
        return favoriteDate;
    }

    public boolean getCoupon() {
        return coupon;
    }

    /**
     * Degrees scaled to integer micro-degrees and truncated, e.g. 48.856613 becomes 48856613;
     * meaningful only when haveLatAndLong is true.
     */
    public int getWgsLatE6() {
        return (int) (wgsLat * 1E6);
    }

    public int getWgsLonE6() {
        return (int) (wgsLon * 1E6);
    }

    public long getProgrammationUpdateDate() {
        return programationUpdateDate;
    }

    public String getAdresseFull() {
        return adresseFull;
    }

    public int getHandicaped() {
        return handicaped;
    }

    public void setProgrammationFilms(ArrayList<FilmInfo> programmationFilms) {
        // The time is taken even when the new list is null.
        programationUpdateDate = (new Date()).getTime();
        this.programmationFilms = programmationFilms;
    }

    public String getAdresseComplete() {
        // Null and empty both come back as "", so callers never receive null.
        if (TextUtils.isEmpty(adresseFull)) {
            return "";
        } else {
            return adresseFull;
        }
    }

    /**
     * The result is read as meters by getDistanceFormated.
     */
    public int getDistance() {
        return Divers.getDistanceFromMe(this.wgsLat, this.wgsLon);
    }

    public String getDistanceFormated() {
        String toDisplay = "";
        int distanceInMeter = getDistance();

        // 12345 gives "12 km", 2340 gives "2.3 km", 450 gives "450 m", and zero or less gives "".
        // String.format uses the default locale, so the decimal separator may be a comma.
        if (distanceInMeter >= 10000) {
            double distance = (double) distanceInMeter / 1000;
            toDisplay = String.format("%.0f km", distance);
        } else if (distanceInMeter >= 1000) {
            double distance = (double) distanceInMeter / 1000;
            toDisplay = String.format("%.1f km", distance);
        } else if (distanceInMeter > 0) {
            toDisplay = distanceInMeter + " m";
        }

        return toDisplay;
    }

    public boolean isFavorite() {
        return (favoriteDate > 0);
    }

    /**
     * Moves the first film whose id matches to index 0 and shifts the rest down, changing the list
     * in place; no match, a null list or a null id leaves it unchanged.
     */
    public void moveFilmInProgrammationToTop(String filmId) {
        if ((programmationFilms != null) && (filmId != null)) {
            FilmInfo preferedFilm;

            for (int i = 0; i < programmationFilms.size(); i++) {
                preferedFilm = programmationFilms.get(i);

                // Every film in the list needs a non-null id, or this call throws.
                if (preferedFilm.getId().equals(filmId)) {
                    programmationFilms.remove(i);
                    programmationFilms.add(0, preferedFilm);
                    return;
                }
            }
        }
    }

    public boolean haveLatAndLong() {
        return ((wgsLat != NOT_INIT) && (wgsLon != NOT_INIT));
    }

    /**
     * Returns the first film with this id, or null when none matches or no programmation is set.
     */
    public FilmInfo getFilmInfoFromFilmID(String filmID) {
        if (programmationFilms != null) {
            for (FilmInfo film : programmationFilms) {
                if (film.getId().equals(filmID)) {
                    return film;
                }
            }
        }

        return null;
    }

    /*
    Returns the theaters whose programmation contains the given film.
     */
    public static ArrayList<SalleInfo> searchFilmFromProgrammation(ArrayList<SalleInfo> tmp, String filmId) {
        // Null input gives null, not an empty list.
        ArrayList<SalleInfo> salleInfoList = null;

        if (tmp != null) {
            salleInfoList = new ArrayList<SalleInfo>();

            for (SalleInfo salleInfo : tmp) {
                ArrayList<FilmInfo> prog = salleInfo.getProgrammationFilms();

                if ((prog != null) && (prog.size() > 0)) {
                    for (FilmInfo filmInfo : prog) {
                        // The scan doesn't stop at a match, so a theater listing the same film
                        // twice is added twice.
                        if (filmInfo.getId().equals(filmId)) {
                            salleInfoList.add(salleInfo);
                        }
                    }
                }
            }
        }

        return salleInfoList;
    }


    /**
     * HANDICAPED_UNKNOW counts as false, the same as HANDICAPED_NO.
     */
    public boolean isHandicaped() {
        return (handicaped == HANDICAPED_YES);
    }
}
