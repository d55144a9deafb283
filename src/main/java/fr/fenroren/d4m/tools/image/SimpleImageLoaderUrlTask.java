package fr.fenroren.d4m.tools.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * This class define tasks to do to load an image in ImageView
 */
public class SimpleImageLoaderUrlTask implements Runnable {

	private SimpleImageLoaderUrlParam mImageLoaderParam;
	private int mSampleSize;
    private Integer mPriority;

    /**
     * Constructor
     *
     * @param loaderUrlParam Parameters to load image
     */
	public SimpleImageLoaderUrlTask(SimpleImageLoaderUrlParam loaderUrlParam) {
        this(loaderUrlParam, null, -1, null);
	}

    /**
     * Constructor
     *
     * @param loaderUrlParam Parameters to load image
     * @param loadingRessource loading ressource
     */
	public SimpleImageLoaderUrlTask(SimpleImageLoaderUrlParam loaderUrlParam, Integer loadingRessource) {
        this(loaderUrlParam, loadingRessource, -1, null);
	}

    /**
     * Constructor
     *
     * @param loaderUrlParam Parameters to load image
     * @param loadingRessource Loading ressource
     * @param loadingBitmap Loading bitmap
     */
	public SimpleImageLoaderUrlTask(SimpleImageLoaderUrlParam loaderUrlParam, Integer loadingRessource, int sampleSize, Bitmap loadingBitmap) {
        this(loaderUrlParam, loadingRessource, sampleSize, loadingBitmap, SimpleImageLoaderTaskComparator.MEDIUM_PRIORITY);
	}

    /**
     * Constructor
     *
     * @param loaderUrlParam Parameters to load image
     * @param loadingRessource Loading ressource
     * @param loadingBitmap Loading bitmap
     */
    public SimpleImageLoaderUrlTask(SimpleImageLoaderUrlParam loaderUrlParam, Integer loadingRessource, int sampleSize, Bitmap loadingBitmap, Integer priority) {
        mImageLoaderParam = loaderUrlParam;
        mSampleSize = sampleSize;
        mPriority = priority;
        View currentView = mImageLoaderParam.getView();
        if (currentView != null) {
            // Tagging the view with this URL marks it as claimed by this task; a later task for
            // the same view overwrites the tag, and run() then skips this one.
            currentView.setTag(SimpleImageLoader.URL_TAG, mImageLoaderParam.getUrl());
            // -1 is treated like null, meaning no placeholder resource is shown.
            if (loadingRessource != null && loadingRessource != -1) {
                SimpleImageLoader.setResourceToView(loadingRessource, currentView);
            }
            if (loadingBitmap != null) {
                SimpleImageLoader.setBitmapToView(loadingBitmap, currentView);
            }
        }
    }

    /**
     * Priority
     *
     * @return Integer The priority
     */
    public Integer getPriority() {
        return mPriority;
    }

	@Override
	public void run() {
		View currentView = mImageLoaderParam.getView();
		String currentAsyncLoad = mImageLoaderParam.getUrl();
		// The view may have been recycled for another URL before this task ran; loading only when
		// the tag still matches avoids putting a stale image in it.
		if (currentView != null && currentView.getTag(SimpleImageLoader.URL_TAG) != null) {
			String toLoad = (String) currentView.getTag(SimpleImageLoader.URL_TAG);
			if (currentAsyncLoad.equals(toLoad)) {
				//Effectue le bindage
				loadImage();
			}
		}
	}

	private void loadImage() {
		String urlSource = mImageLoaderParam.getUrl();
		// The cache id includes the sample size, so the same URL at different sample sizes is
		// cached as separate entries.
		String idUrl = ImageTools.generateIdFromUrl(urlSource, mSampleSize);
		Handler handler = mImageLoaderParam.getHandler();
		Bitmap bitmap;
		Message msg = new Message();
        SimpleImageLoader.CallbackParam callback = mImageLoaderParam.getCallback();

		//Check sdcard
		if (SimpleImageLoader.getSDCardCache().isImageOnSD(idUrl)) {
			bitmap = SimpleImageLoader.getSDCardCache().loadImage(idUrl);
			// what = 1 tells the handler the bitmap came from the SD card cache; 0 means it was
			// just downloaded.
			msg.what = 1; //loaded
		}
		else {
			// Download image
            if (mImageLoaderParam.isVideoThumbnail()) {
                bitmap = ImageTools.getVideoThumbnail(urlSource);
            }
            else {
                bitmap = ImageTools.downloadBitmap(urlSource, mSampleSize);
            }
			// The result is written to the SD card even when the download or thumbnail gives no
			// bitmap.
			SimpleImageLoader.getSDCardCache().writeImageToSD(idUrl, bitmap);
			msg.what = 0; //unloaded
		}

        //Load in mem cache
        SimpleImageLoader.getMemCache().put(idUrl, bitmap);

		// Save bitmap
		mImageLoaderParam.setBitmap(bitmap);
        // Add to callback
        if (callback != null && callback.handler != null) {
            // Check url equality
            if (urlSource.equals(mImageLoaderParam.getView().getTag(SimpleImageLoader.URL_TAG))) {
                Message callbackMsg = new Message();
                callback.bitmap = bitmap;
                callbackMsg.obj = callback;
                callback.handler.sendMessage(callbackMsg);
            }
        }
		// The handler message is sent whether or not the view still matches this URL; the receiver
		// gets the param object with the bitmap set.
		if (handler != null) {
			msg.obj = mImageLoaderParam;
			handler.sendMessage(msg);
		}
	}
}
