/*
 * Computes linear scroll positions over time. startScroll records a start point, a distance and a
 * duration. Each later computeScrollOffset call sets currX and currY in proportion to the elapsed
 * uptime. Callers read getCurrX and getCurrY after computeScrollOffset returns true. Once the
 * duration has passed, it snaps to the end point and marks itself finished. It returns true on
 * that final call and false on every call after.
 */
package com.quaronia.hangjia.utilis;

import android.content.Context;
import android.os.SystemClock;

/**
 * 自定义页面滚动其，类似android 系统的页面滚动效果
 */
public class MyScroller {
	private int startX;
	private int startY;
	private int distanceX;
	private int distanceY;
	private boolean isFinish = false;
	private long currY;
	private long currX;
	private long startTime;
	private long TOTAL_TIME;

	public MyScroller(Context ctx) {

	}

	public void startScroll(int startX, int startY, int distanceX, int distanceY) {
		startScroll(startX, startY, distanceX, distanceY, 200);
	}

	public void startScroll(int startX, int startY, int distanceX, int distanceY, int total_time){
		this.startX = startX;
		this.startY = startY;
		this.distanceX = distanceX;
		this.distanceY = distanceY;

		startTime = SystemClock.uptimeMillis();
		isFinish = false;
		
		TOTAL_TIME=total_time;
	}

	public boolean computeScrollOffset() {
		if (isFinish) {
			return false;
		}

		long passTime = SystemClock.uptimeMillis() - startTime;
		if (passTime < TOTAL_TIME) {
			// Example: distanceX 300, duration 500 ms and 250 ms elapsed gives 300 * 250 / 500 =
			// 150, so currX is startX + 150.
			long disX = (distanceX * passTime / TOTAL_TIME);
			setCurrX(startX + disX);

			long disY = (distanceY * passTime / TOTAL_TIME);
			setCurrY(startY + disY);
		} else {
			setCurrX(startX + distanceX);
			setCurrY(startY + distanceY);
			isFinish = true;
		}

		return true;
	}

	public long getCurrX() {
		return currX;
	}

	public void setCurrX(long currX) {
		this.currX = currX;

	}

	public long getCurrY() {
		return currY;
	}

	public void setCurrY(long currY) {
		this.currY = currY;
	}

}
