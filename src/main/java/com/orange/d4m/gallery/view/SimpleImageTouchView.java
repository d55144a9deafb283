/*
 * An ImageView that passes every touch to a GestureDetector and turns confirmed single taps,
 * double taps and long presses into IImageTouchListner calls. The listener list is static, so a
 * listener added through any instance is called for gestures on every instance until
 * removeListener is called.
 */
package com.orange.d4m.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.orange.d4m.gallery.listners.IImageTouchListner;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display gallery images. This class supports single
 * tap, double tap and long press gestures.
 */
public class SimpleImageTouchView extends ImageView implements View.OnTouchListener {

	private Context mContext;

	private GestureDetector mGestureDetector;

	// Shared by all instances
	private static List<IImageTouchListner> mListeners = new ArrayList<IImageTouchListner>();

	public SimpleImageTouchView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public SimpleImageTouchView(Context context, AttributeSet attribs) {
		super(context, attribs);
		this.mContext = context;
		initView();
	}

	private void initView() {
		this.setOnTouchListener(this);
		
		LearnGestureListener mGestureListener = new LearnGestureListener();
		// The detector calls back into LearnGestureListener, and it sees events only because
		// onTouch forwards each one.
		mGestureDetector = new GestureDetector(mContext, mGestureListener);

	}

	public void addListener(IImageTouchListner mListener) {
		synchronized (mListeners) {
			// Duplicates are skipped, so adding the same listener twice still gives one call per
			// gesture.
			if (!mListeners.contains(mListener)) {
				mListeners.add(mListener);
			}
		}
	}

	public void removeListener(IImageTouchListner mListener) {
		synchronized (mListeners) {
			if (mListeners.contains(mListener)) {
				mListeners.remove(mListener);
			}
		}
	}

	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent ev) {

			synchronized (mListeners) {
				if (!mListeners.isEmpty()) {
					for (IImageTouchListner callback : mListeners) {
						callback.onPhotoLongPress();
					}		
				}
			}
		}

		/**
		 * GestureDetector calls this only when no second tap followed, so a double tap does not
		 * also produce a single tap.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {

			super.onSingleTapConfirmed(ev);

			synchronized (mListeners) {
				if (!mListeners.isEmpty()) {
					for (IImageTouchListner callback : mListeners) {
						callback.onPhotoSingleTap();
					}
				}
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {

			super.onDoubleTap(ev);

			synchronized (mListeners) {
				if (!mListeners.isEmpty()) {
					for (IImageTouchListner callback : mListeners) {
						callback.onPhotoDoubleTap();
					}
				}
			}

			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		mGestureDetector.onTouchEvent(event);
		// Returning true consumes every event, including the down event the detector needs in
		// order to track the taps and presses that follow.
		return true;
	}

}
