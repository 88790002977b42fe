/*
 * Holds one expert search result with its own list of skill entries as public fields, with no
 * logic.
 */
package com.quaronia.hangjia.bean;

import java.util.LinkedList;

public class SearchBean {
	public SearchBean() {
		super();
	}

	public Object distance;//距离
	public Object gender;//性别

	public String hjid;//行家id
	public String hjmedia;////行家获奖连接

	public String hjspec;//行家简介
	public String honorary;//荣誉
	
	public Object imgaddr;//头像地址
	public String nickname;//昵称
	public LinkedList<SkillsEntity> skills;//二级标签
	public int stat1;//评价好评
	public int stat2; //评价差评
	
	
	public String userid;//用户id
	
	

	//二级分类展示数组
	public class SkillsEntity {
		
		public Object id_carecate;
		public String price;
		/**
		 * Unlike the SkillsEntity in the home beans, score here is a String rather than an int, so
		 * the two skill types are not interchangeable without conversion.
		 */
		public String score;
	
		public String skillid;
		public String skillmedia;
		public String skillspec;
		
		public int stat1;//评价好评
		public int stat2;//评价差评
		public String timespan;
		public String title;
		public Object title_carecate;
	}
}
