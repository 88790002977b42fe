/*
 * Holds the same expert and skill structure as HomeBean, but the carousel here is a linked list of
 * Carousel objects carrying an id, file name, image address and link fields instead of plain
 * strings. All three nested classes are non-static inner classes, so each instance needs an
 * enclosing instance of the class around it.
 */
package com.quaronia.hangjia.bean;

import java.util.LinkedList;

public class HomeBeanNew {
	public LinkedList<Carousel> carousel;
	public LinkedList<HjsEntity> hjs;

	public class Carousel{
		public String filename;
		public String id;
		public String imgaddr;
		public String linkto;
		public String linktype;
	}
	public class HjsEntity {
		public Object distance;
		public Object gender;

		public String hjid;
		public String hjmedia;

		public String hjspec;
		public String honorary;
		
		public Object imgaddr;
		public String nickname;
		public LinkedList<SkillsEntity> skills;
		public int stat1;
		public int stat2;
		
		
		public String userid;
	
		
		public class SkillsEntity {
			
			public Object id_carecate;
			public String price;
			public int score;
		
			public String skillid;
			public String skillmedia;
			public String skillspec;
			
			public int stat1;
			public int stat2;
			public String timespan;
			public String title;
			public Object title_carecate;
		}
	}
}
