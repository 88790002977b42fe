/*
 * Shows a DateTimePicker inside an alert dialog. When the "设置" button is pressed, it hands the
 * picker's hour and minute to the registered OnDateTimeSetListener. The "取消" button has no
 * listener and only closes the dialog.
 */
package com.quaronia.hangjia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class CancleDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	private DateTimePicker mDateTimePicker;
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private int hours;
	private int minutes;

	// 初始化
	public CancleDialog(Context context, long date) {
		super(context);
		// No previous hour or minute is passed here, unlike DeleteDialog, which hands the picker
		// the values being edited.
		mDateTimePicker = new DateTimePicker(context, null, null);
		setView(mDateTimePicker);
		setButton("设置", this);
		setButton2("取消", (OnClickListener) null);
		mDate.setTimeInMillis(date);
		updateTitle(mDate.getTimeInMillis());
	}

	private void updateTitle(long date) {
	}

	/**
	 * 设置点击时间
	 * 
	 * @param callBack
	 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	// 接口
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, int hours, int minutes);
	}

	public void onClick(DialogInterface arg0, int arg1) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this,
					mDateTimePicker.getmHour(), mDateTimePicker.getmMinute());
		}
	}

}
