package fr.fenroren.d4m.tools.image;

import android.net.Uri;
import android.os.Build;

/**
 * Helper class responsible to get the Android SDK version and return the
 * correct instance of
 * {@link fr.fenroren.d4m.tools.image.PhotoHelper PhotoHelper}
 *
 */
public abstract class PhotoHelper {

    /**
     * Get the correct {@link PhotoHelper PhotoHelper} class instance.
     * 
     * @return Instance of a {@link PhotoHelper PhotoHelper} subclass.
     */
    public static PhotoHelper getInstance() {
        // A new instance is created on every call; nothing is cached.
        int sdkVersion = Build.VERSION.SDK_INT;
        // API below 7 has no ContactsContract photo URI; 7 to 13 use the photo directory; 14 and
        // up the display photo.
        if (sdkVersion < 7) {
            return new PhotoHelper6();
        } else if (sdkVersion <= 13) {
            return new PhotoHelper7_10();
        } else {
            return new PhotoHelper14();
        }  
    }

    /**
     * Gets the URI of the contact image.
     *          
     * @param id Contact id.
     * @return {@link Uri Uri} to contact image, or null if not available.
     */
    public abstract Uri getPhotoUri(long id);
}
