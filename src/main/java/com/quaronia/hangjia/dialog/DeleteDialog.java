/*
 * Wraps a DateTimePicker, given an existing hour and minute, in an alert dialog used to edit or
 * remove one entry. "设置" forwards the picker's hour and minute to the OnDateTimeSetListener, and
 * "删除" asks the OnTextViewDeleteSetListener to drop the entry. Each call is skipped when its
 * listener is null, so the caller registers both before show().
 */
package com.quaronia.hangjia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class DeleteDialog extends AlertDialog {
	private DateTimePicker mDateTimePicker;
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private OnTextViewDeleteSetListener mOnTextViewDeleteSetListener;
	private int hours;
	private int minutes;

	// 初始化
	public DeleteDialog(Context context, long date, String old_hour, String old_minute) {
		super(context);
		// old_hour and old_minute are the two halves of the "HH:mm" string being edited, as split
		// by the caller; for example, "09:30" gives "09" and "30".
		mDateTimePicker = new DateTimePicker(context, old_hour, old_minute);
		setView(mDateTimePicker);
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
		void OnDateTimeSet(AlertDialog dialog, int hours, int minutes);
	}
	public interface OnTextViewDeleteSetListener {
		//删除课程
		void OnDeleteDialog(AlertDialog dialog);
	}

	public void setOnClick1(OnClickListener onClickListener) {
		if (mOnDateTimeSetListener != null) {
			// Both values are read at the moment the button is pressed, not when the dialog was
			// built.
			mOnDateTimeSetListener.OnDateTimeSet(this,
					mDateTimePicker.getmHour(), mDateTimePicker.getmMinute());
		}
	}

	public void deleteOnClick(OnClickListener onClickListener) {
		if (mOnTextViewDeleteSetListener != null) {
			mOnTextViewDeleteSetListener.OnDeleteDialog(this);
		}
	}
}
