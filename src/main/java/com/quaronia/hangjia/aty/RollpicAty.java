/*
 * Shows the web page whose URL arrives in the launching Intent's "rollpic" extra, in a full-screen
 * WebView, with a back row that closes the activity. onCreate wires the back row, loads the URL
 * and then sets a plain WebChromeClient. onClick handles only the back row.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quaronia.hangjia.R;

/**
 * 轮播图显示
 */
public class RollpicAty extends Activity implements View.OnClickListener {
	private WebView aty_rollpic_web;
	private LinearLayout aty_rollpic_back;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_rollpic);
		aty_rollpic_back = (LinearLayout) findViewById(R.id.aty_rollpic_back);
		aty_rollpic_back.setOnClickListener(this);
		aty_rollpic_web = (WebView) findViewById(R.id.aty_rollpic_web);
        Intent intent=getIntent();
         // The Intent must carry extras that include a "rollpic" string; it is loaded exactly as
         // given.
         String rollpic=intent.getExtras().getString("rollpic");
        aty_rollpic_web.loadUrl(rollpic);
		// 使用webView显示传入的网页
		aty_rollpic_web.setWebChromeClient(new WebChromeClient() {
		});
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the back row is registered with this listener, so any other id falls through to
		// default.
		switch (v.getId()) {
			case R.id.aty_rollpic_back:
				finish();
				break;
			default:
				break;
		}

	}

}
