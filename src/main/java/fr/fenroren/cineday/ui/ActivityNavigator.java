/*
 * Shows a web page inside the app. The page address comes from the "URL" intent extra, and it is
 * loaded each time the screen starts. A progress bar is shown while a page loads. The toolbar
 * buttons and the back key move through the WebView's own history, and the WebView is torn down
 * before the activity is destroyed.
 */
package fr.fenroren.cineday.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orange.d4m.menu.Menu;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;

public class ActivityNavigator extends GenericActivity implements View.OnClickListener
{
	WebView webView;
	Button bt_navigator_close,bt_navigator_back, bt_navigator_fwd, bt_navigator_refresh;
	ProgressBar navigator_progress_bar;
	String url;
	
	/** Lorsque l'activité est créée */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);
		
		//Recupere les composants graphiques
		webView = (WebView) findViewById(R.id.navigator_webview);
		bt_navigator_close = (Button) findViewById(R.id.navigator_close);
		bt_navigator_back = (Button) findViewById(R.id.navigator_back);
		bt_navigator_fwd = (Button) findViewById(R.id.navigator_fwd);
		bt_navigator_refresh = (Button) findViewById(R.id.navigator_refresh);
		navigator_progress_bar = (ProgressBar) findViewById(R.id.navigator_progress_bar);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// url stays null when the intent has no extras or no "URL" key; onStart then closes
			// the screen instead of loading anything.
			url = extras.getString("URL");
		}
		
		//Active le javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		//Commande du zoom uniquement en dehors de l'API v11
		webSettings.setBuiltInZoomControls(Build.VERSION.SDK_INT < 11);
		
		webView.setWebViewClient( new WebViewClient() {
	        
			// Returning false keeps followed links inside this WebView, so they join the history
			// that the back and forward buttons and the back key walk through.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Laisse la WebView charger l'URL elle-meme
	            return false;
	        }
			
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	showCinedayToast("Oups ! "+description, Toast.LENGTH_SHORT);
	        }
	        
	        // The bar is shown at each page start and hidden at each page finish, so every
	        // navigation, reload or history step toggles it.
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	navigator_progress_bar.setVisibility(View.VISIBLE);
	        }
	        
	        public void onPageFinished(WebView view, String url) {
	        	navigator_progress_bar.setVisibility(View.GONE);
	        }
	           
		});
		
		
	   
		//Ecoute des boutons
		bt_navigator_close.setOnClickListener(this);
		bt_navigator_back.setOnClickListener(this);
		bt_navigator_fwd.setOnClickListener(this);
		bt_navigator_refresh.setOnClickListener(this);
	}
	
	/**
	 * Lorsque l'appareil est basculé
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Because loading happens in onStart rather than onCreate, the start URL is loaded again
		// each time the activity comes back to the foreground after being stopped.
		if(url != null) {
			webView.loadUrl(url);
		} else {
			finish();
		}
		
		onlineBar = (View) findViewById(R.id.online_bar);
		titleBar =(View) findViewById(R.id.top_title_bar) ;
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
		
		// The cache and history are cleared first. The view is then detached from its parent
		// before destroy, because a WebView should be destroyed only after it leaves the view
		// hierarchy. All of this runs before super.onDestroy.
		if(webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			
			ViewGroup parent = (ViewGroup)webView.getParent();      
			if (parent != null) {         
				parent.removeView(webView);         
			}     
			webView.removeAllViews();
			webView.destroy();
			
		}
		
		super.onDestroy();
	}

	/**
	 * Rafraichissement du menu 
	 * @param menu le menu
	 */
	public void onPrepareMenu(Menu menu) {
		// Item 40 is the only visible menu entry, and selecting it closes the screen.
		menu.hideAllItems();
		menu.showItems(40);
	}
	
	/**
	 * Ecouteurs du menu
	 */
	public void onMenuItemSelected(Menu menu, int menuItem) {
		switch(menuItem) {
			case 40:
				finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.navigator_back:
				// Back and forward do nothing when the WebView has no page in that direction.
				if(webView.canGoBack()) { 
					webView.goBack();
				} 
			break;
			case R.id.navigator_fwd:
				if(webView.canGoForward()) { 
					webView.goForward();
				} 
			break;
			case R.id.navigator_refresh:
				webView.reload();
			break;
			case R.id.navigator_close:
				finish();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = true;
		
		switch(keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				// The back key first steps back through the WebView history. Only when there is no
				// earlier page does it fall through to the superclass handling.
				if(webView.canGoBack()) {
					webView.goBack();
				} else { 
					keyProcessed = super.onKeyDown(keyCode, event);
				} 
			break;
			default :
				keyProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		
		return keyProcessed;
	}
}
