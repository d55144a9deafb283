/*
 * Shows a waiting dialog that fills the whole screen, centred, fully opaque and with the content
 * behind it fully dimmed. It has no buttons or key handling of its own, so whoever shows it must
 * also dismiss it.
 */
package fr.fenroren.cineday.lib.component.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import fr.fenroren.cineday.R;

/**
 * 	popup d'attente plein écran
 */
public class ActivityPatience extends Dialog {

	private WindowManager.LayoutParams mWinLayoutParams ;
	private Context mContext = null;
	
	public ActivityPatience(Context context) {
		super(context, R.style.HelpScreen);
		mContext=context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_patience);

        // Gravity, full size, alpha 1.0 and dimAmount 1.0 are set on the window attributes after
        // setContentView and applied with setAttributes; FLAG_DIM_BEHIND is what makes the dim
        // level act.
        mWinLayoutParams = this.getWindow().getAttributes();
        mWinLayoutParams.gravity = Gravity.CENTER;
        mWinLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWinLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWinLayoutParams.alpha = 1.0f; // Opacity
        mWinLayoutParams.dimAmount = 1.0f; // Dim level

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(mWinLayoutParams);

	}
	
}
