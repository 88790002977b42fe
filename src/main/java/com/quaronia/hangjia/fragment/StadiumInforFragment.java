/*
 * Shows a pull-to-refresh list of venues near a point, optionally filtered by keyword, loaded by
 * POSTing a start offset, longitude, latitude and keywords to one endpoint whose JSON array reply
 * Gson turns into StadiumBean rows. Full reloads start from offset 0 and come from initData (also
 * run when a place event arrives), from getKeyword searches and from the pull-down HeadDataTask;
 * the pull-up GetDataTask asks from the current row count and appends. Every path writes the
 * shared dataList, which the single adapter reads on each call, and each request copies lat, lng
 * and keyword when it is sent. Tapping a row opens the detail screen for a result; when it
 * returns, the venue's id and address are posted on the EventBus and the host activity is closed.
 */
package com.quaronia.hangjia.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.StadiumInforActivity;
import com.quaronia.hangjia.aty.home.PlaceAty2;
import com.quaronia.hangjia.bean.StadiumBean;
import com.quaronia.hangjia.utilis.EventBusPlace;
import com.quaronia.hangjia.utilis.EventBusStadium;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 场馆联动详细信息列表
 */
public class StadiumInforFragment extends BaseFragment {
	/**
	 * Filled by ViewUtils.inject in initView, so it is null until initView has run.
	 */
	@ViewInject(R.id.stadiuminfor_listview)
	private PullToRefreshListView my_lv;
	/**
	 * Rows on screen: replaced by initData and getData, cleared and refilled by pull-down,
	 * appended to by pull-up; its size is the offset of the next page.
	 */
	private List<StadiumBean> dataList;
	/**
	 * 0.0 counts as unset; initData swaps in default coordinates before sending.
	 */
	private double lng;
	private double lat;
	/**
	 * Sent as keywords by every request, including both pulls, so a search stays in force until a
	 * place event or getKeyword changes it.
	 */
	private String keyword;
	private BitmapUtils bitmapUtils;
	private MyListAdapter listAdapter;
	/**
	 * Set only by place events and handed to the detail screen.
	 */
	private String address;
	/**
	 * Holds the last pull-up page; the HTTP callback writes it and the worker thread reads it
	 * after the latch opens.
	 */
	private List<StadiumBean> list = new ArrayList<StadiumBean>();
	/**
	 * Saved from the detail screen's result in onActivityResult.
	 */
	private String id;
	private String detailaddress;
	// 最近一次整表请求(定位、搜索)的序号: 先发的请求迟到的回复不再盖过后发的
	private int asked;

