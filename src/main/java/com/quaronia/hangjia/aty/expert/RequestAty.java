/*
 * Shows the status of the user's application to become an expert, and lets them apply again only
 * after a rejection. onCreate injects the views, sets up the title bar and fetches the status by
 * POST, using the userid held by MyApplication. The response fills in the record, status text and
 * reason, and decides whether the reapply view is visible. Tapping that view opens
 * BecomeExpertFragArty.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.setting.BecomeExpertFragArty;
import com.quaronia.hangjia.receive.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestAty extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_back)
	private LinearLayout titlebar_back;
	@ViewInject(R.id.titlebar_title)
	private TextView titlebar_title;
	@ViewInject(R.id.titlebar_ringt)
	private TextView titlebar_ringt;
	@ViewInject(R.id.request_text)
	private TextView request_text;
	@ViewInject(R.id.request_again)
	private TextView request_again;
	@ViewInject(R.id.request_reject)
	private TextView request_reject;
	@ViewInject(R.id.request_reason)
	private TextView request_reason;
	/**
	 * Starts as the "state" extra and is replaced by the server's applystatus once the response is
	 * parsed.
	 */
	private String applystatus;
	private String reason;
	private String statucontent;
	private String applyrecord;

	private void initTitleBar() {
		titlebar_title.setText("成为行家");
		titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clears the right-hand title bar text so no action shows there.
		titlebar_ringt.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_request);
		// Must come before initTitleBar and the listener below, since both use the injected views.
		ViewUtils.inject(this);
		initTitleBar();
		this.applystatus = getIntent().getStringExtra("state");
		// request_again is the only view registered with this activity as its listener, so onClick
		// does not check which view was clicked.
		this.request_again.setOnClickListener(this);
		initData();
	}

	/**
	 * <p>
	 * 获取申请状态并显示,已驳回时才可重新申请
	 * </p>
	 */
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("userid", ((MyApplication) getApplicationContext()).getAppData().getUserid());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/prof/isbecomehj.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONTokener jsonParser = new JSONTokener(json);
					// If the top-level value is not a JSON object, this cast throws
					// ClassCastException, which the JSONException handler does not catch.
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// getString throws JSONException when a key is missing; all four reads come
					// before any setText call, so no view is updated if any key is absent.
					applystatus = person.getString("applystatus");
					reason = person.getString("reason");
					statucontent = person.getString("statuscontent");
					applyrecord = person.getString("applyrecord");
					request_text.setText(applyrecord);
					request_reject.setText(statucontent);
					request_reason.setText(reason);
					// Approved or pending hides the reapply view and rejected shows it; any other
					// status leaves its visibility as set in the layout.
					if (!TextUtils.isEmpty(applystatus) && applystatus.equals("已通过")) {
						request_again.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(applystatus) && applystatus.equals("待审核")) {
						request_again.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(applystatus) && applystatus.equals("已驳回")) {
						request_again.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Starts the application screen without finishing this one.
		Intent intent = new Intent(RequestAty.this, BecomeExpertFragArty.class);
		startActivity(intent);
	}
}
