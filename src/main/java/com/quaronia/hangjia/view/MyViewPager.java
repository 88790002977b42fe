/*
 * Turns off swipe paging: onInterceptTouchEvent and onTouchEvent both return false, so the pager
 * never claims a gesture, children keep their touches, and pages change only from code.
 */
package com.quaronia.hangjia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手势滑动的ViewPager：页面切换全部由代码调用 setCurrentItem 完成，
 * 触摸事件交给页面里的控件处理
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
