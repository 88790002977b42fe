/*
 * Shows the current user's in-progress orders in a pull-to-refresh list whose adapter reads the
 * shared orderList on every draw. initView injects the views, wires pull-down to HeadDataTask
 * (reload from offset 0) and pull-up to GetDataTask (append the page starting at the current list
 * size), and registers a broadcast receiver that also triggers a reload. initData then attaches
 * the adapter and fetches the first page. Both tasks hold their background thread on a latch until
 * the HTTP callback fires, then refresh the list on the main thread. Row clicks open payment, the
 * paid-order screen or a cancel dialog depending on the order status, and a successful cancel
 * reloads from the top.
 */
package com.quaronia.hangjia.pager.order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.OrderForPayAty;
import com.quaronia.hangjia.aty.OrderPaidActivity;
import com.quaronia.hangjia.bean.order.UOrder;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.view.AlertDialog;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class IngPager extends BasePager {
	
	/**
	 * Bound by ViewUtils.inject in initView and null until then.
	 */
	@ViewInject(R.id.lv_orders_a)
	private PullToRefreshListView my_lv;
	/**
	 * Created in initData; the tasks and the cancel callback call notifyDataSetChanged on it, so
	 * they rely on initData having run.
	 */
	private MyListAdapter listAdapter;
	@ViewInject(R.id.pager_order_no_info)
	private ImageView pager_order_no_info;
	private String userid;
	/**
	 * The only source of rows for the adapter: replaced by initData, refilled in place by
	 * HeadDataTask and appended to by GetDataTask.
	 */
	private List<UOrder> orderList = new ArrayList<UOrder>();
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead
	 * of four for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true) 
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Holds the page most recently fetched by GetDataTask; it is reused across loads, so it is
	 * overwritten or cleared before each return.
	 */
	private List<UOrder> list = new ArrayList<UOrder>();
	/**
	 * Kept so unregister removes the same receiver instance that initView registered.
	 */
	private BroadcastReceiver broadcastReceiver;

	public IngPager(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		View view = View.inflate(ctx, R.layout.pager_order_ing, null);
		ViewUtils.inject(this, view);
		// BOTH enables pull-down at the top and pull-up at the bottom; the listener below tells
		// them apart by the current mode.
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + data);
					// Pulling from the top discards the list and refetches from offset 0.
					new HeadDataTask().execute();

				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + data);
					// Pulling from the bottom fetches the next page, starting at the number of
					// orders already shown.
					new GetDataTask().execute();

				}

			}
		});
		broadcastReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast with this action reloads from the top, the same as a pull-down.
				new HeadDataTask().execute();
			}
		};
		// Registered each time initView runs, so each registration needs a matching unregister
		// call.
		ctx.registerReceiver(broadcastReceiver, new IntentFilter("broadcast.action.zhifus"));
		return view;
	}

	/** Unregisters the receiver, when whatever shows this pager drops its view. */
	public void unregister() {
		ctx.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void initData() {

		// Read once here and reused by every later request, including those from the refresh
		// tasks.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData()
				.getUserid();
		listAdapter = new MyListAdapter();
		// initView must have run first, since my_lv and pager_order_no_info are only set by
		// injection there.
		my_lv.setAdapter(listAdapter);
		// 发送http请求
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		// nBegin is the zero-based offset into the user's orders; 0 asks for the first page.
		params.addQueryStringParameter("nBegin", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example:8080/hjIf/order/ings.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// A null body or an empty JSON array counts as no orders; anything else is
						// parsed as a list of UOrder.
						if (json != null && !json.equals("[]")) {
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<UOrder>>() {
							}.getType();
							// Replaces the field reference outright; the adapter reads orderList
							// on each call, so it sees the new list.
							orderList = gson.fromJson(json, type);
							if (orderList == null) {
								orderList = new ArrayList<UOrder>();
							}
							listAdapter.notifyDataSetChanged();
							pager_order_no_info.setVisibility(View.GONE);
						} else {
							orderList.clear();
							listAdapter.notifyDataSetChanged();
							pager_order_no_info.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the placeholder is shown, but the current rows are left as
						// they are.
						pager_order_no_info.setVisibility(View.VISIBLE);
						System.out.println(error);
					}
				});

	}

	/**
	 * 取消订单
	 */
	private void cancleOrder(String url, String orderId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Unlike the list requests, the order id goes in the POST body rather than the query
		// string.
		params.addBodyParameter("orderid", orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Only the exact string true counts as success; getString throws if
							// the field is absent, which lands in the catch below.
							String success = json.getString("success");
							if ("true".equals(success)) {
								Toast.makeText(ctx, "订单已取消", Toast.LENGTH_SHORT)
										.show();
								// Reloading from the top replaces the cancelled order's row with
								// its new state.
								new HeadDataTask().execute();
							} else {
								Toast.makeText(ctx, "订单取消失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}
				});
		try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 适配器
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows orderList directly, so every change to it must be followed by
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for fresh rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_ordersa_pager,
						null);
				holder = new ViewHolder();
				// 加载控件
				holder.imgaddr = (ImageView) convertView
						.findViewById(R.id.tv_orderitem_pic);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.tv_orderitem_nickname);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_orderitem_price);
				holder.timespan = (TextView) convertView
						.findViewById(R.id.tv_orderitem_timespan);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_orderitem_title);
				holder.honorary = (TextView) convertView
						.findViewById(R.id.tv_orderitem_honorary);
				holder.statusa = (TextView) convertView
						.findViewById(R.id.tv_orderitem_statusa);
				holder.statusc = (TextView) convertView
						.findViewById(R.id.tv_orderitem_statusc);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_orderitem_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 给view控件赋值
			final UOrder obj = orderList.get(position);
			if (obj.getImgaddr() != null) {
				ImageLoader.getInstance().displayImage(obj.getImgaddr(),
						holder.imgaddr, options);
			}
			holder.nickname.setText(obj.getNickname());
			// Numbers get fixed unit text, e.g. a price of 50 shows as "50元/每次".
			holder.price.setText(obj.getPrice() + "元/每次");
			holder.timespan.setText("约" + obj.getTimespan() + "小时");
			holder.title.setText(obj.getTitle());
			holder.honorary.setText(obj.getHonorary());
			holder.tvTime.setText("下单时间："+obj.getCreatetime());
			// One status value gets the accent #FE895D and every other value gets #3DB172; statusc
			// below follows the same rule. getStatusa must not return null here.
			if (obj.getStatusa().equals("待付款")) {
				holder.statusa.setTextColor(Color.parseColor("#FE895D"));
				holder.statusa.setText(obj.getStatusa());
			} else {
				holder.statusa.setTextColor(Color.parseColor("#3DB172"));
				holder.statusa.setText(obj.getStatusa());
			}
			if (obj.getStatusc().equals("未确认")) {
				holder.statusc.setTextColor(Color.parseColor("#FE895D"));
				holder.statusc.setText(obj.getStatusc());
			} else {
				holder.statusc.setTextColor(Color.parseColor("#3DB172"));
				holder.statusc.setText(obj.getStatusc());
			}
			// The listener is set on every bind, not only on inflate, so a recycled row acts on
			// the order now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				// The three checks compare statusa with entries 0, 1 and 2 of
				// MyContants.order_status_a; a status that matches none of them makes the click do
				// nothing.
				@Override
				public void onClick(View v) {
					// 点击事件，进入不同状态的Activity
					// 待付款点击去付款
					if (obj.getStatusa().equals(MyContants.order_status_a[1])) {
						Intent intent = new Intent(ctx,
								OrderForPayAty.class);
						// The payment screen gets the id under the key orderid, while the
						// paid-order screen below gets it under orderId.
						intent.putExtra("orderid", obj.getId());
						ctx.startActivity(intent);
					}
					// 点击取消订单
					if (obj.getStatusa().equals(MyContants.order_status_a[0])) {
						// Confirming calls cancleOrder with this row's order id; the other
						// button's listener has an empty body.
						new AlertDialog(ctx)
								.builder()
								.setTitle("\n是否要取消此订单？\n")
								.setPositiveButton(
										"取消订单",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												cancleOrder(
														"https://server.example:8080/hjIf/order/cancelorder.do",
														obj.getId());
											}
										})
								.setNegativeButton("等待行家确认",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
											}
										}).show();
					}
					// 已付款点击进入已付款界面
					if (obj.getStatusa().equals(MyContants.order_status_a[2])) {
						Intent intent = new Intent(
								ctx,
								OrderPaidActivity.class);
						intent.putExtra("orderId",
								obj.getId());
						ctx.startActivity(intent);
						
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView can skip findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public ImageView imgaddr;
		public TextView nickname;
		public TextView price;
		public TextView timespan;
		public TextView title;
		public TextView honorary;
		public TextView statusa;
		public TextView statusc;
		public TextView id;
		public TextView tvTime;
	}

	/**
	 * Fetches the page that follows the rows already loaded and appends it to orderList.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<UOrder>> {

		@Override
		protected void onPostExecute(List<UOrder> result) {
			// An empty page only shows a toast; the rows are still refreshed and the spinner is
			// stopped below.
			if (result == null||result.size()==0) {
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
			}

			orderList.addAll(result);
			listAdapter.notifyDataSetChanged();
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected List<UOrder> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addBodyParameter("userid", userid);
			// The offset equals the number of rows already loaded: with 20 orders shown, the
			// request asks for orders starting at nBegin 20.
			params1.addBodyParameter("nBegin", orderList.size() + "");
			// doInBackground must return the page, but the HTTP call is asynchronous, so this
			// latch holds the background thread until either callback counts down.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example:8080/hjIf/order/ings.do",
					params1, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							if (json != null && !json.equals("[]")) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UOrder>>() {
								}.getType();
								list = gson.fromJson(json, type);
								if (list == null) {
									list = new ArrayList<UOrder>();
								}
							}else{
								// An empty page is represented by clearing the shared list, so
								// onPostExecute appends nothing.
								list.clear();
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							// 不再追加上一页
							list.clear();
							answered.countDown();
						}
					});
			try {
				// If the thread is interrupted, the wait ends early and whatever list holds at
				// that moment is returned.
				answered.await();
			} catch (InterruptedException e) {
			}
			return list;
		}

	}

	/**
	 * Reloads from offset 0, replacing the contents of orderList in place.
	 */
	private class HeadDataTask extends AsyncTask<Void, Void, List<UOrder>> {

		@Override
		protected void onPostExecute(List<UOrder> result) {

			listAdapter.notifyDataSetChanged();
			// The placeholder shows whether the reload left any orders.
			pager_order_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected List<UOrder> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			params1.addQueryStringParameter("nBegin", "0");
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example:8080/hjIf/order/ings.do",
					params1, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							// Unlike the other loads, there is no empty-array check here; "[]"
							// parses to an empty list, which simply clears the rows.
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<UOrder>>() {
							}.getType();
							ArrayList<UOrder> resultList = gson.fromJson(json,
									type);
							// Clearing and refilling the same list object keeps the reference that
							// the adapter and GetDataTask read.
							orderList.clear();
							if (resultList != null) {
								orderList.addAll(resultList);
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							// On failure orderList keeps its previous rows, and the latch still
							// counts down so the background thread is released.
							answered.countDown();
						}
					});
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			// Returns the shared list itself; onPostExecute reads orderList directly rather than
			// this result.
			return orderList;
		}

	}
}
