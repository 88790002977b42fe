/*
 * Shows an order that is still awaiting payment and lets the user pay for it or cancel it.
 * onCreate binds the views, then initData posts the "orderid" extra from the launching Intent and
 * fills the ViewHolder's text views from the OrderPaying that Gson parses out of the reply. The
 * parsed order and its orderId are the state the other methods share: orderCanPay ignores taps
 * until order is set, and the cancel dialog sends orderId. Paying first asks the server whether
 * the order can be paid, then hands the order id to the WeChat or Alipay class, depending on which
 * radio button is checked.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.alipay.sdk.pay.PayForActivity;
import com.quaronia.hangjia.bean.order.OrderPaying;
import com.quaronia.hangjia.view.AlertDialog;
import com.quaronia.hangjia.wxapi.WXPayActivity;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待付款订单详情界面
 */
public class OrderForPayAty extends Activity implements View.OnClickListener {
	final int RESULT_CODE = 101;

	final int REQUEST_CODE = 1;

	int currentitem = 0;

	/**
	 * Tapping this label opens the confirmation dialog in onClick; confirming there calls
	 * cancleOrder and then closes the screen.
	 */
	@ViewInject(R.id.aty_orderforpay_cancle)
	private TextView tvCancle_order;

	// 订单信息
	private OrderPaying order;

	@ViewInject(R.id.aty_orderforpay_iv_back)
	private ImageView aty_orderforpay_iv_back;
	@ViewInject(R.id.aty_orderforpay_tv_pay)
	private TextView aty_orderforpay_tv_pay;
	@ViewInject(R.id.order_zhifu_rg)
	private RadioGroup rg;
	@ViewInject(R.id.order_zhibubao_rb)
	private RadioButton zhifubao;
	@ViewInject(R.id.order_weixin_rb)
	private RadioButton weixin;
	@ViewInject(R.id.aty_orderforpay_ll_addresshj)
	private LinearLayout ll_addresshj;

	/**
	 * Copied from the parsed order in initData, so it stays null until that response arrives;
	 * cancleOrder sends it as the "orderid" body parameter.
	 */
	private String orderId;
	public final static String weixinzhifu_action = "broadcast.action.weixinzhifu";

