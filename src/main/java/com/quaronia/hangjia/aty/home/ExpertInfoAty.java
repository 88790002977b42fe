/*
 * Shows an expert's profile above a list of their skills, and lets the user book the first skill
 * or open any skill's details. onCreate reads the expert id from the intent, builds a square photo
 * header and a text footer around the list, then posts that id to the server. On success the JSON
 * is parsed into expertinfoBean and skillsList, the header and footer views are filled, and only
 * then is the adapter attached. The raw JSON string is kept and handed on to the booking and
 * skill-detail screens. The click handlers read skillsList and expertinfoBean, so they depend on
 * that parse having run.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.bean.ExpertinfoBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ExpertInfoAty extends Activity implements View.OnClickListener {
	private ListView aty_expertinfo_list;
	private LinearLayout aty_expertinfo_back;
	private TextView aty_expertinfo_meet;
	private TextView itme_home_pager_jianguo;
	private TextView itme_home_pager_want;
	private TextView aty_expertinfo_zan;
	private ImageView aty_expertinfo_share;
	private RelativeLayout head_expertinfo_rl;
	private ImageView aty_expertinfo_iv_pic;
	private TextView aty_expertinfo_name;
	private TextView aty_expertinfo_hjspec;
	private TextView aty_expertinfo_address;
	private MylistListener listListener;
	private BitmapUtils bitmapUtils;
	private int screenWidth;
	private TextView aty_expertinfo_honorary;
	/**
	 * Starts empty, so getCount and the click checks see zero items until parseData replaces it
	 * with the server's list.
	 */
	private List<ExpertinfoBean.SkillsEntity> skillsList = new ArrayList<ExpertinfoBean.SkillsEntity>();
	/**
	 * Parallel lists filled in parseData from skillsList, one entry per skill in the same order;
	 * priceList, timeList and skillspecList follow the same rule.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<String> priceList = new ArrayList<String>();
	private List<String> timeList = new ArrayList<String>();
	private TextView head_experinfo_accept_order;
	private List<String> skillspecList = new ArrayList<String>();
	private ExpertinfoBean expertinfoBean;
	private MyAdapter adapter;
	/**
	 * Raw response body, kept after parsing so it can be passed on as the "json" extra to
	 * AppointmentAty2 and SkillInfoAty.
	 */
	private String json;
	/**
	 * Expert id taken from the launching intent and sent as the userid request parameter.
	 */
	private String ids;
	private SharedPreferences sp;
	private MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
		bitmapUtils = new BitmapUtils(getBaseContext());

		setContentView(R.layout.aty_expertinfo);
		DisplayMetrics dm = new DisplayMetrics(); // 获取用户手机的宽高
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured before initView, which uses this width to make the photo header square.
		screenWidth = dm.widthPixels;
		// The launching intent must carry extras; getExtras returns null when there are none, and
		// this line then throws.
		ids = getIntent().getExtras().getString("ids");
		initView();
		initData();

	}

	private void initView() {
		aty_expertinfo_list = (ListView) findViewById(R.id.aty_expertinfo_list);
		// The header occupies list position 0, so every skill row's list position is one more than
		// its index in skillsList.
		View head = View.inflate(getBaseContext(), R.layout.head_expertinfo,
				null);
		head_expertinfo_rl = (RelativeLayout) head
				.findViewById(R.id.head_expertinfo_rl);
		aty_expertinfo_iv_pic = (ImageView) head
				.findViewById(R.id.aty_expertinfo_iv_pic);
		aty_expertinfo_name = (TextView) head
				.findViewById(R.id.aty_expertinfo_name);
		aty_expertinfo_address = (TextView) head
				.findViewById(R.id.aty_expertinfo_address);
		itme_home_pager_jianguo = (TextView) head
				.findViewById(R.id.itme_home_pager_jianguo);
		itme_home_pager_want = (TextView) head
				.findViewById(R.id.itme_home_pager_want);
		head_experinfo_accept_order = (TextView) head
				.findViewById(R.id.head_experinfo_accept_order);
		// Both sides of the header are set to the screen width; for example, a 1080 px wide screen
		// gives a 1080 by 1080 block.
		ViewGroup.LayoutParams para = head_expertinfo_rl.getLayoutParams();
		para.height = screenWidth;
		para.width = screenWidth;
		head_expertinfo_rl.setLayoutParams(para);
		aty_expertinfo_list.addHeaderView(head);
		View view = View.inflate(getBaseContext(),
				R.layout.aty_expertinfo_foot, null);
		// These views are looked up in the activity's own layout, unlike the header views above
		// and the footer view below.
		aty_expertinfo_back = (LinearLayout) findViewById(R.id.aty_expertinfo_back);
		aty_expertinfo_meet = (TextView) findViewById(R.id.aty_expertinfo_meet);
		aty_expertinfo_name = (TextView) findViewById(R.id.aty_expertinfo_name);
		aty_expertinfo_honorary = (TextView) findViewById(R.id.aty_expertinfo_honorary);
		aty_expertinfo_hjspec = (TextView) view
				.findViewById(R.id.aty_expertinfo_hjspec);

		// Passing false for isSelectable keeps taps on the footer from reaching the item click
		// listener.
		aty_expertinfo_list.addFooterView(view, null, false);
		aty_expertinfo_back.setOnClickListener(this);
		aty_expertinfo_meet.setOnClickListener(this);
		listListener = new MylistListener();
		aty_expertinfo_list.setOnItemClickListener(listListener);
	}

	/**
	 * Posts the expert id to the profile endpoint. If the request fails, no adapter is set and
	 * skillsList stays empty, which onClick reports as a network error.
	 */
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", ids);
		String url = "https://api.example:8080/hjIf/prof/getProfUI.do";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						json = responseInfo.result;
						// Parsing first fills skillsList, so the adapter created next reports the
						// right count.
						parseData();
						adapter = new MyAdapter();
						aty_expertinfo_list.setAdapter(adapter);
					}

				});

	}

	/**
	 * 解析数据
	 */
	protected void parseData() {
		Gson gson = new Gson();
		// Gson maps the JSON object's fields onto ExpertinfoBean by field name.
		expertinfoBean = gson.fromJson(json, ExpertinfoBean.class);
		skillsList = expertinfoBean.skills;
		// hjspec holds HTML markup and is rendered into the footer through Html.fromHtml; it is
		// skipped when absent.
		if (expertinfoBean.hjspec != null) {
			aty_expertinfo_hjspec.setText(Html.fromHtml(expertinfoBean.hjspec));
		}
		// bitmapUtils loads the image named by hjmedia into the square header.
		bitmapUtils.display(aty_expertinfo_iv_pic, expertinfoBean.hjmedia);
		aty_expertinfo_name.setText(expertinfoBean.nickname);
		aty_expertinfo_address.setText(expertinfoBean.region);
		aty_expertinfo_honorary.setText(expertinfoBean.honorary);
		// Appending an empty string passes a CharSequence to setText, so the value is shown as
		// text.
		itme_home_pager_jianguo.setText(expertinfoBean.stat1 + "");
		itme_home_pager_want.setText(expertinfoBean.stat2 + "");
		// The label and the meet button swap. When isopen equals "停止接单" the expert is not taking
		// orders, so the label shows and booking is hidden; any other value, or an empty one,
		// shows the button instead.
		if (!TextUtils.isEmpty(expertinfoBean.isopen)
				&& expertinfoBean.isopen.equals("停止接单")) {
			head_experinfo_accept_order.setVisibility(View.VISIBLE);
			aty_expertinfo_meet.setVisibility(View.GONE);
		} else {
			head_experinfo_accept_order.setVisibility(View.GONE);
			aty_expertinfo_meet.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < skillsList.size(); i++) {
			titleList.add(skillsList.get(i).title);
			priceList.add(skillsList.get(i).price);
			timeList.add(skillsList.get(i).timespan);
			skillspecList.add(skillsList.get(i).skillspec);
		}
	}

	/**
	 * The meet button sends users without a userid to login; otherwise it books the first skill
	 * unless the expert is the current user. The back control finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_expertinfo_meet:
			if (TextUtils.isEmpty(((MyApplication) getApplication())
					.getAppData().getUserid())) {
				Intent intent = new Intent(this, LoginAty.class);
				startActivity(intent);
			} else {
				String hjid = ((MyApplication) getApplication()).getAppData()
						.getHjid();

				// skillsList is non-empty only after a parsed response, which also means
				// expertinfoBean is set before its hjid is read below. An empty list, such as
				// after a failed request, shows the network error toast.
				if (skillsList != null && skillsList.size() != 0) {
					if (!expertinfoBean.hjid.equals(hjid)) {
						try {
							Intent intent = new Intent();
							intent.setClass(this, AppointmentAty2.class);

							Bundle b = new Bundle();
							// Booking always uses the first skill, index 0, passing its lock flag,
							// place and id.
							b.putString("sislock", skillsList.get(0).islock);
							b.putString("json", json);
							b.putString("splace", skillsList.get(0).place);
							b.putString("skillid", skillsList.get(0).skillid);
							intent.putExtras(b);
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getBaseContext(), "行家不能约见自己", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.aty_expertinfo_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one row per skill straight from skillsList. getItem returns null, so row data is read
	 * by position rather than through the adapter.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return skillsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view;
			ViewHolder vh;
			// A recycled row already holds its ViewHolder in its tag, so view lookups happen only
			// when a row is inflated.
			if (convertView == null) {
				view = View.inflate(ExpertInfoAty.this,
						R.layout.item_aty_expertinfo, null);
				vh = new ViewHolder();
				vh.item_aty_expertinfo_price = (TextView) view
						.findViewById(R.id.item_aty_expertinfo_price);
				vh.item_aty_expertinfo_skill_title = (TextView) view
						.findViewById(R.id.item_aty_expertinfo_skill_title);
				vh.item_aty_expertinfo_skill = (TextView) view
						.findViewById(R.id.item_aty_expertinfo_skill);
				vh.item_aty_expertinfo_time = (TextView) view
						.findViewById(R.id.item_aty_expertinfo_time);
				vh.item_aty_expertinfo_grade = (RatingBar) view
						.findViewById(R.id.item_aty_expertinfo_grade);
				// The bar's maximum is 5; setRating below applies each row's score.
				vh.item_aty_expertinfo_grade.setMax(5);
				vh.item_aty_expertinfo_grade.setProgress(0);

				view.setTag(vh);

			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			float rating = (float) skillsList.get(position).score;
			vh.item_aty_expertinfo_grade.setRating(rating);
			// A price of 200 shows as ¥200/次, and a timespan of 1.5 shows as 约1.5小时.
			vh.item_aty_expertinfo_price.setText("¥"
					+ skillsList.get(position).price + "/次");
			vh.item_aty_expertinfo_skill_title.setText(skillsList.get(position).title);
			// skillspec is HTML, rendered the same way as the footer text.
			vh.item_aty_expertinfo_skill.setText(Html.fromHtml(skillsList.get(position).skillspec));
			vh.item_aty_expertinfo_time.setText("约"
					+ skillsList.get(position).timespan + "小时");

			return view;
		}

	}

	/**
	 * Opens SkillInfoAty for the tapped skill, passing its id, the raw JSON and its index in
	 * skillsList.
	 */
	private class MylistListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1,
				int position, long id) {
			if (skillsList.size() != 0 && skillsList != null) {
				Intent intent = new Intent();
				// Position 0 is the header and is ignored; position 3, for example, maps to
				// skillsList index 2.
				if (position != 0) {
					intent.setClass(ExpertInfoAty.this, SkillInfoAty.class);

					// 创建一个bundle对象
					Bundle b = new Bundle();
					// 将需要传递的参数放入bundle对象
					b.putString("skillid",
							skillsList.get(position - 1).skillid);
					b.putString("skillid",
							skillsList.get(position - 1).skillid);
					b.putString("json", json);
					// The isopen extra is added only when the expert has stopped taking orders, so
					// it is absent whenever orders are open.
					if ((!TextUtils.isEmpty(expertinfoBean.isopen) && expertinfoBean.isopen
							.equals("停止接单"))) {
						b.putString("isopen", expertinfoBean.isopen);
					}

					b.putInt("position", position - 1);
					// 将bundle对象赋给intent
					intent.putExtras(b);
					startActivity(intent);
				}
			}

		}

	}

	/**
	 * Row views are cached on each row's tag so getView finds them without searching the layout
	 * again.
	 */
	private class ViewHolder {
		private TextView item_aty_expertinfo_price;
		private TextView item_aty_expertinfo_skill_title;
		private TextView item_aty_expertinfo_skill;
		private TextView item_aty_expertinfo_time;
		private RatingBar item_aty_expertinfo_grade;

	}

}
