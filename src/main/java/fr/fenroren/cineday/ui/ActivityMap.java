package fr.fenroren.cineday.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.orange.d4m.classical.ui.popup.PopupDialogInterface;
import com.orange.d4m.menu.Menu;
import com.orange.d4m.menu.MenuInterface;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.WednesdayReceiverCallback;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.lib.component.popup.ActivityPopUpMapCine;
import fr.fenroren.cineday.lib.component.popup.PopupMapCineDialogInterface;
import fr.fenroren.cineday.lib.component.popup.PopupToolsCineday;
import fr.fenroren.cineday.lib.map.MapOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen showing the user's position and one or more cinemas as pins. Tapping a pin opens a
 * detail popup, which can return the chosen cinema's index to the caller or open directions.
 */
public class ActivityMap extends MapActivity implements WednesdayReceiverCallback, PopupDialogInterface, PopupMapCineDialogInterface, MenuInterface {

	private Context mContext;
	private static final int POPUP_DIALOG_CINEMA_DETAIL = 1;
	/**
	 * MIN and MAX are sentinels for the bounding box built in refreshMap. A bound still equal to
	 * its sentinel means no cinema with coordinates was seen.
	 */
	private static final int MIN = -999999999;
	private static final int MAX = 999999999;
	
	public static final int requestCode = 467460;
	
	private MapView mapView;
	private MapController mapController;
	private WednesdayCore wednesdayCore;
	private GeoPoint meGp;
	private int onglet;
	private SalleInfo mSelectedSalleInfo;		
	private ArrayList<SalleInfo> salleInfoList = new ArrayList<SalleInfo>();
	
	private boolean vueSatelites = false;
	protected Menu mMenu;
	
	private SalleInfo currentSalleInfo = null;
	
	//Handler pour le refresh du display
	private Handler refreshHandler;
	
	/**
	 * -1 means no cinema has been tapped yet. It is set only in onTapPerso.
	 */
	int mSelectedSalleInfoIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		
		wednesdayCore = WednesdayCore.instance(this);
		mContext = this;
		
		//Recupere la mapView
		mapView = (MapView) findViewById(R.id.mapview);
		
		//Ajoute les controles bultin de la map
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(vueSatelites);
		
		//Recupere le map controller afin de gerer la carte
        mapController = mapView.getController();
        
        //Creation du menu
		mMenu = Menu.createInstance(this,false);
		
