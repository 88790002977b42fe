/*
 * Holds venue details in private fields with a getter and setter for each and no other logic.
 * venuesid is reached through two accessor pairs, getVenuesid/setVenuesid and getId/setId, which
 * read and write the same field, so there is no separate id. Every other field has exactly one
 * getter and one setter that store and return the value unchanged.
 */
package com.quaronia.hangjia.bean;

/**
 * 预约球场详情 Bean 声明变量 get set 方法
 */
public class StadiumDetailInfor {

	public StadiumDetailInfor() {
		super();
	}

	private String spec;// 简介
	private String area;// 地区
	/**
	 * The only numeric field besides venuesid; it defaults to 0 when never set, while counts such
	 * as personslimit and acreage are kept as strings.
	 */
	private int price;// 价格
	private String personslimit;// 人数限制
	private String acreage;// 占地面积
	private String orientedobject;// 面对对象
	private String appointmentspe;// 预约说明
	private String telephone;// 电话
	private String opento;// 开放到时间
	private String openfrom;// 开放从时间
	private String carepoiid;// 页面跳转需要的id
	private String detailedaddress;// 详细地址
	private String name;// 球场名称
	/**
	 * Backed by two accessor pairs; a value written through either setter is returned by both
	 * getters.
	 */
	private int venuesid;
	/**
	 * Kept as a String here, while the expert beans hold distance as Object.
	 */
	private String distance; // 距离
	private String imgaddr;
    private String categories;

    
	public int getVenuesid() {
		return venuesid;
	}

	public void setVenuesid(int venuesid) {
		this.venuesid = venuesid;
	}
	
	
    public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}
	
	/**
	 * Alias of setVenuesid that writes the same field, so setId(5) followed by getVenuesid()
	 * returns 5.
	 */
	public void setId(int venuesid) {
		this.venuesid = venuesid;
	}
	/**
	 * Alias of getVenuesid; it returns whatever either setter stored last, or 0 if neither was
	 * called.
	 */
	public int getId() {
		return venuesid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setDetailedaddress(String detailedaddress) {
		this.detailedaddress = detailedaddress;
	}

	public String getDetailedaddress() {
		return detailedaddress;
	}

	public void setCarepoiid(String carepoiid) {
		this.carepoiid = carepoiid;
	}

	public String getCarepoiid() {
		return carepoiid;
	}

	public void setOpenfrom(String openfrom) {
		this.openfrom = openfrom;
	}

	public String getOpenfrom() {
		return openfrom;
	}

	public void setOpento(String opento) {
		this.opento = opento;
	}

	public String getOpento() {
		return opento;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setAppointmentspe(String appointmentspe) {
		this.appointmentspe = appointmentspe;
	}

	public String getAppointmentspe() {
		return appointmentspe;
	}

	public void setOrientedobject(String orientedobject) {
		this.orientedobject = orientedobject;
	}

	public String getOrientedobject() {
		return orientedobject;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	public String getAcreage() {
		return acreage;
	}

	public void setPersonslimit(String personslimit) {
		this.personslimit = personslimit;
	}

	public String getPersonslimit() {
		return personslimit;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public void setImgaddr(String imgaddr) {
		this.imgaddr = imgaddr;
	}

	public String getImgaddr() {
		return imgaddr;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getSpec() {
		return spec;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

}
