/*
 * Builds the expert's "me" page. It loads the user's profile with a POST keyed by the userid
 * stored in the "psninfo" preferences, parses the JSON reply into expertBean, shows avatar,
 * nickname and pid, and saves the raw reply back into the same preferences under EXPERT_JSON.
 * Clicks on the page's rows open the settings, wallet, skill, about/help and feedback screens, and
 * the order-taking label opens a sheet that posts a begin or stop request keyed by hjid. initView
 * must run before any request because it sets sp and hjid. expertBean stays null until the profile
 * reply arrives, and the profile screen can send back an edited bean that refreshes nickname and
 * avatar.
 */
package com.quaronia.hangjia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quaronia.hangjia.aty.expert.HJPersonAty;
import com.quaronia.hangjia.aty.expert.MyPurseAty;
import com.quaronia.hangjia.aty.expert.SkillManageAty;
import com.quaronia.hangjia.aty.setting.AdviseAty;
import com.quaronia.hangjia.aty.setting.SystemSetAty;
import com.quaronia.hangjia.bean.ExpertBean;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener, onClick below, serves every clickable row and dispatches on the view id.
 */
public class ExpertFragement extends BaseFragment implements
		View.OnClickListener {
	@ViewInject(R.id.fra_expert_skill)
	private RelativeLayout fra_expert_skill;//技能管理
	@ViewInject(R.id.fra_expert_wallet)
	private RelativeLayout fra_expert_wallet;//钱包
	@ViewInject(R.id.frag_exper_about)
	private RelativeLayout frag_exper_about;
	@ViewInject(R.id.frag_setting_advise)
	private RelativeLayout frag_setting_advise;
	@ViewInject(R.id.frag_expert_rl_help)
	private RelativeLayout frag_expert_rl_help;// 规则帮助
	@ViewInject(R.id.frag_expert_nikename)
	private TextView frag_expert_nikename;// 昵称
	@ViewInject(R.id.frag_expert_person)
	private ImageView frag_expert_person;
	@ViewInject(R.id.frag_expert_headpic)
	private ImageView frag_expert_headpic;// 个人头像
	@ViewInject(R.id.frag_expert_phonenumber)
	private TextView frag_expert_phonenumber;// 电话号码
	@ViewInject(R.id.frag_expert_iv_shezhi)
	private ImageView frag_expert_iv_shezhi;// 设置
	@ViewInject(R.id.frag_expert_tv_shezhi)
	private TextView frag_expert_tv_shezhi;// 设置
	@ViewInject(R.id.frag_expert_goperson)
	private LinearLayout frag_expert_goperson;// 个人信息

	@ViewInject(R.id.frag_expert_jiedan)
	private TextView frag_expert_jiedan;// 接单
	
	/**
	 * Sent as the hjid parameter of the begin and stop order requests; it is read once from the
	 * application data in initView, so a later change there is not seen until the view is built
	 * again.
	 */
	private String hjid;
	/**
	 * Preferences named "psninfo"; setView writes the raw profile JSON through this handle.
	 */
	private SharedPreferences sp;
	/**
	 * Parsed profile; null until the first non-empty profile reply, and replaced by whatever bean
	 * the profile screen sends back.
	 */
	private ExpertBean expertBean;
	/**动态加载图片的形式**/
	private DisplayImageOptions options = new DisplayImageOptions.Builder()// 图片的显示参数
			.cacheInMemory( true )// 是否保存到内存中
			.cacheOnDisc( true )// 是否保存到磁盘中
			.bitmapConfig( Bitmap.Config.RGB_565 ).build();

	/**
	 * Result code the profile screen answers with when it returns an edited bean; onActivityResult
	 * reads the bean only for this code together with REQUEST_CODE.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;

	@Override
	public View initView() {
		// sp has to be set before visitURL runs, because its reply handler writes through it in
		// setView.
		sp = ctx.getSharedPreferences("psninfo", Context.MODE_PRIVATE);
		View view = View.inflate(ctx, R.layout.frag_expert, null);
		ViewUtils.inject(this, view);
		hjid = ((MyApplication)ctx.getApplicationContext()).getAppData().getHjid();
		// The request starts as soon as the view exists, and its reply arrives asynchronously
		// after initView has returned the view.
		visitURL();
		return view;
	}
	
	private void visitURL(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// The userid is read fresh from preferences, unlike hjid, which comes from the application
		// data.
		String userid = ctx.getSharedPreferences("psninfo", Context.MODE_PRIVATE).getString("userid", null);
		param.addBodyParameter("userid", userid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/user/getUser.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Null or empty bodies are ignored, which leaves the page fields at their layout
				// defaults and expertBean unchanged.
				if(result!=null && !"".equals(result)){
					Gson gson = new Gson();
					// Gson maps the reply's JSON fields onto ExpertBean; setView then reads
					// imgaddr, nickname and pid from it.
					expertBean = gson.fromJson(result, ExpertBean.class);
					setView(result);
				}
					
			}
		});
	}
	
	/**
	 * Each of the three fields updates its view only when it is non-null and non-empty, so a
	 * missing value keeps what the view showed before; the raw reply is saved in any case.
	 */
	private void setView(String result){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString( "EXPERT_JSON" ,result);
		
		if(expertBean.imgaddr!=null && !expertBean.imgaddr.equals("")){
			ImageLoader.getInstance().displayImage(expertBean.imgaddr,
					frag_expert_headpic, options); 
		}
		if(expertBean.nickname!=null && !expertBean.nickname.equals("")){
			frag_expert_nikename.setText(expertBean.nickname);
		}
		if(expertBean.pid!=null && !expertBean.pid.equals("")){
			frag_expert_phonenumber.setText(expertBean.pid);
		}
		// The edit is committed synchronously after the views are set, and the EXPERT_JSON entry
		// is overwritten on every successful profile load.
		editor.commit();
	}

	@Override
	public void initData() {
		frag_expert_tv_shezhi.setOnClickListener(this);
		frag_expert_iv_shezhi.setOnClickListener(this);
		frag_expert_goperson.setOnClickListener(this);
		frag_expert_person.setOnClickListener(this);
		fra_expert_wallet.setOnClickListener(this);
		frag_exper_about.setOnClickListener(this);
		fra_expert_skill.setOnClickListener(this);
		frag_expert_rl_help.setOnClickListener(this);
		frag_expert_jiedan.setOnClickListener(this);
		frag_setting_advise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One bundle serves both the about case and the help case. Each case puts both keys, one
		// set to its own name and the other empty, so AboutAty receives "about" and "help" either
		// way.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.frag_exper_about:// 关于
			Intent intentabout = new Intent(getActivity(), AboutAty.class);
			bundle.putString("about", "about");
			bundle.putString("help", "");
			intentabout.putExtras(bundle);
			startActivity(intentabout);
			break;
			
		case R.id.frag_expert_tv_shezhi:// 设置
			Intent intentset = new Intent(getActivity(), SystemSetAty.class);
			startActivity(intentset);
			break;
			
		case R.id.frag_expert_iv_shezhi:// 设置
			Intent intentset1 = new Intent(getActivity(), SystemSetAty.class);
			startActivity(intentset1);
			break;
			
		case R.id.frag_expert_goperson://个人信息
				// The profile screen gets the parsed bean as an extra, so this row does nothing
				// until the profile reply has arrived; the screen's answer comes back through
				// onActivityResult with REQUEST_CODE.
				if(expertBean!=null){
					Intent intentperson = new Intent(getActivity(), HJPersonAty.class);
					intentperson.putExtra("expertBean", expertBean);
					startActivityForResult(intentperson, REQUEST_CODE);
				}
			break;
			
		case R.id.frag_expert_jiedan:// 接单
			// The sheet can be closed only by picking one of its two items. Each item first sets
			// the label, with two trailing spaces, and then sends its request; only a network
			// failure sets the label back.
			new CustomDialog(ctx).builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("接单中", CustomDialog.SheetItemColor.Blue,
							new CustomDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									frag_expert_jiedan.setText("接单中  ");
									BeginOrder();
								}
							})
					.addSheetItem("暂不接单", CustomDialog.SheetItemColor.Blue,
							new CustomDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									frag_expert_jiedan.setText("暂不接单  ");
									StopOrder();
								}
							}).show();
			break;
			
		// A second view that opens the profile screen with the parsed bean, exactly like the
		// goperson row.
		case R.id.frag_expert_person :
			if(expertBean!=null){
				Intent intentperson1 = new Intent(getActivity(), HJPersonAty.class);
				intentperson1.putExtra("expertBean", expertBean);
				startActivityForResult(intentperson1, REQUEST_CODE);
			}
			break;
			
		case R.id.fra_expert_wallet://钱包
			Intent qianbao = new Intent(getActivity(), MyPurseAty.class);
			startActivity(qianbao);
			break;
			
		case R.id.frag_expert_rl_help://帮助
			Intent intenthelp = new Intent(getActivity(), AboutAty.class);
			bundle.putString("help", "help");
			bundle.putString("about", "");
			intenthelp.putExtras(bundle);
			startActivity(intenthelp);
			break;
			
		case R.id.fra_expert_skill://技能管理
			Intent intentskill = new Intent(getActivity(), SkillManageAty.class);
			startActivity(intentskill);
			break;
			
		case R.id.frag_setting_advise://意见反馈
			// Feedback also waits for the profile reply, although the bean itself is not passed
			// on.
			if(expertBean!=null){
				Intent intentAdvise = new Intent(getActivity(), AdviseAty.class);
				startActivityForResult(intentAdvise, 2);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult( int requestCode , int resultCode , Intent data ) {
		// Only the profile screen's answer is handled here. The returned bean replaces the loaded
		// one, and nickname and avatar are refreshed when non-empty, while the phone number view
		// is left as it was.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE ) {
			expertBean = ( ExpertBean ) data.getSerializableExtra( "expertBean" );
			if(!TextUtils.isEmpty(expertBean.nickname))
			frag_expert_nikename.setText(expertBean.nickname);
			if(!TextUtils.isEmpty(expertBean.imgaddr))
			ImageLoader.getInstance().displayImage(expertBean.imgaddr,
					frag_expert_headpic, options); 
		}
	}
	
	/**
	 * Posts hjid to begin taking orders. A network failure resets the label to "接单" and shows a
	 * network toast. A reply whose result_code is not "0" shows the server's result_err in a
	 * toast, and a body that is not JSON is only logged.
	 */
	private void BeginOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("hjid", hjid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/prof/beginsell.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				frag_expert_jiedan.setText("接单");// 服务器未改变接单状态
				Toast.makeText(ctx, "网络连接异常,请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject json;
				try {
					json = new JSONObject(result);
					if(!"0".equals(json.getString("result_code"))){
						Toast.makeText(ctx, json.getString("result_err"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Works like BeginOrder but posts to stop taking orders, with the same failure, error-code and
	 * parse handling.
	 */
	private void StopOrder(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("hjid", hjid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/prof/stopsell.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				frag_expert_jiedan.setText("接单");// 服务器未改变接单状态
				Toast.makeText(ctx, "网络连接异常,请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject json;
				try {
					json = new JSONObject(result);
					if(!"0".equals(json.getString("result_code"))){
						Toast.makeText(ctx, json.getString("result_err"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
