/*
 * Shows a date and time picker dialog and writes the chosen value into an EditText.
 * dateTimePicKDialog seeds both pickers from initDateTime, or from the current time, and every
 * picker change calls update. update rebuilds dateTime from the pickers and shows it in the title,
 * and the Set button copies dateTime into the EditText. update reads ad, datePicker and
 * timePicker, so it works only after dateTimePicKDialog has built them.
 */
package com.quaronia.hangjia.utilis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.quaronia.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框, 选好后把 "yyyy年MM月dd日 HH:mm" 写入 EditText
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * Parsing and formatting share this pattern, so initDateTime must use it too.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private Activity activity;
	/**
	 * 初始时间, 格式同上
	 */
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Kept so update can retitle the open dialog.
	 */
	private AlertDialog ad;
	/**
	 * 当前选中的时间
	 */
	private String dateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框, 点击"设置"后把选中的时间写入 inputDate
	 */
	public void dateTimePicKDialog(final EditText inputDate) {
		View layout = View.inflate(activity, R.layout.util_datetime, null);
		datePicker = (DatePicker) layout.findViewById(R.id.util_datetime_date);
		timePicker = (TimePicker) layout.findViewById(R.id.util_datetime_time);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(initDateTime));
		} catch (ParseException e) {
			// 格式不对时用当前时间
		}
		// Calendar months are zero-based, as DatePicker expects, so the month passes through
		// unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The listener is attached after the initial hour and minute are set, so seeding does not
		// call update before ad exists.
		timePicker.setOnTimeChangedListener(this);
		// Seeding dateTime means that pressing Set without any change writes the initial time in
		// this pattern, with seconds dropped.
		dateTime = sdf.format(calendar.getTime());
		ad = new AlertDialog.Builder(activity).setTitle(dateTime).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		update();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		update();
	}

	/**
	 * 根据两个选择器更新选中的时间和标题
	 */
	private void update() {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds stay from the current time, but the pattern drops them; for a
		// pick of 9 hours 5 minutes the time part reads 09:05.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = sdf.format(calendar.getTime());
		ad.setTitle(dateTime);
	}
}
