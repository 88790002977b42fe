/*
 * Shows a paid order's details and offers a refund request, dialing the artist, and a map of the
 * meeting place. onCreate registers mListener on the application's shared LocationService and
 * starts it, then loads the order with the "orderId" extra. The first location callback stores an
 * address and coordinates and then stops the service, and onDestroy unregisters the listener. The
 * parsed HJOrderPaid fills the injected views, and the hjTel and stringOrderId values taken from
 * it feed the dial and refund actions. Taps on the time, address and map views are ignored until
 * the order has loaded.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.baidu.location.service.LocationService;
import com.quaronia.hangjia.bean.order.HJOrderPaid;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;

/**
 * 
 * 已付款订单详情界面
 * 
 */
public class OrderPaidActivity extends Activity implements View.OnClickListener {

	/**
	 * Set from the parsed order in initData and null until then; the refund button passes it to
	 * ApplyMoneyActivity.
	 */
	private String stringOrderId;
	/**
	 * Taken from getHjpid() and dialed after a "tel:" prefix.
	 */
	private String hjTel;
	
	/**
	 * Comes from MyApplication, so it belongs to the application rather than to this screen; this
	 * is why onDestroy removes mListener from it.
	 */
	private LocationService locationService;

	// 订单信息
	private HJOrderPaid order;
	/** 返回上个界面按钮 */
	@ViewInject(R.id.order_paid_iv_back)
	private ImageView ivBack;
	/** 退款按钮 */
	@ViewInject(R.id.order_paid_returnMoney)
	private TextView tvReturnMoney;
	/** 订单ID号 */
	@ViewInject(R.id.order_paid_orderId)
	private TextView tvorderId;
	/** 艺术家头像 */
	@ViewInject(R.id.order_paid_hangjiaImg)
	private ImageView hjImg;
	/** 艺术家名字 */
	@ViewInject(R.id.order_paid_hangjia_name)
	private TextView hjName;

	/** 订单消息 */
	@ViewInject(R.id.order_paid_title)
	private TextView title;
	/** 约见时间 */
	@ViewInject(R.id.order_paid_time)
	private TextView time;
	/** 订单状态 */
	@ViewInject(R.id.order_paid_statusa)
	private TextView statusa;
	/** 约见地点 */
	@ViewInject(R.id.order_paid_address)
	private TextView address;

	/** 艺术家联系方式 */
	@ViewInject(R.id.order_paid_hjpid)
	private TextView hjpid;
	/** 荣誉奖项 */
	@ViewInject(R.id.order_paid_honorary)
	private TextView honorary;
	
	/**
	 * Tapping this icon opens GeoCoderDemo with the appointment address and the device coordinates
	 * stored by mListener.
	 */
	@ViewInject(R.id.order_paid_address_img)
	private ImageView img_location;
	
