/*
 * Pays an order through the Alipay SDK. pay joins the order fields into one key="value" string and
 * hands it to AliPay.pay; on success it reports the payment through WXPayActivity, and otherwise
 * it shows a toast. The calling Activity is kept for both the report and the toast.
 */
package com.quaronia.hangjia.alipay.sdk.pay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.pay.AliPay;
import com.quaronia.hangjia.wxapi.WXPayActivity;

/**
 * 支付宝支付（不是Activity）：拼订单信息交给支付宝支付，支付成功后通知服务器
 */
public class PayForActivity {

	private Activity activity;

	public PayForActivity(Activity activity) {
		this.activity = activity;
	}

	/** 支付订单 */
	public void pay(String orderId, String subject, String body, String price) {
		// For orderId A1 and price 0.01 the string starts out_trade_no="A1" and ends
		// total_fee="0.01"; each value is inserted as given.
		String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		if (AliPay.pay(orderInfo)) {
			// 通知服务器已支付（wxPaySuccess.do），刷新订单列表并关闭付款界面
			new WXPayActivity(activity).paySuccess(orderId);
		} else {
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
