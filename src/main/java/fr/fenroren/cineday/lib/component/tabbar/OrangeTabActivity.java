/*
 * Base TabActivity that the app's tab activities extend. It registers with WednesdayReceiver on
 * resume, unregisters on destroy, and gives every WednesdayReceiverCallback method an empty body
 * so subclasses override only what they use. Subclasses call setupTabActivity once the tabs exist:
 * it skins the tabs, hooks touches on each tab to detect a tap on the current tab, and hooks the
 * title bar to collapse or expand the tab widget. Collapse and expand share one
 * TabWidgetExpandCollapseAnimation, and the isAnimated flag set by its listener blocks a new start
 * while one is running.
 */
package fr.fenroren.cineday.lib.component.tabbar;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.WednesdayReceiverCallback;
import fr.fenroren.cineday.animation.TabWidgetExpandCollapseAnimation;
import fr.fenroren.cineday.business.LayoutServiceAdapter;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base TabActivity.
 * The main activity (based on TabActivity) should extends this class.
 *
 */
public class OrangeTabActivity extends TabActivity implements TabHost.OnTabChangeListener, ICollapseExpandTabActivity, View.OnClickListener, View.OnTouchListener, WednesdayReceiverCallback {
  /* (non-Javadoc)
   * @see android.app.TabActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();
    WednesdayReceiver.addListener(this);
  }
	
  /*
   * (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    WednesdayReceiver.removeListener(this);
  }

  /**
   * Activate the tab widget (ourselves): <br/>
   * - Set the tab skin <br/>
   * - Manage collapse/expand the tab widget <br/>
   * - Manage same tab click <br/>
   */
  protected void setupTabActivity() {
    // onTabChanged is empty here, so a subclass must override it to react to tab switches.
    getTabHost().setOnTabChangedListener(this);
    setTabWidgetSkin();
    TabWidget tw = getTabWidget();

    // Only tabs present at this call get the touch listener; tabs added later never report
    // same-tab taps.
    for (int i = 0; i < tw.getChildCount(); i++) {
      View vTab = tw.getChildAt(i);
      vTab.setOnTouchListener(this);
    }
    View vTitleBar = findViewById(R.id.top_title_bar);
    
    // The title bar is optional; layouts without it simply have no collapse/expand toggle.
    if (vTitleBar != null) {
      vTitleBar.setOnClickListener(this);
    }
  }

  /**
   * Set the tab bar skin.
   */
	protected void setTabWidgetSkin() {
		TabWidget tw = getTabWidget();
		LayoutServiceAdapter.INSTANCE.setTabBarLayout(tw);
		for (int i = 0; i < tw.getChildCount(); i++) {
			View child = tw.getChildAt(i);
			child.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_sel_widget));
			// Each tab indicator must contain a TextView with android.R.id.title, or setTextColor
			// fails on null.
			TextView tv = (TextView) child.findViewById(android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(R.color.tabhost_text_color_selector));
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
  @Override
	public void onTabChanged(String tabId) {}

	/**
	 * Go to the specified view (from a tag).
	 * @param tabTag String The tab tag.
	 */
	public void initView(String tabTag) {
		getTabHost().setCurrentTabByTag(tabTag);
	}

	/**
	 * Replace the current view by the specified view (from a tag).
	 * @param tabTag String The tab tag.
	 */
	public void replaceView(String tabTag) {
		// Makes the same call as initView; no view history is kept.
		getTabHost().setCurrentTabByTag(tabTag);
	}

  /**
   * The animation when collapsing or expanding the tab widget.
   */
  TabWidgetExpandCollapseAnimation tabWidgetAnimation;

  /**
   * Animation listener.
   */
  Animation.AnimationListener animationListener;
  
  /**
   * Flag to be sure that the tab is animating
   */
  private boolean isAnimated = false;
  
  /* (non-Javadoc)
   * @see fr.fenroren.cineday.lib.component.tabbar.ICollapseExpandTabActivity#collapseExpandTabWidget()
   */
  public void collapseExpandTabWidget() {
    // The listener is built on first use and reused, so isAnimated is driven by one shared object.
    if(animationListener == null) {
    	animationListener = new Animation.AnimationListener() {
    		
            @Override
            public void onAnimationStart(Animation animation) {
            	isAnimated = true;
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	isAnimated = false;
            }
        };
    }
    
    // Calls made while an animation runs are ignored, so rapid taps cannot restart it halfway.
    if (!isAnimated){
      // Built once with this activity and the tab widget; every later toggle starts the same
      // instance.
      if (tabWidgetAnimation == null) {
        tabWidgetAnimation = new TabWidgetExpandCollapseAnimation(this, getTabWidget());
        tabWidgetAnimation.setAnimationListener(animationListener);
      }
      getTabWidget().startAnimation(tabWidgetAnimation);
    }
  }

