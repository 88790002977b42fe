/*
 * Hosts the expert's four order tabs (new, unfinished, awaiting response and history) in a pager
 * and shows badge counts for new and unfinished orders. The counts come from a POST keyed by the
 * userid in the application data. It is sent once in initData and again whenever an EventBus event
 * with message "1" arrives while the fragment is started. Each tab loads its data when selected,
 * and the first one loads in initData. A tap on the selector row lets the user switch the main
 * activity's pager between the expert and user order screens.
 */
package com.quaronia.hangjia.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.pager.order.HJHistoryPager;
import com.quaronia.hangjia.pager.order.HJNeedRespond;
import com.quaronia.hangjia.pager.order.HJNewOrderPager;
import com.quaronia.hangjia.pager.order.HJNoFinishPager;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.EventBusBean;
import com.quaronia.hangjia.view.CustomDialog;
import com.quaronia.hangjia.view.indicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HJOrderFragement extends BaseFragment implements View.OnClickListener{
	@ViewInject(R.id.frag_order_hj_viewpager_content)
	private ViewPager frag_order_viewpager_content;
	@ViewInject(R.id.order_hj_indicator)
	private TabPageIndicator indicator;// 指示器
	@ViewInject(R.id.order_hj_llSelect)
	private LinearLayout llSelect;
	@ViewInject(R.id.tv1)
	private TextView view1;
	@ViewInject(R.id.tv2)
	private TextView view2;
	private MyPagerAdapter pageAdapter;

	private List<BasePager> itemPagerList;
	private String[] title;

	@Override
	public View initView() {
		View view = View.inflate(ctx, R.layout.frag_order_hj, null);
		ViewUtils.inject(this, view);
		llSelect.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData() {
		itemPagerList = new ArrayList<BasePager>();
		// The order here fixes the tab positions used by title, getCount and the casts in
		// onDestroyView.
		itemPagerList.add(new HJNewOrderPager(ctx));// 新订单
		itemPagerList.add(new HJNoFinishPager(ctx));// 未完成
		itemPagerList.add(new HJNeedRespond(ctx));// 待响应
		itemPagerList.add(new HJHistoryPager(ctx));// 历史订单
		title = new String[] { "新订单","未完成", "待响应" , "历史订单"};

		pageAdapter = new MyPagerAdapter();
		frag_order_viewpager_content.setAdapter(pageAdapter);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(frag_order_viewpager_content);
		indicator.setCurrentItem(0);
		// The first page is loaded directly because onPageSelected does not fire for the page
		// shown first.
		itemPagerList.get(0).initData();

		frag_order_viewpager_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						indicator.setCurrentItem(arg0);
						// Selecting a tab again reloads its data each time.
						itemPagerList.get(arg0).initData();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		setOrderNum();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the counts refresh only while the fragment is
		// started; EventBus calls onEventMainThread on the main thread because of its name.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Any event whose message is "1" fetches both badge counts again; other messages are ignored.
	 */
	public void onEventMainThread(EventBusBean event){
		if(event.getMsg().equals("1")){
			setOrderNum();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		// This view's pagers go with it (the next view gets new ones from initData), so their
		// receivers end here.
		((HJNewOrderPager) itemPagerList.get(0)).unregister();
		((HJNoFinishPager) itemPagerList.get(1)).unregister();
		((HJNeedRespond) itemPagerList.get(2)).unregister();
		super.onDestroyView();
	}
	
	private void setOrderNum(){
		String hjuserid = ((MyApplication)ctx.getApplicationContext()).getAppData().getUserid();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("hjuserid", hjuserid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/order/getOrdernum.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject object;
				try {
					object = new JSONObject(result);
					// The reply keys are the Chinese tab names. A missing key throws
					// JSONException, which is only logged, and both badges stay as they were.
					String new_order_num = object.getString("新订单");
					String no_finish_num = object.getString("未完成");
					// A count of "0" hides the badge with INVISIBLE, which keeps its space in the
					// layout; a count of "3" shows the badge with the text 3.
					if(new_order_num != null && !"0".equals(new_order_num)){
						view1.setVisibility(View.VISIBLE);
						view1.setText(new_order_num);
					}else{
						view1.setVisibility(View.INVISIBLE);
					}
					if(no_finish_num != null && !"0".equals(no_finish_num)){
						view2.setVisibility(View.VISIBLE);
						view2.setText(no_finish_num);
					}else{
						view2.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at four, so itemPagerList and title must both hold four entries; otherwise
			// getView or getPageTitle goes out of range.
			return 4;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 初始化item布局
			View view = itemPagerList.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_hj_llSelect:
			new CustomDialog(ctx)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("行家版--接单管理", CustomDialog.SheetItemColor.Blue,
							new CustomDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// ctx is cast to MainActivity, so this fragment must be hosted
									// there. The first item moves the main pager to index 5 and
									// the second to index 2.
									MainActivity mainav = (MainActivity) ctx;
									mainav.main_activity_viewpager
											.setCurrentItem(5);
								}
							})
					.addSheetItem("用户版--下单管理", CustomDialog.SheetItemColor.Blue,
							new CustomDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									MainActivity mainav = (MainActivity) ctx;
									mainav.main_activity_viewpager
											.setCurrentItem(2);
								}
							}).show();

			break;

		default:
			break;
		}
	}

}
