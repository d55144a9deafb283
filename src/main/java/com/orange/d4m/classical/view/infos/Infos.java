/*
 * Builds an information screen with an overview page and three sub-pages (about, legal notice,
 * CGU). The sub-pages are inflated from ViewStubs on first use and swapped in with slide
 * animations. onResume resolves the root view, inflates the overview if it is absent, wires the
 * section buttons and applies the visibility flags from the InfosInterface hooks. onClick moves
 * forward to a sub-page, starts the assistance activity or handles CGU acceptance, while onKeyDown
 * walks back one level. The int field currentView holds the id of the page on screen and is what
 * tells the back key where to return.
 */
package com.orange.d4m.classical.view.infos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.d4m.classical.R;
import com.orange.d4m.classical.tools.animation.MyAnimation;
import com.orange.d4m.classical.ui.navigator.Navigator;

import fr.fenroren.d4m.tools.OrangeTools;

/*****************************************************************
 * Infos.java
 * 
 * Activity of the infos. The UI can be customised in the resource.
 * An overview of this UI, with CGU, about, legal notice
 * 
 ****************************************************************/
public class Infos extends Activity implements InfosInterface,View.OnClickListener{
	//Familly Button of the UI
	RelativeLayout infos_bt_cgu;
	RelativeLayout infos_bt_about;
	RelativeLayout infos_bt_assistance;
	RelativeLayout infos_bt_email;
	/**
	 * Legal notice link on the about page; it is only looked up and wired in onClick once the
	 * about page has been inflated.
	 */
	TextView infos_bt_legalnotice;
	//The ViewStub inchild only when needed
	ViewStub aboutViewStub,legalnoticeViewStub,cguViewStub,overviewViewStub;
	//Views in childs
	View rootView,legalnoticeView,cguView,aboutView,overviewView;
	//TextView of the title
	TextView tvInfosTitle,tvAboutTitle;
	//contain the id of the current view. Useful for the click on back button
	int currentView;
	/**
	 * Set to the activity itself in onCreate, so onResume and onClick can use it for resources,
	 * the version lookup and onEmail.
	 */
	private Context mContext;

	//icon
	ImageView imgIcon;
	// variables for icons
	ImageView img_assistance, img_infos, img_cgu, img_email;

