/*
 * Holds one expert order and formats its remaining time. setTdiff turns an hour count into
 * day-and-hour text, and setStatusb clears that text once the status is anything other than 未见面.
 * The two setters depend on call order: the text is kept only if statusb is still null or 未见面 when
 * setTdiff runs, and a later setStatusb with another status sets tdiff to null. toHJOrderPayed
 * copies a subset of the fields into a new HJOrderPaid.
 */
package com.quaronia.hangjia.bean.order;

import java.io.Serializable;

/**行家订单实体类*/
public class HJOrderInfo implements Serializable {

	public HJOrderInfo() {
		super();
	}
	 /**该订单被锁定的状态*/
	private String islock;
	private String skillid;
    
	
	public String getSkillid() {
		return skillid;
	}

	public void setSkillid(String skillid) {
		this.skillid = skillid;
	}

	public String getTimehj() {
		return timehj;
	}

	public void setTimehj(String timehj) {
		this.timehj = timehj;
	}
    /**哪个时间段*/
    private String timehj;
	/**主导人 */
	private String operators;
	/**创建时间*/
	private String createtime;
	/**订单编号*/
	private String orderid;
	/**行家编号*/
	private String pid;
	/**昵称*/
	private String nickname;
	/**头像*/
	private String imgaddr;
	/**行家所属城市*/
	private String residecity;
	/**区域*/
	private String region;
	/**技能标题*/
	private String title;
	/**价格*/
	private String price;
	/**时间*/
	private String time;
	/**地址*/
	private String address;
	/**订单状态*/
	private String statusb;
	/**时间差*/
	private String tdiff;

	public String getIslock() {
		return islock;
	}

	public void setIslock(String islock) {
		this.islock = islock;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImgaddr() {
		return imgaddr;
	}

	public void setImgaddr(String imgaddr) {
		this.imgaddr = imgaddr;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getStatusb() {
		return statusb;
	}

	/**
	 * Calls equals on the argument, so a null status throws NullPointerException. Any status other
	 * than 未见面 drops the formatted text, and getTdiff then returns null.
	 */
	public void setStatusb(String statusb) {
		if (!statusb.equals("未见面"))
			tdiff = null;
		this.statusb = statusb;
	}

	public String getTdiff() {
		return tdiff;
	}

	/**
	 * Parses tdiff as a whole number of hours, and non-numeric text makes Long.valueOf throw
	 * NumberFormatException. For example, "50" gives 50/24 = 2 and 50%24 = 2, producing 2天2小时后约见;
	 * "48" gives 2天后约见; "0", a negative value or null produce an empty string.
	 */
	public void setTdiff(String tdiff) {
		StringBuffer buf = new StringBuffer();
		if(tdiff!=null){
			Long ntime = Long.valueOf(tdiff);
			if (ntime / 24 > 0) {
				buf.append(ntime/24).append("天");
			}
			if (ntime % 24 > 0) {
				buf.append(ntime % 24).append("小时");
			}
			// The suffix is appended only when a day or an hour part was written, so zero hours
			// yields an empty string rather than the suffix alone.
			if(buf.length()!=0)
				buf.append("后约见");
		}
		
		// If statusb is already some other status, the computed text is discarded and the earlier
		// tdiff value stays.
		if(statusb==null||statusb.equals("未见面"))
			this.tdiff = buf.toString();
	}

	/**转换为已支付的对象*/
	public HJOrderPaid toHJOrderPayed(){
		// Copies only orderid, nickname, title, imgaddr, pid (stored as hjpid), time and address.
		// honorary, timespan and statusa on the result stay null.
		return new HJOrderPaid(orderid, nickname,title,imgaddr, pid, time, address);
	}

	@Override
	public String toString() {
		// Leaves out islock, skillid, timehj, operators and createtime.
		return "HJOrderInfo [orderid=" + orderid + ", pid=" + pid + ", nickname="
				+ nickname + ", imgaddr=" + imgaddr + ", residecity="
				+ residecity + ", region=" + region + ", title=" + title
				+ ", price=" + price + ", time=" + time + ", address="
				+ address + ", statusb=" + statusb + ", tdiff=" + tdiff + "]";
	}
	
}
