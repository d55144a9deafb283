/*
 * Binds the film list for a chosen day to recycled row views. Rows and their count come from the
 * WednesdayCore cache, not from the list given to the superclass. Each row is filled by
 * FilmHolder.fillFilmInfo with the day in milliseconds. The poster comes from a cached bitmap, the
 * image loader or a placeholder, and tapping a playable poster starts its video.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class CinemaFilmInfoAdapter extends ArrayAdapter<FilmInfo> implements View.OnClickListener {

    private int viewResId;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Start of the chosen day in seconds since the epoch, kept normalised by setTimestampDate.
     */
    private long mTimestampDate;

    public CinemaFilmInfoAdapter(GenericActivity activity, Context context, int ressource, ArrayList<FilmInfo> arrayList) {
        // The superclass gets an empty list; getCount and getItem are overridden to read the cache
        // instead.
        super(context, ressource, new ArrayList<FilmInfo>());
        mContext = context;
        viewResId = ressource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Defaults to today at local midnight.
        Calendar cal = Calendar.getInstance();
        GregorianCalendar gCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        setTimestampDate(gCal.getTimeInMillis());
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = contentView;
        FilmHolder holder = null;

        // vérifier si la vue référence un layout déjà inflaté
        if (view == null) {
            holder = new FilmHolder();
            view = inflater.inflate(viewResId, null);

            // initialiser le FilmHolder et ses éléments
            holder.ivFilmAvantPremiere = ((BlockingImageView) view.findViewById(R.id.film_image_avantpremiere));
            holder.ivFilmImage = ((BlockingImageView) view.findViewById(R.id.film_image));
            holder.ivFilmCsa = ((TextView) view.findViewById(R.id.film_csa));
            holder.ivFilmImageBackground = ((BlockingImageView) view.findViewById(R.id.film_image_background));
            holder.tvFilmTitle = ((TextView) view.findViewById(R.id.film_title));
            holder.tvFilmLength = ((TextView) view.findViewById(R.id.film_length));
            holder.tvFilmGenre = ((TextView) view.findViewById(R.id.film_genre));
            holder.tvFilmDirector = ((TextView) view.findViewById(R.id.film_director));
            holder.tvFilmStarring = ((TextView) view.findViewById(R.id.film_starring));
            holder.tvFilmDirectorTitle = ((TextView) view.findViewById(R.id.film_director_title));
            holder.tvFilmStarringTitle = ((TextView) view.findViewById(R.id.film_starring_title));
            holder.llFilmHoraires = ((LinearLayout) view.findViewById(R.id.film_horaires));

            // lier l'objet FilmHolder à la vue
            view.setTag(holder);
        } else {
            // Got the ViewHolder back to obtain direct references to
            // children views !
            holder = (FilmHolder) view.getTag();
        }

        FilmInfo filmInfo = getItem(position);
        displayView(holder, filmInfo, position);
        return view;
    }

    @Override
    public int getCount() {
        return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoList().size();
    }

    @Override
    public FilmInfo getItem(int position) {
        return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoListAt(position);
    }

    private void displayView(FilmHolder holder, FilmInfo filmInfo, int position) {
        // The stored seconds times 1000 gives milliseconds, e.g. 86 400 s becomes 86 400 000 ms;
        // FilmHolder divides by 1000 again for show-time lookups.
        holder.fillFilmInfo(mContext, filmInfo, this, getTimestampDate() * TimeUnit.SECONDS.toMillis((long) 1), inflater);
        // Tries the bitmap already on the film first, then a download into the row's image when
        // the film has a picture, and otherwise the empty-poster drawable.
        if (filmInfo.getPhoto() != null) {
            holder.ivFilmImage.setImageBitmap(filmInfo.getPhoto());
        } else {
            if (filmInfo.hasPicture()) {
                WednesdayReceiver.getImageLoader().loadImage(filmInfo.generatePhotoUrl(), holder.ivFilmImage);
            } else {
                holder.ivFilmImage.setImageResource(R.drawable.affiche_vide);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The tag is the video id FilmHolder set on the poster; it is null when the film has no
        // video.
        String idVideo = (String) view.getTag();

        if (!TextUtils.isEmpty(idVideo)) {
            // Requires the context to be a GenericActivity whose parent is an
            // ActivityOrangeWednesdayTab; the banner is hidden as the video starts.
            CinedayTools.startVideo(mContext, idVideo);
            ((ActivityOrangeWednesdayTab) ((GenericActivity) mContext).getParent()).hideAdBanner();
        }
    }

    /**
     * @return the timestampDate, in seconds
     */
    private long getTimestampDate() {
        return mTimestampDate;
    }

    /**
     * @param tm the timestampDate to set, in milliseconds
     */
    public void setTimestampDate(long tm) {
        // Truncates any instant to midnight of its local day, then stores seconds; in a UTC zone,
        // 90 061 000 ms becomes 86 400 000 ms and is stored as 86 400. notifyDataSetChanged then
        // redraws rows for the new day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(tm);
        GregorianCalendar gCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        this.mTimestampDate = gCal.getTimeInMillis() / 1000;
        notifyDataSetChanged();
    }
}
