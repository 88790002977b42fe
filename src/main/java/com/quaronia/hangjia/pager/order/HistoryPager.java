/*
 * Shows the current user's order history in a pull-to-refresh list, backed by the single shared
 * orderList. initData loads the first page from his.do with nBegin 0. Pulling down runs
 * HeadDataTask, which reloads from offset 0 and replaces the list; pulling up runs GetDataTask,
 * which requests rows starting at the current list size and appends them. Both tasks block a
 * background thread on a CountDownLatch until the HTTP callback answers, then refresh the adapter
 * in onPostExecute. Tapping a cancelled order offers a rebooking that fetches the expert profile
 * and opens AppointmentAty2 with the expert's first skill.
 */
package com.quaronia.hangjia.pager.order;

import android.content.Context;
import android.content.Intent;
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
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.home.AppointmentAty2;
import com.quaronia.hangjia.bean.ExpertinfoBean;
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

public class HistoryPager extends BasePager {
	/**
	 * The adapter reads this list on every call, so it is the one source of rows: initData
	 * replaces it, HeadDataTask clears and refills it, GetDataTask appends to it, and its size is
	 * the paging offset.
	 */
	private List<UOrder> orderList = new ArrayList<UOrder>();
	private List<ExpertinfoBean.SkillsEntity> skillsList = new ArrayList<ExpertinfoBean.SkillsEntity>();
	@ViewInject(R.id.lv_orders_c)
	private PullToRefreshListView my_lv;
	private MyListAdapter listAdapter;
	/**
	 * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory for row
	 * thumbnails at the cost of transparency.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private String userid;
	private ExpertinfoBean expertinfoBean;
	/**
	 * Holds only the latest page fetched by GetDataTask; it is emptied on an empty answer or a
	 * failure so that nothing is appended.
	 */
	private List<UOrder> list = new ArrayList<UOrder>();

	/**
	 * Placeholder image, shown when there are no orders to list and hidden when rows exist.
	 */
	@ViewInject(R.id.pager_history_no_info)
	private ImageView pager_history_no_info;

	public HistoryPager(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		View view = View.inflate(ctx, R.layout.pager_order_history, null);
		ViewUtils.inject(this, view);

		// BOTH enables pull-down (reload from the start) and pull-up (load the next page) on the
		// same list.
		my_lv.setMode(PullToRefreshBase.Mode.BOTH);

		my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新刷新时间
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());

				// A pull from the top relabels the header and reloads from offset 0 through
				// HeadDataTask.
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

