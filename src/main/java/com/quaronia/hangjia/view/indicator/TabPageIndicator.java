/*
 * Builds a row of text tabs from a ViewPager's adapter and keeps one of them highlighted.
 * setViewPager must run after the pager has its adapter: it creates one TextView per page,
 * installs a page listener and selects the pager's current page. All selection goes through
 * selectTab, which recolours the tabs, stores the index that dispatchDraw underlines, and posts a
 * scroll that centres that tab. A tap calls setCurrentItem, which moves the pager and selects the
 * tab.
 */
package com.quaronia.hangjia.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的页签条（仿 ViewPagerIndicator 的 TabPageIndicator）：
 * 页签标题取自适配器的 getPageTitle，点页签切换页面，选中的页签绿色并带下划线。
 * setViewPager 时把自己设为 ViewPager 的 OnPageChangeListener；调用方如果之后设置了
 * 自己的监听，会替换掉这里的监听，此时由调用方在 onPageSelected 里调用 setCurrentItem 同步页签。
 */
public class TabPageIndicator extends HorizontalScrollView {

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#3DB172");

	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	/**
	 * Underline thickness: 2dp in pixels, e.g. 3px at density 1.5.
	 */
	private final int mLineHeight;
	private ViewPager mViewPager;
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 页签少时平分宽度，多时可横向滚动
		setFillViewport(true);
		// Sole child of the scroll view; every tab goes in here, so a tab's child index equals its
		// page index.
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLinePaint.setColor(COLOR_SELECTED);
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	/** 绑定ViewPager（先设置好适配器），按适配器的标题生成页签 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Drops tabs from an earlier binding so a second setViewPager call does not duplicate
		// them.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	/** 切换到第 item 页并选中对应页签 */
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	/**
	 * No range check: an index without a tab leaves every tab unselected, and the null checks then
	 * skip both the scroll and the underline.
	 */
	private void selectTab(int item) {
		mSelectedTabIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// 等布局完成后把选中的页签滚到中间
		post(new Runnable() {
			@Override
			public void run() {
				// The index is read when the runnable runs, so after several quick selections
				// every posted scroll targets the latest tab.
				View tab = mTabLayout.getChildAt(mSelectedTabIndex);
				if (tab != null) {
					// Centres the tab: a 100px tab at left 400 in a 300px-wide view scrolls to 400
					// - (300 - 100) / 2 = 300.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中页签下方的下划线
		View tab = mTabLayout.getChildAt(mSelectedTabIndex);
		if (tab != null) {
			// Drawn after super.dispatchDraw so the line lies over the tabs, spanning the tab's
			// left to right over the bottom mLineHeight pixels.
			canvas.drawRect(tab.getLeft(), getHeight() - mLineHeight, tab.getRight(), getHeight(),
					mLinePaint);
		}
	}
}
