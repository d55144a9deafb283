/*
 * Fills image views in the background from a url, a contact photo or a video, backed by a static
 * memory cache and SD-card cache shared by all instances. A load first derives a cache id and
 * checks the memory cache; a hit sets the bitmap at once, a miss submits a task to the thread
 * pool. Results come back as Messages to mHandler, which fills the view only if the view's tag
 * still names the same url or contact id, so a view reused for another request ignores stale
 * results.
 */
package fr.fenroren.d4m.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.fenroren.d4m.R;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SimpleImageLoader is a simple class to load image in background from an url.
 * It stores images to a memory cache and to an sdcard cache.
 */
public class SimpleImageLoader {

    /**
     * Codes carried in Message.what; mHandler plays the load animation only for TASK_FROM_NETWORK
     * results.
     */
    public static final int TASK_FROM_NETWORK = 0;
    public static final int TASK_FROM_SD = 1;
    public static final int TASK_FROM_CONTACT = 2;

    public static final String LOG_TAG = "SimpleImageLoader";
    /**
     * Progress styles for createProgress; any other progress value is taken as a drawable resource
     * id.
     */
    public static final Integer BIG_PROGRESS = 0;
    public static final Integer SMALL_PROGRESS = 1;

    /**
     * View tag keys: URL_TAG and CONTACT_TAG hold the pending request for a view, PROGRESS_TAG
     * marks a progress bar so it can be found again.
     */
    public static final int URL_TAG = R.id.url_tag;
    public static final int CONTACT_TAG = R.id.contact_tag;
    private static final int PROGRESS_TAG = R.id.progress_tag;

    /**
     * Static, so each new loader replaces the context used by every instance and by
     * setBitmapToView.
     */
    private static Context mContext;

    /**
     * Static caches shared by all loaders; tasks reach them through getMemCache and
     * getSDCardCache.
     */
    private static final ImageCache mMemCache = new ImageCache();
    private static final SDCardCache mSdCardCache = new SDCardCache();

    private ThreadPoolExecutor mExecutorService;

