/*
 * Runs the same phone and SMS-code login screen with a different control flow. Tapping the code
 * text reads the phone field, posts it to the server, starts a 60-second countdown and sets flag.
 * The JSON reply is parsed into phoneNumBean, and codes found in incoming SMS bodies are copied
 * into the input field through the handler. A login tap acts only once a reply exists, the phone
 * text is non-empty, flag is set and the agreement box is ticked. text() then compares the typed
 * code with the returned one; a match either stores the user info and closes, or stores the number
 * and opens HeadPicAty.
 */
package com.quaronia.hangjia.aty.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.PhoneNumBean;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.view.MyCustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginAty2 extends Activity {
	private MyApplication myapp;
	/** 获取验证码 */
	private TextView aty_login_tv_code;
	/** 获取验证码的线条框 */
	private LinearLayout aty_login_ly_code;
	private EditText aty_login_et_phone;
	/** 本次登录与服务协议的勾 */
	private CheckBox aty_login_ckb;
	private LinearLayout aty_login_ly_login;
	/** 输入验证码，后面自动识别过来验证码 */
	private EditText aty_login_et_input;
	/** 本次登录与服务协议 */
	private TextView aty_login_tv_clause;
	private PhoneNumBean phoneNumBean;
	private String phoneNum;
	private String code;

	private TextView aty_login_et_login;
	/**
	 * Result of the last comparison made in text().
	 */
	private boolean verify;
	/**
	 * isexist copied from the reply by text().
	 */
	private String isexit;
	/**
	 * Set once a code has been requested; the login listener refuses to proceed until then.
	 */
	private boolean flag = false;
	private TimeCount time;

	private Handler handler;
	private String strContent;
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	/** 短信广播过滤器，优先级最大 */
	private IntentFilter filter2;
	/** 接收者 */
	private BroadcastReceiver smsReceiver;
	public static final int MSG_RECEIVED_CODE = 1;
	public static LoginAty2 instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		myapp = (MyApplication) this.getApplication();
		instance = this;
		// A 60-second countdown (the constructor scales 6000 by ten) that ticks every second.
		time = new TimeCount(6000, 1000);
		aty_login_tv_code = (TextView) findViewById(R.id.aty_login_tv_code);
		aty_login_et_phone = (EditText) findViewById(R.id.aty_login_et_phone);
		aty_login_ckb = (CheckBox) findViewById(R.id.aty_login_ckb);
		aty_login_ly_login = (LinearLayout) findViewById(R.id.aty_login_ly_login);
		aty_login_ly_login.setOnClickListener(new LoginListener());
		aty_login_et_input = (EditText) findViewById(R.id.aty_login_et_input);
		aty_login_tv_clause = (TextView) findViewById(R.id.aty_login_tv_clause);
		aty_login_tv_clause.setOnClickListener(new ClauseListener());

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Fills the code field; no text watcher is attached here, so nothing else reacts
				// until login is pressed.
				aty_login_et_input.setText(strContent);
			}

		};
		// 收取信息
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each PDU is parsed separately, so for a multipart SMS the last part holding a
				// code wins.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					// 发送短信的手机号码
					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);
					// 通过过滤短信号码from，来判断是否为有用短信，当然，这里略去
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							// 根据传过来的短信信息msg，来执行相应的操作
							strContent = code;
							handler.sendEmptyMessage(MSG_RECEIVED_CODE);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter2);

		// The code text itself acts as the request button and sends whatever trimmed text is in
		// the phone field.
		aty_login_tv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNum = aty_login_et_phone.getText().toString().trim();
				initData();
				time.start();
				// flag is set as soon as the request is sent, not when the reply arrives.
				flag = true;
			}
		});
	}

	/**
	 * Posts asynchronously; onSuccess overwrites phoneNumBean, and onFailure leaves it unchanged.
	 */
	public void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNum", phoneNum);
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.app-server.example:8080/hjIf/util/sendmessage.do",
						params, new RequestCallBack<String>() {
							public void onFailure(HttpException error,
									String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								Gson gson = new Gson();
								phoneNumBean = gson.fromJson(json,
										PhoneNumBean.class);
							}

						});
	}

	private class ClauseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyCustomDialog myCustomDialog = new MyCustomDialog(LoginAty2.this,
					aty_login_ckb, new MyCustomDialog.OnCustomDialogListener() {

					});
			myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myCustomDialog.show();
		}

	}

	/**
	 * Reads and trims the code field. For non-empty input it compares it with the reply's code,
	 * records verify and isexit, and returns whether they matched. Empty input returns false
	 * without reading phoneNumBean.
	 */
	private boolean text() {
		boolean text = false;
		code = aty_login_et_input.getText().toString().trim();
		if (!"".equals(code) && code != null) {
			verify = phoneNumBean.code.equals(code);

			isexit = phoneNumBean.isexist;
			if (verify) {
				text = true;
			}

			return text;
		} else {
			return text;
		}

	}

	private class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Until a reply arrives, a tap does nothing at all, not even a toast.
			if (phoneNumBean != null) {
				// phoneNum is set only by the code button, so once a reply exists it holds the
				// number that was sent.
				if ("".equals(phoneNum)) {
					Toast.makeText(getApplication(), "请输入手机号!",
							Toast.LENGTH_SHORT).show();
				} else if (flag && aty_login_ckb.isChecked()) {
					if (text()) {
						if (phoneNumBean.isexist.equals("true")) {
							// 信息全，跳到主页
							((MyApplication) getApplication()).getAppData()
									.setData(phoneNum,
											phoneNumBean.userinfo.nickname,
											phoneNumBean.userinfo.imgaddr,
											phoneNumBean.userinfo.id,
											phoneNumBean.userinfo.hjid);
							finish();
						} else {
							// 信息不全，跳到填写资料界面
							((MyApplication) getApplication()).getAppData()
									.setPhoneNum(phoneNum);
							Intent intent = new Intent(LoginAty2.this,
									HeadPicAty.class);
							startActivity(intent);
							finish();
						}

					} else {
						Toast.makeText(LoginAty2.this, "验证码不正确",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A missing request or an unticked box reports the same wrong-code message as
					// a bad code.
					Toast.makeText(LoginAty2.this, "验证码不正确",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 验证手机号，输入的phoneNum是不是合乎标准
	 */
	public boolean isMobileNO(String phoneNum) {
		// Accepts 11-digit numbers beginning with 13, with 15 followed by a digit other than 4, or
		// with 18 followed by 0, 3 or 5–9; e.g. 15812345678 passes and 15412345678 fails.
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,3,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}

	/**
	 * 正则表达式匹配 内容：3443
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			// Returns the first qualifying four-digit run.
			return matcher.group();
		}
		return null;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// Scales the total by ten before passing it on.
			super(millisInFuture * 10, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			aty_login_tv_code.setText("重新验证");
			// The countdown toggles the code TextView itself, since that is the clickable request
			// view in this screen.
			aty_login_tv_code.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			aty_login_tv_code.setClickable(false);
			// Integer division shows whole seconds remaining.
			aty_login_tv_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver from onCreate.
		unregisterReceiver(smsReceiver);
	}

}
