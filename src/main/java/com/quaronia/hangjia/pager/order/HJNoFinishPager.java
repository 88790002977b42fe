/*
 * Shows the signed-in user's unfinished orders in a pull-to-refresh list. Orders are fetched in
 * pages from a remote order endpoint, and each row uses one of two layouts chosen by the order's
 * status. initView builds the list, adapter and broadcast receiver, and initData loads the first
 * page. Pulling down runs HeadDataTask to reload from offset 0, and pulling up runs NextDataTask
 * to fetch from the current list size and append; both then notify the adapter, which reads the
 * shared orderList field. Tapping a row registers the receiver once, so a later "nofinish_action"
 * broadcast reloads the list, and unregister undoes that registration.
 */
package com.quaronia.hangjia.pager.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.OrderDetailDelayTime;
import com.quaronia.hangjia.aty.OrderDetailMeeting;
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

/**
 * 订单---未完成
 * 
 */
public class HJNoFinishPager extends BasePager {

	/**
	 * Injected by ViewUtils.inject in initView, so it stays null until initView has run.
	 */
	@ViewInject(R.id.lv_orders_hj_nofinish)
	private PullToRefreshListView my_lv;
	/**
	 * Reads the orderList field at call time, so a list reassigned by a callback is shown after
	 * notifyDataSetChanged.
	 */
	private MyListAdapter listAdapter;

	/**
	 * Set in initData; both refresh tasks send it, so they rely on initData having run first.
	 */
	private String userid;
	/**
	 * Backing data of the adapter: replaced on full loads, appended to on page loads, and its size
	 * is the offset for the next page.
	 */
	private List<HJOrderInfo> orderList = new ArrayList<HJOrderInfo>();
	/**
	 * Shared by every row image; RGB_565 stores 2 bytes per pixel instead of 4, with memory and
	 * disc caching on.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Holds only the page last fetched by NextDataTask, before onPostExecute appends it to
	 * orderList.
	 */
	private List<HJOrderInfo> list = new ArrayList<HJOrderInfo>();
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Lets registerOnce register the receiver at most once and unregister act only while it is
	 * registered.
	 */
	private boolean registered;
	/**
	 * Shown when there are no orders or the first load fails, hidden once rows exist.
	 */
	@ViewInject(R.id.pager_nofinish_no_info)
	private ImageView pager_nofinish_no_info;

