/*
 * Wraps a caller-supplied ProgressDialog: showDialog sets a spinner with a fixed title and message
 * that outside taps cannot cancel, and closeDialog dismisses it.
 */
package com.quaronia.hangjia.view;

import android.app.ProgressDialog;

public class CustomProgressDialog {

	private ProgressDialog dialog;
	public CustomProgressDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}
	
	public void showDialog(){
		dialog.setTitle("请稍等");
		dialog.setMessage("正在拼命加载数据...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}
	
	public void closeDialog(){
		dialog.dismiss();
	}
}
