/*
 * Callback contract for PopUp button and list item clicks, each tagged with the dialog id and the
 * caller's object.
 */
package com.orange.d4m.classical.ui.popup;

import android.view.View;
import android.widget.AdapterView;

import com.orange.d4m.classical.R;

public interface PopupDialogInterface {
	
	/**
	 * These equal the button layout ids, so a listener can compare v.getId() with them.
	 */
	public static final int POPUP_BUTTON_LEFT = R.id.d4m_popup_default_button_left;
	public static final int POPUP_BUTTON_RIGHT = R.id.d4m_popup_default_button_right;

	public void onPopupButtonClick(int dialogId, View v, Object o);

	public void onPopupItemClick(int dialogId, AdapterView<?> adapterView,
			View view, int position, Object o);

}
