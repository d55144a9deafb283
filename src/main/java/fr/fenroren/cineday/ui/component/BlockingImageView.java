/*
 * Replaces setImageDrawable and setImageResource with versions that drop requestLayout calls made
 * while the image changes, but only when both layout dimensions are fixed. The flag is restored
 * right after, so layout requests made at any other time still go through.
 */
package fr.fenroren.cineday.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView des affiches (listes et carrousel) qui bloque requestLayout pendant qu'une image est
 * posée : une vue de taille fixe n'a pas à refaire la mise en page de toute la liste à chaque
 * image chargée. Si une dimension dépend de l'image (wrap_content), rien n'est bloqué.
 */
public class BlockingImageView extends ImageView {

	private boolean mBlockLayout = false;

	public BlockingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestLayout() {
		if (!mBlockLayout) {
			super.requestLayout();
		}
	}

	// setImageBitmap passe par setImageDrawable
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The earlier value is restored rather than reset to false, so a nested call made while
		// blocking does not lift the outer block.
		boolean blocked = mBlockLayout;
		mBlockLayout = hasFixedSize();
		super.setImageDrawable(drawable);
		mBlockLayout = blocked;
	}

	@Override
	public void setImageResource(int resId) {
		boolean blocked = mBlockLayout;
		mBlockLayout = hasFixedSize();
		super.setImageResource(resId);
		mBlockLayout = blocked;
	}

	/**
	 * Vrai quand la taille de la vue ne dépend pas de son image.
	 */
	private boolean hasFixedSize() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Without layout params the size is treated as not fixed, and nothing is blocked.
		// MATCH_PARENT and exact sizes both count as fixed; only WRAP_CONTENT on either side
		// disables blocking.
		return params != null
				&& params.width != ViewGroup.LayoutParams.WRAP_CONTENT
				&& params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
