/*
 * Keeps images as files in one directory on external storage, each named by appending an id to the
 * directory path. Callers test for, decode, write (as JPEG), delete or age-purge these files.
 * Every path comes from mCachePath, so setPath must run first when the default folder is not
 * wanted.
 */
package fr.fenroren.d4m.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SDCardCache {

    private String mCachePath = Environment.getExternalStorageDirectory() + "/Android/data/com.deuttai/";

    public void setPath(String path) {
        mCachePath = path;
        if (mCachePath != null) {
            // Adds the trailing slash so concatenation stays inside the folder: "/cache" + "abc"
            // becomes "/cache/abc", not "/cacheabc".
            if (!mCachePath.endsWith("/")) {
                mCachePath += "/";
            }
            new File(mCachePath).mkdirs();
        }
    }

    public boolean isImageOnSD(String id) {
        String fileName = mCachePath + id;

        return new File(fileName).exists();
    }

    public Bitmap loadImage(String id) {
        String fileName = mCachePath + id;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public synchronized void writeImageToSD(String id, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // Nothing is written unless external storage is mounted read-write.
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return;
        }

        String fileName = mCachePath + id;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void remove(String id) {
        File file = new File(mCachePath, id);
        file.delete();
    }

    public void purgeImages(long maxTime, int keepTime) {

        File dir = new File(mCachePath);
        if (!dir.isDirectory()) {
            return;
        }

        long now = new Date().getTime();
        long exitDate = now + maxTime;

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // keepTime is in seconds: with keepTime 3600, a file last modified over an hour ago is
            // deleted.
            long expireDate = file.lastModified() + (keepTime * 1000L);
            if (expireDate < now) {
                file.delete();
                long current = new Date().getTime();
                // maxTime caps the purge duration in milliseconds from the start, and the cap is
                // only checked after a deletion.
                if (current > exitDate) {
                    break;
                }
            }
        }

    }
}
