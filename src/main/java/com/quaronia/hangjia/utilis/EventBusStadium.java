/*
 * Carries a chosen venue or place through EventBus as three independent strings, each null until
 * its setter runs.
 */
package com.quaronia.hangjia.utilis;

/**
 * EventBus 选中的场馆或地点
 */
public class EventBusStadium {

	/**
	 * 场馆 id
	 */
	private String id;
	/**
	 * 场馆地址
	 */
	private String place;
	/**
	 * 选中的地点
	 */
	private String location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
