package com.quaronia.hangjia.utilis;

import android.content.Context;
import android.widget.Toast;

/**
 * 可复用的 Toast: 连续显示时只替换文字, 界面销毁时 cancel()
 */
public class MyToast {

	private Toast toast;

	public MyToast(Context context) {
		// One Toast per instance. show() replaces its text and duration instead of queueing
		// another toast.
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 显示文字
	 *
	 * @param duration 显示时长 (Toast.LENGTH_LONG 为长, 其它为短)
	 */
	public void show(String text, int duration) {
		toast.setText(text);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * 取消显示
	 */
	public void cancel() {
		toast.cancel();
	}
}
