package fr.fenroren.cineday.lib.component.navbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenroren.cineday.R;

/**
 * Navigation bar, basic element in the Cineday Interface
 *
 */
public class NavBar extends RelativeLayout {
	
	/** Navbar's previous button */
	Button previous;
	/** Navbar's next button */
	Button next;
	/** Navbar's title centered between previous and next button */
	TextView title;
	
	private Context         mContext;
	private int             layoutRessourceId;
	private LayoutInflater  inflater;
	RelativeLayout.LayoutParams params;
	
	/**
	 * Constructor call when using programmatically.
	 * 
	 * @param context
	 * 		Context of the current view.
	 */
	public NavBar(Context context) {
        super(context);
        mContext = context;
        
		inflate(context, R.layout.nav_bar, this);
		
		// Programmatic bars span the parent width; the inflater constructor below uses
		// WRAP_CONTENT width instead.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
    }
	
	/**
	 * Constructor call when using the inflater.
	 * 
	 * @param context
	 * 		Context of the current view.
	 * @param attrs
	 * 		attribute to apply to this view.
	 */
	public NavBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        
		inflate(context, R.layout.nav_bar, this);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
    }
	
	/**
	 * Constructor call when using a specific navbar layout.
	 * 
	 * @param context
	 * 		Context of the current view.
	 * @param layoutRessourceId
	 * 		Layout id of the view needing navbar
	 */
	public NavBar(Context context, int layoutRessourceId) {
		super(context);
		
		mContext = context;
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The given layout replaces nav_bar entirely, so it must supply the previous, next and
		// title ids that GenericCarrousel looks up.
		inflate(context, layoutRessourceId, this);		
		setLayoutParams(params);
	}
	
	/**
	 * Builds the buttons and title in code; no constructor calls it, so previous, next and title
	 * stay null unless set, which the null checks below allow for.
	 */
	private void initNavBar() {
    	// Previous button
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    previous = new Button(mContext);
	    previous.setLayoutParams(params);
	    previous.setId(R.id.nav_bar_previous);
	    previous.setBackgroundResource(R.drawable.btn_previous);
	    
	    addView(previous);
	    
	    //Next button
	    
	    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    next = new Button(mContext);
	    next.setLayoutParams(params);
	    next.setId(R.id.nav_bar_next);
	    next.setBackgroundResource(R.drawable.btn_next);
	    
	    addView(next);

	    // Title
	    
	    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // RIGHT_OF and LEFT_OF need the ids set above, so the ids must be assigned before these
	    // rules.
	    params.addRule(RelativeLayout.RIGHT_OF, previous.getId());
	    params.addRule(RelativeLayout.LEFT_OF, next.getId());
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.CENTER_VERTICAL);
	    title = new TextView(mContext);
	    title.setLayoutParams(params);
        title.setTextAppearance(mContext, R.style.Navbar_title);

	    title.setId(R.id.nav_bar_title);

	    addView(title);
    }
	
	
	public Button getPrevious() {
		return previous;
	}
	public void setPrevious(Button previous) {
		this.previous = previous;
	}
	
	/**
	 * Hide the previous button. The element will still take the same place
	 * on the bar's layout.
	 */
	public void hidePrevious() {
		if( previous != null )
			previous.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set the previous button as visible. 
	 */
	public void showPrevious() {
		if( previous != null )
			previous.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Disable the previous button :
	 * it is still visible and take the same place as all others but
	 * the user cannot click on it anymore.
	 */
	public void disablePrevious() {
		if( previous != null ) {
			previous.setEnabled(false);
		}
			
	}
	
	/**
	 * Enable the previous button if it was disabled.
	 */
	public void enablePrevious() {
		if( previous != null )
			previous.setEnabled(true);
	}
	
	public Button getNext() {
		return next;
	}
	public void setNext(Button next) {
		this.next = next;
	}
	
	/**
	 * Hide the next button. The element will still take the same place
	 * on the bar's layout.
	 */
	public void hideNext() {
		if( next != null )
			next.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set the next button as visible. 
	 */
	public void showNext() {
		if( next != null )
			next.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Disable the next button :
	 * it is still visible and take the same place as all others but
	 * the user cannot click on it anymore.
	 */
	public void disableNext() {
		if( next != null ) {
			next.setEnabled(false);
		}
	}
	
	/**
	 * Enable the next button if it was disabled.
	 */
	public void enableNext() {
		if( next != null )
			next.setEnabled(true);
	}
	
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	
	
	

}
