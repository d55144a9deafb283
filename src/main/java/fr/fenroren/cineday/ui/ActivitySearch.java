/*
 * Runs the search tab: the user's keywords are title-cased, then passed to wednesdayCore, which
 * searches movies and theaters page by page. Results come back through onSearchMovies and
 * onSearchTheaters and are shown in one ListView, whose adapter the segmented bar swaps between
 * films and theaters. A "more" footer asks for the next page. Tapping a row opens a film or cinema
 * detail view run by FilmDetailManager or CinemaDetailManager. Back navigation reads the film and
 * salle piles, the current view and the result lists, all kept in wednesdayCore.Cache(). A
 * "filmid" intent extra read in onResume fetches that single film instead of running a keyword
 * search.
 */
package fr.fenroren.cineday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.orange.d4m.menu.Menu;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.adapter.FilmInfoAdapter;
import fr.fenroren.cineday.adapter.SalleInfoAdapter;
import fr.fenroren.cineday.animation.MyAnimation;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.InfoInterface;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.enums.MenuEnum;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.jobs.SearchMovies;
import fr.fenroren.cineday.jobs.SearchTheaters;
import fr.fenroren.cineday.lib.component.popup.ActivityPatience;
import fr.fenroren.cineday.lib.component.segmentedbar.SegmentedBar;
import fr.fenroren.cineday.ui.component.CinemaDetailManager;
import fr.fenroren.cineday.ui.component.FilmDetailManager;
import fr.fenroren.d4m.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends GenericActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Animation.AnimationListener {
    /**
     * Length in milliseconds of each fade used by the footer's text switcher.
     */
    private final static int duration = 500;

    /**
     * Root of the result list screen; compared with Cache().currentSearchView to tell whether the
     * list is on screen.
     */
    private View searchListView;
    /**
     * Inflated only when search_list is not already in the content layout.
     */
    ViewStub searchListViewStub;
    /**
     * Detail view for a cinema, inflated from its stub the first time showCinemaDetail runs.
     */
    View filmCinemaDetailView;
    ViewStub filmCinemaDetailViewStub;
    private CinemaDetailManager cinemaDetailManager;
    private FilmDetailManager filmDetailManager;

    private ListView listView;
    /**
     * Row to select after the list is refreshed; set from page arithmetic in the search callbacks
     * and from the position piles when going back.
     */
    private int listViewPos = 0;
    private EditText searchKeywordsEditText;

    private Button searchButton;
    private SegmentedBar segmentedBar;
    /**
     * Used only through its tag, which holds the last deep-linked film id so that film can be
     * fetched again while the keyword field is empty.
     */
    private TextView storedDlFilmIdTextView;
    private InputMethodManager inputMethodManager;
    private String segFilm;
    private String segSalle;

    private View listViewFooter;
    private TextSwitcher listViewFooterTextSwitcher;
    private View loadingView;
    private FilmInfoAdapter filmInfoAdapter;
    private SalleInfoAdapter cinemaInfoAdapter;
    /**
     * Last page received for the current keywords; 0 means none yet, and the footer asks for this
     * value plus one.
     */
    private int currentPageTheaters = 0;
    private int currentPageMovies = 0;

    /**
     * Start as true so the footer stays hidden until a callback reports that more pages exist.
     */
    private boolean isLastPageMovie = true;
    private boolean isLastPageTheaters = true;
    /**
     * Cleared while a page is loading so repeated footer taps do not request the same page twice.
     */
    private boolean isFooterClickable;
    private ActivityPatience patienceScreen;

    /**
     * Film id from the deep-link extra; cleared once showSearchResult opens its detail or once
     * getFilm reports no film.
     */
    private String dlFilmId;
    private String storedFilmId = null;
    /**
     * Reset in onStart so a deep link in the intent is handled once per start.
     */
    private boolean hasDeeplinkBeenManaged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        segFilm = getResources().getString(R.string.under_tab_search_film);
        segSalle = getResources().getString(R.string.under_tab_search_salle);

        // When the list screen is not yet in the layout, its stub is inflated and the button,
        // keyword field and tag holder inside it are looked up.
        searchListView = findViewById(R.id.search_list);
        if (searchListView == null) {
            searchListViewStub = (ViewStub) findViewById(R.id.search_list_stub);
            searchListViewStub.inflate();
            searchListView = findViewById(R.id.search_list);

            searchButton = (Button) findViewById(R.id.btn_search_ok);
            searchKeywordsEditText = (EditText) findViewById(R.id.edt_search_keywords);
            storedDlFilmIdTextView = (TextView) findViewById(R.id.stored_deeplink_filmid);
        }

        searchKeywordsEditText.setOnFocusChangeListener(this);
        searchKeywordsEditText.setOnTouchListener(this);
        // The field starts non-focusable so the keyboard does not open on arrival; onTouch makes
        // it focusable when the user taps it.
        searchKeywordsEditText.setFocusable(false);
        searchKeywordsEditText.setFocusableInTouchMode(false);
        searchKeywordsEditText.setOnKeyListener(this);

        // Must run after the views above are found, because it wires searchButton and builds the
        // segmented bar.
        initListView();

        cinemaInfoAdapter = new SalleInfoAdapter(this, R.layout.activity_cinema_list_row, null);
        filmInfoAdapter = new FilmInfoAdapter(this, this, R.layout.activity_films_list_row, null);

        // Keywords left in the cache from an earlier visit are put back in the field and their
        // cached results shown; otherwise the list shows the idle message.
        if (wednesdayCore.Cache().currentSearchKeywords != null) {
            searchKeywordsEditText.setText(wednesdayCore.Cache().currentSearchKeywords);
            showSearchResult();
        } else {
            listviewText(R.string.search_void);
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.search_listview);
        listViewInit();
        // listViewInit and loading_empty_view are not declared here; they belong to the
        // GenericActivity side of this class.
        listView.setEmptyView(loading_empty_view);
        listView.setOnItemClickListener(this);

        searchButton.setOnClickListener(this);

        // Built from the cached search type, with this activity passed as listener; the segment
        // ids btn_search_film and btn_search_salle are handled in onClick.
        segmentedBar = new SegmentedBar(this, R.id.search_bottom, wednesdayCore.Cache().currentSearchType, this);

    }

    private void loadListViewData(int searchType) {
        Log.d("Cineday", "***** loadListViewData *****");

        // Storing the type first makes updateAdapter and showSearchResult pick the matching list.
        wednesdayCore.Cache().currentSearchType = searchType;

        // Choice of query, in order: typed text clears any stored film id; a pending deep-link id
        // replaces the text; with an empty field the id kept in the tag is used. Example: empty
        // field, no deep link, tag "123" gives query "123" and storedFilmId "123".
        String searchKeywordForApi = getSearchFilteredKeywordFromEditText();

        if (!TextUtils.isEmpty(searchKeywordForApi)) {
            storedDlFilmIdTextView.setTag(null);
            storedFilmId = null;
        }

        if (dlFilmId != null) {
            searchKeywordForApi = String.valueOf(dlFilmId);
        }

        if (TextUtils.isEmpty(searchKeywordForApi) && storedDlFilmIdTextView.getTag() != null) {
            storedFilmId = (String) storedDlFilmIdTextView.getTag();
            searchKeywordForApi = storedFilmId;
        }

        if (!TextUtils.isEmpty(searchKeywordForApi)) {
            String currentSearchKeywords = wednesdayCore.Cache().currentSearchKeywords;

            // Goes on when there are no current keywords, or when no job is pending for the
            // current page of the selected type; otherwise the else branch only shows the waiting
            // text.
            if ((currentSearchKeywords == null)
                    || ((!wednesdayCore.existJob(SearchMovies.getJobId(currentSearchKeywords, currentPageMovies)) && (searchType == R.id.btn_search_film))
                    || (!wednesdayCore.existJob(SearchTheaters.getJobId(currentSearchKeywords, currentPageTheaters))) && (searchType == R.id.btn_search_salle))) {

                // Same keywords and no deep link: the cached results are shown again and both
                // segment labels get their totals, with no network call.
                if (searchKeywordForApi.equals(currentSearchKeywords) && (dlFilmId == null)) {
                    showSearchResult();

                    segmentedBar.setText(0, String.format("%s (%s)", segFilm, wednesdayCore.Cache().currentSearchMoviesTotalNum));
                    segmentedBar.setText(1, String.format("%s (%s)", segSalle, wednesdayCore.Cache().currentSearchTheatersTotalNum));

                } else {
                    // New query: keywords are recorded first, because the search callbacks drop
                    // any result whose keyword differs from this value.
                    wednesdayCore.Cache().currentSearchKeywords = searchKeywordForApi;

                    wednesdayCore.Cache().clearCurrentSalleInfoList();
                    notifySalleAdapter();
                    wednesdayCore.Cache().clearCurrentFilmInfoList();
                    notifyFilmAdapter();
                    updateAdapter();

                    listviewWaitingText(R.string.search_waiting);
                    // A film id asks for that one film; plain keywords start page 1 of both
                    // searches together, so both segment counters fill in.
                    if (dlFilmId != null) {
                        wednesdayCore.getFilm(dlFilmId, 4);
                    } else if (storedFilmId != null) {
                        wednesdayCore.getFilm(storedFilmId, 4);
                        storedFilmId = null;
                    } else {
                        wednesdayCore.searchMovies(searchKeywordForApi, 1);
                        wednesdayCore.searchTheaters(searchKeywordForApi, 1);
                    }
                }
            } else {
                if ((wednesdayCore.existJob(SearchMovies.getJobId(currentSearchKeywords, currentPageMovies)) && (searchType == R.id.btn_search_film))
                        || (wednesdayCore.existJob(SearchTheaters.getJobId(currentSearchKeywords, currentPageTheaters))) && (searchType == R.id.btn_search_salle)) {
                    listviewWaitingText(R.string.search_waiting);
                }
            }
        } else {
            // Nothing to search for: lists, adapter and counters are reset.
            listviewClearAll();
        }
    }

    /**
     * Capitalises the first letter of each space-separated word, so "star wars" gives "Star Wars"
     * and "avatar" gives "Avatar". Empty text returns null.
     */
    private String getSearchFilteredKeywordFromEditText() {
	    /** A string used to be processed for API **/
        String searchKeywordForApi = null;
        String searchKeyword = searchKeywordsEditText.getEditableText().toString();
        if ((searchKeyword != null) && (searchKeyword.length() > 0)) {
            try {
                searchKeywordForApi = searchKeyword.substring(0, 1).toUpperCase() + searchKeyword.substring(1);
                if (searchKeyword.contains(" ")) {
                    StringBuilder result = new StringBuilder(searchKeyword.length());
                    String words[] = searchKeyword.split("\\s");
                    int l = words.length;
                    for (int i = 0; i < l; ++i) {
                        if (i > 0) {
                            result.append(" ");
                        }
                        // An empty word, such as one produced by two spaces in a row, makes charAt
                        // throw; the catch then keeps the value from the line above, where only
                        // the first letter is capitalised.
                        result.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
                    }
                    searchKeywordForApi = result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchKeywordForApi;
    }

    private void listviewClearAll() {
        wednesdayCore.Cache().clearCurrentSalleInfoList();
        wednesdayCore.Cache().clearCurrentFilmInfoList();
        // Removing the adapter lets the list's empty view show the idle message.
        listView.setAdapter(null);
        listviewText(R.string.search_void);
        clearCounter();
    }

    @Override
    public void onClick(View view) {
        // Every click starts the next list at its top row.
        listViewPos = 0;

        switch (view.getId()) {
            case R.id.btn_search_ok:
                startSearch();
                break;

            case R.id.btn_search_film:
                // The footer is taken off before reloading; updateAdapter adds it back and removes
                // it again if the selected type is on its last page.
                removeFooter();
                loadListViewData(R.id.btn_search_film);
                updateAdapter();

                break;

            case R.id.btn_search_salle:
                removeFooter();
                loadListViewData(R.id.btn_search_salle);
                updateAdapter();

                break;

            default:
                break;
        }
        ((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
    }

    /**
     * Restarts the search only when the capitalised keywords differ from the current ones, or when
     * a deep link is pending; pressing search again with the same text does nothing.
     */
    private void startSearch() {
        String searchKeywordForApi = getSearchFilteredKeywordFromEditText();

        if (((searchKeywordForApi != null) && !searchKeywordForApi.equals(wednesdayCore.Cache().currentSearchKeywords))
                || (dlFilmId != null)) {

            // Page counters and cached results are reset so the first callback, page 1, matches
            // currentPage + 1 and gets appended.
            currentPageMovies = 0;
            currentPageTheaters = 0;
            wednesdayCore.Cache().clearCurrentSearchMovies();
            wednesdayCore.Cache().clearCurrentSearchTheaters();

            clearCounter();
            // Dropping focus triggers onFocusChange, which hides the keyboard.
            searchKeywordsEditText.clearFocus();

            loadListViewData(wednesdayCore.Cache().currentSearchType);
        }

    }

    public void updateAdapter() {
        // The footer is added before setAdapter; before KitKat, ListView refuses addFooterView
        // once an adapter is set.
        addFooter();
        switch (wednesdayCore.Cache().currentSearchType) {
            case R.id.btn_search_film:
                listView.setAdapter(filmInfoAdapter);
                notifyFilmAdapter();
                break;

            case R.id.btn_search_salle:
                listView.setAdapter(cinemaInfoAdapter);
                notifySalleAdapter();
                break;
            default:
                break;
        }
        // Second pass over the type: the footer is removed when the last page is already loaded.
        try {
            switch (wednesdayCore.Cache().currentSearchType) {
                case R.id.btn_search_film:
                    if (isLastPageMovie) {
                        removeFooter();
                    }
                    break;

                case R.id.btn_search_salle:
                    if (isLastPageTheaters) {
                        removeFooter();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSearchMovies(final String searchKeyword, final List<FilmInfo> movies, final int page, final int pageNum, final int totalItemsNum) {
        Log.w("ActivitySearch", "ActivitySearch -> onSearchMovies keyword : " + searchKeyword + " --- page  : "
                + page + " --- pageNum : " + pageNum);
        Log.w("ActivitySearch", "currentPageMovies = " + currentPageMovies);

        // The core may call back from a worker thread, so the UI work is posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Results for keywords other than the current search are dropped.
                if (searchKeyword != null && searchKeyword.equals(wednesdayCore.Cache().currentSearchKeywords)) {
                    // the footer disappears on the last page, e.g. page 3 of 3, and when nothing
                    // was found (page 1 of 0).
                    isLastPageMovie = (page == pageNum || pageNum == 0);

                    wednesdayCore.Cache().currentSearchMoviesTotalNum = totalItemsNum;

                    if (wednesdayCore.Cache().currentSearchType == R.id.btn_search_film) {
                        addFooter();

                        // Only the next expected page is appended and shown; a duplicate or
                        // out-of-order page is not added here, though currentPageMovies still
                        // takes its number.
                        if (currentPageMovies + 1 == page) {
                            wednesdayCore.Cache().addAllCurrentSearchMovies(movies, false);
                            // With 20 rows a page, page 3 selects row (3 - 1) * 20 - 1 = 39, the
                            // last row of page 2, so the new rows start just below the screen.
                            listViewPos = page > 1 ? (page - 1) * 20 - 1 : 0;
                            showSearchResult();
                        }

                        if (isLastPageMovie) {
                            removeFooter();
                        }
                    } else {
                        // The theaters segment is on screen: the page is stored for later display,
                        // without the next-page check.
                        wednesdayCore.Cache().addAllCurrentSearchMovies(movies, false);
                    }

                    currentPageMovies = page;

                    // Label becomes the segment name with the total, for example "name (57)".
                    segmentedBar.setText(0, String.format("%s (%s)", segFilm, wednesdayCore.Cache().currentSearchMoviesTotalNum));
                }
            }
        });
    }

    @Override
    public void onSearchTheaters(final String searchKeyword, final List<SalleInfo> theaters, final int page, final int pageNum, final int totalItemsNum) {
        Log.w("ActivitySearch", "ActivitySearch -> onSearchTheaters keyword : " + searchKeyword + " --- page  : "
                + page + " --- pageNum : " + pageNum);
        Log.w("ActivitySearch", "currentPageTheaters = " + currentPageTheaters);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchKeyword != null && searchKeyword.equals(wednesdayCore.Cache().currentSearchKeywords)) {
                    // Mirrors onSearchMovies for theaters: last page when page equals pageNum or
                    // nothing was found.
                    isLastPageTheaters = (page == pageNum || pageNum == 0);

                    wednesdayCore.Cache().currentSearchTheatersTotalNum = totalItemsNum;

                    if (wednesdayCore.Cache().currentSearchType == R.id.btn_search_salle) {
                        addFooter();

                        // Same next-page check and row arithmetic as for movies.
                        if (currentPageTheaters + 1 == page) {
                            wednesdayCore.Cache().addAllCurrentSearchTheaters(theaters, false);
                            listViewPos = page > 1 ? (page - 1) * 20 - 1 : 0;
                            showSearchResult();
                        }

                        if (isLastPageTheaters) {
                            removeFooter();
                        }
                    } else {
                        wednesdayCore.Cache().addAllCurrentSearchTheaters(theaters, false);
                    }

                    currentPageTheaters = page;

                    segmentedBar.setText(1, String.format("%s (%s)", segSalle, wednesdayCore.Cache().currentSearchTheatersTotalNum));
                }
            }
        });
    }

    /**
     * Does nothing until initFooter has created the footer. An existing footer is removed first so
     * the list holds at most one, then the footer is reset to its "more" state.
     */
    private void addFooter() {
        try {
            if (listViewFooter != null) {
                if (listView.getFooterViewsCount() > 0) {
                    removeFooter();
                }
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(listViewFooter);
                }
                setFooterViewDisplay(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeFooter() {
        try {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listViewFooter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showSearchResult() {
        // Re-enables row taps, which onItemClick turns off to ignore taps until the list is shown
        // again.
        listView.setOnItemClickListener(this);

        // Posted so the list rebuild runs after the work already queued on the handler, such as
        // the cache updates made by the callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                listViewInit();
                switch (wednesdayCore.Cache().currentSearchType) {
                    case R.id.btn_search_film:
                        if (wednesdayCore.Cache().currentSearchMovies != null) {
                            GstatUtils.sendEvent(ActivitySearch.this, "/recherche/films");
                            // The cached search results are copied into the list the adapter
                            // reads, then the adapter is set and the saved row selected.
                            wednesdayCore.Cache().addAllCurrentFilmInfoList(wednesdayCore.Cache().currentSearchMovies, true);
                            updateAdapter();
                            listView.setSelection(listViewPos);
                            size = wednesdayCore.Cache().currentSearchMovies.size();
                        } else {
                            wednesdayCore.Cache().clearCurrentFilmInfoList();
                            notifyFilmAdapter();
                            listviewText(R.string.search_error);
                            // -1 marks a missing result list, so the error text shown here is not
                            // replaced by the empty text below.
                            size = -1;
                        }
                        break;
                    case R.id.btn_search_salle:
                        if (wednesdayCore.Cache().currentSearchTheaters != null) {
                            wednesdayCore.Cache().addAllCurrentSalleInfoList(wednesdayCore.Cache().currentSearchTheaters, true);
                            updateAdapter();
                            listView.setSelection(listViewPos);
                            size = wednesdayCore.Cache().currentSearchTheaters.size();
                        } else {
                            wednesdayCore.Cache().clearCurrentSalleInfoList();
                            notifySalleAdapter();
                            listviewText(R.string.search_error);
                            size = -1;
                        }
                        break;
                    default:
                        break;
                }

                // A list that exists but is empty shows the "no result" text.
                if (size == 0) {
                    listviewText(R.string.search_empty);
                }

                // After a deep link the fetched film is the only row, so row 0 is opened. Its id
                // goes into the tag so it can be fetched again later, and dlFilmId is cleared so
                // this runs once.
                if (dlFilmId != null) {
                    showFilmDetail(0);
                    storedDlFilmIdTextView.setTag(dlFilmId);
                    dlFilmId = null;
                }
            }
        });
    }

    private void clearCounter() {
        segmentedBar.setText(0, segFilm);
        segmentedBar.setText(1, segSalle);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);

        // Menu item 50 appears only on the film's cinemas-and-sessions view or on the cinema
        // detail view, and is enabled only when the current salle list has entries.
        if (((filmDetailManager != null) && (filmDetailManager.filmSallesSeancesView != null) && (wednesdayCore.Cache().currentSearchView == filmDetailManager.filmSallesSeancesView)) ||
                ((filmCinemaDetailView != null) && (wednesdayCore.Cache().currentSearchView == filmCinemaDetailView))) {
            menu.showItem(50);

            if ((wednesdayCore.Cache().getCurrentSalleInfoList() != null) && (wednesdayCore.Cache().getCurrentSalleInfoList().size() > 0)) {
                menu.enableItem(50);
            } else {
                menu.disableItem(50);
            }

        } else {
            menu.hideItem(50);
        }
    }

    @Override
    public void onMenuItemSelected(Menu menu, int menuItem) {
        switch (menuItem) {
            case 50:
                Intent intent = new Intent(this, ActivityMap.class);
                // The map gets tab 4; DETAIL_OR_LIST is false when coming from the film sessions
                // view and true from the cinema detail view, and is left unset otherwise.
                intent.putExtra("ONGLET", 4);

                if ((filmDetailManager != null) && (wednesdayCore.Cache().currentSearchView == filmDetailManager.filmSallesSeancesView)) {
                    intent.putExtra("DETAIL_OR_LIST", false);
                } else if (wednesdayCore.Cache().currentSearchView == filmCinemaDetailView) {
                    intent.putExtra("DETAIL_OR_LIST", true);
                }

                startActivity(intent);
                break;
            default:
                break;
        }

        super.onMenuItemSelected(menu, menuItem);
    }

    /**
     * Handle focus change
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.edt_search_keywords:
                // Gaining focus opens the keyboard; losing it closes the keyboard and makes the
                // field non-focusable again, so it does not take focus back by itself.
                if (hasFocus) {
                    inputMethodManager.showSoftInput(searchKeywordsEditText, InputMethodManager.SHOW_IMPLICIT);
                    searchKeywordsEditText.setFocusable(true);
                    searchKeywordsEditText.setFocusableInTouchMode(true);
                    searchKeywordsEditText.requestFocus();

                } else {
                    inputMethodManager.hideSoftInputFromWindow(searchKeywordsEditText.getWindowToken(), 0);
                    searchKeywordsEditText.setFocusable(false);
                    searchKeywordsEditText.setFocusableInTouchMode(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.edt_search_keywords:
                searchKeywordsEditText.setFocusable(true);
                searchKeywordsEditText.setFocusableInTouchMode(true);
                searchKeywordsEditText.requestFocus();
                break;
            default:
                break;
        }

        // Returning false lets the EditText still handle the touch itself, for example to place
        // the cursor.
        return false;
    }

    /**
     * Starts the search when the Enter key is pressed
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key-down of Enter counts, so one press starts one search; returning true
        // consumes Enter so no line break is typed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            startSearch();

            handled = true;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps stay off until showSearchResult sets the listener again, so a fast second tap
        // does not open a second detail.
        listView.setOnItemClickListener(null);

        InfoInterface infoInterface = (InfoInterface) listView.getItemAtPosition(position);

        if (infoInterface instanceof FilmInfo) {
            showFilmDetail(position);
        } else if (infoInterface instanceof SalleInfo) {
            SalleInfo salleInfo = (SalleInfo) infoInterface;

            // Salle, row position and a null type are pushed onto the cache piles;
            // moveBackwardFromCinemaOverView pops these three to restore the previous screen.
            wednesdayCore.Cache().addSearchSalleInfoPile(salleInfo);
            wednesdayCore.Cache().addSearchSalleInfoPositionPile(position);
            wednesdayCore.Cache().addSearchSalleTypePile(null);

            showCinemaDetail(salleInfo, null, true, true);
        }
    }

    @Override
    protected void onPause() {
        // Adapters of the lists and of both detail managers are invalidated while the activity is
        // paused.
        disableAdapter();
        super.onPause();
    }

    private void disableAdapter() {
        if (filmInfoAdapter != null) {
            filmInfoAdapter.notifyDataSetInvalidated();
        }

        if (cinemaInfoAdapter != null) {
            cinemaInfoAdapter.notifyDataSetInvalidated();
        }

        if (filmDetailManager != null) {
            filmDetailManager.disableAdapter();
        }
        if (cinemaDetailManager != null) {
            cinemaDetailManager.disableAdapter();
        }
    }

    private void notifySalleAdapter() {
        if (cinemaInfoAdapter != null) {
            cinemaInfoAdapter.notifyDataSetChanged();
        }

        if (filmDetailManager != null) {
            filmDetailManager.notifySalleAdapter();
        }
    }

    private void notifyFilmAdapter() {
        if (filmInfoAdapter != null) {
            filmInfoAdapter.notifyDataSetChanged();
        }

        // The theaters adapter is refreshed along with the film views.
        if (cinemaInfoAdapter != null) {
            cinemaInfoAdapter.notifyDataSetChanged();
        }

        if (filmDetailManager != null) {
            filmDetailManager.notifyFilmAdapter();
        }
        if (cinemaDetailManager != null) {
            cinemaDetailManager.notifyFilmAdapter();
        }
    }

    /*
     * Film detail
     */

    public void showFilmDetail(int position) {
        // The film detail manager is created on first use and stays for the activity's lifetime;
        // the cache records tab 4 as the one showing films.
        if (filmDetailManager == null) {
            filmDetailManager = new FilmDetailManager(this, handler, wednesdayCore, this, this, 4);
            WednesdayCore.instance(this).Cache().setCurrentDisplayedFilmTab(4);
        }

        filmDetailManager.showFilmOverviewView(position);
        ((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
    }

    public void dismissPatienceScreen() {
        // Null when no deep link has opened the waiting popup.
        if (patienceScreen != null) {
            patienceScreen.dismiss();
        }
    }

    @Override
    public void onGetFilm(final FilmInfo film, int from) {
        if (film != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fetched film becomes a one-item search result; showSearchResult then
                    // opens its detail because dlFilmId is still set.
                    List<FilmInfo> movies = new ArrayList<FilmInfo>();

                    movies.add(film);

                    wednesdayCore.Cache().currentSearchMovies = movies;
                    notifyFilmAdapter();
                    showSearchResult();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No film found: the deep link is dropped, the parent tab activity moves to
                    // the film tab and the waiting popup is closed.
                    dlFilmId = null;
                    ((ActivityOrangeWednesdayTab) getParent()).moveCurrentTab(MenuEnum.FILM);
                    dismissPatienceScreen();
                }
            });
        }
    }

    @Override
    public void onGetProximiteSallesForAFilm(String filmId, ArrayList<SalleInfo> salleInfoList, int from) {
        if (filmDetailManager != null) {
            filmDetailManager.onGetProximiteSallesForAFilm(filmId, salleInfoList, from);
        }
    }

    @Override
    public void onGetFavoritesSallesForAFilm(String filmId, ArrayList<SalleInfo> salleInfoList, int from) {
        if (filmDetailManager != null) {
            filmDetailManager.onGetFavoritesSallesForAFilm(filmId, salleInfoList, from);
        }
    }

    @Override
    public void onUserNoteRegistered(FilmUserNote filmUserNote) {
        if (filmDetailManager != null) {
            filmDetailManager.onUserNoteRegistered(filmUserNote);
        }
    }

    @Override
    public void onGetMovieExtras(FilmInfo filmExtrasOnly, boolean result) {
        if (filmDetailManager != null) {
            filmDetailManager.onGetMovieExtras(filmExtrasOnly, result);
        }
    }

    /**
     * ===========================
     * CINEMA PROGRAMMATION
     * ======================
     **/

    public void showCinemaDetail(SalleInfo salleInfo, String filmId, boolean forward, boolean animate) {
        // The cinema detail view is inflated on first use, and its manager is built once around
        // it.
        if (filmCinemaDetailView == null) {
            filmCinemaDetailViewStub = (ViewStub) findViewById(R.id.film_cinema_detail_stub);
            filmCinemaDetailViewStub.inflate();
            filmCinemaDetailView = findViewById(R.id.film_cinema_detail);
        }
        if (cinemaDetailManager == null) {
            cinemaDetailManager = new CinemaDetailManager(filmCinemaDetailView, this, handler, wednesdayCore, this, 4);
        }
        cinemaDetailManager.showCinemaDetail(salleInfo, filmId, forward, animate);
    }

    public void moveToCinemaDetail(boolean forward, boolean animate) {
        // The current view is recorded before the switch so animations and the back key know what
        // is on screen. Without animation, from must not be null.
        View from = wednesdayCore.Cache().currentSearchView;
        wednesdayCore.Cache().currentSearchView = filmCinemaDetailView;

        if (animate) {
            // Forward pushes the detail in from the right; backward pushes it in from the left.
            if (forward) {
                MyAnimation.runMyAnimationOn(this, from, R.anim.push_left_out, filmCinemaDetailView, R.anim.push_left_in);
            } else {
                MyAnimation.runMyAnimationOn(this, from, R.anim.push_right_out, filmCinemaDetailView, R.anim.push_right_in);
            }
        } else {
            from.setVisibility(View.INVISIBLE);
            filmCinemaDetailView.setVisibility(View.VISIBLE);
        }
    }

    public void moveBackCinemaDetail(SalleInfo salleInfo, String filmId) {
        showCinemaDetail(salleInfo, filmId, false, true);
    }

    @Override
    public void onGetFilmsInASalle(final SalleInfo salleInfo, final int from) {
        // The from value selects the handling: -4 for a refresh of the cinema on top of the pile,
        // 4 for a normal load; any other value is ignored.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (from) {
                        case -4:
                            onGetFilmsInASalleUpdate(salleInfo, from);
                            break;

                        case 4:
                            onGetFilmsInASalleNormale(salleInfo, from);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void onGetFilmsInASalleNormale(SalleInfo salleInfo, int from) {
        cinemaDetailManager.onGetFilmsInASalle(salleInfo, from);
    }

    public void onGetFilmsInASalleUpdate(SalleInfo salleInfo, int from) {
        // Only a reply for the cinema on top of the salle pile is used; replies for a cinema the
        // user has already left are dropped.
        if ((salleInfo != null)
                && (wednesdayCore.Cache().getSearchSalleInfoPileSize() > 0)) {
            SalleInfo salleInfoPile = wednesdayCore.Cache().getLastSearchSalleInfoPile();

            if ((salleInfoPile != null)
                    && salleInfo.getId().equals(salleInfoPile.getId())) {
                ArrayList<FilmInfo> programmation = salleInfo.getProgrammationFilms();
                if (programmation != null) {
                    wednesdayCore.Cache().setCurrentFilmInfoList(salleInfo.getProgrammationFilms());
                    notifyFilmAdapter();

                    // When the film sessions view is showing, it is redrawn for the film position
                    // on top of the position pile.
                    if ((wednesdayCore.Cache().getSearchFilmInfoPileSize() != 0)
                            && (filmDetailManager != null)
                            && (wednesdayCore.Cache().currentSearchView == filmDetailManager.filmSallesSeancesView)) {
                        int pos = wednesdayCore.Cache().getLastSearchFilmInfoPositionPile();
                        filmDetailManager.refreshSallesSeancesFilmDetailView(pos);
                    }
                }
                // The cinema card is refreshed only while the cinema detail is on screen.
                if (wednesdayCore.Cache().currentSearchView.getId() == filmCinemaDetailView.getId()) {
                    cinemaDetailManager.refreshSalleFilmFiche(salleInfo);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed by the visible view: each detail view steps back one level, while
                // on the search list the app quits and the key is consumed.
                switch (wednesdayCore.Cache().currentSearchView.getId()) {
                    case R.id.film_overview:
                        moveBackwardFromFilmOverView();
                        return super.onKeyDown(keyCode, event);

                    case R.id.film_critiquepresse:
                    case R.id.film_salles_seances:
                        filmDetailManager.moveBackwardToFilmOverView();
                        return super.onKeyDown(keyCode, event);

                    case R.id.film_cinema_detail:
                        moveBackwardFromCinemaOverView();
                        return super.onKeyDown(keyCode, event);

                    case R.id.search_list:
                        quitteApp();
                        return true;

                    default:
                        return super.onKeyDown(keyCode, event);
                }

            case KeyEvent.KEYCODE_SEARCH:
                // The search key acts like tapping the search tab again, then falls through to the
                // default handling.
                onSameTabClick();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void moveBackwardFromFilmOverView() {
        // Carousel navigation and clicks are turned off so nothing reacts while the view slides
        // out.
        filmDetailManager.getCarrouselFilmInfo().setNavBarClickable(false);

        filmDetailManager.getFilmInfoCarrouselAdapter().setOnClickListener(null);

        // The film pile is popped before the position pile is read, so listViewPos gets the row
        // from which this film was opened.
        wednesdayCore.Cache().removeSearchFilmInfoPile();
        listViewPos = wednesdayCore.Cache().getLastSearchFilmInfoPositionPile();
        wednesdayCore.Cache().removeSearchFilmInfoPositionPile();

        // With no cinema on the pile the user came from the search list; otherwise the cinema
        // detail is shown again.
        if (wednesdayCore.Cache().getSearchSalleInfoPileSize() == 0) {
            View fromView = wednesdayCore.Cache().currentSearchView;
            wednesdayCore.Cache().currentSearchView = searchListView;
            MyAnimation.runMyAnimationOn(this, fromView, R.anim.push_right_out, searchListView, R.anim.push_right_in);
            showSearchResult();

        } else {
            View fromView = wednesdayCore.Cache().currentSearchView;
            wednesdayCore.Cache().currentSearchView = filmCinemaDetailView;
            MyAnimation.runMyAnimationOn(this, fromView, R.anim.push_right_out, filmCinemaDetailView, R.anim.push_right_in);

            SalleInfo salleInfo = wednesdayCore.Cache().getLastSearchSalleInfoPile();
            if (salleInfo != null) {
                // The cinema programme is reloaded for the film left underneath: none when the
                // film pile is empty, the top film when one remains, and otherwise the film at
                // size - 2, for example index 1 when three remain.
                if (wednesdayCore.Cache().getSearchFilmInfoPileSize() == 0) {
                    cinemaDetailManager.loadCinemaProgrammation(salleInfo, null, 4);
                } else if (wednesdayCore.Cache().getSearchFilmInfoPileSize() == 1) {
                    FilmInfo filmHead = wednesdayCore.Cache().getLastSearchFilmInfoPile();
                    if (filmHead != null) {
                        cinemaDetailManager.loadCinemaProgrammation(salleInfo, filmHead.getId(), 4);
                    }
                } else {
                    FilmInfo filmHead = wednesdayCore.Cache().getSearchFilmInfoPileAt(wednesdayCore.Cache().getSearchFilmInfoPileSize() - 2);
                    if (filmHead != null) {
                        cinemaDetailManager.loadCinemaProgrammation(salleInfo, filmHead.getId(), 4);
                    }
                }
                // The cinema detail's list is placed one row past the saved position.
                cinemaDetailManager.setListViewPos(listViewPos + 1);
            }
        }
    }

    private void moveBackwardFromCinemaOverView() {
        // The salle, its position and its type are popped together, keeping the three piles the
        // same length.
        cinemaDetailManager.onBack();

        wednesdayCore.Cache().removeSearchSalleInfoPile();
        int pos = wednesdayCore.Cache().getLastSearchSalleInfoPositionPile();
        wednesdayCore.Cache().removeSearchSalleInfoPositionPile();
        PageInfo.PagesCategory salleType = wednesdayCore.Cache().getLastSearchSalleTypePile();
        wednesdayCore.Cache().removeSearchSalleTypePile();

        // No film on the pile: back to the search list at the cinema's row.
        if (wednesdayCore.Cache().getSearchFilmInfoPileSize() == 0) {
            listViewPos = pos;
            listView.setSelection(listViewPos);
            View from = wednesdayCore.Cache().currentSearchView;
            wednesdayCore.Cache().currentSearchView = searchListView;
            MyAnimation.runMyAnimationOn(this, from, R.anim.push_right_out, searchListView, R.anim.push_right_in);
            showSearchResult();
        } else {
            int searchFilmInfoPileSize = wednesdayCore.Cache().getSearchFilmInfoPileSize();
            if (searchFilmInfoPileSize == 0) {
                wednesdayCore.Cache().addAllCurrentFilmInfoList(wednesdayCore.Cache().currentSearchMovies, true);
                notifyFilmAdapter();
            } else {
                SalleInfo salleInfo = wednesdayCore.Cache().getLastSearchSalleInfoPile();
                if (salleInfo != null) {
                    // The remaining cinema's programme is refreshed with from = -4, which
                    // onGetFilmsInASalle routes to onGetFilmsInASalleUpdate.
                    if (searchFilmInfoPileSize == 1) {
                        wednesdayCore.getFilmsInASalle(salleInfo, null, -4);
                    } else {
                        FilmInfo filmBis = wednesdayCore.Cache().getSearchFilmInfoPileAt(searchFilmInfoPileSize - 2);
                        wednesdayCore.getFilmsInASalle(salleInfo, filmBis.getId(), -4);
                    }
                } else {
                    wednesdayCore.Cache().addAllCurrentFilmInfoList(wednesdayCore.Cache().currentSearchMovies, true);
                    notifyFilmAdapter();
                }
            }
            View from = wednesdayCore.Cache().currentSearchView;
            // The view switch is recorded before the film sessions view is rebuilt with the popped
            // salle type and row.
            wednesdayCore.Cache().currentSearchView = filmDetailManager.filmSallesSeancesView;
            MyAnimation.runMyAnimationOn(this, from, R.anim.push_right_out, filmDetailManager.filmSallesSeancesView, R.anim.push_right_in);

            FilmInfo film = wednesdayCore.Cache().getLastSearchFilmInfoPile();
            filmDetailManager.updateFilmSallesSeances(film, salleType, pos);
            filmDetailManager.refreshSallesSeancesFilmDetailView(film);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of a new deep link.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        hasDeeplinkBeenManaged = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        WednesdayCore.instance(this).Cache().setCurrentDisplayedFilmTab(4);

        GstatUtils.sendEvent(this, "/recherche/salles");

        // The extra is removed once read so a later resume does not handle the same link again.
        // The field is emptied so typed text does not override the film id, and startSearch runs
        // because dlFilmId is set.
        if (getIntent().getExtras() != null && !hasDeeplinkBeenManaged) {
            dlFilmId = getIntent().getExtras().getString("filmid");
            hasDeeplinkBeenManaged = true;
            getIntent().removeExtra("filmid");
            if (dlFilmId != null) {
                patienceScreen = new ActivityPatience(this);
                patienceScreen.show();

                searchKeywordsEditText.setText("");
                startSearch();
                // Clearing the current view sends the code below down its first-display branch,
                // which builds the footer and shows the list.
                wednesdayCore.Cache().currentSearchView = null;
            }
        }

        if (dlFilmId == null) {
            showHelpDialog(1);
        }

        // First display: the pagination footer is built and the list is the current view.
        if (wednesdayCore.Cache().currentSearchView == null) {
            initFooter();
            wednesdayCore.Cache().currentSearchView = searchListView;
        } else {
            int selectedSalleInfoIndex = wednesdayCore.Cache().selectedSalleInfoIndex;

            // An index other than -1 replays a cinema tap on the list or on the film sessions
            // view. It is reset first so the tap is replayed once.
            if (selectedSalleInfoIndex != -1) {
                wednesdayCore.Cache().selectedSalleInfoIndex = -1;
                if (wednesdayCore.Cache().currentSearchView == searchListView) {
                    onItemClick(null, null, selectedSalleInfoIndex, -1);
                } else if ((filmDetailManager != null) && (wednesdayCore.Cache().currentSearchView == filmDetailManager.filmSallesSeancesView)) {
                    filmDetailManager.onCinemaClick(selectedSalleInfoIndex, false);
                }
            } else {
                reloadData();
            }

            if (filmDetailManager != null && wednesdayCore.Cache().currentSearchView == filmDetailManager.filmDetailView) {
                filmDetailManager.setListener(true);
            }

            ((ActivityOrangeWednesdayTab) getParent()).hideAdBanner();
        }
    }

    private void initFooter() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 50 dp converted to pixels and rounded; with density 2.0 that is (int) (100 + 0.5) = 100.
        final float scale = getResources().getDisplayMetrics().density;
        listViewFooter = layoutInflater.inflate(R.layout.pagination_more, null);
        listViewFooter.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                (int) (50 * scale + 0.5f)));
        listViewFooterTextSwitcher = (TextSwitcher) listViewFooter.findViewById(R.id.pagination_more_ts);
        listViewFooterTextSwitcher.setCurrentText(getResources().getString(R.string.pagination_more));
        prepareFooterTextSwitcher();

        loadingView = listViewFooter.findViewById(R.id.pagination_more_waiting);

        // When a job for the current page is already running, the footer opens in its loading
        // state.
        switch (wednesdayCore.Cache().currentSearchType) {
            case R.id.btn_search_film:
                if (wednesdayCore.existJob(SearchMovies.getJobId(wednesdayCore.Cache().currentSearchKeywords, currentPageMovies))) {
                    setFooterViewDisplay(true);
                } else {
                    setFooterViewDisplay(false);
                }
                break;

            case R.id.btn_search_salle:
                if (wednesdayCore.existJob(SearchTheaters.getJobId(wednesdayCore.Cache().currentSearchKeywords, currentPageTheaters))) {
                    setFooterViewDisplay(true);
                } else {
                    setFooterViewDisplay(false);
                }
                break;
            default:
                break;
        }

        listViewFooter.setClickable(true);
        listViewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a page is loading or when offline. The next page number is one
                // past the last received page, and the loading state blocks further taps until
                // addFooter resets it.
                if (isFooterClickable && WednesdayReceiver.isOnline()) {
                    listView.invalidate();
                    switch (wednesdayCore.Cache().currentSearchType) {
                        case R.id.btn_search_film:
                            wednesdayCore.searchMovies(wednesdayCore.Cache().currentSearchKeywords, currentPageMovies + 1);
                            break;

                        case R.id.btn_search_salle:
                            wednesdayCore.searchTheaters(wednesdayCore.Cache().currentSearchKeywords, currentPageTheaters + 1);
                            break;
                        default:
                            break;
                    }
                    setFooterViewDisplay(true);
                }
            }
        });
    }

    private void prepareFooterTextSwitcher() {
        // Incoming text fades in and outgoing text fades out, both over duration.
        AnimationSet inAnimationSet = new AnimationSet(true);
        AnimationSet outAnimationSet = new AnimationSet(true);

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(ActivitySearch.duration);
        inAnimationSet.addAnimation(fadeIn);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(ActivitySearch.duration);
        outAnimationSet.addAnimation(fadeOut);

        listViewFooterTextSwitcher.setInAnimation(inAnimationSet);
        listViewFooterTextSwitcher.setOutAnimation(outAnimationSet);
    }

    /**
     * The loading state shows the loading text and the spinner and blocks taps; the other state
     * shows the "more" text and allows taps.
     */
    private void setFooterViewDisplay(boolean isLoading) {
        if (isLoading) {
            listViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_loading));
            loadingView.setVisibility(View.VISIBLE);
            isFooterClickable = false;
        } else {
            listViewFooterTextSwitcher.setText(getResources().getString(R.string.pagination_more));
            loadingView.setVisibility(View.GONE);
            isFooterClickable = true;
        }
    }

    /**
     * Rebuilds the current screen from the piles. No cinema and no film: full reload of the search
     * list. Film only: sessions view refresh. Cinema only, or cinema and film: programme refresh
     * with from = -4, for the top film when a film is present.
     */
    private void reloadData() {
        if (wednesdayCore.Cache().getSearchSalleInfoPileSize() == 0) {
            if (wednesdayCore.Cache().getSearchFilmInfoPileSize() == 0) {
                listviewAllWhite();
                wednesdayCore.Cache().clearCurrentFilmInfoList();
                notifyFilmAdapter();
                wednesdayCore.Cache().clearCurrentSalleInfoList();
                notifySalleAdapter();
                loadListViewData(wednesdayCore.Cache().currentSearchType);
            } else {
                wednesdayCore.Cache().addAllCurrentFilmInfoList(wednesdayCore.Cache().currentSearchMovies, true);
                notifyFilmAdapter();
                if ((filmDetailManager != null) && (wednesdayCore.Cache().currentSearchView == filmDetailManager.filmSallesSeancesView)) {
                    FilmInfo filmInfo = wednesdayCore.Cache().getLastSearchFilmInfoPile();
                    int posCine = wednesdayCore.Cache().getLastSearchSalleInfoPositionPile();
                    PageInfo.PagesCategory salleType = wednesdayCore.Cache().getLastSearchSalleTypePile();

                    filmDetailManager.updateFilmSallesSeances(filmInfo, salleType, posCine);
                }
            }
        } else {
            SalleInfo salleInfo = wednesdayCore.Cache().getLastSearchSalleInfoPile();
            if (wednesdayCore.Cache().getSearchFilmInfoPileSize() == 0) {
                wednesdayCore.Cache().addAllCurrentSalleInfoList(wednesdayCore.Cache().currentSearchTheaters, true);
                notifySalleAdapter();
                wednesdayCore.getFilmsInASalle(salleInfo, null, -4);
           } else {
                FilmInfo film = wednesdayCore.Cache().getLastSearchFilmInfoPile();
                listviewAllWhite();
                wednesdayCore.Cache().clearCurrentFilmInfoList();
                notifyFilmAdapter();
                wednesdayCore.getFilmsInASalle(salleInfo, film.getId(), -4);
             }
        }
    }

    @Override
    public void onSameTabClick() {
        // Away from the list, all five navigation piles are emptied and the list is shown again.
        if (wednesdayCore.Cache().currentSearchView != searchListView) {
            wednesdayCore.Cache().clearSearchFilmInfoPile();
            wednesdayCore.Cache().clearSearchFilmInfoPositionPile();
            wednesdayCore.Cache().clearSearchSalleInfoPile();
            wednesdayCore.Cache().clearSearchSalleInfoPositionPile();
            wednesdayCore.Cache().clearSearchSalleTypePile();

            showSearchResult();

            View from = wednesdayCore.Cache().currentSearchView;
            wednesdayCore.Cache().currentSearchView = searchListView;
            MyAnimation.runMyAnimationOn(this, from, R.anim.push_right_out, searchListView, R.anim.push_right_in);
        }
        // The list always returns to its top row.
        listViewPos = 0;
        listView.setSelection(listViewPos);

        super.onSameTabClick();
    }

    @Override
    public void onRemoveFromMesSallesFavorites(final SalleInfo salleInfo) {
        // Favourite changes are handed to the cinema detail manager on the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cinemaDetailManager != null) {
                    cinemaDetailManager.onRemoveFromMesSallesFavorites(salleInfo);
                }
            }
        });
    }

    @Override
    public void onAddToMesSallesFavorites(final SalleInfo salleInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cinemaDetailManager.onAddToMesSallesFavorites(salleInfo);
            }
        });
    }

    @Override
    public void onRemoveAllMesSallesFavorites(final boolean isRemoveOk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cinemaDetailManager.onRemoveAllMesSallesFavorites(isRemoveOk);
            }
        });
    }

    @Override
    public void onOnlineModeChanged(boolean online) {
        // Both online-state and location changes refresh the film views on the handler before the
        // superclass handles them.
        doRefresh();
        super.onOnlineModeChanged(online);
    }

    @Override
    public void onLocationChanged() {
        doRefresh();
        super.onLocationChanged();
    }

    private void doRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFilmAdapter();
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When an animation that reports to this listener ends, the waiting popup opened for a
        // deep link is closed.
        dismissPatienceScreen();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
