/*
 * Shows the signed-in user's orders that await a response in a pull-to-refresh list, loaded in
 * batches from one POST endpoint whose nBegin parameter is the offset. initView creates the list,
 * the adapter and a broadcast receiver; initData then loads the first batch, so initView must run
 * first. Pulling down runs HeadDataTask to reload from offset 0, and pulling up runs NextDataTask
 * to append from the current size. Every path writes the shared orderList, which the adapter
 * reads. Tapping an order opens its detail screen and registers the receiver, so a
 * "neworder_action" broadcast reloads the list until unregister is called.
 */
package com.quaronia.hangjia.pager.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.OrderDetailNeedResponse;
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HJNeedRespond extends BasePager {
	/** 声明 Adapter */
	private MyListAdapter listAdapter;

	@ViewInject(R.id.lv_orders_hj_needapproval)
	private PullToRefreshListView my_lv;

	@ViewInject(R.id.pager_needapproval_no_info)
	private ImageView pager_needapproval_no_info;

	/** 声明 用户id */
	private String userid;

	/** 声明 orderList */
	private List<HJOrderInfo> orderList;
	/**
	 * Reloads the list from offset 0 on each broadcast it receives; it is created in initView but
	 * only registered once an order is tapped.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Tracks whether broadcastReceiver is registered, so it is never registered twice and only
	 * unregistered while registered.
	 */
	private boolean registered;
	/**
	 * Caches item images in memory and on disk, and decodes them as RGB_565 to use less memory
	 * than ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public HJNeedRespond(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		// The list must exist before the adapter is set, because getCount reads its size at once.
		orderList = new ArrayList<HJOrderInfo>();
		View view = View.inflate(ctx, R.layout.pager_order_hj_needapproval,
				null);
		ViewUtils.inject(this, view);

		// BOTH allows pull-down and pull-up; the listener below tells them apart by
		// getCurrentMode.
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The time shows in the refresh header, for example "最后更新时间:14:05:09".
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
					new HeadDataTask().execute();
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + data);
					// The new task reads orderList.size() as its offset, so with 20 orders shown
					// it requests nBegin 20.
					new NextDataTask().execute();
				}
			}
		});

		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				new HeadDataTask().execute();
			}
		};

		return view;
	}

	/** Unregisters the receiver, when whatever shows this pager drops its view. */
	public void unregister() {
		// The flag makes this a no-op when no order was tapped or when it is called twice.
		if (registered) {
			ctx.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}

	@Override
	public void initData() {

		// Every request below sends this id, so it must be read before any load starts.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData()
				.getUserid();

		// getView displays images through ImageLoader, so the shared instance is initialised here
		// if nothing else has done it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration
					.createDefault(ctx);
			ImageLoader.getInstance().init(config);
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("nBegin", "0");
		String url = "https://orders.example:8080/hjIf/order/hjtabc.do";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// 在此方法中获取到后台返回的 Json 转化为 类集合，传递给 Adapter;
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsondata = responseInfo.result;
						// A null body or a literal "[]" clears the shown orders and shows the
						// empty-state image instead of parsing.
						if (jsondata == null || jsondata.equals("[]")) {
							// 数据为空
							orderList.clear();
							listAdapter.notifyDataSetChanged();
							pager_needapproval_no_info
									.setVisibility(View.VISIBLE);
						} else {
							pager_needapproval_no_info.setVisibility(View.GONE);
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
							}.getType();
							// Replaces the list object rather than filling it; the adapter reads
							// the field, so it picks up the new list on notify.
							orderList = gson.fromJson(jsondata, type);
							if (orderList == null) {// 空的回复当作没有订单
								orderList = new ArrayList<HJOrderInfo>();
								pager_needapproval_no_info.setVisibility(View.VISIBLE);
							}
							listAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the earlier orders stay in the list while the empty-state
						// image is shown.
						pager_needapproval_no_info.setVisibility(View.VISIBLE);
						System.out.println(error);
					}
				});
	}

	// Head 加载数据
	public class HeadDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addQueryStringParameter("userid", userid);
			requestParams.addQueryStringParameter("nBegin", String.valueOf(0));
			// The request is asynchronous, so doInBackground blocks on this latch until one of the
			// callbacks counts it down.
			final CountDownLatch answered = new CountDownLatch(1);

			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://orders.example:8080/hjIf/order/hjtabc.do",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsondata = responseInfo.result;
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
							}.getType();
							// Replaces the whole list, which resets paging so the next pull-up
							// starts from this batch's size.
							orderList = gson.fromJson(jsondata, type);
							if (orderList == null) {// 空的回复当作没有订单
								orderList = new ArrayList<HJOrderInfo>();
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							answered.countDown();
						}
					});
			// 等待请求返回
			try {
				// If the wait is interrupted, the exception is swallowed and whatever orderList
				// holds at that moment is returned.
				answered.await();
			} catch (InterruptedException e) {
			}
			return orderList;
		}

		/** 加载数据成功 */
		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			listAdapter.notifyDataSetChanged();
			// The empty-state image is chosen from the reloaded list, so it appears only when the
			// reload yielded no orders.
			pager_needapproval_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			// 圆圈停止转动
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// Next 加载数据
	private List<HJOrderInfo> list = new ArrayList<HJOrderInfo>();

	private class NextDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addQueryStringParameter("userid", userid);
			// The offset is the number of orders already held, so each pull-up asks for the orders
			// after them.
			requestParams.addQueryStringParameter("nBegin",
					String.valueOf(orderList.size()));
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://orders.example:8080/hjIf/order/hjtabc.do",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsondata = responseInfo.result;
							// Unlike the head reload, an empty reply clears the batch rather than
							// the shown orders.
							if (jsondata == null || jsondata.equals("[]")) {
								list.clear();
							} else {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
								}.getType();
								list = gson.fromJson(jsondata, type);
								if (list == null) {// 空的回复当作没有订单
									list = new ArrayList<HJOrderInfo>();
								}
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							// 上一批已经加过了，不再加一次
							list.clear();
							answered.countDown();
						}
					});

			// 等待请求返回
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			// 返回数据
			return list;
		}

		/** 加载数据成功 */
		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			// An empty batch only shows a toast; addAll then adds nothing, and the existing orders
			// stay.
			if (result == null || result.size() == 0) {
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
			}
			// 数据添加到ListView中
			orderList.addAll(result);
			listAdapter.notifyDataSetChanged();
			// 圆圈停止转动
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Caches the item's views in the row's tag so a recycled row skips its findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView imgaddr;
		public TextView nicknamepid;
		public TextView title;
		public TextView statusb;
		public TextView price;
		public TextView reginresidencity;
		public TextView address;
		public TextView time;
		public TextView createtime;
	}

	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows orderList, so it changes only after a task or initData calls
			// notifyDataSetChanged.
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means no row can be reused, so a new row is inflated and its
			// holder is stored with setTag; otherwise the holder is read back.
			if (convertView == null) {
				convertView = View.inflate(ctx,
						R.layout.item_orders_hj_nofinish_d_pager, null);
				viewHolder = new ViewHolder();
				viewHolder.imgaddr = (ImageView) convertView
						.findViewById(R.id.tv_hjorderitem_imgaddr);
				viewHolder.nicknamepid = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_nicknamepid);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_title);
				viewHolder.statusb = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_statusb);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_address);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_time);
				viewHolder.createtime = (TextView) convertView
						.findViewById(R.id.tv_hjorderitem_orderTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HJOrderInfo obj = orderList.get(position);

			// With a null image address no load starts, so a recycled row can keep the image it
			// showed before.
			if (obj.getImgaddr() != null) {
				ImageLoader.getInstance().displayImage(obj.getImgaddr(),
						viewHolder.imgaddr, options);
			}

			// For nickname "abc" and pid "42" this shows "abc [ 42 ]".
			viewHolder.nicknamepid.setText(obj.getNickname() + " [ "
					+ obj.getPid() + " ]");
			viewHolder.title.setText("《" + obj.getTitle() + "》");
			viewHolder.statusb.setText(obj.getStatusb());

			viewHolder.address.setText(obj.getAddress());

			viewHolder.time.setText("时间：" + obj.getTime());
			viewHolder.createtime.setText("下单时间：" + obj.getCreatetime());
			// A new listener is set on each bind, so a recycled row opens the order it currently
			// shows and not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentOrderDetail = new Intent(ctx,
							OrderDetailNeedResponse.class);
					Bundle buddle = new Bundle();
					// The detail screen receives the whole order as a Serializable under the key
					// "user".
					buddle.putSerializable("user", obj);
					intentOrderDetail.putExtras(buddle);
					ctx.startActivity(intentOrderDetail);

					IntentFilter intentFilter = new IntentFilter(
							"neworder_action");
					// The receiver is registered here rather than in initView, so the list only
					// starts reloading on "neworder_action" after the user has opened an order.
					if (!registered) {
						ctx.registerReceiver(broadcastReceiver, intentFilter);
						registered = true;
					}
				}
			});
			return convertView;
		}
	}

}
