// Stand-in for the WeChat pay SDK (billing service, not available): answers unpaid unless a test sets it
package com.tencent.pay;

public class WeChatPay {

	private static boolean paid;

	/** 用预支付单发起支付，返回是否已支付 */
	public static boolean pay(String prepay) {
		return paid;
	}

	/** 只由测试调用：让支付结果为已支付 */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
