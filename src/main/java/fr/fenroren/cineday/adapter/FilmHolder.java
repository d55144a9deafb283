/*
 * Holds a film row's child views and fills them from a FilmInfo. Several layouts can share it:
 * fields a layout lacks stay null, and fillFilmInfo skips the blocks guarded by a null check. The
 * title, length, genre, rating badge, poster and poster background are used without a check and
 * must be set. Each element is set both ways, shown or hidden, and the schedule container is
 * cleared first, because a recycled row still carries the previous film's state.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.JourSeancesInfo;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.component.BlockingImageView;

public class FilmHolder {

    public BlockingImageView ivFilmAvantPremiere;
    public BlockingImageView ivFilmImage;
    public TextView ivFilmCsa;
    public BlockingImageView ivFilmImageBackground;
    public TextView tvFilmTitle;
    public TextView tvFilmLength;
    public TextView tvFilmGenre;
    public TextView tvFilmDirector;
    public TextView tvFilmStarring;
    public TextView tvFilmDirectorTitle;
    public TextView tvFilmStarringTitle;
    public LinearLayout llFilmHoraires;
    public Button btFilmShare;
    public RelativeLayout rlFilmUser;
    public TextView tvFilmNationality;
    public TextView tvFilmDateDeSotie;
    public TextView tvFilmDateDeSotieTitle;
    public TextView tvFilmPlot;
    public RatingBar rbFilmUser;
    public TextSwitcher tvFilmUser;
    public RelativeLayout rlFilmCritique;
    public TextView tvFilmCritique;
    public RatingBar rbFilmCritique;
    public RelativeLayout rlFilmSpectators;
    public TextView tvFilmSpectators;
    public RatingBar rbFilmSpectators;
    public RelativeLayout rlFilmSalles;
    public RelativeLayout rlFilmSallesAlone;
    public TextView tvFilmNbSpectators;
    public TextView tvFilmNbCritique;
    public ImageView ivFilmPhoto1;
    public ImageView ivFilmPhoto2;
    public ImageView ivFilmPhoto3;
    public TextView tvFilmNbPhoto;
    public LinearLayout llFilmGallery;
    public RelativeLayout rlFilmStarringShowAll;
    public ImageView ivStarringShowAllArrow;

    /**
     * timestampDate is the chosen day in milliseconds, and -1 skips the preview badge; show times
     * are looked up with it divided by 1000, back to seconds.
     */
    public void fillFilmInfo(Context context, FilmInfo filmInfo, View.OnClickListener listener, long timestampDate, LayoutInflater inflater) {

        if (timestampDate != -1 && ivFilmAvantPremiere != null) {
            // The badge shows only when the film has at least one screen and
            // CinedayTools.isDayBefore holds for the chosen day against the release date.
            if ((filmInfo.getEcrans() > 0) && (CinedayTools.isDayBefore(timestampDate, filmInfo.getDatesortie()))) {
                ivFilmAvantPremiere.setVisibility(View.VISIBLE);
            } else {
                ivFilmAvantPremiere.setVisibility(View.GONE);
            }
        }

        if (filmInfo.getDuree() > 0) {
            tvFilmLength.setText(filmInfo.getDureeHMS());
            tvFilmLength.setVisibility(View.VISIBLE);
        } else {
            tvFilmLength.setVisibility(View.GONE);
        }
        if (filmInfo.getNomGenre() != null) {
            tvFilmGenre.setText(filmInfo.getNomGenre());
            tvFilmGenre.setVisibility(View.VISIBLE);
        } else {
            tvFilmGenre.setVisibility(View.GONE);
        }

        // The title label follows its value, so tvFilmDirectorTitle must exist whenever
        // tvFilmDirector does; the same holds for the cast block below.
        if (tvFilmDirector != null) {
            if (!TextUtils.isEmpty(filmInfo.getRealisateur())) {
                tvFilmDirector.setText(filmInfo.getRealisateur());
                tvFilmDirector.setVisibility(View.VISIBLE);
                tvFilmDirectorTitle.setVisibility(View.VISIBLE);
            } else {
                tvFilmDirector.setVisibility(View.GONE);
                tvFilmDirectorTitle.setVisibility(View.GONE);
            }
        }

        if (tvFilmStarring != null) {
            if (!TextUtils.isEmpty(filmInfo.getActeurs())) {
                tvFilmStarring.setText(filmInfo.getActeurs());
                tvFilmStarring.setVisibility(View.VISIBLE);
                tvFilmStarringTitle.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared as well as hidden, so the recycled view keeps no previous
                // cast.
                tvFilmStarring.setText("");
                tvFilmStarring.setVisibility(View.GONE);
                tvFilmStarringTitle.setVisibility(View.GONE);
            }
        }

        if (tvFilmNationality != null) {
            if (filmInfo.getNationalite() != null) {
                tvFilmNationality.setText(filmInfo.getNationalite());
                tvFilmNationality.setVisibility(View.VISIBLE);
            } else {
                tvFilmNationality.setVisibility(View.GONE);
            }
        }

        if (tvFilmDateDeSotie != null) {
            // A release date of 0 or less counts as unknown, and its label is hidden with it.
            if (filmInfo.getDatesortie() > 0) {
                tvFilmDateDeSotie.setText(filmInfo.getDateSortieFomatted());
                tvFilmDateDeSotie.setVisibility(View.VISIBLE);
                tvFilmDateDeSotieTitle.setVisibility(View.VISIBLE);
            } else {
                tvFilmDateDeSotie.setVisibility(View.GONE);
                tvFilmDateDeSotieTitle.setVisibility(View.GONE);
            }
        }

        // A rating code of 0 means none; otherwise its drawable sits to the left of the badge
        // text.
        if (filmInfo.getCsa() != 0) {
            ivFilmCsa.setVisibility(View.VISIBLE);
            ivFilmCsa.setCompoundDrawablesWithIntrinsicBounds(filmInfo.getCsaResource(), 0, 0, 0);
        } else {
            ivFilmCsa.setVisibility(View.GONE);
        }

        // CinemaFilmInfoAdapter.onClick reads the video id tag; clearing both the listener and the
        // tag keeps a recycled row from playing the previous film's video.
        if (filmInfo.canPlayVideo()) {
            ivFilmImageBackground.setVisibility(View.VISIBLE);
            ivFilmImage.setOnClickListener(listener);
            ivFilmImage.setTag(filmInfo.getVideoId());
        } else {
            ivFilmImageBackground.setVisibility(View.GONE);
            ivFilmImage.setOnClickListener(null);
            ivFilmImage.setTag(null);
        }
        tvFilmTitle.setText(filmInfo.getNom());

        // Sharing is enabled only while connected, and its listener is removed otherwise.
        if (btFilmShare != null) {
            if (WednesdayReceiver.isConnected()) {
                btFilmShare.setEnabled(true);
                btFilmShare.setOnClickListener(listener);
            } else {
                btFilmShare.setEnabled(false);
                btFilmShare.setOnClickListener(null);
            }
        }

        if (llFilmHoraires != null) {

            llFilmHoraires.removeAllViews();
            // A day with show times gets one line per projection type; otherwise a single disabled
            // line gives the next show, if there is one.
            JourSeancesInfo jsi = filmInfo.getHorairesFromJour(timestampDate / 1000);
            if (jsi != null) {
                for (String type : jsi.getTypes()) {
                    View line = getHorairesViewFromType(type, jsi.getSpannableHorairesFromType(type), inflater);
                    llFilmHoraires.addView(line);
                }
            } else {
                String next = filmInfo.getNextSeance(context, timestampDate / 1000);
                View line = getEmptyHorairesView(context, inflater, next);
                llFilmHoraires.addView(line);
            }
        }
    }

    private View getHorairesViewFromType(String type, SpannableString horaires, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.cinema_film_list_row_horaires, null);
        // An empty type is made INVISIBLE rather than GONE, so the line keeps the label's space.
        if (!"".equals(type)) {
            ((TextView) view.findViewById(R.id.film_horaires_type)).setText(type);
            view.findViewById(R.id.film_horaires_type).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.film_horaires_type).setVisibility(View.INVISIBLE);
        }

        TextView line = (TextView) view.findViewById(R.id.film_horaires_line);
        // Null or empty times show the no-show text on a disabled line.
        if (horaires == null || horaires.length() == 0) {
            line.setText(R.string.cinema_film_prog_empty);
            line.setEnabled(false);
        } else {
            line.setText(horaires);
        }
        return view;
    }

    /**
     * The type label is removed entirely here. With a next show the text comes from
     * cinema_film_prog_later, otherwise from cinema_film_prog_empty, and the line is always
     * disabled.
     */
    private View getEmptyHorairesView(Context mContext, LayoutInflater inflater, String next) {
        View view = inflater.inflate(R.layout.cinema_film_list_row_horaires, null);
        view.findViewById(R.id.film_horaires_type).setVisibility(View.GONE);
        TextView line = (TextView) view.findViewById(R.id.film_horaires_line);
        if (TextUtils.isEmpty(next)) {
            line.setText(R.string.cinema_film_prog_empty);
        } else {
            line.setText(mContext.getString(R.string.cinema_film_prog_later, next));
        }
        line.setEnabled(false);
        return view;
    }
}