	/**
	 * initView builds this only when it is null, so the findViewById lookups run once per activity
	 * instance.
	 */
	private ViewHolder viewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_orderforpay);
		// Fills every @ViewInject field; it must run after setContentView so the ids resolve in
		// the inflated layout, and before listener(), which calls methods on those fields.
		ViewUtils.inject(this);
		initView();

		// The request is asynchronous, and its callback writes into viewHolder, which is why
		// initView has to run first.
		initData();
		listener();

	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.orderid = (TextView) findViewById(R.id.aty_orderforpay_tv_orderid);
			viewHolder.title = (TextView) findViewById(R.id.aty_orderforpay_tv_title);
			viewHolder.nickname = (TextView) findViewById(R.id.aty_orderforpay_tv_nickname);
			viewHolder.time = (TextView) findViewById(R.id.aty_orderforpay_tv_time);
			viewHolder.address = (TextView) findViewById(R.id.aty_orderforpay_tv_address);
			viewHolder.price = (TextView) findViewById(R.id.aty_orderforpay_tv_price);
			viewHolder.totalprice = (TextView) findViewById(R.id.aty_orderforpay_tv_totalprice);
			// 艺术家地址
			viewHolder.addresshj = (TextView) findViewById(R.id.aty_orderforpay_tv_addresshj);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		HttpUtils httpUtils = new HttpUtils();
        RequestParams params=new RequestParams();
        // The order id travels as a query-string parameter even though the request is a POST.
        params.addQueryStringParameter("orderid",intent.getStringExtra("orderid"));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.order-server.example:8080/hjIf/order/orderinfoforpaying.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						
						
						Gson gson = new Gson();
						// The TypeToken gives Gson the target type; an empty or "null" body makes
						// fromJson return null, which the check below guards against.
						Type type = new TypeToken<OrderPaying>() {
						}.getType();

						order = gson.fromJson(json, type);
						
						
						if (order != null) {
							orderId = order.getOrderid();
							viewHolder.orderid.setText(orderId);
							viewHolder.title.setText(order.getTitle());
							viewHolder.nickname.setText(order.getNickname());
							viewHolder.time.setText(order.getTime());
							viewHolder.price.setText("￥" + order.getPrice());
							// Total and unit price show the same value: a price of 200 gives
							// "￥200" and "合计：￥200".
							viewHolder.totalprice.setText("合计：￥" + order.getPrice());

							// 艺术家相关地址
							if ("".equals(order.getAddresshj())) {
								viewHolder.addresshj.setText(order.getAddresshj());
								viewHolder.address.setTextColor(Color.BLACK);
								viewHolder.address.setText(order.getAddress());
								// 隐藏艺术家地址布局
								ll_addresshj.setVisibility(View.GONE);
							} else {
								viewHolder.addresshj.setText(order.getAddresshj());
								viewHolder.address.setText(order.getAddress());
							}
							
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the error is only printed; order stays null, so taps on the
						// pay button are ignored.
						System.out.println(error);
					}
				});
	}

	/**
	 * 事件监听方法 初始化了该界面所有监听器
	 */
	private void listener() {
		aty_orderforpay_iv_back.setOnClickListener(this);
		aty_orderforpay_tv_pay.setOnClickListener(this);
		tvCancle_order.setOnClickListener(this);
		// WeChat is preselected, so orderCanPay takes the WeChat branch unless the user switches
		// to Alipay.
		weixin.setChecked(true);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aty_orderforpay_iv_back:
				finish();
				break;

			case R.id.aty_orderforpay_cancle:
				// 点击取消按钮弹出对话框
				new AlertDialog(OrderForPayAty.this).builder().setTitle("\n是否要取消此订单?\n")
						.setPositiveButton("取消订单", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent and the activity finishes at once; the toast and the
						// refresh broadcast come later from the callback, which uses the
						// application context for that reason.
						cancleOrder("https://www.order-server.example:8080/hjIf/order/cancelorder.do", orderId);
						OrderForPayAty.this.finish();
					}
				}).setNegativeButton("继续支付", new View.OnClickListener() {

					// This listener is empty, so choosing "继续支付" changes no state.
					@Override
					public void onClick(View v) {
					}
				}).show();

				break;

			case R.id.aty_orderforpay_tv_pay:
				orderCanPay();
			
				break;
			default:
				break;
		}

	}

	// 取消订单
	private void cancleOrder(String url, String orderId) {
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params1=new RequestParams();
        // Here the id is sent as a body parameter, not as a query string as in initData.
        params1.addBodyParameter("orderid",orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject orderPaidJson = new JSONObject(responseInfo.result);
					// getString throws JSONException when "success" is missing; the catch below
					// only prints it, so the user sees no toast in that case.
					String success = orderPaidJson.getString("success");
					if ("true".equals(success)) {
						Toast.makeText(getApplicationContext(), "订单已取消", Toast.LENGTH_SHORT).show();
						// 取消订单请求成功，发送广播提醒订单界面刷新
						Intent intentBroad = new Intent("broadcast.action.zhifus");
						// Any receiver registered for "broadcast.action.zhifus" gets this only
						// after a reply whose "success" is "true".
						sendBroadcast(intentBroad);

					} else {
						Toast.makeText(getApplicationContext(), "订单取消失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error);
			}
		});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 订单支付 支付前判断
	 *
	 */
	
	private void orderCanPay() {
		// 订单详情未加载时不响应
		if (order == null) {
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params1=new RequestParams();
        params1.addBodyParameter("orderid",order.getOrderid());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.order-server.example:8080/hjIf/order/canPay.do", params1,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// The reply has to contain both "result_code" and "result_err"; if
							// either key is missing, getString throws and nothing is shown.
							String result_code = jsonObject.getString("result_code");//返回码
							String result_err = jsonObject.getString("result_err");//错误信息
							// Code "0" means the order may be paid. If neither radio button is
							// checked, nothing happens.
							if("0".equals(result_code)){
								//微信支付
								if (weixin.isChecked()) {
									WXPayActivity wxpay = new WXPayActivity(OrderForPayAty.this);
									// The WeChat path receives only the order id; the class builds
									// its own request from it.
									wxpay.pay(order.getOrderid());	
									Log.e("TAG","-----微信支付页面");	
								}
								//支付宝支付
								else if (zhifubao.isChecked()) {
									PayForActivity alipay = new PayForActivity(OrderForPayAty.this);
									// The order title is passed as both the second and the third
									// argument, together with the order id and a literal amount
									// string.
									alipay.pay(order.getOrderid(),order.getTitle(),order.getTitle(),"0.01");	
								}
								
							}
							else if("-1".equals(result_code)){
								new AlertDialog(OrderForPayAty.this).builder().setTitle(result_err)
								.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
																			
									}
								}).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
											
					}

					
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
					}
				});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}
		
	/**
	 * Holds the order-detail text views that initView looks up and that initData's callback fills.
	 */
	private class ViewHolder {

		private TextView orderid;
		private TextView title;
		private TextView nickname;
		private TextView time;
		private TextView address;
		private TextView price;
		private TextView totalprice;

		/** 艺术家地址 */
		private TextView addresshj;
	}

}
