/*
 * Loads a week of time data from the server and shows it in a dialog with one swipeable page per
 * day. The POST reply is parsed into a list of SelecttimesBean and turned into seven Timepager
 * pages. Until that finishes, pagerList is null and the order button does nothing. Each click on
 * the button builds a new dialog whose ViewPager takes its pages from pagerList and its tab titles
 * from each bean's weekid. The static container lets the dialog's close handlers detach page views
 * so they can be added again next time.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.SelecttimesBean;
import com.quaronia.hangjia.dialog.MyDialog;
import com.quaronia.hangjia.pager.BasePager2;
import com.quaronia.hangjia.pager.Timepager;
import com.quaronia.hangjia.view.indicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectTimeAty extends Activity implements View.OnClickListener {
    private ViewPager order_viewpager_dialog;
    private TabPageIndicator order_indicator_dialog;
    private MyAdapter adapter;
    /**
     * Set by destroyItem to the ViewPager that dropped a page and emptied when the dialog closes.
     * It is null until a page has been destroyed, hence the null checks. Being static, it is
     * shared by every instance of this activity.
     */
    static ViewGroup container;
    TextView selecttime_ok;

    private List<SelecttimesBean> selecttimeBean;
    private List<SelecttimesBean.Skilltimes> skilltime;
    Button order;
    MyDialog builder;
    Context ctx;
    private List<BasePager2> pagerList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_time_choose);

        order = (Button) findViewById(R.id.order);
        order.setOnClickListener(this);
        ctx = this;
        initData();
    }

    private void initData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        // The request always sends the same fixed skillid.
        param.addBodyParameter("skillid", "117");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.service.example:8080/hjIf/order/selecttimes.do",
                param, new RequestCallBack<String>() {

                    // On failure pagerList stays null, so later clicks on the order button return
                    // early.
                    @Override public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(getBaseContext(), "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onSuccess(ResponseInfo<String> arg0) {
                        Toast.makeText(getBaseContext(), "成功", Toast.LENGTH_SHORT).show();
                        String json = arg0.result;
                        Log.i("json", "成功" + json);
                        parseData(json);
                    }
                });
    }

    /**
     * Expects a JSON array with at least seven entries, one per page; fewer makes get(i) throw
     * IndexOutOfBoundsException in the loops below.
     */
    protected void parseData(String json) {
        Gson gson = new Gson();
        selecttimeBean = new ArrayList<SelecttimesBean>();
        skilltime = new ArrayList<SelecttimesBean.Skilltimes>();

        Type jsonType = new TypeToken<ArrayList<SelecttimesBean>>() {
        }.getType();
        selecttimeBean = gson.fromJson(json, jsonType);
        for (int i = 0; i < 7; i++) {
            skilltime = selecttimeBean.get(i).skilltimes;
        }
        Log.i("json", "星期" + selecttimeBean.get(0).weekid);

        // Each page gets the whole parsed list plus its own day index, 0 to 6.
        pagerList = new ArrayList<BasePager2>();
        for (int i = 0; i < 7; i++) {
            pagerList.add(new Timepager(ctx, selecttimeBean, i));

        }
    }

    @Override public void onClick(View v) {
        if (pagerList == null) {// 时间还没有加载到
            return;
        }
        // A new dialog, adapter and page wiring are built on every click; only the page objects in
        // pagerList are reused.
        View view = getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        selecttime_ok = (TextView) view.findViewById(R.id.selecttime_ok);
        order_viewpager_dialog = (ViewPager) view.findViewById(R.id.order_viewpager_dialog);
        order_indicator_dialog = (TabPageIndicator) view.findViewById(R.id.order_indicator_dialog);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the first back-key event is handled, so a held key does not act twice.
                // Returning true keeps the dialog's default back handling from also running.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    if (container != null) {
                        container.removeAllViews();
                    }
                    builder.dismiss();
                    result = true;
                }
                return result;
            }
        });

        //点击确定关闭对话框
        selecttime_ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (container != null) {
                    container.removeAllViews();
                }
                builder.dismiss();
            }
        });

        builder.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失

        builder.show();

        adapter = new MyAdapter();
        // ViewPager raises limits below one to one, so the neighbouring page is still created.
        order_viewpager_dialog.setOffscreenPageLimit(0);
        order_viewpager_dialog.setAdapter(adapter);
        order_indicator_dialog.setViewPager(order_viewpager_dialog);
        order_indicator_dialog.setCurrentItem(0);
        // The first page's data is requested here; the adapter itself never calls initData.
        pagerList.get(0).initData();
    }

    private class MyAdapter extends PagerAdapter {

        @Override public int getCount() {
            return pagerList.size();
        }

        /**
         * The page's own view is added and also returned as the page key, which isViewFromObject
         * matches by identity. A view that still has a parent cannot be added again, which is why
         * closing the dialog empties container.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = pagerList.get(position).getView();
            container.addView(view);

            return view;
        }

        @Override public boolean isViewFromObject(android.view.View view, Object object) {
            return view == object;
        }

        /**
         * Keeps the pager so the dialog handlers can remove any page views still attached when it
         * closes.
         */
        @Override public void destroyItem(ViewGroup view, int position, Object object) {
            container = view;
            view.removeView((View) object);
        }

        /**
         * Titles come from the bean at the same index, so selecttimeBean must hold at least as
         * many entries as pagerList.
         */
        @Override public CharSequence getPageTitle(int position) {
            return selecttimeBean.get(position).weekid;
        }
    }
}