	public HJNoFinishPager(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		orderList = new ArrayList<HJOrderInfo>();
		View view = View.inflate(ctx, R.layout.pager_order_hj_nofinish, null);
		ViewUtils.inject(this, view);
		// BOTH enables pulling from the start (reload) and from the end (next page).
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Time of this pull, e.g. "14:05:09", placed in the last-updated label.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				// The pulled end decides the task: the start reloads from offset 0.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + data);
					new HeadDataTask().execute();
				}
				// The end was pulled: fetch from offset orderList.size() and append the result.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + data);
					new NextDataTask().execute();
				}
			}
		});
		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		// Reloads the first page on any broadcast it gets; it receives nothing until registerOnce
		// registers it for "nofinish_action".
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new HeadDataTask().execute();
			}
		};
		return view;
	}

	/** 接收通知（只注册一次） */
	private void registerOnce() {
		// Runs on every row tap, so the flag stops repeated taps from registering the same
		// receiver again.
		if (!registered) {
			ctx.registerReceiver(broadcastReceiver, new IntentFilter("nofinish_action"));
			registered = true;
		}
	}

	/** Unregisters the receiver, when whatever shows this pager drops its view. */
	public void unregister() {
		// Skipping when not registered avoids the IllegalArgumentException that unregisterReceiver
		// throws for a receiver it does not know.
		if (registered) {
			ctx.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}

	@Override
	public void initData() {
		// The application object is cast to MyApplication to read the stored user id.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData()
				.getUserid();

		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		// nBegin is the offset of the first order wanted, so 0 asks for the first page.
		params.addQueryStringParameter("nBegin", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// A null body or the literal "[]" counts as no orders: rows are cleared
						// and the placeholder shown.
						if (json != null && !json.equals("[]")) {
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
							}.getType();
							orderList = gson.fromJson(json, type);
							// Gson returns null for an empty body, so the list is replaced by an
							// empty one.
							if (orderList == null) {// 空的回复当作没有订单
								orderList = new ArrayList<HJOrderInfo>();
							}
							listAdapter.notifyDataSetChanged();
							pager_nofinish_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
						} else {
							orderList.clear();
							listAdapter.notifyDataSetChanged();
							pager_nofinish_no_info.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the rows already shown stay; only the placeholder is made
						// visible.
						pager_nofinish_no_info.setVisibility(View.VISIBLE);
						System.out.println(error);
					}
				});
	}

	/**
	 * Looks up the views both row layouts share and stores the holder as the view's tag, so a
	 * recycled row gets it back through getTag.
	 */
	private void getnewHolder(View convertView, ViewHolder holder, final int type) {
		holder.imgaddr = (ImageView) convertView
				.findViewById(R.id.tv_hjorderitem_imgaddr);
		holder.nicknamepid = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_nicknamepid);
		holder.title = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_title);
		holder.statusb = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_statusb);
		holder.address = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_address);
		holder.time = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_time);
		holder.createtime = (TextView) convertView
				.findViewById(R.id.tv_hjorderitem_orderTime);
		convertView.setTag(holder);
	}

	private void setHolder(ViewHolder holder, HJOrderInfo obj) {
		ImageLoader.getInstance().displayImage(obj.getImgaddr(),
				holder.imgaddr, options);
		// Example: nickname "abc" with pid 12 shows "abc[12]".
		holder.nicknamepid.setText(obj.getNickname() + "[" + obj.getPid() + "]");
		holder.title.setText("学习--" + obj.getTitle());
		holder.statusb.setText(obj.getStatusb());
		holder.address.setText(obj.getAddress());
		holder.time.setText("时间：" + obj.getTime());
		holder.createtime.setText("下单时间：" + obj.getCreatetime());
	}

	/**
	 * Type 1 rows use the b layout with a tdiff line and open OrderDetailDelayTime; type 2 rows
	 * use the c layout and open OrderDetailMeeting.
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Returned by getViewTypeCount; the ListView keeps separate recycled views per type, and
		 * the types 1 and 2 returned lie within 0..nType-1.
		 */
		private int nType = 4;

		@Override
		public int getItemViewType(int position) {
			int type;
			HJOrderInfo obj = orderList.get(position);
			// A status equal to order_status_b[2] gives type 1; anything else, order_status_b[3]
			// included, gives type 2. getStatusb must be non-null or equals throws.
			if (obj.getStatusb().equals(MyContants.order_status_b[2])) {
				type = 1;
			} else if (obj.getStatusb().equals(MyContants.order_status_b[3])) {
				type = 2;
			} else {
				type = 2;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return nType;
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolderb holderb;
			ViewHolderc holderc;
			final HJOrderInfo obj = orderList.get(position);
			int type = getItemViewType(position);
			switch (type) {
			case 1:
				// A null convertView means no recycled row; a recycled one was built for the same
				// type, so casting its tag to this holder class holds.
				if (convertView == null) {
					convertView = View.inflate(ctx,R.layout.item_orders_hj_nofinish_b_pager, null);
					holderb = new ViewHolderb();
					getnewHolder(convertView, holderb, type);
				} else {
					holderb = (ViewHolderb) convertView.getTag();

				}
				setHolder(holderb, obj);
				// Looked up on each bind, because getnewHolder only fills the fields every row
				// shares.
				holderb.tdiff = (TextView) convertView.findViewById(R.id.tv_hjorderitem_tdiff);
				String tidff = obj.getTdiff();
				// An empty tdiff leaves the text as it was; text starting with "已" is drawn in
				// #A74F2C, other text keeps the default color. tdiff must be non-null, or
				// substring throws.
				if (!"".equals(tidff)) {
					String tidff1 = tidff.substring(0, 1);
					if ("已".equals(tidff1)) {
						holderb.tdiff.setText(obj.getTdiff());
						holderb.tdiff.setTextColor(Color.parseColor("#A74F2C"));
					} else {
						holderb.tdiff.setText(obj.getTdiff());
					}
				}

				
				// A new listener is set on each bind and captures this row's obj, so a recycled
				// view opens the order it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Registers before leaving the list, so a later "nofinish_action"
						// broadcast reloads it.
						registerOnce();
						Intent intent = new Intent(ctx,	OrderDetailDelayTime.class);
						Bundle data = new Bundle();
						// Passes the whole order as a Serializable under "user" and its id under
						// "orderId".
						data.putSerializable("user", obj);
						data.putString("orderId", obj.getOrderid());
						intent.putExtras(data);
						ctx.startActivity(intent);
					}
				});
				break;
			case 2:
				if (convertView == null) {
					convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_c_pager, null);
					holderc = new ViewHolderc();
					getnewHolder(convertView, holderc, type);
				} else {
					holderc = (ViewHolderc) convertView.getTag();
				}

				setHolder(holderc, obj);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						registerOnce();
						Intent intent = new Intent(ctx,OrderDetailMeeting.class);
						Bundle data = new Bundle();
						// This detail screen gets only the order under "user", with no separate
						// id.
						data.putSerializable("user", obj);
						intent.putExtras(data);
						ctx.startActivity(intent);
					}
				});
				break;
			}
			return convertView;
		}
	}

	// 刷新数据加载任务
	private class HeadDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		/**
		 * Runs on a background thread and blocks on the latch until the asynchronous HTTP callback
		 * fires, so it returns only after orderList is replaced or the request fails.
		 */
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			params1.addQueryStringParameter("nBegin", String.valueOf(0));
			// One count: whichever of onSuccess or onFailure runs releases the await below.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do",
					params1, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
							}.getType();
							// There is no "[]" check here; Gson parses "[]" into an empty list, so
							// the placeholder still shows.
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
				// An interrupt ends the wait early, and orderList is returned as it stands.
				answered.await();
			} catch (InterruptedException e) {
			}
			return orderList;
		}

		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			listAdapter.notifyDataSetChanged();
			pager_nofinish_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 加载更多数据加载任务
	private class NextDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			// The offset equals the count already loaded: with 20 rows, nBegin "20" asks for
			// orders from the 21st on.
			params1.addQueryStringParameter("nBegin",
					String.valueOf(orderList.size()));
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do",
					params1, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							if (json != null && !json.equals("[]")) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
								}.getType();
								// Replaces list with this page alone; appending to orderList waits
								// for onPostExecute.
								list = gson.fromJson(json, type);
								if (list == null) {// 空的回复当作没有订单
									list = new ArrayList<HJOrderInfo>();
								}
							} else {
								// An empty body or "[]" leaves an empty page, which onPostExecute
								// reports as no more orders.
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
				answered.await();
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			// An empty page shows the "no more" toast; adding an empty list then changes no rows.
			if (result == null || result.size() == 0) {
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
			}
			if (result != null) {
				// The new page goes after the rows already shown, keeping their positions.
				orderList.addAll(result);
			}
			listAdapter.notifyDataSetChanged();
			// Closes the footer spinner whether or not anything was added.
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// ===============VIewHolder===============================
	private class ViewHolder {
		/**
		 * These views are filled by getnewHolder and bound by setHolder for both row types.
		 */
		public ImageView imgaddr;
		public TextView nicknamepid;
		public TextView title;
		public TextView statusb;
		public TextView address;
		public TextView time;
		public TextView createtime;
	}

	/**
	 * Holder for type 2 rows; it needs nothing beyond the shared views.
	 */
	private final class ViewHolderc extends ViewHolder {
	}

	private final class ViewHolderb extends ViewHolder {
		/**
		 * Only type 1 rows have this view; getView looks it up on every bind.
		 */
		public TextView tdiff;
	}

}
