// Stand-in for the Alipay SDK (billing service, not available): answers unpaid unless a test sets it
package com.alipay.pay;

public class AliPay {

	private static boolean paid;

	/** 用订单信息发起支付，返回是否已支付 */
	public static boolean pay(String orderInfo) {
		return paid;
	}

	/** 只由测试调用：让支付结果为已支付 */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
