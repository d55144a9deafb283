package fr.fenroren.cineday.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.ui.ActivityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CinedayTools {

	
	/**
	 * 24 * 60 * 60 * 1000.
	 */
	public static final long JOUR_MILLI = 86400000l;
	public static final long SEMAINE_MILLI = JOUR_MILLI * 7;
	
	/**
	 * Date minimum autorisée dans le planning lors d'une recherche de films.
	 * Prochain mercredi
	 * @return millisec
	 */
	public static long getMinDate(){
		return computeNextMecredi();
	}
    
    /**
     * date max autorisée dans le planning lors d'une recherche de films.
     * Date minimum + 8 semaines
     * @return millisec
     */
   
    public static long getMaxDate(){
    	// 8 weeks after the next Wednesday, e.g. 56 days later.
    	return getMinDate() + JOUR_MILLI*7*8;
    }
	
    

	/**
	* jour de la semaine du prochain mercredi.
	* @return millisec
	*/
	public static long computeNextMecredi() {
		Calendar aujourdhui = Calendar.getInstance();
		// il faut que lundi soit au debut de la semaine
		aujourdhui.setFirstDayOfWeek(Calendar.MONDAY);
		
//		L'idee est simple 
//		dimanche, lundi, ...
//		1    2      3
//		mercredi sera le 4e jour de la semaine
		
		if (aujourdhui.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && aujourdhui.get(Calendar.HOUR_OF_DAY)<=6  ){
			//si c'est mercredi et avant 6h du mat, on recule d'une semaine
			aujourdhui.add(Calendar.DAY_OF_MONTH, -7);
			
		} else if (aujourdhui.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ) {
			// si c'est mercredi mais apres 6h, c'est le mercredi d'apres
			aujourdhui.add(Calendar.DAY_OF_MONTH, 7);
		} else {
			while (aujourdhui.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY ){
				aujourdhui.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		
		// 05:00 on that Wednesday, whatever the time of the call.
		aujourdhui.set(Calendar.HOUR_OF_DAY, 5);
		aujourdhui.set(Calendar.MINUTE, 0);
		aujourdhui.set(Calendar.SECOND, 0);
		aujourdhui.set(Calendar.MILLISECOND, 0);
		
		
		return aujourdhui.getTimeInMillis();
	}
	
	public static long computeMardiProchain(){
		
		Calendar aujourdhui = Calendar.getInstance();
		aujourdhui.setFirstDayOfWeek(Calendar.MONDAY);
		
		if (aujourdhui.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY){
			// Advances a day at a time, keeping the current time of day; returns now if today is
			// Tuesday.
			while (aujourdhui.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY){
				aujourdhui.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return aujourdhui.getTimeInMillis();
	}
	
	/**
	 * Checks if it is the next Wednesday
	 * 
	 * @param millis
	 *            time in millis to check
	 * 
	 * @return true if the date corresponds to the next Wednesday
	 */
	public static boolean isNextWednesday(long millis) {
		Calendar dateATester = Calendar.getInstance();
		dateATester.setTimeInMillis(millis);
		
		Calendar today = Calendar.getInstance();

		// Strictly after now and less than 8 days ahead, so a Wednesday exactly 8 days out is
		// rejected.
		return (dateATester.after(today) && dateATester.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && dateATester.getTimeInMillis() < today.getTimeInMillis() + 8 * JOUR_MILLI);
	}
	
	/**
	 * compare the current time to the next 6am following the lastmaj timestamp
	 * if the data are older return true
	 * @param dateLastMaj
	 * @return true if the data are out of date, false otherwise
	 */
	public static boolean isOutOfDate(long dateLastMaj){
		//recupere la date courante
		long currentTime = new Date().getTime();
		return currentTime > outOfDateLimit(dateLastMaj);
		
	}

	/**
	 * Get the limit before falling out of date
	 * 
	 * @param dateLastMaj
	 *            the initial date
	 * @return the limit time before falling out of date
	 */
	public static long outOfDateLimit(long dateLastMaj) {
		Calendar dateLastMajCalendar = Calendar.getInstance();
		dateLastMajCalendar.setTimeInMillis(dateLastMaj);
		//si on a passé 6h, on prend J+1
		if(dateLastMajCalendar.get(Calendar.HOUR_OF_DAY)>=6){
			dateLastMajCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		dateLastMajCalendar.set(Calendar.HOUR_OF_DAY, 6);
		dateLastMajCalendar.set(Calendar.MINUTE, 0);

		return dateLastMajCalendar.getTimeInMillis();
	}


	/**
	 * Utilitaire lancant l'activite du player video
	 * @param mContext, contexte pour starter l'activité
	 * @param idVideo Identifiant de la video
	 */
	public static void startVideo(Context mContext, String idVideo){
		if (idVideo != null){
			// events monitoring
			GstatUtils.sendEvent(mContext, "/films/fiches/bandeannonce");
			
			Intent intent = new Intent(mContext, ActivityPlayer.class);
			intent.putExtra("ID_VIDEO", idVideo);
			// NEW_TASK lets a non-Activity context start the player.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	
	/**
	 * Méthode pour formater un tweet 
	 * @param messagePattern pattern du message ( Attention le pattern doit contenir %s
	 * @param wordToCut mot qu'il faut decouper pour enlever des caracteres
	 * @param signature signature ajoutee a la fin du message
	 * @return String la phrase formatée
	 */
	public static String formatTweetText(String messagePattern, String wordToCut, String signature){
		// If the pattern and signature alone exceed 140 characters the loop shortens wordToCut
		// until substring throws on a negative length.
		final int MAX_CHARS_TO_PUBLISH = 140;
		final int NB_CHARS_TO_REMOVE = 5;
		final String dots = "...";
		
		String mFinalMessage = null;
		// Scénario nominal
		if(!TextUtils.isEmpty(messagePattern) && !TextUtils.isEmpty(wordToCut)){
			// remplace %s avec le text

			if (!TextUtils.isEmpty(signature)){
				mFinalMessage = String.format(messagePattern, wordToCut) + " " + signature;
			}
			else{
				mFinalMessage = String.format(messagePattern, wordToCut);
			}
			// on verifie le nombre de caracteres et si on depasse, on va supprimer des caractere
			while (mFinalMessage.length() > MAX_CHARS_TO_PUBLISH){
				// on enleve des carateres
				wordToCut = wordToCut.substring(0, wordToCut.length() - NB_CHARS_TO_REMOVE);
				// et on remplace les derneirs caracteres pas des ...
				wordToCut = wordToCut + dots;
				if (!TextUtils.isEmpty(signature)){
					mFinalMessage = String.format(messagePattern, wordToCut) + " " + signature;
				}
				else{
					mFinalMessage = String.format(messagePattern, wordToCut);
				}
			}
		}
		// null when the pattern or the word is empty.
		return mFinalMessage;
	}
	
	/**
	 * format la date au format Cityvox a partir d'un timestamp
	 * @param dateMs
	 * @return
	 */
	public static String getCityvoxDate(long dateMs){
		String dateFormat = "yyyy-MM-dd" ; 
		String dateCityvox = "";
		
		try{
			// Uses the default time zone, so the same instant can give different days on different
			// devices.
			dateCityvox = new SimpleDateFormat(dateFormat).format(new Date(dateMs));
		}
		catch(Exception e){ 
			dateCityvox = ""; 

		}
		return dateCityvox;
	}
	
	/**
	 * Utilitaire pour convertir une date au format "yyyy-MM-dd'T'HH:mm:ssZ" en
	 * millisecondes
	 * 
	 * @param sDate
	 * @return millisecondes, -1 si la date est absente ou invalide
	 */
	public static long parseDate(String sDate) {
		long lDate = -1;
		if (sDate != null) {
			// HH is the 24-hour field; Z expects an offset such as +0100, not a colon form.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			try {
				Date dt = formatter.parse(sDate);
				lDate = dt.getTime();
			} catch (Exception ex) {
			}
		}
		return lDate;
	}
	
	/**
	 * Fonction de génération d'un bitmap d'un QR Code
	 * @param contents la chaine contenue dans le QR code (url, texte, coupon injected...)
	 * @return le bitmap à afficher dans l'imageView
	 */
	public static Bitmap createQR (String contents, int size) {

		Bitmap bitmap = null;
		QRCodeWriter qr = new QRCodeWriter();
		
		try {
			BitMatrix result = qr.encode(contents, BarcodeFormat.QR_CODE, size, size);
			if (result != null) {
			    int width = result.getWidth();
			    int height = result.getHeight();
			    int[] qrPixels = new int[width*height];
			    for (int y = 0; y < height; y++) {
			        int offset = y * width;
			        for (int x = 0; x < width; x++) {
			            // modules noirs sur fond orange
			            qrPixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFF6600;
			        }
			    }
			    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			    bitmap.setPixels(qrPixels, 0, width, 0, 0, width, height);
			}
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Indique si la date est celle d'hier
	 * @param cal : la date définie sous forme de Calendar
	 * @return true : si la date est celle d'hier, false autrement
	 */
	public static boolean isYesterday(Calendar cal) {

		Calendar expectedDate = CinedayTools.adjustDate(Calendar.getInstance(), -1);
		
		return expectedDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && expectedDate.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Indique si la date est celle du jour
	 * @param cal : la date définie sous forme de Calendar
	 * @return true : si la date est celle du jour
	 */
	public static boolean isToday(Calendar cal) {
		Calendar expectedDate = Calendar.getInstance();
		
		return expectedDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && expectedDate.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Permet de retrancher / additionner un nombre de jours à la date
	 * @param calendar date à modifier
	 * @param differenceInDay nombre de jours à ajouter (si la valeur est négative -> retire le nombre de jours)
	 * @return la date modifiée
	 */
	public static Calendar adjustDate(Calendar calendar, int differenceInDay) {
		// Adds fixed 24-hour steps, so across a daylight-saving change the result can land on the
		// neighbouring day near midnight; the passed calendar is modified and returned.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + differenceInDay*CinedayTools.JOUR_MILLI);
		return calendar;
	}
	
	/**
	 * Indique si la date est celle d'hier
	 * @param previousDate : date en millisecondes
	 * @return true : si la date est celle d'hier, false autrement
	 */
	public static boolean isYesterday(long previousDate) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(previousDate);
				
		return isYesterday(cal);
	}
	public static boolean isSameDay(long previousDate, long todayDate) {
		Calendar calprev = Calendar.getInstance();
		calprev.setTimeInMillis(previousDate);
		
		Calendar caltoday = Calendar.getInstance();
		caltoday.setTimeInMillis(todayDate);
				
		return calprev.get(Calendar.DAY_OF_MONTH) == caltoday.get(Calendar.DAY_OF_MONTH)
				&& calprev.get(Calendar.MONTH) == caltoday.get(Calendar.MONTH)
				&& calprev.get(Calendar.YEAR) == caltoday.get(Calendar.YEAR);
	}
	
	/**
	 * Indique si la date est  dans la semaine prochaine
	 * @param cal : la date définie sous forme de Calendar
	 * @return true : si la date est dans la semaine prochaine, false autrement
	 */
	public static boolean isNextWeek(Calendar cal) {

		Calendar expectedDate = CinedayTools.adjustDate(Calendar.getInstance(), 7);
		
		// Compares the ISO-week numbers under the default first day of week; at a year boundary
		// the week number and YEAR may disagree.
		return expectedDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && expectedDate.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR);
	}
	
	
	public static ArrayList<Long> getNextWeekDays() {
		// List des jours affichés
	    ArrayList<Long> listOfDays = new ArrayList<Long>();
	    
		//la date courtante
		Calendar today = Calendar.getInstance();
		
		
		// 1 semaine apres
		int numerOfDays = 7;
		long firstDay = today.getTimeInMillis();
		long endingDay = today.getTimeInMillis() + (CinedayTools.JOUR_MILLI *numerOfDays);
		// Today plus each following day until the one before endingDay, giving 7 entries all at
		// the current time of day.
		listOfDays.add(firstDay);
		
		do {
			firstDay += CinedayTools.JOUR_MILLI;
			listOfDays.add(firstDay);

		} while(!CinedayTools.isSameDay(firstDay + CinedayTools.JOUR_MILLI,endingDay));
		
		return listOfDays;
	}
	
	/**
	 * Determine si la date1 est avant la date2 et renvoi
	 * false si date1 est erroné (differente de trop de la
	 * date2).
	 * @param dateATester la premiere date a tester
	 * @param dateDeReference la date de reference
	 * @return vrai si dateATester est avant dateDeReference
	 */
	public static boolean isDayBefore(long dateATester, long dateDeReference){
		boolean isOk = false;
		
		if(dateATester<dateDeReference){
			Calendar dateToTest = Calendar.getInstance();
			dateToTest.setTimeInMillis(dateATester);
			
			Calendar dateRef = Calendar.getInstance();
			dateRef.setTimeInMillis(dateDeReference);
			
			// Because the day-of-year test is an OR, a later day in an earlier year, or an earlier
			// day-of-year in a later year, is also accepted given dateATester < dateDeReference.
			if(dateToTest.get(Calendar.YEAR)<dateRef.get(Calendar.YEAR) 
					||dateToTest.get(Calendar.DAY_OF_YEAR)<dateRef.get(Calendar.DAY_OF_YEAR) ){
				isOk = true;
			}
		}
		
			
		
		
		return isOk;
	}
}
