/*
 * Builds cinema rows showing the name, the formatted distance, the full address and a coupon
 * image. For some displayed film tabs it also shows today's showtimes of the selected film. Count
 * and items come from the current cinema list in the WednesdayCore cache. setCurrentFilmID must be
 * called before binding so that displayView can find that film in each cinema. Each showtime
 * version type gets its own inflated row. With no showtimes today, a single disabled row gives the
 * next showing date or an empty message.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.JourSeancesInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.ui.component.BlockingImageView;

import java.util.ArrayList;

/**
 * <p/>
 * SalleInfoAdapter class
 */
public class SalleInfoAdapter extends ArrayAdapter<SalleInfo> {

    private int textViewResourceId;
    private LayoutInflater inflater;
    private Context mContext;
    private String mCurrentFilmID;
    private JourSeancesInfo mCurrentFilmHoraires;


    /**
     * Constructeur
     *  @param context           Context
     * @param ressource
     * @param salleInfoList     ArrayList
     */
    public SalleInfoAdapter(Context context, int ressource, ArrayList<SalleInfo> salleInfoList) {
        // The super list stays empty; the getCount and getItem overrides read the cache instead.
        super(context, ressource, new ArrayList<SalleInfo>());

        this.textViewResourceId = ressource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        // Replaced on each bind that finds the current film, so it holds the showtimes of the last
        // cinema bound.
        mCurrentFilmHoraires = null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(textViewResourceId, null);
            holder.ivCinemaImage = (BlockingImageView) contentView.findViewById(R.id.cinema_frame_image);
            holder.tvCinemaName = (TextView) contentView.findViewById(R.id.cinema_name);
            holder.tvCinemaAdresseFull = (TextView) contentView.findViewById(R.id.cinema_adresse_full);
            holder.tvCinemaDistance = (TextView) contentView.findViewById(R.id.cinema_distance);
            // Les horaires ne sont affichés que pour certains onglets
            if (WednesdayCore.instance(mContext).Cache().getCurrentDisplayedFilmTab() == 1 ||
                    WednesdayCore.instance(mContext).Cache().getCurrentDisplayedFilmTab() == 2
                    || WednesdayCore.instance(mContext).Cache().getCurrentDisplayedFilmTab() == 4) {
                // The cache tab is checked only when a row is inflated, so a recycled row keeps
                // the choice made for it then. For other tabs llFilmHoraires stays null and
                // displayView skips showtimes.
                holder.llFilmHoraires = (LinearLayout) contentView.findViewById(R.id.cinema_film_horaires);
            }
            contentView.setTag(holder);
        }
        else {
            holder = (ViewHolder) contentView.getTag();
        }

        SalleInfo salleInfo = getItem(position);

        displayView(holder, salleInfo, position);

