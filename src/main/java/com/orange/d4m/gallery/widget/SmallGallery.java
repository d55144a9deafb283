/*
 * Builds a horizontal strip of thumbnail ImageViews inside a HorizontalScrollView, one per
 * GalleryPhotosInfo, and tracks one selected thumbnail by its integer tag. initSmallGallery fills
 * the strip: it shows thumbnail bitmaps already held, or requests them from a SimpleImageLoader
 * whose completion Handler stores each bitmap back in its PhotoInfo. A click reports the
 * thumbnail's index to the ISmallGalleryListener without changing the selection. setSelectedItem
 * moves the selection and centers the chosen thumbnail when it is clipped, and becoming visible
 * re-centers the current one.
 */
package com.orange.d4m.gallery.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.orange.d4m.gallery.R;
import com.orange.d4m.gallery.collections.GalleryPhotosInfo;
import com.orange.d4m.gallery.collections.PhotoInfo;
import com.orange.d4m.gallery.listners.ISmallGalleryListener;

import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;

public class SmallGallery extends FrameLayout implements View.OnClickListener {

	private ArrayList<GalleryPhotosInfo> arrPhotoList;
	private int mThumbHeigth;
	private int mThumbWidth;

	private LinearLayout.LayoutParams mThumbnailsParams;
	private LinearLayout mThumbnailsContainer;
	private ISmallGalleryListener mSmallGalleryListner = null;

	/**
	 * Tag of the selected thumbnail, equal to its list index; -1 until a thumbnail is selected.
	 */
	private int mSeletedViewID = -1;

	private HorizontalScrollView mHorizontalScroll = null;

	/**
	 * When true, scrollToThumb scrolls even to a fully visible thumbnail. setVisibility sets it
	 * when the gallery is shown, and setSelectedItem clears it.
	 */
	private boolean bForceScroll = false;

