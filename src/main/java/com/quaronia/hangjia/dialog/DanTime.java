/*
 * Builds one NumberPicker from the common_datetime3 layout that offers six duration labels, and
 * keeps the selected position in mHour. The hour listener copies each change into mHour and passes
 * it on to an OnDateTimeChangedListener when one is set. Callers read the result through
 * getmHour().
 */
package com.quaronia.hangjia.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.quaronia.hangjia.R;

import java.util.Calendar;

public class DanTime extends FrameLayout {

	private final NumberPicker mHourSpinner;
	private Calendar mDate = Calendar.getInstance();
	/**
	 * Defaults to index 0 ("0.75"), the picker's first value, when old_hour is null.
	 */
	private int mHour = 0;
	private int mMinute;
	private OnDateTimeChangedListener mOnDateTimeChangedListener;
	private String old_hour;

	public DanTime(Context context, String old_hour) {
		super(context);

		// 加载布局
		inflate(context, R.layout.common_datetime3, this);

		mHourSpinner = (NumberPicker) findViewById(R.id.np_hour);
		// The six labels match the range 0..5 set below, one per index, so the picker's value is a
		// position in this array rather than the duration itself.
		String[] Hour = new String[] { "0.75", "1", "1.5", "2", "2.5", "3" };
		mHourSpinner.setMaxValue(5);
		mHourSpinner.setMinValue(0);
		if (old_hour != null) {
			// old_hour must be the decimal text of an index such as "2"; a label like "1.5" makes
			// parseInt throw NumberFormatException.
			this.mHour = Integer.parseInt(old_hour);
		}
		mHourSpinner.setValue(mHour);
		mHourSpinner.setDisplayedValues(Hour);
		
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

	}

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mDate.add(Calendar.DATE, newVal - oldVal);
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
			onDateTimeChanged();

		}
	};

	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {

			mOnDateTimeChangedListener.onDateTimeChanged(this, mHour);
		}
	}

	public int getmHour() {
		return mHour;
	}

	public int getmMinute() {
		return mMinute;
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DanTime view, int hour);
	}

}
