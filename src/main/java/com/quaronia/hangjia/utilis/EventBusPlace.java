/*
 * Carries a position through EventBus: latitude, longitude and address with setters, plus a
 * keyword that has only a getter.
 */
package com.quaronia.hangjia.utilis;

/**
 * EventBus 当前位置: 经纬度和地址
 */
public class EventBusPlace {

	/**
	 * Both coordinates stay 0.0 until they are set.
	 */
	private double lat;
	private double lng;
	private String address;
	/**
	 * 关键字 (没有设置的地方, 为 null)
	 */
	private String keyword;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getKeyword() {
		return keyword;
	}
}
