/*
 * Shows the current user's orders in a pull-to-refresh list, fetched as JSON from one server
 * endpoint and parsed with Gson into HJOrderInfo lists. initData loads the first batch with nBegin
 * 0. A pull from the top runs HeadDataTask, which fetches from 0 again and replaces orderList, and
 * a pull from the bottom runs NextDataTask, which asks from the current list size and appends the
 * reply. Both tasks block a background thread on a CountDownLatch until the asynchronous HTTP
 * callback answers, then refresh the adapter on the UI thread. Tapping a row opens the order
 * detail screen and registers a receiver once, so later neworder_action broadcasts trigger a top
 * refresh. initData relies on the adapter and views that initView creates.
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
import com.quaronia.hangjia.aty.OrderDetailNewOrder;
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HJNewOrderPager extends BasePager {
	/**
	 * Backing list that the adapter reads directly; initData and HeadDataTask replace it whole,
	 * NextDataTask appends to it, and its size is the offset for the next batch.
	 */
	private List<HJOrderInfo> orderList;// 订单信息
	@ViewInject(R.id.lv_orders_hj_needapproval)
	private PullToRefreshListView my_lv;
	@ViewInject(R.id.pager_needapproval_no_info)
	private ImageView pager_needapproval_no_info; // 没有订单信息的图标

	private BroadcastReceiver broadcastReceiver;
	/**
	 * True only while broadcastReceiver is registered, so a row click registers it at most once
	 * and unregister removes it only when it is registered.
	 */
	private boolean registered;
	private MyListAdapter listAdapter;
	private String userid;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
	 * instead of the 4 bytes of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * 上拉加载时暂存新取到的订单
	 */
	private List<HJOrderInfo> list = new ArrayList<HJOrderInfo>();

	public HJNewOrderPager(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		orderList = new ArrayList<HJOrderInfo>();
		View view = View.inflate(ctx, R.layout.pager_order_hj_needapproval, null);
		ViewUtils.inject(this, view);
		// BOTH enables pulling from the start and from the end; onRefresh tells the two apart with
		// getCurrentMode.
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 得到系统时间
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				// Current time of day, for example 14:05:09, shown in the last-updated label of
				// whichever loading layout is active.
				String data = df.format(new Date());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 到顶的时候刷新
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + data);

					new HeadDataTask().execute();// 首部的刷新
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 底部的加载
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + data);
					// 在这里去请求网络
					new NextDataTask().execute();
				}
			}
		});

		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);

		// Created here but registered only from a row click; each broadcast starts a fresh
		// HeadDataTask.
		broadcastReceiver = new BroadcastReceiver() {
			// 收到neworder_action广播后刷新列表
			@Override
			public void onReceive(Context context, Intent intent) {
				new HeadDataTask().execute();

			}
		};
		return view;
	}

	/** Unregisters the receiver, when whatever shows this pager drops its view. */
	public void unregister() {
		// Android throws IllegalArgumentException when a receiver that is not registered is
		// unregistered, so the flag guards the call.
		if (registered) {
			ctx.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}

	@Override
	public void initData() {
		// The same user id goes into the initial load and into both refresh tasks.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData().getUserid();
		// ImageLoader is a process-wide singleton and must be initialised before displayImage is
		// used by the adapter.
		if (!ImageLoader.getInstance().isInited()) {
			// 图片加载器未初始化时用默认配置初始化
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(ctx);
			ImageLoader.getInstance().init(configuration);
		}
		// 得到第一次的预约订单的数据
		HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		// 这里传递过去的是哪个人的id
		params.addQueryStringParameter("userid", userid);
		// 这里传递过去的是从什么条目开始显示
		params.addQueryStringParameter("nBegin", "0");
		// 在initData执行的时候拿到的是第一批预约订单的信息
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/order/hja.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 这里获取的是一个订单的json数据
				String json = responseInfo.result;
				// A null body or the literal "[]" counts as no orders, so the list is emptied and
				// the empty icon is shown.
				if (json != null && !json.equals("[]")) {
					Gson gson = new Gson();
					// 指定json解析的类型
					Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
					}.getType();
					// 获取封装好的订单信息的数据
					orderList = gson.fromJson(json, type);
					if (orderList == null) {// 空的回复当作没有订单
						orderList = new ArrayList<HJOrderInfo>();
					}
					listAdapter.notifyDataSetChanged();
					// The empty icon shows only when the parsed reply held no orders; otherwise it
					// is hidden.
					pager_needapproval_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					orderList.clear();
					listAdapter.notifyDataSetChanged();
					pager_needapproval_no_info.setVisibility(View.VISIBLE);// 显示这个图标
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the list keeps whatever it held, but the empty icon is shown anyway.
				pager_needapproval_no_info.setVisibility(View.VISIBLE);
				System.out.println(error);
			}
		});
	}

	// 刷新头
	public class HeadDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			final RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			params1.addQueryStringParameter("nBegin", String.valueOf(0));
			// HttpUtils.send returns at once and reports through the callback, so a latch with
			// count 1 lets doInBackground wait until either onSuccess or onFailure counts it down.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/order/hja.do", params1,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 这里获取的是一个订单的json数据
							String json = responseInfo.result;
							Gson gson = new Gson();
							// 指定json解析的类型
							Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
							}.getType();
							// 获取封装好的订单信息的数据
							orderList = gson.fromJson(json, type);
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
			try {
				// If the wait is interrupted, the task returns whatever orderList holds at that
				// moment.
				answered.await();// 等到服务器回复
			} catch (InterruptedException e) {
			}
			return orderList;
		}

		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			listAdapter.notifyDataSetChanged();
			// The adapter reads orderList itself, so the returned result is only passed on and
			// this visibility check uses the field.
			pager_needapproval_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			// Ends the pull animation; without it the header stays in its refreshing state.
			my_lv.onRefreshComplete();
			super.onPostExecute(result);

		}
	}

	// 上啦刷新
	private class NextDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			final RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			// The offset is the number of rows already shown; for example, with 10 orders loaded,
			// nBegin is sent as "10" and the reply is appended after them.
			params1.addQueryStringParameter("nBegin", String.valueOf(orderList.size()));
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8080/hjIf/order/hja.do", params1,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 这里获取的是一个订单的json数据
							String json = responseInfo.result;
							if (json != null && !json.equals("[]")) {
								Gson gson = new Gson();
								// 指定json解析的类型
								Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
								}.getType();
								// 获取封装好的订单信息的数据
								list = gson.fromJson(json, type);
								if (list == null) {// 空的回复当作没有订单
									list = new ArrayList<HJOrderInfo>();
								}
							} else {
								// 把原来有信息的清空
								list.clear();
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
			try {
				answered.await();// 等到服务器回复
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			// An empty result only adds the toast; addAll then adds nothing, and the adapter is
			// still notified and the loading footer still closed.
			if (result == null || result.size() == 0) {
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
			}
			orderList.addAll(result);
			listAdapter.notifyDataSetChanged();
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 下边是listview的适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count tracks orderList, so every change to that list must be followed by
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
			// A row is inflated and its child views are looked up only when the list has no
			// recycled view; a recycled row gets its views back from the ViewHolder stored as its
			// tag.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_orders_hj_needapproval_pager, null);
				viewHolder = new ViewHolder();
				// 头像
				viewHolder.imgaddr = (ImageView) convertView.findViewById(R.id.tv_hjorderitem_imgaddr);
				// 昵称和pid
				viewHolder.nicknamepid = (TextView) convertView.findViewById(R.id.tv_hjorderitem_nicknamepid);
				// 订单类型（标题）----
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_hjorderitem_title);
				// 订单状态
				viewHolder.statusb = (TextView) convertView.findViewById(R.id.tv_hjorderitem_statusb);
				// 订单地址
				viewHolder.address = (TextView) convertView.findViewById(R.id.tv_hjorderitem_address);
				// 订单时间
				viewHolder.time = (TextView) convertView.findViewById(R.id.tv_hjorderitem_time);
				// 订单下单的时间
				viewHolder.createtime = (TextView) convertView.findViewById(R.id.tv_hjorderitem_orderTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 一条服务信息
			final HJOrderInfo obj = orderList.get(position);
			// The loader is called only when the order has an image address.
			if (obj.getImgaddr() != null) {
				ImageLoader.getInstance().displayImage(obj.getImgaddr(), viewHolder.imgaddr, options);
			}
			// For example, nickname "A" and pid "12" display as "A [ 12 ]".
			viewHolder.nicknamepid.setText(obj.getNickname() + " [ " + obj.getPid() + " ]");
			viewHolder.title.setText("学习--" + obj.getTitle());
			viewHolder.statusb.setText(obj.getStatusb());
			viewHolder.address.setText(obj.getAddress());
			viewHolder.time.setText("时间：" + obj.getTime());
			viewHolder.createtime.setText("下单时间：" + obj.getCreatetime());
			// The listener is set again on every bind so that the captured obj is the order now
			// shown in this row, not the one the recycled view held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				// 点击去订单详情页面
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, OrderDetailNewOrder.class);
					Bundle bundle = new Bundle();
					// The detail screen receives only the order id under the key "orderId".
					bundle.putString("orderId", obj.getOrderid());
					intent.putExtras(bundle);
					ctx.startActivity(intent);
					// 注册接收neworder_action广播（只注册一次）
					if (!registered) {
						IntentFilter filter = new IntentFilter("neworder_action");
						ctx.registerReceiver(broadcastReceiver, filter);
						registered = true;
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * item对应的类
	 */
	public final class ViewHolder {
		public ImageView imgaddr; // 头像
		public TextView nicknamepid; // 昵称和pid
		public TextView title; // 服务标题
		public TextView price; // 服务价格
		public TextView statusb;// 订单状态
		public TextView reginresidencity;// 常驻小区
		public TextView address; // 订单地址
		public TextView time;// 预约时间
		public TextView createtime;// 下订单时间
	}
}
