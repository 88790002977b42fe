/*
 * Wraps a DanTime picker in an alert dialog with two buttons: "设置" reports the picker's selected
 * index to the OnDateTimeSetListener, and "删除" asks the OnTextViewDeleteSetListener to remove the
 * entry. Each button's anonymous listener forwards to a public method, and each callback is
 * skipped when its listener is null. Listeners must therefore be registered before show() for a
 * press to have any effect.
 */
package com.quaronia.hangjia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class CourseDialog extends AlertDialog {
	private DanTime mDanTime;
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private OnTextViewDeleteSetListener mOnTextViewDeleteSetListener;
	private int hours;
	private int minutes;

	// 初始化
	public CourseDialog(Context context, long date, String old_hour) {
		super(context);
		// old_hour is the index chosen last time, passed as text; DanTime parses it with
		// Integer.parseInt.
		mDanTime = new DanTime(context, old_hour);
		setView(mDanTime);
		setButton("设置", new OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				setOnClick1(this);
			}
		});
		
		setButton2("删除", new OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				deleteOnClick(this);
			}
		});
		mDate.setTimeInMillis(date);
		updateTitle(mDate.getTimeInMillis());
	}

	private void updateTitle(long date) {
	}

	/**
	 * 设置点击时间
	 * 
	 * @param callBack1
	 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack1) {
		mOnDateTimeSetListener = callBack1;
	}

	/**
	 * 设置点击移除
	 * 
	 * @param callBack2
	 */
	public void setOnTextViewDeleteSetListener(OnTextViewDeleteSetListener callBack2
			) {
		mOnTextViewDeleteSetListener = callBack2;
	}

	// 接口
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, int hour);
	}
	public interface OnTextViewDeleteSetListener {
		//删除课程
		void OnDeleteDialog(AlertDialog dialog);
	}

	public void setOnClick1(OnClickListener onClickListener) {
		if (mOnDateTimeSetListener != null) {
			// The value sent is DanTime's picker index, 0 to 5, not a number of hours.
			mOnDateTimeSetListener.OnDateTimeSet(this,
					mDanTime.getmHour()
					);
		}
	}

	public void deleteOnClick(OnClickListener onClickListener) {
		if (mOnTextViewDeleteSetListener != null) {
			mOnTextViewDeleteSetListener.OnDeleteDialog(this);
		}
	}
}
