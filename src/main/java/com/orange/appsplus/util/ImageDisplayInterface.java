/*
 * Callback through which callers draw a loaded, possibly null, bitmap themselves.
 */
package com.orange.appsplus.util;

import android.graphics.Bitmap;

public interface ImageDisplayInterface {

    public void displayImage(ImageInfo image, Bitmap bitmap);

}
