package fr.fenroren.d4m.tools.image;

import android.net.Uri;

/**
 * Helper class responsible to hide images details for 
 * Android SDK before 7.
 * <p>If SDK version smaller than 7, there is no uri to get contact image.</p>
 *
 */
public class PhotoHelper6 extends PhotoHelper {

    @Override
    public Uri getPhotoUri(long id) {
        // Null makes openAssetFileDescriptor fail, so callers take their thumbnail fallback.
        return null;
    }
}
