/*
 * Shows the app's home page as a full-screen web view that loads one fixed remote page with
 * JavaScript turned on.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaronia.hangjia.R;

/**
 *  首页
 *
 */
public class HomePagerAty extends Activity {
	private WebView webView;
	private String webview_path = "https://web.example:7080/webApp/index.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, which is the order the platform
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_homepager);
		
		webView = (WebView) findViewById(R.id.aty_homepager_webview);

		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		webView.loadUrl(webview_path);
	}

}
