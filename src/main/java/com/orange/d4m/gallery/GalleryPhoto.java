/*
 * Shows a swipeable pager of full-size photos, optionally paired with a thumbnail strip, and
 * forwards page changes and photo gestures to an IGalleryListner together with the current
 * PhotoInfo. The constructors inflate the layout and wire the pager. initPhotoGallery must then
 * run to build the PhotoBigAdapter and, when requested, the thumbnail strip. onPageSelected keeps
 * mCurrentPosition, the adapter and the thumbnails in step. A single tap toggles the thumbnail
 * strip, either with a fade animation or immediately.
 */
package com.orange.d4m.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.orange.d4m.gallery.adapter.PhotoBigAdapter;
import com.orange.d4m.gallery.collections.GalleryPhotosInfo;
import com.orange.d4m.gallery.collections.PhotoInfo;
import com.orange.d4m.gallery.listners.IGalleryListner;
import com.orange.d4m.gallery.listners.IImageTouchListner;
import com.orange.d4m.gallery.listners.ISmallGalleryListener;
import com.orange.d4m.gallery.widget.SmallGallery;

import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;

public class GalleryPhoto extends LinearLayout implements OnPageChangeListener,
		ISmallGalleryListener, IImageTouchListner {

	private ViewPager pgGalleryPager;
	private SmallGallery galThumbsGallery;
	private PhotoBigAdapter mPhotoBigAdapter;
	private SimpleImageLoader mImageLoader;
	/**
	 * Guards the thumbnail calls in page selection and single tap; false until initPhotoGallery or
	 * setThumbsAvailables sets it.
	 */
	private boolean bEnableThumbsGallery = false;
	/**
	 * Chooses between a fade animation and an immediate visibility change when the strip is
	 * toggled; initThumbsGallery forces it to true.
	 */
	private boolean bThumbsAnimationEnabled = false;
	/**
	 * Index of the page last passed to onPageSelected; the tap handlers use it to look up the
	 * current PhotoInfo.
	 */
	private int mCurrentPosition = 0;
	private static final int ANIM_GALLERY_HIDE = 0;
	private static final int ANIM_GALLERY_SHOW = 1;
	/**
	 * Last visibility recorded by showHideThumbsGallery, reapplied when the thumbnail strip is
	 * initialised.
	 */
	private int mGalThumbsVisibility = View.VISIBLE;

	/**
	 * The big-photo drawables are read only when initPhotoGallery builds the adapter, so their
	 * setters must be called before it.
	 */
	private Integer mBigPhotoNoPhotoRes = R.drawable.no_picture; 
	private Integer mBigPhotoLoadingBackgroundRes = R.drawable.no_picture; 
	private Integer mBigPhotoErrorRes = R.drawable.no_picture; 
	private Integer mBigProgressRes = SimpleImageLoader.BIG_PROGRESS;

	private Integer mThumbPhotoNoPhotoRes = R.drawable.no_picture_thumbs; 
	private Integer mThumbPhotoLoadingBackgroundRes = R.drawable.no_picture_thumbs; 
	private Integer mThumbPhotoErrorRes = R.drawable.no_picture_thumbs; 
	private Integer mThumbProgressRes = null;

	private Context mContext;
	private IGalleryListner mGalleryListner;

	public GalleryPhoto(Context context) throws Exception {
		super(context);
		mContext = context;
		initView();
	}

	public GalleryPhoto(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() throws Exception {
		// Any non-Activity context throws here, so both constructors fail before inflating
		// anything.
		if (!(getContext() instanceof Activity)) {
			throw new Exception("Context must be an activity");
		}
		// Inflates with attachToRoot false, then adds the inflated root as a child explicitly.
		this.addView(LayoutInflater.from(getContext()).inflate(
				R.layout.layout_photo_gallery, this, false));
		pgGalleryPager = (ViewPager) findViewById(R.id.galleryPager);
		galThumbsGallery = (SmallGallery) findViewById(R.id.galleryThumbsPhoto);
		// Swipes now reach onPageSelected, which dereferences mPhotoBigAdapter, so
		// initPhotoGallery must run before the pager can change page.
		pgGalleryPager.setOnPageChangeListener(this);
		
		pgGalleryPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.gal_d4m_pager_space));

	}

	public void initPhotoGallery(SimpleImageLoader imageLoader,
			ArrayList<GalleryPhotosInfo> arrPhotoList,
			boolean bEnableThumbsGallery, IGalleryListner iGalleryListner) throws Exception{
		// The loader is required because it is handed to both the adapter and the thumbnail strip.
		if (imageLoader == null) {
			throw new Exception("You must implement an image loader");
		}
		this.bEnableThumbsGallery = bEnableThumbsGallery;
		mImageLoader = imageLoader;
		mGalleryListner = iGalleryListner;
		mPhotoBigAdapter = new PhotoBigAdapter(mContext, arrPhotoList, mImageLoader, this, 
				mBigPhotoLoadingBackgroundRes, mBigPhotoNoPhotoRes, mBigPhotoErrorRes, mBigProgressRes);
		pgGalleryPager.setAdapter(mPhotoBigAdapter);
		// When thumbnails are not requested, the strip is never initialised and keeps its layout
		// visibility.
		if (bEnableThumbsGallery) {
			initThumbsGallery(arrPhotoList);
		}
		// Selecting page 0 by hand syncs the adapter, the first thumbnail and the listener without
		// waiting for a swipe.
		onPageSelected(0);
	}

	private void initThumbsGallery(ArrayList<GalleryPhotosInfo> arrPhotoList) {
		// Overrides an earlier setThumbsGalleryAnimation(false). To keep animation off, call that
		// setter after initPhotoGallery.
		bThumbsAnimationEnabled = true;
		galThumbsGallery.setVisibility(mGalThumbsVisibility);
		galThumbsGallery.initSmallGallery(arrPhotoList, mImageLoader, this);
	}

	public void setThumbsGalleryAnimation(boolean enableThumbsAnimation) {
		bThumbsAnimationEnabled = enableThumbsAnimation;
	}

	/**
	 * Only flips the flag. It does not build the thumbnail strip, which initPhotoGallery does only
	 * when its own argument is true.
	 */
	public void setThumbsAvailables(boolean bThumbsAvailable) {
		bEnableThumbsGallery = bThumbsAvailable;
	}

	public int getThumbsVisibility() {
		return galThumbsGallery.getVisibility();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (bEnableThumbsGallery && galThumbsGallery != null) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		mPhotoBigAdapter.setCurrentVisiblePhoto(mCurrentPosition);
		// Passes the new index along with whether the strip is currently visible.
		if (bEnableThumbsGallery) {
			galThumbsGallery.setSelectedItem(position,
					(galThumbsGallery.getVisibility() == View.VISIBLE));
		}
		if (mGalleryListner != null) {
			PhotoInfo mCurrentPhotoInfo = mPhotoBigAdapter
					.getItem(mCurrentPosition);
			// getItem may return null, in which case the listener is not called.
			if (mCurrentPhotoInfo != null) {
				mGalleryListner.onPageChanged(mCurrentPhotoInfo);
			}
		}
	}

	/**
	 * Toggles the strip. VISIBLE becomes GONE and any other state becomes VISIBLE, either animated
	 * or immediate depending on bThumbsAnimationEnabled.
	 */
	private void showHideThumbsGallery() {
		if (galThumbsGallery != null) {
			if (galThumbsGallery.getVisibility() == View.VISIBLE) {
				if (bThumbsAnimationEnabled) {
					launchThumbsAnimation(ANIM_GALLERY_HIDE);
				} else {
					galThumbsGallery.setVisibility(View.GONE);
				}
			} else {
				if (bThumbsAnimationEnabled) {
					launchThumbsAnimation(ANIM_GALLERY_SHOW);
				} else {
					galThumbsGallery.setVisibility(View.VISIBLE);
				}
			}
			mGalThumbsVisibility = galThumbsGallery.getVisibility();
		}
	}

	/**
	 * An animationType matching neither constant falls through the switch and does nothing.
	 */
	private void launchThumbsAnimation(int animationType) {
		if (bThumbsAnimationEnabled) {
			Animation animation;
			switch (animationType) {
			case ANIM_GALLERY_HIDE:
				animation = AnimationUtils.loadAnimation(mContext,
						R.anim.thumbs_fade_out);
				animation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation anim) {
								// The strip's visibility changes when the fade-out starts, not
								// when it ends.
								galThumbsGallery.setVisibility(View.GONE);
								galThumbsGallery.invalidate();
							}

							@Override
							public void onAnimationRepeat(Animation anim) {
							}

							@Override
							public void onAnimationEnd(Animation anim) {
							}
						});
				// Any animation still attached to the strip is reset before the new one starts.
				if (galThumbsGallery.getAnimation() != null)
					galThumbsGallery.getAnimation().reset();
				galThumbsGallery.startAnimation(animation);
				this.invalidate();
				break;

			case ANIM_GALLERY_SHOW:
				animation = AnimationUtils.loadAnimation(mContext,
						R.anim.thumbs_fade_in);
				animation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation anim) {
								galThumbsGallery.setVisibility(View.VISIBLE);
								galThumbsGallery.invalidate();
							}

							@Override
							public void onAnimationRepeat(Animation anim) {
							}

							@Override
							public void onAnimationEnd(Animation anim) {
							}
						});
				if (galThumbsGallery.getAnimation() != null)
					galThumbsGallery.getAnimation().reset();
				galThumbsGallery.startAnimation(animation);
				this.invalidate();
				break;
			}
		}
	}

	/**
	 * Fades the pager in and, when the fade starts, jumps to the clicked index without smooth
	 * scrolling. If the index differs, the pager reports the change to onPageSelected, which
	 * updates the adapter, the thumbnails and the listener.
	 */
	@Override
	public void onThumbClicked(final int position) { if (mPhotoBigAdapter != null && pgGalleryPager != null) { Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.thumbs_fade_in); animation.setAnimationListener(new Animation.AnimationListener() { @Override public void onAnimationStart(Animation anim) { pgGalleryPager.setCurrentItem(position, false); pgGalleryPager.invalidate(); } @Override public void onAnimationRepeat(Animation anim) { } @Override public void onAnimationEnd(Animation anim) { } }); if (pgGalleryPager.getAnimation() != null) pgGalleryPager.getAnimation().reset(); pgGalleryPager.startAnimation(animation); this.invalidate(); } }
	@Override
	public void onPhotoSingleTap() {
		// The strip is toggled before the listener is told about the tap.
		if (bEnableThumbsGallery) {
			showHideThumbsGallery();
		}
		if (mGalleryListner != null) {
			PhotoInfo mCurrentPhotoInfo = mPhotoBigAdapter
					.getItem(mCurrentPosition);
			if (mCurrentPhotoInfo != null) {
				mGalleryListner.onPhotoSingleTap(mCurrentPhotoInfo);
			}
		}
	}

	@Override
	public void onPhotoDoubleTap() {
		// Double tap and long press only forward the current photo to the listener; they leave the
		// thumbnail strip unchanged.
		if (mGalleryListner != null) {
			PhotoInfo mCurrentPhotoInfo = mPhotoBigAdapter
					.getItem(mCurrentPosition);
			if (mCurrentPhotoInfo != null) {
				mGalleryListner.onPhotoDoubleTap(mCurrentPhotoInfo);
			}
		}

	}

	@Override
	public void onPhotoLongPress() {
		if (mGalleryListner != null) {
			PhotoInfo mCurrentPhotoInfo = mPhotoBigAdapter
					.getItem(mCurrentPosition);
			if (mCurrentPhotoInfo != null) {
				mGalleryListner.onPhotoLongPress(mCurrentPhotoInfo);
			}
		}
	}
	
	/**
	 * Like the other big-photo setters, this affects only an adapter built by a later
	 * initPhotoGallery call.
	 */
	public void setBigPhotoProgressRes(int mProgressRes) {
		this.mBigProgressRes = mProgressRes;
	}
	public void setBigPhotoNoPhotoRes(int mBigPhotoNoPhotoRes) {
		this.mBigPhotoNoPhotoRes = mBigPhotoNoPhotoRes;
	}

	public void setBigPhotoLoadingBackgroundRes(int mBigPhotoLoadingBackgroundRes) {
		this.mBigPhotoLoadingBackgroundRes = mBigPhotoLoadingBackgroundRes;
	}

	public void setBigPhotoErrorRes(int mBigPhotoErrorRes) {
		this.mBigPhotoErrorRes = mBigPhotoErrorRes;
	}

	public void setThumbPhotoNoPhotoRes(int mThumbPhotoNoPhotoRes) {
		this.mThumbPhotoNoPhotoRes = mThumbPhotoNoPhotoRes;
	}
	
}
