package fr.fenroren.cineday.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orange.d4m.menu.Menu;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;

/**
 * Shows a password-recovery page in a WebView, strips page chrome through injected scripts and
 * closes itself once the page navigates to a known return URL.
 */
public class ActivityLostPassword extends GenericActivity implements View.OnClickListener {
	
	WebView webView;
	Button bt_navigator_close, bt_navigator_back, bt_navigator_fwd, bt_navigator_refresh;
    protected static String LOGIN = "login";
    protected static String URL = "url";
    private static String LOST_PASSWORD_BACK_URL = "webview_action=closewebview"; // URL de retour "intelligente" utilisée sur la nouvelle PTF CBRE
    private static String LOST_PASSWORD_BACK_URL_OLD = "http://id.fenroren.fr/auth_user/bin/auth_user.cgi"; // URL de retour générique par défaut utilisée sur les autres PTF ou en cas d'échec de récupération de la nouvelle PTF CBRE
    /**
     * Starts on the generic return URL; the page script in onPageFinished may switch it through
     * getIsNewPtf, so the first page is always checked against this default.
     */
    String backUrl = LOST_PASSWORD_BACK_URL_OLD;
    ProgressBar navigator_progress_bar;
    String login;
    String url;
    private ActivityLostPassword instance;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);
        instance = this;

		webView = (WebView) findViewById(R.id.navigator_webview);
		
		bt_navigator_close = (Button) findViewById(R.id.navigator_close);
		bt_navigator_back = (Button) findViewById(R.id.navigator_back);
		bt_navigator_fwd = (Button) findViewById(R.id.navigator_fwd);
		bt_navigator_refresh = (Button) findViewById(R.id.navigator_refresh);
		navigator_progress_bar = (ProgressBar) findViewById(R.id.navigator_progress_bar);
		
		login = getIntent().getStringExtra(LOGIN);
		url = getIntent().getStringExtra(URL);
		
        // Chargement du bridge JavaScript/java pour détecter la version de la PTF et les résultats de la page
		webView.addJavascriptInterface(new JavaScripAndroidBridge(), "api");
        
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(android.os.Build.VERSION.SDK_INT < 11);
		
		this.webView.setWebViewClient(new WebViewClient() {
			   @Override
			   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				   showCinedayToast("Oups ! " + description, Toast.LENGTH_SHORT);
			   }
			   @Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
                   navigator_progress_bar.setVisibility(View.VISIBLE);
				}
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   // Cet écouteur détecte les URLs de retour navigateur
                   // Lorsque le système détecte une de ces URL, le navigateur webview se ferme alors automatiquement
                   // L'URL est différente en fonction de la PTF:
                   //  - "webview_action=closewebview" pour la nouvelle PTF CBRE
                   //  - l'URL de retour générique dans les autres cas
                   // Ceci est géré par la méthode onPageFinished
			        if (url.contains(backUrl)) {
			        	finish();
			        }
	                // Returning false lets the WebView load the URL itself even after finish() has
	                // been called.
	                return false;
	           }
			   @Override
				public void onPageFinished(WebView view, String url) {
                   navigator_progress_bar.setVisibility(View.GONE);

					String script_check_ptf = "javascript: " +
								"function checkPtf() {" +
								// Si une métatag équivalent à celui-ci est détecté on sait que c'est la nouvelle PTF CBRE pour Android
								"var new_ptf = 'false';" +
								"var metalist = document.getElementsByTagName('meta');" +
                                "for (var i = 0, n = metalist.length; i < n; i++){" +
                                "   if (((metalist[i].getAttribute('http-equiv')=='pragma'))&&(metalist[i].getAttribute('content')=='webViewMode:1.0')){ new_ptf = 'true';}" +
                                "} return new_ptf; " +
                                "};api.getIsNewPtf(checkPtf());";

					// Throws inside the page when no element "w2gh" exists, because parentNode is
					// read on null; later loadUrl calls run as separate scripts and are not
					// affected.
					String script_remove_header = "javascript: " +
								"var headerDiv = document.getElementById('w2gh');" +
								"headerDiv.parentNode.removeChild(headerDiv);";

					// Runs only when the marker meta tag is absent and removes the second "button"
					// element from the first one; the page must hold at least two such elements.
					String script_remove_button_1 = "javascript: " +
								"var no_header = true;" +
								"var metalist = document.getElementsByTagName('meta');" +
								"for (var i = 0, n = metalist.length; i < n; i++){" +
								"   if (((metalist[i].getAttribute('http-equiv')=='pragma'))&&(metalist[i].getAttribute('content')=='webViewMode:1.0')){ no_header = false;}" +
								"}" +
								"if (no_header){" +
                                "  var backButton = document.getElementsByClassName('button');"+
                                "   backButton[0].removeChild(backButton[1]);"+
								"}";

					// Same as the previous script, except the third "button" element is removed,
					// so at least three are needed.
					String script_remove_button_2 = "javascript: " +
								"var no_header = true;" +
								"var metalist = document.getElementsByTagName('meta');" +
								"for (var i = 0, n = metalist.length; i < n; i++){" +
								"   if (((metalist[i].getAttribute('http-equiv')=='pragma'))&&(metalist[i].getAttribute('content')=='webViewMode:1.0')){ no_header = false;}" +
								"}" +
								"if (no_header){" +
                                "  var backButton = document.getElementsByClassName('button');"+
                                "backButton[0].removeChild(backButton[2]);"+
								"}";

					// A red span takes precedence over the send-limit message; "DONE" is returned
					// only when neither is found.
					String script_error = "javascript: " +
								"function checkError() {" +
								"var spanlist = document.getElementsByTagName('span');" +
								"for (var i = 0, n = spanlist.length; i < n; i++){" +
								"  if (spanlist[i].getAttribute('style')=='color: red;')" +
								"   {" +
								"   return 'ERROR';" +
								"}" +
								"}" +
								"var stronglist = document.getElementsByTagName('strong');" +
								"for (var i = 0, n = stronglist.length; i < n; i++) {" +
								"  if(stronglist[i].textContent=='Nombre maximum d\u2019envois atteint') {" +
								"   return 'MAX';" +
								"}" +
								"}" +
								"return 'DONE';" +
								"};api.getResultIfAny(checkError());";

					// Throws when the page has no "Htitle" element, in which case getResultIfAny
					// is never called.
					String script_cookie_not_supported = "javascript: " +
								"function checkCookie() {" +
								"var header = document.getElementById('Htitle');" +
        							"if (header.innerHTML=='Information'){" +
							            "return 'COOKIE'" +
							        "}" +
							        "return 'RESUME';" +
								"};api.getResultIfAny(checkCookie());";

					// On commence par vérifier la version de la PTF (nouvelle ou non)
					view.loadUrl(script_check_ptf);
					// Each loadUrl runs its own script, so a failure in one does not stop the
					// following ones.
					view.loadUrl(script_cookie_not_supported);
					// Suppression systématique de l'entête
					view.loadUrl(script_remove_header);

					// Différents traitements sont appliqués en fonction de l'URL parcourue par la webview:
						// Sur la plupart des URLs on enlève un bouton de la page
						// Sur la page de vérification OTP on recherche un message d'erreur
						// Sur l'URL de fermeture le navigateur se ferme
					if (url.contains("Step2IP")){
						view.loadUrl(script_remove_button_1);
					} else if (url.contains("Step2NSRU")){
						view.loadUrl(script_remove_button_1);
					} else if (url.contains("Step2INP")){
						view.loadUrl(script_remove_button_1);
					} else if (url.contains("StepBlacklist")){
						// Pas de bouton sur cette page
					} else if (url.contains("StepError")){
						// Pas de bouton sur cette page
					} else if (url.contains("StepOTP?")){
						view.loadUrl(script_remove_button_2);
					} else if (url.contains("CheckOTP?")){
						view.loadUrl(script_remove_button_2);
						view.loadUrl(script_error);
					} else if (url.contains(LOST_PASSWORD_BACK_URL)){
						// Closes on the new return marker whatever backUrl currently holds,
						// covering the case where shouldOverrideUrlLoading did not catch it.
						instance.finish();
					} else {
						view.loadUrl(script_remove_button_2);
					}
				}
			});
		
		
		bt_navigator_close.setOnClickListener(this);
		bt_navigator_back.setOnClickListener(this);
		bt_navigator_fwd.setOnClickListener(this);
		bt_navigator_refresh.setOnClickListener(this);
		
		webView.loadUrl(url);
        
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onStart() {
		super.onStart();
        onlineBar  = findViewById(R.id.online_bar);
        titleBar   = findViewById(R.id.top_title_bar);
	}



	@Override
	public void onResume() {
		WednesdayApp init = WednesdayApp.getInstance();
		init.setNeedRefreshInit(false);
		super.onResume();
	}


	@Override
	public void onDestroy() {
		
		if (webView != null){
			// Clears cache and history, then detaches the view from its parent before destroy().
			webView.clearCache(true);
			webView.clearHistory();
			ViewGroup vg = (ViewGroup)(webView.getParent());
			if (vg != null){
				vg.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	
	@Override
	public void onPrepareMenu(Menu menu) {
		menu.hideAllItems();
		// 40 is the only item shown and the only one handled in onMenuItemSelected.
		menu.showItems(40);
	}

	@Override
	public void onMenuItemSelected(Menu menu, int itemId) {
		switch(itemId) {
			case 40:
				finish();
				break;
			default: 
				break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.navigator_back :
			if (webView.canGoBack()){
				webView.goBack();
			}
			break;
		case R.id.navigator_fwd :
			if (webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.navigator_refresh :
			webView.reload();
			break;
		case R.id.navigator_close :
			// History is cleared before closing.
			webView.clearHistory();
			finish();
			break;
		default:
			break;
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean eventConsumed = false;
	 
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	        eventConsumed = true;
	    }
	 
	    // Back navigates inside the WebView while it has history; otherwise the activity handles
	    // the key.
	    return eventConsumed || super.onKeyDown(keyCode, event);
	}

    // Bridge permettant de récupérer depuis la page la version de la PTF et le résultat des vérifications
    public class JavaScripAndroidBridge {

        // Résultat des vérifications d'erreur et de cookie, sans traitement
        @JavascriptInterface
        public void getResultIfAny(String result) {
            // All four outcomes are currently ignored; a null result would throw here.
            if (result.equals("DONE")){
                // aucun message
            }else if(result.equals("COOKIE")){
                // cookie non supporté
            }else if (result.equals("MAX")){
                // nombre maximum d'envois atteint
            }else {
                // erreur
            }
        }

        // Si une métatag est détectée, on considère que nous sommes en face de la nouvelle PTF
        @JavascriptInterface
        public void getIsNewPtf(String result) {
            // Any answer other than "true" restores the generic return URL.
            if (result.equals("true")){
                backUrl = LOST_PASSWORD_BACK_URL;
            } else{
                backUrl = LOST_PASSWORD_BACK_URL_OLD;
            }
        }
    }
}
