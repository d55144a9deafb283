/*
 * Loads a contact's photo on a pool thread and hands it back to the loader's handler. The
 * constructor runs on the calling thread and tags the view with the contact id; run checks the tag
 * again so a view reassigned to another contact before the task starts is skipped. loadContact
 * fetches the photo at the given size, stores it in the shared memory cache, sets it on the param
 * and sends a TASK_FROM_CONTACT message.
 */
package fr.fenroren.d4m.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class SimpleImageLoaderContactTask implements Runnable {

    private Context mContext;
    private SimpleImageLoaderContactParam mImageLoaderParam;
    private int mWidth;
    private int mHeight;

    public SimpleImageLoaderContactTask(Context context, SimpleImageLoaderContactParam params, int width, int height) {
        mContext = context;
        mImageLoaderParam = params;
        mWidth = width;
        mHeight = height;

        View view = mImageLoaderParam.getView();
        if (view != null) {
             view.setTag(SimpleImageLoader.CONTACT_TAG, String.valueOf(mImageLoaderParam.getContactId()));
        }
    }

    @Override
    public void run() {
        View view = mImageLoaderParam.getView();
        long contactId = mImageLoaderParam.getContactId();

        if (view == null || view.getTag(SimpleImageLoader.CONTACT_TAG) == null) {
            return;
        }

        String imageId = (String) view.getTag(SimpleImageLoader.CONTACT_TAG);
        if (!String.valueOf(contactId).equals(imageId)) {
            return;
        }

        loadContact();
    }

    private void loadContact() {

        long contactId = mImageLoaderParam.getContactId();

        Handler handler = mImageLoaderParam.getHandler();
        Message msg = new Message();

        Bitmap bitmap = ImageTools.getPhoto(mContext, contactId, mWidth, mHeight);

        String id = ImageTools.generateIdFromContact(contactId, mWidth, mHeight);

        // Stored under the same id loadContactThumbnail computes, so the next request for this
        // contact and size hits the cache.
        SimpleImageLoader.getMemCache().put(id, bitmap);

        mImageLoaderParam.setBitmap(bitmap);
        if (handler != null) {
            msg.what = SimpleImageLoader.TASK_FROM_CONTACT;
            msg.obj = mImageLoaderParam;
            handler.sendMessage(msg);
        }
    }
}
