/*
 * Home page: a pull-to-refresh list of entries loaded from a POST endpoint, with an image carousel
 * as the list header. initView must run first, since it builds the list and header views that
 * later steps write to. initData fetches the first page. On success, parseData stores it and sets
 * an adapter, refresh enables pulling at both ends, and rollData fills the carousel. The field hjs
 * is shared state: the adapter and the click handler read it, a pull-down replaces it with a fresh
 * first page, and a pull-up appends the next page, each through an AsyncTask that waits for the
 * HTTP callback.
 */
package com.quaronia.hangjia.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.HomeBean;
import com.quaronia.hangjia.bean.HomeBean.HjsEntity;
import com.quaronia.hangjia.view.RollViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("SimpleDateFormat")
public class HomePager extends BasePager {

    /**
     * These four header fields are assigned by hand in initView from the inflated header layout.
     */
    @ViewInject(R.id.top_news_viewpager)
    private LinearLayout top_news_viewpager;

    @ViewInject(R.id.dots_ll)
    private LinearLayout dots_ll;

    @ViewInject(R.id.head_roll_view)
    private LinearLayout head_roll_view;

    @ViewInject(R.id.top_news_title)
    private TextView top_news_title;

    /**
     * The pull-to-refresh wrapper that initView returns as the page's view; its inner ListView
     * holds the header and the rows.
     */
    private PullToRefreshListView pager_home_lsitview;

    /**
     * Width in pixels, copied from MainActivity in initView; each row's picture is sized from it.
     */
    private int screenWidth;

    private BitmapUtils bitmapUtils;

    /**
     * The adapter reads this field on each call, so replacing it (parseData, pull-down) or
     * appending to it (pull-up) shows in the list after notifyDataSetChanged.
     */
    private LinkedList<HjsEntity> hjs = new LinkedList<HomeBean.HjsEntity>();

    private MyListAdapter listAdapter;

    private RollViewPager rollViewPager;

    private HomeBean homeBean;// 首页全部数据

    // 描述信息
    private List<String> topNewsDescList = new ArrayList<String>();

    // 图片地址
    private List<String> topNewsImageUrlList = new ArrayList<String>();

    /**
     * One dot per carousel image, rebuilt by initPointList and handed to RollViewPager.
     */
    private List<ImageView> pointList;


    public HomePager(Context ctx) {
        super(ctx);
    }

