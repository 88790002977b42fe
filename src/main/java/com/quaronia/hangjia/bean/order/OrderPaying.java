/*
 * Holds one order awaiting payment as read-only values: every field is private, with a getter and
 * no setter.
 */
package com.quaronia.hangjia.bean.order;

/**
 * 待付款订单实体类 (order/orderinfoforpaying.do)
 */
public class OrderPaying {

	private String orderid;
	private String title;
	private String nickname;
	private String time;
	private String price;
	/**
	 * 行家提供的地址, "" 表示没有
	 */
	private String addresshj;
	private String address;

	public String getOrderid() {
		return orderid;
	}

	public String getTitle() {
		return title;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public String getAddresshj() {
		return addresshj;
	}

	/**
	 * Both addresses are exposed separately; nothing here chooses between them.
	 */
	public String getAddress() {
		return address;
	}
}
