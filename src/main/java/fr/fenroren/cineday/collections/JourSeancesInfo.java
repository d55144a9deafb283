/*
 * Collects the showtimes of one day per session type, keeping each type's times in a set ordered
 * by hour, and turns them into display text. addHoraire fills the per-type sets.
 * getFormattedHorairesFromType joins a type's times with " | " and caches the result, which
 * setFormattedString can also preset. getSpannableHorairesFromType then colors every pipe with a
 * color read from resources at construction. setDate derives a timestamp in seconds from the date
 * string, so the two stay in step only when the date goes through setDate.
 */
package fr.fenroren.cineday.collections;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import fr.fenroren.cineday.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Objet regroupant les informations sur les horaires d'un film ou d'une salle.
 * 
 */
public class JourSeancesInfo {

	public JourSeancesInfo(Context context)
	{
		mPipeColor = context.getResources().getColor(R.color.orangeFT);
	}

	public JourSeancesInfo(Context context, String date)
	{
		this(context);
		setDate(date);
	}

	public void addHoraire(String type, String horaire) {
		TreeSet<String> set = mHoraires.get(type);
		if (set == null) {
			// Sets are created on first use for a type. The comparator orders times by the hour
			// before "h", so "9h30" sorts before "14h00" although plain string order would put it
			// after.
			set = new TreeSet<String>(new HoraireComparator());
			mHoraires.put(type, set);
		}
		set.add(horaire);
	}

	public void setFormattedString(String type, String formattedHoraire) {
		mFormattedHoraires.put(type, formattedHoraire);
	}

	public ArrayList<String> getTypes() {
		// Returns a copy, so callers can't change the stored sets through it; the order of types
		// follows the HashMap and is not sorted.
		return new ArrayList<String>(mHoraires.keySet());
	}

	public ArrayList<String> getHorairesFromType(String type) {
		return new ArrayList<String>(mHoraires.get(type));
	}

	public String getDate() {
		return mDate;
	}

	public long getTimestampDate() {
		return mTimestampDate;
	}

	public void setDate(String date) {
		mDate = date;
		mTimestampDate = computeDateTimestamp();
	}

	public String getJour() {
		return mJour;
	}

	public void setJour(String jour) {
		mJour = jour;
	}

	public String getFormattedHorairesFromType(String type)
	{
		String formattedHoraires = mFormattedHoraires.get(type);
		if (formattedHoraires == null)
		{
			// Once computed, the string stays cached and is not refreshed by later addHoraire
			// calls for the same type.
			formattedHoraires = computeFormattedHoraires(type);
			mFormattedHoraires.put(type, formattedHoraires);
		}
		return formattedHoraires;
	}

	public SpannableString getSpannableHorairesFromType(String type)
	{
		String formattedHoraires = getFormattedHorairesFromType(type);
		return getSpannedHorairesFromFormatted(formattedHoraires);
	}

	private SpannableString getSpannedHorairesFromFormatted(String formattedHoraires)
	{
		SpannableString spannedHoraires = new SpannableString(formattedHoraires);
		int indexPipe = formattedHoraires.indexOf("|");
		while (indexPipe != -1)
		{
			ForegroundColorSpan fcs = new ForegroundColorSpan(mPipeColor);
			// Each span covers just the pipe character: in "10h00 | 14h00" the pipe at index 6 is
			// colored while the spaces around it stay plain.
			spannedHoraires.setSpan(fcs, indexPipe, indexPipe + 1, 0);
			indexPipe = formattedHoraires.indexOf("|", indexPipe + 1);
		}
		return spannedHoraires;
	}

	private String computeFormattedHoraires(String type) {
		ArrayList<String> horaires = getHorairesFromType(type);
		StringBuilder builder = new StringBuilder();
		if (horaires != null && horaires.size() > 0) {
			int i = 0;
			for (; i < horaires.size()-1; i++) {
				String horaire = horaires.get(i);
				builder.append(horaire);
				// The last time is appended after the loop so no separator trails: ["10h00",
				// "14h00"] gives "10h00 | 14h00", and a single time gives just that time.
				builder.append(" | ");
			}
			builder.append(horaires.get(i));
		}
		return builder.toString();
	}

	// date au format aaaa-mm-jj (converti en secondes) ou directement un timestamp
	private long computeDateTimestamp() {
		// Three dash-separated parts become midnight of that day in the default time zone. The
		// month is lowered by one because GregorianCalendar months start at zero, and millis are
		// divided by 1000 for seconds. A string without a dash is read as the timestamp itself,
		// while null or a dashed string of other than three parts gives -1.
		if (mDate != null && mDate.contains("-")) {
			String[] datesplit = mDate.split("-");
			if (datesplit.length == 3) {
				GregorianCalendar gc = new GregorianCalendar(Integer.valueOf(datesplit[0]).intValue(),
						Integer.valueOf(datesplit[1]).intValue()-1, Integer.valueOf(datesplit[2]).intValue(),
						0, 0, 0);
				return gc.getTimeInMillis()/1000;
			}
		} else if (mDate != null){
			return Long.valueOf(mDate);
		}

		return -1;
	}

	private class HoraireComparator implements Comparator<String>
	{

		@Override
		public int compare(String h1, String h2) {
			int ret = 0;
			if (h1.contains("h") && h2.contains("h")) {
				int h1Int = Integer.valueOf(h1.split("h")[0]);
				int h2Int = Integer.valueOf(h2.split("h")[0]);
				if (h1Int > h2Int) {
					ret = 1;
				} else if (h1Int < h2Int) {
					ret = -1;
				} else {
					// Equal hours fall back to string order, so "14h00" comes before "14h30".
					ret = h1.compareTo(h2);
				}
			}
			return ret;
		}

	}

	private HashMap<String, TreeSet<String>> mHoraires = new HashMap<String, TreeSet<String>>();
	private HashMap<String, String> mFormattedHoraires = new HashMap<String, String>();
	private String mDate, mJour;
	private long mTimestampDate;
	private int mPipeColor;

}
