/*
 * Dialog that asks the user for a star rating. setUp stores the title, message, star count, step
 * size, initial and minimum rating, button texts and cancel flag, and onCreate applies them to a
 * fixed rating layout. A change listener pushes the rating back up whenever it drops below the
 * minimum. The left button reports the current rating to the RatingPopupDialogInterface listener,
 * the right button reports 0.0F, and both then dismiss the dialog. Back is swallowed unless the
 * dialog is cancelable.
 */
package com.orange.d4m.classical.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.orange.d4m.classical.R;

public class PopUpRating extends Dialog implements View.OnClickListener {

	private int layout;
	// Views
	private Button buttonLeft;
	private Button buttonRight;
	private RatingBar ratingBar;
	private TextView tvTitle;

	// Params values defined at SetUp
	private String titleText;
	private String messageText;
	private String buttonLeftText;
	private String buttonRightText;
	private int ratingBarNumStars;
	private float ratingBarStepSize;
	private float ratingBarInitRate;
	private float ratingBarMinRate;
	private boolean cancelable;
	private RatingPopupDialogInterface listener;
	private int dialogId;

	public PopUpRating(Context context, int style) {
		super(context, style);
	}

	/**
	 * Call before the first show; onCreate copies these values into the views.
	 */
	public void setUp(int id,
			RatingPopupDialogInterface listener,
			String titleText, 
			String messageText, 
			int ratingBarNumStars,
			float ratingBarStepSize,
			float ratingBarInitRate,
			float ratingBarMinRate,
			String buttonLeftText, 
			String buttonRightText,
			boolean cancelable) {
		
		this.dialogId = id;
		this.listener = listener;
		this.titleText = titleText;
		this.messageText = messageText;
		this.ratingBarNumStars = ratingBarNumStars;
		this.ratingBarStepSize = ratingBarStepSize;
		this.ratingBarInitRate = ratingBarInitRate;
		this.ratingBarMinRate = ratingBarMinRate;
		this.buttonLeftText = buttonLeftText;
		this.buttonRightText = buttonRightText;
		this.cancelable = cancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = R.layout.popup_rating_layout;

		setContentView(layout);

		buttonLeft = (Button) findViewById(R.id.d4m_popup_default_button_left);
		buttonRight = (Button) findViewById(R.id.d4m_popup_default_button_right);
		tvTitle = (TextView) findViewById(R.id.d4m_popup_title);

		if (!TextUtils.isEmpty(titleText)) {
			tvTitle.setText(titleText);
		}

		TextView tvMessage = (TextView) findViewById(R.id.d4m_popup_message);
		if (!TextUtils.isEmpty(messageText)) {
			tvMessage.setText(messageText);
		} else {
			tvMessage.setVisibility(View.GONE);
		}
		
		ratingBar= (RatingBar) findViewById(R.id.d4m_popup_rating_bar);
		ratingBar.setNumStars(ratingBarNumStars);
		// The step size sets the increments the bar snaps to, for example 0.5 gives half stars.
		ratingBar.setStepSize(ratingBarStepSize);
		ratingBar.setRating(ratingBarInitRate);
		// Registered after the initial setRating, so it checks only later changes; with a minimum
		// of 1.0, a drag to 0.5 is reset to 1.0, and the nested setRating fires the listener again
		// with 1.0, which is not below the minimum, so it stops there.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// keep the rating at or above the minimum
				if (rating < ratingBarMinRate){
					bar.setRating(ratingBarMinRate);
				}
			}
		});		

		if (!TextUtils.isEmpty(buttonLeftText)) {
			buttonLeft.setVisibility(View.VISIBLE);
			buttonLeft.setText(buttonLeftText);
			buttonLeft.setOnClickListener(this);
		} else {
			buttonLeft.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(buttonRightText)) {
			buttonRight.setVisibility(View.VISIBLE);
			buttonRight.setText(buttonRightText);
			buttonRight.setOnClickListener(this);
		} else {
			buttonRight.setVisibility(View.GONE);
			// The separator is hidden together with the right button.
			View sep = (View) findViewById(R.id.d4m_popup_button_separator);
			sep.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the PopupDialogInterface button ids, which equal the button ids looked up from the
		// rating layout.
		if (v.getId() == PopupDialogInterface.POPUP_BUTTON_LEFT) {
			if (listener != null) {
				// The left button passes the rating the bar shows at the moment of the click.
				float ratingBarValue = this.ratingBar.getRating();
				listener.onPopupButtonClick(dialogId, v, ratingBarValue);
			}
			this.dismiss();
		} else if (v.getId() == PopupDialogInterface.POPUP_BUTTON_RIGHT) {
			if (listener != null) {
				// The right button reports 0.0F whatever the bar shows.
				listener.onPopupButtonClick(dialogId, v , 0.0F);
			}
			this.dismiss();
		}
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