    @Override
    public View initView() {
        // The inflated root is cast directly, so the layout's root must be a
        // PullToRefreshListView.
        pager_home_lsitview = (PullToRefreshListView) View.inflate(ctx,
                R.layout.pager_home_listview, null);
        bitmapUtils = new BitmapUtils(ctx);
        // findViewById also matches the view it is called on, so this finds the list by id
        // anywhere in the inflated tree, the root included.
        pager_home_lsitview = (PullToRefreshListView) pager_home_lsitview
                .findViewById(R.id.pager_home_lsitview);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // Inflating against the list with attachToRoot false keeps the header detached until
        // addHeaderView adds it.
        View header = MainActivity.mai.getLayoutInflater().inflate(
                R.layout.layout_roll_view, pager_home_lsitview, false);

        // rollData and initPointList later write into these carousel, dot-row and title views.
        head_roll_view = (LinearLayout) header.findViewById(R.id.head_roll_view);
        dots_ll = (LinearLayout) header.findViewById(R.id.dots_ll);
        top_news_viewpager = (LinearLayout) header.findViewById(R.id.top_news_viewpager);
        top_news_title = (TextView) header.findViewById(R.id.top_news_title);

        // List rows take AbsListView.LayoutParams: the header spans the full width, and its height
        // comes from its content.
        header.setLayoutParams(layoutParams);

        ListView lv = pager_home_lsitview.getRefreshableView();

        // The carousel header is no list item, so a tap on it is no row click.
        lv.addHeaderView(header, null, false);

        // Read once here; a screen 1080 pixels wide gives row pictures of 1040 by 1040 in getView.
        screenWidth = MainActivity.screenWidth;

        pager_home_lsitview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The click position also counts the header rows above the data, so
                        // subtracting 2 maps it to an index in hjs. The header rows are no list
                        // items, so no click comes with a negative index.
                        String ids = hjs.get(position - 2).userid;
                        // The row's userid goes to ExpertInfoAty in the extras under the key ids.
                        Intent intent = new Intent();
                        intent.setClass(ctx, ExpertInfoAty.class);
                        Bundle b = new Bundle();
                        b.putString("ids", ids);
                        intent.putExtras(b);
                        ctx.startActivity(intent);
                    }
                });

        return pager_home_lsitview;
    }


    @Override
    public void initData() {
        // nBegin 0 asks for entries from the start; FootGetDataTask sends the current count
        // instead to get the next page.
        HttpUtils httpUtils = new HttpUtils();

        RequestParams param = new RequestParams();
        param.addBodyParameter("nBegin", "0");

        httpUtils.send(HttpMethod.POST,
                "https://www.api.example:8080/hjIf/prof/getUIHjs.do", param,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure only a toast shows; the list, adapter and carousel stay as
                        // they were.
                        Toast.makeText(ctx, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String json = arg0.result;
                        // parseData must run first: it fills homeBean and listAdapter, which
                        // refresh and rollData then read.
                        parseData(json);
                        refresh();
                        rollData(json);

                    }
                });

    }

    protected void parseData(String json) {
        Gson gson = new Gson();
        // Every call builds a new HomeBean and a new adapter, and hjs then points at the parsed
        // list rather than the initial empty one.
        homeBean = gson.fromJson(json, HomeBean.class);
        hjs = homeBean.hjs;
        listAdapter = new MyListAdapter();
        pager_home_lsitview.setAdapter(listAdapter);

    }


    private void rollData(String json) {
        // Created once and reused, so later calls update the same carousel.
        if (rollViewPager == null) {
            rollViewPager = new RollViewPager(ctx);
        }
        // The carousel image URLs come from the HomeBean that parseData stored.
        topNewsImageUrlList = this.homeBean.carousel;
        // Adds one empty description per image, so the title text stays blank and initPointList
        // makes one dot per image.
        for (int i = 0; i < topNewsImageUrlList.size(); i++) {
            topNewsDescList.add("");
        }
        // Must follow the loop above, since the dot count is taken from topNewsDescList.
        initPointList();
        rollViewPager.setDescList(topNewsDescList, top_news_title);
        rollViewPager.setImageUrls(topNewsImageUrlList);
        rollViewPager.setPointList(pointList);
        rollViewPager.startRoll();

        rollViewPager
                .setOnItemClickListener(new RollViewPager.IOnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                    }
                });
        // A view can have only one parent, so the container is emptied before the carousel is
        // added to it.
        top_news_viewpager.removeAllViews();
        top_news_viewpager.addView(rollViewPager);

    }

    private void initPointList() {
        // Emptying dots_ll first keeps old dots from piling up when the dot row is built again.
        pointList = new ArrayList<ImageView>();
        dots_ll.removeAllViews();

        for (int i = 0; i < topNewsDescList.size(); i++) {
            ImageView point = new ImageView(ctx);

            // The first dot starts focused, and the rest start normal.
            if (i == 0) {
                point.setBackgroundResource(R.drawable.dot_focus);
            } else {
                point.setBackgroundResource(R.drawable.dot_normal);
            }

            pointList.add(point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 8 on each side, so neighbouring dots sit 16 pixels apart.
            params.leftMargin = 8;
            params.rightMargin = 8;
            point.setLayoutParams(params);
            dots_ll.addView(point);
        }
    }



    /**
     * 刷新
     */
    private void refresh() {
        // Runs after every successful initData; setting the listener again replaces the previous
        // one.
        pager_home_lsitview
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉时更新标题
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                        // The time of the pull, as hours:minutes:seconds, becomes the last-update
                        // label.
                        String data = df.format(new Date());
                        // The labels and the task depend on the pull direction: a pull from the
                        // top reloads from the start with GetDataTask, and a pull from the bottom
                        // loads the next page with FootGetDataTask.
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            refreshView.getLoadingLayoutProxy()
                                    .setRefreshingLabel("正在刷新");
                            refreshView.getLoadingLayoutProxy().setPullLabel(
                                    "下拉刷新");
                            refreshView.getLoadingLayoutProxy()
                                    .setReleaseLabel("释放开始刷新");
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel("最后更新时间:" + data);
                            new GetDataTask().execute();
                        }
                        // 上拉时更新标题
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                            refreshView.getLoadingLayoutProxy()
                                    .setRefreshingLabel("正在加载");
                            refreshView.getLoadingLayoutProxy().setPullLabel(
                                    "上拉加载更多");
                            refreshView.getLoadingLayoutProxy()
                                    .setReleaseLabel("释放开始加载");
                            new FootGetDataTask().execute();
                        }

                    }

                });
        // BOTH enables pulling at the top and at the bottom, which the two branches above rely on.
        pager_home_lsitview.setMode(Mode.BOTH);
        // parseData has already set listAdapter, so this sets the same adapter again.
        pager_home_lsitview.setAdapter(listAdapter);

    }

    /**
     * Reloads the first page off the main thread. doInBackground blocks on a latch until the
     * request callback runs, then onPostExecute redraws the rows and ends the pull animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<HjsEntity>> {

        @Override
        protected List<HjsEntity> doInBackground(Void... params) {

            HttpUtils httpUtils = new HttpUtils();

            RequestParams param = new RequestParams();
            param.addBodyParameter("nBegin", "0");
            final CountDownLatch answered = new CountDownLatch(1);

            httpUtils
                    .send(HttpMethod.POST,
                            "https://www.api.example:8080/hjIf/prof/getUIHjs.do", param,
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException arg0,
                                                      String arg1) {
                                    // Counting down on failure too lets the task finish and hide
                                    // the refresh indicator, with hjs unchanged.
                                    answered.countDown();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> arg0) {
                                    String json = arg0.result;
                                    Gson gson = new Gson();
                                    homeBean = gson.fromJson(json,
                                            HomeBean.class);
                                    // The old entries are cleared and hjs then points at the new
                                    // page, so the list shows only the fresh first page.
                                    hjs.clear();
                                    hjs = homeBean.hjs;
                                    answered.countDown();
                                }
                            });

            // The task returns hjs once the request callback has run (answer or failure).
            try {
                answered.await();
            } catch (InterruptedException e) {
            }

            // If the wait is interrupted, it ends early and hjs is returned as it stands.
            return hjs;
        }

        /**
         * 刷新完成
         */
        @Override
        protected void onPostExecute(List<HjsEntity> result) {
            // Rows are redrawn from the field hjs, not from result.
            listAdapter.notifyDataSetChanged();
            pager_home_lsitview.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Loads the next page for a pull-up and waits on the callback the same way GetDataTask does.
     */
    private class FootGetDataTask extends AsyncTask<Void, Void, List<HjsEntity>> {

        @Override
        protected List<HjsEntity> doInBackground(Void... params) {

            HttpUtils httpUtils = new HttpUtils();

            RequestParams param = new RequestParams();
            // The offset is the number of entries already held: with 10 loaded, nBegin is "10",
            // and the reply is appended after them.
            param.addBodyParameter("nBegin", hjs.size() + "");
            final CountDownLatch answered = new CountDownLatch(1);

            httpUtils
                    .send(HttpMethod.POST,
                            "https://www.api.example:8080/hjIf/prof/getUIHjs.do", param,
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException arg0,
                                                      String arg1) {
                                    answered.countDown();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> arg0) {
                                    String json = arg0.result;
                                    Gson gson = new Gson();
                                    // After this, homeBean holds only this page, and its entries
                                    // are copied onto the end of hjs in order.
                                    homeBean = gson.fromJson(json,
                                            HomeBean.class);
                                    LinkedList<HjsEntity> fyhjs = homeBean.hjs;
                                    for (HjsEntity obj : fyhjs) {
                                        hjs.addLast(obj);
                                    }
                                    answered.countDown();
                                }
                            });

            try {
                answered.await();
            } catch (InterruptedException e) {
            }

            return hjs;
        }

        @Override
        protected void onPostExecute(List<HjsEntity> result) {
            listAdapter.notifyDataSetChanged();
            pager_home_lsitview.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * 列表适配器
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows hjs, so it changes with each reload or appended page.
            return hjs.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            View view;
            ViewHolder vh;
            // A row is inflated only when no recycled view is given. Its child views go into a
            // ViewHolder stored as the tag, so a reused row skips the lookups.
            if (convertView == null) {
                view = View.inflate(ctx, R.layout.item_pager_home, null);

                vh = new ViewHolder();

                vh.item_home_pager_pic = (ImageView) view.findViewById(R.id.item_home_pager_pic);
                vh.itme_home_pager_skill = (TextView) view.findViewById(R.id.itme_home_pager_skill);
                vh.itme_home_pager_keyword = (TextView) view.findViewById(R.id.itme_home_pager_keyword);
                vh.itme_home_pager_name = (TextView) view.findViewById(R.id.itme_home_pager_name);
                vh.itme_home_pager_miaoshu = (TextView) view.findViewById(R.id.itme_home_pager_miaoshu);
                vh.itme_home_pager_jianguo = (TextView) view.findViewById(R.id.itme_home_pager_jianguo);
                vh.itme_home_pager_want = (TextView) view.findViewById(R.id.itme_home_pager_want);

                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }

            // 得到该控件实际需要的宽高参数
            ViewGroup.LayoutParams para = vh.item_home_pager_pic.getLayoutParams();
            // The picture is square and 40 pixels narrower than the screen; it is set on every
            // call because recycled rows keep their old params.
            int w = screenWidth - 40;
            para.height = w;
            para.width = w;
            vh.item_home_pager_pic.setLayoutParams(para);

            String uripic = hjs.get(position).hjmedia;
            vh.item_home_pager_pic.setTag(uripic);// 为控件打上标记,解决图片错位

            // 防止缓存时候的控件图片顺序错乱,设置默认图片
            vh.item_home_pager_pic.setImageResource(R.drawable.head_portrait_default);

            // findViewWithTag also matches the view it is called on, so it returns this same
            // picture once its tag equals uripic. display then loads the URL into it, and its tag
            // is reset to an empty string. A null URL leaves the placeholder.
            if (uripic != null) {
                ImageView imageView = (ImageView) vh.item_home_pager_pic.findViewWithTag(uripic);
                if (imageView != null) {
                    bitmapUtils.display(vh.item_home_pager_pic, uripic);// 根据Url地址来请求图片
                    imageView.setTag("");
                }
            }

            // Each entry needs at least one skill: the first skill supplies the title and the
            // spec, which is rendered as HTML.
            vh.itme_home_pager_skill.setText(hjs.get(position).skills.get(0).title);
            vh.itme_home_pager_keyword.setText(hjs.get(position).honorary);
            vh.itme_home_pager_name.setText(hjs.get(position).nickname);
            vh.itme_home_pager_miaoshu.setText(Html.fromHtml(hjs.get(position).skills.get(0).skillspec));
            // The two counts are shown as plain numbers.
            vh.itme_home_pager_jianguo.setText(String.valueOf(hjs.get(position).stat1));
            vh.itme_home_pager_want.setText(String.valueOf(hjs.get(position).stat2));

            return view;
        }
    }

    /**
     * Holds a row's child views, so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        private ImageView item_home_pager_pic;
        private TextView itme_home_pager_skill;
        private TextView itme_home_pager_keyword;
        private TextView itme_home_pager_name;
        private TextView itme_home_pager_miaoshu;
        private TextView itme_home_pager_jianguo;
        private TextView itme_home_pager_want;
    }
}
