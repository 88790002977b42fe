/*
 * Searches experts by keyword through one POST endpoint and shows the answer in a pull-to-refresh
 * list. A search from the button or the Enter key goes to requestUrl, whose callback hands the
 * JSON to parseData. parseData fills hjs and seven parallel string lists, builds a new adapter and
 * sets up both pull directions through refresh. The adapter counts rows by hjs but reads each
 * row's text from the parallel lists at the same index, so every path that changes hjs must change
 * those lists to match. Both pull tasks resend the keyword field, so they repeat the last search.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.SearchBean;
import com.quaronia.hangjia.utilis.MyToast;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 首页搜索
 */

public class SearchAty extends Activity {
    private EditText mEtSearch = null;
    private BitmapUtils bitmapUtils;
    private PullToRefreshListView aty_search_lsitview;
    /**
     * Rows of the current answer. getCount and the row click read this list, and parseData
     * replaces it with the list Gson builds.
     */
    private LinkedList<SearchBean> hjs = new LinkedList<SearchBean>();
    /**
     * This list and the six after it run parallel to hjs: entry i of each is what row i shows.
     * Each must hold at least hjs.size() entries before the adapter draws.
     */
    private LinkedList<String> nameList = new LinkedList<String>();
    private LinkedList<String> honoraryList = new LinkedList<String>();
    private LinkedList<String> hjspecList = new LinkedList<String>();
    private LinkedList<String> hjmediaList = new LinkedList<String>();
    private LinkedList<String> titleList = new LinkedList<String>();
    private LinkedList<String> priceList = new LinkedList<String>();
    private LinkedList<String> timespanList = new LinkedList<String>();
    private MyListAdapter listAdapter;
    private MyToast myToast;
    private LinearLayout aty_search_back;
    /**
     * Width passed in by the caller under "screenWidth"; getView sizes each row picture from it.
     */
    private int screenWidth;
    private TextView tvSearch;
    /**
     * Last searched text. The button and Enter handlers set it, and both pull tasks send it again.
     */
    protected String keyword;
    /**
     * Answer of the latest pull. A pull task's callback writes it and that task's onPostExecute
     * reads it.
     */
    private LinkedList<SearchBean> fyhjs = new LinkedList<SearchBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_search);
        myToast = new MyToast(getBaseContext());
        Bundle extras = getIntent().getExtras();
        screenWidth = extras.getInt("screenWidth");
        bitmapUtils = new BitmapUtils(getBaseContext());
        mEtSearch = (EditText) findViewById(R.id.et_search);
        aty_search_lsitview = (PullToRefreshListView) findViewById(R.id.aty_search_lsitview);
        tvSearch = (TextView) findViewById(R.id.btn_search_text);

        aty_search_back = (LinearLayout) findViewById(R.id.search_back);
        aty_search_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchAty.this.finish();

            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both search paths store the trimmed text in keyword before sending, so later
                // pulls repeat this search.
                keyword = mEtSearch.getText().toString().trim();
                // A blank or all-space box sends nothing, because trim leaves it empty.
                if (!("".equals(keyword) || null == keyword))
                {
                    requestUrl(keyword);
                }

            }
        });

        // 键盘搜索
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the EditText handle the key
                // as well, and the listener fires for both the down and the up event, so a single
                // Enter press can send two requests.
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {

                    // Unlike the button, this path empties the shown rows before sending.
                    keyword = mEtSearch.getText().toString().trim();
                    if (!("".equals(keyword) || null == keyword) && hjs != null)
                    {
                        // Clearing hjs before the request makes getCount() return 0 while the
                        // parallel lists still hold the old rows; the adapter is told, so the list
                        // shows no rows until parseData rebuilds both.
                        hjs.clear();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }

                        requestUrl(keyword);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Sends keyword as a POST body field. xUtils runs the callback on the main thread, where the
     * answer is either shown as "no results" or passed to parseData.
     */
    private void requestUrl(String keyword) {
        // 联网请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("keyword", keyword);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.search-host.example:8080/hjIf/prof/searchProf.do",
                param,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // On failure the rows already shown stay as they are.
                        myToast.show("网络连接异常,请检查网络", 10);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        // Only a missing body or the exact text "[]" counts as no result. Any
                        // other text, such as "[ ]", goes to parseData, where Gson turns it into
                        // an empty list.
                        if (null == json || "[]".equals(json))
                        {
                            myToast.show("对不起，您搜索的行家暂无信息", 10);
                            // Only hjs is cleared. getCount reads hjs alone, so the list shows no
                            // rows even though the parallel lists still hold the old entries.
                            hjs.clear();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                            Log.e("TAG", "----" + hjs.size());
                        } else
                        {
                            // 解析json
                            parseData(json);

                        }

                    }

                });
    }

    /**
     * Replaces the whole result with the parsed answer. Everything is cleared first so the
     * parallel lists start at index 0 together with the new hjs. The lists are then rebuilt in
     * response order, and a new adapter is installed.
     */
    protected void parseData(String json) {
        if (hjs != null)
        {
            hjs.clear();
            nameList.clear();
            honoraryList.clear();
            hjspecList.clear();
            hjmediaList.clear();
            titleList.clear();
            priceList.clear();
            timespanList.clear();
        }

        Gson gson = new Gson();
        Type type = new TypeToken<LinkedList<SearchBean>>() {}.getType();
        // Gson returns null for an empty body. The check below turns that into an empty list so
        // the loop and getCount always have a list to read.
        hjs = gson.fromJson(json, type);
        if (hjs == null)
        {
            myToast.show("对不起，您搜索的行家暂无信息", 10);
            hjs = new LinkedList<SearchBean>();
        }
        // Each expert adds exactly one entry to every list. For example, an answer of three
        // experts gives hjs size 3 and fills indices 0 to 2 of all seven lists, matching hjs.
        for (int i = 0; i < hjs.size(); i++)
        {
            nameList.add(hjs.get(i).nickname);
            honoraryList.add(hjs.get(i).honorary);
            hjspecList.add(hjs.get(i).hjspec);
            hjmediaList.add(hjs.get(i).hjmedia);
            // A result without skills shows no skill title.
            titleList.add(hjs.get(i).skills == null || hjs.get(i).skills.isEmpty() ? "" : hjs.get(i).skills.get(0).title);
            // Price and timespan columns show stat1 and stat2, here as in the refresh tasks.
            priceList.add(String.valueOf(hjs.get(i).stat1));
            timespanList.add(String.valueOf(hjs.get(i).stat2));
        }
        // getCount reads hjs on every call, so the adapter sees the list Gson just assigned.
        listAdapter = new MyListAdapter();
        aty_search_lsitview.setAdapter(listAdapter);
        // 下拉刷新和上拉加载
        refresh(keyword);

    }

    /**
     * Sets up pull in both directions for the given keyword. The header pull shows the search's
     * answer again in place of the rows, and the footer pull appends the answer's experts after
     * those shown. Both tasks read the keyword field, not this parameter.
     */
    private void refresh(final String keyword) {
        // Each pull starts a new task. The current mode tells which edge of the list was pulled.
        aty_search_lsitview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the header shows a last-updated time, as HH:mm:ss of the device clock.
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                // 当前日期
                String data = df.format(new Date());
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                            "正在刷新");
                    refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(
                            "释放开始刷新");
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            "最后更新时间:" + data);
                    // 下拉刷新的时候 加载数据
                    new GetDataTask().execute();
                }
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                            "正在加载");
                    refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(
                            "释放开始加载");
                    // 上拉加载的时候 加载数据
                    new FootGetDataTask().execute();

                }

            }
        });
        // BOTH enables pulls from the top and from the bottom; the listener above branches on
        // which one happened.
        aty_search_lsitview.setMode(PullToRefreshBase.Mode.BOTH);
        // Reattaches the listAdapter that parseData has just made.
        aty_search_lsitview.setAdapter(listAdapter);

    }

    // 下拉刷新的 doInBackgroud
    private class GetDataTask extends AsyncTask<Void, Void, List<SearchBean>> {
        // 后台处理部分
        @Override
        protected List<SearchBean> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams param = new RequestParams();
            param.addBodyParameter("keyword", keyword);
            // send() is asynchronous: its callback fills the string lists on the main thread, and
            // this background thread waits for it below.
            final CountDownLatch answered = new CountDownLatch(1);
            // doInBackground runs off the main thread, so blocking there does not stop the main
            // thread from running this callback.
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://www.search-host.example:8080/hjIf/prof/searchProf.do",
                    param,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            // Nothing to prepend: the rows shown stay.
                            fyhjs = new LinkedList<SearchBean>();
                            myToast.show("网络连接异常,请检查网络", 10);
                            answered.countDown();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            Gson gson = new Gson();
                            Type type = new TypeToken<LinkedList<SearchBean>>() {}.getType();
                            fyhjs = gson.fromJson(json, type);
                            // An empty body is an answer without experts.
                            if (fyhjs == null)
                            {
                                fyhjs = new LinkedList<SearchBean>();
                            }
                            // The search answers all its experts again, so they take the place of
                            // the rows shown.
                            hjs.clear();
                            // Notifying right after emptying hjs leaves the list without rows
                            // until onPostExecute refills hjs.
                            listAdapter.notifyDataSetChanged();
                            nameList.clear();
                            honoraryList.clear();
                            hjspecList.clear();
                            hjmediaList.clear();
                            titleList.clear();
                            priceList.clear();
                            timespanList.clear();

                            // addFirst reverses the order. An answer [A, B, C] leaves every list
                            // as [C, B, A]. onPostExecute reverses hjs the same way, so the
                            // indices still match.
                            for (int i = 0; i < fyhjs.size(); i++)
                            {
                                nameList.addFirst(fyhjs.get(i).nickname);

                                honoraryList.addFirst(fyhjs.get(i).honorary);
                                hjspecList.addFirst(fyhjs.get(i).hjspec);
                                hjmediaList.addFirst(fyhjs.get(i).hjmedia);
                                titleList.addFirst(fyhjs.get(i).skills == null || fyhjs.get(i).skills.isEmpty() ? "" : fyhjs.get(i).skills.get(0).title);
                                priceList.addFirst(String.valueOf(fyhjs.get(i).stat1));
                                timespanList.addFirst(String.valueOf(fyhjs.get(i).stat2));

                            }
                            answered.countDown();

                        }
                    });

            // 等待异步请求返回
            try {
                // onPostExecute runs once the callback has filled fyhjs.
                answered.await();
            } catch (InterruptedException e) {}
            return fyhjs;
        }

        /**
         * Reads the fyhjs field rather than result; the two refer to the same list here.
         */
        @Override
        protected void onPostExecute(List<SearchBean> result) {
            // 主界面部分
            for (int i = 0; i < fyhjs.size(); i++)
            {
                // The callback already emptied hjs, so after this loop hjs holds the answer
                // reversed, for example [C, B, A], the same order as the parallel lists. On
                // failure fyhjs is empty, and hjs and the lists keep their old rows.
                hjs.addFirst(fyhjs.get(i));
            }
            listAdapter.notifyDataSetChanged();// 更新界面
            aty_search_lsitview.onRefreshComplete();// 通知刷新动画消失
            super.onPostExecute(result);
        }
    }

    /**
     * Loads more rows by sending the same search again and keeping only the part of the answer
     * beyond the rows already shown.
     */
    private class FootGetDataTask extends AsyncTask<Void, Void, List<SearchBean>> {
        //后台处理部分
        @Override
        protected List<SearchBean> doInBackground(Void... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams param = new RequestParams();
            param.addBodyParameter("keyword", keyword);
            // Same wait as the header task: the callback extends the lists on the main thread and
            // then counts down.
            final CountDownLatch answered = new CountDownLatch(1);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://www.search-host.example:8080/hjIf/prof/searchProf.do",
                    param,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            // Nothing to append.
                            fyhjs = new LinkedList<SearchBean>();
                            myToast.show("网络连接异常,请检查网络", 10);
                            answered.countDown();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            Gson gson = new Gson();
                            Type type = new TypeToken<LinkedList<SearchBean>>() {}.getType();
                            fyhjs = gson.fromJson(json, type);
                            // An empty body is an answer without experts.
                            if (fyhjs == null)
                            {
                                fyhjs = new LinkedList<SearchBean>();
                            }

                            // The search answers all its experts from the first, so only those
                            // after the hjs.size() rows shown are new. Appends in response order.
                            // onPostExecute appends the same ones to hjs, which keeps the indices
                            // matched.
                            for (int i = hjs.size(); i < fyhjs.size(); i++)
                            {
                                nameList.addLast(fyhjs.get(i).nickname);

                                honoraryList.addLast(fyhjs.get(i).honorary);
                                hjspecList.addLast(fyhjs.get(i).hjspec);
                                hjmediaList.addLast(fyhjs.get(i).hjmedia);
                                titleList.addLast(fyhjs.get(i).skills == null || fyhjs.get(i).skills.isEmpty() ? "" : fyhjs.get(i).skills.get(0).title);
                                priceList.addLast(String.valueOf(fyhjs.get(i).stat1));
                                timespanList.addLast(String.valueOf(fyhjs.get(i).stat2));

                            }
                            answered.countDown();

                        }
                    });

            // 等待异步请求返回
            try {
                answered.await();
            } catch (InterruptedException e) {}
            return fyhjs;
        }

        @Override
        protected void onPostExecute(List<SearchBean> result) {
            //主界面处理
            for (int i = hjs.size(); i < fyhjs.size(); i++)
            {
                hjs.addLast(fyhjs.get(i));
            }
            listAdapter.notifyDataSetChanged();// 更新界面
            aty_search_lsitview.onRefreshComplete();// 通知刷新动画消失
            super.onPostExecute(result);
        }
    }

    /**
     * Row count and row clicks come from hjs, while text and pictures come from the parallel lists
     * at the same position. getItem and getItemId return fixed values.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final int itemPosition = position;
            ViewHolder vh = null;
            // Inflates the row and looks up its seven views only when no recycled row is given. A
            // recycled row gets its holder back from its tag.
            if (convertView == null)
            {
                view = View.inflate(getBaseContext(), R.layout.item_pager_home, null);
                vh = new ViewHolder();
                vh.item_home_pager_pic = (ImageView) view
                        .findViewById(R.id.item_home_pager_pic);
                vh.itme_home_pager_skill = (TextView) view
                        .findViewById(R.id.itme_home_pager_skill);
                vh.itme_home_pager_keyword = (TextView) view
                        .findViewById(R.id.itme_home_pager_keyword);
                vh.itme_home_pager_name = (TextView) view
                        .findViewById(R.id.itme_home_pager_name);
                vh.itme_home_pager_miaoshu = (TextView) view
                        .findViewById(R.id.itme_home_pager_miaoshu);
                vh.itme_home_pager_jianguo = (TextView) view
                        .findViewById(R.id.itme_home_pager_jianguo);
                vh.itme_home_pager_want = (TextView) view
                        .findViewById(R.id.itme_home_pager_want);
                view.setTag(vh);

            } else
            {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // 动态设置imageView的高度
            android.view.ViewGroup.LayoutParams para = vh.item_home_pager_pic.getLayoutParams();
            // Each picture is a square 40 pixels narrower than the screen. With screenWidth 720 it
            // is 680 by 680.
            int w = screenWidth - 40;
            int h = w;
            para.height = h;
            para.width = w;
            vh.item_home_pager_pic.setLayoutParams(para);

            // The hjmediaList entry is the picture address that BitmapUtils loads into this row.
            String uripic = hjmediaList.get(position);

            bitmapUtils.display(vh.item_home_pager_pic, uripic);
            vh.itme_home_pager_skill.setText(titleList.get(position));
            vh.itme_home_pager_keyword.setText(honoraryList.get(position));
            vh.itme_home_pager_name.setText(nameList.get(position));
            vh.itme_home_pager_miaoshu.setText(hjspecList.get(position));

            vh.itme_home_pager_jianguo.setText(priceList.get(position));
            vh.itme_home_pager_want.setText(timespanList.get(position));

            // The listener is set on every bind, so a recycled row opens the expert at its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The expert's userid goes to ExpertInfoAty under the key "ids".
                    String ids = hjs.get(itemPosition).userid;
                    Intent intent = new Intent(SearchAty.this, ExpertInfoAty.class);
                    Bundle b = new Bundle();
                    b.putString("ids", ids);
                    intent.putExtras(b);
                    startActivity(intent);

                }
            });

            return view;
        }

    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip findViewById.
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

    @Override
    protected void onDestroy() {
        myToast.cancel();
        super.onDestroy();
    }

}
