package com.quaronia.hangjia.bean;

import java.util.List;

/**
 * 技能发布管理 Bean
 */
public class SkillManageBean {
	/**
	 * skillManageBeansList holds the same type, so one instance can act as a list holder for the
	 * others.
	 */
	public SkillManageBean() {
		super();
	}

	public List<SkillManageBean> skillManageBeansList;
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
