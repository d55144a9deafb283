/*
 * Supplies the pages of a ViewPager, one page per GalleryPhotosInfo in the list. Each page is an
 * inflated layout_big_photo view whose SimpleImageTouchView shows the item's big PhotoInfo. If the
 * PhotoInfo already holds a bitmap, instantiateItem shows it; otherwise it asks the shared
 * SimpleImageLoader to fetch the photo URL at high priority. destroyItem removes the page view,
 * and isViewFromObject matches by identity because the page view itself is the key object. The
 * touch listener passed in is registered on each page image.
 */
package com.orange.d4m.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.orange.d4m.gallery.R;
import com.orange.d4m.gallery.collections.GalleryPhotosInfo;
import com.orange.d4m.gallery.collections.PhotoInfo;
import com.orange.d4m.gallery.listners.IImageTouchListner;
import com.orange.d4m.gallery.view.SimpleImageTouchView;

import fr.fenroren.d4m.tools.image.SimpleImageLoader;
import fr.fenroren.d4m.tools.image.SimpleImageLoaderTaskComparator;

import java.util.ArrayList;

/**
 * Adapter to display the Gallery Photos.
 */
public class PhotoBigAdapter extends PagerAdapter {
	private Context mContext;

	LayoutInflater mLayoutInflater;

	ArrayList<GalleryPhotosInfo> arrPhotoList;

	private SimpleImageTouchView imgBigImage;
	private View vLayoutPhotoGallery;

	private SimpleImageLoader mImageLoader;

	private int mCurrentPhotoDisplayed;

	private IImageTouchListner mTouchListner;

	private Integer mImgLoadingBackgroungRes;

	private Integer mImgLoadingError;

	private Integer mProgressRessource;

	private Integer mImgNoRessource;

	public PhotoBigAdapter(Context context, ArrayList<GalleryPhotosInfo> photoList,
			SimpleImageLoader mImageLoader, IImageTouchListner mTouchListner, Integer mImgLoadingBackgroungRes,Integer mImgNoRessource,Integer mImgLoadingError,Integer mProgressRessource) {
		this.mContext = context;
		this.arrPhotoList = photoList;
		this.mImageLoader = mImageLoader;
		this.mTouchListner = mTouchListner;

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCurrentPhotoDisplayed = 0;

		this.mImgLoadingBackgroungRes = mImgLoadingBackgroungRes;
		this.mImgLoadingError = mImgLoadingError;
		this.mImgNoRessource = mImgNoRessource;
		this.mProgressRessource = mProgressRessource;

	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return ((arrPhotoList != null) ? arrPhotoList.size() : 0);
	}

	public PhotoInfo getItem(final int position) {
		// Returns null for a null list or a position outside 0..size-1, such as -1 or size.
		// Otherwise it returns the big PhotoInfo, which may itself be null.
		return ((arrPhotoList != null) && (position < arrPhotoList.size()) && (position > -1)) ? arrPhotoList
				.get(position).getBigPhotoInfo() : null;
	}

	public void setCurrentVisiblePhoto(int currentPosition) {
		this.mCurrentPhotoDisplayed = currentPosition;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		vLayoutPhotoGallery = mLayoutInflater.inflate(
				R.layout.layout_big_photo, null);

		imgBigImage = (SimpleImageTouchView) vLayoutPhotoGallery
				.findViewById(R.id.imgBigPhoto);

		PhotoInfo mCurrentPhotoInfo = arrPhotoList.get(position)
				.getBigPhotoInfo();

		// An item with no big PhotoInfo still gets an inflated page with an empty image added to
		// the pager, so the number of pages matches getCount.
		if (mCurrentPhotoInfo != null) {
			if (mTouchListner != null) {
				// Registering again on every new page keeps a single registration, since
				// addListener skips a listener already in its list.
				this.imgBigImage.addListener(mTouchListner);
			}

			if (mCurrentPhotoInfo.getPhotoBitmap() != null) {
				this.imgBigImage.setImageBitmap(mCurrentPhotoInfo
						.getPhotoBitmap());
			} else {

				// The thumbnail's bitmap, when already loaded, is handed to the loader in place of
				// the loading background resource. An item without a thumbnail PhotoInfo gets the
				// loading background resource.
				PhotoInfo mThumbPhotoInfo = arrPhotoList.get(position)
						.getThumbPhotoInfo();
				Bitmap mdefaltBitmap = (mThumbPhotoInfo != null) ? mThumbPhotoInfo
						.getPhotoBitmap() : null;

				if (mdefaltBitmap != null) {
					this.mImageLoader.loadImage(mCurrentPhotoInfo.getPhotoUrl(),
							imgBigImage, -1, mProgressRessource, false, null,
							true, null, mdefaltBitmap,SimpleImageLoaderTaskComparator.HIGH_PRIORITY);
				} else {
					this.mImageLoader.loadImage(mCurrentPhotoInfo.getPhotoUrl(),
							imgBigImage, -1, mProgressRessource, true, null,
							true, mImgLoadingBackgroungRes, null,SimpleImageLoaderTaskComparator.HIGH_PRIORITY);
				}

			}

		}

		((ViewPager) container).addView(vLayoutPhotoGallery);

		// The returned view is the key object that destroyItem removes and isViewFromObject
		// compares.
		return vLayoutPhotoGallery;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
