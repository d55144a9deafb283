/*
 * Loads images asynchronously: load() returns a bitmap decoded from the cache directory when it is
 * there, otherwise queues the request and returns null. One background runner drains the queue,
 * downloads each source, writes it to the cache as PNG, records the outcome in the ImageInfo and
 * posts display work to the UI thread. The queue and the runner flag are shared under the queue's
 * lock, and setCacheDirectory must be called first, since without a directory every cache read and
 * write is skipped.
 */
package com.orange.appsplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.orange.appsplus.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.LinkedList;

public class ImagesLoaderManager {

    private static final String LOG_TAG = "AppsPplus_Utils";

    static final int DELAY_1_SECOND = 1000;
    static final int IMAGE_QUALITY = 90;

    /**
     * FIFO of requests awaiting download; load() appends and the runner polls, both while holding
     * this list's monitor.
     */
    private final LinkedList<ImageInfo> mToDoList = new LinkedList<ImageInfo>();
    private final EventLoaderRunner mRunner;
    private final Context mContext;
    private final Handler mHandler;

    private Thread mThread;
    // Guarded by mToDoList; true while a runner is taking work from the queue.
    private boolean mRunnerActive;
    /**
     * Shared by all instances; while it is null, isExternalStorageReady is false and caching is
     * off.
     */
    private static String sDirName;

    /**
     * The thread is created but not started; the first cache miss starts it, and the handler runs
     * callbacks on the main thread.
     */
    public ImagesLoaderManager(Context pContext) {
        mRunner = new EventLoaderRunner();
        mContext = pContext.getApplicationContext();
        mThread = new Thread(mRunner);
        mHandler = new Handler(mContext.getMainLooper());
    }

    public static void setCacheDirectory(String pName) {
        sDirName = pName;
    }

    public boolean hasPendingLoading() {
        return !mToDoList.isEmpty();
    }

    // should only be called from the loader thread
    ImageInfo nextLoading() {
        return mToDoList.poll();
    }

