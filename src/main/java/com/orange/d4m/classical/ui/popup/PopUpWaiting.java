/*
 * Waiting dialog with no buttons that shows an optional title and message in a fixed layout. setUp
 * stores the texts and the cancel flag before the first show, onCreate applies them, and an empty
 * message hides its view. When the dialog is not cancelable, Back is consumed on both key down and
 * key up, so the user cannot leave it. The dialog dismisses itself in onStop.
 */
package com.orange.d4m.classical.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.orange.d4m.classical.R;

public class PopUpWaiting extends Dialog implements View.OnClickListener {

	private int dialogId;
	private int layout;

	// Views
	private TextView tvTitle;

	// Params values defined at SetUp
	private String titleText;
	private String messageText;
	private boolean cancelable;

	public PopUpWaiting(Context context, int style) {
		super(context, style);
	}

	/**
	 * Convenience constructor that uses the InfoPopup style.
	 */
	public PopUpWaiting(Context context) {
		super(context, R.style.InfoPopup);
	}

	public void setUp(String titleText, String messageText, boolean cancelable) {
		this.dialogId = dialogId;
		this.titleText = titleText;
		this.messageText = messageText;
		this.cancelable = cancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = R.layout.popup_waiting;

		setContentView(layout);

		tvTitle = (TextView) findViewById(R.id.d4m_popup_title);

		if (!TextUtils.isEmpty(titleText)) {
			tvTitle.setText(titleText);
		}

		TextView tvMessage = (TextView) findViewById(R.id.d4m_waiting_text);
		if (!TextUtils.isEmpty(messageText)) {
			tvMessage.setText(messageText);
		} else {
			tvMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Required by View.OnClickListener, but this class registers it on no view, so it has nothing
	 * to do.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A non-cancelable dialog consumes Back; a cancelable one falls through to the base
			// Dialog handling.
			if (!cancelable) {
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!cancelable) {
				return true;
			}
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isShowing()) {
			dismiss();
		}
	}
}
