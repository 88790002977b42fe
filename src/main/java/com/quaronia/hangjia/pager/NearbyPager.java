/*
 * Shows experts near a location in a pull-to-refresh list with an address header. initView builds
 * the list and header and writes the stored address into the header. initData posts the
 * coordinates with offset 0; on a non-empty answer it parses the result into nearbyList, binds
 * MyListAdapter and then enables both pull directions. Pulling down runs GetDataTask, which
 * reloads from offset 0 and replaces the rows; pulling up runs FootGetDataTask, which requests
 * from the current row count and appends. Both tasks share attentionBeanList as the latest parsed
 * page, and tapping a data row opens ExpertInfoAty with that expert's userid.
 */
package com.quaronia.hangjia.pager;

import android.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.AttentionBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NearbyPager extends BasePager {

	private ProgressDialog pd;
	private String address;
	/**
	 * Coordinates sent as lat2 and lng2 in every request. They stay 0.0 until setArguments is
	 * called, so setArguments should run before initData for a real location to be sent.
	 */
	double latitude;
	double longitude;

	private String json;
	private RelativeLayout find_nearby;
	private PullToRefreshListView find_nearby_lv;
	private MyListAdapter listAdapter;

	/**
	 * Latest page parsed from the server. The refresh tasks write it from their callbacks and copy
	 * it into nearbyList in onPostExecute, so it is shared state between the two steps.
	 */
	private List<AttentionBean> attentionBeanList = new ArrayList<AttentionBean>();
	/**
	 * Rows the adapter shows. Its size also serves as the nBegin offset for the next page.
	 */
	private LinkedList<AttentionBean> nearbyList = new LinkedList<AttentionBean>();

	private AttentionBean attentionBean;
	private MyApplication myapp;
	/**
	 * Options for row pictures: cached in memory and on disk, and decoded as RGB_565, which uses
	 * two bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private ImageView pager_nearby_no_info;
	private TextView pager_nearby_head_address;
	private HashMap<R.integer, String> genger = new HashMap<R.integer, String>();

	public NearbyPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		myapp = (MyApplication) ctx.getApplicationContext();
		find_nearby = (RelativeLayout) View.inflate(ctx,
				com.quaronia.hangjia.R.layout.pager_nearby, null);
		find_nearby_lv = (PullToRefreshListView) find_nearby
				.findViewById(com.quaronia.hangjia.R.id.find_nearby_lv);
		pager_nearby_no_info = (ImageView) find_nearby
				.findViewById(com.quaronia.hangjia.R.id.pager_nearby_no_info);

		find_nearby_lv.setOnItemClickListener(new Mylistlistener());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		LayoutInflater.from(this.ctx);
		// The header is inflated against the list only for its layout parameters and is not
		// attached here (last argument false). addHeaderView attaches it, so it takes list
		// positions ahead of the experts.
		View headView = MainActivity.mai.getLayoutInflater().inflate(
				com.quaronia.hangjia.R.layout.pager_nearby_head, find_nearby_lv, false);
		pager_nearby_head_address = (TextView) headView
				.findViewById(com.quaronia.hangjia.R.id.pager_nearby_head_address);
		headView.setLayoutParams(lp);
		ListView lv = find_nearby_lv.getRefreshableView();
		lv.addHeaderView(headView);
		// Re-applies whatever address was stored before the header TextView existed. With no
		// earlier setArguments call, that address is null.
		setArguments(this.address, this.latitude, this.longitude);
		return find_nearby;
	}

	@Override
	public void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// First page: the offset nBegin is 0.
		params.addBodyParameter("lat2", "" + this.latitude);
		params.addBodyParameter("lng2", "" + this.longitude);
		params.addBodyParameter("nBegin", "0");
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://www.server.example:8080/hjIf/prof/getProfUIsNearby.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pager_nearby_no_info.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// An empty body or an empty JSON array both mean no experts and show the
						// placeholder image. In that case neither the adapter nor the pull
						// handlers are set up.
						if (TextUtils.isEmpty(json) || json.equals("[]")) {
							pager_nearby_no_info.setVisibility(View.VISIBLE);

						} else {
							parseData(json);
							listAdapter = new MyListAdapter();
							find_nearby_lv.setAdapter(listAdapter);
							// Pull handling is installed only after the first non-empty load. A
							// failed or empty first load therefore leaves the list with no pull
							// actions.
							refresh();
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
		Type typeMy = new TypeToken<ArrayList<AttentionBean>>() {
		}.getType();
		attentionBeanList = gson.fromJson(json, typeMy);
		// nearbyList is cleared before the copy so the adapter sees exactly the parsed page and
		// not rows from an earlier load.
		nearbyList.clear();
		for (int i = 0; i < attentionBeanList.size(); i++) {
			nearbyList.add(attentionBeanList.get(i));
		}
	}

	/**
	 * Stores the location and writes the address into the header. It must run only after initView,
	 * because before that the header TextView is null.
	 */
	public void setArguments(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		pager_nearby_head_address.setText(address);

	}

	/*
	 * 下拉刷新
	 */
	private void refresh() {
		// Pulling down relabels the loading header and reloads the first page. Pulling up relabels
		// the footer and fetches the next page. The time label shows the current HH:mm:ss, for
		// example 14:05:09.
		find_nearby_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置日期格式
						String data = df.format(new Date());
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							refreshView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");// 下拉刷新
							refreshView.getLoadingLayoutProxy().setPullLabel(
									"下拉刷新");
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									"释放开始刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + data);
							new GetDataTask().execute();
						}
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							refreshView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");// 上拉加载更多
							refreshView.getLoadingLayoutProxy().setPullLabel(
									"上拉加载更多");
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									"释放开始加载");
							new FootGetDataTask().execute();
						}

					}
				});

		// BOTH enables pulling from the start and from the end, matching the two branches of the
		// listener.
		find_nearby_lv.setMode(PullToRefreshBase.Mode.BOTH);
		find_nearby_lv.setAdapter(listAdapter);
	}

	/**
	 * Binds nearbyList rows by position. getItem returns null, so other code reads nearbyList by
	 * index instead.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nearbyList.size();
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
			View view;
			ViewHolder holder;
			// Only a new row is inflated and has its child views cached in a ViewHolder. A
			// recycled row gets its holder back from the tag.
			if (convertView == null) {
				view = View.inflate(ctx, com.quaronia.hangjia.R.layout.item_pager_attention, null);
				holder = new ViewHolder();
				holder.item_attention_pager_pic = (ImageView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_pic);
				holder.item_attention_pager_name = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_name);
				holder.item_attention_pager_gender = (ImageView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_gender);
				holder.item_attention_pager_honorary = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_honorary);
				holder.item_attention_pager_carecate = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_carecate);

				holder.item_attention_pager_title = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_title);
				holder.item_attention_pager_km = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_km);
				holder.item_attention_pager_yuejian = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_yuejian);
				holder.item_attention_pager_want = (TextView) view
						.findViewById(com.quaronia.hangjia.R.id.item_attention_pager_want);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			String uripic = nearbyList.get(position).imgaddr;
			holder.item_attention_pager_pic.setTag(uripic);
			// The placeholder is set first so a recycled row does not keep the previous expert's
			// picture while the new one loads.
			holder.item_attention_pager_pic
					.setImageResource(com.quaronia.hangjia.R.drawable.operation_close);

			if (uripic != null) {

				ImageView iv_grid_item = (ImageView) holder.item_attention_pager_pic
						.findViewWithTag(uripic);
				if (iv_grid_item != null) {
					ImageLoader.getInstance().displayImage(uripic, iv_grid_item,
							options);
					iv_grid_item.setTag("");
				}
			}

			holder.item_attention_pager_name.setText(nearbyList.get(position).nickname);
			// Any gender value other than the literal string compared here selects the small_woman
			// icon.
			if (nearbyList.get(position).gender.equals("男")) {
				holder.item_attention_pager_gender
						.setBackgroundResource(com.quaronia.hangjia.R.drawable.small_men);
			} else {
				holder.item_attention_pager_gender
						.setBackgroundResource(com.quaronia.hangjia.R.drawable.small_woman);
			}
			holder.item_attention_pager_honorary.setText(nearbyList.get(position).honorary);
			holder.item_attention_pager_carecate.setText("["
					+ nearbyList.get(position).carecate + "]");
			holder.item_attention_pager_title.setText(nearbyList.get(position).title);

			holder.item_attention_pager_yuejian.setText(nearbyList.get(position).stat1 + "");
			holder.item_attention_pager_want.setText(nearbyList.get(position).stat2 + "");
			String s = nearbyList.get(position).distance;
			// Example: a distance of "1234" gives 1234 / 100 = 12.34. Math.round turns that into
			// 12, and 12 / 10.00 gives 1.2, shown with the kilometre suffix. A null or empty
			// distance shows the fallback text instead.
			if (s != null && !"".equals(s)) {
				// 距离以米给出，换算为公里并保留一位小数
				double dkm = Math.round(Double.parseDouble(s.trim()) / 100) / 10.00 ;
				String km = String.valueOf(dkm);
				holder.item_attention_pager_km.setText(km + "公里");
			} else {
				holder.item_attention_pager_km.setText("暂未提供");
			}

			return view;
		}

	}

	/**
	 * Holds a row's child views so getView looks them up only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView item_attention_pager_pic;
		private TextView item_attention_pager_name;
		private ImageView item_attention_pager_gender;
		private TextView item_attention_pager_honorary;
		private TextView item_attention_pager_carecate;
		private TextView item_attention_pager_title;
		private TextView item_attention_pager_distance;
		private TextView item_attention_pager_yuejian;
		private TextView item_attention_pager_want;
		private TextView item_attention_pager_km;

	}

	/*
	 * 上拉加载更多数据
	 */
	private class FootGetDataTask extends
			AsyncTask<Void, Void, List<AttentionBean>> {

		/**
		 * Blocks on a one-count latch until either callback counts it down. The list returned and
		 * the json field therefore reflect this response when onPostExecute runs.
		 */
		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", "" + latitude);
			param.addBodyParameter("lng2", "" + longitude);
			// nBegin is the number of rows already shown. For example, 20 rows on screen requests
			// entries starting at offset 20.
			param.addBodyParameter("nBegin", "" + nearbyList.size());
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.server.example:8080/hjIf/prof/getProfUIsNearby.do",
					param, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The body is kept in the shared json field because onPostExecute uses
							// it, not the returned list, to decide whether to append.
							json = responseInfo.result;
							if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
								Gson gson = new Gson();
								Type typeMy = new TypeToken<ArrayList<AttentionBean>>() {
								}.getType();
								attentionBeanList = gson.fromJson(json, typeMy);
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 没有上一页的 json 留下, onPostExecute 不再追加
							json = null;
							answered.countDown();
						}
					});

			try {
				answered.await();
			} catch (InterruptedException e) {
			}

			return attentionBeanList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// An empty, null or "[]" body clears attentionBeanList so the loop adds nothing.
			// Without the clear, the previous page still held in attentionBeanList would be
			// appended again. Otherwise the fetched page goes after the existing rows.
			if (TextUtils.isEmpty(json) || json.equals("[]")) {
				attentionBeanList.clear();
				Toast.makeText(activity, "没有更多行家信息", Toast.LENGTH_SHORT).show();
			} 
			for (int i = 0; i < attentionBeanList.size(); i++) {
				nearbyList.addLast(attentionBeanList.get(i));
			}

			listAdapter.notifyDataSetChanged();
			// Reached on both outcomes, so the loading footer is always dismissed.
			find_nearby_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/*
	 * 下拉刷新数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<AttentionBean>> {

		/**
		 * Uses the same latch pattern as FootGetDataTask but always from offset 0, so a successful
		 * pull-down replaces every row with the first page.
		 */
		@Override
		protected List<AttentionBean> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("lat2", "" + latitude);
			param.addBodyParameter("lng2", "" + longitude);
			param.addBodyParameter("nBegin", "0");
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.server.example:8080/hjIf/prof/getProfUIsNearby.do", param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 显示的行家留下: onPostExecute 照原样重填
							attentionBeanList = new ArrayList<AttentionBean>(nearbyList);
							Toast.makeText(activity, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
							answered.countDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;

							Gson gson = new Gson();
							Type typeMy = new TypeToken<ArrayList<AttentionBean>>() {
							}.getType();
							attentionBeanList = gson.fromJson(json, typeMy);
							// 空的回答: 没有行家
							if (attentionBeanList == null) {
								attentionBeanList = new ArrayList<AttentionBean>();
							}
							answered.countDown();
						}
					});

			try {
				answered.await();
			} catch (InterruptedException e) {
			}

			return attentionBeanList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			// Clears and refills from attentionBeanList. After a failure that field holds a copy
			// of the old rows, so the visible list comes back unchanged.
			nearbyList.clear();

			for (int i = 0; i < attentionBeanList.size(); i++) {
				nearbyList.add(attentionBeanList.get(i));
			}

			listAdapter.notifyDataSetChanged();
			find_nearby_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Position 1 is ignored. Any other position p maps to nearbyList index p - 2, so position 2
	 * opens the first expert, passing its userid under the key ids.
	 */
	private class Mylistlistener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position!= 1){
				String ids = nearbyList.get(position - 2).userid;

				Intent intent = new Intent();
				intent.setClass(ctx, ExpertInfoAty.class);
				Bundle b = new Bundle();
				b.putString("ids", ids);
				intent.putExtras(b);
				ctx.startActivity(intent);
			
			}
		}

	}
}
