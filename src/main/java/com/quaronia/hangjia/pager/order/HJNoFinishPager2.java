/*
 * Shows a user's unfinished orders in a pull-to-refresh list backed by the shared orderList.
 * initView builds the list in both pull directions, and initData loads the first page from offset
 * 0 with Gson. Pulling from the start runs HeadDataTask, which refetches offset 0 and replaces
 * orderList. Pulling from the end runs NextDataTask, which requests from offset orderList.size()
 * and appends the result. The adapter picks one of four row layouts by each order's statusb, and
 * two of those rows open a dialog whose confirm button posts the order id and, on success, reloads
 * from the top.
 */
package com.quaronia.hangjia.pager.order;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HJNoFinishPager2 extends BasePager {
	/**
	 * Read by the adapter for every row. initData and HeadDataTask replace it outright, and
	 * NextDataTask appends to it; its size is the offset sent for the next page.
	 */
	private List<HJOrderInfo> orderList = new ArrayList<HJOrderInfo>();
	@ViewInject(R.id.lv_orders_hj_nofinish)
	private PullToRefreshListView my_lv;
	@ViewInject(R.id.pager_nofinish_no_info)
	private ImageView pager_nofinish_no_info;
	private MyListAdapter listAdapter;
	private String userid;
	/**
	 * Shared by every row's image: cached in memory and on disc and decoded as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public HJNoFinishPager2(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// Reset before the views exist, so getCount is 0 until a response arrives.
		orderList = new ArrayList<HJOrderInfo>();
		View view = View.inflate(ctx, R.layout.pager_order_hj_nofinish, null);
		ViewUtils.inject(this, view);
		// BOTH turns on pull from start and pull from end; the listener below branches on
		// whichever mode fired.
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);
		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The current time, formatted as HH:mm:ss, goes into the last-updated or
				// last-loaded label of the pull layout.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + data);
					// A pull from the start reloads from offset 0.
					new HeadDataTask().execute();
				}

				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + data);
					// A pull from the end fetches the page after the rows already loaded.
					new NextDataTask().execute();
				}
			}
		});
		// 为ListView添加适配器
		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		return view;
	}

	@Override
	public void initData() {
		// Every later request sends this userid, including the requests made by both tasks.
		userid = ((MyApplication) (ctx.getApplicationContext())).getAppData().getUserid();
		// Replaces the adapter set in initView with a fresh one over the same orderList.
		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		// nBegin is the row offset of the page; the first load always starts at 0.
		params.addQueryStringParameter("nBegin", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// A null body or the literal "[]" shows the placeholder image without parsing.
				// This method only ever shows the placeholder; HeadDataTask's onPostExecute is
				// where it is set back to GONE.
				if (json != null && !json.equals("[]")) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
					}.getType();
					orderList = gson.fromJson(json, type);
					if (orderList == null) {// an empty body parses to null: no orders
						orderList = new ArrayList<HJOrderInfo>();
						pager_nofinish_no_info.setVisibility(View.VISIBLE);
					}
					// Makes the list reread orderList after the reference was replaced.
					listAdapter.notifyDataSetChanged();
				} else {
					pager_nofinish_no_info.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure orderList keeps its current contents and only the placeholder is
				// shown.
				pager_nofinish_no_info.setVisibility(View.VISIBLE);
				System.out.println(error);
			}
		});
	}

	/**
	 * The four holder subclasses tell apart which row layout a holder was built for; only
	 * ViewHolderb adds a field.
	 */
	private final class ViewHoldera extends ViewHolder {
	}

	private final class ViewHolderb extends ViewHolder {
		public TextView tdiff;
	}

	private final class ViewHolderc extends ViewHolder {
	}

	private final class ViewHolderd extends ViewHolder {
	}

	/**
	 * Views common to all four row layouts, found once by getnewHolder and filled on each bind by
	 * setHolder.
	 */
	private class ViewHolder {
		public ImageView imgaddr;
		public TextView nicknamepid;
		public TextView title;
		public TextView statusb;
		public TextView address;
		public TextView time;
	}

	/**
	 * Finds the six shared views and stores the holder as the row's tag, so a recycled convertView
	 * hands the same holder back through getTag.
	 */
	private void getnewHolder(View convertView, ViewHolder holder, int type) {
		holder.imgaddr = (ImageView) convertView.findViewById(R.id.tv_hjorderitem_imgaddr);
		holder.nicknamepid = (TextView) convertView.findViewById(R.id.tv_hjorderitem_nicknamepid);
		holder.title = (TextView) convertView.findViewById(R.id.tv_hjorderitem_title);
		holder.statusb = (TextView) convertView.findViewById(R.id.tv_hjorderitem_statusb);
		holder.address = (TextView) convertView.findViewById(R.id.tv_hjorderitem_address);
		holder.time = (TextView) convertView.findViewById(R.id.tv_hjorderitem_time);
		convertView.setTag(holder);
	}

	/**
	 * Fills the shared views; for example, nickname "A" and pid "7" show as "A[7]", and the title
	 * and time get fixed text prefixes.
	 */
	private void setHolder(ViewHolder holder, HJOrderInfo obj) {
		ImageLoader.getInstance().displayImage(obj.getImgaddr(), holder.imgaddr, options);
		holder.nicknamepid.setText(obj.getNickname() + "[" + obj.getPid() + "]");
		holder.title.setText("学习--" + obj.getTitle());
		holder.statusb.setText(obj.getStatusb());
		holder.address.setText(obj.getAddress());
		holder.time.setText("时间：" + obj.getTime());
	}

	private class MyListAdapter extends BaseAdapter {
		/**
		 * Four view types match the cases 0 to 3 of getItemViewType. ListView recycles a
		 * convertView only into a row of the same type, so the tag cast in getView always meets
		 * the matching holder.
		 */
		private int nType = 4;

		@Override
		public int getItemViewType(int position) {
			// Maps order_status_b[1] to 0, [2] to 1, [3] to 2, and [4] or any other status to 3.
			// getStatusb must not be null, since equals is called on it.
			int type = 1;
			HJOrderInfo obj = orderList.get(position);
			if (obj.getStatusb().equals(MyContants.order_status_b[1])) {
				type = 0;
			} else if (obj.getStatusb().equals(MyContants.order_status_b[2])) {
				type = 1;
			} else if (obj.getStatusb().equals(MyContants.order_status_b[3])) {
				type = 2;
			} else if (obj.getStatusb().equals(MyContants.order_status_b[4])) {
				type = 3;
			} else {
				type = 3;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return nType;
		}

		// 返回所显示的条数
		@Override
		public int getCount() {
			// One row per order in orderList.
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read orderList directly, so getItem and getItemId are not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 获得每条显示的组件视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final HJOrderInfo obj = orderList.get(position);
			// The type decides which layout is inflated and which click action the row gets.
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				if (convertView == null) {
					convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_a_pager, null);
					holder = new ViewHoldera();
					getnewHolder(convertView, holder, type);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setHolder(holder, obj);
				break;
			case 1:
				if (convertView == null) {
					convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_b_pager, null);
					holder = new ViewHolderb();
					getnewHolder(convertView, holder, type);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setHolder(holder, obj);
				ViewHolderb holderb = (ViewHolderb) holder;
				// tdiff is looked up again on every bind, so it is filled whether the holder is
				// new or reused.
				holderb.tdiff = (TextView) convertView.findViewById(R.id.tv_hjorderitem_tdiff);
				holderb.tdiff.setText(obj.getTdiff());
				// The listener is set again on every bind so that it captures this row's obj
				// rather than the order the recycled view showed before.
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A type 1 row opens the first dialog for the hjHaveMeeted endpoint.
						openDialog(obj.getOrderid(), "https://api.example:8080/hjIf/order/hjHaveMeeted.do");
					}
				});
				break;
			case 2:
				if (convertView == null) {
					convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_c_pager, null);
					holder = new ViewHolderc();
					getnewHolder(convertView, holder, type);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setHolder(holder, obj);
				// Types 0 and 3 set no listener; since views recycle only within one type, their
				// rows never carry one left over from types 1 or 2.
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A type 2 row opens the second dialog for the hjFinished endpoint.
						openDialog1(obj.getOrderid(), "https://api.example:8080/hjIf/order/hjFinished.do");
					}
				});
				break;
			case 3:
				if (convertView == null) {
					convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_d_pager, null);
					holder = new ViewHolderd();
					getnewHolder(convertView, holder, type);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setHolder(holder, obj);
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Only the re_layout2 view in the dialog posts the order; any other way of closing the dialog
	 * sends nothing.
	 */
	private void openDialog(final String id, final String url) {
		View menuView = View.inflate(ctx, R.layout.order_hj_dialog, null);
		final AlertDialog menuDialog = new AlertDialog.Builder(ctx).create();
		menuDialog.setView(menuView);
		TextView rel2 = (TextView) menuView.findViewById(R.id.re_layout2);
		rel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postMeet(id, url);
				menuDialog.cancel();
			}
		});
		menuDialog.show();
	}

	/**
	 * Same flow as openDialog with its own layout and the re_layout3 view. The dialog is cancelled
	 * before posting, which has no effect on the outcome because postMeet returns without waiting
	 * for the response.
	 */
	private void openDialog1(final String id, final String url) {
		View menuView = View.inflate(ctx, R.layout.order_hj_dialog1, null);
		final AlertDialog menuDialog = new AlertDialog.Builder(ctx).create();
		menuDialog.setView(menuView);
		TextView rel3 = (TextView) menuView.findViewById(R.id.re_layout3);
		rel3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.cancel();
				postMeet(id, url);
			}
		});
		menuDialog.show();
	}

	/**
	 * Posts the order id to the given endpoint. The response must be a JSON object with an isOK
	 * string; "true" reloads the list from offset 0 through HeadDataTask.
	 */
	private void postMeet(String orderId, String url) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderid", orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject object = new JSONObject(json);
					String isOk = object.getString("isOK");
					if ("true".equals(isOk)) {
						new HeadDataTask().execute();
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
	}

	/**
	 * 下拉异步任务
	 */
	private class HeadDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {

		@Override
		protected List<HJOrderInfo> doInBackground(Void... arg0) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userid", userid);
			params.addQueryStringParameter("nBegin", String.valueOf(0));
			// The latch starts at 1 and is counted down by whichever callback runs, success or
			// failure.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
					}.getType();
					// This path has no "[]" check; "[]" parses to an empty list, and onPostExecute
					// then shows the placeholder because orderList is empty.
					orderList = gson.fromJson(json, type);
					if (orderList == null) {// an empty body parses to null: no orders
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
			// If the wait is interrupted, the empty catch ignores it and orderList is returned as
			// it stands.
			try {
				// The send call returns before the response arrives; its callback replaces
				// orderList on the main thread, and this task waits for the callback (or the
				// failure) before it returns orderList.
				answered.await();
			} catch (InterruptedException e) {
			}
			return orderList;
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			listAdapter.notifyDataSetChanged();
			// The placeholder follows orderList: shown when it is empty, hidden otherwise.
			pager_nofinish_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			// Stops the pull animation; both tasks need this call, or the list stays in its
			// refreshing state.
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Holds the page most recently fetched by NextDataTask; each of its callbacks reassigns it or
	 * clears it before the task returns it.
	 */
	private List<HJOrderInfo> list = new ArrayList<HJOrderInfo>();

	/**
	 * 加载更多异步任务
	 */
	private class NextDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
		@Override
		protected List<HJOrderInfo> doInBackground(Void... arg0) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userid", userid);
			// The offset is the number of rows already loaded; for example, with 20 orders shown,
			// nBegin is "20".
			params.addQueryStringParameter("nBegin", String.valueOf(orderList.size()));
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjtabb.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					if (json != null && !json.equals("[]")) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<HJOrderInfo>>() {
						}.getType();
						list = gson.fromJson(json, type);
						if (list == null) {// an empty body parses to null: no orders
							list = new ArrayList<HJOrderInfo>();
						}
					} else {
						// A null body or "[]" empties the list, so onPostExecute appends nothing
						// and shows the no-more toast.
						list.clear();
					}
					answered.countDown();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println(error);
					// A failure clears list too, so the page appended last time is not appended
					// again.
					list.clear();
					answered.countDown();
				}
			});
			try {
				// The send call returns before the response arrives; the callback sets list, and
				// this task waits for the callback (or the failure) before it returns list.
				answered.await();
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HJOrderInfo> result) {
			// An empty page shows the toast, yet the list is still notified and the pull animation
			// stopped.
			if(result == null || result.size() == 0){
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
			}
			if (result != null) {
				// Appends the new page after the existing rows; HeadDataTask is what replaces
				// orderList outright.
				orderList.addAll(result);
			}
			listAdapter.notifyDataSetChanged();
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