				// A pull from the bottom relabels the footer and appends the next page through
				// GetDataTask.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + data);
					new GetDataTask().execute();
				}
			}
		});
		return view;
	}

	@Override
	public void initData() {
		// userid is set only here, yet both refresh tasks send it, so initData must have run
		// before any pull gesture.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData().getUserid();
		// The adapter is bound before the request is sent; because it reads the orderList field
		// each time, replacing that reference in the callback still shows the new rows.
		listAdapter = new MyListAdapter();
		my_lv.setAdapter(listAdapter);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("nBegin", "0");

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example:8080/hjIf/order/his.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String orderjson = responseInfo.result;
						// A null body or the literal "[]" counts as no orders: the list is cleared
						// and the placeholder shown.
						if (orderjson != null && !orderjson.equals("[]")) {
							Gson gson = new Gson();
							Type listType = new TypeToken<ArrayList<UOrder>>(){}.getType();
							// A null parse result is swapped for an empty list so that getCount
							// never sees null.
							orderList = gson.fromJson(orderjson, listType);
							if (orderList == null) {
								orderList = new ArrayList<UOrder>();
							}
							listAdapter.notifyDataSetChanged();
							pager_history_no_info.setVisibility(View.GONE);
						}else{
							orderList.clear();
							listAdapter.notifyDataSetChanged();
							pager_history_no_info.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the placeholder is shown, but orderList keeps whatever rows
						// it already had.
						pager_history_no_info.setVisibility(View.VISIBLE);
					}
				});
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<UOrder>> {

		@Override
		protected List<UOrder> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			// The offset is the number of rows already held; with 20 orders loaded, nBegin is
			// "20", so the server's rows from index 20 on are appended after them.
			params1.addQueryStringParameter("nBegin",
					String.valueOf(orderList.size()));

			// send returns at once and the answer arrives in a callback, so doInBackground waits
			// on this one-count latch; each callback counts it down exactly once so the wait
			// always ends.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example:8080/hjIf/order/his.do", params1,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String orderjson = responseInfo.result;
							if (orderjson != null && !orderjson.equals("[]")) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<UOrder>>(){}.getType();
								list = gson.fromJson(orderjson, listType);
								if (list == null) {
									list = new ArrayList<UOrder>();
								}
							} else {
								// An empty answer clears the page, so onPostExecute appends
								// nothing and reports that there are no more orders.
								list.clear();
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ctx, "抱歉，数据加载失败",
									Toast.LENGTH_SHORT).show();
							// 不再追加上一页
							list.clear();
							answered.countDown();
						}
					});

			try {
				answered.await();
			} catch (InterruptedException e) {
			}

			// If the wait is interrupted, the exception is swallowed and whatever list currently
			// holds is returned.
			return list;
		}

		protected void onPostExecute(List<UOrder> result) {
			// An empty page only adds a toast; appending nothing and ending the refresh still
			// happen below.
			if (result == null || result.size() == 0) {
				Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT)
						.show();
			}
			orderList.addAll(result);
			listAdapter.notifyDataSetChanged();
			// The refresh indicator keeps spinning until this is called, so every outcome must
			// reach it.
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class HeadDataTask extends AsyncTask<Void, Void, List<UOrder>> {

		@Override
		protected List<UOrder> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("userid", userid);
			// The head refresh always asks for offset 0, dropping any pages loaded by earlier
			// pull-ups.
			params1.addQueryStringParameter("nBegin", "0");

			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example:8080/hjIf/order/his.do", params1,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String orderjson = responseInfo.result;
							Gson gson = new Gson();
							Type listType = new TypeToken<ArrayList<UOrder>>(){}.getType();
							// There is no "[]" check here: "[]" parses to an empty list, so
							// orderList ends up empty and the placeholder appears.
							List<UOrder> head = gson.fromJson(orderjson, listType);
							// Clearing before adding makes this a full replacement rather than an
							// append.
							orderList.clear();
							if (head != null) {
								orderList.addAll(head);
							}
							answered.countDown();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed reload leaves orderList untouched; only the error is
							// printed.
							System.out.println(error);
							answered.countDown();
						}
					});

			try {
				answered.await();
			} catch (InterruptedException e) {
			}

			// The shared orderList itself is returned; onPostExecute reads the field directly, not
			// the result.
			return orderList;
		}

		protected void onPostExecute(List<UOrder> result) {
			listAdapter.notifyDataSetChanged();
			// The placeholder follows the final row count: visible when empty, gone otherwise.
			pager_history_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
			my_lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class MyListAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row is inflated and its child views looked up once and cached in a tagged
			// ViewHolder; recycled rows take the holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_ordersc_pager,
						null);
				holder = new ViewHolder();
				holder.imgaddr = (ImageView) convertView
						.findViewById(R.id.tv_orderitem_pic);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.tv_orderitem_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_orderitem_price);
				holder.timespan = (TextView) convertView
						.findViewById(R.id.tv_orderitem_timespan);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_orderitem_title);
				holder.createtime = (TextView) convertView
						.findViewById(R.id.tv_orderitem_time);
				holder.statusa = (TextView) convertView
						.findViewById(R.id.tv_orderitem_statusa);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UOrder obj = orderList.get(position);
			ImageLoader.getInstance().displayImage(obj.getImgaddr(),
					holder.imgaddr, options);
			holder.nickname.setText(obj.getNickname());
			// The price gets a per-session yuan suffix and the time span is shown as about N
			// hours.
			holder.price.setText(obj.getPrice() + "元/每次");
			holder.timespan.setText("约" + obj.getTimespan() + "小时");
			holder.title.setText(obj.getTitle());
			holder.statusa.setText(obj.getStatusa());

			holder.createtime.setText("下单时间：" + obj.getCreatetime());
			// The listener is reattached on every call so that a recycled row acts on the order
			// now bound to it, not on an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only orders whose status is exactly the cancelled label react to taps; any
					// other status does nothing.
					if ("已取消".equals(obj.getStatusa())) {
						new AlertDialog(ctx)
								.builder()
								.setTitle("该订单为已取消订单")
								.setMsg("如继续约见此行家请点击按钮重新约见")
								.setPositiveButton("取消", new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								})
								.setNegativeButton("重新约见",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The rebook button calls the one-argument initData
												// with the expert's id, not the page reload.
												initData(obj.getHjuserid());
											}

										}).show();
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	public final class ViewHolder {
		public ImageView imgaddr;
		public TextView nickname;
		public TextView price;
		public TextView timespan;
		public TextView title;
		public TextView createtime;
		public TextView statusa;
		public TextView id;
		public TextView honorary;

	}

	/**
	 * Loads the expert's profile and opens a new appointment for the first skill.
	 */
	private void initData(String hjuserid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The userid sent here is the expert's hjuserid, not the signed-in user's id.
		params.addBodyParameter("userid", hjuserid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example:8080/hjIf/prof/getProfUI.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String perfinfo = responseInfo.result;

						Gson gson = new Gson();
						expertinfoBean = gson.fromJson(perfinfo,
								ExpertinfoBean.class);
						skillsList = expertinfoBean.skills;
						// 行家当前没有技能时无从约见
						if (skillsList == null || skillsList.isEmpty()) {
							return;
						}

						Intent intent = new Intent();

						intent.setClass(ctx, AppointmentAty2.class);

						Bundle bundle = new Bundle();

						// Only the first skill is used; its lock flag, place and id go into the
						// bundle, along with the raw profile JSON so that AppointmentAty2 can
						// parse the profile itself.
						bundle.putString("sislock", skillsList.get(0).islock);
						bundle.putString("json", perfinfo);
						bundle.putString("splace", skillsList.get(0).place);
						bundle.putString("skillid", skillsList.get(0).skillid);
						bundle.putString("json", perfinfo);

						intent.putExtras(bundle);

						// The booking screen is started from ctx once the profile answer arrives,
						// and only when the expert has at least one skill.
						ctx.startActivity(intent);

					}
				});

	}

}
