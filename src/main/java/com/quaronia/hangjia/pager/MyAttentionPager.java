/*
 * Shows the experts the signed-in user follows in a pull-to-refresh list, loaded from one server
 * endpoint by POST with the stored coordinates, the user id from the "psninfo" preferences and a
 * start offset. initView injects the views and calls initData, whose first non-empty reply fills
 * attentionList, installs a fresh adapter and only then wires the refresh listener. Pulling down
 * runs GetDataTask, which refetches from offset 0 and replaces the rows; pulling up runs
 * FootGetDataTask, which asks from the current row count and appends. Both tasks pass each parsed
 * batch through the shared attentionBeanList field into attentionList, which the adapter reads,
 * and tapping a row opens ExpertInfoAty with that expert's userid.
 */
package com.quaronia.hangjia.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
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
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.AttentionBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MyAttentionPager extends BasePager implements View.OnClickListener {
	@ViewInject(R.id.find_lv)
	private PullToRefreshListView find_lv;
	@ViewInject(R.id.pager_attention_no_info)
	private ImageView pager_attention_no_info;
	private BitmapUtils bitmapUtils;
	/**
	 * Reads attentionList directly; initData replaces it with a new instance after a successful
	 * load, and the tasks call notifyDataSetChanged on whichever instance is current.
	 */
	private MyListAdapter listAdapter = new MyListAdapter();
	/**
	 * Last reply body of a footer load, written in FootGetDataTask's callbacks and checked in its
	 * onPostExecute; initData's callback declares its own local json and leaves this field
	 * untouched.
	 */
	private String json;
	private MyApplication myapp;
	// 图片显示选项
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Stay 0.0 until setArguments is called, and are sent as text, for example "0.0", in the lat2
	 * and lng2 parameters of every request.
	 */
	double latitude;
	double longitude;
	private AttentionBean attentionBean;
	/**
	 * Most recent batch parsed from a reply, handed from the request callbacks to onPostExecute;
	 * Gson may put a new list here at any load.
	 */
	private List<AttentionBean> attentionBeanList = new ArrayList<AttentionBean>();
	/**
	 * Rows the adapter shows and the click listener indexes; only parseData and the two tasks'
	 * onPostExecute change it, by clearing and refilling or by appending.
	 */
	private LinkedList<AttentionBean> attentionList = new LinkedList<AttentionBean>();

	public MyAttentionPager(Context ctx) {
		super(ctx);

	}

	@Override
	public View initView() {
		myapp = (MyApplication) ctx.getApplicationContext();
		bitmapUtils = new BitmapUtils(ctx);
		// 创建视图
		View view = View.inflate(ctx, R.layout.pager_attention, null);
		// Fills the @ViewInject fields from the inflated layout; find_lv and
		// pager_attention_no_info are null before this call, so it must come before the listener
		// and initData.
		ViewUtils.inject(this, view);
		find_lv.setOnItemClickListener(new Mylistlistener());
		// Passes the current fields back in, so the coordinates stay as they were before initView.
		setArguments(latitude, longitude);
		initData();
		return view;
	}

	/**
	 * 下拉刷新
	 */
	private void refresh() {
		// Pulling down and pulling up reach this one listener; the current mode decides whether
		// the whole list is reloaded or the next page is appended.
		find_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Time-of-day stamp such as "14:05:09", shown in the last-updated label of either
				// gesture.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + data);
					new GetDataTask().execute();
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + data);
					new FootGetDataTask().execute();
				}
			}

		});
		// BOTH enables the header and the footer gesture, so either branch above can fire.
		find_lv.setMode(PullToRefreshBase.Mode.BOTH);
		find_lv.setAdapter(listAdapter);
	}

	/**
	 * The coordinates are read when each request is built, so a call affects only requests made
	 * afterwards.
	 */
	public void setArguments(double latitude, double longitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("lat2", latitude + "");
		params.addBodyParameter("lng2", longitude + "");
		params.addBodyParameter("nBegin", 0 + "");
		// With no stored userid the value passed for this parameter is null.
		params.addBodyParameter("userid", ctx.getSharedPreferences("psninfo", Context.MODE_PRIVATE)
				.getString("userid", null));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example:8080/hjIf/prof/getProfUIsCare.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request shows the empty-state image and keeps any rows already
						// listed.
						pager_attention_no_info.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String json = responseInfo.result;
						// An empty body or "[]" means no followed experts: the image shows, and
						// the rows and refresh wiring stay as they were.
						if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
							pager_attention_no_info.setVisibility(View.GONE);
							parseData(json);
							// The pull listener and BOTH mode are installed only here, after a
							// non-empty first reply; each such reply installs them again.
							listAdapter = new MyListAdapter();
							find_lv.setAdapter(listAdapter);
							refresh();
						} else {
							pager_attention_no_info.setVisibility(View.VISIBLE);
						}
					}

				});

	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	protected void parseData(String json) {
		Gson gson = new Gson();
		// The TypeToken keeps the element type, so Gson builds AttentionBean objects instead of
		// generic maps.
		Type type = new TypeToken<ArrayList<AttentionBean>>() {
		}.getType();
		// 所有数据
		attentionBeanList = gson.fromJson(json, type);
		// Clearing first makes the parsed array replace the rows instead of adding to them.
		attentionList.clear();
		for (int i = 0; i < attentionBeanList.size(); i++) {
			attentionList.add(attentionBeanList.get(i));
		}
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows attentionList, so notifyDataSetChanged after changing that list is
			// enough to redraw.
			return attentionList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView;
			ViewHolder holder;
			// 首先判断是否有复用视图
			if (convertView == null) {
				// 如果为空，创建新的视图
				mView = View.inflate(ctx, R.layout.item_pager_attention, null);
				holder = new ViewHolder();
				holder.item_attention_pager_pic = (ImageView) mView
						.findViewById(R.id.item_attention_pager_pic);
				holder.item_attention_pager_name = (TextView) mView
						.findViewById(R.id.item_attention_pager_name);
				holder.item_attention_pager_gender = (ImageView) mView
						.findViewById(R.id.item_attention_pager_gender);
				holder.item_attention_pager_honorary = (TextView) mView
						.findViewById(R.id.item_attention_pager_honorary);
				holder.item_attention_pager_carecate = (TextView) mView
						.findViewById(R.id.item_attention_pager_carecate);
				holder.item_attention_pager_title = (TextView) mView
						.findViewById(R.id.item_attention_pager_title);
				holder.item_attention_pager_km = (TextView) mView
						.findViewById(R.id.item_attention_pager_km);
				holder.item_attention_pager_yuejian = (TextView) mView
						.findViewById(R.id.item_attention_pager_yuejian);
				holder.item_attention_pager_want = (TextView) mView
						.findViewById(R.id.item_attention_pager_want);
				// Storing the holder on the row lets a recycled row skip the findViewById lookups.
				mView.setTag(holder);
			} else {
				// 有则直接使用
				mView = convertView;
				holder = (ViewHolder) mView.getTag();
			}
			String uripic = attentionList.get(position).imgaddr;
			// The tag marks which URL this ImageView should show, and the placeholder hides a
			// recycled row's previous picture until ImageLoader delivers the new one.
			holder.item_attention_pager_pic.setTag(uripic);
			holder.item_attention_pager_pic.setImageResource(R.drawable.operation_close);
			if (null != uripic) {
				// findViewWithTag checks the view itself first, so with the tag just set it
				// returns this same ImageView; the tag is reset to an empty string once the load
				// is requested.
				ImageView imageView = (ImageView) holder.item_attention_pager_pic
						.findViewWithTag(uripic);
				if (null != imageView) {
					ImageLoader.getInstance().displayImage(uripic,
							holder.item_attention_pager_pic);
					imageView.setTag("");
				}
			}
			holder.item_attention_pager_name.setText(attentionList
					.get(position).nickname);
			// Only the exact string "男" picks the male icon; any other value, null included, gets
			// the female icon.
			if ("男".equals(attentionList.get(position).gender)) {
				holder.item_attention_pager_gender
						.setBackgroundResource(R.drawable.small_men);
			} else {
				holder.item_attention_pager_gender
						.setBackgroundResource(R.drawable.small_woman);
			}
			holder.item_attention_pager_honorary.setText(attentionList.get(
					position).honorary);
			// A null carecate is shown as "[null]".
			holder.item_attention_pager_carecate.setText("["
					+ attentionList.get(position).carecate + "]");
			holder.item_attention_pager_title.setText(attentionList
					.get(position).title);
			// Appending "" turns the value into text, so setText receives a string.
			holder.item_attention_pager_yuejian.setText(attentionList.get(
					position).stat1 + "");
			holder.item_attention_pager_want.setText(attentionList.get(position).stat2
					+ "");
			String s = attentionList.get(position).distance;
			// A null or empty distance shows "暂未提供" instead of a number.
			if (s == null || "".equals(s)) {
				holder.item_attention_pager_km.setText("暂未提供");
			} else {
				// Divides by 1000 keeping one decimal: "12345" gives 123.45, rounded to 123, then
				// 12.3, shown as "12.3公里".
				double dkm = Math.round(Double.parseDouble(s.trim()) / 100) / 10.0;
				String km = String.valueOf(dkm);
				holder.item_attention_pager_km.setText(km + "公里");
			}
			return mView;
		}

		/**
		 * Holds the row's child views, looked up once per inflated row.
		 */
		private class ViewHolder {
			private ImageView item_attention_pager_pic;
			private TextView item_attention_pager_name;
			private ImageView item_attention_pager_gender;
			private TextView item_attention_pager_honorary;
			private TextView item_attention_pager_carecate;
			private TextView item_attention_pager_title;
			private TextView item_attention_pager_distance;
			private TextView item_attention_pager_km;
			private TextView item_attention_pager_yuejian;
			private TextView item_attention_pager_want;
		}

	}

	/**
	 * Pull-down reload: fetches from offset 0 off the UI thread and replaces every row with the
	 * reply.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<AttentionBean>> {

		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", latitude + "");
			param.addBodyParameter("lng2", longitude + "");
			// Offset 0 asks for the first page again, the same request initData sends.
			param.addBodyParameter("nBegin", 0 + "");
			param.addBodyParameter("userid", ctx.getSharedPreferences("psninfo", Context.MODE_PRIVATE)
					.getString("userid", null));
			// Count of one: whichever of onFailure or onSuccess runs releases the waiting task.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://api.example:8080/hjIf/prof/getProfUIsCare.do",
							param, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// The rows shown stay: onPostExecute refills them as they are.
									attentionBeanList = new ArrayList<AttentionBean>(attentionList);
									Toast.makeText(activity, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
									answered.countDown();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String json = responseInfo.result;
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<AttentionBean>>() {
									}.getType();
									// 所有数据
									attentionBeanList = gson.fromJson(json,
											type);
									// An empty body is an answer without experts.
									if (attentionBeanList == null) {
										attentionBeanList = new ArrayList<AttentionBean>();
									}
									answered.countDown();
								}

							});
			// send runs its callback later. The task waits for it, so what attentionBeanList holds
			// then is this reply's batch.
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			return attentionBeanList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// Clearing before refilling makes a reload replace the rows rather than add to them.
			attentionList.clear();
			for (int i = 0; i < attentionBeanList.size(); i++) {
				attentionList.add(attentionBeanList.get(i));
			}
			listAdapter.notifyDataSetChanged();
			// onRefreshComplete ends the header's refreshing state; without it the indicator stays
			// shown.
			find_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-up load: fetches the page that starts after the rows already shown and appends it to
	 * the list.
	 */
	private class FootGetDataTask extends
			AsyncTask<Void, Void, List<AttentionBean>> {

		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", latitude + "");
			param.addBodyParameter("lng2", longitude + "");
			// The current row count is the next offset: with 10 rows shown, nBegin is "10".
			param.addBodyParameter("nBegin", attentionList.size() + "");
			param.addBodyParameter("userid", ctx.getSharedPreferences("psninfo", Context.MODE_PRIVATE)
					.getString("userid", null));
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://api.example:8080/hjIf/prof/getProfUIsCare.do",
							param, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// No json of an earlier page is left, so onPostExecute
									// appends nothing.
									json = null;
									answered.countDown();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									json = responseInfo.result;
									// An empty or "[]" reply leaves attentionBeanList unchanged here.
									// onPostExecute then clears it, based on the same json value.
									if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
										Gson gson = new Gson();
										Type type = new TypeToken<ArrayList<AttentionBean>>() {
										}.getType();
										// 所有数据
										attentionBeanList = gson.fromJson(json,
												type);
									}
									answered.countDown();
								}

							});
			try {
				// Blocks until a callback has run, so json and attentionBeanList hold this reply
				// when onPostExecute reads them.
				answered.await();
			} catch (InterruptedException e) {
			}
			return attentionBeanList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// The shared json field holds the last footer response. An empty, "[]" or failed reply
			// clears the batch, so nothing is appended and only the toast is shown.
			if (TextUtils.isEmpty(json) || json.equals("[]")) {
				attentionBeanList.clear();
				Toast.makeText(activity, "没有更多行家信息", Toast.LENGTH_SHORT).show();
			}
			// addLast puts the new page after the current rows, so earlier positions keep pointing
			// at the same experts.
			for (int i = 0; i < attentionBeanList.size(); i++) {
				attentionList.addLast(attentionBeanList.get(i));
			}
			listAdapter.notifyDataSetChanged();
			// Ends the footer's loading state after the rows have been appended or the toast
			// shown.
			find_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 给listview设置item点击事件
	 * 
	 */
	private class Mylistlistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// position counts the pull-to-refresh list's header row, so subtracting one maps
				// position 1 to the first expert in attentionList.
				String ids = attentionList.get(position - 1).userid;
				Intent intent = new Intent();
				intent.setClass(ctx, ExpertInfoAty.class);
				Bundle b = new Bundle();
				// ExpertInfoAty receives the expert's userid under the key "ids".
				b.putString("ids", ids);
				intent.putExtras(b);
				ctx.startActivity(intent);
		}

	}

}
