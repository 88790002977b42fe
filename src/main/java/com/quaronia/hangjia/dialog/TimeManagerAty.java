/*
 * Edits the weekly start times of one skill. It fetches a schedule from the server, keeps each of
 * seven days as a list of "HH:mm" strings in tlists, and draws each list as tappable labels in one
 * of seven table rows. Add buttons open a CancleDialog and tapped labels open a DeleteDialog; each
 * accepted change must pass assertTimeSpan against timespan, and is then redrawn by flushRow,
 * which also re-sorts the list. Saving copies tlists back into the loaded bean and posts it as
 * JSON; on result_code 0 the screen returns RESULT_CODE with courseset=yes and closes.
 */
package com.quaronia.hangjia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.TimeChooseBean;
import com.quaronia.hangjia.utilis.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TimeManagerAty extends Activity implements View.OnClickListener {

	private TextView time_shoose_save;
	private TextView period_months;
	private TextView period_weeks;
	/**
	 * rows, weeks and tlists share one day index, 0 to 6, matching the numbered layout ids;
	 * timeList uses the same index once it is loaded.
	 */
	private List<TableRow> rows;
	private MyToast myToast;
	private ImageView back;
	private TextView time_shoose_add1;
	private TextView time_shoose_add2;
	private TextView time_shoose_add3;
	private TextView time_shoose_add4;
	private TextView time_shoose_add5;
	private TextView time_shoose_add6;
	private TextView time_shoose_add7;

	/**
	 * Working copy of each day's start times; the dialogs change this, not the bean, until a save
	 * copies it back.
	 */
	private List<List<String>> tlists;
	private List<TextView> weeks;
	int counter = 0;
	private String skillid;
	private TimeChooseBean bean;
	private List<TimeChooseBean.Settime> timeList = new ArrayList<TimeChooseBean.Settime>();
	/**
	 * Minimum gap in hours between two start times on the same day. It is 0 when the server sends
	 * none, and then no pair of times is rejected, not even equal ones.
	 */
	private double timespan;
	private int icurRow;
	final int RESULT_CODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skillid = this.getIntent().getStringExtra("skillid");
		myToast = new MyToast(getBaseContext());
		// The seven empty lists must exist before parseData runs, because it appends to them by
		// index.
		tlists = new ArrayList<List<String>>();
		for (int i = 0; i < 7; i++) {
			tlists.add(new ArrayList<String>());
		}
		setContentView(R.layout.aty_time_manager);

		period_months = (TextView) findViewById(R.id.period_months);
		period_weeks = (TextView) findViewById(R.id.period_weeks);
		time_shoose_save = (TextView) findViewById(R.id.time_shoose_save);
		time_shoose_add1 = (TextView) findViewById(R.id.time_shoose_add1);
		time_shoose_add2 = (TextView) findViewById(R.id.time_shoose_add2);
		time_shoose_add3 = (TextView) findViewById(R.id.time_shoose_add3);
		time_shoose_add4 = (TextView) findViewById(R.id.time_shoose_add4);
		time_shoose_add5 = (TextView) findViewById(R.id.time_shoose_add5);
		time_shoose_add6 = (TextView) findViewById(R.id.time_shoose_add6);
		time_shoose_add7 = (TextView) findViewById(R.id.time_shoose_add7);

		weeks = new ArrayList<TextView>();
		weeks.add((TextView) findViewById(R.id.time_choose_week1));
		weeks.add((TextView) findViewById(R.id.time_choose_week2));
		weeks.add((TextView) findViewById(R.id.time_choose_week3));
		weeks.add((TextView) findViewById(R.id.time_choose_week4));
		weeks.add((TextView) findViewById(R.id.time_choose_week5));
		weeks.add((TextView) findViewById(R.id.time_choose_week6));
		weeks.add((TextView) findViewById(R.id.time_choose_week7));
		back = (ImageView) findViewById(R.id.back);

		rows = new ArrayList<TableRow>();
		rows.add((TableRow) findViewById(R.id.row1));
		rows.add((TableRow) findViewById(R.id.row2));
		rows.add((TableRow) findViewById(R.id.row3));
		rows.add((TableRow) findViewById(R.id.row4));
		rows.add((TableRow) findViewById(R.id.row5));
		rows.add((TableRow) findViewById(R.id.row6));
		rows.add((TableRow) findViewById(R.id.row7));
		time_shoose_add1.setOnClickListener(this);
		time_shoose_add2.setOnClickListener(this);
		time_shoose_add3.setOnClickListener(this);
		time_shoose_add4.setOnClickListener(this);
		time_shoose_add5.setOnClickListener(this);
		time_shoose_add6.setOnClickListener(this);
		time_shoose_add7.setOnClickListener(this);
		time_shoose_save.setOnClickListener(this);
		back.setOnClickListener(this);
		initDate();
	}

	private void initDate() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// The skill id read from the launching intent is the only parameter.
		param.addBodyParameter("skillid", skillid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.service.example:8080/hjIf/skill/getSkillTimes.do", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getBaseContext(), "网络连接异常,请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("json", "json" + json);
						parseData(json);
					}
				});

	}

	protected void parseData(String json) {
		Gson gson = new Gson();
		// Expects settime to hold at least seven days; with fewer, timeList.get(i) below throws
		// IndexOutOfBoundsException.
		bean = gson.fromJson(json, TimeChooseBean.class);
		// timeList is the same list object as bean.settime, so changing its entries changes the
		// bean as well.
		timeList = bean.settime;
		if (bean.timespan != null && !bean.timespan.equals("")) {
			timespan = Double.parseDouble(bean.timespan);
		} else {
			timespan = 0.0;
		}
		for (int i = 0; i < 7; i++) {
			// addAll appends, so the lists hold just the server's times only if this runs once
			// after onCreate.
			tlists.get(i).addAll(timeList.get(i).begintime);
			weeks.get(i).setText(timeList.get(i).weekid);
			flushRow(i);
		}
		// Concatenating with "" turns the value into text, so setText receives a CharSequence.
		period_months.setText(bean.monthHours + "");
		period_weeks.setText(bean.weekHours + "");
	}

	@Override
	public void onClick(View v) {
		// Back closes without saving. Each add button records its day in icurRow, from add1 as day
		// 0 to add7 as day 6, and opens the add dialog.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.time_shoose_save:
			requestURl();
			break;
		case R.id.time_shoose_add1:
			icurRow = 0;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add2:
			icurRow = 1;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add3:
			icurRow = 2;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add4:
			icurRow = 3;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add5:
			icurRow = 4;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add6:
			icurRow = 5;
			addNewDialog(icurRow);
			break;
		case R.id.time_shoose_add7:
			icurRow = 6;
			addNewDialog(icurRow);
			break;
		default:
			break;
		}
	}

	private void requestURl() {
		Gson gson = new Gson();
		// Nothing to save until the load has answered: bean is null while it is on its way or
		// after it failed.
		if (bean == null) {
			return;
		}
		// Copies the edited lists back into the bean before serializing.
		for (int i = 0; i < 7; i++) {
			// Clearing first keeps the server's old times from being sent again alongside the
			// edited ones.
			timeList.get(i).begintime.clear();
			timeList.get(i).begintime.addAll(tlists.get(i));
		}
		bean.setSettime(timeList);
		String s2 = gson.toJson(bean);
		Log.e("json", "s2" + s2);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// The whole bean travels as one JSON string under the name times.
		param.addBodyParameter("times", s2);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.service.example:8080/hjIf/skill/setSkillTimes.do", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getBaseContext(), "网络连接异常,请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("json", "jsonjson" + json);
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							// Only result_code 0 sets the result and finishes; any other code
							// keeps the screen open. A reply without result_code throws
							// JSONException, which is caught and printed.
							if (person.getInt("result_code") == 0) {
								Intent intent = new Intent();
								intent.putExtra("courseset", "yes");
								setResult(RESULT_CODE, intent);
								finish();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	// 新增
	private void addNewDialog(int icurRow) {
		CancleDialog mDateTimeDialog = new CancleDialog(this,
				System.currentTimeMillis());
		final int irow = icurRow;
		mDateTimeDialog
				.setOnDateTimeSetListener(new CancleDialog.OnDateTimeSetListener() {
					@Override
					public void OnDateTimeSet(AlertDialog dialog, int hours,
							int minutes) {
						// -2 tells assertTimeSpan to add the time rather than replace one. Only if
						// the day still keeps every gap is the time stored and redrawn.
						if (assertTimeSpan(irow, -2,
								textInitData(hours, minutes))) {
							tlists.get(irow).add(
									textInitData(hours, minutes));
							flushRow(irow);
						} else {
							new AlertDialog.Builder(TimeManagerAty.this)
									.setTitle("提示")
									.setMessage("与其他课程时间冲突,请重新设置!")
									.setPositiveButton("确定", null).show();
						}
					}
				});
		mDateTimeDialog.show();
	}

	// 编辑
	private void editDialog(final int irow, final int icol) {
		// The entry must be "HH:mm"; for "09:30", old_hour is "09" and old_minute is "30".
		String old_minute = tlists.get(irow).get(icol).split(":")[1];
		String old_hour = tlists.get(irow).get(icol).split(":")[0];
		DeleteDialog mDateTimeDialog = new DeleteDialog(this,
				System.currentTimeMillis(), old_hour, old_minute);
		mDateTimeDialog
				.setOnDateTimeSetListener(new DeleteDialog.OnDateTimeSetListener() {
					public void OnDateTimeSet(AlertDialog dialog, int hours,
							int minutes) {
						// icol names the entry being replaced, so its old time is left out of the
						// check and cannot clash with the new one.
						if (assertTimeSpan(irow, icol,
								textInitData(hours, minutes))) {
							tlists.get(irow).set(icol,
									textInitData(hours, minutes));
							flushRow(irow);
						} else {
							new AlertDialog.Builder(TimeManagerAty.this)
									.setTitle("提示")
									.setMessage("与其他课程时间冲突,请重新设置!")
									.setPositiveButton("确定", null).show();
						}
					}

				});
		mDateTimeDialog
				.setOnTextViewDeleteSetListener(new DeleteDialog.OnTextViewDeleteSetListener() {
					@Override
					public void OnDeleteDialog(AlertDialog dialog) {
						// Child icol + 1 is the tapped label, because flushRow inserts the labels
						// after child 0 of the row.
						rows.get(irow).removeViewAt(icol + 1);
						// Removing by index works because flushRow rebuilt the labels after the
						// last sort, so icol still matches the position in the list.
						tlists.get(irow).remove(icol);
						flushRow(irow);
					}

				});
		mDateTimeDialog.show();

	}

	// 拼接 时:分 字符串
	protected String textInitData(int hours, int minutes) {
		String mMinute;
		String mHours;
		String mints = minutes + "";
		// Pads both parts to two digits, so the strings sort in time order. For example, 9 and 5
		// give "09:05", and 14 and 30 give "14:30".
		if (hours < 10) {
			mHours = "0" + hours;
		} else {
			mHours = "" + hours;
		}
		if (minutes < 10) {
			mMinute = "0" + minutes;
		} else {
			mMinute = minutes + "";
		}
		return mHours + ":" + mMinute;
	}

	// 检查当天各时间点之间的间隔不小于课程时长，icol 为 -2 表示新增
	private boolean assertTimeSpan(int irow, Integer icol, String time) {
		// Works on a copy, so a rejected time leaves tlists unchanged.
		List<String> temList = new ArrayList<String>();
		temList.addAll(tlists.get(irow));
		if (icol == -2) {
			temList.add(time);
		} else {
			// intValue() makes this a removal by position; passing the Integer itself would select
			// remove(Object) and look for an equal element instead.
			temList.remove(icol.intValue());
			temList.add(time);
		}
		// A plain string sort gives time order because every entry is zero-padded "HH:mm".
		Collections.sort(temList);
		for (int i = 1; i < temList.size(); i++) {
			DateFormat df = new SimpleDateFormat("HH:mm");
			Date preDate;
			try {
				preDate = df.parse(temList.get(i - 1));
				Date curDate = df.parse(temList.get(i));
				// Gap in hours: "09:00" to "10:30" is 5,400,000 ms / 3,600,000 = 1.5, which passes
				// a timespan of 1.5. "09:00" to "10:00" gives 1.0 and fails. Equal times give 0
				// and fail whenever timespan is above 0.
				float gap = ((curDate.getTime() - preDate.getTime()) / (60 * 60 * 1000f));
				if (gap < timespan) {
					return false;
				}
			} catch (ParseException e) {
				// An entry that does not parse is printed and its pair is skipped, not rejected.
				e.printStackTrace();
			}

		}
		for (int i = 0; i < temList.size() - 1; i++) {
			DateFormat df = new SimpleDateFormat("HH:mm");
			Date curDate;
			try {
				curDate = df.parse(temList.get(i));
				Date nextDate = df.parse(temList.get(i + 1));
				float gap = ((nextDate.getTime() - curDate.getTime()) / (60 * 60 * 1000f));
				if (gap < timespan) {
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void flushRow(final int irow) {
		// Sorting here keeps list positions and label positions in step, which editDialog's
		// indexes depend on.
		Collections.sort(tlists.get(irow));
		while (true) {
			// Repeatedly removing child 1 clears every view between the row's first and last
			// child, leaving only those two.
			if (rows.get(irow).getChildCount() <= 2) {
				break;
			} else {
				rows.get(irow).removeViewAt(1);
			}
		}
		for (int idata = 0; idata < tlists.get(irow).size(); idata++) {
			String str = tlists.get(irow).get(idata);
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.bg_time_choose);
			textView.setTextAppearance(this, R.style.time);
			textView.setGravity(Gravity.CENTER);
			textView.setText(str);
			final int icol = idata;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog(irow, icol);
				}
			});
			// Inserting at idata + 1 places the labels, in sorted order, after child 0 and before
			// the last child.
			rows.get(irow).addView(textView, idata + 1);
			// Read after addView, because a new TextView has no layout params until a parent
			// assigns them.
			android.view.ViewGroup.LayoutParams p = textView.getLayoutParams();
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			p.width = TimeManagerAty.dip2px(this, 80);
			textView.setLayoutParams(p);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStringDate(Long date) {
		// Formats epoch milliseconds as a 24-hour date and time; Format.format accepts the Long as
		// a Number.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 24小时制
		return formatter.format(date);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 33 dp at density 1.5 is 49.5,
		// and adding 0.5 gives 50.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 50 px at density 1.5 is 33.33, and adding 0.5
		// then truncating gives 33.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the MyToast helper created in onCreate.
		myToast.cancel();
	}
}
