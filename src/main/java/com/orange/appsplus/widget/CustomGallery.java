package com.orange.appsplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Utility class to handle application gallery custom scrolling (mainly for the coverflow).
 * <p>Overrides some Gallery functions to reduce scrolling speed.
 */
final class CustomGallery extends Gallery {
  
    /** Fling velocity divider and bounds. */
    private static final float VELOCITY_DIVIDER = 3f;
    /**
     * Bounds apply to the magnitude after division; for example, a fling of 3000 becomes 1000,
     * which is clamped to 700, while 300 becomes 100, which is raised to 150.
     */
    private static final float VELOCITY_MIN = 150;
    private static final float VELOCITY_MAX = 700;
    /** Number of slow scroll events when scroll started. */
    private static final int SCROLL_NUMBER = 5;
    /** The threshold to understand we're in fast scroll, and the distance to use for slow scroll. */
    private static final int SCROLL_THRESHOLD = 17;
    /**
     * Once slow-down is active, each step moves at least 25 pixels in the drag direction.
     */
    private static final int SCROLL_DISTANCE_MIN = 25;


    /** Internal status for tracking scrolling state. */
    private int mSignificantScrolls = 0;
    
    public CustomGallery(Context context) {
      super(context);
    }
    
    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * Even a zero velocity counts as positive and is raised to VELOCITY_MIN, so every fling moves
     * the gallery. Vertical velocity is always dropped.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final boolean isPositive = (velocityX >= 0);
        float newVelocityX = velocityX / VELOCITY_DIVIDER;
        if (!isPositive) {
            newVelocityX = -newVelocityX;
        }
        
        if (newVelocityX < VELOCITY_MIN) {
            newVelocityX = VELOCITY_MIN;
        } else if (newVelocityX > VELOCITY_MAX) {
            newVelocityX = VELOCITY_MAX;
        }

        if (!isPositive) {
            newVelocityX = -newVelocityX;
        }
        return super.onFling(e1, e2, newVelocityX, 0);
    }

    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The sign is stripped so the bounds apply to the magnitude, then restored before
        // forwarding.
        final boolean isPositive = (distanceX >= 0);
        float newDistanceX = distanceX;

        if (!isPositive) {
            newDistanceX = -newDistanceX;
        }
        // The count starts at 0 and becomes 1 on the first move above SCROLL_THRESHOLD. For the
        // next four events, up to SCROLL_NUMBER, distances are raised to the minimum; after that,
        // scrolls pass through unchanged until onDown resets the count.
        if ((mSignificantScrolls != 0) && (mSignificantScrolls != SCROLL_NUMBER)) {
            // Slow down
            mSignificantScrolls++;
            if (newDistanceX < SCROLL_DISTANCE_MIN) {
                newDistanceX = SCROLL_DISTANCE_MIN;
            }

        } else if (mSignificantScrolls == 0) {
            // Start scroll sequence
            if (newDistanceX > SCROLL_THRESHOLD) {
                mSignificantScrolls++;
            }
        }
        if (!isPositive) {
            newDistanceX = -newDistanceX;
        }
        return super.onScroll(e1, e2, newDistanceX, 0);
    }
    
    /**
     * Each new touch restarts the scroll-sequence detection.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Stop scrolling
        mSignificantScrolls = 0;
         return super.onDown(e);
    }
    
}
