/*
 * Plain category record holding an id, an image address and a title as public fields.
 */
package com.quaronia.hangjia.bean;

   /**分类的实体类
    * */
public class SortBean {

	public SortBean() {
		super();
	}
	  public String id;

	  public String imgaddr;

	  public String title;

}
