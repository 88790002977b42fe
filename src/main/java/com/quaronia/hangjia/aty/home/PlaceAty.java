/*
 * Lets the user pick an address, either from a keyword search or from the current location, and
 * returns it to the caller with result code 101 under the LOCATION extra. Typing sends suggestion
 * requests for a fixed city, and each result replaces the list's contents. Tapping the locate
 * control starts the shared location service; its callback writes the address into the list header
 * and stops the service. The header is list row 0, so choosing it returns the located address,
 * while any other row returns its suggestion text. The location listener is registered in onCreate
 * and removed in onDestroy, where the suggestion search is also destroyed.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.baidu.location.service.LocationService;
import com.quaronia.hangjia.receive.MyApplication;

/**
 * 搜索的主布局：用于展示关键字的地址
 */
public class PlaceAty extends Activity implements View.OnClickListener {

	private TextView head_aty_place_location;
	private MyItemListener listener;
	String address;
	private SuggestionSearch mSuggestionSearch = null;
	private ArrayAdapter<String> sugAdapter = null;
	public static String TAG = "LocTestDemo";
	public static String LOCATION_BCR = "location_bcr";
	/**
	 * Sent with setResult for both header and suggestion choices.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	@ViewInject(R.id.aty_place_search)
	private EditText aty_place_search;
	@ViewInject(R.id.aty_place_btn_clear_text)
	private Button aty_place_btn_clear_text;
	@ViewInject(R.id.aty_place_clean_text)
	private LinearLayout aty_place_clean_text;
	@ViewInject(R.id.aty_place_dingwei)
	private LinearLayout aty_place_dingwei;
	// 搜索到的地址内容

	@ViewInject(R.id.aty_place_listview)
	private ListView aty_place_listview;

	@ViewInject(R.id.aty_place_iv_back)
	private ImageView aty_place_iv_back;

	private LocationService locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The location service is one instance owned by MyApplication; this screen only adds and
		// removes its own listener.
		locationService = ((MyApplication) getApplicationContext()).locationService;
		// 获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
		locationService.registerListener(mListener);
		// 注册监听
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		setContentView(R.layout.aty_place);
		View view = View.inflate(getBaseContext(), R.layout.head_aty_place,
				null);
		head_aty_place_location = (TextView) view
				.findViewById(R.id.head_aty_place_location);
		ViewUtils.inject(this);
		// Added before setAdapter, which makes the header row 0 and shifts suggestions to rows 1
		// and up.
		aty_place_listview.addHeaderView(view);
		// 获取控件，并添加点击监听器
		listener();
		aty_place_search.setOnKeyListener(new MyOnKey());
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		aty_place_listview.setAdapter(sugAdapter);
		// 输入框的文字变化
		aty_place_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Only non-empty text triggers a request, and the city is fixed, so suggestions
				// are always searched in 北京.
				if (cs.length() > 0) {
					String city = "北京";
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(cs.toString()).city(city));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// 文字编辑前调用

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 文字编辑后调用

			}
		});
		// initView creates mSuggestionSearch, which the watcher above uses; it runs here at the
		// end of onCreate, before the user can type.
		initView();

	}

	private void initView() {

		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list keeps the previous entries.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				// Each response clears the adapter first, so the list shows only the latest
				// query's keys; entries with a null key are dropped.
				sugAdapter.clear();
				for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
					if (info.key != null)
						sugAdapter.add(info.key);
				}
				sugAdapter.notifyDataSetChanged();
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
				.keyword("").city(""));
	}

	private void listener() {
		aty_place_iv_back.setOnClickListener(this);
		aty_place_btn_clear_text.setOnClickListener(this);
		aty_place_dingwei.setOnClickListener(this);
		// 为搜索的ListView添加点击监听器
		listener = new MyItemListener();
		aty_place_listview.setOnItemClickListener(listener);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_place_iv_back:
			finish();
			break;
		case R.id.aty_place_btn_clear_text:
			aty_place_search.setText("");
			aty_place_clean_text.setVisibility(View.GONE);
			break;
		case R.id.aty_place_dingwei:
			locationService.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 结果搜索监听器（ListView listener）
	 */
	private class MyItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			String address = head_aty_place_location.getText().toString()
					.trim();

			// Row 0 returns the header's text, which is whatever the last location callback wrote
			// there.
			if (postion == 0) {
				Intent intent = new Intent();
				intent.putExtra("LOCATION", address);
				setResult(RESULT_CODE, intent);
				finish();
			} else {

				// 获取搜索
				Intent intent = new Intent();
				// getItemAtPosition on the list accounts for the header, so row 1 yields the
				// adapter's first suggestion.
				intent.putExtra("LOCATION",
						(String) parent.getItemAtPosition(postion));
				setResult(RESULT_CODE, intent);
				finish();
			}

		}
	}

	/**
	 * 监听键盘按键事件
	 */
	private class MyOnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Returning false leaves every key event to the EditText's default handling.
			return false;
		}

	}

	/*****
	 * 
	 * 定位结果回调，重写onReceiveLocation方法
	 * 
	 * 
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a server-error type falls back to the fixed text 天安门; otherwise
			// the fix's address string is shown.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				address = location.getAddrStr();
			} else {
				address = "天安门";
			}

			head_aty_place_location.setText(address);
			// Stopping after the first result makes each tap on the locate control yield one
			// update.
			locationService.stop();

		}

	};

	@Override
	protected void onDestroy() {
		// Removes only this screen's listener from the shared service, so callbacks no longer
		// reach this activity's header view.
		locationService.unregisterListener(mListener); // 注销掉监听
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
}
