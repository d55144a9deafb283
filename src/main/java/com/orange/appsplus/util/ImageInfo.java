/*
 * Describes one image request: the source URL, the view to fill, an optional display callback, and
 * a cache filename derived from the URL once, at construction. The loader thread writes the
 * loading state after each attempt, and the display code reads the view and the callback.
 */
package com.orange.appsplus.util;

import android.view.View;

public class ImageInfo {

    /**
     * Only this exact lowercase prefix is stripped from the filename; other schemes keep their
     * characters and are rewritten like the rest.
     */
    private static final String URL_PREFIX = "http://";

    /**
     * Initial state until the loader thread records an outcome: OK means downloaded, NOK_URL means
     * an empty source, and NOK_NETWORK means the download returned no bitmap.
     */
    public static final int IMAGE_UNSET = -1;
    public static final int IMAGE_LOADING_OK = 0;
    public static final int IMAGE_LOADING_NOK_URL = 1;
    public static final int IMAGE_LOADING_NOK_NETWORK = 2;

    private final String mSource;
    /**
     * Null when the source is null or holds nothing beyond the prefix; the manager then skips the
     * cache lookup.
     */
    private final String mFilename;
    private final View mDestination;
    private final ImageDisplayInterface mImageDisplayInterface;

    private int mImageLoadingState = IMAGE_UNSET;
    private int mSupplementaryInfo;

    public ImageInfo(ImageDisplayInterface pImageDisplayInterface, String pSource, View pDest) {
        mSource = pSource;
        mDestination = pDest;
        mImageDisplayInterface = pImageDisplayInterface;
        mFilename = buildFilename(pSource);
    }

    public View getDestinationView() {
        return mDestination;
    }

    public String getSource() {
        return mSource;
    }

    public String getFilename() {
        return mFilename;
    }

    public ImageDisplayInterface getImageDisplayInterface() {
        return mImageDisplayInterface;
    }

    public int getSupplementaryInfo() {
        return mSupplementaryInfo;
    }

    public void setSupplementaryInfo(int pInfo) {
        mSupplementaryInfo = pInfo;
    }

    public int getState() {
        return mImageLoadingState;
    }

    /**
     * Called by the loader thread before it posts the display callback, so callbacks see the
     * outcome.
     */
    public void setState(int pState) {
        mImageLoadingState = pState;
    }

    private static String buildFilename(String pUrl) {

        String filename = null;

        /*
         * Ensure URL is valid
         */
        if (pUrl != null) {
            int index = 0;
            final int count = pUrl.length();

            /*
             * Check if URL starts with URL prefix
             */
            if (pUrl.startsWith(URL_PREFIX)) {
                index = URL_PREFIX.length();
            }

            /*
             * Replace unusual characters
             */
            if (count > index) {
                final StringBuilder name = new StringBuilder(count - index);
                for (; index < count; ++index) {
                    final char current = pUrl.charAt(index);
                    switch (current) {
                        case ' ':
                            /*
                             * Replace space characters by nothing
                             */
                            break;
                        case '&':
                        case '/':
                        case '?':
                            /*
                             * Replace '&', '/' and '?' characters by '_'
                             */
                            name.append('_');
                            break;
                        case ':':
                        case '=':
                        case '.':
                            /*
                             * Replace ':', '=' and '.' characters by '-'
                             */
                            name.append('-');
                            break;
                        default:
                            /*
                             * Keep other characters
                             */
                            name.append(current);
                            break;
                    }
                }

                filename = name.toString();
            }
        }

        return filename;
    }
}
