package fr.fenroren.d4m.tools.image;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Helper class responsible to hide images details for 
 * Android SDK greater than 13.
 * <p>If SDK version greater 13, we try to get the biggest image of a contact.</p>
 *
 */
public class PhotoHelper14 extends PhotoHelper {

    @Override
    public Uri getPhotoUri(long id) {
        // DISPLAY_PHOTO points to the full-size contact photo, available from API level 14.
        return Uri.withAppendedPath(
                ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        id),
                        ContactsContract.Contacts.Photo.DISPLAY_PHOTO);    
    }
}