  /* (non-Javadoc)
   * @see fr.fenroren.cineday.lib.component.tabbar.ICollapseExpandTabActivity#collapseTabWidget()
   */
  public void collapseTabWidget() {
    // A height of 0 is treated as collapsed: with a height of 48 this toggles, with 0 it does
    // nothing. expandTabWidget uses the reverse test.
    if (getTabWidget().getHeight() != 0) {
      collapseExpandTabWidget();
    }
  }

  /* (non-Javadoc)
   * @see fr.fenroren.cineday.lib.component.tabbar.ICollapseExpandTabActivity#expandTabWidget()
   */
  public void expandTabWidget() {
    if (getTabWidget().getHeight() == 0) {
      collapseExpandTabWidget();
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public void onClick(View v) {
    // Only the title bar id is handled; clicks from any other view are ignored.
    switch (v.getId()) {
    case R.id.top_title_bar:
      collapseExpandTabWidget();
      v.invalidate();

      // Read right after the animation is started: a height of 0 makes the icon end as arrow_top,
      // any other height as arrow_bottom.
      final boolean expand = getTabWidget().getHeight() == 0;
      final ImageView icon = (ImageView) v.findViewById(R.id.top_title_bar_icon);

      // The icon is swapped only when the rotation ends, so the arrow turns first and then shows
      // its new direction.
      Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);
      anim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if(expand) {
            icon.setImageResource(R.drawable.arrow_top);
          } else {
            icon.setImageResource(R.drawable.arrow_bottom);
          }
        }
      });

      icon.startAnimation(anim);

      break;
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
   */
  public boolean onTouch(View view, MotionEvent event) {

    // Fires on the finger lifting from the tab that is already current; the current child activity
    // must implement OnSameTabClick or the cast throws.
    if (event.getAction() == MotionEvent.ACTION_UP && getTabHost().getCurrentTabView() == view) {
      ((OnSameTabClick) getCurrentActivity()).onSameTabClick();
    }
    // Returning false leaves the touch unconsumed, so the tab still handles it the normal way.
    return false;
  }

	/**
	 * The callbacks from here to the end are empty defaults; a subclass overrides the ones it
	 * needs.
	 */
	@Override
	public void onOnlineModeChanged(boolean isModeOnline) {}
	
	@Override
	public void onGetMovieExtras(FilmInfo film, boolean isModeLocal) {}
	
	@Override
	public void onGetMoviesExtras(ArrayList<FilmInfo> filmsList,
			int movieIdModified, boolean showHint, boolean isModeLocal) {}
	
	@Override
	public void onUserNoteRegistered(FilmUserNote filmUserNote) {}
	
	@Override
	public void onLocationChanged() {}
	
	@Override
	public void onGetFilms(PageInfo.PagesCategory type, ArrayList<FilmInfo> films,
			int page, int numberOfTotalMovie, long refreshNeeded, int ageCertification,
			int cityId) {}
	
	@Override
	public void onGetSalles(PageInfo.PagesCategory type,
			ArrayList<SalleInfo> listSalle, int page,
			int numberOfTotalTheater, int ageCertification, int cityId) {}
	
	@Override
	public void onGetFilm(FilmInfo film, int cityId) {}
	
	@Override
	public void onSearchMovies(String searchedString,
			List<FilmInfo> foundMoviesList, int currentIndex,
			int numberOfResultsAvailable, int totalItemNumber) {}
	
	@Override
	public void onSearchTheaters(String searchedString,
			List<SalleInfo> foundTheatersList, int currentIndex,
			int numberOfResultsAvailable, int totalItemNumber) {}
	
	@Override
	public void onGetMesSallesfavorites(ArrayList<SalleInfo> listSalles,
			int ageCertification) {}
	
	@Override
	public void onGetFilmsInASalle(SalleInfo salle, int idSalle) {}
	
	@Override
	public void onGetProximiteSallesForAFilm(String idFilm,
			ArrayList<SalleInfo> listSalles, int cityId) {}
	
	@Override
	public void onGetFavoritesSallesForAFilm(String idFilm,
			ArrayList<SalleInfo> listSalles, int cityId) {}
	
	@Override
	public void onAddToMesSallesFavorites(SalleInfo listSalles) {}
	
	@Override
	public void onRemoveFromMesSallesFavorites(SalleInfo listSalles) {}
	
	@Override
	public void onRemoveAllMesSallesFavorites(boolean ok) {}
	
	@Override
	public void onCoupon(CouponInfo coupon) {}
	
	@Override
	public void onCouponAuthenticateResponse(int responseCode,
			boolean hasNewMessage, int newIdOffre) {}

	@Override
	public void onCappingRefresh() {
		
	}

	@Override
	public void onErableInitComplete() {
		
	}
}
