/*
 * Reads a contact's photo from the contacts provider. It first tries the URI that PhotoHelper
 * picks for the device's SDK level. If opening or decoding from that URI throws, it falls back to
 * the provider's contact photo stream. The sized variant first reads only the image bounds, so it
 * can choose a power-of-two sample size through ImageTools.computeSampleSize. Any other exception
 * is printed, and the method returns whatever bitmap was set, or null.
 */
package fr.fenroren.d4m.tools.image;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Helpers for image download, loading, ...
 */
public class ImageToolsApi7 {
	
	public static Bitmap getPhoto(Context aContext, long aId) {
	    Bitmap bitmap = null;
	    try {
	        Uri lPeopleUri = ContentUris.withAppendedId(
	                ContactsContract.Contacts.CONTENT_URI, aId);
	        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	        Uri photoUri = PhotoHelper.getInstance().getPhotoUri(aId);
	        InputStream inputStream = null;
	        try {
	            // Any exception while opening or decoding from the helper URI sends control to the
	            // fallback in the catch block.
	            AssetFileDescriptor fd = aContext.getContentResolver().openAssetFileDescriptor(photoUri, "r");
	            inputStream = fd.createInputStream();
	            bitmapOptions.inJustDecodeBounds = false;
	            bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
	        } catch (Exception e) {
	        	inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
	        			aContext.getContentResolver(), lPeopleUri);
	            bitmap = BitmapFactory.decodeStream(inputStream,
	                    null, bitmapOptions);
	        }
	        // Only the stream left in inputStream is closed here; when the fallback ran, that is
	        // the fallback stream.
	        if (inputStream != null) {
	        	inputStream.close();
	    	}
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
    
    public static Bitmap getPhoto(Context aContext, long aId, int aSizeX, int aSizeY) {
    	Bitmap bitmap = null;
        try {
            Uri lPeopleUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, aId);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            Uri photoUri = PhotoHelper.getInstance().getPhotoUri(aId);
            InputStream inputStream = null;
            
            // This bounds-only pass fills outHeight and outWidth without allocating pixels. It
            // reads a separate contact photo stream, not the one decoded below.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ContactsContract.Contacts
                    .openContactPhotoInputStream(aContext.getContentResolver(),
                            lPeopleUri), null, bitmapOptions);

            // Source height is paired with aSizeY and width with aSizeX. For example, 400x400 into
            // 100x100 gives a ratio of 4, floor(log2 4) = 2, and a sample size of 4.
            bitmapOptions.inSampleSize = ImageTools.computeSampleSize(bitmapOptions.outHeight, bitmapOptions.outWidth, aSizeY, aSizeX);
            
            try {
                AssetFileDescriptor fd = aContext.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                inputStream = fd.createInputStream();
                bitmapOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
            } catch (Exception e) {
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        aContext.getContentResolver(), lPeopleUri);
                // The fallback delegates to the unsized getPhoto, so this bitmap is decoded
                // without the sample size computed above.
                bitmap = ImageToolsApi7.getPhoto(aContext, aId);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
