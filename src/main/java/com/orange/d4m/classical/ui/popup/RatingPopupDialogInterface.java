package com.orange.d4m.classical.ui.popup;

import android.view.View;

import com.orange.d4m.classical.R;

/** 
 * The Interface RatingPopupDialogInterface.
 * 
 */
public interface RatingPopupDialogInterface {
	
	/** The id of the right button. */
	public static final int POPUP_BUTTON_RIGHT = R.id.d4m_popup_default_button_right;
	
	/** The id of the left button. */
	public static final int POPUP_BUTTON_LEFT = R.id.d4m_popup_default_button_left;

	/** Method called onPopupButtonClick
	 * 
	 * @param id the id
	 * @param view the clicked button
	 * @param rating the rating
	 */
	public void onPopupButtonClick(int id, View view, float rating);
}
