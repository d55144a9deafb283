/*
 * Carries one contact-photo request: handler, contact id and target view are fixed at
 * construction, and SimpleImageLoaderContactTask sets the bitmap before sending this object as a
 * Message's obj. The handler shows the bitmap, or the empty resource when haveBitmap is false.
 */
package fr.fenroren.d4m.tools.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class SimpleImageLoaderContactParam
{
    private Handler mHandler;
    private long mContactId;
    private View mView;
    private Bitmap mBitmap;

    public SimpleImageLoaderContactParam(Handler handler, long contactId, ImageView view) {
        this.mHandler = handler;
        this.mContactId = contactId;
        this.mView = view;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public View getView() {
        return mView;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean haveBitmap() {
        return mBitmap != null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public long getContactId() {
        return mContactId;
    }
}
