package fr.fenroren.cineday.tools;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for text cleanup, URL encoding, date and duration formatting, distance to the
 * device, and the mail and SMS intents.
 */
public class Divers {


    /**
     * Returns "" for null or empty input. If any "\n" is present only "\r\n" pairs collapse and
     * lone "\r" stay; otherwise every "\r" becomes "\n". So "a\r\nb\rc" gives "a\nb\rc", while
     * "a\rb" gives "a\nb".
     */
    public static String removeStrangesChars(String stringInput) {
        String ret = "";
        if (!TextUtils.isEmpty(stringInput)) {
            if (stringInput.contains("\n")) {
                ret = stringInput.replace("\r\n", "\n");
            } else {
                ret = stringInput.replace("\r", "\n");
            }
        }
        return ret;
    }

    public static String URLencode(String value) {
        String encoded = "";
        try {
            // On the unreachable encoding error this returns "", not null. A null value is not
            // guarded here.
            encoded = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * return le nombre d'heure et de minute restante pour le film
     *
     * @param durationInSeconds
     * @return
     */
    public static String getHMS(long durationInSeconds) {
        // Seconds past the last full minute are dropped. For example 5430 gives 1 hour and 30
        // minutes, so "01h30". Hours above 99 print with more digits.
        long hours = (durationInSeconds / 3600);
        long minutes = (durationInSeconds % 3600) / 60;


        return String.format("%02dh%02d", hours, minutes);
    }

    /**
     * return la date format dd/mm/yyyy
     *
     * @param ms
     * @return
     */
    public static String getDateDDMMYYYY(long ms) {
        String ret = "-";
        // Zero and negative times return "-" instead of a date.
        if (ms > 0) {
            String dateFormat = "dd/MM/yyyy";
            try {
                ret = new SimpleDateFormat(dateFormat).format(new Date(ms));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * return la date format dd/mm
     *
     * @param ms
     * @return
     */
    public static String getDateDDMM(long ms) {
        String ret = "-";
        if (ms > 0) {
            String dateFormat = "dd/MM";
            try {
                ret = new SimpleDateFormat(dateFormat).format(new Date(ms));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * return la date au format D MMMM. Ex: 9 Mars
     *
     * @param context : contexte
     * @param ms      en millisecond
     * @return string
     */
    public static String getDateDMM(Context context, long ms) {

        // No guard on ms here, unlike the dd/MM helpers, so 0 formats as the epoch date.
        Date date = new Date(ms);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String[] months = context.getResources().getStringArray(R.array.months);

        String dt = "";
        String dateFormat = "d";
        try {
            dt = new SimpleDateFormat(dateFormat).format(date);
        } catch (Exception e) {
        }

        // Calendar.MONTH is 0 based, so R.array.months must hold exactly 12 entries starting with
        // January.
        String ret = dt + " " + months[calendar.get(Calendar.MONTH)];

        return ret;

    }

    /**
     * return la date au format JJ D MMM YYYY. Ex: Mercredi 9 mars 2016
     *
     * @param context : contexte
     * @param ms      en millisecond
     * @return string
     */
    public static String getDateJJDMYYYY(Context context, long ms) {

        Date d = new Date(ms);
        String[] joursSemaine = context.getResources().getStringArray(R.array.jours_semaine);


        String dt = "";
        String dateFormat = "d MMM yyyy";
        try {
            dt = new SimpleDateFormat(dateFormat).format(new Date(ms));
        } catch (Exception e) {
        }

        // Date.getDay() returns 0 for Sunday, so R.array.jours_semaine must start with Sunday and
        // hold 7 entries.
        String ret = joursSemaine[d.getDay()] + " " + dt;

        return ret;
    }

    /**
     * return la date au format JJJ D. Ex: "Mer 9", ou "aujourd'hui" si la date est celle du jour
     *
     * @param context
     * @param ms
     * @return
     */
    public static String getDateDJJ(Context context, long ms) {

        Date d = new Date(ms);
        Date today = new Date();//now
        String ret;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);

        // Today's date is replaced by the localized "today" string and no number is shown.
        if (CinedayTools.isToday(cal)) {
            ret = context.getResources().getString(R.string.jour_aujourdhui);
        } else {
            String[] joursSemaine = context.getResources().getStringArray(R.array.jours_semaine_abrege);
            String dt = "";
            String dateFormat = "d";
            try {
                dt = new SimpleDateFormat(dateFormat).format(new Date(ms));
            } catch (Exception e) {
            }
            // The abbreviated day array uses the same Sunday-first indexing as getDay().
            ret = joursSemaine[d.getDay()] + " " + dt;
        }
        return ret;

    }

    /*
     * Fonction pour calculer la distance entre nous et un point.
     * @return la distance en metre. -1 si on a pas la locatisation.
     */
    public static int getDistanceFromMe(double wgsLat, double wgsLon) {
        // Stays -1 when no last known location is available, so callers must handle a negative
        // value.
        int distance = -1;
        float resultats[] = new float[3];

        Location me = WednesdayReceiver.getLocation();

        if (me != null) {
            Location.distanceBetween(me.getLatitude(), me.getLongitude(), wgsLat, wgsLon, resultats);
            // resultats[0] is the distance in metres, rounded to the nearest int.
            distance = Math.round(resultats[0]);
        }

        return distance;
    }

    /**
     * Fonction pour envoyer un mail
     *
     * @param context Le context application.
     * @param subject L'objet du mail
     * @param text    Le text du mail
     */
    public static void sendMail(Context context, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type limits the chooser to mail clients.
            intent.setType("message/rfc822");

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            String chooseTitle = context.getResources().getString(R.string.voucher_send_by_mail_choose_client);
            Intent chooser = Intent.createChooser(intent, chooseTitle);
            // NEW_TASK is needed because the context may be the application context rather than an
            // activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, including having no mail app, is silently ignored.
            context.startActivity(chooser);
        } catch (Exception e) {
        }
    }

    public static void sendSMS(Context context, String text) {
        try {
            final Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // An "sms:" URI with no number lets the user pick the recipient; the body goes through
            // the "sms_body" extra.
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", text);
            context.startActivity(sendIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Retourne le message derrière Oups!
     *
     * @param errorMessage : le message Oups!
     * @param wishedReturn : 0 pour reourner le oups et argh !! (Non adapter à la langue) et 1 retourner le mesage derrière
     * @return
     */
    public static CharSequence splitBackendErrorMessage(Context context, String errorMessage, int wishedReturn) {
        // Returns null for an empty message or when neither marker is found.
        CharSequence ret = null;
        if (!TextUtils.isEmpty(errorMessage)) {
            if (wishedReturn == 0) {
                String oups = context.getResources().getString(R.string.error_oups);
                String argh = context.getResources().getString(R.string.error_argh);
                // "oups" is checked before "argh", so when both appear the "oups" marker wins.
                if (errorMessage.indexOf(oups) != -1) {
                    ret = oups;
                } else if (errorMessage.indexOf(argh) != -1) {
                    ret = argh;
                }
            } else {
                String oups = context.getResources().getString(R.string.error_oups);
                String argh = context.getResources().getString(R.string.error_argh);
                int indexOups = errorMessage.indexOf(oups);
                int indexArgh = errorMessage.indexOf(argh);
                if (indexOups != -1) {
                    // Keeps the trimmed text after the first occurrence of the marker.
                    ret = errorMessage.substring(indexOups + oups.length()).trim();
                } else if (indexArgh != -1) {
                    ret = errorMessage.substring(indexArgh + argh.length()).trim();
                }
            }
        }
        return ret;
    }

}
