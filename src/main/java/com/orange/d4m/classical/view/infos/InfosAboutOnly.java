/*
 * Shows only the about page of the infos layout, with a legal notice sub-page inflated on first
 * tap. onResume resolves the root, inflates the about stub if needed, fills the title, header icon
 * and version text, and wires the legal notice link. onClick slides to the legal notice; onKeyDown
 * slides back or, from the about page, calls onLastGoBack. currentView holds the id of the visible
 * page for the back key.
 */
package com.orange.d4m.classical.view.infos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.d4m.classical.R;
import com.orange.d4m.classical.tools.animation.MyAnimation;

import fr.fenroren.d4m.tools.OrangeTools;

/*****************************************************************
 * InfosAboutOnly.java
 * 
 * Activity of the infos.
 * Display only about.
 * 
 ****************************************************************/
public class InfosAboutOnly extends Activity implements InfosAboutOnlyInterface,View.OnClickListener{
	//Familly Button
	TextView infos_bt_legalnotice;
	//The ViewStub inchild only when needed
	ViewStub aboutViewStub,legalnoticeViewStub;
	//Root view
	View rootView,legalnoticeView,aboutView;
	//TextView of the title
	TextView tvInfosTitle,tvAboutTitle;
	//contain the id of the current view. Useful for the click on back button
	int currentView;
	private Context mContext;

	RelativeLayout infos_bt_cgu;
	RelativeLayout infos_bt_about;
	RelativeLayout infos_bt_assistance;
	RelativeLayout infos_bt_email;

	//icon
	ImageView imgIcon;
	ImageView img_assistance, img_cgu, img_infos, img_email;
	RelativeLayout rlInfosDisconnect;
	LinearLayout llCguButtonBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the full infos activity, but only the about and legal notice
		// stubs are ever inflated here.
		setContentView(R.layout.d4m_activity_infos);
		mContext = this;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// -1 means no custom root, so d4m_infos_root is used.
		if(getRootViewId() != -1)
		{
			rootView = findViewById(getRootViewId());
		}
		else
		{
			rootView = findViewById(R.id.d4m_infos_root);
		}

		if(getBackgroundRessourceId() != -1)
		{
			rootView.setBackgroundResource( getBackgroundRessourceId() );
		}
        else
        {
            rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

		aboutView = rootView.findViewById(R.id.d4m_infos_about);
		legalnoticeView = rootView.findViewById(R.id.d4m_infos_legalnotice);
		// The stub is inflated only once; on later resumes the inflated about page is found
		// directly.
		if(aboutView == null)
		{
			aboutViewStub = (ViewStub) rootView.findViewById( R.id.d4m_infos_about_stub );
			aboutViewStub.inflate();
			aboutView = rootView.findViewById(R.id.d4m_infos_about);
			// Set only on first inflation, so returning to the activity keeps the legal notice if
			// it was showing.
			currentView = aboutView.getId();
		}
		// The about page is always present here, so the legal notice link can be wired on every
		// resume.
		infos_bt_legalnotice = (TextView)findViewById(R.id.d4m_infos_bt_legalnotice_text);
		infos_bt_legalnotice.setOnClickListener( this );

		// Show infos icon.
		showInfosIcon(aboutView);

		tvInfosTitle = (TextView) aboutView.findViewById(R.id.d4m_legal_mention_title);
		tvInfosTitle.setText(getTitleRessourceId());
		
		
		// The version text is formatted from the version string resource and the app version from
		// the tools instance.
		TextView infos_version = (TextView)aboutView.findViewById(R.id.d4m_infos_version);
		infos_version.setText( String.format(
				getString( R.string.d4m_infos_version ),
				OrangeTools.INSTANCE.getVersion( mContext ) ) );
		
	}
	
	/**
	 * Handles only the about page. The default id -1 hides the icon; a real id shows it unless
	 * getIconAboutMustBeShowed is false.
	 */
	private void showInfosIcon(View currentView){
		if(currentView != null && currentView.getId() == R.id.d4m_infos_about)
		{
			imgIcon = (ImageView)currentView.findViewById(R.id.d4m_img_ico);
			if(getIconRessourceId() != -1){
				if(imgIcon != null){
					imgIcon.setImageResource(getIconRessourceId());
					if( currentView.getId() == R.id.d4m_infos_about )
					{
						if( !getIconAboutMustBeShowed() )
						{
							imgIcon.setVisibility(ImageView.GONE);
						}
					}
				}				
			}else{
				if(imgIcon != null){
					imgIcon.setVisibility(ImageView.GONE);
				}				
			}
		}
	
	}

	@Override
	public void onClick( View view )
	{
		// Only the legal notice link is handled; clicks from any other view do nothing.
		if( view.getId() == R.id.d4m_infos_bt_legalnotice_text )
		{
			if (legalnoticeView == null)
			{
                legalnoticeViewStub = (ViewStub) rootView.findViewById(R.id.d4m_infos_legalnotice_stub);
                legalnoticeViewStub.inflate();
                legalnoticeView = rootView.findViewById(R.id.d4m_infos_legalnotice);
			}
			MyAnimation.runMyAnimationOn(this, aboutView, R.anim.infos_push_left_out, legalnoticeView, R.anim.infos_push_left_in);
			currentView = legalnoticeView.getId();
		}
		
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
    {
		boolean result = true;
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
            	// Back from the legal notice slides right to the about page and consumes the key;
            	// from the about page it calls onLastGoBack, then lets Activity handle back.
            	if(legalnoticeView != null && currentView == legalnoticeView.getId()){
            		MyAnimation.runMyAnimationOn(this, legalnoticeView, R.anim.infos_push_right_out, aboutView, R.anim.infos_push_right_in);
    				currentView = aboutView.getId();
            	}
            	else
            	{
        			onLastGoBack();
        			result = super.onKeyDown( keyCode, event );
            	}
				break;
            default:
            	result = super.onKeyDown( keyCode, event );
                break;
        }
        return result;
    }

	@Override
	public int getRootViewId() {
		return -1;
	}

	@Override
	public int getBackgroundRessourceId() {
		return -1;
	}

	@Override
	public int getTitleRessourceId() {
		return R.string.d4m_infos_title;
	}

	/**
	 * -1 makes showInfosIcon hide the header icon.
	 */
	@Override
	public int getIconRessourceId() {
		return -1;
	}

	@Override
	public boolean getIconAboutMustBeShowed() {
		return true;
	}

	@Override
	public void onLastGoBack() {
		finish();
	}
}
