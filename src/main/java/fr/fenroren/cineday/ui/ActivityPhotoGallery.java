package fr.fenroren.cineday.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.orange.d4m.gallery.GalleryPhoto;
import com.orange.d4m.gallery.collections.GalleryPhotosInfo;
import com.orange.d4m.gallery.listners.IGalleryListner;
import com.orange.d4m.menu.Menu;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;

/**
 * Page qui pour afficher les photos d'un film. Celle-ci est accessible depuis les onglets Films, Cinémas et Rechercher
 */
public class ActivityPhotoGallery extends GenericActivity implements IGalleryListner {

    // Contient les informations de la page de films.
    private FilmInfo currentFilm = null;
    // Id du film demandé
    private String idFilm;

    /**
     * Gallery widget, looked up again by each initGallery call.
     */
    private GalleryPhoto mGalleryView;

    private View mContent;

    // Permet de savoir à partir de quel onglet cette page a été appelée.
    private int onglet;

    private View infoPhotoView;
    private TextView textPhotoLegend;
    private TextView textPhotocopyright;

    private SimpleImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContent = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_film_photo_gallery, null);
        setContentView(mContent);

        imageLoader = WednesdayReceiver.getImageLoader();

        infoPhotoView = findViewById(R.id.photos_gallery_info_view);
        textPhotoLegend = (TextView) findViewById(R.id.photos_gallery_legends);
        textPhotocopyright = (TextView) findViewById(R.id.photos_gallery_copyright);

        Bundle b = getIntent().getExtras();
        // With no extras at all, currentFilm stays null and initGallery does nothing.
        if (b != null) {
            onglet = b.getInt("ONGLET");
            idFilm = b.getString("IDFILM");

            // idFilm is only tested for null. The film shown is the last one cached for the
            // originating tab. Tab values other than 1, 2 and 4, including a missing "ONGLET" read
            // as 0, leave currentFilm null.
            if (idFilm != null) {
                switch (onglet) {
                    case 1:
                        currentFilm = wednesdayCore.Cache().getLastFilmFilmInfoPile();
                        break;
                    case 2:
                        currentFilm = wednesdayCore.Cache().getLastCinemaFilmInfoPile();
                        break;
                    case 4:
                        currentFilm = wednesdayCore.Cache().getLastSearchFilmInfoPile();
                        break;
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the gallery is rebuilt from currentFilm each time the page
        // becomes visible.
        initGallery();
    }

    @Override
    public void onResume() {
        // Setting this to false makes ActivityOrangeWednesdayTab skip its erable recheck once when
        // this page is left.
        WednesdayApp.getInstance().setNeedRefreshInit(false);
        if (mGalleryView != null && infoPhotoView != null) {
            // The thumbnail visibility value is used directly as the panel's View visibility, so
            // both show or hide together.
            infoPhotoView.setVisibility(mGalleryView.getThumbsVisibility());
        }
        // Mark the interstitial as already displayed
        WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
        super.onResume();
    }

    /**
     * Initialisation of Gallery
     */
    private void initGallery() {
        mGalleryView = (GalleryPhoto) findViewById(R.id.photos_gallery);
        // Without the view or a film, nothing is loaded.
        if (mGalleryView != null && currentFilm != null) {
            try {
                // List all photos
                ArrayList<GalleryPhotosInfo> photosToLoad = new ArrayList<GalleryPhotosInfo>();

                if (currentFilm != null
                        && currentFilm.getPhotoGallery().size() > 0) {
                    for (PhotoInfo photoInfo : currentFilm.getPhotoGallery()) {
                        com.orange.d4m.gallery.collections.PhotoInfo bigPhotoInfo = new com.orange.d4m.gallery.collections.PhotoInfo();
                        // Both URLs come from the same photo URL, built for the full-size and
                        // thumbnail PhotoType. Example: a film with three photos yields three
                        // GalleryPhotosInfo pairs.
                        bigPhotoInfo.setPhotoUrl(WednesdayReceiver.getPhotoUrl(PhotoType.PHOTO_GALLERY_FULL, photoInfo.getPhotoUrl()));
                        bigPhotoInfo.setBackObject(photoInfo);

                        com.orange.d4m.gallery.collections.PhotoInfo thumbPhotoInfo = new com.orange.d4m.gallery.collections.PhotoInfo();
                        thumbPhotoInfo.setPhotoUrl(WednesdayReceiver.getPhotoUrl(PhotoType.PHOTO_GALLERY_THUMBS, photoInfo.getPhotoUrl()));

                        GalleryPhotosInfo newPGalleryPhotosInfo = new GalleryPhotosInfo(bigPhotoInfo, thumbPhotoInfo);
                        photosToLoad.add(newPGalleryPhotosInfo);
                    }
                }

                // An empty gallery list leaves the widget uninitialised, showing no photos.
                if (photosToLoad != null && photosToLoad.size() > 0) {

                    mGalleryView.setBigPhotoLoadingBackgroundRes(R.drawable.photo_vide);
                    mGalleryView.setBigPhotoNoPhotoRes(R.drawable.photo_vide);
                    mGalleryView.setBigPhotoErrorRes(R.drawable.photo_vide);

                    mGalleryView.initPhotoGallery(imageLoader, photosToLoad, true, this);
                }
            } catch (Exception ex) {
                // Any failure while building or initialising is only printed, and the page stays
                // open.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Callback lorsque la fiche du Film est bien téléchargée et prête à être affichée
     *
     * @param film la fiche du Film prête à être affichée
     * @param from l'origine de l'obtention du Film
     */
    @Override
    public void onGetFilm(final FilmInfo film, final int from) {
        // Runs through handler so the gallery is rebuilt on its thread. Only results with origin 3
        // replace currentFilm; other origins are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (from) {
                    case 3:
                        currentFilm = film;
                        initGallery();
                        break;
                }
            }
        });
    }

    @Override
    public void onPhotoSingleTap(com.orange.d4m.gallery.collections.PhotoInfo photo) {
        if (infoPhotoView.getVisibility() == View.VISIBLE) {
            infoPhotoView.setVisibility(View.GONE);
        } else {
            infoPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPhotoDoubleTap(com.orange.d4m.gallery.collections.PhotoInfo photo) {

    }

    @Override
    public void onPhotoLongPress(com.orange.d4m.gallery.collections.PhotoInfo photo) {

    }

    @Override
    public void onPageChanged(com.orange.d4m.gallery.collections.PhotoInfo photo) {
        if (photo.getBackObject() != null) {
            PhotoInfo currentPhoto = (PhotoInfo) photo.getBackObject();
            if (currentPhoto != null) {
                textPhotoLegend.setText(currentPhoto.getLegend());
                textPhotocopyright.setText(currentPhoto.getCopyright());
            }
        }
    }

    @Override
    public void onCreateMenu(Menu menu) {
        super.onCreateMenu(menu);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // All menu items are hidden first, so item 40 is the only one offered.
        menu.hideAllItems();
        menu.showItem(40);
    }

    @Override
    public void onMenuItemSelected(Menu menu, int itemId) {

        switch (itemId) {
            case 40:
                // Full finish
                this.finish();
                break;
        }
    }

}
