/*
 * Holds the weekly booking schedule for one skill: skill id, time span, monthly and weekly hour
 * totals, and a list of Settime entries that each pair a week id with its begin times. Fields are
 * public and are also exposed through getters and setters, except monthHours and weekHours, which
 * have no accessors and default to 0.0.
 */
package com.quaronia.hangjia.bean;

import java.util.List;

/**
 * 选择预约时间 Bean 声明全局变量 get set 方法
 */
public class TimeChooseBean {

	public TimeChooseBean() {
		super();
	}

	public String skillid;
	public String timespan;
	public double monthHours;
	public double weekHours;
	public List<Settime> settime;

	public String getSkillid() {
		return skillid;
	}

	public void setSkillid(String skillid) {
		this.skillid = skillid;
	}

	public String getTimespan() {
		return timespan;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this bean.
	 */
	public List<Settime> getSettime() {
		return settime;
	}

	public void setSettime(List<Settime> settime) {
		this.settime = settime;
	}

	/**
	 * Non-static inner class, so each Settime needs an enclosing TimeChooseBean instance.
	 */
	public class Settime {
		public String weekid;
		public List<String> begintime;

		public String getWeekid() {
			return weekid;
		}

		public void setWeekid(String weekid) {
			this.weekid = weekid;
		}

		public List<String> getBegintime() {
			return begintime;
		}

		public void setBegintime(List<String> begintime) {
			this.begintime = begintime;
		}

	}
}
