/*
 * Shows the current user's orders that still need a comment in a pull-to-refresh list, fetched
 * page by page from one server endpoint. initData loads the first page into orderList and attaches
 * the adapter. A pull from the top runs HeadDataTask, which refetches from offset zero and
 * replaces the rows. A pull from the bottom runs GetDataTask, which requests rows starting at the
 * current row count and appends them. Both tasks block a background thread on a latch until the
 * asynchronous HTTP callback answers, then refresh the adapter in onPostExecute. Tapping an order
 * whose status matches the fifth status constant opens the comment screen and registers a receiver
 * once; that receiver reloads the first page, and unregister releases it.
 */
package com.quaronia.hangjia.pager.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.quaronia.hangjia.aty.CommentAty;
import com.quaronia.hangjia.bean.order.UOrder;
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
 * 需要评价
 */
public class NeedCPager extends BasePager {
    /**
     * Backing rows for the adapter: replaced wholesale by initData, cleared and refilled by
     * HeadDataTask, appended to by GetDataTask; its size doubles as the offset for the next page.
     */
    private List<UOrder> orderList = new ArrayList<>();
    @ViewInject(R.id.lv_orders_b)
    private PullToRefreshListView my_lv;
    private MyListAdapter listAdapter;
    /**
     * Caches images in memory and on disk; RGB_565 stores two bytes per pixel instead of four,
     * halving bitmap memory but dropping alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Holds the page GetDataTask fetched most recently; it persists between runs, so empty and
     * failed responses clear it to keep the previous page from being appended again.
     */
    private List<UOrder> list = new ArrayList<>();
    /**
     * Filled in initData and read by both tasks, so initData must run before any refresh starts.
     */
    private String userid;
    @ViewInject(R.id.pager_needc_no_info)
    private ImageView pager_needc_no_info;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True while broadcastReceiver is registered with ctx; it limits registration to once and
     * keeps unregister from calling unregisterReceiver on a receiver that is not registered, which
     * would throw IllegalArgumentException.
     */
    private boolean registered;

    public NeedCPager(Context ctx) {
        super(ctx);
    }

