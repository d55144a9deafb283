/*
 * Shows press reviews as list rows with the journalist, the publication and a star rating. Row
 * views are reused through a ViewHolder stored as the view tag, and displayView copies the three
 * fields of each CritiquePresseInfo into it.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.collections.CritiquePresseInfo;

import java.util.ArrayList;

/**
 * <p/>
 * PresseInfoAdapter class
 *
 */
public class PresseInfoAdapter extends ArrayAdapter<CritiquePresseInfo> {

    private int viewResId;
    private LayoutInflater inflater;

    public PresseInfoAdapter(Context context, int ressource, ArrayList<CritiquePresseInfo> avisPresseInfoList) {
        // Unlike the other adapters here, the given list is the backing list, so getItem and
        // getCount use it directly.
        super(context, ressource, avisPresseInfoList);

        this.viewResId = ressource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(viewResId, null);
            holder.tvAvisPseudo = (TextView) contentView.findViewById(R.id.film_comment_pseudo);
            holder.tvAvisTitle = (TextView) contentView.findViewById(R.id.film_comment_title);
            holder.rbAvisNote = (RatingBar) contentView.findViewById(R.id.film_comment_note);

            // Storing the holder as the tag lets recycled rows skip the three findViewById
            // lookups.
            contentView.setTag(holder);
        }
        else {
            holder = (ViewHolder) contentView.getTag();
        }

        CritiquePresseInfo avisInfo = getItem(position);

        displayView(holder, avisInfo, position);

        return contentView;
    }

    /**
     *
     * @param holder ViewHolder
     * @param avisInfo CritiquePresseInfo
     * @param position int
     */
    private void displayView(ViewHolder holder, CritiquePresseInfo avisInfo, int position) {

        holder.tvAvisPseudo.setText(avisInfo.getJournaliste());
        holder.tvAvisTitle.setText(avisInfo.getPresse());
        // getNote is passed to setRating unchanged, so its scale must match the star count of the
        // RatingBar in the row layout.
        holder.rbAvisNote.setRating(avisInfo.getNote());
    }

    /**
     * <p/>
     * ViewHolder class
     */
    public static class ViewHolder {
        public TextView tvAvisPseudo;
        public TextView tvAvisTitle;
        public RatingBar rbAvisNote;
    }
}
