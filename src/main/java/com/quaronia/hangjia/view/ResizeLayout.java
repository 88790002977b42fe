/*
 * Forwards each size change of this LinearLayout to one optional listener after the superclass has
 * handled it; setting a new listener replaces the old one, and null turns the callback off.
 */
package com.quaronia.hangjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 大小改变时通知监听者的布局，用来判断软键盘弹出（高度变小）或收起
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	/** 布局大小改变回调 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
