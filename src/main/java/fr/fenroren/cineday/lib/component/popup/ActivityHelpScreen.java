/*
 * Displays the cinema help in the same bottom-anchored, dimmed dialog layout as the coupon help
 * and keeps the shared "a dialog is displayed" flag in the WednesdayCore cache in step with its
 * visibility. show() sets that flag and marks the help as already displayed; pressing close or
 * back clears it. A ticked checkbox at close time calls setSalleHelpShowed.
 */
package fr.fenroren.cineday.lib.component.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;

public class ActivityHelpScreen extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	private Button btnClose;
	private CheckBox  chkChoice;
	
	private WindowManager.LayoutParams mWinLayoutParams ;
	/**
	 * Default height for the window; the constructor overrides it only when given a value above
	 * zero, so 0 leaves the dialog sized to its content.
	 */
	private int height = WindowManager.LayoutParams.WRAP_CONTENT;
	/**
	 * Tracks the checkbox through onCheckedChanged and only matters at the moment the close button
	 * is pressed.
	 */
	private boolean showAgain = false;
	private Context mContext = null;
    
	public ActivityHelpScreen(Context context, int height) {
		super(context, R.style.HelpScreen);
		mContext=context;
		if (height>0) this.height=height;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_help_screen);
		
		// The window attributes are changed in place and then reapplied with setAttributes, after
		// setContentView, giving bottom gravity, full width, 0.85 alpha and the chosen height.
		mWinLayoutParams = this.getWindow().getAttributes();  
        mWinLayoutParams.gravity = Gravity.BOTTOM;  
        mWinLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;  
        mWinLayoutParams.alpha = 0.85f; // Transparency  
        mWinLayoutParams.dimAmount = 0.7f; // Dim level
        mWinLayoutParams.height = this.height;
        
        
        // Needed for the 0.7 dimAmount to darken what lies behind the dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(mWinLayoutParams);
        		
		chkChoice = (CheckBox) this.findViewById(R.id.help_chk_choice);
		chkChoice.setOnCheckedChangeListener(this);
		
		btnClose = (Button) this.findViewById(R.id.help_close_button);
		btnClose.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			// Clears the shared flag and dismisses, then still hands the key to the base Dialog.
			case KeyEvent.KEYCODE_BACK:		
				WednesdayCore.instance(mContext).Cache().setADialogIsDisplayed(false);
				super.dismiss();
				break;
				
			default: break;
		}
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callback of check button listener
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showAgain = isChecked;
	}
	
	/**
	 * Callback of "close" button click.
	 */
	@Override
	public void onClick(View v) {
		// Any other clicked view is ignored; the flag is cleared before the dialog is dismissed.
		if (v.getId() == R.id.help_close_button) {						
			if (showAgain){
				WednesdayCore.instance(mContext).setSalleHelpShowed();
			}
			
			WednesdayCore.instance(mContext).Cache().setADialogIsDisplayed(false);
			dismiss();
		}
	}

	@Override
	public void show()
	{
		// Sets the shared flag and the "already displayed" mark before the dialog is actually
		// shown.
		WednesdayCore.instance(mContext).Cache().setADialogIsDisplayed(true);
		//On enregistre dans lecache que l'aide a déjà été montrée une fois au moins.
		WednesdayCore.instance(mContext).Cache().setIsHelpAlreadyDisplayed(true);
		super.show();
	}
}
