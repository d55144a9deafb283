/*
 * Holds one photo's path, caption, credit and type, building its full URL through
 * WednesdayReceiver and formatting the credit for display; a loaded bitmap can be attached.
 */
package fr.fenroren.cineday.collections;

import android.graphics.Bitmap;
import android.text.TextUtils;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.enums.PhotoType;

/**
 * Objet regroupant les informations sur une photo.
 * Par exemple, les photos de films peuvent avoir une légende et un copyright
 * 
 */
public class PhotoInfo {

	public PhotoInfo(String url, String legend, String copyright, PhotoType photoType)
	{
		// An empty path becomes null, so getPhotoUrl returns null for both missing and empty
		// input.
		this.url = (TextUtils.isEmpty(url) ? null : url);
		this.legend = legend;
		this.copyright = copyright;
		this.photoType = photoType;
	}

	public String getPath() {
		return WednesdayReceiver.getPhotoUrl(photoType, getPhotoUrl());
	}

	public String getLegend()
	{
		return legend;
	}

	public String getCopyright()
	{
		// A credit equal to the caption is hidden. Otherwise a credit lacking © gets "© "
		// prepended, so "Studio" shows as "© Studio", and null or empty gives "".
		if (legend != null && legend.equals(copyright))
			return "";

		if (!TextUtils.isEmpty(copyright)) {
			if (TextUtils.indexOf(copyright, "\u00A9") > -1) {
				return copyright;
			} else {
				return "\u00A9 "+copyright;
			}
		} else {
			return "";
		}
	}

	public String getPhotoUrl()
	{
		return url;
	}

	public PhotoType getPhotoType() {
		return photoType;
	}

	public void setPhotoType(PhotoType type) {
		photoType = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
	}

	private String url, legend, copyright;
	private Bitmap bitmap;
	/**
	 * The constructor replaces this default with its argument, null included.
	 */
	private PhotoType photoType = PhotoType.PHOTO_COVER_FILM;

}
