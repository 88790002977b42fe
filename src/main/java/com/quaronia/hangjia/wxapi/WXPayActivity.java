/*
 * Pays for an order in two server requests made for the given Activity. pay posts the order id to
 * get prepay data and hands the response body to WeChatPay.pay. Only when that returns true does
 * paySuccess post the id again; it then shows a toast, broadcasts the payment and finishes the
 * Activity. A network failure in either request shows a toast and leaves the Activity open.
 */
package com.quaronia.hangjia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.pay.WeChatPay;

/**
 * 微信支付（不是Activity）：向服务器取预支付单，交给微信支付，支付成功后通知服务器
 */
public class WXPayActivity {

	/**
	 * Base path; each request appends its endpoint name.
	 */
	private static final String URL = "https://www.order-server.example:8080/hjIf/order/";

	private Activity activity;

	public WXPayActivity(Activity activity) {
		this.activity = activity;
	}

	/** 支付订单 */
	public void pay(final String orderId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URL + "weixinPrePay.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (WeChatPay.pay(responseInfo.result)) {
							paySuccess(orderId);
						} else {
							// A false result sends nothing to the server and leaves the Activity
							// open.
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 通知服务器已支付，刷新订单列表并关闭付款界面 */
	public void paySuccess(String orderId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URL + "wxPaySuccess.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
						// Receivers must register for this exact action string to learn of the
						// payment.
						activity.sendBroadcast(new Intent("broadcast.action.zhifus"));
						activity.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
