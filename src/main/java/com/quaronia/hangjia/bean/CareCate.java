package com.quaronia.hangjia.bean;

import java.io.Serializable;

/**
 * 子分类实体类 (carecate/subcares.do), 放进 Bundle 传给 SportsAty
 */
public class CareCate implements Serializable {

	public String id;

	/**
	 * SportsAty uses this as the tab title for the subcategory.
	 */
	public String title;

	public String imgaddr;
}
