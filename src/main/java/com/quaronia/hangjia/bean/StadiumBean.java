/*
 * Holds one nearby venue entry as read-only values: every field is private, with a getter and no
 * setter.
 */
package com.quaronia.hangjia.bean;

/**
 * 附近场馆列表项 (venues/getVenuesByNearby.do)
 */
public class StadiumBean {

	private int id;
	private String name;
	private String area;
	/**
	 * 距离 (公里)
	 */
	private String distance;
	private String price;
	/**
	 * 评分 (0-5)
	 */
	private float score;
	private String imgaddr;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	/**
	 * Kept as text, so callers format or parse it themselves.
	 */
	public String getDistance() {
		return distance;
	}

	public String getPrice() {
		return price;
	}

	public float getScore() {
		return score;
	}

	public String getImgaddr() {
		return imgaddr;
	}
}
