/*
 * Builds an iOS-style confirm dialog in steps. builder inflates the layout, gives it a white
 * rounded background and wraps it in a Dialog at 85% of the screen width; the setters then fill
 * the title, message and buttons before show. builder must run first, because every setter and
 * show use the views and the dialog it creates.
 */
package com.quaronia.hangjia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;

/**
 * 仿iOS的确认对话框：new AlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show()；点按钮先执行监听再关闭对话框
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private View line;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.view_alert_title);
		txt_msg = (TextView) view.findViewById(R.id.view_alert_msg);
		btn_neg = (TextView) view.findViewById(R.id.view_alert_neg);
		btn_pos = (TextView) view.findViewById(R.id.view_alert_pos);
		line = view.findViewById(R.id.view_alert_line);
		// 白色圆角背景
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// This is 10 dp in pixels; at density 2.0 the radius is 20 px.
		bg.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
		view.setBackgroundDrawable(bg);

		dialog = new Dialog(context, R.style.dialog);
		// 宽度为屏幕的85%
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog.setContentView(view, new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		// The divider between the two buttons appears only once a negative button is set.
		line.setVisibility(View.VISIBLE);
		return this;
	}

	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called directly, so it must not be null; the dialog is dismissed
				// after it returns.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
