/*
 * Hosts the app's main screen: a MyViewPager holding six fragment pages, switched by four radio
 * buttons, where the order and settings buttons first send a user without a stored userid to
 * LoginAty and otherwise pick a page according to whether an hjid is stored. On creation it also
 * starts a one-shot location request whose result, or a fixed fallback, is passed to the home and
 * find fragments. A Handler that watches for a pending delayed message makes a second back press
 * within two seconds close the activity. The static fields expose this instance and the screen
 * width to other classes.
 */
package com.quaronia.hangjia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.adapter.FragmentAdapter;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.baidu.location.service.LocationService;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.fragment.ExpertFragement;
import com.quaronia.hangjia.fragment.FindFragement;
import com.quaronia.hangjia.fragment.HJOrderFragement;
import com.quaronia.hangjia.fragment.HomeFragment;
import com.quaronia.hangjia.fragment.OrderFragement;
import com.quaronia.hangjia.fragment.SettingFragement;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Window in milliseconds during which a second back press closes the activity.
	 */
	private static final long EXIT_DELAY_TIME = 2000;
	private static final int MSG_EXIT = 0x01;
	private static final int MSG_EXIT_WAIT = 0x02;
	/**
	 * Points at the most recently created instance and stays set after that instance is destroyed.
	 */
	public static MainActivity mai;
	private MyToast myToast;
	/**
	 * Stays 0 until onCreate has run.
	 */
	public static int screenWidth;

	@ViewInject(R.id.main_activity_viewpager)
	public MyViewPager main_activity_viewpager;
	@ViewInject(R.id.main_activity_main_radio)
	public RadioGroup main_activity_main_radio;
	@ViewInject(R.id.main_activity_rbt_home)
	private RadioButton main_activity_rbt_home;
	@ViewInject(R.id.main_activity_rbt_find)
	private RadioButton main_activity_rbt_find;
	@ViewInject(R.id.main_activity_rbt_order)
	private RadioButton main_activity_rbt_order;
	@ViewInject(R.id.main_activity_rbt_setting)
	private RadioButton main_activity_rbt_setting;

	/**
	 * Page order matters: onClick selects pages by index, 0 home, 1 find, 2 OrderFragement, 3
	 * SettingFragement, 4 ExpertFragement, 5 HJOrderFragement.
	 */
	private List<BaseFragment> pagerList;

	private FindFragement findFragement;
	private HomeFragment homeFragement;
	private LocationService locationService;
	private double latitude;
	private double longitude;
	private String address;

	// 订单页广播接收器
	private BroadcastReceiver order_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyApplication) getApplication()).mainActivity = this;

		mai = this;

		/**
		 * myToast界面
		 * 
		 */
		myToast = new MyToast(this);

		// Both fragments must exist before the location listener is registered, because
		// onReceiveLocation calls setArguments on them without a null check.
		findFragement = new FindFragement();
		homeFragement = new HomeFragment();
		/***
		 * 百度地图定位
		 */
		locationService = ((MyApplication) getApplicationContext()).locationService;
		// 获取locationservice实例
		locationService.registerListener(mListener);
		// 注册监听
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
		// 定位SDK

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏,此处必须放在setContentView()之前
		setContentView(R.layout.main_activity);
		// 注入框架
		ViewUtils.inject(this);
		// 得到屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		//默认选中
		main_activity_main_radio.check(R.id.main_activity_rbt_home);
		// 设置RadioButton的点击事件
		main_activity_rbt_home.setOnClickListener(this);
		main_activity_rbt_find.setOnClickListener(this);
		main_activity_rbt_setting.setOnClickListener(this);
		main_activity_rbt_order.setOnClickListener(this);
		// The adapter has to be attached before the first tab click, because onClick calls
		// setCurrentItem with fixed indexes.
		initData();
		IntentFilter filter = new IntentFilter(
				"broadcast.action.goOrder");
		registerReceiver(order_receiver, filter);
		order_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
	}

	public void initData() {
		// The two fragments created in onCreate are reused here, so the same objects the location
		// listener updates are the ones shown on pages 0 and 1.
		pagerList = new ArrayList<BaseFragment>();
		pagerList.add(homeFragement);
		pagerList.add(findFragement);
		pagerList.add(new OrderFragement());
		pagerList.add(new SettingFragement());
		pagerList.add(new ExpertFragement());
		pagerList.add(new HJOrderFragement());
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),
				pagerList);
		main_activity_viewpager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_rbt_home: {
			// 首页
			main_activity_viewpager.setCurrentItem(0);
			break;
		}
		case R.id.main_activity_rbt_find: {
			// 发现
			main_activity_viewpager.setCurrentItem(1);
			break;
		}
		// No stored userid opens the login screen without changing pages; with a userid, an empty
		// hjid shows page 2 and a stored one shows page 5.
		case R.id.main_activity_rbt_order: {
			// 订单
			if (TextUtils.isEmpty(((MyApplication) getApplication()).getAppData()
					.getUserid())) {
				Intent intent = new Intent(this, LoginAty.class);
				startActivity(intent);
			} else {
				if (TextUtils.isEmpty(((MyApplication) getApplication())
						.getAppData().getHjid())) {
					main_activity_viewpager.setCurrentItem(2);
				} else {
					main_activity_viewpager.setCurrentItem(5);
				}

			}

			break;
		}
		// Same login check as the order tab, but an empty hjid shows page 3 and a stored one shows
		// page 4.
		case R.id.main_activity_rbt_setting: {
			// 个人信息
			if (TextUtils.isEmpty(((MyApplication) getApplication()).getAppData()
					.getUserid())) {
				Intent intent = new Intent(this, LoginAty.class);
				startActivity(intent);
			} else {
				if (TextUtils.isEmpty(((MyApplication) getApplication())
						.getAppData().getHjid())) {
					main_activity_viewpager.setCurrentItem(3);
				} else {
					main_activity_viewpager.setCurrentItem(4);
				}
			}

			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the application-wide location service from
		// keeping a callback that refers to this activity's fragments.
		locationService.unregisterListener(mListener); // 注销掉监听
		myToast.cancel();
		super.onDestroy();
	}

	/**
	 * Handles only MSG_EXIT. The delayed MSG_EXIT_WAIT has no case of its own and serves as a
	 * timer whose presence in the queue is checked. Trace: the first press at 0 ms finds no
	 * MSG_EXIT_WAIT, so it shows the toast and queues one for 2000 ms; a press at 1500 ms finds it
	 * still queued and calls finish(); a press at 2500 ms finds it already delivered and shows the
	 * toast again.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXIT: {
				if (mHandle.hasMessages(MSG_EXIT_WAIT)) {
					finish();
				} else {
					myToast.show("再按一次返回键退出", 10);
					mHandle.sendEmptyMessageDelayed(MSG_EXIT_WAIT, EXIT_DELAY_TIME);

				}
				break;
			}
			}
		}
	};

	/*****
	 * 
	 * 百度地图位置监听
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a server-side error falls to the fixed fallback below; any other
			// location type is used as delivered.
			if (null != location
					// 判断location是否合法
					&& location.getLocType() != BDLocation.TypeServerError) {
				// 若服务端定位失败,无法获得有效坐标信息.就采用天安门的坐标
				address = location.getAddrStr();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				address = "天安门";
				latitude = 39.915168 ;// 纬度
				longitude = 116.403875 ;// 经度
			}

			// 将经纬度传递给FindFragement和HomeFragment

			findFragement.setArguments(address, latitude, longitude);

			homeFragement.setArguments(address, latitude, longitude);

			// 定位完毕,停止服务
			locationService.stop();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the default back handling never runs and
		// only the handler decides when to finish.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Message msg = mHandle.obtainMessage(MSG_EXIT);
			msg.sendToTarget();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
