/*
 * Keeps bitmaps in memory by string id through soft references, so the garbage collector can
 * reclaim them when memory runs low.
 */
package fr.fenroren.d4m.tools.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * In-memory bitmap cache backed by soft references.
 */
public class ImageCache {
    private final HashMap<String, SoftReference<Bitmap>> mCache;
    
    public ImageCache() {
        mCache = new HashMap<String, SoftReference<Bitmap>>();
    }
    
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> ref = mCache.get(id);
        if (ref != null) {
            bitmap = ref.get();
            // A cleared reference means the bitmap was reclaimed, so the stale key is removed and
            // null is returned, as on a miss.
            if (bitmap == null) {
                mCache.remove(id);
            }
        }
        return bitmap;
    }
    
    public void put(String id, Bitmap aBitmap) {
        mCache.put(id, new SoftReference<Bitmap>(aBitmap));
    }
    
    public void remove(String id) {
    	mCache.remove(id);
    }
    
    public void clear() {
    	mCache.clear();
    }
}
