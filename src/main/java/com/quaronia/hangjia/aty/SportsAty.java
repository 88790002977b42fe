/*
 * Lists the experts of one category, with one swipeable page per subcategory. onCreate reads the
 * subcategory list, the title and the coordinates from the Intent extras, builds one
 * basketballPager per subcategory and loads its data. It then hands the pagers to SportsAdapter
 * and links a TabPageIndicator to the ViewPager. pagerList and subcateList stay index-aligned,
 * which getPageTitle relies on.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.CareCate;
import com.quaronia.hangjia.pager.sort.basketballPager;
import com.quaronia.hangjia.view.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一分类下的行家列表：每个子类一页
 */
public class SportsAty extends Activity {

	private List<CareCate> subcateList;
	/**
	 * Filled once in onCreate, in the same order as subcateList.
	 */
	private List<basketballPager> pagerList = new ArrayList<basketballPager>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sports);
		Bundle b = getIntent().getExtras();
		// The extras must contain subcateList as a serializable ArrayList of CareCate; the cast is
		// unchecked.
		subcateList = (ArrayList<CareCate>) b.getSerializable("subcateList");
		((TextView) findViewById(R.id.act_sports_title)).setText(b.getString("stotal"));
		findViewById(R.id.act_sports_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 每个子类一个列表页，先设置经纬度再加载
		for (CareCate cate : subcateList) {
			basketballPager pager = new basketballPager(this, cate.id);
			// Coordinates are set before initData so the first load already carries them. They are
			// passed on as the strings found in the extras, which are null if a key is absent.
			pager.setArguments(b.getString("latitude"), b.getString("longitude"));
			pager.initData();
			pagerList.add(pager);
		}

		ViewPager vp = (ViewPager) findViewById(R.id.act_sports_vp);
		vp.setAdapter(new SportsAdapter());
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.act_sports_indicator);
		indicator.setViewPager(vp);
		indicator.setCurrentItem(0);
	}

	private class SportsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager built its view in its constructor, so the same view is added again each
			// time the page comes back; destroyItem detaches it in between.
			View view = pagerList.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A tab title comes from the subcategory at the same index as the pager.
			return subcateList.get(position).title;
		}
	}
}