        return contentView;
    }

    @Override
    public int getCount() {
        return WednesdayCore.instance(mContext).Cache().getCurrentSalleInfoList().size();
    }

    @Override
    public SalleInfo getItem(int position) {
        // Indexes the same cache list whose size getCount returns.
        return (SalleInfo) WednesdayCore.instance(mContext).Cache().getCurrentSalleInfoList().get(position);
    }

    /**
     * @param holder   ViewHolder
     * @param salleInfo SalleInfo
     * @param position int
     */
    private void displayView(ViewHolder holder, SalleInfo salleInfo, int position) {

        holder.tvCinemaName.setText(salleInfo.getNom());

        holder.tvCinemaDistance.setText(salleInfo.getDistanceFormated());


        if (salleInfo.getAdresseFull() != null) {
            holder.tvCinemaAdresseFull.setText(salleInfo.getAdresseFull());
            holder.tvCinemaAdresseFull.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the address line's space, whereas the coupon image below uses GONE
            // and gives its space up.
            holder.tvCinemaAdresseFull.setVisibility(View.INVISIBLE);
        }

        if (salleInfo.getCoupon()) {
            holder.ivCinemaImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivCinemaImage.setVisibility(View.GONE);
        }

        if (holder.llFilmHoraires != null) {

            // Without this, a recycled row would keep the showtime rows of the cinema shown
            // before.
            holder.llFilmHoraires.removeAllViews();

            FilmInfo theCurrentFilm = salleInfo.getFilmInfoFromFilmID(mCurrentFilmID);

            // If this cinema has no film with mCurrentFilmID, the showtime container is left
            // empty.
            if (theCurrentFilm != null) {

                mCurrentFilmHoraires = theCurrentFilm.getHorairesFromJour(WednesdayCore.getTodayTimestamp());
                if (mCurrentFilmHoraires != null) {
                    // One row per version type: with types VF and VOST, two rows are added, each
                    // with its own times.
                    for (String type : mCurrentFilmHoraires.getTypes()) {
                        View row = getHorairesViewFromType(type, mCurrentFilmHoraires.getSpannableHorairesFromType(type), inflater);
                        holder.llFilmHoraires.addView(row);
                    }
                }
                else {
                    // Reached when the film has no showtimes for today's timestamp; an empty
                    // result falls back to the empty message.
                    String nextDate = theCurrentFilm.getNextSeance(mContext, WednesdayCore.getTodayTimestamp());
                    View row = getEmptyHorairesView(inflater, nextDate);
                    holder.llFilmHoraires.addView(row);
                }
            }
        }
    }

    /**
     * Setter pour la JourSeancesInfo du film en cours d'affichage lors du scrolling de cinemas
     *
     * @param horaires JourSeancesInfo
     */
    public void setCurrentFilmHoraires(JourSeancesInfo horaires) {
        // displayView overwrites this value whenever it finds the current film in a cinema.
        mCurrentFilmHoraires = horaires;
    }

    /**
     * Setter pour l'ID du film en cours de selection
     *
     * @param filmID String
     */
    public void setCurrentFilmID(String filmID) {
        // Read by every later bind, so notifyDataSetChanged is needed for rows already shown to
        // pick up a new film.
        mCurrentFilmID = filmID;
    }

    /**
     * Retourne une vue Horaire par type (AVP, VOST, VF, …)
     *
     * @param type      String
     * @param horaires  SpannableString
     * @param inflater LayoutInflater
     * @return View
     */
    private View getHorairesViewFromType(String type, SpannableString horaires, LayoutInflater inflater) {

        View row = inflater.inflate(R.layout.cinema_film_list_row_horaires, null);
        // An empty type hides the label, leaving only the time line.
        if (!"".equals(type)) {
            ((TextView) row.findViewById(R.id.film_horaires_type)).setText(type);
        }
        else {
            ((TextView) row.findViewById(R.id.film_horaires_type)).setVisibility(View.GONE);
        }
        TextView horairesLine = (TextView) row.findViewById(R.id.film_horaires_line);

        // A null or zero-length line shows the empty message, disabled, instead of blank text.
        if (horaires == null || horaires.length() == 0) {
            horairesLine.setText(R.string.cinema_film_prog_empty);
            horairesLine.setEnabled(false);
        }
        else {
            horairesLine.setText(horaires);
        }

        return row;
    }

    /**
     * Retourne une vue Horaire si le film n'a pas d'horaires aujourd'hui dans la salle
     * @param inflater LayoutInflater
     * @param nextDate
     * @return View
     */
    private View getEmptyHorairesView(LayoutInflater inflater, String nextDate) {
        View row = inflater.inflate(R.layout.cinema_film_list_row_horaires, null);

        ((TextView) row.findViewById(R.id.film_horaires_type)).setVisibility(View.GONE);
        TextView horairesLine = (TextView) row.findViewById(R.id.film_horaires_line);
        if(TextUtils.isEmpty(nextDate)) {
            horairesLine.setText(R.string.cinema_film_prog_empty);
        } else {
            // nextDate is put into the cinema_film_prog_later format string as its argument.
            horairesLine.setText(mContext.getString(R.string.cinema_film_prog_later, nextDate));
        }
        // Both the empty and the later message are shown disabled, unlike a row with real times.
        horairesLine.setEnabled(false);


        return row;
    }



    /**
     * <p/>
     * ViewHolder class
     */
    public static class ViewHolder {
        public BlockingImageView ivCinemaImage;
        public TextView tvCinemaName;
        public TextView tvCinemaAdresseFull;
        public TextView tvCinemaDistance;
        /**
         * Null when the row was inflated under a tab other than 1, 2 or 4.
         */
        public LinearLayout llFilmHoraires;
    }
}
