/*
 * Full-screen in-app browser activity: a WebView with close, back, forward and refresh buttons and
 * a progress bar. The WebViewClient shows the bar while a page loads and, at each page start and
 * finish, matches the back and forward buttons to the WebView history. onStart takes the page to
 * open from getNavigateUrl. Errors, the close button and a Back press on the first page go through
 * the NavigatorInterface hooks. The defaults here return null, do nothing or finish the activity,
 * so a subclass has to supply the URL. onDestroy does the cleanup unless onLastGoBack has already
 * destroyed the WebView.
 */
package com.orange.d4m.classical.ui.navigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.orange.d4m.classical.R;

public class Navigator extends Activity implements NavigatorInterface,View.OnClickListener{


	Context mContext;

	String url;
	WebView webView;

	Button bt_navigator_close;
	Button bt_navigator_back;
	Button bt_navigator_fwd;
	Button bt_navigator_refresh;
	ProgressBar navigator_progress_bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);
		mContext=this;
		webView = (WebView) this.findViewById(R.id.navigator_webview);
		bt_navigator_close = (Button) findViewById(R.id.navigator_close);
		bt_navigator_back = (Button) findViewById(R.id.navigator_back);
		bt_navigator_fwd = (Button) findViewById(R.id.navigator_fwd);
		bt_navigator_refresh = (Button) findViewById(R.id.navigator_refresh);
		navigator_progress_bar = (ProgressBar) findViewById(R.id.navigator_progress_bar);
		// enable JavaScript
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Built-in zoom controls are turned on only when SDK_INT is below 11.
		webSettings.setBuiltInZoomControls(Build.VERSION.SDK_INT<11);
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load each link itself instead of handing it to
				// another app.
				return false;
			}
			@Override 
			public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl){
				// Passed to the overridable hook, whose default here does nothing.
				onNavigatError(errorCode, description, failingUrl);
			}
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon){
				navigator_progress_bar.setVisibility(View.VISIBLE);
				manageButtonState();
			}			
			@Override
			public void onPageFinished(WebView view, String url){
				navigator_progress_bar.setVisibility(View.GONE);	
				manageButtonState();
			}
		});
		bt_navigator_close.setOnClickListener(this);
		bt_navigator_back.setOnClickListener(this);
		bt_navigator_fwd.setOnClickListener(this);
		bt_navigator_refresh.setOnClickListener(this);
		// Back starts disabled because no page has loaded yet; forward keeps its layout state
		// until the first manageButtonState call.
		bt_navigator_back.setEnabled(false);
	}
	/**
	 * Back is enabled only when canGoBack is true, and forward only when canGoForward is true.
	 */
	private void manageButtonState() {
		if (webView.canGoBack()==false){
			bt_navigator_back.setEnabled(false);
		} else{
			bt_navigator_back.setEnabled(true);			
		}
		if (webView.canGoForward()==false){
			bt_navigator_fwd.setEnabled(false);
		} else{
			bt_navigator_fwd.setEnabled(true);			
		}
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, but the URL is loaded only while the WebView has no page yet.
		url=getNavigateUrl();
		if (url!=null) {
			if (webView.getUrl()==null) {
				webView.loadUrl(url);
			}
		} else {
			// With no URL to show, the activity closes at once; with the default getNavigateUrl
			// this is the path taken.
			onCloseButton();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView!=null){
			// Passing true clears the cache files on disk as well as the in-memory cache, before
			// the history is cleared and the view destroyed.
			webView.clearCache(true); 
			webView.clearHistory();
			webView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.navigator_close){
			onCloseButton();
		}else if (v.getId()==R.id.navigator_back){
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}else if (v.getId()==R.id.navigator_fwd){
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}else if (v.getId()==R.id.navigator_refresh){
			webView.reload();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			}else{
				onLastGoBack();
			}
			// Back is always consumed here: it steps back through page history or, on the first
			// page, hands off to onLastGoBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNavigatError(int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onCloseButton() {
		finish();
	}

	@Override
	public String getNavigateUrl() {
		// Returns null as written, so onStart finishes the activity unless a subclass provides a
		// URL.
		return null;
	}

	@Override
	public void onLastGoBack() {
		// The WebView is destroyed here and the field cleared, so onDestroy skips it.
		webView.destroy();
		webView=null;
		finish();
	}
}
