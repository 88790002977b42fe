/*
 * Hosts a three-tab pager of nearby, followed and category lists, along with a city picker and a
 * search button. initData builds the pagers with the location held in address, latitude and
 * longitude, so setArguments has to be called before initData; otherwise the pagers get null and
 * 0.0. Pages load their data lazily when selected, and the first one loads directly in initData.
 * The followed tab asks for a login first when no userid is known and loads after the login screen
 * returns.
 */
package com.quaronia.hangjia.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.LocationAty;
import com.quaronia.hangjia.aty.SearchAty;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.pager.MyAttentionPager;
import com.quaronia.hangjia.pager.NearbyPager;
import com.quaronia.hangjia.pager.SortPager;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.view.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FindFragement extends BaseFragment {

	@ViewInject(R.id.frag_find_tv_location)
	private TextView frag_find_tv_location;// 所在城市
	@ViewInject(R.id.frag_find_location)
	private LinearLayout frag_find_location;// 所在城市
	@ViewInject(R.id.frag_find_iv_search)
	private ImageView frag_find_iv_search;// 搜索图片
	@ViewInject(R.id.frag_find_viewpager_content)
	private ViewPager frag_find_viewpager_content;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;// 指示器
	
	private MyPagerAdapter pageAdapter;
	private List<BasePager> itemPagerList;
	
	private NearbyPager nearbyPager;
	private MyAttentionPager mAttentionPager;
	private SortPager sortPager;

	/**
	 * Copied from MainActivity when the view is built and passed on to the search screen.
	 */
	private int screenWidth;// 屏幕宽的

	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	private double latitude;//纬度
	private double longitude;// 经度
	private String address;// 位置
	/**
	 * Indexed by the number the city picker returns; for example, a result of "2" shows 深圳. The
	 * answer must parse as an int from 0 to 5.
	 */
	private String[] city = { "北京", "上海", "深圳", "郑州", "信阳", "香港" };

	@Override
	public View initView() {
		View view = View.inflate(ctx, R.layout.frag_find, null);
		screenWidth = MainActivity.screenWidth;
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		
		frag_find_location.setOnClickListener(new MyCityListener());
		frag_find_iv_search.setOnClickListener(new MySearchListener());

		nearbyPager = new NearbyPager(ctx);
		mAttentionPager = new MyAttentionPager(ctx);
		sortPager = new SortPager(ctx);
		// Only the nearby pager gets the address text; the other two get the coordinates alone.
		nearbyPager.setArguments(address, latitude, longitude);
		mAttentionPager.setArguments(latitude, longitude);
		sortPager.setArguments(latitude, longitude);

		itemPagerList = new ArrayList<BasePager>();
		itemPagerList.add(nearbyPager);
		itemPagerList.add(mAttentionPager);
		itemPagerList.add(sortPager);
		pageAdapter = new MyPagerAdapter();
		frag_find_viewpager_content.setAdapter(pageAdapter);
		indicator.setViewPager(frag_find_viewpager_content);
		indicator.setCurrentItem(0);
		// Page 0 is loaded here because onPageSelected is not called for the page shown first.
		itemPagerList.get(0).initData();

		frag_find_viewpager_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Every selection calls initData again, so going back to a tab reloads it.
						indicator.setCurrentItem(arg0);
						// 关注页需要登录
						if(arg0 == 1){
							// An empty userid in the application data means no login. The login
							// screen then runs with request code 2, and the followed page loads
							// later in onActivityResult.
							if(TextUtils.isEmpty(((MyApplication)ctx.getApplicationContext()).getAppData().getUserid())){
								Intent intentLogin = new Intent(getActivity(),LoginAty.class);
								startActivityForResult(intentLogin, 2);
							}else{
								itemPagerList.get(arg0).initData();
							}
						}else{
							itemPagerList.get(arg0).initData();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	private class MyCityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(getActivity(), LocationAty.class), REQUEST_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			String result = data.getStringExtra("COMMENT_RESULT");
			int i = Integer.parseInt(result);
			frag_find_tv_location.setText(city[i]);
		} else if (requestCode == 2) {// 从关注页的登录回来, 加载关注页
			// Loads the followed page whenever the login screen returns, whatever its result code.
			mAttentionPager.initData();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		String[] title = { "我附近的", "我关注的", "所有分类" };

		@Override
		public int getCount() {
			// The order of itemPagerList must match title below: nearby, followed, categories.
			return itemPagerList.size();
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
			// instantiateItem returns the page's view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}
	}

	private class MySearchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchAty.class);
			intent.putExtra("screenWidth", screenWidth);
			startActivity(intent);
		}
	}
	
	/**
	 * Stores the location for the pagers. It has an effect only if called before initData, which
	 * copies these values into them.
	 */
	public void setArguments(String address, double latitude,
			double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
}
