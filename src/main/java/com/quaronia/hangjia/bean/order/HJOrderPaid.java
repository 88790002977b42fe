/*
 * Holds a paid expert order in private fields with getters and setters. The seven-argument
 * constructor fills orderid, nickname, title, imgaddr, hjpid, time and address, while honorary,
 * timespan and statusa stay null until their setters are called. The no-argument constructor
 * leaves every field null. toString prints all ten fields.
 */
package com.quaronia.hangjia.bean.order;

/**已付款行家订单实体类*/
public class HJOrderPaid {

	public HJOrderPaid() {
		super();
	}

	/**
	 * 由行家订单转换 (HJOrderInfo.toHJOrderPayed), pid 即行家的 hjpid
	 */
	public HJOrderPaid(String orderid, String nickname, String title,
			String imgaddr, String hjpid, String time, String address) {
		// Parameter order differs from field declaration order, with title before imgaddr. Because
		// every parameter is a String, swapped arguments still compile but land in the wrong
		// fields.
		super();
		this.orderid = orderid;
		this.nickname = nickname;
		this.title = title;
		this.imgaddr = imgaddr;
		this.hjpid = hjpid;
		this.time = time;
		this.address = address;
	}
	private String orderid;
	private String nickname;
	private String imgaddr;
	private String honorary;
	private String title;
	private String timespan;
	private String statusa;
	private String time;
	private String address;
	/**
	 * Receives the pid of the source order when built through HJOrderInfo.toHJOrderPayed.
	 */
	private String hjpid;
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getImgaddr() {
		return imgaddr;
	}
	public void setImgaddr(String imgaddr) {
		this.imgaddr = imgaddr;
	}
	public String getHonorary() {
		return honorary;
	}
	public void setHonorary(String honorary) {
		this.honorary = honorary;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTimespan() {
		return timespan;
	}
	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}
	public String getStatusa() {
		return statusa;
	}
	public void setStatusa(String statusa) {
		this.statusa = statusa;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getHjpid() {
		return hjpid;
	}
	public void setHjpid(String hjpid) {
		this.hjpid = hjpid;
	}
	
	/**
	 * Prints all ten fields; unset fields appear as null.
	 */
	@Override
	public String toString() {
		return "HJOrderPaid [orderid=" + orderid + ", imgaddr=" + imgaddr
				+ ", nickname=" + nickname + ", honorary=" + honorary
				+ ", title=" + title + ", timespan=" + timespan + ", statusa="
				+ statusa + ", time=" + time + ", address=" + address
				+ ", hjpid=" + hjpid + "]";
	}
	
}
