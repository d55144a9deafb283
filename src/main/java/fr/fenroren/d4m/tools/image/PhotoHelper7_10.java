package fr.fenroren.d4m.tools.image;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Helper class responsible to hide images details for 
 * Android SDK 7 to 13.
 * <p>For these SDK versions, we get the contact photo directory.</p>
 *
 */
public class PhotoHelper7_10 extends PhotoHelper {

    @Override
    public Uri getPhotoUri(long id) {
        // CONTENT_DIRECTORY points to the contact's thumbnail photo row.
        return Uri.withAppendedPath(
                ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        id),
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);    
    }
}