	@Override
	public View initView() {

		// Inflate, then inject, must both run before my_lv is touched below.
		View view = View.inflate(ctx, R.layout.frag_stadium_infor, null);
		ViewUtils.inject(this, view);
		//设置下拉和上拉
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		// The list and adapter exist before any reply, so getCount never sees a null list.
		dataList = new ArrayList<StadiumBean>();
		// 列表一开始就有适配器，没有加载到数据时搜索、下拉和上拉也能显示结果
		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		bitmapUtils = new BitmapUtils(ctx);
		//上拉加载和下拉刷新的监听
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新显示时间
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				// 自定义文字提示
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 下拉刷新时
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");// 刷新时显示文字
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 下拉显示文字
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");// 达到刷新条件显示文字
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + data);
					// Pull-down reloads from offset 0 and replaces the rows.
					new HeadDataTask().execute();
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// 上拉加载时
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + data);
					// Pull-up fetches the page after the rows already shown.
					new GetDataTask().execute();

				}
			}
		});
		return view;
	}

	@Override
	public void initData() {
		//经纬度
		if (lng == 0.0 || lat == 0.0) {
			// 设置默认值 北京
			lng = 116.455943;
			lat = 39.890777;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 进行经纬度搜索
		params.addBodyParameter("nBegin", "" + 0);
		params.addBodyParameter("lng2", lng + "");
		params.addBodyParameter("lat2", lat + "");
		params.addBodyParameter("keywords", keyword);
		// Example: search A sends with asked 1, search B with asked 2; A's late reply holds mine
		// 1, which is not 2, so it is dropped.
		final int mine = ++asked;
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.venues.example:8080/hjIf/venues/getVenuesByNearby.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (mine != asked) {
							return; // 之后又发了列表请求, 这是过期的回复
						}
						// 拿到返回的数据进行适配器 拿到Gson 解析数据
						String jsonStr = arg0.result;
						// A null or "[]" reply keeps the current rows, unlike getData, which
						// clears them.
						if (jsonStr == null || jsonStr.equals("[]")) {

						} else {
							Gson gson = new Gson();
							@SuppressWarnings("serial")
							Type type = new TypeToken<ArrayList<StadiumBean>>() {
							}.getType();
							// The list is replaced outright, and a new adapter is attached to show
							// it.
							dataList = gson.fromJson(jsonStr, type);
							// 设置适配器的数据
							listAdapter = new MyListAdapter();
							my_lv.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	// 接收选择的地点信息
	public void onEventMainThread(EventBusPlace EventBusPlace) {
		lat = EventBusPlace.getLat();
		lng = EventBusPlace.getLng();
		keyword = EventBusPlace.getKeyword();
		address = EventBusPlace.getAddress();
		initData();
	}

	@Override
	public void onStart() {
		// 开启注册
		super.onStart();
		// Paired with the unregister in onPause.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		// 取消注册
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The keyword is stored, so later pulls repeat the same search.
	 */
	public void getKeyword(String s_keyword) {
		keyword = s_keyword;
		getData(s_keyword);
	}

	private void getData(String s_keyword) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 进行经纬度搜索
		params.addBodyParameter("nBegin", "" + 0);
		params.addBodyParameter("lng2", lng + "");
		params.addBodyParameter("lat2", lat + "");
		params.addBodyParameter("keywords", s_keyword);
		final int mine = ++asked;
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.venues.example:8080/hjIf/venues/getVenuesByNearby.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (mine != asked) {
							return; // 之后又发了列表请求, 这是过期的回复
						}
						// 拿到返回的数据进行适配器 拿到Gson 解析数据
						String jsonStr = arg0.result;
						if (jsonStr == null || jsonStr.equals("[]")) {
							// 没有搜到场馆，不再显示之前的列表
							dataList.clear();
							listAdapter.notifyDataSetChanged();
						} else {
							Gson gson = new Gson();
							@SuppressWarnings("serial")
							Type type = new TypeToken<ArrayList<StadiumBean>>() {
							}.getType();
							// The adapter reads the outer dataList field on every call, so the
							// same adapter shows the new list once notified.
							dataList = gson.fromJson(jsonStr, type);
							// 设置适配器的数据

							my_lv.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();

						}
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 接受从球馆详细信息返回的数据 然后post回Activity 通过 订单界面
		try {

			// A null data or missing bundle throws here; the catch prints it, no event is posted
			// and the activity stays open.
			Bundle bundle = data.getBundleExtra("stadium_bundle");
			id = bundle.getString("id");
			detailaddress = bundle.getString("detailaddress");
			EventBusStadium EventBusStadium = new EventBusStadium();
			EventBusStadium.setId(id);
			EventBusStadium.setPlace(bundle.getString("detailaddress"));
			// Posted before finishing, so the event is sent before the host activity closes.
			EventBus.getDefault().post(EventBusStadium);
			((PlaceAty2) ctx).finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 第一列表上拉加载效果
	private class GetDataTask extends
			AsyncTask<Void, Void, List<StadiumBean>> {

		@Override
		protected List<StadiumBean> doInBackground(
				Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			// The offset is the rows already shown: with 20 rows, nBegin is "20" and the server is
			// asked for rows from the 21st on.
			RequestParams requestParams = new RequestParams();
			// 进行经纬度搜索
			requestParams.addBodyParameter("nBegin",
					String.valueOf(dataList.size()));
			requestParams.addBodyParameter("lng2", lng + "");
			requestParams.addBodyParameter("lat2", lat + "");
			requestParams.addBodyParameter("keywords", keyword);
			// send returns at once; the latch holds this worker thread until one of the callbacks
			// counts it down.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.venues.example:8080/hjIf/venues/getVenuesByNearby.do", requestParams,
					new RequestCallBack<String>() {


						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsonStr = responseInfo.result;
							if (jsonStr == null
									|| jsonStr.equals("[]")) {
								// 没有数据进行清空工作
								list.clear();
							} else {
								// 得到json数据然后进行gson解析并保存
								Gson gson = new Gson();
								@SuppressWarnings("serial")
								Type type = new TypeToken<ArrayList<StadiumBean>>() {
								}.getType();
								list = gson.fromJson(jsonStr, type);
								// Gson can return null; an empty list keeps the addAll in
								// onPostExecute working.
								if (list == null) {
									list = new ArrayList<StadiumBean>();
								}
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// On failure the page is emptied, so the "no more" toast also shows
							// and nothing is appended.
							Toast.makeText(ctx, "抱歉，数据加载失败",
									Toast.LENGTH_SHORT).show();
							// 不再追加上一页
							list.clear();
							answered.countDown();
						}
					});
			// If interrupted, whatever list holds at that moment is returned.
			try {
				// 等待请求返回
				answered.await();
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<StadiumBean> result) {
			// An empty page still ends the refresh below, so the spinner stops.
			if (result == null || result.size() == 0) {
				Toast.makeText(ctx, "没有更多场馆信息了",
						Toast.LENGTH_SHORT).show();
			}
			try {
				// Copies the page's items into dataList, after the rows already shown.
				dataList.addAll(result);
			} catch (Exception e) {

				e.printStackTrace();
			}

			listAdapter.notifyDataSetChanged();
			// 当数据请求完成后回调这个方法来完成刷新完毕

			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 第一列表下拉刷新效果
	private class HeadDataTask extends
			AsyncTask<Void, Void, List<StadiumBean>> {

		@Override
		protected List<StadiumBean> doInBackground(
				Void... arg0) {
			HttpUtils httpUtils = new HttpUtils();
			// Same query as initData, at offset 0, with the current keyword.
			RequestParams requestParams = new RequestParams();
			// 进行经纬度搜索
			requestParams.addBodyParameter("nBegin", "" + 0);
			requestParams.addBodyParameter("lng2", lng + "");
			requestParams.addBodyParameter("lat2", lat + "");
			requestParams.addBodyParameter("keywords", keyword);
			// Blocks the worker until a callback has run, as in GetDataTask.
			final CountDownLatch answered = new CountDownLatch(1);

			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.venues.example:8080/hjIf/venues/getVenuesByNearby.do", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsonStr = responseInfo.result;

							// 返回数据之后进行保存
							Gson gson = new Gson();
							@SuppressWarnings("serial")
							Type type = new TypeToken<ArrayList<StadiumBean>>() {
							}.getType();
							// Gson gives null for a null body and an empty list for "[]"; both
							// leave dataList empty after the clear below.
							ArrayList<StadiumBean> list = gson.fromJson(
									jsonStr, type);
							// Clear-then-add keeps the same dataList object, so the adapter needs
							// no reset.
							dataList.clear();
							if (list != null) {
								dataList.addAll(list);
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure dataList is left untouched and the old rows stay.
							System.out.println(error);
							answered.countDown();
						}
					});

			try {
				// 等待请求返回
				answered.await();
			} catch (InterruptedException e) {
			}
			return dataList;
		}

		@Override
		protected void onPostExecute(List<StadiumBean> result) {

			// AsyncTask runs this on the UI thread, so notifying the list and ending the refresh
			// are allowed here.
			listAdapter.notifyDataSetChanged();
			// 当数据请求完成后回调这个方法来完成刷新完毕

			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 列表信息的 适配器
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer field each time, so reassigning dataList takes effect on the next
			// notify.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; a recycled row brings its
			// holder in its tag.
			if (convertView == null) {
				// 提高适配器的效率的方式
				convertView = View.inflate(ctx, R.layout.item_stadium_infor,
						null);
				// 拿到表项中全部控件
				holder = new ViewHolder();
				holder.imgaddr = (ImageView) convertView
						.findViewById(R.id.stadium_img);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.stadium_tv_name);
				holder.tv_area = (TextView) convertView
						.findViewById(R.id.stadium_tv_area);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.stadium_tv_distance);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.stadium_tv_money);
				holder.ratingBar_score = (RatingBar) convertView
						.findViewById(R.id.stadium_ratingBar_score);
				// Five stars, reset to 0 when the row is created; setRating below sets the value.
				holder.ratingBar_score.setMax(5);
				holder.ratingBar_score.setProgress(0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StadiumBean stadiumBean = dataList.get(position);
			// A null image address skips the load.
			if (stadiumBean.getImgaddr() != null) {
				bitmapUtils.display(holder.imgaddr, stadiumBean.getImgaddr());
			}

			holder.tv_name.setText(stadiumBean.getName());
			holder.tv_area.setText(stadiumBean.getArea());
			holder.tv_distance.setText("距离 " + stadiumBean.getDistance() + " km");
			holder.tv_price.setText("￥" + stadiumBean.getPrice());
			// Kept final so the click handler can send the same score to the detail screen.
			final float rating = stadiumBean.getScore();
			holder.ratingBar_score.setRating(rating);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,
							StadiumInforActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", stadiumBean.getId());
					bundle.putDouble("lat", lat);
					bundle.putDouble("lng", lng);
					bundle.putString("address", address);
					bundle.putFloat("score", rating);
					intent.putExtras(bundle);
					// The result comes back to onActivityResult, which does not check the request
					// code.
					startActivityForResult(intent, 1);

				}
			});
			return convertView;
		}

	}

	/**
	 * Holds each row's views, found once when the row is inflated and stored as its tag.
	 */
	private class ViewHolder {
		private ImageView imgaddr;
		private TextView tv_name;
		private TextView tv_area;
		private TextView tv_distance;
		private TextView tv_price;
		private RatingBar ratingBar_score;
	}
}