	/** 此次约见 时间长度*/
	@ViewInject(R.id.order_paid_timeSpan)
	private TextView timeSpan;
	 
	
	private BitmapUtils utils;
	/**
	 * Caches images in memory and on disc, and decodes them as RGB_565, which uses 2 bytes per
	 * pixel instead of ARGB_8888's 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	//定位时传给地图界面的经度
	private double longitude;
	//定位时传给地图界面的纬度
	private double latitude;
	//定位时传给地图界面的地址
	private String location_address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		//获取locationservice实例
		locationService  = ((MyApplication) getApplicationContext()).locationService;
		// 注册监听
		locationService.registerListener(mListener);
		// The listener and options are set before start() below, so the first fix reaches
		// mListener.
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		// Must come before setContentView; Android rejects window features that are requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_paid);

		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Requires the launching Intent to carry extras that include an "orderId" string.
		String sorderId = intent.getExtras().getString("orderId");

		utils = new BitmapUtils(this);
		// 获取定位信息
		locationService.start();
		// 加载监听
		setListener();
		// 加载数据
		initData(sorderId);
	}

	/**
	 * 初始化数据方法
	 */
	private void initData(String orderId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The order id goes in the query string of a POST request.
		params.addQueryStringParameter("orderid", orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.order-server.example:8080/hjIf/order/orderinfoforpayed.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Gson gson = new Gson();
						Type type = new TypeToken<HJOrderPaid>() {
						}.getType();

						order = gson.fromJson(json, type);

						if (order != null) {
							// Kept in a field so the refund button can forward it.
							stringOrderId = order.getOrderid();
							//订单ID
							tvorderId.setText(stringOrderId);
							//艺术家名字
							hjName.setText(order.getNickname());
							//订单消息
							title.setText(order.getTitle());
							//约见时间
							time.setText("约见时间：" + order.getTime());
							//约见时长
							timeSpan.setText("此次约见"+order.getTimespan()+"小时");
							//订单状态
							statusa.setText(order.getStatusa());
							//约见地点
							address.setText("约见地点：" + order.getAddress());
							// Kept for the dial action in onClick.
							hjTel = order.getHjpid();
							//艺术家联系方式
							hjpid.setText(hjTel);
							//荣誉奖项
							honorary.setText(order.getHonorary());

							// With a null image address, hjImg keeps whatever drawable the layout
							// gives it.
							if (order.getImgaddr() != null) {
								ImageLoader.getInstance().displayImage(order.getImgaddr(), hjImg, options);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a toast is shown; order stays null, so taps on the time, address
						// and map views do nothing.
						Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
		
	}

	/**
	 * 加载监听方法
	 */
	private void setListener() {
		ivBack.setOnClickListener(this);
		tvReturnMoney.setOnClickListener(this);
		hjpid.setOnClickListener(this);
		time.setOnClickListener(this);
		address.setOnClickListener(this);
		img_location.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_paid_iv_back:
				finish();
				break;
			case R.id.order_paid_returnMoney:
				// The refund screen gets the loaded order id, and finish() below removes this
				// screen, so going back skips it.
				Intent intent = new Intent(OrderPaidActivity.this, ApplyMoneyActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("orderId", stringOrderId);
				intent.putExtras(bundle2);
				startActivity(intent);
				finish();
				break;
				
			case R.id.order_paid_time:
				// 订单数据未加载时不响应
				if (order == null) {
					break;
				}
				// The time row and the address row both open the same dialog, which shows both
				// values.
				showDialog(order.getTime(),order.getAddress());
				break;
			case R.id.order_paid_address:
				if (order == null) {
					break;
				}
				showDialog(order.getTime(),order.getAddress());
				break;
			case R.id.order_paid_address_img:
				if (order == null) {
					break;
				}
				// Besides the appointment address and the nickname as "stadium_name", GeoCoderDemo
				// receives the device position from mListener; before the first fix both values
				// are still the default 0.0.
				Intent intent3=new Intent(OrderPaidActivity.this,GeoCoderDemo.class);
				Bundle bundle3=new Bundle();
				bundle3.putString("appointment_address", order.getAddress());
				bundle3.putString("stadium_name", order.getNickname());
				bundle3.putDouble("lng", longitude);
				bundle3.putDouble("lat", latitude);
				intent3.putExtra("address_bundle", bundle3);
				startActivity(intent3);
				break;
				
			case R.id.order_paid_hjpid:
				// ACTION_DIAL only opens the dialer with the number filled in, so no call is
				// placed without the user.
				Uri uri = Uri.parse("tel:" + hjTel);
				Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent2);
				break;
		}
	}

	/**
	 * 弹出显示约见时间和地点的对话框
	 * 
	 * @param time
	 * @param place
	 */
	private void showDialog(String time,String place) {
		// A fresh layout and dialog are created on every call, so each tap shows a new dialog.
		View menuView = View.inflate(this, R.layout.apply_money_dialog, null);
		AlertDialog menuDialog ;
		menuDialog = new AlertDialog.Builder(OrderPaidActivity.this).create();
		menuDialog.setView(menuView);
		TextView tv1 = (TextView) menuView.findViewById(R.id.order_time);
		TextView tv2 = (TextView) menuView.findViewById(R.id.order_place);
		tv1.setText(time);
		tv2.setText(place);
		menuDialog.show();
	}


	/**
	 * Receives fixes from locationService and writes the fields that the map button later reads.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Any fix except null or TypeServerError is accepted; otherwise a fixed fallback
			// address and fixed coordinates are stored.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				location_address = location.getAddrStr();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				location_address = "天安门";
				latitude = 39.915168;
				longitude = 116.403875;
			}
			// The service is stopped after the first callback, so each start() yields only one
			// stored reading.
			locationService.stop();
		}

	};
	
	/**
	 * 停止定位服务
	 */
	@Override
	protected void onDestroy() {
		// 在指定界面停止定位服务
		locationService.unregisterListener(mListener);
		// Only the listener is removed here; the service itself was already stopped by the first
		// location callback.
		super.onDestroy();
	}
		

}
