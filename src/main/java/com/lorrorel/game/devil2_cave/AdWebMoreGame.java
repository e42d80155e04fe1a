/*
 * Fills the whole screen with a WebView built in code and loads the URL passed in the intent
 * extra.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "more games" page named by the gamead.webview.url extra.
 */
public class AdWebMoreGame extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in code instead of from a layout, because the page is its only content.
		WebView webView = new WebView(this);
		// links stay in this view
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The URL comes only from the caller's intent extra.
		webView.loadUrl(getIntent().getStringExtra("gamead.webview.url"));
	}
}