    RelativeLayout rlInfosDisconnect;
    /**
     * Button bar of the CGU page, made visible only when getCGUValidationButtonMustBeShowed
     * returns true.
     */
    LinearLayout llCguButtonBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold d4m_infos_root, unless getRootViewId is overridden, plus a stub for
		// each page that onResume and onClick look up.
		setContentView(R.layout.d4m_activity_infos);
		mContext = this;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// -1 means no custom root; a subclass returning a view id makes every later lookup search
		// under that view instead.
		if(getRootViewId() != -1)
		{
			rootView = findViewById(getRootViewId());
		}
		else
		{
			rootView = findViewById(R.id.d4m_infos_root);
		}
		// -1 falls back to a plain white background.
		if(getBackgroundRessourceId() != -1)
		{
			rootView.setBackgroundResource( getBackgroundRessourceId() );
		}
        else
        {
            rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

		// Pages that were already inflated, for example on a second onResume, are found here;
		// pages not yet inflated give null, and the lazy-inflate checks here and in onClick rely
		// on that null.
		overviewView = rootView.findViewById(R.id.d4m_infos_overview);
		aboutView = rootView.findViewById(R.id.d4m_infos_about);
		cguView = rootView.findViewById(R.id.d4m_infos_cgu);
		legalnoticeView = rootView.findViewById(R.id.d4m_infos_legalnotice);
		// Inflating is guarded because a ViewStub can be inflated only once and is removed from
		// the hierarchy afterwards.
		if(overviewView == null)
		{
			overviewViewStub = (ViewStub) rootView.findViewById( R.id.d4m_infos_overview_stub );
			overviewViewStub.inflate();
			overviewView = rootView.findViewById(R.id.d4m_infos_overview);
			// currentView is set only on first inflation, so a later onResume keeps whichever page
			// was last shown.
			currentView = overviewView.getId();
		}
		
		// CGU Icon view.
		infos_bt_cgu = (RelativeLayout) rootView.findViewById(R.id.d4m_infos_bt_cgu);
		infos_bt_cgu.setOnClickListener( this );
        if (infos_bt_cgu != null) {
            img_cgu = (ImageView) infos_bt_cgu.findViewById(R.id.d4m_img_infos_cgu);
        }

		// About Icon view.
		infos_bt_about = (RelativeLayout) rootView.findViewById(R.id.d4m_infos_bt_about);
		infos_bt_about.setOnClickListener( this );
        if (infos_bt_about != null) {
            img_infos = (ImageView) infos_bt_about.findViewById(R.id.d4m_img_infos_about);
        }

		// Assistance Icon view.
		infos_bt_assistance = (RelativeLayout) rootView.findViewById(R.id.d4m_infos_bt_assistance);
		infos_bt_assistance.setOnClickListener( this );
        if (infos_bt_assistance != null) {
            img_assistance = (ImageView) infos_bt_assistance.findViewById(R.id.d4m_img_infos_assistance);
        }
		// Email Icon view.
		infos_bt_email = (RelativeLayout) rootView.findViewById(R.id.d4m_infos_bt_email);
		infos_bt_email.setOnClickListener( this );
        if (infos_bt_email != null) {
            img_email = (ImageView) infos_bt_email.findViewById(R.id.d4m_img_infos_email);
        }
		// Show infos icon.
		showInfosIcon(overviewView);

		// The overview title always takes its text from getTitleRessourceId, which is the default
		// string unless overridden.
		tvInfosTitle = (TextView) overviewView.findViewById(R.id.d4m_infos_title);
		tvInfosTitle.setText(getTitleRessourceId());

		addAllButtonClickListner();

		// Hidden buttons are set GONE, and a GONE view gets no clicks even though its listener
		// stays attached.
		if( !getAboutMustBeShowed() )
		{
			infos_bt_about.setVisibility(RelativeLayout.GONE);
		}
		if( !getCGUMustBeShowed() )
		{
			infos_bt_cgu.setVisibility(RelativeLayout.GONE);
		}
		if( !getAssistanceMustBeShowed() )
		{
			infos_bt_assistance.setVisibility(RelativeLayout.GONE);
		}
		if( !getEmailMustBeShowed() )
		{
			infos_bt_email.setVisibility(RelativeLayout.GONE);
		}
		
		// This flag hides all four section icons at once; the per-icon flags below can only hide
		// more, never show again an icon hidden here.
		if( !getIconRubriqueMustBeShowed() )
		{
			img_cgu.setVisibility(TextView.GONE);
			img_infos.setVisibility(TextView.GONE);
			img_assistance.setVisibility(TextView.GONE);
			img_email.setVisibility(TextView.GONE);
		}

		if( !getIconRubCGUMustBeShowed() )
		{
			img_cgu.setVisibility(TextView.GONE);
		}

		if( !getIconRubInfosMustBeShowed() )
		{
			img_infos.setVisibility(TextView.GONE);
		}

		if( !getIconRubAssistanceMustBeShowed() )
		{
			img_assistance.setVisibility(TextView.GONE);
		}

		if( !getIconRubEmailMustBeShowed() )
		{
			img_email.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Sets the header icon of the overview or about page; a null view or any other view is
	 * ignored. With the default id -1 the icon is hidden outright. With a real id the icon is
	 * shown unless the page's own flag is false: getIconInfosMustBeShowed for the overview,
	 * getIconAboutMustBeShowed for about. The parameter is a View and shadows the int field of the
	 * same name.
	 */
	private void showInfosIcon(View currentView){
		if(currentView != null && (currentView.getId() == R.id.d4m_infos_overview || currentView.getId() == R.id.d4m_infos_about))
		{
			imgIcon = (ImageView)currentView.findViewById(R.id.d4m_img_ico);
			if(getIconRessourceId() != -1){
				if(imgIcon != null){
					imgIcon.setImageResource(getIconRessourceId());
					if( currentView.getId() == R.id.d4m_infos_overview )
					{
						if( !getIconInfosMustBeShowed() )
						{
							imgIcon.setVisibility(ImageView.GONE);
						}
					}
					else if( currentView.getId() == R.id.d4m_infos_about )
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

	/**
	 * Dispatches on the clicked view id. Every click first detaches the CGU, about and assistance
	 * listeners, and those listeners are put back only by goBackFromCGuToOverview or by a key
	 * press in onKeyDown.
	 */
	@Override
	public void onClick( View view )
	{
		removeAllButtonClickListner();
		// The legal notice is reached from the about page, so the slide leaves from aboutView.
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
		else
		{

			// The about page can be opened from the section button or from its text view.
			if( view.getId() == R.id.d4m_infos_bt_about || view.getId() == R.id.d4m_infos_bt_about_text)
			{
				if(aboutView == null)
				{
					aboutViewStub = (ViewStub) rootView.findViewById( R.id.d4m_infos_about_stub );
					aboutViewStub.inflate();
					aboutView = rootView.findViewById(R.id.d4m_infos_about);
				}

				showInfosIcon(aboutView);

				tvAboutTitle = (TextView) aboutView.findViewById(R.id.d4m_legal_mention_title);
				// The about title reuses the same title resource as the overview.
				tvAboutTitle.setText(getTitleRessourceId());
				
				MyAnimation.runMyAnimationOn(this, overviewView, R.anim.infos_push_left_out, aboutView, R.anim.infos_push_left_in);
				currentView = aboutView.getId();
				
				// The lookup runs on the whole activity, and it finds the view only because the
				// about page has just been inflated. The version string resource is formatted with
				// the app version from the tools instance.
				TextView infos_version = (TextView)findViewById(R.id.d4m_infos_version);
				infos_version.setText( String.format(
						getString( R.string.d4m_infos_version ),
						OrangeTools.INSTANCE.getVersion( mContext ) ) );
				
				// The legal notice link exists only inside the about layout, so it is wired here
				// after inflation rather than in onResume.
				infos_bt_legalnotice = (TextView)findViewById(R.id.d4m_infos_bt_legalnotice_text);
				infos_bt_legalnotice.setOnClickListener( this );
				
			}
			else
			{
				if( view.getId() == R.id.d4m_infos_bt_cgu )
				{
					
					if(cguView == null)
					{
						cguViewStub = (ViewStub) rootView.findViewById( R.id.d4m_infos_cgu_stub );
						cguViewStub.inflate();
						cguView = rootView.findViewById(R.id.d4m_infos_cgu);
					}
					llCguButtonBar = (LinearLayout) cguView.findViewById(R.id.d4m_cgu_button_bar);
					// The accept/refuse bar is shown only when the hook asks for it; otherwise the
					// CGU page is read-only.
					if( getCGUValidationButtonMustBeShowed() )
					{
						llCguButtonBar.setVisibility(RelativeLayout.VISIBLE);
						
						Button btAccept = (Button) cguView.findViewById(R.id.d4m_cgu_btn_accept);
						Button btRefuse = (Button) cguView.findViewById(R.id.d4m_cgu_btn_refuse);
						
						if( !getCGUValidationButtonCancelMustBeShowed() )
						{
							// INVISIBLE keeps the refuse button's space in the bar, and its
							// listener is cleared so it cannot fire.
							btRefuse.setVisibility(Button.INVISIBLE);
							btRefuse.setOnClickListener( null );
						}
						else
						{
							btRefuse.setOnClickListener( this );
						}
						
						btAccept.setOnClickListener( this );
						
					}
					else
					{
						llCguButtonBar.setVisibility(RelativeLayout.GONE);
					}
				
					MyAnimation.runMyAnimationOn(this, overviewView, R.anim.infos_push_left_out, cguView, R.anim.infos_push_left_in);
					currentView = cguView.getId();
				}
				else
				{
					if( view.getId() == R.id.d4m_infos_bt_email)
					{
						// Delegates to the onEmail hook, which does nothing by default.
						onEmail( mContext );
					}
					else if (view.getId() == R.id.d4m_infos_bt_assistance){
                        //Intent Assistance with the other application
                        if(getAssistanceNavigator() != null && getAssistanceMustBeShowed()){
                            startActivity( new Intent( this, getAssistanceNavigator() ) );
                        }

					}
					else if( view.getId() == R.id.d4m_cgu_btn_accept )
					{
						// The hook runs before the slide back, so a subclass sees the CGU page
						// still as the current one.
						onCguValidated();
						goBackFromCGuToOverview();
						
					}
					else if( view.getId() == R.id.d4m_cgu_btn_refuse )
					{
						onCguRefused();
						goBackFromCGuToOverview();
						
					}
				}
			}
		}
		
	}
	
	/**
	 * Shared by accept and refuse: slides right from CGU to the overview, resets currentView and
	 * re-enables the section buttons.
	 */
	private void goBackFromCGuToOverview()
	{
		MyAnimation.runMyAnimationOn(this, cguView, R.anim.infos_push_right_out, overviewView, R.anim.infos_push_right_in);
		currentView = overviewView.getId();
		addAllButtonClickListner();
	}
	
	private void removeAllButtonClickListner()
	{
        infos_bt_cgu.setOnClickListener(null);
        infos_bt_about.setOnClickListener(null);
        infos_bt_assistance.setOnClickListener(null);
	}
	
	private void addAllButtonClickListner()
	{
		infos_bt_cgu.setOnClickListener( this );
		infos_bt_about.setOnClickListener( this );
		infos_bt_assistance.setOnClickListener( this );
	}
	
	/**
	 * Back walks one level up according to currentView: legal notice to about, about to overview,
	 * CGU to overview; from the overview it calls onLastGoBack and then lets Activity handle the
	 * key. For example, overview → about → legal notice needs two back presses to return to the
	 * overview and a third to leave. Any key, not only back, re-attaches the section listeners
	 * first.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
    {
		boolean result = true;
		addAllButtonClickListner();
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
            	// The null checks stop a page that was never inflated from being matched.
            	if(legalnoticeView != null && currentView == legalnoticeView.getId()){
            		MyAnimation.runMyAnimationOn(this, legalnoticeView, R.anim.infos_push_right_out, aboutView, R.anim.infos_push_right_in);
    				currentView = aboutView.getId();
            	}
            	else
            	{
            		if(aboutView != null && currentView == aboutView.getId())
            		{
                		MyAnimation.runMyAnimationOn(this, aboutView, R.anim.infos_push_right_out, overviewView, R.anim.infos_push_right_in);
        				currentView = overviewView.getId();
                	}
                	else
                	{
                		if( cguView != null && currentView == cguView.getId())
                		{
                    		MyAnimation.runMyAnimationOn(this, cguView, R.anim.infos_push_right_out, overviewView, R.anim.infos_push_right_in);
            				currentView = overviewView.getId();
                    	}
            			else
	                	{
            				// onLastGoBack finishes by default, and Activity's own back handling
            				// runs after it.
            				onLastGoBack();
            				result = super.onKeyDown( keyCode, event );
	                	}
                	}
				}
				break;
            default:
            	result = super.onKeyDown( keyCode, event );
                break;
        }
        return result;
    }

	/**
	 * -1 is the sentinel onResume checks to use d4m_infos_root.
	 */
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
	public boolean getIconInfosMustBeShowed() {
		return true;
	}
	
	@Override
	public boolean getAboutMustBeShowed() {
		return true;
	}

	@Override
	public boolean getCGUMustBeShowed() {
		return true;
	}

	@Override
	public boolean getEmailMustBeShowed() {
		return false;
	}

	/**
	 * With false, the CGU page shows no accept/refuse bar, so onCguValidated and onCguRefused are
	 * never reached.
	 */
	@Override
	public boolean getCGUValidationButtonMustBeShowed() {
		return false;
	}

	@Override
	public boolean getCGUValidationButtonCancelMustBeShowed() {
		return true;
	}

	@Override
	public boolean getAssistanceMustBeShowed() {
		return true;
	}
	/**
	 * This method must be overide to add your own droid application.
	 */
	@Override
	public Class<Navigator> getAssistanceNavigator() {
		// A subclass returning null leaves the assistance tap without effect.
		return Navigator.class;
	}

	@Override
	public void onLastGoBack() {
		finish();
	}

	/**
	 * No-op by default; called just before the slide back to the overview.
	 */
	@Override
	public void onCguValidated() {
	}

	@Override
	public void onCguRefused() {
	}

	@Override
	public void onEmail(Context context) {
	}

	/**
	 * false overrides all the per-icon flags below and hides every section icon.
	 */
	@Override
	public boolean getIconRubriqueMustBeShowed() {
		return true;
	}

	@Override
	public boolean getIconRubCGUMustBeShowed() {
		return true;
	}

	@Override
	public boolean getIconRubInfosMustBeShowed() {
		return true;
	}

	@Override
	public boolean getIconRubAssistanceMustBeShowed() {
		return true;
	}

	@Override
	public boolean getIconRubEmailMustBeShowed() {
		return true;
	}
}
