package fr.fenroren.cineday.lib.component.carousel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.lib.component.navbar.NavBar;
import fr.fenroren.cineday.ui.component.StickyScrollView;

import java.util.ArrayList;

/**
 * Carrousel Generique
 * 
 */
public abstract class GenericCarrousel implements View.OnClickListener {
	
	private int navBarLayoutRessourceId;
	private boolean isRightAndLeftTitle;
	
	/** index de la vue courante sur le tableau de vues animablesS */
	private int currentViewIndex = 0;
	/** Navbar displayed in the activity layout */
	private NavBar navBarView;
	/** Context of the current view */
	protected Context mContext;
	/** position in all film's informations */
	protected int position;
	/** previous information button*/
	private View previous;
	/** next information button*/
	private View next;
	/** information's display area*/
	protected View title;
	/** information's display area*/
	protected View dayGallery;
	/** owner view */
	private View owner;
	/** inflater to draw view */
	private LayoutInflater inflater;
	/** collection of scrollviews */
	private ArrayList<View> animeViews;

	private StickyScrollView mScrollView;
	
	/** Distance min for detecting swipe  */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /** Maximum distance for detecting swipe  */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /** Minimum speed for detecting swipe */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    /**
     * Swipe detection on the carrousel views
     */
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;

    /* Interface pour l'adapter permettant de générer les vues du carrousel */
    private ArrayAdapter adapter;
    
    public ArrayAdapter getAdapter() {
	    return adapter;
    }

    public void setAdapter(ArrayAdapter adapter) {
	    this.adapter = adapter;
    }

	/**
     * Constructor of the class which automatically sets the information's display area with the current
     * information.
     * 
     * @param context
     *            Context of the current view.
     * @param owner
     *            Layout in which the navbar and the carrousel views are added.
     * @param layoutRessourceId
     *            Ressource identifier of the layout to display.
     * @param navBarRessourceId
     *            Ressource identifier of the layout to display for navbar
     * @param arrayList
     *            Array in which the currently displayed information is located.
     * @param position
     *            Position of this information in the array.
     * @param isRightAndLeftTitle
     * 			  Is title contained in two elements rights and leftof the gallery with calendar           
     */
    public GenericCarrousel(Context context, View owner, ArrayList<?> arrayList, int layoutRessourceId, int navBarRessourceId, int position, ArrayAdapter adapter, boolean isRightAndLeftTitle) {
    	
        mContext = context;
        this.position = position;
        this.owner = owner;
        this.navBarLayoutRessourceId = navBarRessourceId;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isRightAndLeftTitle = isRightAndLeftTitle;
        this.adapter = adapter;
        
        // Order matters: initView places its views below the navbar id and reads the adapter, and
        // initGesture walks the views initView created.
        initNavBar(position);
        initView();
        initGesture();
    }
    
    /**
     * Constructor of the class which automatically sets the information's display area with the current
     * information.
     * 
     * @param context
     *            Context of the current view.
     * @param layoutRessourceId
     *            Ressource identifier of the layout to display.
     * @param navBarRessourceId
     *            Ressource identifier of the layout to display for navbar
     * @param arrayList
     *            Array in which the currently displayed information is located.
     * @param position
     *            Position of this information in the array.
     */
    public GenericCarrousel(Context context, View owner, ArrayList<?> arrayList, int layoutRessourceId, int navBarRessourceId, int position, ArrayAdapter adapter) {
    	this(context, owner, arrayList, layoutRessourceId, navBarRessourceId, position, adapter, false);
    }
    
    /**
     * Constructor of the class which automatically sets the information's display area with the current
     * information.
     * 
     * @param context
     *            Context of the current view.
     * @param layoutRessourceId
     *            Ressource identifier of the layout to display.          
     * @param arrayList
     *            Array in which the currently displayed information is located.
     * @param position
     *            Position of this information in the array.
     */
    public GenericCarrousel(Context context, View owner, ArrayList<?> arrayList, int layoutRessourceId, int position, ArrayAdapter adapter) {
    	// A navbar resource id of -1 selects the default NavBar layout in initNavBar.
    	this(context, owner, arrayList, layoutRessourceId, -1, position, adapter, false);
    }
    
