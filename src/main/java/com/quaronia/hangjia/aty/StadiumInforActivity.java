/*
 * Shows one stadium's details. onCreate reads the score, the user's address and coordinates, and
 * the stadium id from the launching Intent. getData then posts the id and coordinates, and fills
 * the views from the JSON reply when it succeeds. The parsed stadiumDetailInfor is shared state,
 * and the phone and reservation handlers check it for null because they can fire before the reply
 * arrives. Confirming a reservation hands the stadium id and detailed address back to the caller
 * through setResult, while tapping the address opens the map screen.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.StadiumDetailInfor;
import com.quaronia.hangjia.view.AlertDialog;

/*
 * 场馆详情页面
 */
public class StadiumInforActivity extends Activity implements OnClickListener {
	/**
	 * Null until the detail request succeeds; onClick reads it to dial, open the map or reserve.
	 */
	private StadiumDetailInfor stadiumDetailInfor;// 场馆详情信息的bean对象
	@ViewInject(R.id.stadium_detail_name)
	private TextView tv_name;
	@ViewInject(R.id.stadium_detail_area)
	private TextView tv_area;
	@ViewInject(R.id.stadium_detail_detailedaddress)
	private TextView tv_detailedaddress;
	@ViewInject(R.id.stadium_detail_telephone)
	private TextView tv_phone;
	@ViewInject(R.id.stadium_detail_acreage)
	private TextView tv_acreage;
	@ViewInject(R.id.stadium_detail_price)
	private TextView tv_price;
	@ViewInject(R.id.stadium_detail_spec)
	private TextView tv_spec;
	@ViewInject(R.id.stadium_detail_state)
	private TextView tv_state;
	@ViewInject(R.id.stadium_detail_orientedobject)
	private TextView tv_orientedobject;
	@ViewInject(R.id.stadium_detail_classification)
	private TextView tv_classification;
	@ViewInject(R.id.stadium_detail_opentime)
	private TextView tv_opentime;
	@ViewInject(R.id.stadium_detail_reservation)
	private TextView tv_reservation;
	@ViewInject(R.id.stadium_detail_img)
	private ImageView img;
	@ViewInject(R.id.stadium_detail_img_back)
	private ImageView img_back;
	@ViewInject(R.id.stadium_detail_ratingBar_score)
	private RatingBar ratingBar;
	/**
	 * Score supplied by the caller; the rating bar shows this value, not anything from the
	 * response.
	 */
	private float rating;
	private BitmapUtils bitmapUtils;// 加载bitmap的对象
	private String address;
	/**
	 * Filled from Bundle.getDouble, which yields 0.0 for an absent key, so they hold a number
	 * after onCreate.
	 */
	private Double lng, lat;
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stadium_infor);
		// Must follow setContentView so the @ViewInject ids resolve against the inflated layout;
		// until then every annotated view field is null.
		ViewUtils.inject(this);// java注解代码
		ctx = getApplicationContext();
		Intent intent = getIntent();
		// Expects extras carrying score, address, lng, lat and id; numeric keys that are missing
		// read as 0.
		Bundle bundle = intent.getExtras();
		rating = bundle.getFloat("score");// 场馆的评分
		address = bundle.getString("address");// 用户所在的地理位置
		lng = bundle.getDouble("lng");// 用户所在地点的经度
		lat = bundle.getDouble("lat");// 用户所在地点的纬度
		bitmapUtils = new BitmapUtils(this);
		// The request is asynchronous, so the views stay empty until onSuccess runs, and the
		// listeners set next can receive clicks before the data exists.
		getData(bundle.getInt("id"), lng, lat);// 请求场馆详情的信息
		setListener();
	}

	/**
	 * 请求场馆详情的网络数据
	 * 
	 * @param id
	 *            场馆的id
	 * @param lng2
	 *            经度
	 * @param lat2
	 *            纬度
	 */
	private void getData(int id, double lng2, double lat2) {
		// Builds a POST form with venuesid, lng2 and lat2; the distance shown later in the area
		// text is taken from the reply.
		HttpUtils httputil = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("venuesid", String.valueOf(id));// 场馆id
		param.addBodyParameter("lng2", String.valueOf(lng2));// 经度
		param.addBodyParameter("lat2", String.valueOf(lat2));// 纬度
		httputil.send(HttpRequest.HttpMethod.POST, "https://www.stadium-api.example:8080/hjIf/venues/getOneVenues.do", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A null or empty body is ignored, leaving stadiumDetailInfor null and the
						// views unchanged.
						String data = arg0.result;// 获取场馆详情的信息
						if (data != null && !data.equals("")) {
							Gson gson = new Gson();
							// Assigned before the views are updated, so the click handlers see the
							// loaded details from here on.
							stadiumDetailInfor = gson.fromJson(data,
									StadiumDetailInfor.class);// 解析场馆详情的json数据
							bitmapUtils.display(img,
									stadiumDetailInfor.getImgaddr());// 设置场馆图片
							tv_name.setText(stadiumDetailInfor.getName());// 场馆名字
							// For area "A" and distance 2.5 the text reads "A （2.5km 范围内）".
							tv_area.setText(stadiumDetailInfor.getArea()
									+ " （" + stadiumDetailInfor.getDistance()
									+ "km 范围内）");// 场馆所在片区
							tv_detailedaddress.setText(stadiumDetailInfor
									.getDetailedaddress());// 场馆的详细地址
							tv_phone.setText(stadiumDetailInfor.getTelephone());// 场馆的电话
							tv_price.setText("￥" + stadiumDetailInfor.getPrice());// 场馆的价格
							tv_acreage.setText("场地面积："
									+ stadiumDetailInfor.getAcreage()
									+ " （一次可容纳："
									+ stadiumDetailInfor.getPersonslimit()
									+ "人）");// 场馆的面积 一次可容纳的人数等信息
							// The spec value carries HTML markup, so it is rendered instead of
							// being shown as raw tags.
							tv_spec.setText(Html.fromHtml(stadiumDetailInfor
									.getSpec()));// 场馆的规格
							tv_state.setText(stadiumDetailInfor
									.getAppointmentspe());// 场馆预定的状态 是否需要提前预定
							tv_orientedobject.setText(stadiumDetailInfor
									.getOrientedobject());// 场馆面向的对象 如：教师 学生 等
							tv_classification.setText(stadiumDetailInfor
									.getCategories());// 场馆所属分类名字
							tv_opentime.setText(stadiumDetailInfor
									.getOpenfrom()// 场馆开放时间
									+ "~"
									+ stadiumDetailInfor.getOpento());
							// Uses the score passed in through the Intent, not a value from the
							// parsed reply.
							ratingBar.setRating(rating);
						}
					}
				});
	}

	/**
	 * 设置各种点击事件的监听器
	 */
	private void setListener() {
		img_back.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_detailedaddress.setOnClickListener(this);
		tv_reservation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the four views registered in setListener.
		switch (v.getId()) {
		case R.id.stadium_detail_reservation:
			if (stadiumDetailInfor == null) {// 场馆详情还没有加载到
				break;
			}
			// The dialog only confirms that the user has phoned the stadium; only the positive
			// button returns a result.
			new AlertDialog(this).builder()
					.setTitle("是否已联系场馆")
					.setMsg("场馆电话：" + stadiumDetailInfor.getTelephone())
					.setPositiveButton("已联系可预定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The id is stored as a String, so the receiving screen has to read it
							// with getString.
							bundle.putString("id",
									String.valueOf(stadiumDetailInfor.getId()));
							bundle.putString("detailaddress",
									stadiumDetailInfor.getDetailedaddress());
							intent.putExtra("stadium_bundle", bundle);
							// RESULT_OK together with the stadium_bundle extra is what the
							// launching activity reads once this screen finishes.
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}).setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		case R.id.stadium_detail_img_back:// 返回上一个页面
			finish();
			break;
		case R.id.stadium_detail_detailedaddress:// 用户点击地址栏的点击事件
			// Opens the map screen with the user's position and the stadium's address and name
			// under the address_bundle extra; any exception is only printed.
			try {
				Intent intent = new Intent(this, GeoCoderDemo.class);
				Bundle bundle = new Bundle();
				bundle.putString("location_address", address);// 用户所在的地理位置
				bundle.putString("appointment_address",
						stadiumDetailInfor.getDetailedaddress());// 场馆的详细地址
				bundle.putString("stadium_name", stadiumDetailInfor.getName());// 场馆名字
				bundle.putDouble("lng", lng);// 用户所在地点的经度
				bundle.putDouble("lat", lat);// 用户所在地点的纬度
				intent.putExtra("address_bundle", bundle);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.stadium_detail_telephone:// 用户点击电话的点击事件
			if (stadiumDetailInfor == null) {// 场馆详情还没有加载到
				break;
			}
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Uri uri = Uri
					.parse("tel:" + stadiumDetailInfor.getTelephone());
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		}
	}
}
