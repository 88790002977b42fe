/*
 * Holds home-screen data as plain public fields with no logic: a list of carousel strings and a
 * linked list of expert entries, each carrying its own linked list of skill entries. Both nested
 * classes are non-static inner classes, so creating one needs an enclosing outer instance.
 */
package com.quaronia.hangjia.bean;

import java.util.LinkedList;
import java.util.List;

public class HomeBean {
	public HomeBean() {
		super();
	}

	public List<String> carousel;// 轮播图
	public LinkedList<HjsEntity> hjs;// 行家集合

	public class HjsEntity {
		/**
		 * Typed Object, so any value can be stored here, and readers must check the runtime type
		 * before casting it.
		 */
		public Object distance; //距离
		public Object gender;//性别

		public String hjid;//行家id
		public String hjmedia;//行家视频

		public String hjspec;
		public String honorary;//荣誉
		
		public Object imgaddr;//头像地址
		public String nickname;//昵称
		public LinkedList<SkillsEntity> skills;//二级集合
		/**
		 * Primitive int fields default to 0 when no value is assigned.
		 */
		public int stat1;//评价好评
		public int stat2;//评价差评
		
		
		public String userid;//用户id
	
		
		public class SkillsEntity {
			
			public Object id_carecate;
			public String price;//技能价格
			public int score;
		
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
}
