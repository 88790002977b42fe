/*
 * Shows an order passed in the intent and lets the user type a new meeting place, then sends it to
 * the server in two chained requests. A tap on the confirm view runs createNewPlace, which posts
 * the order id and place. Only when that reply carries result_code "0" does it call postMeet,
 * which posts the order id again to approve the meeting. On approval it shows a toast, posts an
 * EventBusBean with msg "1" and broadcasts "neworder_action". Both requests run asynchronously, so
 * the screen closes before either reply arrives.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.utilis.EventBusBean;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailNewPlace extends Activity implements View.OnClickListener {

	@ViewInject(R.id.order_user_apply_title)
	private TextView tvTitle;
	@ViewInject(R.id.order_user_apply_userMeet)
	private TextView tvUserMeetUp;
	@ViewInject(R.id.order_user_apply_orderTime)
	private TextView tvUserTime;
	@ViewInject(R.id.order_user_apply_orderId)
	private TextView tvOrderId;
	@ViewInject(R.id.order_user_apply_img)
	private ImageView userImg;
	@ViewInject(R.id.order_user_apply_userName)
	private TextView tvName;
	@ViewInject(R.id.order_user_apply_tel)
	private TextView tvhjNum;
	@ViewInject(R.id.aty_appointment_time)
	private EditText et_new_place;
	@ViewInject(R.id.order_user_apply_time)
	private TextView tvTime;
	@ViewInject(R.id.order_user_apply_argee)
	private TextView tvArgee;
	@ViewInject(R.id.order_user_apply_ll_back)
	private LinearLayout ivBack;
	@ViewInject(R.id.order_detail_time_palce)
	private TextView tvTime_Place;
	private HJOrderInfo hjOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_order_detail_newplace);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// The starting intent must carry a serializable HJOrderInfo under "hjOrderInfo", because
		// setData reads it without a null check.
		hjOrderInfo = (HJOrderInfo) intent.getExtras().getSerializable("hjOrderInfo");
		setData();
	}

	/**
	 * Copies the order fields into the injected views, so it must run after ViewUtils.inject has
	 * filled them. In this screen the time line shows the original meeting time from getTime.
	 */
	private void setData() {
		tvTime_Place.setText("约见时间：");
		tvOrderId.setText(hjOrderInfo.getOrderid());
		tvUserMeetUp.setText(hjOrderInfo.getNickname() + "约见了你");
		tvTitle.setText("学习《" + hjOrderInfo.getTitle() + "》");
		tvName.setText(hjOrderInfo.getNickname());
		tvTime.setText(hjOrderInfo.getTime());
		tvhjNum.setText(hjOrderInfo.getPid());
		tvUserTime.setText("[" + hjOrderInfo.getCreatetime() + "]");
		// The avatar is loaded only for a non-null, non-empty address. Otherwise userImg keeps
		// whatever the layout gives it.
		if (!(hjOrderInfo.getImgaddr() == null || hjOrderInfo.getImgaddr().equals(""))) {
			ImageLoader.getInstance().displayImage(hjOrderInfo.getImgaddr(), userImg, options);
		}
		ivBack.setOnClickListener(this);
		tvArgee.setOnClickListener(this);

	}

	/**
	 * A field initializer runs before onCreate, so options is already built when setData uses it.
	 * RGB_565 stores 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			finish();
			break;
		case R.id.order_user_apply_argee:
			// TextUtils.isEmpty only checks for length zero, so a place made only of spaces is
			// accepted and sent.
			if (TextUtils.isEmpty(et_new_place.getText().toString())) {
				Toast.makeText(this, "请输入新的约见地点", Toast.LENGTH_SHORT).show();
			} else {
				// The request is asynchronous and finish() follows at once. Its callbacks show
				// toasts through the application context rather than this activity.
				createNewPlace(hjOrderInfo.getOrderid(), et_new_place.getText().toString());
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 应邀约会后重新定约见地点
	 */
	private void createNewPlace(final String orderId, String addresshj) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
		params.addQueryStringParameter("addresshj", addresshj);
		// orderid and addresshj go in the query string of a POST.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example:8080/hjIf/order/createorderaddr.do",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				try {
					JSONObject obj = new JSONObject(json);
					String result_code = obj.getString("result_code");
					// Any code other than "0" ends the flow silently. A missing "result_code" key
					// makes getString throw, and that JSONException is only printed.
					if ("0".equals(result_code)) {
						postMeet(orderId);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error);
				Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 邀场人确定约见
	 */
	private void postMeet(String orderId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params2 = new RequestParams();
		params2.addQueryStringParameter("orderid", orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example:8080/hjIf/order/hjApproveMeet.do",
				params2, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				try {
					JSONObject obj = new JSONObject(json);
					String isOk = obj.getString("isOK");
					// Success is the string "true" under "isOK", which is a different key and
					// format from the "result_code" used by the first call.
					if ("true".equals(isOk)) {
						Toast.makeText(getApplicationContext(), "约见成功", Toast.LENGTH_SHORT).show();
						EventBusBean eventBusBean = new EventBusBean();
						eventBusBean.setMsg("1");
						// Subscribers get an EventBusBean whose msg is "1", while receivers
						// registered for "neworder_action" get the broadcast below.
						EventBus.getDefault().post(eventBusBean);
						Intent intent = new Intent("neworder_action");
						sendBroadcast(intent);
					} else {
						Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error);
				Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