		Bundle extras = getIntent().getExtras();
		// The list is filled, and the refresh handler and the receiver registration are set up,
		// only when the launching intent carries extras.
		if (extras != null) {
			//Bouton carte clique depuis un salle details ou liste de salle
			boolean detail_or_list = extras.getBoolean("DETAIL_OR_LIST"); 	//Detail ou liste

			onglet = extras.getInt("ONGLET"); 								//Requested with onglet
					
			if(detail_or_list) {
				salleInfoList = new ArrayList<SalleInfo>();
				
				SalleInfo salle = null;
				// The onglet value picks which cache pile supplies the single cinema: 1 for film,
				// 2 for cinema, 4 for search.
				switch(onglet) {
				case 1 :
					salle = WednesdayCore.instance(mContext).Cache().getLastFilmSalleInfoPile();
				break;
				case 2 : 
					salle = WednesdayCore.instance(mContext).Cache().getLastCinemaSalleInfoPile();
				break;
				case 4 : 
					salle = WednesdayCore.instance(mContext).Cache().getLastSearchSalleInfoPile();
				break;
				}
				currentSalleInfo = salle;
				
				// A one-element list makes refreshMap take its single-cinema centering branch.
				salleInfoList.add(salle); 
			} else {
				salleInfoList = WednesdayCore.instance(mContext).Cache().getCurrentSalleInfoList();
			}
			
			refreshHandler = new Handler();
		
			// Registration lets onLocationChanged redraw the map. It is undone in onDestroy.
			WednesdayReceiver.addListener(this);
		}		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//Rafraichit la carte
		refreshMap();
	}
	
	/**
	 * Lorsque l'activité passe au premier plan
	 */
	@Override
	public void onResume() {
		//Recupere la valeur
		WednesdayApp.getInstance().setNeedRefreshInit(false);
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		WednesdayReceiver.removeListener(this);
	}
	
	/**
	 * Rebuilds every overlay from scratch, then zooms and centers. It runs on each onStart and
	 * after each location change, so the old overlays are cleared first.
	 */
	private void refreshMap() {
		
		Drawable pinMe, pinCinemaNormal, pinCinemaNormalOcd;
		double meLat = 0, meLon = 0;
		GeoPoint centerGp;

		//Recupere le lat/lon de l'utilisateur
		Location l = wednesdayCore.getLocationExtend();
		
		if(l != null)
		{
			meLat = l.getLatitude();
			meLon = l.getLongitude();
		
			// GeoPoint takes integer microdegrees, e.g. 48.856613 becomes 48856613.
			meGp = new GeoPoint((int)(meLat * 1E6),(int)(meLon * 1E6));
		}
		else
		{
			// These values are only read in the branch where meGp is non-null, so they never reach
			// a zoom computation.
			meLat = MAX;
			meLon = MAX;
			
			meGp = null;
		}
		
		//Charge la clé du marqueur de l'utilisateur
		pinMe = getResources().getDrawable(R.drawable.location_customer);
		
		//Definie la position relative pour ce marqueur en centrant le marqueur
		pinMe.setBounds(	- (pinMe.getIntrinsicWidth() >> 1),
						- (pinMe.getIntrinsicWidth() >> 1),
						pinMe.getIntrinsicWidth() >> 1,
						pinMe.getIntrinsicWidth() >> 1 );
		
		//Charge la clé du marqueur d'un cinéma normal
		pinCinemaNormal = getResources().getDrawable(R.drawable.location_cinema);
		
		//Definie la position relative pour ce marqueur en centrant le marqueur vers le bas
		pinCinemaNormal.setBounds(	- (pinCinemaNormal.getIntrinsicWidth() >> 1),
									- pinCinemaNormal.getIntrinsicHeight(),
									pinCinemaNormal.getIntrinsicWidth() >> 1,
									0 );
		
		//Charge la clé du marqueur d'un cinéma normal OCD
		pinCinemaNormalOcd = getResources().getDrawable(R.drawable.location_partner);
		
		//Definie la position relative pour ce marqueur en centrant le marqueur vers le bas
		pinCinemaNormalOcd.setBounds(	- (pinCinemaNormalOcd.getIntrinsicWidth() >> 1),
										- pinCinemaNormalOcd.getIntrinsicHeight(),
										pinCinemaNormalOcd.getIntrinsicWidth() >> 1,
										0 );
		
		//Recupere la liste de définition des pinMap de la carte
		List<Overlay> mapOverlays = mapView.getOverlays();
		
		//Nettoie la liste
		mapOverlays.clear();
		
		//Instancie un gere d'overlay
		MapOverlay itemizedoverlayMe = new MapOverlay(pinMe, this);
		MapOverlay itemizedoverlayCinemaNormal = new MapOverlay(pinCinemaNormal, this);
		MapOverlay itemizedoverlayCinemaNormalOcd = new MapOverlay(pinCinemaNormalOcd, this);
		
		//Si la position a ete determine alors affiche la position de l'utilisateur
		if(meGp != null)
		{
			// Snippet "-1" makes onTapPerso ignore taps on the user's own marker.
			OverlayItem overlayitem = new OverlayItem(meGp, "Moi", "-1");
			itemizedoverlayMe.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlayMe);
		}
				
		OverlayItem oi;
		GeoPoint gpli;
		SalleInfo salle;
		
		int minLatitude = MAX;
		int minLongitude = MAX;
		int maxLatitude = MIN;
		int maxLongitude = MIN;

		int nbSalles = salleInfoList.size();
		for(int s = 0 ; s < nbSalles ; s++)
		{
			salle = salleInfoList.get(s);
			// Cinemas without coordinates get no pin and do not widen the bounding box.
			if(salle.haveLatAndLong())
			{
				int latitude = salle.getWgsLatE6();
				int longitude = salle.getWgsLonE6();
				
				if(minLatitude >latitude)
				{
					minLatitude = latitude;
				}
				
				if(maxLatitude < latitude)
				{
					maxLatitude = latitude;
				}
				
				if(minLongitude > longitude)
				{
					minLongitude = longitude;
				}
				
				if(maxLongitude < longitude)
				{
					maxLongitude = longitude;
				}					
		
				gpli = new GeoPoint(latitude, longitude);	
				// The snippet carries the index into salleInfoList and is parsed back in
				// onTapPerso. The list must not be reordered or replaced while these overlays are
				// shown.
				oi = new OverlayItem(gpli, salle.getNom(), String.valueOf(s));
			
				// Cinemas with a coupon get the partner pin in a separate overlay.
				if(salle.getCoupon())
				{
					itemizedoverlayCinemaNormalOcd.addOverlay(oi);
				}
				else
				{
					itemizedoverlayCinemaNormal.addOverlay(oi);
				}
			}
		}
		
		//Rajoute sur la carte les overlay d'un cinéma normal s'il y en a. 
		if (itemizedoverlayCinemaNormal.size() > 0)
		{
			mapOverlays.add(itemizedoverlayCinemaNormal);
		}
		
		//Rajoute sur la carte les overlay d'un cinéma normal OCD s'il y en a. 
		if (itemizedoverlayCinemaNormalOcd.size() > 0)
		{
			mapOverlays.add(itemizedoverlayCinemaNormalOcd);
		}
		
		//centre sur l'utilisateur
		if (meGp == null)
		{
			// Si c'est une sortie 'Théatre' ou 'Tous les films du cinéma' et qu'il n'y a qu'un salle
			if (salleInfoList.size() == 1)
			{
				// Alors on centre sur le salle
				salle = salleInfoList.get(0);
				centerGp = new GeoPoint(salle.getWgsLatE6(), salle.getWgsLonE6());
				// No user position and a single cinema, so zoom close on that cinema.
				mapController.setZoom(18);
			}
			else
			{
				// Midpoint of the box. If no cinema had coordinates, the sentinels give (999999999
				// - -999999999)/2 + -999999999 = 0. The subtraction fits in an int, since
				// 1999999998 < 2^31-1.
				centerGp = new GeoPoint((maxLatitude-minLatitude)/2+minLatitude,(maxLongitude-minLongitude)/2+minLongitude);			
				// True only if at least one cinema updated every bound. Otherwise a fixed zoom is
				// used, because the span would be meaningless.
				if((minLatitude != MAX && minLongitude != MAX) && (maxLatitude != MIN && maxLongitude != MIN)) {
					mapController.zoomToSpan((maxLatitude-minLatitude), (maxLongitude-minLongitude));
				} else  {
					mapController.setZoom(12);
				}
			}
		}
		else
		{
			//Si le cinéma est =1 ==> Autoriser que le bouton carte et donc centrer sur le cinéma 
			if(salleInfoList.size() == 1) 
			{
				salle = salleInfoList.get(0);
				centerGp = new GeoPoint(salle.getWgsLatE6(), salle.getWgsLonE6());		
				// Doubling the distance keeps the user in view while the cinema stays centered. A
				// latitude gap of 10000 microdegrees gives a span of 20000.
				mapController.zoomToSpan((int)Math.abs(salle.getWgsLatE6() - meLat*1E6)*2, (int)Math.abs(salle.getWgsLonE6() - meLon*1E6)*2);
			}
			else 
			{
				// With several cinemas the map centers on the user but zooms to the cinemas' box,
				// so some pins may fall outside the view.
				centerGp = meGp;	
				
				if((minLatitude != MAX && minLongitude != MAX) && (maxLatitude != MIN && maxLongitude != MIN)) {
					mapController.zoomToSpan((maxLatitude-minLatitude), (maxLongitude-minLongitude));
				} else {
					mapController.setZoom(12);
				}
			}		
		}
		
		// The center is applied after the zoom in every branch.
		mapController.setCenter(centerGp);			
	}	
	
	public void onCreateMenu(Menu menu) {
		// Item ids 10 to 13 are the ones handled in onPrepareMenu and onMenuItemSelected.
		menu.addMenuItem(10, R.string.menu_map_center_me, R.drawable.menu_map_center_me);
		menu.addMenuItem(11, R.string.menu_map_satellite, R.drawable.menu_map_satellite);
		menu.addMenuItem(12, R.string.menu_map_normal, R.drawable.menu_map_normal);
		menu.addMenuItem(13, R.string.menu_back, R.drawable.menu_back);
	}
		
	public void onPrepareMenu(Menu menu) {
		//si la GeoPoint de l'utilisateur n'existe pas, ne permet pas de centrer la carte sur l'utilisateur
		if(meGp != null)
			menu.enableItem(10);
		else
			menu.disableItem(10);
	
		//si la vue satellite est active, affiche l'item "Vue normal" et vice-et-versa
		if(vueSatelites) {
			menu.showItem(12);
			menu.hideItem(11);
		}
		else {
			menu.hideItem(12);
			menu.showItem(11);
		}
	}		
	
	public void onMenuItemSelected(Menu menu, int menuItem) {
		switch(menuItem) {
		// Both items toggle the same flag. onPrepareMenu shows only the one that switches away
		// from the current mode.
		case 12:
		case 11:
			vueSatelites = !vueSatelites;
			mapView.setSatellite(vueSatelites);
		break;
		case 10 :	
			mapController.animateTo(meGp);
		break;
		case 13 :
			finish();
		break;
		}		
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = true;
		switch(keyCode) 
	    {
    		case KeyEvent.KEYCODE_MENU:
    			//Affiche le menu
    			mMenu.show();
    			break;
    		default :
    			keyProcessed = super.onKeyDown(keyCode, event);
			break;
	    }
	    
	    return keyProcessed;
	}

	@Override
	public void onLocationChanged() {
		// Posting runs refreshMap on the thread that created the handler in onCreate, which is the
		// UI thread required for touching the MapView.
		refreshHandler.post(new Runnable() {	
			public void run() {
				refreshMap();
			}
		});		
	}

	@Override
	public void onOnlineModeChanged(boolean bOnlineModeOk) {
		//Nothing
	}
	
	@Override
	public void onGetFilms(PageInfo.PagesCategory filmsType, ArrayList<FilmInfo> filmInfoList, int page, int nbPages, long date, int pageRequest, int from) {
		//Nothing
	}
	
	@Override
	public void onGetSalles(PageInfo.PagesCategory salleType, ArrayList<SalleInfo> salleInfoList, int page, int nbPages, int pageRequest, int from) {
		//Nothing
	}
	
	@Override
	public void onGetFilm(FilmInfo film, int from) {
		//Nothing
	}
	
	@Override
	public void onSearchMovies(String input, List<FilmInfo> movieResults, int page, int totalPage, int totalResult){
		//Nothing
	}
	
	@Override
	public void onSearchTheaters(String input, List<SalleInfo> theaterResults, int page, int totalPage, int totalResult){
		//Nothing
	}
	
	@Override
	public void onGetMesSallesfavorites(ArrayList<SalleInfo> salleInfoList, int from) {
		
	}
	
	@Override
	public void onGetFilmsInASalle(SalleInfo salleDeTitreEnTete, int from) {
		
	}

	@Override
	public void onGetProximiteSallesForAFilm(String filmId,
			ArrayList<SalleInfo> salleInfoList, int from) {
		
	}

	@Override
	public void onGetFavoritesSallesForAFilm(String filmId,
			ArrayList<SalleInfo> salleInfoList, int from) {
		
	}
	
	@Override
	public void onAddToMesSallesFavorites(SalleInfo salleInfo) {
		
	}
	
	@Override
	public void onRemoveFromMesSallesFavorites(SalleInfo salleInfo) {
		
	}
	
	@Override
	public void onRemoveAllMesSallesFavorites(boolean isRemoveOk) {
		
	}
	
	@Override
	public void onCoupon(CouponInfo coupon) {
		
	}

	@Override
	public void onGetMovieExtras(FilmInfo filmExtrasOnly, boolean result) {
		
	}

	//Listener erable
	@Override
	public void onErableInitComplete() {
		// Nothing to do
	}

	@Override
	public void onGetMoviesExtras(ArrayList<FilmInfo> films, int position,
			boolean animate, boolean result) {
		// Nothing to do		
	}

	@Override
	public void onCappingRefresh() {
		// Nothing to do		
	}

	@Override
	public void onCouponAuthenticateResponse(int nature, boolean success,
			int reason) {
		// Nothing to do	
	}

	@Override
	public void onUserNoteRegistered(FilmUserNote mFilmUserNote) {
		// Nothing to do	
	}

	//Gestion du popup map
	public void onTapPerso(OverlayItem item) {
		
		// The snippet is the index written in refreshMap, or -1 for the user marker.
		int salleIndex = Integer.valueOf(item.getSnippet());
		
		if(salleIndex >= 0) {
			mSelectedSalleInfoIndex = salleIndex;
			mSelectedSalleInfo = salleInfoList.get(salleIndex);
			
			PopupToolsCineday.popupCineMap(POPUP_DIALOG_CINEMA_DETAIL, mContext, this, mSelectedSalleInfo);
		}
	}

	@Override
	public void onPopupButtonClick(int dialogId, View view, Object object) {
		switch(dialogId) {
			case POPUP_DIALOG_CINEMA_DETAIL : 
				if(view.getId() == PopupDialogInterface.POPUP_BUTTON_RIGHT)
				{
					doGoogleMap();
				}
				else if(view.getId() == PopupDialogInterface.POPUP_BUTTON_LEFT)
				{

				}
			break;
		}
	}
	
	/**
	 * Opens a driving route from the receiver's current location to the selected cinema. It does
	 * nothing when no location is known.
	 */
	private void doGoogleMap() {
		
		//Recupere la position
		Location l = WednesdayReceiver.getLocation();
		
		if(l != null)
		{
			double meLat = l.getLatitude();
			double meLon = l.getLongitude();
		
			StringBuffer urlString = new StringBuffer();
			// For example, this builds ...&saddr=48.85,2.35&daddr=48.87,2.33.
			urlString.append("http://maps.google.com/maps?f=d&hl=fr");
		 
			urlString.append("&saddr=");// from
			urlString.append( Double.toString( meLat ) );
			urlString.append( "," );
			urlString.append( Double.toString( meLon ) );
			urlString.append("&daddr=");// to
			urlString.append( Double.toString( mSelectedSalleInfo.getWgsLat() ) );
			urlString.append( "," );
			urlString.append( Double.toString( mSelectedSalleInfo.getWgsLon() ) );
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlString.toString()));		
			startActivity(intent);
		}
	}

	@Override
	public void onPopupItemClick(int dialogId, AdapterView<?> av, View view, int position, Object object) {
		//Nothing
	}

	/**
	 * The map never draws a route.
	 */
	protected boolean isRouteDisplayed() {
		//Indique que l'onglet carte ne demande pas de route affiché en continue
		return false;
	}

	@Override
	public void onPopupMapCineItemClick(int id,	ActivityPopUpMapCine activityPopUpMapCine, AdapterView<?> av, View view, int position) {
		//Nothing
		
	}

	@Override
	public void onPopupMapCineButtonClick(ActivityPopUpMapCine activityPopUpMapCine, int id, View view, SalleInfo salleInfo) {
		
		switch(view.getId()) {
		case R.id.popup_button_details:
			//ferme le popup et passe en mode details
			activityPopUpMapCine.finish();
			
			// The launching intent is reused as the result, carrying the tapped index. The same
			// index is also written to the shared cache.
			Intent intent = getIntent(); 
			intent.putExtra("SALLE_INFO_INDEX", mSelectedSalleInfoIndex);
			this.setResult(Activity.RESULT_OK, intent);

			wednesdayCore.Cache().selectedSalleInfoIndex = mSelectedSalleInfoIndex;
			finish();
		break;
		case R.id.popup_button_goto:
			doGoogleMap();
		break;
		case R.id.popup_button_close:
			activityPopUpMapCine.finish();
		break;
		}
	}
}
