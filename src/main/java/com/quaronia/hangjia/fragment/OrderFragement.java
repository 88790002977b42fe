/*
 * Shows the user's orders as three swipeable tabs (in progress, awaiting comment and history),
 * each backed by a BasePager whose data loads when its tab is selected. A TabPageIndicator follows
 * the ViewPager and takes its titles from the title array through getPageTitle. The pager list,
 * the title array and getCount must therefore stay the same length and order. A switch row,
 * visible only when the app data holds an hjid, opens a sheet that moves MainActivity's main pager
 * to another page. onDestroyView unregisters the first two pagers before the view goes.
 */
package com.quaronia.hangjia.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.pager.order.HistoryPager;
import com.quaronia.hangjia.pager.order.IngPager;
import com.quaronia.hangjia.pager.order.NeedCPager;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.view.CustomDialog;
import com.quaronia.hangjia.view.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderFragement extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.frag_order_user_viewpager_content)
    private ViewPager frag_order_viewpager_content;
    @ViewInject(R.id.order_user_indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.order_user_llselect)
    private LinearLayout llSelect;
    private List<BasePager> itemPagerList;
    private MyPagerAdapter pageAdapter;
    private String[] title;

    @Override
    public View initView() {
        View view=View.inflate(ctx, R.layout.frag_order_user, null);
        ViewUtils.inject(this,view);
        //用来判断用户是否是已经成为行家
        if (TextUtils.isEmpty(((MyApplication)ctx.getApplicationContext()).getAppData().getHjid())){
            llSelect.setVisibility(View.GONE);
        }else{
            llSelect.setVisibility(View.VISIBLE);
        }
        // The listener is set either way, but a GONE view takes no clicks.
        llSelect.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        itemPagerList = new ArrayList<BasePager>();
        itemPagerList.add(new IngPager(ctx));
        itemPagerList.add(new NeedCPager(ctx));
        itemPagerList.add(new HistoryPager(ctx));
        title = new String[]{"进行中", "待评论","历史订单" };
        pageAdapter = new MyPagerAdapter();
        frag_order_viewpager_content.setAdapter(pageAdapter);
        // Bound after setAdapter, so the pager handed to the indicator already has its titles.
        indicator.setViewPager(frag_order_viewpager_content);
        indicator.setCurrentItem(0);
        // ViewPager does not call onPageSelected for the first page shown, so page 0 is loaded
        // here.
        itemPagerList.get(0).initData();
        //页面滚动的监听
        frag_order_viewpager_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is moved by hand so it follows swipes made on the pager.
                indicator.setCurrentItem(position);
                //获取页面
                itemPagerList.get(position).initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // This view's pagers go with it (the next view gets new ones from initData), so their
        // receivers end here.
        ((IngPager) itemPagerList.get(0)).unregister();
        ((NeedCPager) itemPagerList.get(1)).unregister();
        super.onDestroyView();
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each pager keeps its own view, which is returned as the page key and matched by
            // identity in isViewFromObject.
            View view = itemPagerList.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        //测试显示页签,tabpageindicator的标题
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the title at the same index as the pager, e.g. position 1 gives 待评论.
            return title[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_user_llselect:
                new CustomDialog(ctx).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem("行家版-接单管理", CustomDialog.SheetItemColor.Blue,
                                new CustomDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // ctx must be MainActivity or this cast throws
                                        // ClassCastException; the first item moves its pager to
                                        // page 5.
                                        MainActivity mainav = (MainActivity) ctx;
                                        mainav.main_activity_viewpager.setCurrentItem(5);
                                    }
                                }).addSheetItem("用户版-下单管理", CustomDialog.SheetItemColor.Blue,
                        new CustomDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                MainActivity mainav = (MainActivity) ctx;
                                // The second item moves MainActivity's pager to page 2.
                                mainav.main_activity_viewpager.setCurrentItem(2);
                            }
                        }).show();
                break;
        }
    }
}
