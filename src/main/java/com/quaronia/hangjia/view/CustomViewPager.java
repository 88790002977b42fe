/*
 * Detects taps on a ViewPager without taking touch events away from it. dispatchTouchEvent records
 * where each gesture goes down. On release, if the finger stayed within the touch slop on both
 * axes, it reports the current page to the listener. Every event is still passed to the
 * superclass, so swiping keeps working.
 */
package com.quaronia.hangjia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 首页轮播图的ViewPager：保留滑动，手指按下后没有移动就抬起算一次点击，
 * 回调 OnItemClickListener，位置为 getCurrentItem() 的原始值（调用方自己取余）
 */
public class CustomViewPager extends ViewPager {

	private OnItemClickListener mOnItemClickListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		// With a slop of 16px, a release 10px right and 3px down of the press reports a click,
		// while 20px right does not.
		case MotionEvent.ACTION_UP:
			// 移动距离小于系统滑动阈值，认为是点击
			if (mOnItemClickListener != null && Math.abs(ev.getX() - mDownX) < mTouchSlop
					&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				mOnItemClickListener.onItemListener(getCurrentItem());
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/** 轮播图点击回调 */
	public interface OnItemClickListener {
		void onItemListener(int position);
	}
}