	// Keeps the loaded thumbnail bitmap in its PhotoInfo
	private Handler _imageLoadedCallback = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				if (message.obj != null) {
					// obj carries the CallbackParam built in initSmallGallery, whose params hold
					// the target PhotoInfo. Storing the bitmap there lets later getPhotoBitmap
					// reads, including a rebuild of the strip, reuse it without reloading.
					SimpleImageLoader.CallbackParam callbackParam = (SimpleImageLoader.CallbackParam) message.obj;

					ImageLoaderParams loaderParams = (ImageLoaderParams) callbackParam.params;

					PhotoInfo photoInfo = loaderParams.info;
					photoInfo.setPhotoBitmap(callbackParam.bitmap);

				}
			}
		}
	};

	private Context mContext;

	public SmallGallery(Context pContext) {
		super(pContext);
		this.initView();
		mContext = pContext;
	}

	public SmallGallery(Context pContext, AttributeSet attrs) {
		super(pContext, attrs);
		this.initView();
		mContext = pContext;
	}

	public SmallGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}


	private void initView() {
		View.inflate(this.getContext(), R.layout.small_gallery_layout, this);
		this.mThumbnailsContainer = (LinearLayout) this
				.findViewById(R.id.small_gallery_container);
		this.mHorizontalScroll = (HorizontalScrollView) this
				.findViewById(R.id.small_gallery_scroll);
		this.mThumbnailsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mThumbHeigth = (int) getResources().getDimension(
				R.dimen.gal_d4m_thumbs_height);
		this.mThumbWidth = (int) getResources().getDimension(
				R.dimen.gal_d4m_thumbs_width);

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// With no selection, findViewWithTag(-1) matches no thumbnail, so setSelectedView does
		// nothing.
		if(visibility == View.VISIBLE){
			bForceScroll = true;
			this.setSelectedView(this.findViewWithTag(mSeletedViewID), false);
		}
	
	}
	
	/**
	 * Fills the gallery with one thumbnail per photo, loading the missing
	 * thumbnail bitmaps, and selects the first one.
	 */
	public void initSmallGallery(
			ArrayList<GalleryPhotosInfo> pArrGalleryPhotoList,
			final SimpleImageLoader mImageLoader,
			ISmallGalleryListener pSmallGalleryListner) {

		this.arrPhotoList = pArrGalleryPhotoList;
		this.mSmallGalleryListner = pSmallGalleryListner;

		int iPixels = getResources().getDimensionPixelOffset(
				R.dimen.gal_d4m_thumbs_pg_size);
		RelativeLayout.LayoutParams mProgressParams = new RelativeLayout.LayoutParams(iPixels, iPixels);
		// -1 is RelativeLayout.TRUE, which turns the centering rule on.
		mProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		if (this.mThumbnailsContainer != null) {
			// Clearing first lets the strip be rebuilt from a new list without keeping old
			// thumbnails.
			this.mThumbnailsContainer.removeAllViews();
		}

		for (int i = 0; i < arrPhotoList.size(); i++) {

			RelativeLayout rLayoutThumb = new RelativeLayout(mContext);

			ImageView imgThumb = new ImageView(mContext);
			imgThumb.setLayoutParams(new FrameLayout.LayoutParams(mThumbWidth,
					mThumbHeigth));
			imgThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag is the list index, and findViewWithTag matches Integer tags by equals, so
			// setSelectedItem(i) finds this view. A null GalleryPhotosInfo adds no view, which
			// leaves its index without a thumbnail and, for index 0, leaves nothing selected.
			imgThumb.setTag(i);
			imgThumb.setBackgroundResource(R.drawable.d4m_gallery_item_background);

			GalleryPhotosInfo galPhoto = arrPhotoList.get(i);

			activateListner(imgThumb, true);

			if (galPhoto != null) {

				PhotoInfo currentPhoto = galPhoto.getThumbPhotoInfo();

				if (currentPhoto != null && (currentPhoto.getPhotoBitmap() != null)) {
					imgThumb.setImageBitmap(currentPhoto.getPhotoBitmap());
				} else if (currentPhoto != null) {
					

					// The PhotoInfo goes along with the request so the callback knows where to
					// store the bitmap. This branch runs only when currentPhoto is not null.
					ImageLoaderParams imageLoaderParams = new ImageLoaderParams();
					imageLoaderParams.info = currentPhoto;

					SimpleImageLoader.CallbackParam cbParamsGallery = mImageLoader.new CallbackParam(
							_imageLoadedCallback, imageLoaderParams);

					mImageLoader.loadImage(currentPhoto.getPhotoUrl(),
							imgThumb, -1,null, false, cbParamsGallery,
							true, null, null);

				}

				rLayoutThumb.addView(imgThumb);

				this.mThumbnailsContainer
						.addView(rLayoutThumb, this.mThumbnailsParams);

				if (i == 0) {
					setSelectedView(imgThumb, false);
				}

			}

		}

	}

	private void activateListner(View pView, boolean bIsActivated) {
		pView.setClickable(bIsActivated);
		pView.setFocusable(bIsActivated);
		pView.setOnClickListener((bIsActivated) ? this : null);

	}

	private boolean isViewClipped(View pView) {

		Rect rect = new Rect();

		Boolean completelyObscured = !pView.getGlobalVisibleRect(rect);
		// Example: a 100-px thumbnail with only 60 px on screen gives a 60-wide rect and counts as
		// clipped. A thumbnail entirely off screen makes getGlobalVisibleRect return false.
		return completelyObscured || (rect.width() < pView.getWidth());

	}

	/**
	 * Scrolls so that the thumbnail is centered in the container, when it is
	 * clipped or when the scroll is forced.
	 * 
	 * @param pViewToZoom
	 */
	private void scrollToThumb(View pViewToZoom, boolean bWithAnimation) {

		RelativeLayout rlThumb = (RelativeLayout) pViewToZoom.getParent();
		Rect viewRectRlp = new Rect();
		Rect viewRectllContainer = new Rect();


		if ((rlThumb != null) && (rlThumb instanceof RelativeLayout)) {

			// The hit rect is in the container's coordinates, which is the thumbnail's offset
			// along the scrolled strip.
			rlThumb.getHitRect(viewRectRlp);

			LinearLayout llContainer = (LinearLayout) rlThumb.getParent();

			if ((llContainer != null)
					&& (llContainer instanceof LinearLayout)) {
				llContainer.getGlobalVisibleRect(viewRectllContainer);
			}
		}

		if (viewRectllContainer != null) {

			if (isViewClipped(pViewToZoom) || bForceScroll) {

				if (bWithAnimation) {
					// Scroll target = thumbnail left - (container center - half the thumbnail
					// width). Example: left 300, width 100 and center 240 give 300 - 190 = 110,
					// which puts the thumbnail's middle at x 240.
					this.mHorizontalScroll.smoothScrollTo(viewRectRlp.left
							- (viewRectllContainer.centerX() - viewRectRlp
									.width() / 2), 0);
				} else {
					this.mHorizontalScroll.scrollTo(viewRectRlp.left
							- (viewRectllContainer.centerX() - viewRectRlp
									.width() / 2), 0);
				}

			}

		}
	}

	/**
	 * Marks the thumbnail view as selected and unselects the previously
	 * selected one.
	 * 
	 * @param pViewToSelect
	 */
	private void setSelectedView(View pViewToSelect, boolean bWithAnimation) {
		if ((pViewToSelect != null) && (pViewToSelect instanceof ImageView)) {
			// Unselecting the previous thumbnail by its stored tag keeps at most one thumbnail
			// selected.
			if (mSeletedViewID > -1) {
				ImageView oldSelectedView = (ImageView) this
						.findViewWithTag(mSeletedViewID);
				if ((oldSelectedView != null)
						&& (oldSelectedView instanceof ImageView)) {
					oldSelectedView.setSelected(false);
				}
			}

			scrollToThumb(pViewToSelect, bWithAnimation);

			pViewToSelect.setSelected(true);
			mSeletedViewID = (Integer) pViewToSelect.getTag();
		}
	}

	/**
	 * Negative ids are ignored. Clearing bForceScroll means the strip scrolls only when the chosen
	 * thumbnail is clipped.
	 */
	public void setSelectedItem(int pSelectedID, boolean bWithAnimation) {
		if (pSelectedID > -1) {
			bForceScroll = false;
			this.setSelectedView(this.findViewWithTag(pSelectedID),
					bWithAnimation);
		}
	}

	@Override
	public void onClick(View pView) {

		if ((pView instanceof ImageView) && (mSmallGalleryListner != null)) {

			// Only the thumbnail ImageViews get this click listener, and initSmallGallery gives
			// each an Integer tag.
			int SelectID = (Integer) pView.getTag();

			if (SelectID > -1) {
				mSmallGalleryListner.onThumbClicked(SelectID);

			}

		}

	}
	
	/**
	 * Carries the PhotoInfo through the image loader to _imageLoadedCallback.
	 */
	private class ImageLoaderParams{
		public PhotoInfo info;
	}

}
