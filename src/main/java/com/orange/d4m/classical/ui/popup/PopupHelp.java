/*
 * Help dialog that renders the given message as HTML in a WebView under an optional title, with a
 * close button. Back and the close button both dismiss it, and onStop dismisses it too.
 */
package com.orange.d4m.classical.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.orange.d4m.classical.R;

public class PopupHelp extends Dialog implements View.OnClickListener {
	
	private WebView webViewHelp;
	private Button buttonClose;
	private String message;
	private String titre;

	public PopupHelp(Context context, String titre, String message) {
		super(context, R.style.HelpPopup);
		this.message = message;
		this.titre = titre;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_help_layout);

        webViewHelp = (WebView)findViewById(R.id.d4m_webview_help);
        buttonClose = (Button)findViewById(R.id.d4m_button_help_close);
        
        //Wrap the message in an HTML page
        message = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>" + message + "</body></html>";
        
        // The null base URL and the explicit utf-8 encoding go with the meta tag added above.
        webViewHelp.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
        
        buttonClose.setOnClickListener(this);
        
        TextView tvTitle = (TextView)findViewById(R.id.d4m_popup_title);
        if (!TextUtils.isEmpty(titre)) tvTitle.setText(titre);
        
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: 
            // After dismissing, this falls through to default, so the base Dialog still receives
            // the Back event.
            dismiss();
    	default: 
    		break;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.d4m_button_help_close) {
			dismiss();
		}
		
	}
	
	@Override
	protected void onStop() {
	    dismiss();
	}


}
