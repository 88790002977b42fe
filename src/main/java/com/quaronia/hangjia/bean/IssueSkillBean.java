package com.quaronia.hangjia.bean;

/**
 * 技能发布 Bean
 */
public class IssueSkillBean {
	/**
	 * Every field is a String, including price and the category id, so numeric checks are up to
	 * the caller.
	 */
	public IssueSkillBean() {
		super();
	}

	public String id_carecate;//所属类别编号
	public String price;//价格
	public String skillid;//技能id
	public String skillmedia;//视频地址
	public String skillspec;//简介
	public String status;//状态
	public String timespan;//时长
	public String title;// 标题
	public String title_carecate;//所属类别标题
}
