/*
 * Binds film rows to the current film list held in the WednesdayCore cache, not to the adapter's
 * own backing list: getCount and getItem read that cache on every call, so the rows follow
 * whatever list is current there. getView reuses row views through a FilmHolder kept as the view
 * tag. displayView then sets the poster and hands the other fields to FilmHolder.fillFilmInfo,
 * passing this adapter as the click listener. Posters come from the shared SimpleImageLoader, and
 * mCallback stores each finished bitmap on its FilmInfo so later binds show it without loading
 * again. onClick starts the video whose id is the clicked view's tag, when video is enabled.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.cineday.ui.component.BlockingImageView;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p/>
 * FilmInfoAdapter class
 */
public class FilmInfoAdapter extends ArrayAdapter<FilmInfo> implements View.OnClickListener {

    private int viewResId;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Runs on the looper of the thread that builds the adapter and receives the CallbackParam
     * created in displayView, whose params field is the FilmInfo being loaded. A null bitmap
     * leaves the photo unset, so the next bind of that film starts another load.
     */
    private Handler mCallback = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bitmap bitmap = ((SimpleImageLoader.CallbackParam) message.obj).bitmap;
            FilmInfo filmInfo = (FilmInfo) ((SimpleImageLoader.CallbackParam) message.obj).params;
            if (bitmap != null && filmInfo != null) {
                filmInfo.setPhoto(bitmap);
            }
        }
    };

    public FilmInfoAdapter(GenericActivity activity, Context context, int ressource, ArrayList<FilmInfo> filminfoList) {
        // The super list stays empty; rows come only from the cache through the getCount and
        // getItem overrides below.
        super(context, ressource, new ArrayList<FilmInfo>());

        mContext = context;
        viewResId = ressource;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        FilmHolder holder;

        if (contentView == null) {
            holder = new FilmHolder();
            contentView = inflater.inflate(this.viewResId, null);
            holder.ivFilmAvantPremiere = (BlockingImageView) contentView.findViewById(R.id.film_image_avantpremiere);
            holder.ivFilmImage = (BlockingImageView) contentView.findViewById(R.id.film_image);
            holder.ivFilmCsa = (TextView) contentView.findViewById(R.id.film_csa);
            holder.ivFilmImageBackground = (BlockingImageView) contentView.findViewById(R.id.film_image_background);
            holder.tvFilmTitle = (TextView) contentView.findViewById(R.id.film_title);
            holder.tvFilmLength = (TextView) contentView.findViewById(R.id.film_length);
            holder.tvFilmGenre = (TextView) contentView.findViewById(R.id.film_genre);
            holder.tvFilmDirector = (TextView) contentView.findViewById(R.id.film_director);
            holder.tvFilmDirectorTitle = (TextView) contentView.findViewById(R.id.film_director_title);
            holder.tvFilmStarring = (TextView) contentView.findViewById(R.id.film_starring);
            holder.tvFilmStarringTitle = (TextView) contentView.findViewById(R.id.film_starring_title);
            holder.llFilmHoraires = (LinearLayout) contentView.findViewById(R.id.film_horaires);

            // Storing the holder as the tag lets recycled rows skip every findViewById lookup.
            contentView.setTag(holder);
        }
        else {
            holder = (FilmHolder) contentView.getTag();
        }

        FilmInfo filmInfo = getItem(position);

        displayView(holder, filmInfo, position);

        return contentView;
    }

    @Override
    public int getCount() {
        // Must index the same cache list as getItem, or positions past the cache's end would reach
        // getItem.
        return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoList().size();
    }

    @Override
    public FilmInfo getItem(int position) {
        return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoListAt(position);
    }

    private void displayView(FilmHolder holder, FilmInfo filmInfo, int position) {

        // A bitmap stored by mCallback is shown directly. The view's URL_TAG entry is cleared
        // here, as in the placeholder branch, while the loading branch leaves that tag to
        // loadImage.
        if (filmInfo.getPhoto() != null) {
            holder.ivFilmImage.setImageBitmap(filmInfo.getPhoto());
            holder.ivFilmImage.setTag(SimpleImageLoader.URL_TAG, null);
        }
        else {
            if (filmInfo.hasPicture()) {
                // Ties the handler to this FilmInfo, so the bitmap is saved on the film it belongs
                // to even if the row view is rebound meanwhile.
                SimpleImageLoader.CallbackParam paramImg = WednesdayReceiver.getImageLoader().new CallbackParam(mCallback, filmInfo);

                // affiche_vide is passed to the loader as well, the same drawable shown below for
                // films without a picture.
                WednesdayReceiver.getImageLoader().loadImage(filmInfo.generatePhotoUrl(), holder.ivFilmImage, -1, null, true,
                        paramImg, true, R.drawable.affiche_vide, null);

            }
            else {
                holder.ivFilmImage.setImageResource(R.drawable.affiche_vide);
                holder.ivFilmImage.setTag(SimpleImageLoader.URL_TAG, null);
            }
        }

        // The current time in milliseconds is read on each bind and passed to fillFilmInfo.
        holder.fillFilmInfo(mContext, filmInfo, this, Calendar.getInstance().getTimeInMillis(), null);
    }

    /**
     * Defaults to true, so clicks start videos until enableVideo(false) is called.
     */
    boolean isEnableVideo = true;

    public void enableVideo(boolean isEnable) {
        isEnableVideo = isEnable;
    }


    @Override
    public void onClick(View view) {
            // The clicked view's tag must be a String video id; a null or empty tag does nothing.
            // After starting the video, mContext must be a GenericActivity whose parent is an
            // ActivityOrangeWednesdayTab for the banner call to succeed.
            if (isEnableVideo) {
                String idVideo = (String) view.getTag();
                if (!TextUtils.isEmpty(idVideo)) {
                    CinedayTools.startVideo(mContext, idVideo);
                    ((ActivityOrangeWednesdayTab) ((GenericActivity) mContext).getParent()).hideAdBanner();
                }
            }
    }
}
