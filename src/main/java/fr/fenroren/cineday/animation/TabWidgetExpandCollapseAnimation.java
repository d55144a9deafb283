/*
 * Animates a view's layout height between zero and a remembered full height, collapsing when the
 * view starts with a height and expanding when it starts at zero. The full height is kept in a
 * static field, so the first instance ever built records it from its view, and every later
 * instance, on any view, reuses that value.
 */
package fr.fenroren.cineday.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TabWidgetExpandCollapseAnimation extends Animation {
	
	View view;

	private static int originalHeight = -1;
	private int DEFAULT_DURATION = 100;
	private int initialHeight;

	Context mContext;
		
	public TabWidgetExpandCollapseAnimation(Context context, View v) {
		mContext = context;
		view = v;

		if( originalHeight == -1) {
			originalHeight = view.getHeight();
		}

	    setDuration(DEFAULT_DURATION);
	}
	
	public TabWidgetExpandCollapseAnimation(Context context, View v, int duration) {
		mContext = context;
		view = v;
		
		if( originalHeight == -1) {
			originalHeight = view.getHeight();
		}
		
	    setDuration(duration);
	}	
		
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		/* Collapses when the view has a height, otherwise expands to the original height */
		int newHeight;

		// With originalHeight 120, a starting height of 120 gives 120 - 60 = 60 at time 0.5, while
		// a starting height of 0 expands to 120 * 0.5 = 60.
		if( initialHeight != 0 ) {
			newHeight = originalHeight - (int)( (initialHeight * interpolatedTime) ); 			
		} 
		else {
			newHeight = (int)( originalHeight * interpolatedTime );
		}

		view.getLayoutParams().height = newHeight;
	    view.requestLayout();

	};
	
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
	    super.initialize(width, height, parentWidth, parentHeight);
	    initialHeight = height;
	}
	
	
	public boolean willChangeBounds() {
	    return true;
	}	
}
