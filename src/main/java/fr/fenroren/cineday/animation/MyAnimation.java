/*
 * Provides two view animations built on Android's Animation API: a paired swap that animates one
 * view out and another in, and a collapse that shrinks a view's layout height to zero. Neither
 * keeps state between calls; each call builds fresh Animation objects and starts them.
 */
package fr.fenroren.cineday.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import fr.fenroren.cineday.ui.ActivitySearch;

public class MyAnimation {

	/**
	 * Hides viewFrom with animationFrom and shows viewTo with animationTo.
	 * 
	 * @return the animation started on viewTo
	 */
	public static Animation runMyAnimationOn(Context yourContext, View viewFrom, int animationFrom, View viewTo, int animationTo) {
		final long duration = 300;
		
		Animation out = AnimationUtils.loadAnimation(yourContext, animationFrom);
		out.setDuration(duration);
		viewFrom.startAnimation(out);		
		// Visibility is set right after starting, not when the animation ends, so the views' final
		// states do not depend on listener callbacks.
		viewFrom.setVisibility(View.INVISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(yourContext, animationTo);
		animation.setDuration(duration);
		// Only an ActivitySearch context gets callbacks for the incoming animation, and the cast
		// requires that class to be an AnimationListener.
		if (yourContext instanceof ActivitySearch) {
			animation.setAnimationListener((ActivitySearch) yourContext);
		}
		viewTo.startAnimation(animation);
		viewTo.setVisibility(View.VISIBLE);
		
		return animation;
	}
	
	public static void collapse(final View view) {
		Animation animation = new Animation()
	    {
			int initialHeight;
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // Height falls linearly from the starting height to zero: with initialHeight 200
	            // and interpolatedTime 0.25 the new height is 200 - 50 = 150.
	            int newHeight = (int) (initialHeight - (initialHeight * interpolatedTime));
	            view.getLayoutParams().height = newHeight;
	            view.requestLayout();
	        }

	        @Override
	        public void initialize(int width, int height, int parentWidth, int parentHeight) {
	            super.initialize(width, height, parentWidth, parentHeight);
	            initialHeight = height;
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    animation.setDuration(1000);
	    view.startAnimation(animation);
	}
}
