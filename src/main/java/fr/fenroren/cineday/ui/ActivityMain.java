package fr.fenroren.cineday.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;

import java.util.List;

/**
 * Splash screen: reads a possible deep link, rechecks Erable on a worker thread and opens the tab
 * activity after two seconds.
 */
public class ActivityMain extends Activity implements Runnable{

	private Context mContext;
	private Intent mIntent;
	private String dlFilmId = null;
	private int dlMenuId = 0;
	private final Handler mHandler = new Handler();
	private Runnable mLaunch;
	private Thread mThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		// cas total shutdown
		if (WednesdayReceiver.mustExit){
			WednesdayCore.onDestroy();
			finish();
			System.exit(0);
		}else{
			setContentView(R.layout.activity_main);
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// deeplink lu avant le lancement différé de l'onglet
		manageDeeplink();
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
		// lancement de l'activité
		// onStart runs again after the activity returns to the foreground; the worker thread is
		// started only once and the pending delayed launch is cancelled in onStop.
		mHandler.removeCallbacks(mLaunch);
		mLaunch = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, ActivityOrangeWednesdayTab.class);
				intent.putExtra("filmid", dlFilmId);
				intent.putExtra("menuid", dlMenuId);
				startActivity(intent);
				finish();
			}
		};
		mHandler.postDelayed(mLaunch, 2000);
    }

	@Override
	public void onStop(){
		super.onStop();
		mHandler.removeCallbacks(mLaunch);
	}


	
	@Override
	public void onResume() {
		super.onResume();
		//
		// Flag refresh = false
		// à chaque résumé d'écran
		//
		WednesdayApp init = WednesdayApp.getInstance();
		init.setNeedRefreshInit(false);
	}
	

	@Override
	// méthode exécuté par un thread non ui
	public void run() {

		// recheck erable asynchrone... long !
		WednesdayReceiver.recheckErableInitAsync();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//blocage de toutes les touches
		return true;
	}
	
	
	private void manageDeeplink(){
		
		String action = mIntent.getAction();
		String uri = mIntent.getDataString();
		
		if(Intent.ACTION_VIEW.equals(action) && uri != null){
		    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri);
		    List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
		    // Parameter names are lower-cased in the raw string so that "FilmId" or "MENUID"
		    // match; replace() also changes every other occurrence of that text in the URI.
		    for (UrlQuerySanitizer.ParameterValuePair param : params) {
		        uri = uri.replace(param.mParameter, param.mParameter.toLowerCase());
		    }
			UrlQuerySanitizer lowerCase = new UrlQuerySanitizer(uri);
		    dlFilmId = lowerCase.getValue("filmid");
		    // menuid is read only when filmid is absent, so a link with both opens the film.
		    if(dlFilmId == null){
				String id = lowerCase.getValue("menuid");
				if(id!=null){
				  try{
					// A non-numeric menuid leaves dlMenuId at 0.
					dlMenuId = Integer.valueOf(id);
				  } catch(NumberFormatException e){
					// tant pis pour la valeur...
				  }
				}
		    }
		}
	}

}
