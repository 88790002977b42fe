/*
 * Collects a refund request for one order. The order id arrives in the launching intent's extras.
 * The user picks a reason from a four-item sheet and types an explanation, and tapping apply posts
 * all three to the refund endpoint. The chosen reason is held only as the text of the reason
 * TextView, which initData reads when it builds the request, so the dialog and the request share
 * that view rather than a field. When the reply's success flag is "true", the screen broadcasts
 * "broadcast.action.zhifus" so other screens can react, then closes.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI:申请退款
 *
 */
public class ApplyMoneyActivity extends Activity implements OnClickListener {

	/**
	 * The fields below are bound by ViewUtils.inject from these annotation ids, so they stay null
	 * until onCreate calls inject after setContentView.
	 */
	@ViewInject(R.id.order_apply_ivBack)
	private ImageView ivBack;
	@ViewInject(R.id.order_paid_apply)
	private TextView tvApply;
	@ViewInject(R.id.order_paid_etReason)
	private EditText etReason;
	@ViewInject(R.id.order_apply_reason)
	private TextView tv_Reason;
	@ViewInject(R.id.order_apply_ll_select)
	private LinearLayout llSelect;
	private String orderId;
	private String et_Reason;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform refuses
		// window feature changes once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_apply_money);
		ViewUtils.inject(this);
		//订单id
		Intent in=getIntent();
		Bundle bundle=in.getExtras();
		// The launching intent must carry extras with an "orderId" string, since the bundle is
		// used without a check.
		orderId = bundle.getString("orderId");
		
		setListener();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		ivBack.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		llSelect.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_apply_ivBack:
			finish();
			break;
		case R.id.order_paid_apply:
			// Only the typed explanation is checked here; if it is empty, a toast asks for more
			// detail and no request is sent.
			if (TextUtils.isEmpty(etReason.getText().toString())) {
				Toast.makeText(this, "请补充说明", Toast.LENGTH_LONG).show();
			}else{
				//申请退款的网络请求 (原因, 说明)
				initData(orderId,etReason.getText().toString());
			}
			break;
		//退款原因的选择
		case  R.id.order_apply_ll_select:
			showDialog(tv_Reason);
			break;
		default:
			break;
		}
	}

	/**
	 *  选择理由
	 */
	private void showDialog(final TextView tvReason) {
		
		// Each sheet item writes its own label into the passed TextView and ignores the which
		// index; both cancel options are switched off on the builder.
		new CustomDialog(this).builder().setCancelable(false)
		.setCanceledOnTouchOutside(false)
				.addSheetItem("行家有事不能赴约",
						CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tvReason.setText("行家有事不能赴约");
							}
						})
				.addSheetItem("约错老师",
						CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tvReason.setText("约错老师");
							}
						})
				.addSheetItem("行家爽约",
						CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tvReason.setText("行家爽约");
							}
						})
				.addSheetItem("其他",
						CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tvReason.setText("其他");
							}
						})
				.show();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * 申请退款的网络请求
	 * @param orderId 订单id
	 * @param reasonmemo 申请退款说明
	 */
	private void initData(String orderId,String reasonmemo) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		// The reason is read from the TextView at send time, so it is whatever label the sheet
		// last wrote there, or the layout's initial text if none was picked.
		params.addBodyParameter("reason", tv_Reason.getText().toString());
		params.addBodyParameter("reasonmemo", reasonmemo);
		httpUtils.send(HttpMethod.POST,"https://api.example:8080/hjIf/pay/refund.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request shows the library's error message as given.
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// The flag is compared as the text "true"; for any other value the
							// server's "result" text is shown and the screen stays open for
							// another try.
							String success = jo.getString("success");
							if("true".equals(success)){
								Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
								// The broadcast goes out before finish, so receivers elsewhere in
								// the app learn that this order's refund was submitted.
								Intent i = new Intent("broadcast.action.zhifus");
								sendBroadcast(i);
								ApplyMoneyActivity.this.finish();
							}else{
								Toast.makeText(getApplicationContext(), jo.getString("result"), Toast.LENGTH_SHORT).show();
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
				});
		
	}
}
