/*
 * Shows one incoming meeting request, passed in as a serialized HJOrderInfo, and lets the user
 * accept it. onCreate reads the "user" extra, and setData fills the views and wires the back and
 * agree buttons. Agreeing calls postMeet with the order id and closes the screen at once, without
 * waiting for the reply. If the reply's "isOK" field reads "true", a success toast is shown and a
 * broadcast with action hj_needApprovel_action is sent so receivers elsewhere can react. Any other
 * reply or a network failure shows a failure toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserApplyActivity extends Activity implements View.OnClickListener{

    @ViewInject(R.id.order_user_apply_ll_back)
    private LinearLayout ivBack;
    @ViewInject(R.id.order_user_apply_userName)
    private TextView tvName ;
    @ViewInject(R.id.order_user_apply_img)
    private ImageView userImg;
    @ViewInject(R.id.order_user_apply_userMeet)
    private TextView tvUserMeetUp;
    @ViewInject(R.id.order_user_apply_title)
    private TextView tvTitle;
    @ViewInject(R.id.order_user_apply_place)
    private TextView tvPlace;
    @ViewInject(R.id.order_user_apply_time)
    private TextView tvTime;
    @ViewInject(R.id.order_user_apply_orderId)
    private TextView tvOrderId;
    @ViewInject(R.id.order_user_apply_argee)
    private TextView tvArgee;
    @ViewInject(R.id.order_user_apply_setNew)
    private TextView tvSetNew;
    
    /**
     * Order shown on this screen. It is set once in onCreate and then read by setData and by the
     * agree click.
     */
    private HJOrderInfo hjOrderInfo;
    /**
     * Action of the broadcast sent after a successful approval; receivers must register for this
     * exact string.
     */
    public static final String hj_needApprovel_action = "broadcast.action";
    /**
     * Options shared by each avatar load: memory and disk caching, and RGB_565 bitmaps, which use
     * half the memory of ARGB_8888.
     */
    private DisplayImageOptions options= new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_apply);
		ViewUtils.inject(this);
		Intent i =getIntent();
		Bundle b= i.getExtras();
		// Expects the launching intent to carry extras holding a serializable HJOrderInfo under
		// the key "user"; without extras, b is null here.
		hjOrderInfo = (HJOrderInfo) b.getSerializable("user");
		setData();
	}

	private void setData() {
		tvOrderId.setText(hjOrderInfo.getOrderid());
		tvUserMeetUp.setText(hjOrderInfo.getNickname()+"约见了你");
		tvTitle.setText("想要学习["+hjOrderInfo.getTitle()+"]");
		tvName.setText(hjOrderInfo.getNickname());
		tvTime.setText(hjOrderInfo.getTime());
		tvPlace.setText(hjOrderInfo.getAddress());
		// Skips the image load when the address is null or empty, so the layout's own image stays
		// in place.
		if(hjOrderInfo.getImgaddr()!=null && ! hjOrderInfo.getImgaddr().equals("")){
		    ImageLoader.getInstance().displayImage(hjOrderInfo.getImgaddr(), userImg,options);
		}
		// Only back and agree get this listener; tvSetNew is given none here.
		ivBack.setOnClickListener(this);
		tvArgee.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			this.finish();
			break;
		case R.id.order_user_apply_argee:
			postMeet(hjOrderInfo.getOrderid());
			// The request is already queued when the screen closes; the callback shows its toasts
			// through the application context rather than this activity.
			this.finish();
			break;
		}
	}
	
	   private void postMeet(String orderId){
	    	HttpUtils httpUtils = new HttpUtils();
	        RequestParams params = new RequestParams();
	        // The order id is sent as a query-string parameter even though the method is POST.
	        params.addQueryStringParameter("orderid", orderId);
	        httpUtils.send(
	                HttpRequest.HttpMethod.POST,
	                "https://www.meetup-service.example:8080/hjIf/order/hjApproveMeet.do",
	                params,
	                new RequestCallBack<String>(){
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                        String json = responseInfo.result;
	                        try {
	                            JSONObject jsons = new JSONObject(json);
	                            // getString throws JSONException when "isOK" is missing; the catch
	                            // below only prints the trace, so no toast appears in that case.
	                            String result = jsons.getString("isOK");
	                            // Compares with the string "true"; JSONObject.getString also turns
	                            // a JSON boolean true into "true", so both forms count as success.
	                            if ("true".equals(result)) {
	                                Toast.makeText(getApplicationContext(), "约见成功", Toast.LENGTH_SHORT).show();
	                                 //自定义intent
	                                Intent intent = new Intent(hj_needApprovel_action);
	                                //携带数据
	                                intent.putExtra("data", "yes i am data");
	                                //发送广播
	                                UserApplyActivity.this.sendBroadcast(intent);
	                                                
	                            } else {
	                                Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
	                            }
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	  // Writes the exception to standard output before showing the failure
	                    	  // toast.
	                    	  System.out.println(error);
	                    	Toast.makeText(getApplicationContext(), "约见失败", Toast.LENGTH_SHORT).show();
	                    }
	                }
	        );
	    
	  }
}
