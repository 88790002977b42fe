/*
 * Shows an order and lets the user pick a new meeting time from server-supplied slots, then
 * submits it. onCreate fills the views and reads skill_id in setData, then passes skill_id to
 * initData to fetch the slot list; setData must come first. parseData turns the reply into
 * selecttimeBean and builds one Timepager per day into pagerList. chooseTime opens a dialog with a
 * pager over those pages and up to seven week buttons. Each Timepager reports a tapped slot
 * through a callback that stores backcount, backtime and canClick. The dialog's OK button reads
 * them to fill et_new_time, and the confirm view sends that text through delayTime.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.SelecttimesBean;
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.dialog.MyDialog;
import com.quaronia.hangjia.pager.BasePager2;
import com.quaronia.hangjia.pager.Timepager;
import com.quaronia.hangjia.view.MyViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailNewTime extends Activity implements View.OnClickListener {

	/**
	 * Holds the last container passed to MyAdapter.destroyItem; it is static, so it is shared by
	 * every instance of this activity.
	 */
	static ViewGroup container;
	private MyViewPager select_viewpager_dialog;
	private RadioGroup select_frag_dialog_radio;
	private RadioButton week_1;
	private RadioButton week_2;
	private RadioButton week_3;
	private RadioButton week_4;
	private RadioButton week_5;
	private RadioButton week_6;
	private RadioButton week_7;

	private MyAdapter adapter;
	private HJOrderInfo hjOrderInfo;
	private String address1;
	private String skill_id;
	/**
	 * Whether the last tapped slot may be chosen. It starts false, so OK changes nothing until a
	 * selectable slot is tapped.
	 */
	private boolean canClick;
	/**
	 * Read from the "orderId" extra and used for delayTime. The order id shown on screen comes
	 * from hjOrderInfo instead.
	 */
	private String orderId;
	@ViewInject(R.id.order_user_apply_ll_back)
	private LinearLayout ivBack;
	@ViewInject(R.id.order_user_apply_title)
	private TextView tvTitle;
	@ViewInject(R.id.order_user_apply_userMeet)
	private TextView tvUserMeetUp;
	@ViewInject(R.id.order_user_apply_orderTime)
	private TextView tvUserTime;
	@ViewInject(R.id.order_user_apply_orderId)
	private TextView tvOrderId;
	@ViewInject(R.id.order_user_apply_img)
	private ImageView userImg;
	@ViewInject(R.id.order_user_apply_userName)
	private TextView tvName;
	@ViewInject(R.id.order_user_apply_tel)
	private TextView tvhjNum;
	@ViewInject(R.id.aty_appointment_time)
	private EditText et_new_time;
	@ViewInject(R.id.order_user_apply_time)
	private TextView tvTime;
	@ViewInject(R.id.order_user_apply_argee)
	private TextView tvArgee;
	@ViewInject(R.id.order_detail_time_palce)
	private TextView tvTime_Place;

	private List<SelecttimesBean> selecttimeBean;
	private List<BasePager2> pagerList;
	/**
	 * Index of the day, that is the pager page, of the last tapped slot.
	 */
	private int backcount;
	/**
	 * Index of the last tapped slot within that day's skilltimes list.
	 */
	private int backtime;

	private List<SelecttimesBean.Skilltimes> skilltime;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	MyDialog builder;
	TextView selecttime_ok;
	TextView select_dialog_tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_order_detail_newtime);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		hjOrderInfo = (HJOrderInfo) bundle.getSerializable("hjOrderInfo");
		// The bundle must also hold the serializable "hjOrderInfo"; setData reads it without a
		// null check.
		orderId = bundle.getString("orderId");
		setData();
		initData(skill_id);
	}

	private void setData() {
		skill_id = hjOrderInfo.getSkillid();
		tvTime_Place.setText("约见地点：");
		tvOrderId.setText(hjOrderInfo.getOrderid());
		tvUserMeetUp.setText(hjOrderInfo.getNickname() + "约见了你");
		tvTitle.setText("学习《" + hjOrderInfo.getTitle() + "》");
		tvName.setText(hjOrderInfo.getNickname());
		// In this screen tvTime shows the meeting place from getAddress, matching the "约见地点" label
		// set above.
		tvTime.setText(hjOrderInfo.getAddress());
		tvhjNum.setText(hjOrderInfo.getPid());
		tvUserTime.setText("[" + hjOrderInfo.getCreatetime() + "]");
		if (!(hjOrderInfo.getImgaddr() == null || hjOrderInfo.getImgaddr().equals(""))) {
			ImageLoader.getInstance().displayImage(hjOrderInfo.getImgaddr(), userImg, options);
		}
		// A null or empty operators value only swaps the confirm view's background; its click
		// listener is still attached below.
		if (hjOrderInfo.getOperators() == null || "".equals(hjOrderInfo.getOperators())) {
			tvArgee.setBackgroundResource(R.drawable.order_paid_postapply2);
		}
		ivBack.setOnClickListener(this);
		tvArgee.setOnClickListener(this);
		// The time field acts as a button: tapping it opens the picker through onClick.
		et_new_time.setOnClickListener(this);
	}

	private void initData(String id_skill) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// skillid is sent as a body parameter, while the other requests here use query-string
		// parameters.
		param.addBodyParameter("skillid", id_skill);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example:8080/hjIf/order/selecttimes.do", param,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getBaseContext(), "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Slots are parsed on the reply. Until then pagerList stays null, and chooseTime
				// ignores taps.
				parseData(arg0.result);
			}
		});

	}

	/**
	 * 解析json对象
	 */
	protected void parseData(String json2) {
		Gson gson = new Gson();
		selecttimeBean = new ArrayList<SelecttimesBean>();
		skilltime = new ArrayList<SelecttimesBean.Skilltimes>();
		Type type = new TypeToken<ArrayList<SelecttimesBean>>() {
		}.getType();
		// The reply must be a JSON array of days. Gson's result replaces the empty list created
		// above.
		selecttimeBean = gson.fromJson(json2, type);

		pagerList = new ArrayList<BasePager2>();
		// Each day index i becomes one page, so page i, button week_(i+1) and
		// selecttimeBean.get(i) refer to the same day.
		for (int i = 0; i < selecttimeBean.size(); i++) {
			Timepager timepager = new Timepager(this, selecttimeBean, i);
			timepager.setTextViewOnClickListener(new Timepager.TextViewOnClickListener() { // 回调接口
						@Override
						public void OnTextViewSet(Timepager timepager, int count, int selectortime) {
							backtime = selectortime;
							backcount = count;
							// For example, count 2 and selectortime 5 read the third day's sixth
							// slot. The preview text changes only when that slot is selectable.
							canClick = selecttimeBean.get(count).skilltimes.get(selectortime).canClick;

							if (canClick) {
								// select_dialog_tv_time is assigned in chooseTime; these pages are
								// shown only inside that dialog, so it is set by the time a slot
								// is tapped.
								select_dialog_tv_time.setText(selecttimeBean.get(backcount).skilltimes.get(backtime).displaytime);
							}
						}
					});
			pagerList.add(timepager);
		}
	}

	private void chooseTime() {
		// pagerList is null until parseData has run, so taps before the slot list arrives do
		// nothing.
		if (pagerList == null) {// 可选时间还没有取到
			return;
		}
		// 对话框中
		View dialog_view = getLayoutInflater().inflate(R.layout.select_fragment_dialog, null);
		builder = new MyDialog(this, 0, 0, dialog_view, R.style.dialog);
		selecttime_ok = (TextView) dialog_view.findViewById(R.id.selecttime_ok);
		select_dialog_tv_time = (TextView) dialog_view.findViewById(R.id.select_dialog_tv_time);
		select_viewpager_dialog = (MyViewPager) dialog_view.findViewById(R.id.select_viewpager_dialog);
		select_frag_dialog_radio = (RadioGroup) dialog_view.findViewById(R.id.select_frag_dialog_radio);
		week_1 = (RadioButton) dialog_view.findViewById(R.id.week_1);
		week_2 = (RadioButton) dialog_view.findViewById(R.id.week_2);
		week_3 = (RadioButton) dialog_view.findViewById(R.id.week_3);
		week_4 = (RadioButton) dialog_view.findViewById(R.id.week_4);
		week_5 = (RadioButton) dialog_view.findViewById(R.id.week_5);
		week_6 = (RadioButton) dialog_view.findViewById(R.id.week_6);
		week_7 = (RadioButton) dialog_view.findViewById(R.id.week_7);
		// Checks the first week button to match page 0, which the pager shows first.
		select_frag_dialog_radio.check(R.id.week_1);
		week_1.setOnClickListener(this);
		week_2.setOnClickListener(this);
		week_3.setOnClickListener(this);
		week_4.setOnClickListener(this);
		week_5.setOnClickListener(this);
		week_6.setOnClickListener(this);
		week_7.setOnClickListener(this);

		try {
			List<RadioButton> list = new ArrayList<RadioButton>();
			list.add(week_1);
			list.add(week_2);
			list.add(week_3);
			list.add(week_4);
			list.add(week_5);
			list.add(week_6);
			list.add(week_7);
			// Labels each button with the day's weekid and beginday on two lines. Buttons past the
			// number of days keep their layout text. An eighth day would make list.get(7) throw,
			// and the catch stops labelling there.
			for (int i = 0; i < selecttimeBean.size(); i++) {

				list.get(i).setText(selecttimeBean.get(i).weekid + "\n" + selecttimeBean.get(i).beginday);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back-key event, with repeat count 0, closes the dialog and is
				// consumed. Other keys fall through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					builder.dismiss();
					return true;
				} else
					return false;
			}
		});

		selecttime_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field receives the slot's ordertime, which is the value later sent as
				// timehj, while the preview shows displaytime. If canClick is false, OK just
				// closes the dialog.
				if (canClick) {
					et_new_time.setText(selecttimeBean.get(backcount).skilltimes.get(backtime).ordertime);
				}
				builder.dismiss();
			}
		});
		builder.setCanceledOnTouchOutside(false);
		builder.show();
		// A new adapter is attached on each opening, after show(), over the same pagerList views.
		adapter = new MyAdapter();
		select_viewpager_dialog.setOffscreenPageLimit(0);
		select_viewpager_dialog.setAdapter(adapter);
	}

	/**
	 * Each page is the view held by a BasePager2, and that view is also the page key. That is why
	 * isViewFromObject compares by identity and destroyItem casts the key back to a View.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The views are reused across openings of the dialog. Each is removed from its
			// container in destroyItem before it can be added again.
			View view = pagerList.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			OrderDetailNewTime.container = container;
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Generate title based on item position
			return selecttimeBean.get(position).weekid;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_user_apply_ll_back:
			finish();
			break;
		case R.id.order_user_apply_argee:
			// Like the place screen, only zero length is rejected, so whitespace still passes.
			if (TextUtils.isEmpty(et_new_time.getText())) {
				Toast.makeText(this, "请选择约见时间", Toast.LENGTH_SHORT).show();
			} else {
				// The request is asynchronous and finish() runs straight after, so its toasts use
				// the application context.
				delayTime(orderId, et_new_time.getText().toString());
				finish();
			}
			break;
		case R.id.aty_skillinfo_iv_back:
			finish();
			break;
		case R.id.aty_appointment_select_time:
			chooseTime();
			break;
		case R.id.aty_appointment_time:
			chooseTime();
			break;
		// Buttons week_1 to week_7 select pages 0 to 6. Tapping a button past the last day asks
		// the pager for a page it lacks.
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
		}
	}

	/**
	 * 推迟时间
	 */
	private void delayTime(final String orderId, String timehj) {
		// Posts the order id and chosen ordertime as query parameters.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
		params.addQueryStringParameter("timehj", timehj);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example:8080/hjIf/order/delayordertime.do",
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;

				try {
					JSONObject obj = new JSONObject(json);
					String result_code = obj.getString("result_code");
					// Only "-1" counts as a failure, and the server's "result_err" text is shown.
					// Any other code broadcasts "nofinish_action" and reports success.
					if ("-1".equals(result_code)) {
						Toast.makeText(getApplicationContext(), obj.getString("result_err"), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent("nofinish_action");
						sendBroadcast(intent);
						Toast.makeText(getApplicationContext(), "时间修改成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure only prints the error and shows a generic toast; no
				// broadcast is sent.
				System.out.println(error);
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
