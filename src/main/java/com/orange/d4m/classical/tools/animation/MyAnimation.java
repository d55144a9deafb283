/*
 * Swaps two views: loads an exit and an enter animation from resources, sets each to 500 ms,
 * starts them and changes the views' visibility at once, so each animation plays over the view's
 * final state.
 */
package com.orange.d4m.classical.tools.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MyAnimation {

	public static Animation runMyAnimationOn(Context ctx, View from,int from_anime,View to,int to_anime){
		Animation animation = null;
		final long ACDURATION = 500;
		animation = AnimationUtils.loadAnimation(ctx,from_anime);
		animation.setDuration(ACDURATION);
		from.startAnimation(animation);
		from.setVisibility(View.INVISIBLE);
		// The variable is reused, so the caller gets back the enter animation of the second view.
		animation = AnimationUtils.loadAnimation(ctx,to_anime);
		animation.setDuration(ACDURATION);
		to.startAnimation(animation);
		to.setVisibility(View.VISIBLE);		
		return animation;
	}	
}
