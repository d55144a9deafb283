/*
 * Configurable dialog: a caller constructs it with a style, passes content through setUp, then
 * shows it, and onCreate builds the views from the stored values. The style picks one of three
 * layouts, and an empty text hides its view. A non-null adapter shows a list whose item clicks are
 * reported the same way as button clicks. Each click goes to the PopupDialogInterface listener
 * with the dialog id and the caller's itemObject, and then the dialog dismisses itself. Back is
 * swallowed unless the dialog is cancelable, and onStop dismisses the dialog and drops the
 * listener.
 */
package com.orange.d4m.classical.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.classical.R;

public class PopUp extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Kept from the constructor because onCreate chooses the layout from it.
	 */
	private int style;
	private int layout;
	
	//Views
	private Button buttonLeft;
	private Button buttonRight;
	private TextView tvTitle;

	//Params values defined at SetUp
	private String titleText;
	private String messageText;
	private String buttonLeftText;
	private String buttonRightText;
	private boolean cancelable;
	private ListAdapter adapter;
	private PopupDialogInterface listener;
	private int dialogId;
	private Object itemObject;
	private boolean bShowCancelButton;
	
	public PopUp(Context context, int style) {
		super(context, style);
		this.style = style;
	}

	/**
	 * Call before the first show, because onCreate reads these fields when it builds the views.
	 */
	public void setUp(int id, PopupDialogInterface listener, String titleText, String messageText, 
			ListAdapter adapter,
			String buttonLeftText, String buttonRightText, boolean cancelable, Object itemObject, boolean bShowCancelButton) {
		this.dialogId = id;
		this.listener = listener;
		this.titleText = titleText;
		this.messageText = messageText;
		this.adapter = adapter;
		this.buttonLeftText = buttonLeftText;
		this.buttonRightText = buttonRightText;
		this.cancelable = cancelable;
		this.itemObject = itemObject;
		this.bShowCancelButton = bShowCancelButton; 	
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ErrorPopup and InfoPopup each get their own layout; any other style falls back to the
        // default layout.
        if (style == R.style.ErrorPopup) {
        	layout = R.layout.popup_error_layout;
        }
        else if (style == R.style.InfoPopup) {
        	layout = R.layout.popup_information_layout;
        }
        else {
        	layout = R.layout.popup_default_layout;
        }

        setContentView(layout);

        buttonLeft = (Button)findViewById(R.id.d4m_popup_default_button_left);
        buttonRight = (Button)findViewById(R.id.d4m_popup_default_button_right);
        tvTitle = (TextView)findViewById(R.id.d4m_popup_title);

        // An empty title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(titleText)){
        	tvTitle.setText(titleText);
        }

        TextView tvMessage = (TextView)findViewById(R.id.d4m_popup_message);
        if (!TextUtils.isEmpty(messageText)) {
            tvMessage.setText(messageText);
        }
        else {
        	tvMessage.setVisibility(View.GONE);
        }

        ListView lv = (ListView)findViewById(R.id.d4m_popup_list_view);
        if (adapter != null) {
        	lv.setVisibility(View.VISIBLE);
        	lv.setAdapter(adapter);
        	
        	if (listener != null) {
        		lv.setOnItemClickListener(this);
        	}
        	
        	// With a list shown, the button panel is hidden when both button texts are null or
        	// bShowCancelButton is false; for example, left text "Cancel" with bShowCancelButton
        	// false still hides the whole panel.
        	if ((buttonLeftText == null && buttonRightText == null) ||  bShowCancelButton == false) {
        		View buttonPanel = findViewById(R.id.d4m_popup_button_panel);
            	buttonPanel.setVisibility(View.GONE);
        	}
        	
        }
        
        // Only buttons that have text get the click listener, so a hidden button never reaches
        // onClick.
        if (!TextUtils.isEmpty(buttonLeftText)) {
            buttonLeft.setVisibility(View.VISIBLE);
            buttonLeft.setText(buttonLeftText);
            buttonLeft.setOnClickListener(this);
        }
        else {
        	buttonLeft.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(buttonRightText)) {
            buttonRight.setVisibility(View.VISIBLE);
            buttonRight.setText(buttonRightText);
            buttonRight.setOnClickListener(this);
        }
        else {
        	buttonRight.setVisibility(View.GONE);

        	// The separator is hidden together with the right button.
        	View sep = (View)findViewById(R.id.d4m_popup_button_separator);
        	sep.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
    	// View ids are compared with the interface constants, which equal the layout ids of the
    	// two buttons; both branches pass the same itemObject, and the listener tells them apart
    	// by v.
    	if(v.getId() == PopupDialogInterface.POPUP_BUTTON_LEFT) {
    		if (listener != null) {
    			listener.onPopupButtonClick(dialogId, v, itemObject);
    		}
            this.dismiss();
    	}
    	else if (v.getId() == PopupDialogInterface.POPUP_BUTTON_RIGHT) {
    		if (listener != null) {
    			listener.onPopupButtonClick(dialogId, v, itemObject);
    		}
            this.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: 
    		// A non-cancelable dialog consumes Back, so the base Dialog never cancels it.
    		if (!cancelable) {
    			return true;
    		}
    		else if (isShowing()) {
    			dismiss();
    		}
    	default: 
    		return super.onKeyDown(keyCode, event);
    	}
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: 
    		// Back is also swallowed on key up when the dialog is not cancelable; otherwise the
    		// case falls through to the base handler.
    		if (!cancelable) {
    			return true;
    		}
    	default: 
    		return super.onKeyUp(keyCode, event);
    	}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// Reports the clicked position together with the itemObject given to setUp, then
			// closes.
			listener.onPopupItemClick(dialogId, parent, view, position, itemObject);
		}
        this.dismiss();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    if (isShowing()) dismiss();
	    // With the listener cleared, no callback reaches the caller once the dialog has stopped.
	    listener = null;
	}

}
