/*
 * Shows the user's wallet: balance, total income and total outgoing, fetched by a POST request
 * that carries the userid stored in the "psninfo" preferences. The tixian view opens TiXianAty
 * with that userid and the balance; when TiXianAty returns result code 101, the screen fetches the
 * figures again. The bank entry only shows a toast message. myPurseBean stays null until the first
 * non-empty successful response, and the tixian view ignores taps until then.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.MyPurseBean;
import com.quaronia.hangjia.utilis.MyToast;

public class MyPurseAty extends Activity implements View.OnClickListener {
	private MyPurseBean myPurseBean;
	private LinearLayout aty_mypurse_back;
	private TextView aty_mypurse_tixian;
	/**
	 * The result code TiXianAty must return for onActivityResult to refresh the figures.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	private LinearLayout aty_mypurse_bank;
	private TextView aty_mypurse_tv_purse;
	private TextView aty_mypurse_tv_income;
	private TextView aty_purse_tv_deposit;
	private MyToast myToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_mypurse);
		myToast = new MyToast(this);
		getView();
		visitRUL();
	}

	private void getView() {
		aty_mypurse_back = (LinearLayout) findViewById(R.id.aty_mypurse_back);
		aty_mypurse_back.setOnClickListener(this);
		aty_mypurse_bank = (LinearLayout) findViewById(R.id.aty_mypurse_bank);
		aty_mypurse_bank.setOnClickListener(this);
		aty_mypurse_tixian = (TextView) findViewById(R.id.aty_mypurse_tixian);
		aty_mypurse_tixian.setOnClickListener(this);
		aty_mypurse_tv_purse = (TextView) findViewById(R.id.aty_mypurse_tv_purse);
		aty_mypurse_tv_income = (TextView) findViewById(R.id.aty_mypurse_tv_income);
		aty_purse_tv_deposit = (TextView) findViewById(R.id.aty_purse_tv_deposit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_mypurse_back:
			finish();
			break;
		case R.id.aty_mypurse_bank:
			myToast.show("网络连接异常,请检查网络", 10);
			break;
		case R.id.aty_mypurse_tixian:
			// Before the first response, or after only empty ones, myPurseBean is null and the tap
			// does nothing.
			if (myPurseBean != null) {
				// A missing or empty balance shows the same network message as a failed request
				// instead of opening TiXianAty.
				if ("".equals(myPurseBean.balance)
						|| myPurseBean.balance == null) {
					myToast.show("网络连接异常,请检查网络", 10);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, TiXianAty.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", getSharedPreferences("psninfo", Context.MODE_PRIVATE).getString("userid", null));
					// String.valueOf accepts the balance whatever its type; for example, "35.50"
					// becomes 35.5. Text that is not a number throws NumberFormatException.
					bundle.putDouble("balance", Double.parseDouble(String.valueOf(myPurseBean.balance)));
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
			break;
		default:
			break;
		}
	}

	private void visitRUL() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		SharedPreferences sharedPreferences = getSharedPreferences("psninfo", Context.MODE_PRIVATE);
		// With no stored userid this is null, and null is what gets added as the body parameter.
		String userid = sharedPreferences.getString("userid", null);
		params.addBodyParameter("userid", userid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/user/mymoney.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						myToast.show("网络连接异常,请检查网络", 10);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						parseData(json);
					}
				});
	}

	protected void parseData(String json) {
		// A null or empty body leaves both the previous figures and myPurseBean untouched.
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			myPurseBean = gson.fromJson(json, MyPurseBean.class);
			// Each amount is shown as received, with a ¥ prefix; for example, a balance of 35.5
			// shows as "¥35.5".
			aty_mypurse_tv_purse.setText("¥" + myPurseBean.balance);
			aty_mypurse_tv_income.setText("¥" + myPurseBean.totalin);
			aty_purse_tv_deposit.setText("¥" + myPurseBean.totalout);
		}
	}

	@Override
	public void onActivityResult(int requestCode,
	                             int resultCode,
	                             Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CODE) {
				// Fetches again so the figures reflect what TiXianAty did.
				visitRUL();
			}
		}
	}
}
