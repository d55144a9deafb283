/*
 * Caches the app's cinema data in an SQLite database: films with their photo galleries and press
 * reviews, cinemas (salles) with a favourite date, the programming rows that tie a film to a
 * cinema with per-day showtimes, and result pages that remember which films or cinemas a query
 * returned. The constructor opens the database once into mDb, and every data method afterwards
 * goes through that handle, so onDestroy must be the last call. Writers merge incoming objects
 * with rows already stored, then link them to a page id taken from insertOrUpdatePageInfoStatus or
 * getPageInfo. List readers join back through the T_PAGES_FILMS or T_PAGES_SALLES link tables
 * using the same type, category and search key. Batch inserts open one transaction and call the
 * insert helpers with their own transaction turned off, so the batch commits or rolls back as a
 * whole.
 */
package fr.fenroren.cineday.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import fr.fenroren.cineday.Config;
import fr.fenroren.cineday.collections.CritiquePresseInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.JourSeancesInfo;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.cineday.collections.ProgInfo;
import fr.fenroren.cineday.collections.SalleDistanceComparator;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.d4m.tools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Class gérant la BDD SQLite
 * C'est la classe date access object (DAO)
 */
public class DbManager extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; when the database is opened directly from external storage in
     * openDataBase, this number is not checked on that path.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Used both by SQLiteOpenHelper in app storage and as the file name created under the
     * external-storage folder in openDataBase.
     */
    private static final String DATABASE_NAME = "orange-cineday-12032015.db";
    /**
     * The one open handle every query and write of this class uses; set by openDataBase and set to
     * null by onDestroy, after which the data methods have no handle to work on.
     */
    private SQLiteDatabase mDb;
    /**
     * Read only in getHorairesFromProgId to build JourSeancesInfo objects; it is assigned after
     * openDataBase returns, which works because opening and onCreate never read it.
     */
    private Context mContext;

    /**
     * Opens the database at once, so building a DbManager may create the schema through onCreate
     * or, with Config.DB_DROP_TABLES_ON_START set, wipe and rebuild it.
     */
    public DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDb = openDataBase();
        mContext = context;
    }

    /**
     * Deletes unfinished pages before closing, because purgeDatabase needs mDb still open; the
     * order of these two steps must stay.
     */
    public void onDestroy() {
        purgeDatabase();
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
        mDb = null;
    }

    /**
     * Builds the whole schema in one transaction; if any statement throws, the exception is only
     * printed and endTransaction rolls back every statement, so either all tables exist or none
     * do. Called by SQLiteOpenHelper for a new internal database and directly by openDataBase for
     * a new external file or a forced rebuild.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // FLM_ID is a text primary key; programming, gallery, review and page-link rows all
            // refer to a film by this value.
            db.execSQL("CREATE TABLE T_FILMS "
                    + "(FLM_ID NVARCHAR(50) NOT NULL PRIMARY KEY,"
                    + "FLM_TITRE NVARCHAR(100) NOT NULL,"
                    + "FLM_GENRE NVARCHAR(100) ,"
                    + "FLM_NB_PRESSE INTEGER ,"
                    + "FLM_MOY_PRESSE DOUBLE(2) ,"
                    + "FLM_URL_PHOTO NVARCHAR(200) ,"
                    + "FLM_TEXT_DESC NVARCHAR(500) ,"
                    + "FLM_ECRANS INTEGER ,"
                    + "FLM_DATE_SORTIE BIGINT ,"
                    + "FLM_REALISATEUR NVARCHAR(100) ,"
                    + "FLM_ACTEURS NVARCHAR(500) ,"
                    + "FLM_NATIONALITE NVARCHAR(50) ,"
                    + "FLM_DUREE INTEGER ,"
                    + "FLM_DATE_MAJ BIGINT ,"
                    + "FLM_NOTE DOUBLE(2),"
                    + "FLM_USER_NOTE DOUBLE(2),"
                    + "FLM_ALREADY_NOTED INTEGER,"
                    + "FLM_NB_CINEDAY_NOTES INTEGER,"
                    + "FLM_NOTE_READY INTEGER DEFAULT 0, "
                    + "FLM_CSA INTEGER DEFAULT 0, "
                    + "FLM_EXTERNAL_ID NVARCHAR(50), "
                    + "FLM_VIDEO_ID NVARCHAR(10) "
                    + ");");

            // No primary key, so a film can own any number of photos; insertPhotoGallery replaces
            // them as a set per film.
            db.execSQL("CREATE TABLE T_GALLERY (" +
                    "GAL_FILM_ID NVARCHAR(50) ," +
                    "GAL_PHOTO_URL NVARCHAR(255) ," +
                    "GAL_PHOTO_LEGEND NVARCHAR(150) ," +
                    "GAL_PHOTO_COPYRIGHT NVARCHAR(100) " +
                    ");");
            db.execSQL("CREATE INDEX GAL_FILM_IDX ON T_GALLERY(GAL_FILM_ID);");

            // SAL_DATE_FAVORIS holds -1 for a non-favourite and a time in milliseconds for a
            // favourite; SAL_DATE_PROG stays -1 until programming is stored for the cinema.
            db.execSQL("CREATE TABLE T_SALLES"
                    + "(SAL_ID NVARCHAR(50) NOT NULL PRIMARY KEY,"
                    + "SAL_NOM NVARCHAR(100),"
                    + "SAL_LATITUDE DOUBLE,"
                    + "SAL_LONGITUDE DOUBLE,"
                    + "SAL_ADRESSE_FULL NVARCHAR(500),"
                    + "SAL_DATE_FAVORIS LONG DEFAULT -1,"                     // -1 si pas favoris, sinon date de mise en favoris
                    + "SAL_COUPON INTEGER DEFAULT 0,"
                    + "SAL_DATE_PROG LONG DEFAULT -1, "
                    + "SAL_HANDICAP INTEGER DEFAULT 0 "
                    + ");");

            // Links a result page to the cinemas it returned; no own key, the pair index below
            // keeps it unique.
            db.execSQL("CREATE TABLE T_PAGES_SALLES("
                    + "PGS_PAGES_ID INTEGER,"
                    + "PGS_SALLES_ID NVARCHAR(50)"
                    + ");");

            // Makes the replace in insertPagesSalles overwrite an existing page/cinema pair
            // instead of adding a duplicate.
            db.execSQL("CREATE UNIQUE INDEX PGS_UNIQUE_IDX ON T_PAGES_SALLES(PGS_PAGES_ID,PGS_SALLES_ID);");

            // PROG_PK is the value T_SEANCES.SEANC_PROG_ID points at; the trigger created below
            // deletes a programming row's seances along with it.
            db.execSQL("CREATE TABLE T_PROGRAMMATION("
                    + "PROG_PK INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "PROG_FILM_ID NVARCHAR(50), "
                    + "PROG_SALLE_ID NVARCHAR(50)"
                    + ");");

            // At most one programming row per film and cinema, which is also why getProg reads
            // only the first row.
            db.execSQL("CREATE UNIQUE INDEX PROG_UNIQUE_IDX ON T_PROGRAMMATION(PROG_FILM_ID,PROG_SALLE_ID);");
            db.execSQL("CREATE INDEX PROG_FILM_ID ON T_PROGRAMMATION(PROG_FILM_ID);");
            db.execSQL("CREATE INDEX PROG_SALLE_ID ON T_PROGRAMMATION(PROG_SALLE_ID);");

            // Séances de chaque programmation
            db.execSQL("CREATE TABLE T_SEANCES("
                    + "SEANC_PROG_ID INTEGER,"
                    + "SEANC_TYPE NVARCHAR(5),"
                    + "SEANC_DATE LONG,"
                    + "SEANC_HORAIRES NVARCHAR(50)"
                    + ");");
            // Serves the SEANC_PROG_ID lookup in getHorairesFromProgId and the delete run by the
            // trigger.
            db.execSQL("CREATE INDEX SEANC_PROG_IDX ON T_SEANCES(SEANC_PROG_ID);");

            // Trigger qui supprime les séances d'une programmation quand celle-ci est supprimée
            db.execSQL("CREATE TRIGGER TG_DEL_PROG DELETE ON T_PROGRAMMATION BEGIN DELETE FROM T_SEANCES WHERE T_SEANCES.SEANC_PROG_ID=old.PROG_PK; END;");

            // Reviews get an autoincrement key and no unique index on other columns, so every
            // replace in insertCritiquePresseList adds a row.
            db.execSQL("CREATE TABLE T_CRITIQUES("
                            + "CRIT_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "CRIT_FILM_ID NVARCHAR(50),"
                            + "CRIT_PRESSE NVARCHAR(100),"
                            + "CRIT_JOURNALISTE NVARCHAR(100),"
                            + "CRI_NOTE INTEGER "
                            + ");"
            );
            // Serves the per-film delete and read of reviews.
            db.execSQL("CREATE INDEX CRIT_FILM_IDX ON T_CRITIQUES(CRIT_FILM_ID);");

            // PGE_CURRENT_PAGE -> numéro de la page courante
            // PGE_MAX_PAGE -> n° de page la plus haute atteinte
            // SEARCH_KEY est l'id de film ou l'id de salle
            db.execSQL("CREATE TABLE T_PAGES("
                            + "PGE_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "PGE_DATE_MAJ LONG,"
                            + "PGE_STATUS INTEGER DEFAULT (" + PageInfo.PagesStatus.QUERY_RUNNING.getValue() + "), "
                            + "PGE_TYPE INTEGER, "
                            + "PGE_CATEGORY INTEGER,"
                            + "PGE_CURRENT_PAGE INTEGER,"
                            + "PGE_MAX_PAGE INTEGER,"
                            + "PGE_SEARCH_KEY NVARCHAR(100),"
                            + "PGE_LATITUDE DOUBLE,"
                            + "PGE_LONGITUDE DOUBLE,"
                            + "PGE_PARTIAL INTEGER DEFAULT 0);"
            );

            // Because PGE_ID is part of this key, the index accepts several pages with the same
            // type, category and search key; insertOrUpdatePageInfoStatus keeps one per
            // combination by looking the row up before inserting.
            db.execSQL("CREATE UNIQUE INDEX PGE_UNIQUE_IDX ON T_PAGES(PGE_ID,PGE_TYPE,PGE_CATEGORY,PGE_SEARCH_KEY);");
            // Matches the filter that getPageInfo and the list readers apply first.
            db.execSQL("CREATE INDEX PGE_TYPE_CATEGORY_IDX ON T_PAGES(PGE_TYPE,PGE_CATEGORY);");

            // PGF_PK grows with each link, giving the order used by ORDER BY PGF_PK in
            // getFilmInfoList.
            db.execSQL("CREATE TABLE T_PAGES_FILMS("
                            + "PGF_PK INTEGER PRIMARY KEY ASC AUTOINCREMENT,"
                            + "PGF_PAGES_ID INTEGER,"
                            + "PGF_FILMS_ID INTEGER);"
            );
            // With this index, a replace on an existing page/film pair deletes the old row and
            // inserts a new one with a higher PGF_PK, so a re-linked film moves to the end of the
            // page order.
            db.execSQL("CREATE UNIQUE INDEX PGF_UNIQUE_IDX ON T_PAGES_FILMS(PGF_PAGES_ID,PGF_FILMS_ID);");

            // Marked successful only after every CREATE has run.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty: when DATABASE_VERSION rises, SQLiteOpenHelper calls this and the stored tables stay
     * as they are; a new schema only appears through onCreate on a new file or through the
     * drop-and-create path in openDataBase.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops all nine tables in one transaction; their indexes and the trigger go with them in
     * SQLite, and the caller must run onCreate afterwards, as openDataBase does.
     */
    public void dropAllTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS T_FILMS");
            db.execSQL("DROP TABLE IF EXISTS T_GALLERY");
            db.execSQL("DROP TABLE IF EXISTS T_PROGRAMMATION");
            db.execSQL("DROP TABLE IF EXISTS T_SALLES");
            db.execSQL("DROP TABLE IF EXISTS T_PAGES");
            db.execSQL("DROP TABLE IF EXISTS T_PAGES_FILMS");
            db.execSQL("DROP TABLE IF EXISTS T_PAGES_SALLES");

            db.execSQL("DROP TABLE IF EXISTS T_CRITIQUES");
            db.execSQL("DROP TABLE IF EXISTS T_SEANCES");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ouvre la BDD et renvoie l'objet mDb pour réaliser toutes les opérations
     *
     * @return mDb
     * @throws android.database.SQLException
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        // With DB_IS_ON_SD the file lives under Android/data/fr.fenroren.cineday/db on external
        // storage; when that storage is not mounted the helper's internal database is used
        // instead.
        if (Config.DB_IS_ON_SD) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Needed because openOrCreateDatabase bypasses the helper, so the schema is
                // created here by hand, and only for a file that did not exist before.
                boolean dbJustCreated = false;
                String mTempDirectory = Environment.getExternalStorageDirectory()
                        + "/Android/data/fr.fenroren.cineday/db/";
                File dir = new File(mTempDirectory);
                // The result of mkdirs is ignored; it returns false when the folder already
                // exists, which is the usual case after the first run.
                dir.mkdirs();
                if (!new File(mTempDirectory, DATABASE_NAME).exists()) {
                    try {
                        new File(mTempDirectory, DATABASE_NAME).createNewFile();
                        // Set only after createNewFile returns; an exception leaves the flag
                        // false.
                        dbJustCreated = true;
                    } catch (Exception e) {
                    }
                }
                mDb = SQLiteDatabase.openOrCreateDatabase(new File(mTempDirectory, DATABASE_NAME), null);
                if (dbJustCreated) {
                    onCreate(mDb);
                }
            } else {
                // getWritableDatabase opens or creates the file in app storage and calls onCreate
                // or onUpgrade itself.
                mDb = this.getWritableDatabase();
            }
        } else {
            mDb = this.getWritableDatabase();
        }

        // When this flag is set, every start wipes all cached data, favourites included, and
        // rebuilds empty tables.
        if (Config.DB_DROP_TABLES_ON_START) {
            this.dropAllTables(mDb);
            this.onCreate(mDb);
        }

        return mDb;
    }

    /**
     * Removes every page whose status is anything but QUERY_OK, for example one still at the
     * column default QUERY_RUNNING; its link rows stay, but the readers join through T_PAGES so
     * they no longer return them.
     */
    private void purgeDatabase() {
        // On supprime les pages dont la requête ne s'est pas terminée correctement
        try {
            mDb.delete("T_PAGES", "PGE_STATUS<>?", new String[]{PageInfo.PagesStatus.QUERY_OK.getValueString()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ---------------------------------FILMS---------------------------------- //

    public FilmInfo getFilmInfoById(String filmId) {
        // Returns the film with its photo gallery, or null when no row matches or the query
        // throws; reviews and showtimes are not loaded here. The column indexes read below follow
        // the order of this SELECT list.
        String query = "SELECT FLM_ID, FLM_TITRE, FLM_GENRE, FLM_URL_PHOTO, FLM_TEXT_DESC, FLM_ECRANS, FLM_DATE_SORTIE, "
                + "FLM_REALISATEUR, FLM_ACTEURS, FLM_NATIONALITE, FLM_DUREE, FLM_DATE_MAJ, FLM_NB_PRESSE, FLM_MOY_PRESSE, "
                + "FLM_NOTE, FLM_USER_NOTE, FLM_ALREADY_NOTED, FLM_NB_CINEDAY_NOTES, FLM_NOTE_READY, FLM_CSA, "
                + "FLM_EXTERNAL_ID, FLM_VIDEO_ID FROM T_FILMS"
                + " WHERE FLM_ID=?";

        // String.valueOf on a null id yields the text "null", so a null filmId looks for a film
        // stored under that text instead of failing.
        String[] whereArgs = new String[]{String.valueOf(filmId)};
        Cursor cursor = null;
        FilmInfo filmInfo = null;
        try {
            cursor = mDb.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                filmInfo = new FilmInfo();
                filmInfo.setId(cursor.getString(0));
                filmInfo.setNom(cursor.getString(1));
                filmInfo.setNomGenre(cursor.getString(2));
                filmInfo.setUrlPhoto(cursor.getString(3));
                filmInfo.setTextDesc(cursor.getString(4));
                filmInfo.setEcrans(cursor.getInt(5));
                filmInfo.setDatesortie(cursor.getLong(6));
                filmInfo.setRealisateur(cursor.getString(7));
                filmInfo.setActeurs(cursor.getString(8));
                filmInfo.setNationalite(cursor.getString(9));
                filmInfo.setDureeeve(cursor.getInt(10));
                filmInfo.setDateMaj(cursor.getLong(11));
                filmInfo.setNbCritPresse(cursor.getInt(12));
                filmInfo.setNoteMoyenneCritPresse(cursor.getDouble(13));
                filmInfo.setCinedayNote(cursor.getDouble(14));
                filmInfo.setUserNote(cursor.getDouble(15));
                // Stored as an integer: 0 reads as false, any other value as true.
                filmInfo.setAlreadyNoted((cursor.getInt(16) == 0) ? false : true);
                filmInfo.setNbCinedayNotes(cursor.getInt(17));
                filmInfo.setNoteReady((cursor.getInt(18) == 0) ? false : true);
                filmInfo.setCsa(cursor.getInt(19));

                filmInfo.setExternalId(cursor.getInt(20));
                filmInfo.setVideoId(cursor.getString(21));

                // One extra query per film to attach its gallery.
                filmInfo.setPhotoGallery(getPhotoGalleryForFilm(cursor.getString(0)));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filmInfo;
    }

    /**
     * Films programmed in one cinema, in the order their programming rows were inserted (PROG_PK),
     * each with its showtimes and gallery. Returns an empty list when nothing matches or on error,
     * never null.
     */
    public ArrayList<FilmInfo> getFilmsListBySalle(String salleID) {
        FilmInfo filmInfo;
        ArrayList<FilmInfo> filmInfoList = new ArrayList<>();
        // Same 22 film columns as getFilmInfoById, in the same order, plus PROG_PK at index 22 for
        // the showtime lookup.
        String query = "SELECT FLM_ID, FLM_TITRE, FLM_GENRE, FLM_URL_PHOTO, FLM_TEXT_DESC, FLM_ECRANS, FLM_DATE_SORTIE, "
                + "FLM_REALISATEUR, FLM_ACTEURS, FLM_NATIONALITE, FLM_DUREE, FLM_DATE_MAJ, FLM_NB_PRESSE, FLM_MOY_PRESSE, "
                + "FLM_NOTE, FLM_USER_NOTE, FLM_ALREADY_NOTED, FLM_NB_CINEDAY_NOTES, FLM_NOTE_READY, FLM_CSA, "
                + "FLM_EXTERNAL_ID, FLM_VIDEO_ID, PROG.PROG_PK FROM T_FILMS"
                + " INNER JOIN T_PROGRAMMATION AS PROG"
                + " ON PROG.PROG_FILM_ID=T_FILMS.FLM_ID"
                + " AND PROG.PROG_SALLE_ID=?"
                + " ORDER BY PROG_PK ASC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(salleID)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    filmInfo = new FilmInfo();
                    String filmId = cursor.getString(0);

                    filmInfo.setId(filmId);
                    filmInfo.setNom(cursor.getString(1));
                    filmInfo.setNomGenre(cursor.getString(2));

                    filmInfo.setUrlPhoto(cursor.getString(3));
                    filmInfo.setTextDesc(cursor.getString(4));
                    filmInfo.setEcrans(cursor.getInt(5));
                    filmInfo.setDatesortie(cursor.getLong(6));
                    filmInfo.setRealisateur(cursor.getString(7));
                    filmInfo.setActeurs(cursor.getString(8));
                    filmInfo.setNationalite(cursor.getString(9));
                    filmInfo.setDureeeve(cursor.getInt(10));
                    filmInfo.setDateMaj(cursor.getLong(11));
                    filmInfo.setNbCritPresse(cursor.getInt(12));
                    filmInfo.setNoteMoyenneCritPresse(cursor.getDouble(13));
                    filmInfo.setCinedayNote(cursor.getDouble(14));
                    filmInfo.setUserNote(cursor.getDouble(15));
                    filmInfo.setAlreadyNoted((cursor.getInt(16) == 0) ? false : true);
                    filmInfo.setNbCinedayNotes(cursor.getInt(17));
                    filmInfo.setNoteReady((cursor.getInt(18) == 0) ? false : true);
                    filmInfo.setCsa(cursor.getInt(19));

                    filmInfo.setExternalId(cursor.getInt(20));
                    filmInfo.setVideoId(cursor.getString(21));

                    // Loads the showtimes of this film in this cinema through the programming
                    // row's key.
                    filmInfo.setHoraires(getHorairesFromProgId(cursor.getString(22)));

                    filmInfo.setPhotoGallery(getPhotoGalleryForFilm(filmId));

                    filmInfoList.add(filmInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filmInfoList;
    }

    /**
     * Retourne une liste de films se basant sur une page passée en paramètre
     * Renvoie la liste des films possédant l'idPage en paramètre
     */
    public ArrayList<FilmInfo> getFilmInfoList(PageInfo pageParams) {
        // Films linked to pages of the given type, category and search key; pages with status
        // QUERY_FAILED are left out, pages still running or finished are included.
        FilmInfo filmInfo;
        ArrayList<FilmInfo> filmList = new ArrayList<>();

        String query = "SELECT FLM_ID, FLM_TITRE, FLM_GENRE, FLM_URL_PHOTO, FLM_TEXT_DESC, FLM_ECRANS, FLM_DATE_SORTIE, "
                + "FLM_REALISATEUR, FLM_ACTEURS, FLM_NATIONALITE, FLM_DUREE, FLM_DATE_MAJ, FLM_NB_PRESSE, FLM_MOY_PRESSE, "
                + "FLM_NOTE, FLM_USER_NOTE, FLM_ALREADY_NOTED, FLM_NB_CINEDAY_NOTES, FLM_NOTE_READY, FLM_CSA, "
                + "FLM_EXTERNAL_ID, FLM_VIDEO_ID FROM T_FILMS"
                + " INNER JOIN T_PAGES_FILMS AS PGE_FLM"
                + " ON PGE_FLM.PGF_FILMS_ID=T_FILMS.FLM_ID"
                + " INNER JOIN T_PAGES AS PAGES"
                + " ON PAGES.PGE_ID=PGE_FLM.PGF_PAGES_ID AND PAGES.PGE_STATUS <> " + PageInfo.PagesStatus.QUERY_FAILED.getValueString() + " ";

        String andSearchKey;
        String[] whereArgs = null;
        // An empty or null key becomes IS NULL, because "= ?" never matches a NULL column; a key
        // "123" is bound instead of being written into the SQL text.
        if ("".equals(pageParams.getSearchKey()) || pageParams.getSearchKey() == null) {
            andSearchKey = "IS NULL";
        } else {
            andSearchKey = "= ?";
            whereArgs = new String[]{pageParams.getSearchKey()};
        }
        // Type and category are enum integers written straight into the SQL; only the search key
        // is bound.
        String whereSelect = "WHERE PAGES.PGE_TYPE=" +
                pageParams.getQueryType().getValue() + " AND PAGES.PGE_CATEGORY=" +
                pageParams.getQueryCategory().getValue() + " AND PAGES.PGE_SEARCH_KEY " + andSearchKey + " ";

        // A current page above 0 limits the result to that page; 0 or less merges the films of
        // every matching page, for example pages 1 to 3 of one search.
        if (pageParams.getCurrentPage() > 0) {
            whereSelect += " AND PAGES.PGE_CURRENT_PAGE = " + pageParams.getCurrentPage() + " ";
        }

        query += whereSelect;

        // Keeps the order in which films were linked to the pages.
        query += "ORDER BY PGF_PK ASC";

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    filmInfo = new FilmInfo();
                    String filmId = cursor.getString(0);
                    filmInfo.setId(filmId);
                    filmInfo.setNom(cursor.getString(1));
                    filmInfo.setNomGenre(cursor.getString(2));
                    filmInfo.setUrlPhoto(cursor.getString(3));
                    filmInfo.setTextDesc(cursor.getString(4));
                    filmInfo.setEcrans(cursor.getInt(5));
                    filmInfo.setDatesortie(cursor.getLong(6));
                    filmInfo.setRealisateur(cursor.getString(7));
                    filmInfo.setActeurs(cursor.getString(8));
                    filmInfo.setNationalite(cursor.getString(9));
                    filmInfo.setDureeeve(cursor.getInt(10));
                    filmInfo.setDateMaj(cursor.getLong(11));
                    filmInfo.setNbCritPresse(cursor.getInt(12));
                    filmInfo.setNoteMoyenneCritPresse(cursor.getDouble(13));
                    filmInfo.setCinedayNote(cursor.getDouble(14));
                    filmInfo.setUserNote(cursor.getDouble(15));
                    filmInfo.setAlreadyNoted((cursor.getInt(16) == 0) ? false : true);
                    filmInfo.setNbCinedayNotes(cursor.getInt(17));
                    filmInfo.setNoteReady((cursor.getInt(18) == 0) ? false : true);
                    filmInfo.setCsa(cursor.getInt(19));

                    filmInfo.setExternalId(cursor.getInt(20));
                    filmInfo.setVideoId(cursor.getString(21));

                    filmInfo.setPhotoGallery(getPhotoGalleryForFilm(filmId));

                    filmList.add(filmInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // On error this reader returns null rather than an empty list, so callers must check
            // for it.
            filmList = null;
            e.printStackTrace();
        }

        return filmList;
    }


    /**
     * Ajoute une liste de films dans la base et les rattache à la page pageId
     * Si raz est vrai, les films précédemment rattachés à cette page sont détachés
     */
    public void insertFilmInfoList(int pageId, ArrayList<FilmInfo> filmInfoList, boolean raz) {
        // Nothing is written for an empty list or for pageId -1, the value insertFilmInfo treats
        // as "no page".
        if (filmInfoList.size() == 0 || pageId == -1) {
            return;
        }

        // On rajoute un film et sa table pages
        mDb.beginTransaction();
        try {
            // With raz the page's previous film links are cut first, so the page ends up listing
            // only this batch.
            if (raz) {
                purgePagesFilms(pageId);
            }

            for (FilmInfo filmInfo : filmInfoList) {
                // Runs inside this transaction (its own is turned off) and links the film to the
                // page.
                insertFilmInfoAndPages(filmInfo, pageId);

                ArrayList<CritiquePresseInfo> critiquePresseInfoList = filmInfo.getCritiquePresse();
                // insertCritiquePresseList deletes the film's reviews before inserting, so writing
                // them again here leaves one copy even when insertFilmInfo already stored them; an
                // empty review list keeps the stored ones.
                insertCritiquePresseList(critiquePresseInfoList, filmInfo.getId());
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Single-film insert with its own transaction and no page; returns the film read back after
     * commit.
     */
    public FilmInfo insertFilmInfo(FilmInfo filmInfo) {
        return insertFilmInfo(filmInfo, true, -1, null, true);
    }

    /**
     * For use inside a caller's transaction: merges the film and links it to pageId.
     */
    public FilmInfo insertFilmInfoAndPages(FilmInfo filmInfo, int pageId) {
        return insertFilmInfo(filmInfo, false, pageId, null, false);
    }

    /**
     * For use inside a caller's transaction: merges the film and creates its programming row and
     * showtimes for salleId.
     */
    public FilmInfo insertFilmInfoAndProgammation(FilmInfo filmInfo, String salleId) {
        return insertFilmInfo(filmInfo, false, -1, salleId, false);
    }

    /**
     * Ajoute un film dans la base
     * pageID correspond à identifiant qi fera lien entre le film et la page
     */
    private FilmInfo insertFilmInfo(FilmInfo filmInfo, boolean needObjectReturned, int pageID, String salleID, boolean needTransaction) {
        // Returns the stored film when it existed, the re-read film when needObjectReturned or a
        // page link asked for it, otherwise null for a new film.
        FilmInfo filmInfoRet = null;
        boolean mustInsert = false;
        boolean mustReplace = false;

        if (filmInfo == null) {
            return null;
        }

        if (needTransaction) {
            mDb.beginTransaction();
        }
        try {
            ContentValues ctValue = new ContentValues();

            // Only catalogue columns are put; rating columns (FLM_NOTE and the others set by
            // updateFilmWithExtras) are absent, so an update leaves them as stored.
            ctValue.put("FLM_ID", filmInfo.getId());
            ctValue.put("FLM_TITRE", filmInfo.getNom());
            ctValue.put("FLM_EXTERNAL_ID", filmInfo.getExternalId());
            ctValue.put("FLM_GENRE", filmInfo.getNomGenre());
            ctValue.put("FLM_NB_PRESSE", filmInfo.getNbCritPresse());
            ctValue.put("FLM_MOY_PRESSE", filmInfo.getNoteMoyenneCritPresse());
            ctValue.put("FLM_URL_PHOTO", filmInfo.getPhotoUrl());
            ctValue.put("FLM_TEXT_DESC", filmInfo.getTextDesc());
            ctValue.put("FLM_ECRANS", filmInfo.getEcrans());
            ctValue.put("FLM_DATE_SORTIE", filmInfo.getDatesortie());
            ctValue.put("FLM_REALISATEUR", filmInfo.getRealisateur());
            ctValue.put("FLM_ACTEURS", filmInfo.getActeurs());
            ctValue.put("FLM_NATIONALITE", filmInfo.getNationalite());
            ctValue.put("FLM_DUREE", filmInfo.getDuree());
            ctValue.put("FLM_DATE_MAJ", filmInfo.getDateMaj());
            ctValue.put("FLM_CSA", filmInfo.getCsa());

            // The existence check also loads the stored gallery; its dateMaj and video id drive
            // the decision below.
            filmInfoRet = getFilmInfoById(filmInfo.getId());
            if (filmInfoRet == null) {
                // FLM_VIDEO_ID is put on insert and on update. On update, an empty new id is
                // replaced below by the stored value, so the old id stays.
                ctValue.put("FLM_VIDEO_ID", filmInfo.getVideoId());
                mustInsert = true;
            } else {
                ctValue.put("FLM_VIDEO_ID", filmInfo.getVideoId());
                // Only newer data replaces a stored film: stored dateMaj 100 with incoming 200
                // updates, incoming 100 or 50 does not.
                if (filmInfo.getDateMaj() > filmInfoRet.getDateMaj()) {
                    mustReplace = true;
                }

                // On conserve le video ID déjà en base si le nouveau est vide
                if (TextUtils.isEmpty(filmInfo.getVideoId()) && !TextUtils.isEmpty(filmInfoRet.getVideoId())) {
                    ctValue.put("FLM_VIDEO_ID", filmInfoRet.getVideoId());
                    // This alone forces an update: with equal dateMaj, an empty incoming video id
                    // and a stored one, the incoming fields are written with the stored video id
                    // kept.
                    mustReplace = true;
                }
            }

            // When neither flag is set, for example same dateMaj and a non-empty video id, the
            // T_FILMS row is left untouched.
            if (mustInsert) {
                // On enregistre le film que si c'est sa première insertion
                mDb.insert("T_FILMS", null, ctValue);
            } else if (mustReplace) {
                mDb.update("T_FILMS", ctValue, "FLM_ID=?", new String[]{String.valueOf(filmInfo.getId())});
            }

            // The gallery is replaced whatever the flags, unless the incoming gallery is empty.
            insertPhotoGallery(filmInfo);

            // getCritiquePresse() is dereferenced here, so it must not return null; a new film
            // gets its reviews, a replaced film has them deleted and rewritten, an unchanged film
            // keeps the stored ones, and an empty list never deletes.
            if (mustInsert) {
                if (filmInfo.getCritiquePresse().size() > 0) {
                    ArrayList<CritiquePresseInfo> critiquePresseInfoList = filmInfo.getCritiquePresse();
                    insertCritiquePresseList(critiquePresseInfoList, filmInfo.getId());
                }
            } else if (mustReplace) {
                if (filmInfo.getCritiquePresse().size() > 0) {
                    deleteCritiquePresse(filmInfo.getId());

                    ArrayList<CritiquePresseInfo> critiquePresseInfoList = filmInfo.getCritiquePresse();
                    insertCritiquePresseList(critiquePresseInfoList, filmInfo.getId());
                }
            }

            // Programming is only written when a cinema is given; insertProgrammation skips a
            // film/cinema pair that already has a row.
            if (salleID != null) {
                insertProgrammation(filmInfo.getId(), salleID, filmInfo.getHoraires());
            }

            if (needTransaction) {
                mDb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended before the re-read and the page link, so those run outside
            // it when needTransaction is true and inside the caller's otherwise.
            if (needTransaction) {
                mDb.endTransaction();
            }

            // The public wrapper asks for the film read back after commit, gallery included.
            if (needObjectReturned) {
                filmInfoRet = getFilmInfoById(filmInfo.getId());
            }

            // The link uses the id read back from the database rather than the incoming object.
            if (pageID != -1) {
                if (filmInfoRet == null) {
                    filmInfoRet = getFilmInfoById(filmInfo.getId());
                }
                insertPagesFilms(pageID, filmInfoRet.getId());
            }
        }
        return filmInfoRet;
    }

    /**
     * Removes all reviews of one film; errors are only printed.
     */
    private void deleteCritiquePresse(String filmId) {
        try {
            String where = "CRIT_FILM_ID=?";
            String[] whereArgs = new String[]{filmId};
            mDb.delete("T_CRITIQUES", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Met à jour les informations extrats des films suite à l'appel de la méthode d'extras par la liste des films
     * @param filmsWithExtras la liste des films
     * @return un booléen indiquant si la méthode a été correctement terminée.
     */
    public boolean updateFilmsWithExtras(ArrayList<FilmInfo> filmsWithExtras) {
        // A null list returns false without opening a transaction.
        if (filmsWithExtras == null) {
            return false;
        }
        mDb.beginTransaction();
        try {
            for (FilmInfo filmWithExtras : filmsWithExtras) {
                ContentValues ctValue = new ContentValues();
                // Each film only carries the rating columns built by
                // createContentForUpdatingExtrasInDb.
                ctValue = createContentForUpdatingExtrasInDb(ctValue, filmWithExtras);
                // Rows are matched by FLM_EXTERNAL_ID, not FLM_ID; an external id with no stored
                // film updates 0 rows without error.
                mDb.update("T_FILMS", ctValue, "FLM_EXTERNAL_ID=?",
                        new String[]{String.valueOf(filmWithExtras.getExternalId())});
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here still runs finally, which ends the transaction without success, so
            // every film of the batch is rolled back.
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Met à jour les informations extras d'un film suite à l'appel de l'affichage de la fiche d'un film.
     * @param filmWithExtras le film
     * @return un booléen indiquant si la méthode a été correctement terminée.
     */
    public boolean updateFilmWithExtras(FilmInfo filmWithExtras) {
        // Same as the batch version for one film: false on null input or on error, with the update
        // rolled back.
        if (filmWithExtras == null) {
            return false;
        }
        mDb.beginTransaction();
        try {
            ContentValues ctValue = new ContentValues();
            ctValue = createContentForUpdatingExtrasInDb(ctValue, filmWithExtras);
            mDb.update("T_FILMS", ctValue, "FLM_EXTERNAL_ID=?",
                    new String[]{String.valueOf(filmWithExtras.getExternalId())});
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Fills and returns the same ContentValues passed in.
     */
    private ContentValues createContentForUpdatingExtrasInDb(ContentValues ctValue, FilmInfo filmWithExtras) {
        ctValue.put("FLM_NOTE", filmWithExtras.getCinedayNote());
        ctValue.put("FLM_USER_NOTE", filmWithExtras.getUserNote());
        // Booleans are stored as 1 or 0, the form the readers decode.
        ctValue.put("FLM_ALREADY_NOTED", filmWithExtras.isAlreadyNoted() ? 1 : 0);
        ctValue.put("FLM_NB_CINEDAY_NOTES", filmWithExtras.getNbCinedayNotes());
        ctValue.put("FLM_NOTE_READY", 1); // On notifie que l'on a reçu et traité les infos cinéday pour ce film
        return ctValue;
    }


    // ---------------------------------SALLES---------------------------------- //

    public ArrayList<SalleInfo> getSalleInfoList(PageInfo pageParams) {
        // Cinemas linked to pages of the given type, category and key, excluding QUERY_FAILED
        // pages; unlike the film reader there is no page-number filter, so all matching pages are
        // merged.
        SalleInfo salleInfo;
        ArrayList<SalleInfo> salleList = new ArrayList<>();

        String query = "SELECT SAL_ID, SAL_NOM, SAL_LATITUDE, SAL_LONGITUDE, SAL_ADRESSE_FULL, SAL_DATE_FAVORIS, "
                + "SAL_COUPON, SAL_DATE_PROG, SAL_HANDICAP FROM T_SALLES"
                + " INNER JOIN T_PAGES_SALLES AS PGS_SAL"
                + " ON PGS_SAL.PGS_SALLES_ID=T_SALLES.SAL_ID"
                + " INNER JOIN T_PAGES AS PAGES"
                + " ON PAGES.PGE_ID=PGS_SAL.PGS_PAGES_ID AND PAGES.PGE_STATUS <> " + PageInfo.PagesStatus.QUERY_FAILED.getValueString() + " ";

        String andSearchKey;
        String[] whereArgs = null;
        // Same rule as for films: an empty or null key matches rows whose key IS NULL.
        if ("".equals(pageParams.getSearchKey()) || pageParams.getSearchKey() == null) {
            andSearchKey = "IS NULL";
        } else {
            andSearchKey = "= ?";
            whereArgs = new String[]{pageParams.getSearchKey()};
        }
        String whereSelect = "WHERE PAGES.PGE_TYPE=" +
                pageParams.getQueryType().getValue() + " AND PAGES.PGE_CATEGORY=" +
                pageParams.getQueryCategory().getValue() + " AND PAGES.PGE_SEARCH_KEY " + andSearchKey + " ";

        query += whereSelect;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    salleInfo = mapSalle(cursor);
                    salleList.add(salleInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            salleList = null;
            e.printStackTrace();
        }

        // The result is reordered with SalleDistanceComparator, so the SQL row order does not
        // reach the caller.
        Collections.sort(salleList, new SalleDistanceComparator());
        return salleList;
    }

    /**
     * Cinema row only, without programming; null when absent or on error.
     */
    public SalleInfo getSalleInfoById(String salleId) {
        SalleInfo salleInfo = null;

        String query = "SELECT SAL_ID, SAL_NOM, SAL_LATITUDE, SAL_LONGITUDE, SAL_ADRESSE_FULL, SAL_DATE_FAVORIS, "
                + "SAL_COUPON, SAL_DATE_PROG, SAL_HANDICAP FROM T_SALLES"
                + " WHERE SAL_ID=?";

        String[] whereArgs = new String[]{salleId};
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                salleInfo = mapSalle(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return salleInfo;
    }

    /**
     * Ajout une liste de salles dans la base
     *
     * @param salleInfoList
     */
    public void insertSalleInfoList(int pageId, ArrayList<SalleInfo> salleInfoList, boolean raz, boolean onlyProg, boolean isPartial) {
        // Nothing is written for an empty list or for pageId -1.
        if (salleInfoList.size() == 0 || pageId == -1) {
            return;
        }

        mDb.beginTransaction();
        try {
            if (raz) {
                // With raz the page's previous cinema links are cut first.
                purgePagesSalles(pageId);
            }

            for (SalleInfo salleInfo : salleInfoList) {
                // Only for cinemas that carry programming: their old programming rows are deleted
                // (the trigger removes the seances) and a FILM_PROGRAMMATION page keyed on the
                // cinema id is recorded with status QUERY_OK and the isPartial flag; its own
                // transaction nests inside this one.
                if (salleInfo.getProgrammationFilms() != null && salleInfo.getProgrammationFilms().size() > 0) {
                    mDb.delete("T_PROGRAMMATION", "PROG_SALLE_ID=?", new String[]{salleInfo.getId()});
                    Log.d("Cineday", DbManager.class, "insertSalleInfoList() Purge des vieilles programmation de la salle " + salleInfo.getNom());

                    PageInfo pageParams = new PageInfo(PageInfo.PagesType.TYPE_FILM, PageInfo.PagesCategory.FILM_PROGRAMMATION);
                    pageParams.setSearchKey(salleInfo.getId());
                    pageParams.setIsPartial(isPartial);
                    pageParams.setQueryStatus(PageInfo.PagesStatus.QUERY_OK);
                    insertOrUpdatePageInfoStatus(pageParams, raz);
                }
                // Merges the cinema without its own transaction, rewrites its programming and
                // links it to pageId.
                insertSalleInfo(salleInfo, false, pageId, false, onlyProg);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Passes needObjectReturned false, so the result is the stored cinema as found before writing,
     * or the re-read row when it was new and linked to a page.
     */
    public SalleInfo insertSalleInfoAndPages(SalleInfo salleInfo, int pageId, boolean needTrans, boolean onlyProg) {
        return insertSalleInfo(salleInfo, false, pageId, needTrans, onlyProg);
    }

    /**
     * Attention !!!
     * En cas de mise à jour des informations d'une salle à partir de la programmation, il faut s'assurer au préalable que la salle est déjà en base de données
     * via la méthode getSalleInfoById() !!!
     *
     * @param salleInfo
     * @param needObjectReturned
     * @param pageId
     * @param needTransaction
     * @param onlyProg           Est-ce que l'on rafraichit la programmation de la salle
     * @return
     */
    public SalleInfo insertSalleInfo(SalleInfo salleInfo, boolean needObjectReturned, int pageId, boolean needTransaction, boolean onlyProg) {
        // The result is the stored row before writing, the full programming when
        // needObjectReturned is true, or the re-read row when a page link needs it.
        SalleInfo salleInfoRet = null;

        if (salleInfo == null) {
            return null;
        }

        if (needTransaction) {
            mDb.beginTransaction();
        }

        try {
            // With onlyProg the T_SALLES row is not touched; programming is still rewritten, and
            // the page link then needs the cinema already stored.
            if (!onlyProg) {
                ContentValues ctValue = new ContentValues();

                ctValue.put("SAL_ID", salleInfo.getId());
                ctValue.put("SAL_NOM", salleInfo.getNom());
                ctValue.put("SAL_ADRESSE_FULL", salleInfo.getAdresseFull());
                ctValue.put("SAL_LATITUDE", salleInfo.getWgsLat());
                ctValue.put("SAL_LONGITUDE", salleInfo.getWgsLon());
                ctValue.put("SAL_DATE_FAVORIS", salleInfo.getFavoriteDate());
                ctValue.put("SAL_COUPON", (salleInfo.getCoupon()) ? 1 : 0);
                ctValue.put("SAL_HANDICAP", salleInfo.getHandicaped());

                // When the cinema is already stored, each incoming field that is empty or unknown
                // keeps its stored value.
                salleInfoRet = getSalleInfoById(salleInfo.getId());
                if (salleInfoRet != null) {
                    if (TextUtils.isEmpty(salleInfo.getNom())) {
                        ctValue.put("SAL_NOM", salleInfoRet.getNom());
                    }
                    // On garde les coordonnées en base si les nouvelles ne sont pas renseignées
                    if (salleInfo.getWgsLat() == 9.99999999E08 || salleInfo.getWgsLat() == 0) {
                        // A latitude equal to the sentinel tested above or to 0 counts as missing:
                        // incoming 0 with stored 48.85 keeps 48.85.
                        ctValue.put("SAL_LATITUDE", salleInfoRet.getWgsLat());
                    }
                    if (salleInfo.getWgsLon() == 9.99999999E08 || salleInfo.getWgsLon() == 0) {
                        ctValue.put("SAL_LONGITUDE", salleInfoRet.getWgsLon());
                    }
                    if (TextUtils.isEmpty(salleInfo.getAdresseFull())) {
                        ctValue.put("SAL_ADRESSE_FULL", salleInfoRet.getAdresseFull());
                    }
                    // Once a cinema exists its coupon flag always comes from the stored row; an
                    // incoming coupon only counts for a new cinema.
                    ctValue.put("SAL_COUPON", (salleInfoRet.getCoupon()) ? 1 : 0);
                    // -1 marks an unknown accessibility value, so the stored one is kept.
                    if (salleInfo.getHandicaped() == -1) {
                        ctValue.put("SAL_HANDICAP", salleInfoRet.getHandicaped());
                    }
                    // Favourite and programming dates are copied back, so refreshing a cinema from
                    // search results does not drop its favourite status.
                    ctValue.put("SAL_DATE_FAVORIS", salleInfoRet.getFavoriteDate());
                    ctValue.put("SAL_DATE_PROG", salleInfoRet.getProgrammationUpdateDate());
                }
                // On met à jour la programation si besoin
                if (salleInfo.getProgrammationFilms() != null && salleInfo.getProgrammationFilms().size() > 0) {
                    // A non-empty programming stamps the current time, overriding the stored date
                    // copied above.
                    ctValue.put("SAL_DATE_PROG", new Date().getTime());    // On ajoute la date de mise à jour de la programmation
                }

                // replace deletes the row with the same SAL_ID and inserts this one, so any column
                // missing from ctValue falls back to its default; for a new cinema without
                // programming SAL_DATE_PROG becomes -1.
                mDb.replace("T_SALLES", null, ctValue);
            }

            // Programming is rewritten as a whole: delete all of the cinema's rows (seances follow
            // through the trigger), then insert each film.
            if (salleInfo.getProgrammationFilms() != null && salleInfo.getProgrammationFilms().size() > 0) {
                // On supprime tout d'abord la programmation précédente
                mDb.delete("T_PROGRAMMATION", "PROG_SALLE_ID=?", new String[]{salleInfo.getId()});
                // Each film is merged into T_FILMS and gets a fresh programming row with its
                // showtimes.
                for (FilmInfo filmInfo : salleInfo.getProgrammationFilms()) {
                    insertFilmInfoAndProgammation(filmInfo, salleInfo.getId());
                }
            }

            // On accepte la transaction si tout s'est bien déroulé
            if (needTransaction) {
                mDb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On termine la transaction dans tous les cas sauf si elle a été pilotée de l'exterieur
            if (needTransaction) {
                mDb.endTransaction();
            }

            // Returns the cinema with its full programming as stored after the write.
            if (needObjectReturned) {
                // TODO : gérer si getSalleInfoById est null
                salleInfoRet = getProgrammationInASalle(salleInfo.getId());
            }

            if (pageId != -1) {
                // TODO : gérer si getSalleInfoById est null
                if (salleInfoRet == null) {
                    // A missing row here leaves salleInfoRet null before the link below.
                    salleInfoRet = getSalleInfoById(salleInfo.getId());
                }
                insertPagesSalles(pageId, salleInfoRet.getId());
            }
        }

        return salleInfoRet;
    }

    /**
     * Favourite means SAL_DATE_FAVORIS above 0: setSalleFavorite stores the current time and the
     * unset methods store -1.
     */
    public ArrayList<String> getSallesFavorisIds() {
        ArrayList<String> sallesIdList = new ArrayList<>();

        String query = "SELECT DISTINCT SAL_ID FROM T_SALLES"
                + " WHERE SAL_DATE_FAVORIS > 0";

        // The query runs outside the try, so an error there reaches the caller instead of being
        // printed.
        Cursor cursor = mDb.rawQuery(query, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String salleId;
                    salleId = cursor.getString(0);

                    sallesIdList.add(salleId);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sallesIdList;
    }

    /**
     * Favourite cinemas showing the film, each with its full programming (every film it shows, not
     * only this one), reordered with SalleDistanceComparator; null on error.
     */
    public ArrayList<SalleInfo> getFavoritesSallesForAFilm(String filmId) {
        SalleInfo salleInfo;
        ArrayList<SalleInfo> salleList = new ArrayList<>();

        String query = "SELECT SAL_ID, SAL_NOM, SAL_LATITUDE, SAL_LONGITUDE, SAL_ADRESSE_FULL, SAL_DATE_FAVORIS, "
                + "SAL_COUPON, SAL_DATE_PROG, SAL_HANDICAP FROM T_SALLES"
                + " INNER JOIN T_PROGRAMMATION AS PROG"
                + " ON PROG.PROG_SALLE_ID=T_SALLES.SAL_ID"
                + " AND PROG.PROG_FILM_ID=?"
                + " WHERE SAL_DATE_FAVORIS > 0";
        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(filmId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    salleInfo = mapSalle(cursor);
                    // One programming query per cinema, plus gallery and showtime queries per
                    // film.
                    ArrayList<FilmInfo> filmsList = getFilmsListBySalle(salleInfo.getId());
                    if (salleInfo != null && filmsList != null) {
                        salleInfo.setProgrammationFilms(filmsList);
                    }
                    salleList.add(salleInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            salleList = null;
            e.printStackTrace();
        }

        Collections.sort(salleList, new SalleDistanceComparator());
        return salleList;
    }

    /**
     * Null when the cinema is not stored; getFilmsListBySalle always returns a list, so a stored
     * cinema always gets its programming set, possibly empty.
     */
    public SalleInfo getProgrammationInASalle(String salleId) {
        SalleInfo ret = getSalleInfoById(salleId);
        ArrayList<FilmInfo> filmsList = getFilmsListBySalle(salleId);
        if (ret != null && filmsList != null) {
            ret.setProgrammationFilms(filmsList);
        }
        return ret;
    }

    /**
     * Rebuilds the per-day showtimes of one programming row from T_SEANCES; empty list when none
     * or on error.
     */
    private ArrayList<JourSeancesInfo> getHorairesFromProgId(String progId) {
        ArrayList<JourSeancesInfo> programmation = new ArrayList<>();

        String query = "SELECT SEANC_TYPE, SEANC_DATE, SEANC_HORAIRES FROM T_SEANCES"
                + " WHERE SEANC_PROG_ID=?"
                + " ORDER BY SEANC_DATE";
        // The query runs outside the try, so an error there reaches the caller.
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(progId)});

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int typeColumnIndex = cursor.getColumnIndex("SEANC_TYPE");
                int dateColumnIndex = cursor.getColumnIndex("SEANC_DATE");
                int horairesColumnIndex = cursor.getColumnIndex("SEANC_HORAIRES");
                String currentDate = null;
                JourSeancesInfo horaires = null;
                do {
                    String date = cursor.getString(dateColumnIndex);

                    // Rows sharing a date string are adjacent thanks to ORDER BY SEANC_DATE, so
                    // one JourSeancesInfo is opened per date: rows (d1,VF), (d1,VO), (d2,VF) give
                    // two days, the first with two types.
                    if (!date.equals(currentDate)) {    // On a un nouvelle date à gérer
                        currentDate = date;
                        // mContext is used here, so a DbManager whose context is gone should not
                        // be asked for showtimes.
                        horaires = new JourSeancesInfo(mContext, date);
                        programmation.add(horaires);
                    }

                    horaires.addHoraire(cursor.getString(typeColumnIndex), cursor.getString(horairesColumnIndex));

                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return programmation;
    }

    /**
     * Renvoie la liste des salles mises en favoris
     *
     * @return
     */
    public ArrayList<SalleInfo> getSallesFavorites() {
        // Favourite cinemas in database order, without sorting or programming; errors during
        // reading leave the rows read so far.
        SalleInfo salleInfo;
        ArrayList<SalleInfo> sallesList = new ArrayList<>();

        String query = "SELECT SAL_ID, SAL_NOM, SAL_LATITUDE, SAL_LONGITUDE, SAL_ADRESSE_FULL, SAL_DATE_FAVORIS, "
                + "SAL_COUPON, SAL_DATE_PROG, SAL_HANDICAP FROM T_SALLES"
                + " WHERE SAL_DATE_FAVORIS > 0";
        Cursor cursor = mDb.rawQuery(query, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    salleInfo = mapSalle(cursor);
                    sallesList.add(salleInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sallesList;
    }

    /**
     * Met la salle en favoris tout en la rajoutant dans la base de salle, si elle n'y était pas
     *
     * @param salleInfo
     * @return
     */
    public SalleInfo setSalleFavorite(SalleInfo salleInfo) {
        // The transaction starts before the lookup, so the insert of a new cinema and the
        // favourite update commit together; an existing cinema is not rewritten, only its
        // favourite date changes.
        mDb.beginTransaction();
        String salleId = salleInfo.getId();
        SalleInfo existSalle = getSalleInfoById(salleId);
        if (existSalle == null) {       // On enregistre la salle seulement si elle n'existe pas
            insertSalleInfo(salleInfo, false, -1, false, false);
        }

        try {
            ContentValues ctValue = new ContentValues();
            // The current time in milliseconds is above 0, so the cinema matches the favourite
            // queries; a cinema made favourite later holds a larger value.
            ctValue.put("SAL_DATE_FAVORIS", new Date().getTime());

            String where = "SAL_ID=?";
            String[] whereArgs = new String[]{String.valueOf(salleId)};
            mDb.update("T_SALLES", ctValue, where, whereArgs);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        // Read back after commit, so the caller sees the stored favourite date.
        return getSalleInfoById(salleId);
    }

    /*
     * Met toutes les salles en non favoris
     */
    public boolean unsetAllSallesFavorites() {
        // False only when the update throws; the update is then rolled back.
        boolean ret = true;
        mDb.beginTransaction();
        try {
            ContentValues ctValue = new ContentValues();
            ctValue.put("SAL_DATE_FAVORIS", -1);

            // A null where clause updates every cinema row.
            mDb.update("T_SALLES", ctValue, null, null);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        return ret;
    }

    /*
     * Met à jour une salle pour indiquer qu'il ne s'agit plus d'une salle favoris
     */
    public SalleInfo unsetSalleFavorite(String salleID) {
        // Stores -1, the same value as the column default for a non-favourite.
        mDb.beginTransaction();
        try {
            ContentValues ctValue = new ContentValues();
            ctValue.put("SAL_DATE_FAVORIS", -1);
            String[] whereArgs = new String[]{String.valueOf(salleID)};
            mDb.update("T_SALLES", ctValue, "SAL_ID=?", whereArgs);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        // Null when no cinema has this id.
        return getSalleInfoById(salleID);
    }

    /**
     * Renvoie l'ensemble des salles mises en favoris, et qui ont ce film dans leur programmation
     */
    public ArrayList<SalleInfo> getSalleFavoritesHavingFilm(int filmID) {
        // Favourite cinemas whose programming includes the film, in database order; null on error.
        SalleInfo salleInfo;
        ArrayList<SalleInfo> salleList = new ArrayList<>();

        // The integer filmID is written into the SQL as a quoted text value to compare with the
        // text column PROG_FILM_ID.
        String query = "SELECT SAL_ID, SAL_NOM, SAL_LATITUDE, SAL_LONGITUDE, SAL_ADRESSE_FULL, SAL_DATE_FAVORIS, "
                + "SAL_COUPON, SAL_DATE_PROG, SAL_HANDICAP FROM T_SALLES"
                + " INNER JOIN T_PROGRAMMATION AS PROG"
                + " ON PROG.PROG_SALLE_ID=T_SALLES.SAL_ID"
                + " AND PROG.PROG_FILM_ID=\"" + filmID
                + "\" WHERE SAL_DATE_FAVORIS > 0";
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    salleInfo = mapSalle(cursor);
                    salleList.add(salleInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            salleList = null;
            e.printStackTrace();
        }
        return salleList;
    }

    // --------------------------------PROGRAMMATION---------------------------------- //

    /**
     * Renvoie la programmation d'un film donné dans une salle donnée
     */
    private ProgInfo getProg(String salleId, String filmId) {
        // At most one row can match thanks to PROG_UNIQUE_IDX; null when the pair has no
        // programming.
        String query = "SELECT PROG_PK, PROG_FILM_ID, PROG_SALLE_ID FROM T_PROGRAMMATION"
                + " WHERE PROG_FILM_ID=?"
                + " AND PROG_SALLE_ID=?";
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(filmId), String.valueOf(salleId)});
        ProgInfo progInfo = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                progInfo = new ProgInfo();
                progInfo.setId(cursor.getInt(0));
                // The film id column is text but is read here as an integer.
                progInfo.setFilmId(cursor.getInt(1));
                progInfo.setSalleId(cursor.getString(2));
            }
        } catch (Exception e) {
            progInfo = null;
            e.printStackTrace();
        }
        // Closing has its own try, and an error there also turns the result into null.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                progInfo = null;
                e.printStackTrace();
            }
        }
        return progInfo;
    }

    /**
     * Insert une programmation de film dans une salle donnée avec les horaires formatés
     *
     * @param filmId
     * @param salleId
     * @param horaires
     */
    @Deprecated
    private void insertProgrammation(String filmId, String salleId, String horaires) {
        // Inserts only when getProg finds no row for this film and cinema; an existing pair is
        // left as is.
        try {
            ContentValues ctValue = new ContentValues();

            ctValue.put("PROG_FILM_ID", filmId);
            ctValue.put("PROG_SALLE_ID", salleId);
            ctValue.put("PROG_HORAIRES", horaires);
            ProgInfo progInfo = getProg(salleId, filmId);
            if (progInfo == null) {
                mDb.insert("T_PROGRAMMATION", null, ctValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the programming row and one T_SEANCES row per day and version type, but only when
     * the pair has no row yet; showtimes are never merged into an existing row, which is why
     * insertSalleInfo deletes the cinema's programming first.
     */
    private void insertProgrammation(String filmId, String salleId, ArrayList<JourSeancesInfo> horaires) {
        try {
            ContentValues ctValue = new ContentValues();

            ctValue.put("PROG_FILM_ID", filmId);
            ctValue.put("PROG_SALLE_ID", salleId);

            ProgInfo progInfo = getProg(salleId, filmId);
            if (progInfo == null) {
                // insert returns the rowid, which is PROG_PK because an INTEGER PRIMARY KEY is the
                // rowid in SQLite.
                long id = mDb.insert("T_PROGRAMMATION", null, ctValue);
                if (horaires != null) {
                    for (JourSeancesInfo jsi : horaires) {
                        long date = jsi.getTimestampDate();
                        ArrayList<String> types = jsi.getTypes();
                        // Two days, the first with types VF and VO and the second with VF only,
                        // give three seance rows.
                        for (String type : types) {
                            insertSeances(id, date, type, jsi.getFormattedHorairesFromType(type));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SEANC_DATE holds the day's timestamp; getHorairesFromProgId reads it back as a string to
     * group rows by day.
     */
    private void insertSeances(long progId, long date, String type, String formattedDisplay){
        try {
            ContentValues values = new ContentValues();
            values.put("SEANC_PROG_ID", progId);
            values.put("SEANC_DATE", date);
            values.put("SEANC_TYPE", type);
            values.put("SEANC_HORAIRES", formattedDisplay);

            mDb.insert("T_SEANCES", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------PHOTOS---------------------------------- //

    /**
     * Rajoute une liste de photo pour un film donné, en remplaçant les précédentes
     *
     * @param filmInfo
     */
    private void insertPhotoGallery(FilmInfo filmInfo) {
        // A null or empty gallery leaves the stored photos in place; any other gallery replaces
        // them entirely.
        try {
            if (filmInfo.getPhotoGallery() == null || filmInfo.getPhotoGallery().size() <= 0) {
                return;
            }
            // On supprime tout d'abord toutes les photos du film filmInfo
            // On enregistre toutes les photos de la gallery
            mDb.delete("T_GALLERY", "GAL_FILM_ID=?", new String[]{String.valueOf(filmInfo.getId())});
            for (PhotoInfo photo : filmInfo.getPhotoGallery()) {
                ContentValues ctValue = new ContentValues();
                ctValue.put("GAL_FILM_ID", filmInfo.getId());
                ctValue.put("GAL_PHOTO_URL", photo.getPhotoUrl());
                ctValue.put("GAL_PHOTO_LEGEND", photo.getLegend());
                ctValue.put("GAL_PHOTO_COPYRIGHT", photo.getCopyright());

                mDb.insert("T_GALLERY", null, ctValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every photo is rebuilt as PHOTO_GALLERY_THUMBS; with no ORDER BY the order is whatever
     * SQLite returns.
     */
    private ArrayList<PhotoInfo> getPhotoGalleryForFilm(String filmID) {
        String url, legend, copyright;
        PhotoInfo photoInfo;
        ArrayList<PhotoInfo> photoGallery = new ArrayList<>();

        String query = "SELECT GAL_PHOTO_URL, GAL_PHOTO_LEGEND, GAL_PHOTO_COPYRIGHT"
                + " FROM T_GALLERY"
                + " WHERE GAL_FILM_ID=?";

        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(filmID)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    url = cursor.getString(0);
                    legend = cursor.getString(1);
                    copyright = cursor.getString(2);
                    photoInfo = new PhotoInfo(url, legend, copyright, PhotoType.PHOTO_GALLERY_THUMBS);
                    photoGallery.add(photoInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoGallery;
    }

    /*------------------------------------PAGES---------------------------------------------*/

    public PageInfo getPageInfo(PageInfo pageParams) {
        // Finds the page row for a type, category and key, or null when none exists or the query
        // throws.
        PageInfo pageInfo = null;
        String query = "SELECT DISTINCT PGE_ID, PGE_DATE_MAJ, PGE_STATUS, PGE_TYPE, PGE_CATEGORY, PGE_SEARCH_KEY, "
                + "PGE_LATITUDE, PGE_LONGITUDE, PGE_CURRENT_PAGE, PGE_MAX_PAGE, PGE_PARTIAL FROM T_PAGES WHERE ";

        // Unlike the list readers, a null key adds no key condition, so any page of that type and
        // category can match, while an empty key is compared as ''.
        String whereSelect = "PGE_TYPE=" + pageParams.getQueryType().getValue() + " AND PGE_CATEGORY=" + pageParams.getQueryCategory().getValue();
        String[] whereArgs = null;
        if (pageParams.getSearchKey() != null) {
            whereSelect = whereSelect + " AND PGE_SEARCH_KEY = ?";
            whereArgs = new String[]{pageParams.getSearchKey()};
        }

        // On prend forcément la première requête
        String orderSelect = " ORDER BY PGE_DATE_MAJ ASC LIMIT 0,1";

        // Oldest PGE_DATE_MAJ first and one row only; when several pages share the filter, the
        // earliest dated one is returned, and rows with a NULL date sort before any date in
        // SQLite.
        query += whereSelect + orderSelect;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                pageInfo = new PageInfo();
                pageInfo.setIdPage(cursor.getInt(0));
                pageInfo.setDateLastMaj(cursor.getLong(1));
                // Stored enum integers are turned back into their enums.
                pageInfo.setQueryStatus(PageInfo.PagesStatus.valueOf(cursor.getInt(2)));
                pageInfo.setQueryType(PageInfo.PagesType.valueOf(cursor.getInt(3)));
                pageInfo.setQueryCategory(PageInfo.PagesCategory.valueOf(cursor.getInt(4)));
                pageInfo.setSearchKey(cursor.getString(5));
                pageInfo.setWgsLat(cursor.getDouble(6));
                pageInfo.setWgsLon(cursor.getDouble(7));
                pageInfo.setCurrentPage(cursor.getInt(8));
                pageInfo.setMaxPage(cursor.getInt(9));
                // Only a stored 1 reads as partial.
                pageInfo.setIsPartial((cursor.getInt(10) == 1));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageInfo;
    }

    /**
     * Updates the page row getPageInfo finds for this type, category and key, or inserts one, then
     * returns the row read back; null when no row exists after a failed write.
     */
    public PageInfo insertOrUpdatePageInfoStatus(PageInfo pageParams, boolean first) {
        mDb.beginTransaction();
        try {
            ContentValues ctValue = new ContentValues();

            ctValue.put("PGE_TYPE", pageParams.getQueryType().getValue());
            ctValue.put("PGE_CATEGORY", pageParams.getQueryCategory().getValue());
            ctValue.put("PGE_SEARCH_KEY", pageParams.getSearchKey());
            ctValue.put("PGE_STATUS", pageParams.getQueryStatus().getValue());
            ctValue.put("PGE_CURRENT_PAGE", pageParams.getCurrentPage());
            ctValue.put("PGE_MAX_PAGE", pageParams.getMaxPage());
            ctValue.put("PGE_PARTIAL", (pageParams.isPartial()) ? 1 : 0);

            // With first true the position and date are set, so PGE_DATE_MAJ marks the last call
            // made with first true; with first false they stay as stored, and a new row gets NULL
            // there.
            if (first) {
                ctValue.put("PGE_LATITUDE", pageParams.getWgsLat());
                ctValue.put("PGE_LONGITUDE", pageParams.getWgsLon());
                ctValue.put("PGE_DATE_MAJ", new Date().getTime());
            }

            // The lookup runs inside the transaction, so it sees rows written earlier in an outer
            // transaction.
            PageInfo pageInfo = getPageInfo(pageParams);
            if (pageInfo != null) {

                String where = "PGE_ID=?";
                String[] whereArgs = new String[]{String.valueOf(pageInfo.getIdPage())};
                mDb.update("T_PAGES", ctValue, where, whereArgs);
            } else {
                // A new row gets its PGE_ID from AUTOINCREMENT; the caller reads it from the
                // returned PageInfo.
                mDb.insert("T_PAGES", null, ctValue);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        // Read again after commit with the same filter, so the result carries the stored id and
        // date.
        return getPageInfo(pageParams);
    }

    /**
     * Ajoute un film à une page
     *
     * @param pagesID
     * @param filmID
     */
    private void insertPagesFilms(int pagesID, String filmID) {
        // Through PGF_UNIQUE_IDX, linking a film already on the page replaces its row and moves it
        // to the end of the page order.
        try {
            ContentValues ctValue = new ContentValues();
            ctValue.put("PGF_PAGES_ID", pagesID);
            ctValue.put("PGF_FILMS_ID", filmID);

            mDb.replace("T_PAGES_FILMS", null, ctValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ajoute une salle à une page
     *
     * @param pagesID
     * @param salleID
     */
    private void insertPagesSalles(int pagesID, String salleID) {
        // Through PGS_UNIQUE_IDX, an existing page/cinema pair is replaced instead of duplicated.
        try {
            ContentValues ctValue = new ContentValues();
            ctValue.put("PGS_PAGES_ID", pagesID);
            ctValue.put("PGS_SALLES_ID", salleID);

            mDb.replace("T_PAGES_SALLES", null, ctValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insertion ou remplacement des critiques de presse
     *
     * @param critiquePresseList
     * @param filmId
     */
    public void insertCritiquePresseList(ArrayList<CritiquePresseInfo> critiquePresseList, String filmId) {
        // A null or empty list leaves the stored reviews untouched.
        if (critiquePresseList == null || critiquePresseList.size() == 0) {
            return;
        }

        // On supprime toutes les anciennes critiques reçues pour le film
        mDb.delete("T_CRITIQUES", "CRIT_FILM_ID=?", new String[]{String.valueOf(filmId)});

        // The delete above sits outside this try, so an error there reaches the caller; errors
        // while inserting are only printed, keeping the reviews written so far.
        try {
            for (CritiquePresseInfo critiquePresse : critiquePresseList) {
                ContentValues ctValue = new ContentValues();
                ctValue.put("CRIT_PRESSE", critiquePresse.getPresse());
                ctValue.put("CRIT_JOURNALISTE", critiquePresse.getJournaliste());
                ctValue.put("CRI_NOTE", critiquePresse.getNote());
                ctValue.put("CRIT_FILM_ID", filmId);

                // No key is given and no unique index covers these columns, so each replace adds a
                // new row.
                mDb.replace("T_CRITIQUES", null, ctValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renvoie la liste des critiques de presse d'un film
     *
     * @param filmId
     * @return
     */
    public ArrayList<CritiquePresseInfo> getCritiquesPresseForFilm(String filmId) {
        // Reviews of one film, sorted by press name descending; empty list when none or on error.
        ArrayList<CritiquePresseInfo> critiquePresseList = new ArrayList<>();

        String query = "SELECT CRIT_PRESSE, CRIT_JOURNALISTE, CRI_NOTE FROM T_CRITIQUES"
                + " WHERE CRIT_FILM_ID=?"
                + " ORDER BY CRIT_PRESSE DESC";
        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(filmId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CritiquePresseInfo critiquePresseInfo = new CritiquePresseInfo();
                    critiquePresseInfo.setPresse(cursor.getString(0));
                    critiquePresseInfo.setJournaliste(cursor.getString(1));
                    critiquePresseInfo.setNote(cursor.getInt(2));

                    critiquePresseList.add(critiquePresseInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return critiquePresseList;
    }

    /**
     * Supprime les liens entre la page pageID et ses salles
     *
     * @param pageID
     */
    public void purgePagesSalles(int pageID) {
        // Removes only the links; the cinema rows and the page row stay.
        try {
            mDb.delete("T_PAGES_SALLES", "PGS_PAGES_ID=?", new String[]{String.valueOf(pageID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supprime les liens entre la page pageId et ses films
     *
     * @param pageId
     */
    public void purgePagesFilms(int pageId) {
        // Removes only the links; the film rows and the page row stay.
        try {
            mDb.delete("T_PAGES_FILMS", "PGF_PAGES_ID=?", new String[]{String.valueOf(pageId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the nine SAL_ columns in the order used by every cinema SELECT of this class.
     */
    private SalleInfo mapSalle(Cursor cursor) {
        SalleInfo salleInfo = new SalleInfo();
        salleInfo = new SalleInfo();
        salleInfo.setId(cursor.getString(0));
        salleInfo.setNom(cursor.getString(1));
        salleInfo.setWgsLat(cursor.getDouble(2));
        salleInfo.setWgsLon(cursor.getDouble(3));
        salleInfo.setAdresseFull(cursor.getString(4));

        salleInfo.setFavoriteDate(cursor.getLong(5));
        // Only a stored 1 reads as a coupon.
        salleInfo.setCoupon((cursor.getInt(6) == 1) ? true : false);
        salleInfo.setProgrammationUpdateDate(cursor.getLong(7));
        salleInfo.setHandicaped(cursor.getInt(8));

        return salleInfo;
    }

    /**
     * Empties the cache in one transaction while keeping favourite cinemas.
     */
    public void clearDatabase() {
        mDb.beginTransaction();
        try {
            mDb.delete("T_GALLERY", null, null);
            mDb.delete("T_CRITIQUES", null, null);
            mDb.delete("T_PAGES_FILMS", null, null);
            mDb.delete("T_FILMS", null, null);
            mDb.delete("T_PROGRAMMATION", null, null);
            // Deleting programming already removed the seances through the trigger; this also
            // clears rows with no programming left.
            mDb.delete("T_SEANCES", null, null);

            mDb.delete("T_PAGES_SALLES", null, null);
            // SAL_DATE_FAVORIS below 1 removes the -1 rows, so favourites survive with their
            // favourite and programming dates although their programming rows are gone.
            mDb.delete("T_SALLES", "SAL_DATE_FAVORIS<?", new String[]{"1"});

            // Pages go last; every link table pointing at them was emptied above.
            mDb.delete("T_PAGES", null, null);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }
}
