/*
 * Creates a dialog with the given theme style and sets the passed view as its content.
 */
package com.quaronia.hangjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以传入的布局为内容的对话框。调用方 width、height 都传0，大小由布局决定
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
