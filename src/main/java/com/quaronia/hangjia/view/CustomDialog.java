/*
 * Builds an iOS-style bottom sheet. builder inflates the sheet, gives the item area and the cancel
 * button white rounded backgrounds, and places the Dialog at the bottom at full width. Each
 * addSheetItem then appends a divider and a tappable item. Item numbers are derived from the child
 * count, so items must be added only through addSheetItem. Like the setters, addSheetItem needs
 * builder to have run first.
 */
package com.quaronia.hangjia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;

/**
 * 仿iOS的底部选择菜单：builder() 后 addSheetItem 添加条目，最下面是“取消”；
 * 点条目关闭菜单并回调 onClick(which)，which 从1开始
 */
public class CustomDialog {

	private final Context context;
	private Dialog dialog;
	private LinearLayout itemLayout;
	/**
	 * Set in builder and used for the corner radius and the item height.
	 */
	private float density;

	public CustomDialog(Context context) {
		this.context = context;
	}

	public CustomDialog builder() {
		density = context.getResources().getDisplayMetrics().density;
		View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
		itemLayout = (LinearLayout) view.findViewById(R.id.view_sheet_items);
		itemLayout.setBackgroundDrawable(roundBg());
		View cancel = view.findViewById(R.id.view_sheet_cancel);
		cancel.setBackgroundDrawable(roundBg());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// 贴在屏幕底部，宽度铺满
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	private GradientDrawable roundBg() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * density);
		return bg;
	}

	public CustomDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public CustomDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// 条目之间的分隔线
		if (itemLayout.getChildCount() > 0) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#C6C6C6"));
			itemLayout.addView(divider, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Children alternate item, divider, item, so the nth item sees 2(n-1) children: the first
		// sees 0 and gets 1, the second sees 2 and gets 2, and the third sees 4 and gets 3.
		final int which = itemLayout.getChildCount() / 2 + 1;
		TextView item = new TextView(context);
		item.setText(strItem);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		item.setTextColor(Color.parseColor(color.color));
		item.setGravity(Gravity.CENTER);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs, and the listener must not be null.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		// Each item is 45 dp tall, which is 90 px at density 2.0.
		itemLayout.addView(item, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density)));
		return this;
	}

	public void show() {
		dialog.show();
	}

	/** 条目文字颜色 */
	public enum SheetItemColor {
		/**
		 * Only one color is defined, and addSheetItem parses its hex string.
		 */
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	/** 条目点击回调，which 为条目序号（从1开始） */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