    /**
     * On a null return the result arrives later through displayImage, even when the download
     * fails; a null argument returns null without queuing anything.
     */
    public Bitmap load(ImageInfo pImage) {
        Bitmap bitmap = null;

        // Check arguments
        if (pImage != null) {
            if (pImage.getFilename() != null) {
                // Try to get image from local cache
                bitmap = loadFromCache(pImage.getFilename());
            }

            if (bitmap == null) {
                // Image is not in cache, we must call event loading thread
                synchronized (mToDoList) {
                    mToDoList.addLast(pImage);
                    // A Thread can be started only once, so a runner that has finished or is
                    // finishing is replaced with a new Thread over the same runnable.
                    if (!mRunnerActive || mThread.getState() == Thread.State.TERMINATED) {
                        mRunnerActive = true;
                        if (mThread.getState() == Thread.State.NEW) {
                            mThread.start();
                        } else {
                            mThread = new Thread(mRunner);
                            mThread.start();
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * The path is the directory, a slash and the name; a missing file, unmounted storage or a
     * decode exception all give null.
     */
    Bitmap loadFromCache(String pFilename) {
        Bitmap bitmap = null;
        String pathName = sDirName + '/' + pFilename;
        if (isExternalStorageReady()) {
            if (new File(pathName).exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(pathName);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Emptying the queue makes the runner exit at its next poll, after the request it already
     * holds.
     */
    public void stop() {
        synchronized (mToDoList) {
            mToDoList.clear();
            mThread.interrupt();
        }
    }

    /**
     * Deletes cached files older than the given delay.
     * 
     * @param pSeconds Keep time in seconds
     */
    public void purge(int pSeconds) {
        if (isExternalStorageReady()) {
            // Get file directory
            File d = new File(sDirName);
            if (d.isDirectory()) {
                // Get the list of files and generate the deadline
                long now = (new Date()).getTime();
                File[] files = d.listFiles();
                if (files == null) {
                    return;
                }

                // Purge old files
                for (File file : files) {

                    // The 1000L keeps the product in long; with pSeconds 3600, a file modified at
                    // T is deleted once now passes T + 3,600,000 ms.
                    long expireDate = file.lastModified() + (pSeconds * 1000L);
                    // Detect contents unchanged
                    if (expireDate < now) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Runs on the loader thread, and each branch posts to the UI thread. A callback runs through
     * its view when there is one, else through the main-looper handler, and also gets null
     * bitmaps. Without a callback, a destination that is not an ImageView is skipped, and a null
     * bitmap leaves the view unchanged.
     */
    void displayImage(ImageInfo pImage, Bitmap pBitmap) {
        // Look for display method
        final ImageDisplayInterface imageDisplayInterface = pImage.getImageDisplayInterface();

        if (imageDisplayInterface != null) {
            // User defined display method, use it
            View view = pImage.getDestinationView();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        imageDisplayInterface.displayImage(pImage, pBitmap);
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageDisplayInterface.displayImage(pImage, pBitmap);
                    }
                });
            }
        } else {
            // No User defined method, use default, ensure destination is ImageView
            try {
                final ImageView view = (ImageView) pImage.getDestinationView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pBitmap != null) {
                                view.setImageBitmap(pBitmap);
                            }
                        }
                    });
                }
            } catch (ClassCastException cce) {
                // Nothing to do
            }
        }
    }

    /**
     * Writes under the same name that loadFromCache reads; returns compress's result, or false
     * when storage is not ready or any exception occurs.
     */
    boolean storeImage(String pFileName, Bitmap pBitmap) {
        boolean retVal = false;
        if (isExternalStorageReady()) {
            try {
                // Open file for writing image
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File(sDirName,
                        pFileName)));

                // Store image
                retVal = pBitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, os);

                // Close file
                os.flush();
                os.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }

        return retVal;
    }

    /**
     * Substitutes the bundled "preview not available" drawable for a null bitmap; a non-null
     * bitmap is returned as is.
     */
    Bitmap replaceNullBitmap(Bitmap pBitmap) {
        Bitmap bitmap = pBitmap;
        if (pBitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.appsplus_preview_not_available);
        }
        return bitmap;
    }

    /**
     * Every cache read, write and purge checks this first.
     */
    boolean isExternalStorageReady() {
        return (sDirName != null) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    class EventLoaderRunner implements Runnable {

        @Override
        public void run() {
            // Locking on the shared runnable keeps a replacement thread from entering the loop
            // while a finishing thread is still inside it.
            synchronized (this) {
                while (true) {

                    // Extract URL from list of pending loadings
                    final ImageInfo image;
                    // Because polling and clearing the flag share the lock with load(), a request
                    // queued after an empty poll sees the flag false and starts a new thread.
                    synchronized (mToDoList) {
                        image = nextLoading();
                        if (image == null) {
                            mRunnerActive = false;
                            break;
                        }
                    }

                    if (image != null) {
                        final String imageSource = image.getSource();

                        if (!TextUtils.isEmpty(imageSource)) {
                            // Request image
                            final Bitmap bitmap = NetworkTools.downloadImage(imageSource);

                            // Check image
                            if (bitmap != null) {
                                // A failed write is ignored, so the next load() of this image
                                // downloads it again.
                                storeImage(image.getFilename(), bitmap);
                                image.setState(ImageInfo.IMAGE_LOADING_OK);
                            } else {
                                image.setState(ImageInfo.IMAGE_LOADING_NOK_NETWORK);
                            }

                            // Display loaded image
                            displayImage(image, bitmap);
                        } else {
                            // An empty or null source gets no network call, but it is still
                            // displayed, with a null bitmap.
                            image.setState(ImageInfo.IMAGE_LOADING_NOK_URL);
                            // Display null image
                            displayImage(image, null);
                        }
                    }
                }
            }
        }
    }
}
