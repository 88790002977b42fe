/*
 * Describes the selectable booking times for one skill: a begin day, an original begin day kept
 * beside it, and a list of time slots. Both the outer class and the slot class implement
 * Serializable.
 */
package com.quaronia.hangjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选择日期时间 Bean
 */
public class SelecttimesBean implements Serializable {

	public SelecttimesBean() {
		super();
	}
	public String orginBeginday;
	public String beginday;//开始日期
	public String skillid;//技能id
	public String timespan;
	public String weekid;
	public List<Skilltimes> skilltimes;
	
	
	/**
	 * As a non-static inner class, each slot holds a hidden reference to its enclosing bean, which
	 * is serialized along with it; this works only because the outer class is Serializable too.
	 */
	public class Skilltimes implements Serializable {
		public String begintime;//开始时间
		public String displaytime;// 开空时间 10-12 12:00 
		public boolean canClick ;//有可点击放回false 否则true
		public String numman;//参加人数上限
		public String ordertime;//已经预约的人数
		public String upperlimit; 
	}
}