    @Override
    public View initView() {
        final View view = View.inflate(ctx, R.layout.pager_order_needc, null);
        // Fills the @ViewInject fields my_lv and pager_needc_no_info from this layout; they are
        // null until this runs.
        ViewUtils.inject(this, view);

        // Enables pulling from both ends, so the listener below sees PULL_FROM_START and
        // PULL_FROM_END.
        my_lv.setMode(PullToRefreshBase.Mode.BOTH);
        my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Time of this refresh for the last-updated label, e.g. "14:05:09".
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                String data = df.format(new Date());
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    //下拉刷新
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + data);
                    // A pull from the top reloads from offset zero and replaces the list.
                    new HeadDataTask().execute();
                }

                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    //上拉加载
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + data);
                    // A pull from the bottom fetches the rows that follow those already shown.
                    new GetDataTask().execute();
                }
            }
        });

        // Created here but registered only on the first tap of a commentable order; it reacts only
        // when the extra "data" equals "1", and then reloads the first page.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("data");
                // Comparing from the literal side keeps a missing extra from throwing.
                if ("1".equals(data)) {
                    new HeadDataTask().execute();
                }
            }
        };

        return view;
    }

    /** Unregisters the receiver, when whatever shows this pager drops its view. */
    public void unregister() {
        // The guard makes repeated calls harmless and allows registration again afterwards.
        if (registered) {
            ctx.unregisterReceiver(broadcastReceiver);
            registered = false;
        }
    }

    @Override
    public void initData() {
        // The user id comes from application-wide data; the cast requires the application context
        // to be MyApplication.
        userid = ((MyApplication) ctx.getApplicationContext()).getAppData().getUserid();
        listAdapter = new MyListAdapter();
        // The adapter reads the orderList field on every call, so assigning a new list in
        // onSuccess is picked up by getCount.
        my_lv.setAdapter(listAdapter);
        //请求数据
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userid);
        // Offset zero asks for the first page.
        params.addQueryStringParameter("nBegin", "0");
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/needcomments.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // A null body and the literal "[]" both count as no orders: the rows are cleared
                // and the empty-state image is shown.
                if (json != null && !json.equals("[]")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<UOrder>>() {
                    }.getType();
                    orderList = gson.fromJson(json, type);
                    // Keeps the field non-null if Gson yields null, so getCount never dereferences
                    // null.
                    if (orderList == null) {
                        orderList = new ArrayList<>();
                    }
                    //刷新列
                    listAdapter.notifyDataSetChanged();
                    pager_needc_no_info.setVisibility(View.GONE);
                } else {
                    orderList.clear();
                    listAdapter.notifyDataSetChanged();
                    pager_needc_no_info.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the empty-state image is shown; rows already in the list stay.
                pager_needc_no_info.setVisibility(View.VISIBLE);
                System.out.println(error);
            }
        });

    }

    /**
     * Binds each UOrder in orderList to a row view; getItem and getItemId return fixed values, so
     * item lookups by position are not served here.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v("MyListViewBase", "getView " + position + " " + convertView);
            ViewHolder holder;
            // Inflates a new row and caches its child lookups in a ViewHolder stored as the tag; a
            // recycled row skips findViewById and reuses the holder.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_ordersb_pager, null);
                holder = new ViewHolder();
                holder.imgaddr = (ImageView) convertView.findViewById(R.id.tv_orderitem_pic);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_orderitem_name);
                holder.price = (TextView) convertView.findViewById(R.id.tv_orderitem_price);
                holder.timespan = (TextView) convertView.findViewById(R.id.tv_orderitem_timespan);
                holder.title = (TextView) convertView.findViewById(R.id.tv_orderitem_title);
                holder.statusa = (TextView) convertView.findViewById(R.id.tv_orderitem_statusa);
                holder.statusc = (TextView) convertView.findViewById(R.id.tv_orderitem_statusc);
                holder.createtime = (TextView) convertView.findViewById(R.id.tv_orderitem_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //holder与数据进行绑定
            final UOrder obj = orderList.get(position);
            // Loads the image asynchronously into the recycled ImageView, using the cache options
            // above.
            ImageLoader.getInstance().displayImage(obj.getImgaddr(), holder.imgaddr, options);
            holder.nickname.setText(obj.getNickname());
            // A price of 50 shows "50元/每次"; a timespan of 2 shows "约2小时".
            holder.price.setText(obj.getPrice() + "元/每次");
            holder.timespan.setText("约" + obj.getTimespan() + "小时");
            holder.title.setText(obj.getTitle());
            holder.statusa.setText(obj.getStatusa());
            holder.statusc.setText(obj.getStatusc());
            holder.createtime.setText("下单时间：" + obj.getCreatetime());
            // The listener is replaced on every bind so it captures this row's order and position,
            // not those from the view's previous use.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only orders whose statusa equals the fifth status constant open the comment
                    // screen; taps on other rows do nothing.
                    if (obj.getStatusa().equals(MyContants.order_status_a[4])) {
                        //跳转到评价页面
                        Intent intent = new Intent(ctx, CommentAty.class);
                        Bundle bundle = new Bundle();
                        // Passes the timespan under "time", the order id, and the row position to
                        // the comment screen.
                        bundle.putString("time", obj.getTimespan());
                        bundle.putString("orderid", obj.getId());
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                        //接收通知（只注册一次）
                        if (!registered) {
                            IntentFilter filter = new IntentFilter("broadcast.action.comment");
                            ctx.registerReceiver(broadcastReceiver, filter);
                            registered = true;
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    public final class ViewHolder {
        public TextView id;
        public ImageView imgaddr;
        public TextView nickname;
        public TextView price;
        public TextView timespan;
        public TextView title;
        public TextView statusa;
        public TextView statusc;
        public TextView honorary;
        public TextView createtime;

    }

    /**
     * Loads the next page and appends it to orderList; it shows a toast when the page comes back
     * empty.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<UOrder>> {


        // 后台处理部分
        @Override
        protected List<UOrder> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params1 = new RequestParams();
            params1.addQueryStringParameter("userid", userid);
            // Uses the current row count as the offset; with 10 rows loaded, nBegin is "10".
            params1.addQueryStringParameter("nBegin", String.valueOf(orderList.size()));

            // A latch with count one makes this background thread wait for the asynchronous
            // callback; each callback path counts down once, so await returns.
            final CountDownLatch answered = new CountDownLatch(1);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/needcomments.do", params1, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    if (json != null && !json.equals("[]")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<UOrder>>() {
                        }.getType();
                        // Replaces the scratch list with the parsed page, which is returned after
                        // the latch opens.
                        list = gson.fromJson(json, type);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                    } else {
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
            // 等待请求返回
            try {
                // An interrupt ends the wait early, and whatever list holds at that moment is
                // returned.
                answered.await();
            } catch (InterruptedException e) {
            }

            return list;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(List<UOrder> result) {
            // An empty page means no more orders, so the toast tells the user.
            if (result == null || result.size() == 0) {
                Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
            }
            if (result != null) {
                // Appends the new page after the existing rows, which also advances the offset for
                // the next pull.
                orderList.addAll(result);
            }
            //刷新列
            listAdapter.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            my_lv.onRefreshComplete();

            super.onPostExecute(result);
        }
    }


    /**
     * Refetches the first page and replaces orderList with it; used by the pull from the top and
     * by the comment broadcast.
     */
    private class HeadDataTask extends AsyncTask<Void, Void, List<UOrder>> {

        // 后台处理部分
        @Override
        protected List<UOrder> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params1 = new RequestParams();
            params1.addQueryStringParameter("userid", userid);
            // Always starts from offset zero because the whole list is replaced.
            params1.addQueryStringParameter("nBegin", "0");
            final CountDownLatch answered = new CountDownLatch(1);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/needcomments.do", params1, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<UOrder>>() {
                    }.getType();
                    // Unlike initData, "[]" is parsed here, so an empty response leaves orderList
                    // empty and the empty-state image appears.
                    ArrayList<UOrder> result = gson.fromJson(json, type);
                    // Clears before adding, so a null parse result also leaves the list empty.
                    orderList.clear();
                    if (result != null) {
                        orderList.addAll(result);
                    }
                    answered.countDown();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println(error);
                    // A failed request leaves orderList unchanged.
                    answered.countDown();
                }
            });
            // 等待请求返回
            try {
                answered.await();
            } catch (InterruptedException e) {
            }
            // Returns the shared list itself; onPostExecute reads the orderList field rather than
            // this result.
            return orderList;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(List<UOrder> result) {
            //刷新列
            listAdapter.notifyDataSetChanged();
            // The empty-state image follows whether any rows remain after the reload.
            pager_needc_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
            // Call onRefreshComplete when the list has been refreshed.
            my_lv.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}
