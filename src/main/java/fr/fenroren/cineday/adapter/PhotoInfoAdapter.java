/*
 * Builds thumbnail ImageViews for a Gallery from a list of PhotoInfo and highlights the thumbnail
 * at mCurrentPosition. Each thumbnail uses the PhotoInfo's bitmap if one is stored; otherwise it
 * is loaded from its path through the shared loader, whose handler saves the result back on the
 * PhotoInfo. setCurrentPosition moves the highlight and redraws the gallery.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;

/**
 * ArrayAdapter pour les miniatures de photos
 *
 */
public class PhotoInfoAdapter extends ArrayAdapter<PhotoInfo> {

    private Context mContext;

    /**
     * Starts at 0, so the first thumbnail is highlighted before any selection is made.
     */
    private int mCurrentPosition = 0;
    /**
     * Background of thumbnails that are not selected, read from the first gallery_thumbs
     * attribute; if that attribute is missing it is 0, and setBackgroundResource(0) shows no
     * background.
     */
    private int GalThumbsItemBg;

    private int thumbsWidth;
    private int thumbsHeight;

    private SimpleImageLoader imageLoader;

    private Handler mCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg != null && msg.obj != null) {
                SimpleImageLoader.CallbackParam params = (SimpleImageLoader.CallbackParam) msg.obj;
                PhotoInfo photo = (PhotoInfo) params.params;
                // Caching the bitmap on the PhotoInfo makes later binds take the bitmap branch of
                // getView instead of loading again.
                photo.setBitmap(params.bitmap);
            }
        }
    };



    public PhotoInfoAdapter(Context context, int ressource, ArrayList<PhotoInfo> listPhoto) {
        super(context, ressource, listPhoto);

        mContext = context;

        TypedArray typArrayThumbs = mContext.obtainStyledAttributes(R.styleable.gallery_thumbs);
        GalThumbsItemBg = typArrayThumbs.getResourceId(0, 0);
        // The TypedArray must be recycled after use; the id has already been copied out.
        typArrayThumbs.recycle();

        // getDimension returns pixels as a float, and the cast truncates, for example 80.7 becomes
        // 80.
        thumbsWidth = (int) mContext.getResources().getDimension(R.dimen.gal_thumbs_width);
        thumbsHeight = (int) mContext.getResources().getDimension(R.dimen.gal_thumbs_height);


        mCurrentPosition = 0;

        imageLoader = WednesdayReceiver.getImageLoader();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        if (contentView == null) {
            contentView = new ImageView(mContext);

            contentView.setLayoutParams(new Gallery.LayoutParams(thumbsWidth, thumbsHeight));
        }
        // The background is chosen on each bind, so a recycled view follows the selection.
        if (mCurrentPosition == position) {
            contentView.setBackgroundResource(R.drawable.carousel_on);
        }
        else {
            contentView.setBackgroundResource(GalThumbsItemBg);
        }

        ImageView imgView = (ImageView) contentView;

        PhotoInfo photoInfo = getItem(position);

        if (photoInfo.getBitmap() != null) {
            imgView.setImageBitmap(photoInfo.getBitmap());
        }
        else if (photoInfo.getPath() != null) {

            SimpleImageLoader.CallbackParam params = imageLoader.new CallbackParam(mCallback, photoInfo);

            // The handler gets params back with this PhotoInfo, so the bitmap is saved on the
            // right photo.
            imageLoader.loadImage(photoInfo.getPath(), imgView, -1, null, false, params);
        }
        else {
            // With neither a bitmap nor a path, a transparent drawable replaces any image left on
            // a recycled view.
            imgView.setImageResource(R.drawable.transparent);
        }

        imgView.setMaxHeight(thumbsHeight);
        imgView.setMaxWidth(thumbsWidth);
        // With the max sizes above, FIT_CENTER scales the image to fit the thumbnail box and keeps
        // its aspect ratio.
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return imgView;
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
        // Rebinds the visible views so each getView picks its background again from the new
        // position.
        notifyDataSetChanged();
    }

}
