/*
 * Shows a newly requested order fetched from the server by id, and lets the user accept it or
 * propose another meeting place. onCreate reads only the order id string from the extras. setData
 * posts that id to the detail endpoint, parses the reply with Gson into hjOrderInfo and fills the
 * labels once it arrives. The click listeners are attached before any reply, so handlers must cope
 * with hjOrderInfo still being null. Accepting posts the id to the approval endpoint and closes
 * the screen. The new-place option hands the loaded HJOrderInfo to OrderDetailNewPlace.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class OrderDetailNewOrder extends Activity implements View.OnClickListener{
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
	@ViewInject(R.id.order_user_apply_setNew)
	private TextView createPlace;
	@ViewInject(R.id.order_user_apply_tv)
	private TextView order_user_apply_tv;
	/**
	 * Taken from the extras under "orderId". The accept action sends this value rather than
	 * hjOrderInfo, so accepting works even before the details load.
	 */
	private String orderId;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Stays null until the detail request returns parsable JSON; onClick checks it before starting
	 * the new-place screen.
	 */
	private HJOrderInfo hjOrderInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_apply);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Bundle.getString returns null when the key is absent.
		orderId=bundle.getString("orderId");
		setData();
	}
	private void setData(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
			// The call is asynchronous: setData goes on to register the listeners below and
			// returns. The views are filled later, inside onSuccess.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/order/hjOrderDetail.do", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
	
					Gson gson = new Gson();
					try {
						// A body that is not valid JSON for HJOrderInfo throws, leaves the field
						// unchanged and returns. fromJson can also return null, for example on an
						// empty body, which the check below catches.
						hjOrderInfo=gson.fromJson(json, HJOrderInfo.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
					if (hjOrderInfo == null) {// 订单详情没有取到
						return;
					}
					tvOrderId.setText( hjOrderInfo.getOrderid());
					tvUserMeetUp.setText( hjOrderInfo.getNickname()+"约见了你");
					tvTitle.setText("学习《"+ hjOrderInfo.getTitle()+"》");
					tvName.setText( hjOrderInfo.getNickname());
					tvTime.setText( hjOrderInfo.getTime());
					tvPlace.setText(hjOrderInfo.getAddress());
					tvhjNum.setText(hjOrderInfo.getPid());
					tvUserTime.setText(" ["+ hjOrderInfo.getCreatetime()+"]");
					// These prompts are set only after a successful load, so the new-place option
					// gets its text together with the order data.
					order_user_apply_tv.setText("如无法按学员提供的地点赴约请点击");
					createPlace.setText("创建新的约见地点");
					if ( hjOrderInfo.getImgaddr()!=null && !hjOrderInfo.getImgaddr().equals("")) {
						ImageLoader.getInstance().displayImage( hjOrderInfo.getImgaddr(), userImg , options);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println(error);
				}
			});
			
			
			// Registered before the reply arrives, which is why the new-place case below guards
			// against a null hjOrderInfo.
			ivBack.setOnClickListener(this);
			tvArgee.setOnClickListener(this);
			createPlace.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			finish();
			break;
		case R.id.order_user_apply_argee:
			// Sends the Intent's id and closes at once. The reply's toasts use the application
			// context, so they can still appear after this screen has finished.
			postMeet(orderId);
			finish();
			break;
		case R.id.order_user_apply_setNew:
			if (hjOrderInfo == null) {// 订单详情还没有取到
				break;
			}
			// The loaded details go serialized under "hjOrderInfo". This screen then finishes, so
			// going back from the new-place screen skips it.
			Intent intent2 = new Intent(this,OrderDetailNewPlace.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("hjOrderInfo", hjOrderInfo);
			intent2.putExtras(bundle);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
	private void postMeet(String orderId){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/order/hjApproveMeet.do", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(json);
						// Both keys must be present: a missing result_err throws before the code
						// is checked, so even a success reply without it shows nothing. For
						// example, {"result_code":"0","result_err":""} announces success, while
						// {"result_code":"2","result_err":"x"} shows x.
						String result_code = jsonObject.getString("result_code");
						String result_err = jsonObject.getString("result_err");
						
						if ("0".equals(result_code)) {
							Toast.makeText(getApplicationContext(), "约见成功", Toast.LENGTH_SHORT).show();
							EventBusBean eventBusBean=new EventBusBean();
							eventBusBean.setMsg("1");
							EventBus.getDefault().post(eventBusBean);
							// Besides the shared EventBusBean with message "1", a new-order
							// broadcast goes out for receivers of that action.
							Intent intent2 = new Intent("neworder_action");
							sendBroadcast(intent2);
						}else {
							Toast.makeText(getApplicationContext(),result_err, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Unlike the detail fetch, a failed approval also tells the user through a
					// toast.
					System.out.println(error);
					Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
				}
			});
	}
}
