/*
 * Shows one order's details and lets the user confirm the meeting or move on to pick a new time.
 * onCreate reads the order id, and setData both starts the detail fetch (parsed by Gson into
 * hjOrderInfo) and wires the click listeners. The buttons are therefore live before the reply
 * arrives and act on an empty HJOrderInfo until then. The agree button calls postMeet only when
 * the operators field reads "已与学员见面", and the delay label passes hjOrderInfo and the order id to
 * OrderDetailNewTime. A confirmed meeting is announced both as a "nofinish_action" broadcast and
 * as an EventBus event with message "1".
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.utilis.EventBusBean;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 更改时间界面
 */

public class OrderDetailDelayTime extends Activity implements OnClickListener {
	@ViewInject(R.id.order_user_apply_tel)
	private TextView tvhjNum;
	@ViewInject(R.id.order_user_apply_argee)
	private TextView tvArgee;
	@ViewInject(R.id.order_user_apply_img)
	private ImageView userImg;
	@ViewInject(R.id.order_user_apply_orderId)
	private TextView tvOrderId;
	@ViewInject(R.id.order_user_apply_userName)
	private TextView tvName;
	@ViewInject(R.id.order_user_apply_ll_back)
	private LinearLayout ivBack;
	@ViewInject(R.id.order_user_apply_time)
	private TextView tvTime;
	@ViewInject(R.id.order_user_apply_place)
	private TextView tvPlace;
	@ViewInject(R.id.order_user_apply_title)
	private TextView tvTitle;
	@ViewInject(R.id.order_user_apply_orderTime)
	private TextView tvUserTime;
	@ViewInject(R.id.order_user_apply_userMeet)
	private TextView tvUserMeetUp;
	@ViewInject(R.id.order_detail_delay)
	private TextView delay_time;
	/**
	 * Starts as an empty instance so onClick can read it before, or without, a successful fetch; a
	 * successful parse replaces it.
	 */
	private HJOrderInfo hjOrderInfo;
	private DisplayImageOptions options;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_order_detail_delaytime);
		
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ViewUtils.inject(this);
		Intent in=getIntent();
		Bundle bundle=in.getExtras();
		//接受订单Id
		orderId = bundle.getString("orderId");
		hjOrderInfo = new HJOrderInfo();
		setData();
	}

	/**
	 * 加载数据
	 */
	private void setData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The order id goes in the query string even though the method is POST, unlike the body
		// parameters used by the refund and comment screens.
		params.addQueryStringParameter("orderid", orderId);
		httpUtils.send(HttpMethod.POST,
				"https://api.example:8080/hjIf/order/hjOrderDetail.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Gson gson = new Gson();
						try {
							// On a parse error the method returns early, leaving the empty
							// instance in place and every view untouched.
							hjOrderInfo = gson.fromJson(json, HJOrderInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							return;
						}
						if (hjOrderInfo == null) {// 订单详情没有取到
							// Gson returns null for an empty body, so the empty instance is
							// restored to keep onClick from reading through null.
							hjOrderInfo = new HJOrderInfo();
							return;
						}
						
						tvOrderId.setText(hjOrderInfo.getOrderid());
						tvUserMeetUp.setText(hjOrderInfo.getNickname() + "约见了你");
						tvTitle.setText("学习《" + hjOrderInfo.getTitle() + "》");
						tvName.setText(hjOrderInfo.getNickname());
						tvTime.setText(hjOrderInfo.getTime());
						tvPlace.setText(hjOrderInfo.getAddress());
						tvhjNum.setText(hjOrderInfo.getPid());
						tvUserTime.setText("[" + hjOrderInfo.getCreatetime()
								+ "]");
						// An avatar is loaded only for a non-null, non-empty address; otherwise
						// the layout's default image stays.
						if (hjOrderInfo.getImgaddr() != null
								&& !hjOrderInfo.getImgaddr().equals("")) {
							ImageLoader.getInstance().displayImage(
									hjOrderInfo.getImgaddr(), userImg,
									options);
						}
						//根据操作状态设置按钮背景
						if("".equals(hjOrderInfo.getOperators())|| hjOrderInfo.getOperators()==null){
							// With no operator state, the agree button gets the alternate
							// background drawable.
							tvArgee.setBackgroundResource(R.drawable.order_paid_postapply2);
						}
						// Any timehj other than the empty string, including null, hides the delay
						// label; INVISIBLE keeps its space in the layout.
						if(!"".equals(hjOrderInfo.getTimehj())){
							delay_time.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}
				});

		// The listeners are attached right after send returns, not inside the callback, so taps
		// work while the fetch is still pending.
		ivBack.setOnClickListener(this);
		tvArgee.setOnClickListener(this);
		delay_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			finish();
			break;
		case R.id.order_user_apply_argee:
			// Only this exact operators text triggers the meeting request; any other value,
			// including the empty default, shows a toast saying it is not yet meeting time.
			if("已与学员见面".equals(hjOrderInfo.getOperators())){
				postMeet(hjOrderInfo.getOrderid(),"https://api.example:8080/hjIf/order/hjHaveMeeted.do");
				// The screen closes without waiting for the reply; postMeet reports through the
				// application context, a broadcast and EventBus, not through this screen's views.
				finish();
			}else{
				Toast.makeText(this, "还未到约见时间", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.order_detail_delay:
			Intent in=new Intent(this,OrderDetailNewTime.class);
			Bundle extras=new Bundle();
			// HJOrderInfo travels as a Serializable extra, so it has to implement Serializable for
			// the bundle to accept it.
			extras.putSerializable("hjOrderInfo",hjOrderInfo);
			extras.putString("orderId",orderId);
			in.putExtras(extras);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 确认见面的网络请求
	 * @param orderId
	 * @param url
	 */
	private void postMeet(String orderId,String url) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject jo;
						try {
							jo = new JSONObject(json);
							// The flag is compared as the text "true"; any other value leaves no
							// visible trace and sends no notifications.
							String isOk = jo.getString("isOK");
							if ("true".equals(isOk)) {
								Toast.makeText(getApplicationContext(), "约见成功", Toast.LENGTH_SHORT).show();
								//发送广播
								Intent mNoFinishIntent = new Intent("nofinish_action");
								sendBroadcast(mNoFinishIntent);
								
								//通知订单状态已变化
								EventBusBean eventBusBean = new EventBusBean();
								eventBusBean.setMsg("1");
								EventBus.getDefault().post(eventBusBean);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures only print to standard output; the user gets no message.
						System.out.println(error);
					}
				});
	}
}