    private Integer mAnimationResource;
    private Integer mLoadingRessource;
    private Integer mErrorResource;
    private Integer mEmptyResource;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the loader.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg == null) {
                return;
            }

            if (msg.obj instanceof SimpleImageLoaderUrlParam) {

                SimpleImageLoaderUrlParam imageLoaderParam = (SimpleImageLoaderUrlParam) msg.obj;

                View view = imageLoaderParam.getView();

                // Drops the result when the view now waits for another url or was already filled,
                // e.g. a recycled list row; getUrl must not be null here.
                if (view == null || !imageLoaderParam.getUrl().equals(view.getTag(URL_TAG))) {
                    return;
                }
                // Clearing the tag makes any later message for the same request fail the check
                // above.
                view.setTag(URL_TAG, null);

                if (imageLoaderParam.haveBitmap()) {
                    // Memory and SD results appear without animation; only a network result fades
                    // in when requested.
                    if (msg.what == TASK_FROM_NETWORK) {
                        if (imageLoaderParam.withAnimation()) {
                            Animation animation = AnimationUtils.loadAnimation(mContext, mAnimationResource);
                            view.setAnimation(animation);
                        }
                    }
                    setImageToView(imageLoaderParam.getBitmap(), view);
                } else {
                    // Without an error resource the view keeps its current content after a failed
                    // load.
                    if (mErrorResource != null) {
                        setResourceToView(mErrorResource, view);
                    }
                }

                // The bar was added to the view's parent by launchTask, so it is removed from
                // there, on success and on failure alike.
                if (imageLoaderParam.getProgressBar() != null) {
                    ((ViewGroup) imageLoaderParam.getView().getParent()).removeView(imageLoaderParam.getProgressBar());
                }
            } else if (msg.obj instanceof SimpleImageLoaderContactParam) {

                SimpleImageLoaderContactParam imageLoaderParam = (SimpleImageLoaderContactParam) msg.obj;

                View view = imageLoaderParam.getView();
                long contactId = imageLoaderParam.getContactId();

                // The contact id is stored as a String tag by SimpleImageLoaderContactTask, so it
                // is compared as text, e.g. id 42 against "42".
                if (view == null || view.getTag(CONTACT_TAG) == null) {
                    return;
                }

                String imageId = (String) view.getTag(CONTACT_TAG);

                if (!String.valueOf(contactId).equals(imageId)) {
                    return;
                }
                view.setTag(CONTACT_TAG, null);

                if (imageLoaderParam.haveBitmap()) {
                    setImageToView(imageLoaderParam.getBitmap(), view);
                } else {
                    // A contact result without a bitmap shows mEmptyResource when one is set.
                    if (mEmptyResource != null) {
                        setResourceToView(mEmptyResource, view);
                    }
                }
            }
        }
    };

    /**
     * Lets a caller receive the bitmap through its own handler: on a memory-cache hit loadImage
     * stores the bitmap here and sends a Message whose obj is this object.
     */
    public class CallbackParam {
        public Handler handler;
        public Object params;
        public Bitmap bitmap = null;

        public CallbackParam(Handler handler, Object params) {
            this.handler = handler;
            this.params = params;
        }
    }

    /**
     * Core threads are twice the processor count, e.g. 8 on a four-core device. A
     * PriorityBlockingQueue is unbounded, so offers never fail and the pool does not grow past the
     * core size; maxPoolSize only gives the queue's initial capacity.
     */
    public SimpleImageLoader(Context context, String cacheDirectory) {
        mContext = context;
        int processors = Runtime.getRuntime().availableProcessors();
        int corePoolSize = processors * 2;
        int maxPoolSize = 128;
        mExecutorService = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1l, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(maxPoolSize, new SimpleImageLoaderTaskComparator()),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        mAnimationResource = R.anim.default_fade_in;
        // The SD cache is static, so the last loader constructed decides the cache folder for all.
        mSdCardCache.setPath(cacheDirectory);
    }

    /**
     * Force executor shutdown.
     */
    public void stop() {
        // shutdown lets queued tasks finish but accepts no new ones; with DiscardOldestPolicy
        // later submits are dropped silently instead of throwing.
        mExecutorService.shutdown();
    }

    /**
     * The overloads below fill in defaults and all end in the ten-argument version: sample size
     * -1, no progress bar, no callback, the view filled.
     */
    public void loadImage(String url, View view) {
        loadImage(url, view, -1);
    }

    public void loadImage(String url, View view, int sampleSize) {
        loadImage(url, view, sampleSize, null);
    }

    @Deprecated
    public void loadImage(String url, View view, int sampleSize, Integer progressPatience) {
        loadImage(url, view, sampleSize, progressPatience, !(view instanceof ImageSwitcher));
    }

    public void loadImage(String url, View view, int sampleSize, Integer progressPatience, boolean withAnimation) {
        loadImage(url, view, sampleSize, progressPatience, withAnimation, null);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback) {
        loadImage(url, view, sampleSize, progressPatience, withAnimation, callback, true);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback, boolean fillView) {
        // ImageSwitcher views get no loading resource; others get mLoadingRessource, which is null
        // until setLoadingRessource is called.
        loadImage(url, view, sampleSize, progressPatience, withAnimation, callback, fillView, view instanceof ImageSwitcher ? null : mLoadingRessource, null);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback, boolean fillView,
                          Integer loadingRessource) {
        loadImage(url, view, sampleSize, progressPatience, withAnimation, callback, fillView, loadingRessource, null);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback, boolean fillView,
                          Bitmap loadingBitmap) {
        loadImage(url, view, sampleSize, progressPatience, withAnimation, callback, fillView, null, loadingBitmap);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback, boolean fillView,
                          Integer loadingRessource, Bitmap loadingBitmap) {
        loadImage(url, view, sampleSize, progressPatience, withAnimation, callback, fillView,
                loadingRessource, loadingBitmap, SimpleImageLoaderTaskComparator.MEDIUM_PRIORITY);
    }

    public void loadImage(String url, View view, int sampleSize,
                          Integer progressPatience, boolean withAnimation, CallbackParam callback, boolean fillView,
                          Integer loadingRessource, Bitmap loadingBitmap, Integer priority) {

        // The id is derived from url and sample size, and removeUrlFromCacheAndSdCard derives it
        // the same way, so it must be given the same pair to remove this entry.
        String id = ImageTools.generateIdFromUrl(url, sampleSize);

        Bitmap bitmap = checkInMemoryCache(id, view, fillView);
        if (bitmap == null) {
            SimpleImageLoaderUrlParam imageLoaderParam =
                    new SimpleImageLoaderUrlParam(fillView ? mHandler : null, url, view, withAnimation, callback);
            launchTask(imageLoaderParam, sampleSize, progressPatience, loadingRessource, loadingBitmap, priority);
        } else {
            // A cache hit never reaches the pool, so the callback is notified here; a caller
            // without a callback handler gets no notice of the hit.
            if (callback != null && callback.handler != null) {
                callback.bitmap = bitmap;
                Message message = new Message();
                message.obj = callback;
                callback.handler.sendMessage(message);
            }
        }
    }

    public void loadContactThumbnail(long id, ImageView view, int width, int height) {

        String imageId = ImageTools.generateIdFromContact(id, width, height);

        Bitmap bitmap = checkInMemoryCache(imageId, view, true);
        if (bitmap == null) {
            SimpleImageLoaderContactParam imageLoaderContactParam =
                    new SimpleImageLoaderContactParam(mHandler, id, view);
            // The task's constructor tags the view with the contact id on this thread, before
            // submission, so the handler's check can match.
            SimpleImageLoaderContactTask task = new SimpleImageLoaderContactTask(mContext, imageLoaderContactParam, width, height);
            mExecutorService.submit(task);
        }
    }

    public void loadVideoThumbnail(String videoUrl, ImageView imageView, int size) {

        String imageId = ImageTools.generateIdFromUrl(videoUrl, size);

        Bitmap videoThumbBitmap = checkInMemoryCache(imageId, imageView, true);
        if (videoThumbBitmap == null) {
            SimpleImageLoaderUrlParam param = new SimpleImageLoaderUrlParam(mHandler, videoUrl, imageView, true);
            param.setIsVideoThumbnail(true);
            launchTask(param);
        }
    }

    /**
     * Returns the cached bitmap or null. On a hit the URL_TAG is cleared so that a still-running
     * earlier request for this view fails the handler's check and cannot overwrite the cached
     * image.
     */
    private Bitmap checkInMemoryCache(String id, View view, boolean fillView) {
        // Check mem cache
        Bitmap bitmap = mMemCache.get(id);
        if (bitmap != null) {
            view.setTag(URL_TAG, null);

            if (fillView) {
                setImageToView(bitmap, view);
            }
        }
        return bitmap;
    }

    private void launchTask(SimpleImageLoaderUrlParam params) {
        launchTask(params, -1);
    }

    private void launchTask(SimpleImageLoaderUrlParam params, int sampleSize) {
        launchTask(params, sampleSize, null);
    }

    private void launchTask(SimpleImageLoaderUrlParam params, int sampleSize, Integer progressPatience) {
        launchTask(params, sampleSize, progressPatience, mLoadingRessource, null);
    }

    private void launchTask(SimpleImageLoaderUrlParam params,
                            int sampleSize, Integer progressPatience, Integer loadingRessource, Bitmap loadingBitmap) {
        launchTask(params, sampleSize, progressPatience, loadingRessource, loadingBitmap, SimpleImageLoaderTaskComparator.MEDIUM_PRIORITY);
    }
    private void launchTask(SimpleImageLoaderUrlParam params,
                        int sampleSize, Integer progressPatience, Integer loadingRessource, Bitmap loadingBitmap, Integer priority) {

        Runnable task = new SimpleImageLoaderUrlTask(params, loadingRessource, sampleSize, loadingBitmap);

        // progressPatience selects the bar style for createProgress; null or -1 means no bar. A
        // bar is only shown when the view's parent is a RelativeLayout, and an existing tagged bar
        // there is reused so repeated loads do not stack bars.
        if (progressPatience != null && progressPatience != -1) {
            ViewParent viewParent = params.getView().getParent();
            if (viewParent instanceof RelativeLayout) {
                ProgressBar pgThumbLoading = (ProgressBar) ((View) viewParent).findViewWithTag(PROGRESS_TAG);
                if (pgThumbLoading == null) {
                    pgThumbLoading = createProgress(progressPatience);
                    ((RelativeLayout) viewParent).addView(pgThumbLoading);
                }
                params.setProgressBar(pgThumbLoading);
                pgThumbLoading.setVisibility(View.VISIBLE);
            }
        }

        // Submitted only after the bar is attached, so the handler can remove it later.
        mExecutorService.submit(task);
    }

    /**
     * Only ImageView, ImageSwitcher and ImageButton are handled; any other view type is ignored.
     * ImageSwitcher needs a Drawable, hence the BitmapDrawable.
     */
    private void setImageToView(Bitmap bitmap, View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view instanceof ImageSwitcher) {
            ((ImageSwitcher) view).setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        } else if (view instanceof ImageButton) {
            ((ImageButton) view).setImageBitmap(bitmap);
        }
    }

    /**
     * Static so tasks can set placeholders; a null or -1 id leaves the view unchanged.
     */
    static void setResourceToView(Integer id, View view) {
        if (id != null && id != -1) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(id);
            } else if (view instanceof ImageSwitcher) {
                ((ImageSwitcher) view).setImageResource(id);
            } else if (view instanceof ImageButton) {
                ((ImageButton) view).setImageResource(id);
            }
        }
    }

    /**
     * A null bitmap leaves the view unchanged. Relies on the static mContext, so a loader must
     * have been constructed first.
     */
    static void setBitmapToView(Bitmap bitmap, View view) {
        if (bitmap != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else if (view instanceof ImageSwitcher) {
                Drawable imageDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                ((ImageSwitcher)view).setImageDrawable(imageDrawable);
            } else if (view instanceof ImageButton) {
                ((ImageButton) view).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * These setters affect later loads; the handler reads the current values when each result
     * arrives.
     */
    public void setAnimationResource(int resource) {
        mAnimationResource = resource;
    }

    public void setLoadingRessource(int loadingRessource) {
        mLoadingRessource = loadingRessource;
    }

    public void setErrorResource(int errorResource) {
        mErrorResource = errorResource;
    }

    public void setEmptyResource(int emptyResource) {
        mEmptyResource = emptyResource;
    }

    /**
     * maxTime is a time budget in milliseconds and keepTime an age in seconds; see
     * SDCardCache.purgeImages.
     */
    public void cleanSDCache(long maxTime, int keepTime) {
        mSdCardCache.purgeImages(maxTime, keepTime);
    }

    public void cleanCache() {
        mMemCache.clear();
    }
    public void removeUrlFromCacheAndSdCard(String url, int sampleSize) {

        String id = ImageTools.generateIdFromUrl(url, sampleSize);

        mMemCache.remove(id);
        mSdCardCache.remove(id);
    }

    public void removeContactFromCacheAndSdCard(long contactId, int width, int height) {

        String id = ImageTools.generateIdFromContact(contactId, width, height);

        mMemCache.remove(id);
        mSdCardCache.remove(id);
    }

    private ProgressBar createProgress(Integer progressType) {
        ProgressBar pgThumbLoading = new ProgressBar(mContext);
        RelativeLayout.LayoutParams mProgressParams;
        int pgSize;

        // BIG_PROGRESS and SMALL_PROGRESS get fixed square sizes and drawables; any other value is
        // used as a drawable resource id and the bar wraps its content.
        if (progressType == BIG_PROGRESS) {
            pgSize = mContext.getResources().getDimensionPixelOffset(R.dimen.big_pg_default_dimension);
            pgThumbLoading.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.default_progress));
            mProgressParams = new RelativeLayout.LayoutParams(pgSize, pgSize);
        } else if (progressType == SMALL_PROGRESS) {
            pgSize = mContext.getResources().getDimensionPixelOffset(R.dimen.thumb_pg_default_dimension);
            pgThumbLoading.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.thumb_default_progress));
            mProgressParams = new RelativeLayout.LayoutParams(pgSize, pgSize);
        } else {
            pgThumbLoading.setIndeterminateDrawable(mContext.getResources().getDrawable(progressType));
            mProgressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Centered over the image in the RelativeLayout and tagged so launchTask finds and reuses
        // it.
        mProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pgThumbLoading.setLayoutParams(mProgressParams);
        pgThumbLoading.setTag(PROGRESS_TAG);
        return pgThumbLoading;
    }

    public static SDCardCache getSDCardCache(){
        return mSdCardCache;
    }

    public static ImageCache getMemCache(){
        return mMemCache;
    }
}
