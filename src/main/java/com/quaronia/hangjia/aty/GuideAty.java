/*
 * Shows a three-page text guide and then enters the main screen. GuideAdapter builds one centered
 * TextView per entry of PAGES when a page is needed and removes it when the ViewPager drops the
 * page. The enter button starts MainActivity and finishes this Activity, so Back from the main
 * screen does not return here.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;

/**
 * 首次启动的引导界面（isFirst 已由 SplashAty 改为 false）
 */
public class GuideAty extends Activity {

	/**
	 * Each entry is one page, and the newline splits a heading from its line of description. The
	 * page count follows the array length.
	 */
	private static final String[] PAGES = { "找行家\n按分类、附近或搜索找到身边的行家", "约行家\n选技能、时间和地点，下单约见",
			"见行家\n付款、见面，再给行家评价" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		ViewPager vp = (ViewPager) findViewById(R.id.act_guide_vp);
		vp.setAdapter(new GuideAdapter());
		findViewById(R.id.act_guide_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideAty.this, MainActivity.class));
				finish();
			}
		});
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built each time a page is instantiated, because destroyItem removes
			// the old one from the container.
			TextView tv = new TextView(GuideAty.this);
			tv.setText(PAGES[position]);
			tv.setTextSize(20);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setGravity(Gravity.CENTER);
			container.addView(tv);
			return tv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
