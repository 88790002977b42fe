/*
 * Shows a meeting-request screen for an expert's skills and submits the request to the server. The
 * launching intent supplies the expert as JSON plus the chosen skill index, lock flag and fixed
 * place. Skills sit in a horizontal pager; selecting a page swaps skill id, price text and place
 * state, then fetches that skill's bookable times again. Times are picked in a dialog whose pager
 * holds one Timepager per parsed entry, and a slot is copied back only when it is marked
 * clickable. Confirming checks three fields, has the server approve the time, and only on result
 * code "0" posts the order.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.ExpertinfoBean;
import com.quaronia.hangjia.bean.SelecttimesBean;
import com.quaronia.hangjia.dialog.MyDialog;
import com.quaronia.hangjia.pager.BasePager2;
import com.quaronia.hangjia.pager.Timepager;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.view.MyViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppointmentAty2 extends Activity implements View.OnClickListener {

	@ViewInject(R.id.aty_skillinfo_iv_back)
	private ImageView aty_skillinfo_iv_back;//返回
	@ViewInject(R.id.aty_skillinfo_title)
	private TextView aty_skillinfo_title;//约见请求标题
	@ViewInject(R.id.aty_skillinfo_meet)
	private TextView aty_skillinfo_meet;//确认相见
	@ViewInject(R.id.aty_appointment_place)
	private TextView aty_appointment_place;//地点
	@ViewInject(R.id.aty_appointment_select_time)
	private LinearLayout aty_appointment_select_time;//相见时间
	@ViewInject(R.id.aty_appointment_state)
	private EditText aty_appointment_state;//约见说明
	@ViewInject(R.id.aty_appointment_time)
	private TextView aty_appointment_time;//选择时间显示内容
	@ViewInject(R.id.aty_appointment_viewpager)
	private ViewPager aty_appointment_viewpager;
	@ViewInject(R.id.aty_appointment_from)
	private TextView aty_appointment_from;//单次约见信息
	@ViewInject(R.id.aty_appointment_left)
	private ImageView aty_appointment_left;//左边的向左符号
	@ViewInject(R.id.aty_appointment_right)
	private ImageView aty_appointment_right;//右边的向右符号
	@ViewInject(R.id.aty_lock_tv)
	private TextView aty_appointment_lock;//是否显示地点后面的锁
	
	
	/**
	 * Replaced in onCreate by the parsed skills; it drives the skill pager's page count and all
	 * per-skill texts, so it must hold at least one entry.
	 */
	private List<ExpertinfoBean.SkillsEntity> skillsList = new ArrayList<ExpertinfoBean.SkillsEntity>();
	/**
	 * Sent to both the times request and the order request; onPageSelected overwrites it with the
	 * selected skill's id.
	 */
	private String skillid;
	/**
	 * String index of the skill to preselect; null or "0" makes initView use skill 0.
	 */
	private String position;
	/**
	 * Only the value "0" makes the place editable; null, empty or any other value locks it to
	 * splace.
	 */
	private String slock;
	private PagerAdapter viewAdapter;
	private String venuesid;//选择场馆后得到的id
	private String detailaddress;//选择场馆后得到的详细地址
	private String location;//选择场馆后得到的位置简述
	private String address1;//手动输入的地址
	private String address;
	private String time;
	private ExpertinfoBean expertinfoBean;
	private String json;
	private String splace;
	
	private MyToast myToast;

	private MyAdapter adapter;
	private RadioGroup select_frag_dialog_radio;
	private RadioButton week_1,week_2,week_3,week_4,week_5,week_6,week_7;
	/**
	 * Rebuilt on every times response; its index matches both the dialog page and the weekday
	 * radio button.
	 */
	private List<SelecttimesBean> selecttimeBean;
	private MyViewPager select_viewpager_dialog;
	private List<BasePager2>pagerList;
	TextView select_dialog_tv_time,selecttime_ok;
	MyDialog builder;
	/**
	 * Indices of the last tapped slot: backcount picks the entry in selecttimeBean, backtime picks
	 * the slot inside its skilltimes.
	 */
	private int backtime;
	private int backcount;
	/**
	 * Gates the OK button, so a stale or disabled slot is never copied into the time field.
	 */
	private boolean canClick;
	private List<SelecttimesBean.Skilltimes> skilltime;

	private MyChangeListener mlistener;
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	/**
	 * Page of the skill pager; the arrow buttons move it within 0..8 and onPageSelected keeps it
	 * in step.
	 */
	int currentitem = 0;
	static ViewGroup container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_appointment);
		
		ViewUtils.inject(this);
		
		myToast = new MyToast(this);
		
		Intent intent = getIntent();
		// Extras are read without a null check, so the screen needs an intent that carries this
		// bundle.
		Bundle bundle = intent.getExtras();
		
		skillid = bundle.getString("skillid");
		position = bundle.getString("position");
		slock = bundle.getString("sislock");
		splace = bundle.getString("splace");
		json = bundle.getString("json");
		
		skillsList = new ArrayList<ExpertinfoBean.SkillsEntity>();
		
		// Runs before the JSON is parsed, so the place row starts from the lock flag and place
		// passed in the extras.
		setPlace();
		
		Gson gson = new Gson();
		// The skills list inside this bean must be non-null, since the adapter and initView index
		// into it straight away.
		expertinfoBean = gson.fromJson(json, ExpertinfoBean.class);
		skillsList = expertinfoBean.skills;
		//viewpager适配器
		viewAdapter = new MyViewpagerAdapter();
		//设置适配器
		aty_appointment_viewpager.setAdapter(viewAdapter);
		// Starts the first times request for the skill passed in.
		initView(skillid);
	}
	
	
	/**
	 * Requests the selectable times for one skill; a failure only shows a toast, so pagerList
	 * keeps its earlier value or stays null.
	 */
	private void initData(String id_skill) {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("skillid",id_skill);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.appserver.example:8080/hjIf/order/selecttimes.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				Toast.makeText(getBaseContext(), "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				parseData(json);
			}


		});

	}
	
	
	/**
	 * Parses the times response as a list and builds one Timepager per entry; the dialog pager
	 * later shows these pages.
	 */
	protected void parseData(String json) {
		Gson gson = new Gson();
		selecttimeBean = new ArrayList<SelecttimesBean>();
		skilltime = new ArrayList<SelecttimesBean.Skilltimes>();
		Type type = new TypeToken<ArrayList<SelecttimesBean>>(){}.getType();
		selecttimeBean = gson.fromJson(json, type);
		// Indices picked before this response may not exist in the new list, so selection is
		// cleared until the user taps a slot again.
		canClick = false;//之前选的位置不属于新的时间列表
		pagerList = new ArrayList<BasePager2>();
		for (int i = 0; i < selecttimeBean.size(); i++) {
			Timepager timepager = new Timepager(AppointmentAty2.this,selecttimeBean,i);
			
			timepager.setTextViewOnClickListener(new Timepager.TextViewOnClickListener() {
				
				@Override
				public void OnTextViewSet(Timepager timepager, int backcount, int backtime) {
					AppointmentAty2.this.backtime = backtime;
					AppointmentAty2.this.backcount = backcount;
					canClick = selecttimeBean.get(backcount).skilltimes.get(backtime).canClick;
					if(canClick){
						select_dialog_tv_time.setText(selecttimeBean.get(AppointmentAty2.this.backcount).skilltimes.get(AppointmentAty2.this.backtime).displaytime);
					}
				}
				
			});
			
			pagerList.add(timepager);
		}
	}
	
	
	/**
	 * 在界面中设置值
	 */
	private void initView(String id_skill) {
		
		// A string such as "2" shows skill 2's span, price and place and moves the pager to page
		// 2.
		if(position != null && !position.equals("0")){
			int intposition = Integer.parseInt(position);
			aty_appointment_from.setText("单次约见:每"+skillsList.get(intposition).timespan+"小时  ¥"+skillsList.get(intposition).price+"元"); 
			aty_skillinfo_title.setText("向"+expertinfoBean.nickname+"提出约见请求");
			aty_appointment_place.setText(skillsList.get(intposition).place);
			// The lock icon is shown whenever the skill has a place, even an empty one.
			if(skillsList.get(intposition).place != null){
				aty_appointment_lock.setVisibility(View.VISIBLE);
			}else{
				aty_appointment_lock.setVisibility(View.GONE);
			}
			// Cleared before moving the pager, so one assigned index is applied once.
			position = null;
			aty_appointment_viewpager.setCurrentItem(intposition);
		}else{
			// Skill 0 branch sets only the summary and title, leaving the place row as setPlace
			// left it.
			aty_appointment_from.setText("单次约见:每"+skillsList.get(0).timespan+"小时  ¥"+skillsList.get(0).price+"元"); 
			aty_skillinfo_title.setText("向"+expertinfoBean.nickname+"提出约见请求");
		}
		
		// Every call fetches times again and re-registers the listeners; each setter replaces the
		// previous listener instead of adding one.
		initData(id_skill);
		listener();
	}
	/**
	 * An unlocked place stays editable through the place picker; a locked place shows the fixed
	 * splace text, cannot be tapped, and shows the lock icon.
	 */
	private void setPlace(){
		if(!TextUtils.isEmpty(slock) && slock.equals("0")){
			aty_appointment_place.setOnClickListener(this);
			aty_appointment_lock.setVisibility(View.GONE);
		}else {
			aty_appointment_place.setClickable(false);
			aty_appointment_place.setText(splace);
			aty_appointment_lock.setVisibility(View.VISIBLE);
		}
	}
	private void listener() {
		
		aty_skillinfo_iv_back.setOnClickListener(this);
		aty_appointment_left.setOnClickListener(this);
		aty_appointment_right.setOnClickListener(this);
		aty_appointment_from.setOnClickListener(this);
		aty_skillinfo_meet.setOnClickListener(this);
		aty_appointment_select_time.setOnClickListener(this);
		
		mlistener = new MyChangeListener();
		/**
		 * viewpager设置监听事件
		 */
		aty_appointment_viewpager.setOnPageChangeListener(mlistener);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aty_skillinfo_iv_back://返回键
				finish();
				break;
				
			case R.id.aty_appointment_left:
				// From pages 1..8 the left arrow steps back one page; at 0 or any other value it
				// jumps to page 0.
				if(currentitem > 0 && currentitem <=8){
					currentitem = currentitem-1;
					aty_appointment_viewpager.setCurrentItem(currentitem);
				}else{
					aty_appointment_viewpager.setCurrentItem(0);
				}
				break;
				
			case R.id.aty_appointment_right:
				// From pages 0..7 the right arrow steps forward one page; otherwise it goes to
				// page 8, and ViewPager keeps the page within the adapter's count.
				if(currentitem >= 0 && currentitem < 8){
					currentitem = currentitem+1;
					aty_appointment_viewpager.setCurrentItem(currentitem);
				}else{
					aty_appointment_viewpager.setCurrentItem(8);
				}
				break;
			case R.id.aty_appointment_select_time:
				// pagerList stays null until the first times response succeeds, and the dialog's
				// adapter needs it.
				if (pagerList == null) {//时间还没有加载到
					break;
				}
				chooseTime();
				break;
			case R.id.aty_appointment_place:
				Intent intent = new Intent(AppointmentAty2.this,PlaceAty2.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.aty_skillinfo_meet:///确认相见
				
				// Stored in a field because submit sends this same place text as the address.
				address1 = aty_appointment_place.getText().toString();
				StringBuffer buffer=new StringBuffer();
				if(TextUtils.isEmpty(address1)){
					buffer.append(" 地点 ");
				}
				if(TextUtils.isEmpty(aty_appointment_time.getText())){
					buffer.append(" 约见时间 ");
				}
				if(TextUtils.isEmpty(aty_appointment_state.getText())){
					buffer.append(" 约见说明 ");
				}
				// All missing fields are gathered into one message, so the user sees every gap at
				// once.
				if(buffer.length()>0){
					myToast.show("请填写"+buffer.toString(), 10);
					return;
				}
				// Seconds are appended to the chosen time; submit appends them the same way, so
				// the checked time and the ordered time match.
				judgeTime(aty_appointment_time.getText() + ":00");
				break;
				
				
			// Each weekday button selects the dialog page with the same zero-based index, 0 to 6.
			case R.id.week_1:
				select_viewpager_dialog.setCurrentItem(0);
				break;
			case R.id.week_2:
				select_viewpager_dialog.setCurrentItem(1);
				break;
			case R.id.week_3:
				select_viewpager_dialog.setCurrentItem(2);
				break;
			case R.id.week_4:
				select_viewpager_dialog.setCurrentItem(3);
				break;
			case R.id.week_5:
				select_viewpager_dialog.setCurrentItem(4);
				break;
			case R.id.week_6:
				select_viewpager_dialog.setCurrentItem(5);
				break;
			case R.id.week_7:
				select_viewpager_dialog.setCurrentItem(6);
				break;
			default:
				break;
		}

	}

	/**
	 * Builds a new dialog on each call and overwrites the dialog view fields that onClick and the
	 * Timepager callback use.
	 */
	private void chooseTime() {
		View view = getLayoutInflater().inflate(R.layout.select_fragment_dialog, null);
		builder = new MyDialog(this,0,0,view,R.style.dialog);
		//确定按钮
		selecttime_ok = (TextView) view.findViewById(R.id.selecttime_ok);
		select_dialog_tv_time=(TextView) view.findViewById(R.id.select_dialog_tv_time);
		select_viewpager_dialog = (MyViewPager) view.findViewById(R.id.select_viewpager_dialog);//时间选择显示的viewpager
		select_frag_dialog_radio = (RadioGroup) view.findViewById(R.id.select_frag_dialog_radio);
		
		week_1 = (RadioButton) view.findViewById(R.id.week_1);
		week_2 = (RadioButton) view.findViewById(R.id.week_2);
		week_3 = (RadioButton) view.findViewById(R.id.week_3);
		week_4 = (RadioButton) view.findViewById(R.id.week_4);
		week_5 = (RadioButton) view.findViewById(R.id.week_5);
		week_6 = (RadioButton) view.findViewById(R.id.week_6);
		week_7 = (RadioButton) view.findViewById(R.id.week_7);
		
		//初始化选中第一个radiobutton，对应adapter里的第一页
		select_frag_dialog_radio.check(R.id.week_1);
		
		week_1.setOnClickListener(this);
		week_2.setOnClickListener(this);
		week_3.setOnClickListener(this);
		week_4.setOnClickListener(this);
		week_5.setOnClickListener(this);
		week_6.setOnClickListener(this);
		week_7.setOnClickListener(this);
		
		// Only as many buttons get labels as there are entries; an empty list or more than seven
		// entries throws inside this block, and the catch logs it, so the dialog still opens.
		try {
			
			Log.e("TAG", "------selecttimeBean--"+selecttimeBean.size());
			Log.e("TAG", "------selecttime--"+selecttimeBean.get(0).weekid+"\n"+selecttimeBean.get(0).beginday);
			List<RadioButton> list = new ArrayList<RadioButton>();
			list.add(week_1);
			list.add(week_2);
			list.add(week_3);
			list.add(week_4);
			list.add(week_5);
			list.add(week_6);
			list.add(week_7);
			
			for (int i = 0; i < selecttimeBean.size(); i++)
				list.get(i).setText(selecttimeBean.get(i).weekid+"\n"+selecttimeBean.get(i).beginday);
		
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "------selecttimeBean--"+e.toString());
			
		}
		
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Checking for no repeat means one back press closes the dialog; returning true
				// consumes the key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					
					builder.dismiss();
					
					return true;

				}
				return false;
			}
		});
		
		selecttime_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//点击确定按钮
				// Copies ordertime, not the displaytime shown in the preview; the dialog closes
				// whether or not a slot was chosen.
				if(canClick){
					aty_appointment_time.setText(selecttimeBean.get(backcount).skilltimes.get(backtime).ordertime);
				}
				builder.dismiss();
			}
		});
		
		builder.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		builder.show();
		
		// The adapter is attached after show, and its pages are the Timepagers built in parseData.
		adapter = new MyAdapter();
		select_viewpager_dialog.setOffscreenPageLimit(0);

		select_viewpager_dialog.setAdapter(adapter);
		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns null data; the exception is caught, so the earlier venue
		// fields stay as they were.
		try {
			Bundle bundle = data.getBundleExtra("stadium_bundle");
			venuesid = bundle.getString("id");
			detailaddress = bundle.getString("detailaddress");
			location = bundle.getString("location");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(location != null){
			aty_appointment_place.setText(location);
		}
		// Set after the location, so the detailed address wins when both are present.
		if(detailaddress != null){
			aty_appointment_place.setText(detailaddress);
			}
	}
	/**
	 * Posts the order; the progress dialog is closed in both callbacks before any other handling.
	 */
	private void submit() {
		final ProgressDialog pd = ProgressDialog.show(this, null, "正在提交订单,请稍后...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Concatenation turns a null skillid into the text "null" instead of leaving the parameter
		// out.
		params.addBodyParameter("skillid", skillid+"");
		String userid = getSharedPreferences("psninfo", Context.MODE_PRIVATE).getString("userid",
				null);
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("appointmentspec", aty_appointment_state.getText().toString());//约见说明
		params.addBodyParameter("time", aty_appointment_time.getText()+":00");
		if(!TextUtils.isEmpty(address1)){params.addBodyParameter("address", address1);}
		if(!TextUtils.isEmpty(address)){params.addBodyParameter("address", address);}
		if(venuesid != null){params.addBodyParameter("venuesid", venuesid);}//场馆id
		
		
		HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
		String urlpath = "https://www.appserver.example:8080/hjIf/order/apply.do";

		httpUtils.send(httpMethod, urlpath, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						pd.dismiss();
						myToast.show("订单提交失败",Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;

						pd.dismiss();
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							JSONObject person = new JSONObject(jsonParser);
							// getString throws when the key is missing; the catch only logs, so
							// the user stays on this screen with no message.
							String orderid = person.getString("orderid");
							if (orderid != null && !"".equals(orderid)) {
								Intent intent = new Intent(AppointmentAty2.this,HintAty.class);//提交成功后跳转到提示页面
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "订单提交失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Asks the server whether the user may book this time; a network failure is ignored, so
	 * nothing further happens.
	 */
	private void judgeTime(String time) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams param=new RequestParams();
		param.addBodyParameter("userid", getSharedPreferences("psninfo", Context.MODE_PRIVATE).getString("userid", null));
		param.addBodyParameter("time", time);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.appserver.example:8080/hjIf/order/asertordertime.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("TAG", "-----"+responseInfo.result);
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String result_code=jsonObject.getString("result_code");
					String result_err=jsonObject.getString("result_err");
					// Only result code "0" leads to submit; any other code shows the server's
					// error text.
					if("0".equals(result_code)){
						submit();
					}else{
						
						myToast.show(result_err,Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Pages the dialog's weekday views straight from pagerList, so its count always equals the
	 * parsed entries.
	 */
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pagerList.size();	
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {	
			
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager2 basePager = pagerList.get(position);
			View view = basePager.getView();
			// Each Timepager supplies a view that is added to the container and serves as the page
			// key for isViewFromObject.
			container.addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Page titles use the entry's weekid, the same field used for the radio button labels.
			return selecttimeBean.get(position).weekid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {		
			AppointmentAty2.container = container;
			container.removeView((View)object);
		}

	}


	/**
	 * 用来监听viewpager切换时候的位置，从而设置当前的skillid及显示内容
	 *
	 */
	private class MyChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) {	
			// Selecting a skill updates the shared skill fields, then initView fetches that
			// skill's times again and setPlace reapplies the lock state.
			currentitem = index;
			AppointmentAty2.this.skillid = skillsList.get(index).skillid;
			AppointmentAty2.this.slock = skillsList.get(index).islock;
			aty_appointment_from.setText("单次约见:每"+skillsList.get(index).timespan+"小时  ¥"+skillsList.get(index).price+"元"); 
			aty_appointment_place.setText(skillsList.get(index).place);
			AppointmentAty2.this.splace = skillsList.get(index).place;
			// Stored so initView takes the index branch; page 0 gives "0", which takes the skill 0
			// branch and produces the same texts.
			position = index+"";
			initView(skillsList.get(index).skillid);
			setPlace();
		}
	}

	/**
	 * Builds one page per skill showing its title, price per session and session length.
	 */
	private class MyViewpagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return skillsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// ViewPager calls this often while laying out pages, so the place state is applied
			// again many times.
			setPlace();
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			setPlace();
			container.removeView((View)object);		
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated fresh for each page; destroyItem removes it again, so no views are reused.
			View view = View.inflate(getBaseContext(), R.layout.item_aty_appointment, null);
			TextView item_aty_appointment_skill = (TextView) view.findViewById(R.id.item_aty_appointment_skill);
			TextView item_aty_appointment_price = (TextView) view.findViewById(R.id.item_aty_appointment_price);
			TextView item_aty_appointment_time = (TextView) view.findViewById(R.id.item_aty_appointment_time);
			item_aty_appointment_skill.setText(skillsList.get(position).title);
			item_aty_appointment_price.setText("￥"+skillsList.get(position).price+"/次");
			item_aty_appointment_time.setText("每次约"+skillsList.get(position).timespan+"小时");
			container.addView(view);
			return view;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not stay on screen after the activity is
		// gone.
		myToast.cancel();
	}
}
