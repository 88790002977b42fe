/*
 * Shows the signed-in user's profile header and routes taps on the settings rows to other screens.
 * When the view is built, a POST with the user id loads the profile into expertBean and fills the
 * avatar, nickname and phone views. Profile editing and advice are only reachable once expertBean
 * is non-null. The expert-status check posts separately and picks a screen from the reply. A
 * result from the profile screen replaces expertBean and refreshes the header.
 */
package com.quaronia.hangjia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.quaronia.hangjia.aty.expert.AboutAty;
import com.quaronia.hangjia.aty.expert.RequestAty;
import com.quaronia.hangjia.aty.setting.AdviseAty;
import com.quaronia.hangjia.aty.setting.BecomeExpertFragArty;
import com.quaronia.hangjia.aty.setting.PersonAty;
import com.quaronia.hangjia.aty.setting.SystemSetAty;
import com.quaronia.hangjia.bean.ExpertBean;
import com.quaronia.hangjia.receive.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingFragement extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.frag_setting_tv_shezhi)
	private TextView frag_setting_tv_shezhi;
	@ViewInject(R.id.frag_setting_iv_shezhi)
	private ImageView frag_setting_iv_shezhi;
	@ViewInject(R.id.frag_setting_headpic)
	private ImageView frag_setting_headpic;
	@ViewInject(R.id.frag_setting_nikename)
	private TextView frag_setting_nikename;
	@ViewInject(R.id.frag_setting_phonenumber)
	private TextView frag_setting_phonenumber;
	@ViewInject(R.id.frag_setting_person)
	private ImageView frag_setting_person;
	/**
	 * Decoded images are cached in memory and on disk as RGB_565 bitmaps, which use two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@ViewInject(R.id.frag_setting_rl_about)
	private RelativeLayout frag_setting_rl_about;
	@ViewInject(R.id.frag_setting_rl_help)
	private RelativeLayout frag_setting_rl_help;
	@ViewInject(R.id.frag_setting_become_expert)
	private RelativeLayout frag_setting_become_expert;
	@ViewInject(R.id.frag_setting_advise)
	private RelativeLayout frag_setting_advise;
	/**
	 * Stays null until the profile request succeeds, so the profile and advice taps do nothing
	 * before then or after a failed fetch.
	 */
	private ExpertBean expertBean;

	@Override
	public View initView() {
		View view = View.inflate(ctx, R.layout.frag_setting, null);
		// Injection fills the annotated fields from this view; the request callback and initData
		// both dereference them, so it must run before either.
		ViewUtils.inject(this, view);
		visitURL();
		return view;
	}
	private void visitURL() {
		
		// 创建xutils请求对象
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// The user id comes from the application-wide data object, so the request is posted for
		// whoever is currently signed in.
		param.addBodyParameter("userid", ((MyApplication)ctx.getApplicationContext()).getAppData().getUserid());
		// 开始访问网络
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example:8080/hjIf/user/getUser.do",
				param, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// An empty or null body leaves expertBean null and the header untouched; a
						// failed request likewise changes nothing.
						if (json != null && !"".equals(json)) {
							Gson gson = new Gson();
							expertBean = gson.fromJson(json, ExpertBean.class);
							setView(json);
							
						}
					}
				});
		
	}
	
	private void setView(String json){
		
			// An empty image address falls back to the bundled default portrait, so a previous
			// avatar is replaced rather than kept.
			if(expertBean.imgaddr!=null && !expertBean.imgaddr.equals("")){
				ImageLoader.getInstance().displayImage(expertBean.imgaddr,
						frag_setting_headpic, options);
			}else{
				frag_setting_headpic.setImageResource(R.drawable.head_portrait_default);
			}
			// Empty nickname or pid leaves whatever text the layout already shows.
			if(expertBean.nickname!=null && !expertBean.nickname.equals("")){
				frag_setting_nikename.setText(expertBean.nickname);
			}
			if(expertBean.pid!=null && !expertBean.pid.equals("")){
				frag_setting_phonenumber.setText(expertBean.pid);
			}
		
		
	}

	@Override
	public void initData() {
		// Both the settings text and its icon open the same system settings screen, so the two ids
		// share one branch behaviour below.
		frag_setting_tv_shezhi.setOnClickListener(this);
		frag_setting_iv_shezhi.setOnClickListener(this);
		frag_setting_person.setOnClickListener(this);
		frag_setting_rl_about.setOnClickListener(this);
		frag_setting_rl_help.setOnClickListener(this);
		frag_setting_become_expert.setOnClickListener(this);
		frag_setting_advise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The about and help rows open the same activity; each sets its own key to its name and
		// the other to empty, which is how that screen tells them apart.
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.frag_setting_advise:
			
			if (expertBean != null) {
				Intent intent = new Intent(getActivity(), AdviseAty.class);
				// Request code 2 is not matched in onActivityResult, so nothing here reacts to
				// this screen's result.
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.frag_setting_tv_shezhi:
			Intent intent1 = new Intent(getActivity(), SystemSetAty.class);
			startActivity(intent1);
			break;
		case R.id.frag_setting_iv_shezhi:
			Intent intent2 = new Intent(getActivity(), SystemSetAty.class);
			startActivity(intent2);
			break;
		case R.id.frag_setting_person:
			if (expertBean != null) {
				Intent intent3 = new Intent(getActivity(), PersonAty.class);
				intent3.putExtra("expertBean", expertBean);
				// Sends the loaded bean so the profile screen can edit it; the edited copy comes
				// back through onActivityResult under REQUEST_CODE.
				startActivityForResult(intent3, REQUEST_CODE);

			}
			break;
		case R.id.frag_setting_become_expert:
			become();
			break;
		case R.id.frag_setting_rl_about:
			Intent intent4=new Intent(getActivity(),AboutAty.class);
			bundle.putString("about", "about");
			bundle.putString("help", "");
			intent4.putExtras(bundle);
			startActivity(intent4);
			break;
		case R.id.frag_setting_rl_help:
			Intent intent5=new Intent(getActivity(),AboutAty.class);
			bundle.putString("help", "help");
			bundle.putString("about", "");
			intent5.putExtras(bundle);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether this user may apply to become an expert and opens the matching
	 * screen.
	 */
	private void become() {
		// 创建xutils请求对象
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("userid", ((MyApplication)ctx.getApplicationContext()).getAppData().getUserid());
		// 开始访问网络
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example:8080/hjIf/prof/isbecomehjNew.do", param,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ctx, "失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("TAG", json);
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							String result_code = person
									.getString("result_code");
							// result_code "1" opens the application form directly; "0" defers to
							// applystatus.
							if (result_code.equals("1")) {
								Intent intent = new Intent(getActivity(),
										BecomeExpertFragArty.class);
								startActivity(intent);
							} else if (result_code.equals("0")) {
								// getString throws when the key is missing, which the
								// JSONException catch below absorbs, so no screen opens.
								String applystatus = person
										.getString("applystatus");
								// Three statuses open the status screen with the status string
								// passed as "state"; the fourth reopens the application form; any
								// other value opens nothing.
								if (applystatus != null
										&& applystatus.equals("已通过")) {
									Intent intent = new Intent(getActivity(),
											RequestAty.class);
									intent.putExtra("state", applystatus);
									startActivity(intent);
								} else if (applystatus != null
										&& applystatus.equals("待审核")) {
									Intent intent = new Intent(getActivity(),
											RequestAty.class);
									intent.putExtra("state", applystatus);
									startActivity(intent);
								} else if (applystatus != null
										&& applystatus.equals("已驳回")) {
									Intent intent = new Intent(getActivity(),
											RequestAty.class);
									intent.putExtra("state", applystatus);
									startActivity(intent);
								} else if (applystatus != null
										&& applystatus.equals("未完成")) {
									Intent intent = new Intent(getActivity(),
											BecomeExpertFragArty.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e1) {
							// Malformed JSON is only logged, so the tap has no visible effect.
							e1.printStackTrace();
						}
					}
				});
	}
/**
 * Result code the profile screen must return for its edited bean to be applied here.
 */
final int RESULT_CODE=101;
final int REQUEST_CODE=1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE:
				// Replaces the bean with the edited copy; the extra must be present, because the
				// nickname check below reads a field of it.
				expertBean = (ExpertBean) data.getSerializableExtra(
						"expertBean");
				// An empty nickname keeps the current text instead of clearing it.
				if ("".equals(expertBean.nickname)
						|| expertBean.nickname == null) {
				} else {
					frag_setting_nikename
							.setText(expertBean.nickname);
				}
				// Unlike setView, an empty image address keeps the current avatar rather than
				// showing the default portrait.
				if (TextUtils.isEmpty(expertBean.imgaddr)) {
				} else {
					ImageLoader.getInstance().displayImage(
							expertBean.imgaddr, frag_setting_headpic,
							options);
				}
				break;
			default:
				break;
			}
		}
	}

}
