/*
 * Holds a paid order for the leading participant with the same ten fields as HJOrderPaid, all
 * private with a getter and setter each. The class has only a ten-argument constructor and no
 * no-argument one, so every instance is created with all ten values supplied at once.
 */
package com.quaronia.hangjia.bean.order;

//主导人 订单实体类
public class OrderPayed {
	private String orderid;
	private String imgaddr;
	private String nickname;
	private String honorary;
	private String title;
	private String timespan;
	private String statusa;
	private String time;
	private String address;
	private String hjpid;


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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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
	 * Parameters follow field declaration order, with imgaddr before nickname, which differs from
	 * HJOrderPaid's constructor. Since all ten are Strings, misordered arguments compile silently.
	 */
	public OrderPayed(String orderid, String imgaddr, String nickname,
			String honorary, String title, String timespan, String statusa,
			String time, String address, String hjpid) {
		super();
		this.orderid = orderid;
		this.imgaddr = imgaddr;
		this.nickname = nickname;
		this.honorary = honorary;
		this.title = title;
		this.timespan = timespan;
		this.statusa = statusa;
		this.time = time;
		this.address = address;
		this.hjpid = hjpid;
	}

}
