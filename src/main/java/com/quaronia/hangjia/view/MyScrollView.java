/*
 * Horizontal, pager-like ViewGroup that lays its children side by side and drags its content with
 * the finger through a GestureDetector. On release, it snaps to a page index using MyScroller. A
 * short, nearly stationary touch counts as a click and is reported to the IOnItemClickListener
 * with the current index. onTouchEvent feeds every event to the detector first. moveToDest then
 * clamps the target index and starts a 500 ms scroll, and computeScroll drives scrollTo from the
 * scroller on each redraw until it finishes.
 */
package com.quaronia.hangjia.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.hangjia.utilis.AnimationController;
import com.quaronia.hangjia.utilis.MyScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyScrollView extends ViewGroup {

	public interface IOnItemClickListener {

		public void onItemClick(List<View> views, int pos);
	}

	private MyScroller scroller;
	private int currIndex;
	private GestureDetector gestureDetector;
	private int touchDownX;
	private int touchDownY;
	private int interDownX;
	private int interDownY;

	private IOnItemClickListener itemClickListener;

	private Map<View, Integer> mViewPos = new HashMap<View, Integer>();

	private AnimationController animationController = new AnimationController();

	public MyScrollView(Context context) {
		super(context);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		scroller = new MyScroller(getContext());
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Only horizontal drag is applied; distanceX is positive when the finger moves
				// left, so scrollX grows.
				scrollBy((int) distanceX, 0);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The page step and child width are both getWidth() - 400, with a 200 px left offset.
		// Example: width 1000 gives child 0 at 200..800 and child 1 at 800..1400.
		int x = getWidth() - 400;
		int w = x + 200;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(i * x + 200, 0, i * x + w, getHeight());

			// 保存每个view当前的位置索引
			mViewPos.put(v, currIndex);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		gestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int)event.getX();
			touchDownY = (int)event.getY();
			startDownTime = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			int tempIndex = currIndex;
			int touchUpX = (int)event.getX();
			int touchUpY = (int)event.getY();
			long upTime = SystemClock.uptimeMillis();
			
			int disX = Math.abs(touchUpX-touchDownX);
			int disY = Math.abs(touchUpY-touchDownY);
			int dis = (int)Math.sqrt(disX*disX+disY*disY);
			// 移动距离小且时间短，视为点击
			if(dis<20&&upTime-startDownTime<500){
				// The list always holds six entries, for child indexes 0 through 5.
				List<View> v = new ArrayList<View>();
				v.add(getChildAt(0));
				v.add(getChildAt(1));
				v.add(getChildAt(2));
				v.add(getChildAt(3));
				v.add(getChildAt(4));
				v.add(getChildAt(5));
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, tempIndex);
				}
			}
			
			
			// A swipe wider than one eighth of the width moves one page; with width 800 that is
			// more than 100 px. A click falls through to here too and re-snaps to the same index.
			if (touchDownX - event.getX() > getWidth() / 8) {
				tempIndex++;
			} else if (event.getX() - touchDownX > getWidth() / 8) {
				tempIndex--;
			}

			moveToDest(tempIndex);
			break;
		}

		return true;
	}

	long startDownTime;
	
	private void moveToDest(int tempIndex) {
		if (tempIndex < 0)
			tempIndex = 0;
		currIndex = tempIndex > getChildCount() - 1 ? getChildCount() - 1 : tempIndex;

		// Example: width 1000, index 2 and scrollX 1100 give 2 * 600 - 1100 = 100.
		int distanceX = currIndex * (getWidth() - 400) - getScrollX();
		scroller.startScroll(getScrollX(), getScrollY(), distanceX, 0, 500);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// This returns true through the final frame, so scrollTo lands exactly on the end point
		// before redraws stop.
		if (scroller.computeScrollOffset()) {
			int currX = (int) scroller.getCurrX();
			scrollTo(currX, 0);
			invalidate();
		}
	}

	public void setOnItemClickListener(IOnItemClickListener itemClickListener) {

		this.itemClickListener = itemClickListener;
	}
}
