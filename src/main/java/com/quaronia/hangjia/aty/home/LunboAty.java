/*
 * Shows a web page whose address arrives as the "webUrl" intent extra, with a back button that
 * closes the screen.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;

public class LunboAty extends Activity {
	
	private LinearLayout aty_about_back;
	private TextView aty_about_title;
	private WebView webView;
	private String webUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_lunbo);
		aty_about_back=(LinearLayout)findViewById(R.id.aty_about_back);
		aty_about_title=(TextView)findViewById(R.id.aty_about_title);
		
		aty_about_back.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		webView=(WebView)findViewById(R.id.setting_about_web);
		Intent intent=getIntent();
		
		// The intent must carry extras. An empty or missing webUrl leaves the WebView blank
		// instead of loading a page.
		webUrl =intent.getExtras().getString("webUrl");
		if(!TextUtils.isEmpty(webUrl)){
		webView.loadUrl(webUrl);
		}
		
		
	}

}
