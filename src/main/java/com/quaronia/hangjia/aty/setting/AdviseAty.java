/*
 * Collects feedback text from the user and posts it to a feedback endpoint, together with the app
 * version name, the fixed system type "android" and the device model. onCreate binds the views,
 * builds the title bar and wires the send button to onClick. onClick fills the four fields and
 * calls submit only when none of them is empty, and submit sends them as POST body parameters. On
 * success a toast is shown and the screen closes; on failure only a toast is shown and the typed
 * text stays.
 */
package com.quaronia.hangjia.aty.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.utilis.Tools;

/** 意见反馈页面 */
public class AdviseAty extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_title)
	private TextView titlebar_title;

	@ViewInject(R.id.titlebar_back)
	private LinearLayout titlebar_back;

	@ViewInject(R.id.titlebar_ringt)
	private TextView titlebar_ringt;
	
	@ViewInject(R.id.aty_advise_send)
	private TextView aty_advise_send;
	
	@ViewInject(R.id.aty_setting_advise_tv)
	private TextView aty_setting_advise_tv;
	/**
	 * Created in onCreate; the callbacks in submit and onDestroy use it, so it must exist before
	 * either of them runs.
	 */
	private MyToast myToast;// 自定义Toast
	
	 
	private String versionid ;//版本号 用来当作参数传递
	private String suggestspec;//反馈内容	用来当作参数传递
	private String versiontype ;//系统类型	用来当作参数传递
	private String phonetype ;	//手机型号 用来当作参数传递
	 
	/** 初始化页面上的标题 */
	private void initTitleBar() {
		titlebar_title.setText("意见反馈");
		
		titlebar_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Empties the right-hand title slot; nothing on this screen uses it.
		titlebar_ringt.setText("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_setting_advise);
		ViewUtils.inject(this);
		myToast = new MyToast(getApplicationContext());
		initTitleBar();
		
		aty_advise_send = (TextView)findViewById(R.id.aty_advise_send);
		aty_setting_advise_tv = (TextView)findViewById(R.id.aty_setting_advise_tv);

		aty_advise_send.setOnClickListener(this);
		 
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_advise_send:
			versionid = Tools.getAppVersionName(this);
			suggestspec = aty_setting_advise_tv.getText().toString();
			versiontype = "android";
			phonetype = android.os.Build.MODEL;
			// versiontype is set to a literal just above, so this check really stops on an empty
			// feedback text, version name or model. With an empty text, a tap does nothing and
			// shows no message.
			if (!TextUtils.isEmpty(versionid) && !TextUtils.isEmpty(suggestspec) && !TextUtils.isEmpty(versiontype) && !TextUtils.isEmpty(phonetype)) {
				submit();
			}
			break;
		}
	}

	private void submit() {
		// 上传到服务器
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionid", versionid);//版本号
		params.addBodyParameter("suggestspec", suggestspec);//内容
		params.addBodyParameter("versiontype", versiontype);//系统类型
		params.addBodyParameter("phonetype", phonetype);//手机型号
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example:8080/hjIf/prof/feedBack.do", params,
				new RequestCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						myToast.show("发送失败,请检查网络", Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(ResponseInfo arg0) {
						myToast.show("发送成功", Toast.LENGTH_LONG);
						// Closing only on success keeps the typed text on screen after a failure,
						// so the user can send it again.
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myToast.cancel();
	}


}
