/*
 * Lists the orders this user has taken, fetched as a JSON array of HJOrderInfo from the history
 * endpoint and shown in a pull-to-refresh list. initData sends the user id with nBegin 0 and fills
 * orderList, or shows the no-info image when nothing comes back. Pulling down runs HeadDataTask,
 * which reloads from offset 0 and replaces orderList; pulling up runs NextDataTask, which asks
 * from the current row count and appends that page. orderList is the state shared by all these
 * paths and the adapter, whose rows open the order detail screen with the row's order.
 */
package com.quaronia.hangjia.pager.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.CommentAty;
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

/**
 * 我接单的历史记录界面
 *
 */
public class HJHistoryPager extends BasePager {
    /**
     * Image shown in place of the list when there are no orders or the first request fails.
     */
    @ViewInject(R.id.pager_history_no_info)
    private ImageView pager_history_no_info;
    /**
     * Both views are filled by ViewUtils.inject in initView and are null before it runs.
     */
    @ViewInject(R.id.lv_orders_hj_history)
    private PullToRefreshListView my_lv;
    private MyListAdapter listAdapter;
    private String userid;
    /**
     * Rows shown by the adapter; replaced by a freshly parsed list in initData and HeadDataTask,
     * appended to by NextDataTask, and its size is the offset for the next page.
     */
    private List<HJOrderInfo> orderList = new ArrayList<HJOrderInfo>();
    /**
     * Caches loaded avatars in memory and on disc; RGB_565 uses 2 bytes per pixel instead of 4 for
     * ARGB_8888, halving bitmap memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Holds only the page most recently fetched by NextDataTask before it is appended to
     * orderList.
     */
    private List<HJOrderInfo> list = new ArrayList<HJOrderInfo>();

    public HJHistoryPager(Context ctx) {
        super(ctx);

    }

