/*
 * Builds an hour and minute picker from view_datetime_picker. Both NumberPickers are bounded, show
 * two-digit values, and start at the given strings or at the current time. getmHour and getmMinute
 * read the selected values back.
 */
package com.quaronia.hangjia.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.quaronia.hangjia.R;

import java.util.Calendar;

/**
 * 时、分选择控件（0-23时，0-59分）。oldHour、oldMinute 为 null 时取当前时间，
 * 否则为原来的 "HH"、"mm"
 */
public class DateTimePicker extends FrameLayout {

	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;

	public DateTimePicker(Context context, String oldHour, String oldMinute) {
		super(context);
		// 加载布局
		inflate(context, R.layout.view_datetime_picker, this);
		Calendar now = Calendar.getInstance();
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads to two digits, so 7 shows as 07.
				return String.format("%02d", value);
			}
		};

		mHourSpinner = (NumberPicker) findViewById(R.id.view_dtp_hour);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setFormatter(twoDigits);
		// A non-null oldHour is parsed as an integer, so "08" gives 8, and a non-numeric string
		// throws NumberFormatException.
		mHourSpinner.setValue(oldHour == null ? now.get(Calendar.HOUR_OF_DAY) : Integer.parseInt(oldHour));

		mMinuteSpinner = (NumberPicker) findViewById(R.id.view_dtp_minute);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setFormatter(twoDigits);
		// The same rule holds for minutes: null uses the current minute, and any other value is
		// parsed.
		mMinuteSpinner.setValue(oldMinute == null ? now.get(Calendar.MINUTE) : Integer.parseInt(oldMinute));
	}

	public int getmHour() {
		return mHourSpinner.getValue();
	}

	public int getmMinute() {
		return mMinuteSpinner.getValue();
	}
}