    /**
     * @return the {@link #position} of the currently displayed information in the information's
     *         array.
     */
    public int getPosition() {
    	return position;
    }
    
    /**
     * Attache la détection des swipes aux vues du carrousel
     */
    private void initGesture() {
		// The detector consumes every touch on both carousel views, so a horizontal fling anywhere
		// on them pages the carousel.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	    
	    // Runs after initView, which fills animeViews; calling it earlier would throw on a null
	    // list.
	    for (final View view : animeViews) {
	        view.setOnTouchListener(gestureListener);
	    }
    }

    
    private void initNavBar(int position) {
    	// prepare the layout to display to the user
        if (navBarLayoutRessourceId != -1) {
        	 navBarView = new NavBar(mContext, navBarLayoutRessourceId);
            
        } else {
        	navBarView = new NavBar(mContext);
        }
        
        // The fixed id lets initView anchor the carousel views below the navbar with
        // RelativeLayout.BELOW.
        navBarView.setId(R.id.nav_bar);
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	((RelativeLayout) owner).addView(navBarView, params);
    	
    	// These lookups expect the navbar layout to hold all four ids; a missing one makes the
    	// visibility calls below throw.
    	previous = navBarView.findViewById(R.id.nav_bar_previous);
        next = navBarView.findViewById(R.id.nav_bar_next);
        title = navBarView.findViewById(R.id.nav_bar_title);
        dayGallery = navBarView.findViewById(R.id.days_gallery);
        
        // Exactly one of the plain title and the day gallery is shown, chosen once at
        // construction.
        if (isRightAndLeftTitle){
        	title.setVisibility(View.GONE);
        	dayGallery.setVisibility(View.VISIBLE);
        }else{
        	title.setVisibility(View.VISIBLE);
        	dayGallery.setVisibility(View.GONE);
        }
        
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        
        // Runs from the constructor, so getArrayList and setNavBarTile overrides are called before
        // the subclass constructor body has run.
        setNavBarElement(position);
    }
    
    /**
     * Shows or hides the previous and next buttons for the given position.
     * 
     * @param position
     */
    private void setNavBarElement(int position) {
    	// Setup previous and next buttons
    	if (position == 0) {    		
    		// INVISIBLE rather than GONE keeps the button's space so the title does not shift at
    		// the ends of the list.
    		previous.setVisibility(View.INVISIBLE);
    	}
    	else {
    		previous.setVisibility(View.VISIBLE);
    	}
    	
    	// With an empty list, size() - 1 is -1, so next stays visible for position 0.
    	if (position == getArrayList().size() - 1) {
    		next.setVisibility(View.INVISIBLE);
    	}
    	else {
    	    next.setVisibility(View.VISIBLE);
        }
    	
    	// Setup navigation bar tile text and information
    	setNavBarTile(position);
    }
    
    /**
     * Settings navigation bar informations.
     * 
     * @param position
     */
    protected void setNavBarTile(int position) {};
    
    /**
     * Settings navigation bar informations for elements right and left of the center calendar. 
     * 
     * @param position
     */
    protected void setNavBarTileLeftAndRight(int position) {};
    
    
    /**
     * Two views share the same params and are swapped on each move: one is shown while the other
     * is animated in with the next item.
     */
    private void initView(){
		// Set-up the scroll-up view
		animeViews = new ArrayList<View>();
		
		// Generate properly layout parameters and add the layout resource id into the owner layout
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.BELOW, navBarView.getId());
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	
    	View v = inflater.inflate(R.layout.film_overview_item, null);
    	((RelativeLayout) owner).addView(v, params);
    	animeViews.add(v);
    	
    	v = inflater.inflate(R.layout.film_overview_item, null);
    	((RelativeLayout) owner).addView(v, params);
    	animeViews.add(v);
    	
    	for (final View view : animeViews) {
    	    // Each view is filled for the start position; only view 0 keeps the result and is
    	    // shown.
    	    adapter.getView(position, view, null);
        }	
    	
    	
    	
