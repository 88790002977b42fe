/*
 * Shows a pull-to-refresh list of experts (AttentionBean rows) fetched by POST from one endpoint,
 * sending the stored coordinates, the parentid and a row offset. The constructor builds the view
 * once: it inflates the layout, injects find_lv and the no-info image, and wires the item click,
 * the refresh listener and an adapter over basketballList. initData loads the first page, a
 * pull-down reloads from offset 0 and replaces basketballList, and a pull-up asks from offset
 * basketballList.size() and appends. The adapter reads basketballList through the field, so
 * initData sets a fresh adapter after filling it and both tasks end with notifyDataSetChanged.
 * setArguments has to run before initData or a pull for the coordinates to reach the request.
 */
package com.quaronia.hangjia.pager.sort;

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
import com.quaronia.hangjia.aty.SportsAty;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.AttentionBean;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class basketballPager {
	@ViewInject(R.id.find_lv)
	private PullToRefreshListView find_lv;
	@ViewInject(R.id.pager_sort_no_info)
	private ImageView pager_sort_no_info;
	/**
	 * The rows the adapter shows, read by position in getCount, getView and the click listener;
	 * initData and the pull-down replace the whole object, the pull-up appends to it.
	 */
	private List<AttentionBean> basketballList = new ArrayList<AttentionBean>();
	private MyListAdapter listAdapter = new MyListAdapter();
	/**
	 * In-memory and disc caching with RGB_565 bitmaps, used by the adapter for the avatar loads.
	 */
	private DisplayImageOptions options;
	String latitude;
	String longitude;
	protected Context ctx;
	protected SportsAty activity;
	private View view;
	protected String parentid;
	/**
	 * Holds the last page fetched by a pull-up until its onPostExecute appends it to
	 * basketballList.
	 */
	private List<AttentionBean> list = new ArrayList<AttentionBean>();

	/**
	 * ctx has to be a SportsAty, since it is cast for the Toasts; the whole view is built here, so
	 * getView returns the same instance on each call.
	 */
	public basketballPager(Context ctx,String parentid) {
		super();
		this.ctx = ctx;
		this.parentid = parentid;
		activity = (SportsAty) ctx;
		view = initView();
	}

	public View getView() {
		return view;
	}

	public View initView() {
		// 初始化UI
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		View view = View.inflate(ctx, R.layout.pager_baskeball, null);
		// Injection fills the @ViewInject fields from this layout and must come before find_lv is
		// used below.
		ViewUtils.inject(this, view);
		find_lv.setOnItemClickListener(new Mylistlistener());
		setArguments(latitude, longitude);
	
		refresh();
		return view;
	}

	private void refresh() {
		find_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The labels are set on each pull and carry the time of that pull, e.g. 14:05:09.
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
					// Header task: reloads from offset 0.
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
					// Footer task: fetches the rows after those already shown.
					new FootGetDataTask().execute();
				}
			}
		});
		// BOTH enables pull-down and pull-up. onRefresh tells them apart through the current mode
		// (PULL_FROM_START or PULL_FROM_END).
		find_lv.setMode(PullToRefreshBase.Mode.BOTH);
		// Until initData succeeds listAdapter shows the empty list, so a pull-down after a failed
		// or empty first load still has an adapter to tell.
		find_lv.setAdapter(listAdapter);
	}

	/**
	 * Only stores the values; they are read when a request is built, so a later call takes effect
	 * on the next initData or pull.
	 */
	public void setArguments(String latitude ,String longitude) {
		 this.latitude = latitude;
		 this.longitude = longitude;
	}


	/**
	 * First page load: nBegin is 0. An empty result, an error or a literal "[]" shows the no-info
	 * image instead of the list.
	 */
	public void initData() {
		// 初始化数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Concatenating with "" turns the fields into strings for the form body.
		params.addBodyParameter("lat2", ""+latitude);
		params.addBodyParameter("lng2", ""+longitude);
		// nBegin is the row offset; the first page starts at 0.
		params.addBodyParameter("nBegin", "0");
		params.addBodyParameter("carepoiid", parentid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/prof/getProfUIsByCarepoiid.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pager_sort_no_info	.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<AttentionBean>>() {
							}.getType();
							// Gson parses the body as a JSON array of AttentionBean into a new
							// list that replaces basketballList.
							basketballList = gson.fromJson(json, type);
							// The fresh adapter is set on find_lv and reads the new basketballList
							// through the field.
							listAdapter = new MyListAdapter();
							find_lv.setAdapter(listAdapter);
						}else{
							pager_sort_no_info	.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// 定义适配器
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from the field at call time, so reassigning basketballList is picked
			// up on the next notify or new adapter.
			return basketballList.size();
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
			ViewHolder vh;
			// Rows are recycled: the holder built on first inflate is kept as the view tag and
			// reused, so each row resets every widget it fills.
			if (convertView == null) {
				convertView = View.inflate(ctx,
						R.layout.item_pager_attention, null);
				vh = new ViewHolder();
				vh.item_attention_pager_pic = (ImageView) convertView
						.findViewById(R.id.item_attention_pager_pic);
				vh.item_attention_pager_name = (TextView) convertView
						.findViewById(R.id.item_attention_pager_name);
				vh.item_attention_pager_gender = (ImageView) convertView
						.findViewById(R.id.item_attention_pager_gender);
				vh.item_attention_pager_honorary = (TextView) convertView
						.findViewById(R.id.item_attention_pager_honorary);
				vh.item_attention_pager_carecate = (TextView) convertView
						.findViewById(R.id.item_attention_pager_carecate);
				vh.item_attention_pager_title = (TextView) convertView
						.findViewById(R.id.item_attention_pager_title);
				vh.item_attention_pager_km = (TextView) convertView
						.findViewById(R.id.item_attention_pager_km);
				vh.item_attention_pager_yuejian = (TextView) convertView
						.findViewById(R.id.item_attention_pager_yuejian);
				vh.item_attention_pager_want = (TextView) convertView
						.findViewById(R.id.item_attention_pager_want);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// 加载统一头像
			String uripic = basketballList.get(position).imgaddr;
			// The placeholder is set first so a recycled row does not keep the previous avatar
			// while loading. findViewWithTag on the ImageView matches its own tag, so it returns
			// this same view when uripic is non-null; after displayImage passes it to ImageLoader
			// the tag is set to "".
			vh.item_attention_pager_pic.setTag(uripic);
			vh.item_attention_pager_pic
					.setImageResource(R.drawable.operation_close);
			if (uripic != null) {
				ImageView imageView = (ImageView) vh.item_attention_pager_pic
						.findViewWithTag(uripic);
				if (imageView != null) {
					ImageLoader.getInstance().displayImage(uripic, imageView,
							options);
					imageView.setTag("");
				}
			}

			vh.item_attention_pager_name.setText(basketballList.get(position).nickname);

			// 性别 男 女判断
			if (!TextUtils.isEmpty(basketballList.get(position).gender)) {
				// Only "男" picks the male icon; any other value, including an empty or null
				// gender, shows the female one.
				if (basketballList.get(position).gender.equals("男")) {
					vh.item_attention_pager_gender
							.setBackgroundResource(R.drawable.small_men);
				} else {
					vh.item_attention_pager_gender
							.setBackgroundResource(R.drawable.small_woman);
				}
			} else {
				vh.item_attention_pager_gender
						.setBackgroundResource(R.drawable.small_woman);
			}

			// 头衔
			vh.item_attention_pager_honorary
					.setText(basketballList.get(position).honorary);
			// The category is wrapped in brackets, e.g. carecate "abc" shows as "[abc]".
			vh.item_attention_pager_carecate.setText("["+basketballList
					.get(position).carecate+"]");
			vh.item_attention_pager_title
					.setText(basketballList.get(position).title);
			// 约见
			vh.item_attention_pager_yuejian.setText(basketballList.get(position).stat1+"");
			// 想去
			vh.item_attention_pager_want.setText(basketballList.get(position).stat2+"");
			// 距离（米转公里，保留一位小数）
			
			String s =	basketballList.get(position).distance;
		
			// A null or blank distance shows a placeholder text instead of a number.
			if(s==null||s.trim().length()==0){
				vh.item_attention_pager_km.setText("暂未提供");	
			}else {
				// Meters to kilometers rounded to one decimal: "1234" gives 1234/100 = 12.34,
				// Math.round gives 12, divided by 10 gives 1.2, shown as "1.2公里"; a non-numeric
				// string makes parseDouble throw.
				double dkm =(double)Math.round(Double.parseDouble(s.trim())/100)/10;
				 String km =  String.valueOf(dkm);
				 vh.item_attention_pager_km.setText(km+"公里");
			}
			return convertView;
		}
	}

	// 下拉刷新 处理数据的更新
	private class GetDataTask extends AsyncTask<Void, Void, List<AttentionBean>> {
		/**
		 * Runs on a worker thread and blocks it on a latch while the HTTP call completes.
		 */
		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", "" + latitude);
			param.addBodyParameter("lng2", "" + longitude);
			param.addBodyParameter("nBegin", "0");
			param.addBodyParameter("carepoiid", parentid);
			// One count, released by either callback; the countDown before await returns makes the
			// new basketballList visible to this thread.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.server.example:8080/hjIf/prof/getProfUIsByCarepoiid.do", param,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The rows shown stay.
							Toast.makeText(activity, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
							answered.countDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<AttentionBean>>() {
							}.getType();
							basketballList.clear();
							basketballList = gson.fromJson(json, type);
							// An empty body is an answer without experts.
							if (basketballList == null) {
								basketballList = new ArrayList<AttentionBean>();
							}
							answered.countDown();
						}
					});

			// 等待异步请求返回
			try {
				// The HTTP send returns before the response arrives. The task waits until
				// onSuccess or onFailure has run and then returns what basketballList holds.
				answered.await();
			} catch (InterruptedException e) {
			}
			// If the wait is interrupted, the list is returned as it stands at that moment.
			return basketballList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// listAdapter is there from the start, even when initData has failed.
			listAdapter.notifyDataSetChanged();
			// Ends the header spinner; without it the list stays in its refreshing state.
			find_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 上拉 刷新 处理末端加载数据的更新
	private class FootGetDataTask extends AsyncTask<Void, Void, List<AttentionBean>> {
		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", "" + latitude);
			param.addBodyParameter("lng2", "" + longitude);
			// Offset paging: with 20 rows shown the request sends nBegin "20", so the server is
			// asked for the rows after them.
			param.addBodyParameter("nBegin", ""+ basketballList.size());
			param.addBodyParameter("carepoiid", parentid);
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.server.example:8080/hjIf/prof/getProfUIsByCarepoiid.do", param,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Nothing to append: the previous page is not added again.
							list.clear();
							answered.countDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<AttentionBean>>() {
								}.getType();
								// The parsed page replaces the field object; basketballList is
								// untouched until onPostExecute.
								list =  gson.fromJson(json, type);
							} else {
								list.clear();
							}
							answered.countDown();
						}
					});
			// 等待异步请求返回
			try {
				// The same wait for the reply as the header refresh.
				answered.await();
			} catch (InterruptedException e) {
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// An empty page only shows a toast; the loop below then adds nothing.
			if(result==null||result.size()==0){
				Toast.makeText(activity, "没有更多行家信息", Toast.LENGTH_SHORT).show();
			}
			// Appends on the UI thread, then notifies the adapter so the new rows appear below the
			// old ones.
			for(int i = 0;i<result.size();i++){
				basketballList.add(result.get(i));
			}
			listAdapter.notifyDataSetChanged();
			find_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 设置点击监听器
	private class Mylistlistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list's position counts one row ahead of basketballList, so position 1 opens
			// index 0; the expert's userid goes to ExpertInfoAty under the key "ids".
			String ids =basketballList.get(position - 1).userid;
			Intent intent = new Intent();
			intent.setClass(ctx, ExpertInfoAty.class);
			Bundle b = new Bundle();
			b.putString("ids", ids);
			intent.putExtras(b);
			ctx.startActivity(intent);

		}
	}
	/**
	 * Holds the widgets found in one row layout so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView item_attention_pager_pic;
		private TextView item_attention_pager_name;
		private ImageView item_attention_pager_gender;
		private TextView item_attention_pager_distance;
		private TextView item_attention_pager_honorary;
		private TextView item_attention_pager_carecate;
		private TextView item_attention_pager_title;
		private TextView item_attention_pager_km;
		private TextView item_attention_pager_yuejian;
		private TextView item_attention_pager_want;
	
	}

}
