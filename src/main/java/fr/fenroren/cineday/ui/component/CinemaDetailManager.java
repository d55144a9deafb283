/*
 * Drives the detail screen of one cinema: a film list whose first two header rows are the cinema
 * card (name, distance, address, icons, favourite toggle) and a day selector bar. showCinemaDetail
 * must run first, because it finds the list, adds both headers, builds the adapter and sets
 * dayNavBar, which every later call uses. loadCinemaProgrammation clears the cached film list and
 * asks WednesdayCore for the programme. The answer comes back through onGetFilmsInASalle on the
 * handler and is applied only if it matches this tab and the venue last pushed to its cache slot.
 * The tab number onglet (1, 2 or 4) picks which activity is cast and called and which cache slots
 * are read and written, and onScroll moves the day bar between its header row and a pinned
 * overlay.
 */
package fr.fenroren.cineday.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.adapter.CinemaFilmInfoAdapter;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.lib.component.navbar.NavBar;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;
import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivitySearch;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.cineday.ui.component.share.ShareInterface;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the list's scroll and item-click listener, as the click listener of the
 * favourite toggle and the nav buttons, and as the share-content source.
 */
public class CinemaDetailManager
    implements AbsListView.OnScrollListener
    , View.OnClickListener
    , ShareInterface
    , AdapterView.OnItemClickListener{

    /**
     * True while dayNavBar is a child of cinemaHeaderNavView and false while it sits in the
     * overlay, so onScroll moves it only once in each direction.
     */
    private boolean isNavBarInListHeader;

    protected WednesdayCore wednesdayCore;
   	protected Handler handler;
   	private LayoutInflater inflater;

    private Context mContext;
    private ToggleButton btnAddFavorites;
    private Button btCinemaFeedback;
    private NavBar dayNavBar;
    /**
     * Millisecond timestamp of the selected programme day; it starts at construction time and is
     * kept across showCinemaDetail calls when navigating back.
     */
    private long currentNavDate;
    private View cinemaHeaderView;
    private View cinemaHeaderNavView;
    /**
     * Overlay above the list that holds dayNavBar once the header rows scroll away, so the day
     * selector stays pinned.
     */
    private LinearLayout dayNavBarOverViewLayout;
    /**
     * Set by loadCinemaProgrammation; both share methods read it and need a load to have happened
     * first.
     */
    private SalleInfo salleToShare;
    private GenericActivity activity;
    private View mEmptyView;
    private View viewPrixHeader;
    
    /**
     * Tab number; only 1, 2 and 4 are handled, mapping to ActivityFilms, ActivityCinema and
     * ActivitySearch and to the matching cache slots, while other values make every switch do
     * nothing.
     */
    private int onglet;

    ListView listViewCinemaProgrammation;
    CinemaFilmInfoAdapter cinemaFilmAdapter;

    /**
     * Row restored by onGetFilmsInASalle after the list is reloaded; reset to 0 for each new
     * cinema shown.
     */
    int listViewPos = 0;             // position de la liste
    View owner;

    /**
     * Only stores collaborators and resolves the inflater; views are looked up later by
     * showCinemaDetail, and the selected day defaults to now.
     */
    public CinemaDetailManager(View owner, Context context, Handler handler, WednesdayCore wednesdayCore, GenericActivity activity, int onglet){
        this.owner = owner;
        this.mContext = context;
        this.handler = handler;
        this.wednesdayCore = wednesdayCore;
        this.activity = activity;
    	this.onglet = onglet;
        
        inflater = (LayoutInflater)context.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
        currentNavDate = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Safe to call again for another cinema: the list, headers and adapter are created once and
     * reused, while the card, the day bar and the load are redone each time.
     */
    public void showCinemaDetail(SalleInfo salleInfo, String filmId, boolean forward, boolean animate)
    {
    	if(listViewCinemaProgrammation == null)
    	    listViewCinemaProgrammation = (ListView)owner.findViewById(R.id.cinema_films_listview);

    	// Both headers are added as non-selectable rows, so data rows start at position 2, which
    	// onItemClick and onScroll rely on.
    	if(cinemaHeaderView == null) {
			cinemaHeaderView = inflater.inflate(R.layout.cinema_overview_list_view_header, null);
			cinemaHeaderNavView = inflater.inflate(R.layout.cinema_overview_list_view_header_nav, null);
			listViewCinemaProgrammation.addHeaderView(cinemaHeaderView, null, false);
			listViewCinemaProgrammation.addHeaderView(cinemaHeaderNavView, null, false);
			dayNavBar = (NavBar) cinemaHeaderNavView.findViewById(R.id.salle_jour_nav_bar);
            isNavBarInListHeader = true;
		}


    	dayNavBarOverViewLayout = (LinearLayout) owner.findViewById(R.id.cinema_films_navBar);

        java.util.ArrayList<Long> nextWeekDays  = CinedayTools.getNextWeekDays();
        // Moving forward resets the selected day to today; going back (forward false) keeps the
        // day chosen before.
        initNavBar(dayNavBar, nextWeekDays, !forward);

    	showCinemaFiche(cinemaHeaderView, salleInfo, true);

        mEmptyView = owner.findViewById(R.id.loading_empty_view);

        // The empty view carries its own copy of the card, so the cinema stays visible while the
        // list is loading or empty; this call leaves the shared day bar hidden until
        // refreshSalleFilmFiche shows it again.
        showCinemaFiche(mEmptyView, salleInfo, false);
        listViewCinemaProgrammation.setOnScrollListener(this);
        listViewCinemaProgrammation.setEmptyView(mEmptyView);
        activity.listViewInit(mEmptyView);
        listViewCinemaProgrammation.setOnItemClickListener(this);

    	// Lets the owning activity animate to the detail page; an unknown tab skips the
    	// transition.
    	switch(onglet)
        {
            case 1:
                ((ActivityFilms)activity).moveToCinemaDetail(forward, animate);
                break;
            case 2:
                ((ActivityCinema)activity).moveToCinemaDetail(forward, animate);
                break;
            case 4:
                ((ActivitySearch)activity).moveToCinemaDetail(forward, animate);
                break;
        }

    	if(cinemaFilmAdapter == null)
    	{
    		cinemaFilmAdapter = new CinemaFilmInfoAdapter(activity, mContext, R.layout.cinema_film_list_row, null);
            listViewCinemaProgrammation.setAdapter(cinemaFilmAdapter);
    	}

    	// A new cinema starts at the top unless setListViewPos is called before its programme
    	// arrives.
    	listViewPos = 0;

    	loadCinemaProgrammation(salleInfo, filmId, onglet);
    }

    /**
     * Fills the card widgets found inside view, so both the header and the empty view must contain
     * these ids; dayNavBar and dayNavBarOverViewLayout must already be set, since both branches
     * touch them.
     */
    public void showCinemaFiche(View view, SalleInfo salleInfo, boolean showNavBar)
    {
    	ImageView ivHandicaped = (ImageView)view.findViewById(R.id.cinema_details_handicaped);
	  	ImageView ivCinemaCoupon = (ImageView)view.findViewById(R.id.cinema_details_icon);
	  	TextView tvCinemaDistance = (TextView)view.findViewById(R.id.cinema_details_distance);  	
	  	TextView tvCinemaName = (TextView)view.findViewById(R.id.cinema_details_name);
	  	TextView tvCinemaAddresseFull = (TextView)view.findViewById(R.id.cinema_details_address_full);

	  	// The flag also sets the visibility of the one shared day bar, so the last call wins: a
	  	// header call shows it, while an empty-view call sets it GONE and the overlay INVISIBLE.
	  	if (showNavBar)
        {
            // navbar jour de prog
            showDate(currentNavDate);
            dayNavBar.setVisibility(View.VISIBLE);
            dayNavBarOverViewLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            dayNavBar.setVisibility(View.GONE);
            dayNavBarOverViewLayout.setVisibility(View.INVISIBLE);

        }

	  	tvCinemaDistance.setText(salleInfo.getDistanceFormated());
	  	tvCinemaName.setText(salleInfo.getNom());

	  	// INVISIBLE rather than GONE keeps the address line's space, so the layout does not shift
	  	// when a cinema has no address.
	  	if (salleInfo.getAdresseFull() != null)
        {
            tvCinemaAddresseFull.setText(salleInfo.getAdresseFull());
            tvCinemaAddresseFull.setVisibility(View.VISIBLE);
        }
        else
        {
            tvCinemaAddresseFull.setVisibility(View.INVISIBLE);
        }
	  	if(salleInfo.getCoupon())
	  		ivCinemaCoupon.setVisibility(View.VISIBLE);
	  	else
	  		ivCinemaCoupon.setVisibility(View.GONE);

	  	if(salleInfo.isHandicaped())
	  		ivHandicaped.setVisibility(View.VISIBLE);
	  	else
	  		ivHandicaped.setVisibility(View.GONE);

	  	// The field is re-pointed to the toggle of whichever view was filled last;
	  	// initBtnAddFavoriteState later moves it back to the header's toggle.
	  	btnAddFavorites = (ToggleButton)view.findViewById(R.id.btn_cinema_add_favorites);
	  	btnAddFavorites.setOnClickListener(this);
        btnAddFavorites.setChecked(salleInfo.isFavorite());
    }


    /*** Film day Navigator */

    private void initNavBar(NavBar navBar, java.util.ArrayList<Long> nextWeekDays, boolean keepCurrentDate) {

        // Previous, next and the bar itself route clicks to onClick; the title is swapped for the
        // day strip, which is rebuilt and then set to the chosen day.
        navBar.setOnClickListener(this);
        navBar.setPrevious((Button) navBar.findViewById(R.id.nav_bar_previous));
        navBar.getPrevious().setOnClickListener(this);
        navBar.setNext((Button) navBar.findViewById(R.id.nav_bar_next));
        navBar.getNext().setOnClickListener(this);

        TextView title = (TextView) navBar.findViewById(R.id.nav_bar_title);
        title.setVisibility(View.GONE);
        LinearLayout daysGallery = (LinearLayout) navBar.findViewById(R.id.days_gallery);
        daysGallery.setVisibility(View.VISIBLE);

        fillDaysInGallery(nextWeekDays, navBar);

        showDate(keepCurrentDate ? currentNavDate : Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Builds one tappable label per day, tagging each with its timestamp so setNavBarPosition and
     * the touch listener can match it; a null list leaves the strip as it was.
     */
    private void fillDaysInGallery(java.util.ArrayList<Long> nextWeekDays, NavBar navbar){

        if (nextWeekDays != null)
        {
            LinearLayout navBarLayout = (LinearLayout) navbar.findViewById(R.id.days_gallery);

            // Clearing first keeps repeated initNavBar calls from stacking a second set of days.
            navBarLayout.removeAllViews();



            for (Long l : nextWeekDays) {

                TextView tv = new TextView(mContext);

                // Returning false leaves the event unconsumed, and showDate runs on each touch
                // event (down, move, up), not only on a finished tap.
                tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        showDate((Long)v.getTag());
                        return false;
                    }
                });



                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

                // Padding is in raw pixels, while the text size below is in scale-independent
                // units.
                tv.setPadding(8, 0, 8, 0);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(Divers.getDateDJJ(mContext, l));

                // The selector colours a label by its selected state, which setNavBarPosition
                // sets; if the resource cannot be parsed, the label keeps its default colour.
                try {
                    XmlResourceParser csl = mContext.getResources().getXml(R.drawable.navbar_title_text_color_selector);
                    ColorStateList colors = ColorStateList.createFromXml(mContext.getResources(), csl);
                    tv.setTextColor(colors);
                } catch (Exception e) {
                }

                tv.setTag(l);
                navBarLayout.addView(tv);
            }
        }
    }

    /**
     * Only the previous and next buttons step the day; any other id is ignored.
     */
    private void onNavBarClick(View view) {
        switch(view.getId()) {
            case R.id.nav_bar_previous:
                showPrevious();
                break;

            case R.id.nav_bar_next:
                showNext();
                break;

            default:
                return;
        }
    }

    /**
     * Marks the label matching date as selected, scrolls the strip to it and enables or disables
     * the arrows; if no label matches, nothing is selected and next stays enabled.
     */
    private void setNavBarPosition(long date, NavBar navbar){

        LinearLayout navBarLayout = (LinearLayout) navbar.findViewById(R.id.days_gallery);

        int nb = navBarLayout.getChildCount();

        boolean isLast = false;

        for (int i=0; i<nb; i++){
            TextView tv = (TextView) navBarLayout.getChildAt(i);
            Rect outRect = new Rect();
            tv.getHitRect(outRect);
            Rect outRectContainer = new Rect();
            navBarLayout.getHitRect(outRectContainer);

            if (CinedayTools.isSameDay((Long)tv.getTag(), date)){

                // The next arrow is disabled only when the matching day is the last label in the
                // strip.
                if (i == nb -1){
                    isLast = true;
                }
                tv.setSelected(true);
                HorizontalScrollView scrollView = (HorizontalScrollView)navBarLayout.getParent();
                // Scroll x is the label's left edge minus (strip centre minus label width): with
                // left 300, width 100 and strip centre 200, it scrolls to 300 - (200 - 100) = 200.
                // The strip's parent must be a HorizontalScrollView.
                scrollView.smoothScrollTo(outRect.left-(outRectContainer.centerX() - outRect.width()), 0);
            } else {
                tv.setSelected(false);
            }
        }
        // disable previous
        if (CinedayTools.isYesterday(date-24*3600*1000)){
            // Reached when CinedayTools.isYesterday holds for the day before date; that day is
            // then treated as the earliest one and cannot be stepped back to.
            navbar.disablePrevious();
        } else {
            navbar.enablePrevious();
        }

        // isLast is true only if a label matched and it was the last child, so an unmatched date
        // leaves next enabled.
        if (!isLast){
            navbar.enableNext();
        } else {
            navbar.disableNext();
        }
    }

    private void showPrevious() {
        // Steps by a fixed 24 * 3600 * 1000 = 86,400,000 ms; the arrows' enabled state comes from
        // setNavBarPosition, not from a range check here.
        currentNavDate -= 24*3600*1000;
        showDate(currentNavDate);
    }
    private void showNext() {
        currentNavDate += 24*3600*1000;
        showDate(currentNavDate);
    }

    /**
     * Central day setter shared by the arrows, label touches, initNavBar and the header card. On
     * the first showCinemaDetail the adapter does not yet exist here, so the date reaches it only
     * when loadCinemaProgrammation's refresh calls this again.
     */
    private void showDate(long date) {

        currentNavDate = date;
        setNavBarPosition(date, dayNavBar);
        if (cinemaFilmAdapter != null)
            cinemaFilmAdapter.setTimestampDate(date);
    }


    /**
     * Empty view first and header second, so the shared day bar ends up visible and
     * btnAddFavorites ends up on the header's toggle.
     */
    public void refreshSalleFilmFiche(SalleInfo salleInfo){
    	showCinemaFiche(mEmptyView, salleInfo, false);
        showCinemaFiche(cinemaHeaderView, salleInfo, true);
    }
    
    /**
     * Needs showCinemaDetail to have set up the list and the empty view; the result arrives later
     * through onGetFilmsInASalle with onglet as its origin.
     */
    public void loadCinemaProgrammation(SalleInfo salleInfo, String filmId, int onglet)
    {
       refreshSalleFilmFiche(salleInfo);
       salleToShare = salleInfo;
    
       // Emptying the cached list and notifying the adapter blanks the old cinema's films while
       // the new request is pending.
       wednesdayCore.Cache().setCurrentFilmInfoList(new ArrayList<FilmInfo>());
    
    	if(cinemaFilmAdapter == null)
    	{
    		cinemaFilmAdapter = new CinemaFilmInfoAdapter(activity, mContext, R.layout.cinema_film_list_row, null);
            listViewCinemaProgrammation.setAdapter(cinemaFilmAdapter);
    	}

    	notifyFilmAdapter();
        // Turns item clicks back on, since onItemClick and onBack remove the listener.
        listViewCinemaProgrammation.setOnItemClickListener(this);
        activity.listviewWaiting();
    	wednesdayCore.getFilmsInASalle(salleInfo, filmId, onglet);
    }
    
    /**
     * Refresh used when going back online: it clears the cached list and requests the same cinema
     * again, passing the tab number negated (1 becomes -1) as the origin; unlike a load, it shows
     * no waiting state.
     */
    public void updateCinemaProgrammation(SalleInfo salleInfo, String filmId)
    {
    	wednesdayCore.Cache().clearCurrentFilmInfoList();
    	notifyFilmAdapter();
    	    	
    	switch(onglet)
        {
            case 1:
                wednesdayCore.getFilmsInASalle(salleInfo, filmId, -1);
                break;
            case 2:
                wednesdayCore.getFilmsInASalle(salleInfo, filmId, -2);
                break;
            case 4:
                wednesdayCore.getFilmsInASalle(salleInfo, filmId, -4);
                break;
        }
    }
    
    /**
     * May be called off the UI thread; the body is posted to the handler so every view change
     * happens on the handler's thread.
     */
    public void onGetFilmsInASalle(final SalleInfo salleInfo, final int from)
    {
    	handler.post(new Runnable(){
			@Override
			public void run() {
                // Replies tagged with any origin other than this manager's tab are ignored.
                if (from == onglet) {

                    if (salleInfo != null)
                    {
                        SalleInfo salleInfoPile = getLastSalleInfoPile();
                        // A reply is applied only if its cinema is still the last one pushed for
                        // this tab, so a late answer for a cinema the user has left does not
                        // replace the current one.
                        if( salleInfoPile != null && salleInfo.getId().equals(salleInfoPile.getId()))
                        {
                            setLastSalleInfoPile(salleInfo);
                            showCinemaFiche(cinemaHeaderView, salleInfo, true);

                            ArrayList<FilmInfo> filmInfoList = salleInfo.getProgrammationFilms();

                            if (filmInfoList != null) {
                                wednesdayCore.Cache().setCurrentFilmInfoList(filmInfoList);
                                notifyFilmAdapter();
                                // setAdapter resets the list's scroll, so setSelection below puts
                                // back listViewPos: a saved row of 5 scrolls back to row 5 once
                                // the films are in.
                                listViewCinemaProgrammation.setAdapter(cinemaFilmAdapter);

                                if (filmInfoList.size() == 0) {
                                    activity.listviewText(R.string.film_programmation_empty);
                                } else {
                                    listViewCinemaProgrammation.setSelection(listViewPos);
                                }
                            } else {
                                activity.listviewText(R.string.film_programmation_empty);
                            }
                        }
                        // Uses the cinema read from the cache before it was replaced above, and
                        // runs even when the ids did not match.
                        initBtnAddFavoriteState(salleInfoPile);
                    }
                    else
                    {
                        // A null cinema means the request failed: the message depends on whether
                        // the receiver reports a network connection.
                        if(!WednesdayReceiver.isConnected())
                            activity.listviewText(R.string.generic_no_network_error);
                        else
                            activity.listviewText(R.string.film_programmation_empty);
                    }
                }
			}
    	});
    }
    
    /**
     * Acts on the last cinema in this tab's cache slot rather than on salleToShare; with no cinema
     * there, the favourite tap does nothing.
     */
    public void onClick(View v) {
    	
    	SalleInfo salleInfo = getLastSalleInfoPile();
    	    	
        switch (v.getId()) 
        {
    		
            case R.id.btn_cinema_add_favorites:            	
            	
            	if(salleInfo != null)
            	{
                    GstatUtils.sendEvent(mContext, "/salles/fiches/favoris");

                    // Chooses add or remove from the current flag; the outcome arrives through
                    // onAddToMesSallesFavorites or onRemoveFromMesSallesFavorites, which update
                    // the toggle.
                    if(salleInfo.isFavorite())
            			wednesdayCore.removeFromMesSallesFavorites(salleInfo);
            		else
            			wednesdayCore.addToMesSallesFavorites(salleInfo);
            	}
            	break;

            // Both nav ids fall through into default, which only breaks, so no extra work follows
            // onNavBarClick.
            case R.id.nav_bar_previous:
            case R.id.nav_bar_next:
                onNavBarClick(v);

            default:
            	break;
        }
    }
    
	/**
	 * Builds the post from salleToShare: partner cinemas (coupon flag set) get different title and
	 * caption strings.
	 */
	@Override
	public FacebookSharingInfo getFacebookSharingInfo() 
	{    	
    	FacebookSharingInfo facebookSharingInfo = new FacebookSharingInfo();
        facebookSharingInfo.mImgUrl = "http://img.example/amp/img/defaut_FB.png"; 
        
        String sSalleTitle;
        String sSalleCaption;
        
        if (salleToShare.getCoupon()){
            sSalleTitle = mContext.getResources().getString(R.string.facebook_cinema_partenaire_text);
            sSalleCaption =  mContext.getResources().getString(R.string.facebook_cinema_partenaire_caption);
        }else{
            sSalleTitle = mContext.getResources().getString(R.string.facebook_cinema_not_partenaire_text);
            sSalleCaption =  mContext.getResources().getString(R.string.facebook_cinema_not_partenaire_caption);
        }
                        
        // The title string is formatted with the name (a single space if empty) and the full
        // address (empty string if empty).
        facebookSharingInfo.mTitle = String.format(sSalleTitle,
                TextUtils.isEmpty(salleToShare.getNom()) ? " " : salleToShare.getNom(),
                TextUtils.isEmpty(salleToShare.getAdresseComplete()) ? "" : salleToShare.getAdresseComplete() );
        facebookSharingInfo.mHomeLink = sSalleCaption;         
        facebookSharingInfo.mUrl = mContext.getResources().getString(R.string.share_cineday_link);
        
		return facebookSharingInfo;
	}

	/**
	 * Same partner or non-partner text choice as the post, formatted with the cinema name and the
	 * share link.
	 */
	@Override
	public String getTweet() {
				
		String sSalleText;
				
		if (salleToShare.getCoupon()){
            sSalleText = mContext.getResources().getString(R.string.twitter_tweet_cinema_partenaire_text);
        }else{
            sSalleText = mContext.getResources().getString(R.string.twitter_tweet_cinema_not_partenaire_text);
        }
		
		return CinedayTools.formatTweetText(sSalleText, salleToShare.getNom(), mContext.getResources().getString(R.string.share_cineday_link));
	}
    
    /**
     * Posted to the handler like the load callback; a null cinema means the add failed and nothing
     * changes.
     */
    public void onAddToMesSallesFavorites(final SalleInfo salleInfo)
    {
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(salleInfo != null)
	            {
	                setLastSalleInfoPile(salleInfo);
	                initBtnAddFavoriteState(salleInfo);                
	                activity.showCinedayToast((mContext.getResources().getString(R.string.salle_added_to_favorites)), Toast.LENGTH_SHORT);
	            }
			}
		});
    }
    
    /**
     * Requires showCinemaDetail to have run, as it reads cinemaHeaderView; if no card has been
     * filled yet or the cinema is null, nothing happens.
     */
    private void initBtnAddFavoriteState(SalleInfo salleInfo)
    {
    	if(btnAddFavorites != null && salleInfo != null)
    	{
    		btnAddFavorites.setChecked(salleInfo.isFavorite());
    		
    		// The first setChecked updated whichever toggle was filled last (possibly the empty
    		// view's); the field is then re-pointed to the header's toggle, re-bound and updated
    		// too.
    		btnAddFavorites = (ToggleButton)cinemaHeaderView.findViewById(R.id.btn_cinema_add_favorites);
            btnAddFavorites.setOnClickListener(this);
            btnAddFavorites.setChecked(salleInfo.isFavorite());
    	}
    }
    
    /**
     * Unlike the add callback, this runs on the calling thread without posting, so it must be
     * called where view changes are allowed.
     */
    public void onRemoveFromMesSallesFavorites(SalleInfo salleInfo)
    {
    	if(salleInfo != null)
		{
            setLastSalleInfoPile(salleInfo);
            notifySalleAdapter();
            initBtnAddFavoriteState(salleInfo);
	    	activity.showCinedayToast((mContext.getResources().getString(R.string.salle_removed_from_favorites)), Toast.LENGTH_SHORT);
		}
    }
    
    /**
     * On success the cached cinema list is replaced by an empty list; a false flag leaves the
     * cache untouched.
     */
    public void onRemoveAllMesSallesFavorites(boolean isRemoveOk)
    {
   	 if(isRemoveOk)
        {	        	
            // Mise à jour de la liste des salles
            wednesdayCore.Cache().setCurrentSalleInfoList(new ArrayList<SalleInfo>());
            notifySalleAdapter();
        }
    }
    
    /**
     * On reconnect it re-requests the last cinema of this tab, along with the last film's id when
     * one is cached; the adapter is notified in both cases.
     */
    public void onOnlineModeChanged(boolean isOnline, int giVueCurrent)
    {	
		if(isOnline == true)
		{	
			SalleInfo salleInfo = getLastSalleInfoPile();
			FilmInfo filmInfo = getLastFilmInfoPile();

            if (salleInfo != null){
                if (filmInfo != null)
                    updateCinemaProgrammation(salleInfo, filmInfo.getId());
                else
                    updateCinemaProgrammation(salleInfo, null);
            }
		}
    	
    	notifyFilmAdapter();
    }
    
    public void notifySalleAdapter()
    {
    }
    
    public void notifyFilmAdapter()
    {
    	if(cinemaFilmAdapter != null)
    		cinemaFilmAdapter.notifyDataSetChanged();
    }
    
    public void enableAdapter()
    {
    	notifyFilmAdapter();
    	notifySalleAdapter();
    }
    
    /**
     * Tells the list that its data is no longer valid, unlike enableAdapter, which only signals a
     * change.
     */
    public void disableAdapter()
    {
		if(cinemaFilmAdapter != null)
			cinemaFilmAdapter.notifyDataSetInvalidated();
    }

    /**
     * Turns off item clicks so further taps do nothing until loadCinemaProgrammation or
     * showCinemaDetail turns them back on.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GstatUtils.sendEvent(mContext, "/films/fiches");
        listViewCinemaProgrammation.setOnItemClickListener(null);

        // List positions count the two header rows, so the first film at position 2 opens film
        // index 0.
        switch(onglet)
        {
            case 1:
                ((ActivityFilms)activity).showFilmDetail(position-2);
                break;
            case 2:
                ((ActivityCinema)activity).showFilmDetail(position-2);
                break;
            case 4:
                ((ActivitySearch)activity).showFilmDetail(position-2);
                break;
        }
    }

    /**
     * Applies the row now and keeps it so the next programme load scrolls back to it.
     */
    public void setListViewPos(int position)
    {
        this.listViewPos = position;
        // Requires showCinemaDetail to have found the list.
        listViewCinemaProgrammation.setSelection(position);
    }
    /**
     * Each tab has its own last-cinema slot in the cache; an unhandled tab returns null.
     */
    private SalleInfo getLastSalleInfoPile() {
        SalleInfo tempSalleInfo = null;
        switch(onglet)
        {
            case 1:
                tempSalleInfo = wednesdayCore.Cache().getLastFilmSalleInfoPile();
                break;
            case 2:
                tempSalleInfo = wednesdayCore.Cache().getLastCinemaSalleInfoPile();
                break;
            case 4:
                tempSalleInfo = wednesdayCore.Cache().getLastSearchSalleInfoPile();
                break;
        }
        return tempSalleInfo;
    }

    /**
     * Writes go through the static WednesdayCore instance, not the wednesdayCore field; an
     * unhandled tab writes nothing.
     */
    private void setLastSalleInfoPile(SalleInfo last) {

        switch(onglet)
        {
            case 1:
                WednesdayCore.instance(mContext).Cache().setLastFilmSalleInfoPile(last);
                break;
            case 2:
                WednesdayCore.instance(mContext).Cache().setLastCinemaSalleInfoPile(last);
                break;
            case 4:
                WednesdayCore.instance(mContext).Cache().setLastSearchSalleInfoPile(last);
                break;
        }
    }

    /**
     * Last film of this tab's slot, used by onOnlineModeChanged to keep the film filter on
     * refresh; null when none or for an unhandled tab.
     */
    private FilmInfo getLastFilmInfoPile() {

        FilmInfo tempFilmInfo = null;

        switch(onglet)
        {
            case 1:
                tempFilmInfo = wednesdayCore.Cache().getLastFilmFilmInfoPile();
                break;
            case 2:
                tempFilmInfo = wednesdayCore.Cache().getLastCinemaFilmInfoPile();
                break;
            case 4:
                tempFilmInfo = wednesdayCore.Cache().getLastSearchFilmInfoPile();
                break;
        }
        return tempFilmInfo;
    }

    /**
     * Stops film taps while leaving the page; a later load or showCinemaDetail turns them back on.
     */
    public void onBack(){
        listViewCinemaProgrammation.setOnItemClickListener(null);
    }

    /**
     * The position counts the two header rows, the same numbering setListViewPos expects.
     */
    public int getFirstVisiblePosition(){
        return listViewCinemaProgrammation.getFirstVisiblePosition();
    }

    /**
     * scroll
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Keeps the day bar pinned: it moves to the overlay as the card header scrolls away, and back
     * into its header row when the card returns.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getAdapter() instanceof HeaderViewListAdapter) {
            // With 2 headers the test is firstVisibleItem >= 1: at 1, 1 - 2 = -1 pins the bar; at
            // 0, 0 - 2 = -2 puts it back.
            if (firstVisibleItem - ((HeaderViewListAdapter) view.getAdapter()).getHeadersCount() >= -1) {

                if (isNavBarInListHeader) {
                    ((LinearLayout) cinemaHeaderNavView).removeView(dayNavBar);
                    // It must first be removed from the header, because a view with a parent
                    // cannot be added to another; the flag stops this from repeating on every
                    // scroll event.
                    dayNavBarOverViewLayout.addView(dayNavBar);
                    dayNavBarOverViewLayout.setVisibility(View.VISIBLE);
                    isNavBarInListHeader = false;
                }
            } else {
                if (!isNavBarInListHeader) {
                    // Clears the whole overlay, then re-attaches the bar to the header row, whose
                    // root must be a LinearLayout for the cast.
                    dayNavBarOverViewLayout.removeAllViews();
                    ((LinearLayout) cinemaHeaderNavView).addView(dayNavBar);
                    dayNavBarOverViewLayout.setVisibility(View.INVISIBLE);
                    isNavBarInListHeader = true;
                }
            }
        }
    }

}
