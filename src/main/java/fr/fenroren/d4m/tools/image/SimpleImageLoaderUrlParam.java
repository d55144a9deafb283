/*
 * Carries one url load between SimpleImageLoader, its task and mHandler. Handler, url, view,
 * animation flag and callback are fixed at construction; launchTask may attach a progress bar
 * before submission, and the bitmap is set later, before the object returns as a Message's obj.
 * The handler matches getUrl against the view's tag and reads the bitmap, animation flag and
 * progress bar.
 */
package fr.fenroren.d4m.tools.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

public class SimpleImageLoaderUrlParam {
    /**
     * Null when the caller asked not to fill the view.
     */
    private Handler mHandler;
    private String mUrl;
    private View mView;
    private boolean mIsVideoThumbnail;
    private Bitmap mBitmap;
    private boolean mWithAnimation;
    /**
     * Null unless launchTask attached one; the handler removes it from the view's parent.
     */
    private ProgressBar mProgressBar;
    private SimpleImageLoader.CallbackParam mCallback;

    public SimpleImageLoaderUrlParam(Handler handler, String url, View view, boolean withAnimation) {
        this(handler, url, view, withAnimation, null);
    }

    public SimpleImageLoaderUrlParam(Handler handler, String url, View view, boolean withAnimation, SimpleImageLoader.CallbackParam callback) {
        this.mHandler = handler;
        this.mView = view;
        this.mUrl = url;
        this.mWithAnimation = withAnimation;
        mProgressBar = null;
        mCallback = callback;
    }

    public void setIsVideoThumbnail(boolean isVideoThumbnail) {
        this.mIsVideoThumbnail = isVideoThumbnail;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public View getView() {
        return mView;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean haveBitmap() {
        return mBitmap != null;
    }

    public boolean isVideoThumbnail() {
        return mIsVideoThumbnail;
    }

    public SimpleImageLoader.CallbackParam getCallback() {
        return mCallback;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public boolean withAnimation() {
        return mWithAnimation;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }
}