    @Override
    public View initView() {
        // Starts from an empty list so the adapter reports zero rows until a reply arrives.
        orderList = new ArrayList<HJOrderInfo>();
        View view = View.inflate(ctx, R.layout.pager_order_hj_history, null);
        // Injection has to come before the listeners below, since my_lv is only set by it.
        ViewUtils.inject(this, view);
        my_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder stored in getView, so the row's shown status text can
                // be compared.
                ViewHolder holder= (ViewHolder) view.getTag();
                // Matching is done on the status text shown in the row (an order_status_b text).
                if(holder.statusb.getText().equals(MyContants.order_status_b[1])){//点击跳转到评价界面
                    Intent intent=new Intent(ctx, CommentAty.class);
                    ctx.startActivity(intent);
                }

            }
        });
        // BOTH allows pulling from the top and from the bottom; onRefresh tells the two apart by
        // getCurrentMode.
        my_lv.setMode(PullToRefreshBase.Mode.BOTH);
        my_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Time of the pull for the header label, e.g. "14:05:09".
                DateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置日期格式
                String data = df.format(new Date());
                // Pulling down reloads the first page and replaces the rows.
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
                // Pulling up fetches the next page and appends it.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                            "正在加载");
                    refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(
                            "释放开始加载");
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            "最后加载时间:" + data);
                    new NextDataTask().execute();
                }
            }

        });
        listAdapter = new MyListAdapter();
        my_lv.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void initData() {
        // The user id is kept in a field because both refresh tasks send it as well, so they rely
        // on initData having run first.
        userid = ((MyApplication) ctx.getApplicationContext()).getAppData().getUserid();
        // Replaces the adapter set in initView with a new one over the same orderList field.
        listAdapter = new MyListAdapter();
        my_lv.setAdapter(listAdapter);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userid);
        // Offset 0 requests the first page.
        params.addQueryStringParameter("nBegin", "0");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.example:8080/hjIf/order/hjhis.do", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String json = responseInfo.result;
                        // A null body or an empty JSON array both count as no orders: the rows are
                        // cleared and the image is shown.
                        if (json != null && !json.equals("[]")) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<HJOrderInfo>>() {}.getType();
                            // Gson returns a new list object; the adapter reads the orderList
                            // field on every call, so it sees the new rows after
                            // notifyDataSetChanged.
                            orderList = gson.fromJson(json, type);
                            if (orderList == null) {// an empty body parses to null: no orders
                                orderList = new ArrayList<HJOrderInfo>();
                            }
                            listAdapter.notifyDataSetChanged();
                            pager_history_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            orderList.clear();
                            listAdapter.notifyDataSetChanged();
                            pager_history_no_info.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request shows the image but leaves any existing rows as they
                        // are.
                        pager_history_no_info.setVisibility(View.VISIBLE);
                        System.out.println(error);
                    }
                });
    }

    private class MyListAdapter extends android.widget.BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows orderList, so every change to it must be followed by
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
            ViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // ViewHolder from the tag.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_orders_hj_nofinish_d_pager, null);
                holder = new ViewHolder();
                holder.imgaddr = (ImageView) convertView.findViewById(R.id.tv_hjorderitem_imgaddr);
                holder.nicknamepid = (TextView) convertView
                        .findViewById(R.id.tv_hjorderitem_nicknamepid);
                holder.title = (TextView) convertView.findViewById(R.id.tv_hjorderitem_title);
                holder.statusb = (TextView) convertView.findViewById(R.id.tv_hjorderitem_statusb);
                holder.address = (TextView) convertView.findViewById(R.id.tv_hjorderitem_address);
                holder.time = (TextView) convertView.findViewById(R.id.tv_hjorderitem_time);
                holder.createtime = (TextView) convertView
                        .findViewById(R.id.tv_hjorderitem_orderTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener below captures this row's order rather than a later
            // position.
            final HJOrderInfo obj = orderList.get(position);
            ImageLoader.getInstance().displayImage(obj.getImgaddr(), holder.imgaddr, options);
            // Nickname and pid are shown together, e.g. nickname "abc" and pid 7 give "abc[7]".
            holder.nicknamepid.setText(obj.getNickname()+"["+obj.getPid()+"]");
            holder.title.setText("学习--"+obj.getTitle());
            holder.statusb.setText(obj.getStatusb());
            holder.address.setText(obj.getAddress());
            holder.time.setText("时间："+obj.getTime());
            holder.createtime.setText("下单时间："+obj.getCreatetime());
            // Opens the order detail screen with this row's order under the key "user".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, OrderDetailNeedResponse.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", obj);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);// 跳转到下单详情
                }
            });
            return convertView;
        }
    }

    /**
     * Reloads the first page on a background thread and replaces orderList with it.
     */
    private class HeadDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
        @Override
        protected List<HJOrderInfo> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userid);
            // Offset 0 again, so a pull from the top always restarts from the first page.
            requestParams.addQueryStringParameter("nBegin", String.valueOf(0));
            // send runs asynchronously and its callback runs on the main thread; the task waits
            // for it below, so the returned list is the new one.
            final CountDownLatch answered = new CountDownLatch(1);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.example:8080/hjIf/order/hjhis.do",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<HJOrderInfo>>() {}.getType();
                            // The old rows are dropped before the reply is parsed, so a refresh
                            // never keeps stale orders.
                            orderList.clear();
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

            try {
                // Waits for the reply (or the failure), however long it takes.
                answered.await();
            } catch (InterruptedException e1) {
            }
            // onPostExecute reads the orderList field, not this return value.
            return orderList;
        }

        @Override
        protected void onPostExecute(List<HJOrderInfo> result) {
            // Runs on the main thread after the wait: redraws the rows, shows the image when none
            // came back, and ends the pull.
            listAdapter.notifyDataSetChanged();
            pager_history_no_info.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
            // Without onRefreshComplete the header stays in its refreshing state.
            my_lv.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the page after the rows already shown and appends it to orderList.
     */
    private class NextDataTask extends AsyncTask<Void, Void, List<HJOrderInfo>> {
        @Override
        protected List<HJOrderInfo> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", userid);
            // The offset is the current row count, e.g. "10" after ten rows have been loaded.
            requestParams.addQueryStringParameter("nBegin",String.valueOf(orderList.size()));
            final CountDownLatch answered = new CountDownLatch(1);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example:8080/hjIf/order/hjhis.do",requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            // A null body or an empty JSON array gives an empty page, which
                            // onPostExecute reports as no more orders.
                            if (json != null && !json.equals("[]")) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<HJOrderInfo>>() {}.getType();
                                list = gson.fromJson(json, type);
                                if (list == null) {// an empty body parses to null: no orders
                                    list = new ArrayList<HJOrderInfo>();
                                }
                            }else{
                                list.clear();
                            }
                            answered.countDown();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            // A failure clears the holding list too, so the previous page is not
                            // appended again.
                            list.clear();
                            answered.countDown();
                        }
                    });
            try {
                answered.await();
            } catch (InterruptedException e1) {
            }
            // As with the head task, the reply has arrived here: list holds this page only.
            return list;
        }

        @Override
        protected void onPostExecute(List<HJOrderInfo> result) {
            // An empty page only shows a toast, so the list is left unchanged.
            if (result == null || result.size() == 0) {
                Toast.makeText(activity, "没有更多订单信息了", Toast.LENGTH_SHORT).show();
            } else {
                // Appends after the existing rows, so the next pull asks from the new, larger
                // count.
                orderList.addAll(result);
            }
            listAdapter.notifyDataSetChanged();
            // Ends the pull-up footer in both cases, including when nothing was added.
            my_lv.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
    /**
     * Per-row view cache stored as the row's tag; the item click listener also reads statusb from
     * it.
     */
    public final class ViewHolder {
        public ImageView imgaddr;
        public TextView nicknamepid;
        public TextView title;
        public TextView address;
        public TextView reginresidencity;
        public TextView statusb;
        public TextView time;
        public TextView createtime;
    }
}
