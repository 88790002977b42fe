/*
 * Drives a login screen where the user enters a phone number and an SMS code. Typing a valid
 * number while the agreement box is ticked enables the code button. Pressing it posts the number
 * to the server, parses the JSON reply into phoneNumBean, and starts a 60-second countdown that
 * keeps the button disabled. The code field is filled by typing or by the SMS receiver through the
 * handler, and it enables login once it holds four characters and the reply carries a code. Login
 * compares the two codes, then either stores the returned user info in the application and closes,
 * or stores only the number and opens HeadPicAty.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.quaronia.hangjia.bean.PhoneNumBean;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.view.MyCustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginAty extends Activity implements View.OnClickListener{
	/** 计时器 */
	private TimeCount time;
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
	/**
	 * Trimmed text of the phone field, refreshed by phoneWatcher on every edit and sent as the
	 * phoneNum body parameter by initData.
	 */
	private String phoneNum;
	/**
	 * Parsed server reply from initData: null until the first request succeeds, and replaced on
	 * each later success. Its code field is what the typed code is compared with.
	 */
	private PhoneNumBean phoneNumBean;
	/**
	 * Trimmed contents of the code field, refreshed by watcher on each edit.
	 */
	private String code;
	/** 要使用Toast提示消息，定义一个Toast显示 */
	private MyToast myToast;
	
	/**
	 * Matches a run of exactly four digits with no digit on either side; e.g. "code 3443 ok"
	 * yields 3443, while "123456" yields nothing.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	private Handler handler;
	/**
	 * Last code pulled from an SMS, written by the receiver and read by the handler.
	 */
	private String strContent;
	/** 短信广播过滤器，优先级最大 */
	private IntentFilter filter2;
	/** 接收者 */
	private BroadcastReceiver smsReceiver;
	public static LoginAty instance = null;
	/**
	 * Message code posted by the receiver; the handler does not check it and always copies
	 * strContent.
	 */
	public static final int MSG_RECEIVED_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		instance = this;
		myToast = new MyToast(this);
		// TimeCount multiplies the total by ten, so this runs for 60000 ms with a tick every 1000
		// ms.
		time = new TimeCount(6000, 1000);
		
		aty_login_tv_code = (TextView) findViewById(R.id.aty_login_tv_code);
		aty_login_ly_code = (LinearLayout) findViewById(R.id.aty_login_ly_code);
		aty_login_ly_code.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it; the button
		// stays off until phoneWatcher sees a valid number.
		aty_login_ly_code.setClickable(false);
		aty_login_et_phone = (EditText) findViewById(R.id.aty_login_et_phone);
		aty_login_et_phone.addTextChangedListener(phoneWatcher);
		aty_login_ckb = (CheckBox) findViewById(R.id.aty_login_ckb);
		aty_login_ckb.setOnClickListener(this);
		aty_login_ly_login = (LinearLayout) findViewById(R.id.aty_login_ly_login);
		aty_login_ly_login.setOnClickListener(this);
		// Same ordering as above; login is enabled later by watcher or by the checkbox branch of
		// onClick.
		aty_login_ly_login.setClickable(false);
		aty_login_et_input = (EditText) findViewById(R.id.aty_login_et_input);
		aty_login_et_input.addTextChangedListener(watcher);
		aty_login_tv_clause = (TextView) findViewById(R.id.aty_login_tv_clause);
		aty_login_tv_clause.setOnClickListener(this);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Setting the text fires watcher, so an auto-filled code updates code and the
				// login button the same way typing does.
				aty_login_et_input.setText(strContent);
			}
			
		};
		// 收取信息
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority asks to be among the first receivers of the SMS broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A long or multipart SMS arrives as several PDUs, and each is parsed on its own;
				// if more than one part holds a code, the last one found ends up in the field.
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
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(smsReceiver, filter2);
	}
	
	/**
	 * Sends the code request asynchronously, so the result reaches phoneNumBean only later. A
	 * failure leaves phoneNumBean as it was.
	 */
	public void initData(){
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phoneNum", phoneNum);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://www.app-server.example:8080/hjIf/util/sendmessage.do",params,
						new RequestCallBack<String>() {
							public void onFailure(HttpException error, String msg) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								Gson gson = new Gson();
								phoneNumBean = gson.fromJson(json, PhoneNumBean.class);
							}

						});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.aty_login_ly_code:
			// The box must still be ticked at click time. A valid number with an unticked box does
			// nothing, and an invalid number shows a toast.
			if(isMobileNO(phoneNum) && aty_login_ckb.isChecked())
			{
				//获取验证码
				initData();
				time.start();
			}else if(isMobileNO(phoneNum) && !aty_login_ckb.isChecked()){
			}else{
				myToast.show("请输入正确的手机号！",10);
			}
			break;
		case R.id.aty_login_ly_login:
			// phoneNumBean.code is the code the server returned for this number; matching it
			// against the typed text decides the login.
			if(phoneNumBean.code.equals(code)){
				// isexist is compared as the string "true"; any other value sends the user on to
				// complete a profile.
				if(phoneNumBean.isexist.equals("true")){
					//信息全，跳到主页
					((MyApplication)getApplication()).getAppData().setData(phoneNum, phoneNumBean.userinfo.nickname, phoneNumBean.userinfo.imgaddr,phoneNumBean.userinfo.id,phoneNumBean.userinfo.hjid);
					finish();
				}else{
					//信息不全，跳到填写资料界面
					((MyApplication)getApplication()).getAppData().setPhoneNum(phoneNum);
					Intent intent = new Intent(this,HeadPicAty.class);
					startActivity(intent);
					finish();
				}
			}else{
				myToast.show("验证码不正确",10);
			}
			break;
		case R.id.aty_login_ckb:
			if(isMobileNO(phoneNum) && aty_login_ckb.isChecked())
			{
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2);
				aty_login_ly_code.setClickable(true);
			}else if(isMobileNO(phoneNum) && !aty_login_ckb.isChecked()){
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2_up);
				aty_login_ly_code.setClickable(false);
			}else{
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2_up);
				aty_login_ly_code.setClickable(false);
			}
			// Login state is refreshed here only once a server reply exists; unlike watcher, this
			// branch does not check the code length.
			if(phoneNumBean!=null){
				if(!TextUtils.isEmpty(phoneNumBean.code) && aty_login_ckb.isChecked()){
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2);
					aty_login_ly_login.setClickable(true);
				}else if(!TextUtils.isEmpty(phoneNumBean.code) && !aty_login_ckb.isChecked()){
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2_up);
					aty_login_ly_login.setClickable(false);
				}else{
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2_up);
					aty_login_ly_login.setClickable(false);
				}
			}
			break;
		case R.id.aty_login_tv_clause:	
			// Hands the agreement checkbox to the dialog, which is shown without a title bar.
			MyCustomDialog myCustomDialog = new MyCustomDialog(this, aty_login_ckb, new MyCustomDialog.OnCustomDialogListener() {
				
			});
			myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myCustomDialog.show();
			break;
		}
	}
	/**
	 * 验证手机号输入框中的号码是否合乎标准（参数未使用）
	 */
	public boolean isMobileNO(String phoneNum) {
		String p = aty_login_et_phone.getText().toString().trim();
		// Accepts 11 digits starting with 13, 14, 15, 17 or 18; e.g. 13812345678 passes, while
		// 12345678901 or a 10-digit number fails.
		Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(p);
		return matcher.matches();
	}
	
	// 监听验证码输入框，判断是否可以点击登录
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			code = aty_login_et_input.getText().toString().trim();
			if(phoneNumBean!=null){
				// Login is enabled when the reply carries a code, the box is ticked and exactly
				// four characters are entered; e.g. "344" keeps it disabled.
				if (!TextUtils.isEmpty(phoneNumBean.code) && aty_login_ckb.isChecked() && code.length()==4) {
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2);
					aty_login_ly_login.setClickable(true);
				} else if(!TextUtils.isEmpty(phoneNumBean.code) && !aty_login_ckb.isChecked()){
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2_up);
					aty_login_ly_login.setClickable(false);
				}else{
					aty_login_ly_login.setBackgroundResource(R.drawable.bg_login2_up);
					aty_login_ly_login.setClickable(false);
				}
			}	
		}
 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
 
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
 
	// 监听手机输入框，判断是否可以点击“获取验证码”
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			phoneNum = aty_login_et_phone.getText().toString().trim();
			// Both conditions are rechecked on every edit, so deleting a digit disables the button
			// again.
			if (isMobileNO(phoneNum) && aty_login_ckb.isChecked()) {
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2);
				aty_login_ly_code.setClickable(true);
			} else if(isMobileNO(phoneNum) && !aty_login_ckb.isChecked()){
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2_up);
				aty_login_ly_code.setClickable(false);
			}else{
				aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2_up);
				aty_login_ly_code.setClickable(false);
			}	
		}
 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
 
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 正则表达式匹配 内容：3443
	 */
	private String patternCode(String patternContent) {
		// Null or empty bodies yield null, which the receiver skips.
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		// find takes the first qualifying run, so "1234 or 5678" gives 1234.
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// The total is scaled by ten, so 6000 becomes 60000 ms.
			super(millisInFuture * 10, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
 
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button so another code can be requested.
			aty_login_tv_code.setText("重新验证");
			aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2);
			aty_login_ly_code.setClickable(true);
		}
 
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			aty_login_ly_code.setBackgroundResource(R.drawable.bg_login2_up);
			aty_login_ly_code.setClickable(false);
			// Integer division shows whole seconds; e.g. 59400 ms left displays 59.
			aty_login_tv_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate; the toast is cancelled as well.
		unregisterReceiver(smsReceiver);
		myToast.cancel();
		super.onDestroy();
	}
}
