/*
 * Shows one cinema's name, full address and coupon icon in a small activity window with details,
 * go-to and close buttons. All its data comes from static fields that setUp fills before the
 * activity is started, so onCreate only reads them. The listener given to setUp receives each
 * button press before the activity finishes. The go-to button is enabled only while localisation
 * is on and WednesdayReceiver holds a location, and this is checked again on resume and on every
 * location change.
 */
package fr.fenroren.cineday.lib.component.popup;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.d4m.tools.Log;

/**
 * Map des Cinés
 *
 */
public class ActivityPopUpMapCine extends GenericActivity implements View.OnClickListener , AdapterView.OnItemClickListener{	
	/**
	 * Static so setUp can fill it before the activity instance exists; every instance shares these
	 * values until the next setUp.
	 */
	private static PopupMapCineDialogInterface listener;
	
	private static int id;
	
	private static SalleInfo currentSalle;
	
	private Button btnGoto;
	
	private static String titleText;
	private static String cineAdress; 
	private static boolean isOfferExists;

	private Location currentLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.activity_map_popup_cinema);
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.popup_title);
        // With an empty or null title the text from the layout stays in place; the address below
        // follows the same rule.
        if(!TextUtils.isEmpty(titleText)) {
		    tvTitle.setText(titleText);
        }
		
		ImageView imgOffer = (ImageView) findViewById(R.id.cinema_details_icon); 
		TextView tvCineAdress = (TextView) findViewById(R.id.cinema_details_address);
				
		Button btnDetails = (Button) findViewById(R.id.popup_button_details);

		Button btnClose = (Button) findViewById(R.id.popup_button_close);

		btnGoto = (Button) findViewById(R.id.popup_button_goto);
		btnDetails.setOnClickListener(this);
		
		btnClose.setOnClickListener(this);
		btnGoto.setOnClickListener(this);

        if(!TextUtils.isEmpty(cineAdress)) {
		    tvCineAdress.setText(cineAdress);
        }
		// INVISIBLE rather than GONE keeps the icon's space, so the address layout does not shift
		// when there is no coupon.
		if (isOfferExists == false){
			imgOffer.setVisibility(View.INVISIBLE); 
		}

		//listeners
		
		if (listener != null) {
			btnDetails.setOnClickListener(this);
			btnClose.setOnClickListener(this);
			btnGoto.setOnClickListener(this);
		}
	}


    @Override
    public void onResume() {
        super.onResume();

        // Location or localisation settings may change while the activity is paused, so the go-to
        // button state is recomputed each time it comes back.
        refreshGotoButtonState();
    }

	/**
	 * Set the necessary parameters for this popup.
	 * 
	 * @param id Parameter which will be returned in the listener
	 * @param _listener Callback
	 * @param salleInfo Salle Information for view this popup
	 */
	public static void setUp(	int id, 
								PopupMapCineDialogInterface _listener,
								SalleInfo salleInfo) {
		
		ActivityPopUpMapCine.id 	= id;
		// With a null salleInfo only the id changes; the listener, salle, title, address and offer
		// flag keep the values from the previous setUp call.
		if (salleInfo != null){
			ActivityPopUpMapCine.currentSalle = salleInfo;
			ActivityPopUpMapCine.listener 		= _listener;
			ActivityPopUpMapCine.titleText 		= salleInfo.getNom();
			ActivityPopUpMapCine.cineAdress 	= salleInfo.getAdresseComplete();
			ActivityPopUpMapCine.isOfferExists 	= salleInfo.getCoupon();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.popup_button_details: {
				// listener may be null when setUp had no non-null salle and listener, or when the
				// process was recreated.
				if (listener != null) listener.onPopupMapCineButtonClick(this, id, v, currentSalle);
				finish();
				break;
			}
			
			// Go-to and close pass a null cinema to the listener; only details passes
			// currentSalle.
			case R.id.popup_button_goto: {
				if (listener != null) listener.onPopupMapCineButtonClick(this, id, v, null);
				finish();
				break;
			}

			case R.id.popup_button_close: {
				if (listener != null) listener.onPopupMapCineButtonClick(this, id, v, null);
				finish();
				break;
			}
			
			default: break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
	}

    /**
     * Example: localisation off gives a null location and a disabled button; localisation on with
     * no fix yet from getLocation also leaves it disabled.
     */
    private void refreshGotoButtonState() {
        if(WednesdayReceiver.isLocalisationActivated()) {
            currentLocation = WednesdayReceiver.getLocation();
        } else {
            currentLocation = null;
        }

        btnGoto.setEnabled( currentLocation != null );
    }

    @Override
    public void onLocationChanged() {
        Log.d("Cineday", "ActivityPopUpMapCine -> onLocationChanged ");

        // The button state is refreshed before the base class handles the location change.
        refreshGotoButtonState();
        super.onLocationChanged();
    }
}
