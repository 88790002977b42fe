/*
 * Shows the details of one meeting order passed in through the launching Intent and lets the user
 * end the session. onCreate injects the annotated views and reads the serialized HJOrderInfo under
 * key "user". setData then copies its fields into the labels and loads the avatar. Tapping the
 * agree view posts the order id to the finish endpoint and closes the screen. On a positive reply,
 * a toast, a broadcast and an EventBus post announce the result.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

public class OrderDetailMeeting extends Activity implements View.OnClickListener{
	@ViewInject(R.id.order_user_apply_ll_back)
	private LinearLayout ivBack;
	@ViewInject(R.id.order_user_apply_img)
	private ImageView userImg;
	@ViewInject(R.id.order_user_apply_title)
	private TextView tvTitle;
	@ViewInject(R.id.order_user_apply_userMeet)
	private TextView tvUserMeetUp;
	@ViewInject(R.id.order_user_apply_orderId)
	private TextView tvOrderId;
	@ViewInject(R.id.order_user_apply_userName)
	private TextView tvName;
	@ViewInject(R.id.order_user_apply_time)
	private TextView tvTime;
	@ViewInject(R.id.order_user_apply_place)
	private TextView tvPlace;
	@ViewInject(R.id.order_user_apply_tel)
	private TextView tvhjNum;
	@ViewInject(R.id.order_user_apply_orderTime)
	private TextView tvUserTime;
	@ViewInject(R.id.order_user_apply_argee)
	private TextView tvArgee;
	
	/**
	 * Set once in onCreate from the Intent extras and read unchecked by setData and onClick, so
	 * the launcher must put an HJOrderInfo under key "user".
	 */
	private HJOrderInfo hjOrderInfo;
	
	/**
	 * Used for every avatar load: images are cached in memory and on disk and decoded as RGB_565,
	 * two bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_order_detail_meeting);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		// getExtras() returns null when the Intent carries no extras, and the cast requires the
		// stored value to be an HJOrderInfo.
		hjOrderInfo=(HJOrderInfo) intent.getExtras().getSerializable("user");
		setData();
	}
	private void setData(){
		
		tvOrderId.setText( hjOrderInfo.getOrderid());
		tvUserMeetUp.setText( hjOrderInfo.getNickname()+"约见了你");
		tvTitle.setText("学习《"+ hjOrderInfo.getTitle()+"》");
		tvName.setText( hjOrderInfo.getNickname());
		tvTime.setText( hjOrderInfo.getTime());
		tvPlace.setText(hjOrderInfo.getAddress());
		tvhjNum.setText(hjOrderInfo.getPid());
		tvUserTime.setText("["+ hjOrderInfo.getCreatetime()+"]");
		// A null or empty address skips the load, so the layout's default image stays in place.
		if ( hjOrderInfo.getImgaddr()!=null && !hjOrderInfo.getImgaddr().equals("")) {
			ImageLoader.getInstance().displayImage( hjOrderInfo.getImgaddr(), userImg , options);
		}
		
		ivBack.setOnClickListener(this);
		tvArgee.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			finish();
			break;
		case R.id.order_user_apply_argee:
			// The request is asynchronous, so finish() below closes the screen before the reply
			// arrives; the outcome is reported only by the callback's toast, broadcast and event.
			postMeet(hjOrderInfo.getOrderid(), "https://www.server.example:8080/hjIf/order/hjFinished.do");
			finish();
			break;
		default:
			break;
		}
	}
	private void postMeet(String orderId,String url){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		// The order id travels as a query-string parameter even though the method is POST.
		params.addQueryStringParameter("orderid", orderId);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(json);
						// getString throws JSONException if isOK is absent, ending in the catch
						// below. org.json turns a boolean into its string form, so both
						// {"isOK":true} and {"isOK":"true"} pass the check.
						String isOK = jsonObject.getString("isOK");
						if ("true".equals(isOK)) {
							
							Toast.makeText(getApplicationContext(), "结束授课", Toast.LENGTH_SHORT).show();
							// The broadcast with this action and the EventBusBean with message "1"
							// both go out, so receivers on either channel hear that the order
							// ended. A reply whose isOK is not "true" gives the user no feedback.
							Intent intent2 = new Intent("nofinish_action");
							sendBroadcast(intent2);
							EventBusBean eventBusBean=new EventBusBean();
							eventBusBean.setMsg("1");
							EventBus.getDefault().post(eventBusBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Failures are only printed, and the screen has usually closed already, so the
					// user sees nothing.
					System.out.println(error);
				}
			});
	}
}