    	// Set the scrollview to the first element of the array
    	//Display info	    	    	
    	animeViews.set(0, adapter.getView(position, animeViews.get(0), null));
    	// The item layout is expected to have a StickyScrollView as its root; otherwise this cast
    	// fails.
    	mScrollView = (StickyScrollView)animeViews.get(0);
	    
    	animeViews.get(0).setVisibility(View.VISIBLE);
    	
		// Hide all elements except the first one
		animeViews.get(1).setVisibility(View.INVISIBLE);
		
    	fixScroll(mScrollView);
    	
	}
    
    
    /**
     * Resets the scroll to the top and stops any leftover momentum; the small upward fling settles
     * a view that was reused mid-scroll.
     */
    private void fixScroll(ScrollView sv) {
    	sv.fullScroll(ScrollView.FOCUS_UP);		
    	sv.computeScroll();
    	sv.fling(-100);
    }

    /**
     * Display the information at the given position in the current view, without animation.
     */
    public void setPosition(int position){
    	
    	// Fills the current view in place with no animation, unlike showView which fills the other
    	// view.
    	this.position = position;
    	    	    	    	
    	//Display info	    	    	
    	View view = adapter.getView(this.position, animeViews.get(currentViewIndex), null);
    	
    	checkUpdate(this.position);
    	
		mScrollView = (StickyScrollView)view;
		mScrollView.fullScroll(ScrollView.FOCUS_UP);		
    	
    	animeViews.set(currentViewIndex, view);
    	
    	setNavBarElement(this.position);
    }
   
    
    /**
     * Called before the information at the given position is displayed.
     * 
     * @param position position of the information to display
     */
    protected abstract void checkUpdate(int position);
    
    /**
     * Show the information at the given position with the given animations, if the position is in the array.
     */
    private void showView(int position, int moveOut, int moveIn){

        // Out-of-range moves are ignored, so repeated taps or swipes at either end do nothing.
        if ( position < 0 || position > ( this.getArrayList().size() - 1 ))
            return;
    	
    	checkUpdate(position);    	
    	
    	setNavBarElement(position);

		// Set the next scrollview to the new film informations

		int newView = (currentViewIndex + 1) % 2;
		View view = adapter.getView(position, animeViews.get(newView), null);
		
		this.position = position;
		animeViews.set(newView, view);
		mScrollView = (StickyScrollView)view;
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		
		
		MyAnimation.runMyAnimationOn(mContext, animeViews.get(currentViewIndex), moveOut, animeViews.get(newView), moveIn);
		
		// Updated only after the animation starts, since the animation needs both the old and the
		// new view.
		currentViewIndex = newView;	
		
		fixScroll(mScrollView);	
		    	
    }
    
    /**
     * Show the information that is placed before it in the information's array.
     */
    private void showPrevious(){
    	showView(position-1, R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Show the information that is placed after it in the information's array.
     */
    private void showNext() {
    	showView(position+1, R.anim.push_left_out, R.anim.push_left_in);
    }

    /**
     * Listen when the next or previous buttons are pushed.
     */
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.nav_bar_previous:
            	showPrevious();
                break;

            case R.id.nav_bar_next:
            	showNext();
                break;
        }
    }
    
    /**
     * Class of touch events detection.
     * 
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
            	// Skip fling if the user touch scroller to scroll the gallery
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                	return false;
                }

                // Right to left over 120 pixels at more than 200 pixels per second shows the next
                // item; left to right shows the previous.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
                    showNext();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
                    showPrevious();
                }
            } catch (Exception e) 
            {
                // nothing
            }
            // Returning false leaves the event unconsumed so the scroll views still handle it.
            return false;
        }
    }
    
    abstract public ArrayList<?> getArrayList();
    
    abstract public void setArrayList(ArrayList<?> arrayList);

	public void refreshView() {
		// Rebinds the current view in place without resetting its scroll or the navbar.
		adapter.getView(position, animeViews.get(currentViewIndex), null);
	}
	
	/**
	 * Affects only the two buttons; swipe gestures still page the carousel.
	 */
	public void setNavBarClickable(boolean enable) {
		previous.setClickable(enable);
		next.setClickable(enable);
	}
   
    
}
