/*
 * Prompt screen with two choices: go back, or jump to the main screen's order tab. The order
 * button works on the MainActivity instance held by MyApplication. It switches that activity's
 * pager to page 2 and checks the order radio button, then starts MainActivity and closes this
 * screen.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.receive.MyApplication;

public class HintAty extends Activity implements View.OnClickListener {
	/**
	 * 定义goOrder广播
	 */
	public static final String order_action = "broadcast.action.goOrder";
	@ViewInject(R.id.aty_hint_back)
	private LinearLayout aty_hint_back;
	@ViewInject(R.id.aty_hint_go_order)
	private LinearLayout aty_hint_go_order;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_hint);
		application=(MyApplication)getApplicationContext();
		ViewUtils.inject(this);
		aty_hint_back.setOnClickListener(this);
		aty_hint_go_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_hint_back:
			finish();
			break;
		case R.id.aty_hint_go_order:
			Intent mIntent = new Intent( HintAty.this,
					MainActivity.class);
			// These calls go through application.mainActivity, so a MainActivity must already be
			// held there; otherwise this line throws.
			application.mainActivity.main_activity_viewpager.setCurrentItem(2);
			application.mainActivity.main_activity_main_radio.check(R.id.main_activity_rbt_order);

			startActivity(mIntent);

			finish();
			break;

		default:
			break;
		}
	}
}
