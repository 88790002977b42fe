/*
 * Carries a phone number, a verification code, an existence flag and a nested Userinfo record of
 * profile fields and account ids, all as public strings.
 */
package com.quaronia.hangjia.bean;

public class PhoneNumBean {
	public PhoneNumBean() {
		super();
	}

	// 电话号码
	public String phoneNum;

	public String code;// 验证码

	public Userinfo userinfo;

	/**
	 * Stored as a String rather than a boolean, so callers compare its text.
	 */
	public String isexist;

	/**
	 * Non-static inner class, so each Userinfo needs an enclosing PhoneNumBean.
	 */
	public class Userinfo {
		public String age;//年龄
		public String firstLetter;
		public String gender;
		public String hjid;
		public String id;
		public String imgaddr;//头像
		public String ishaveimg;
		public String issendms;
		public String nickname;//昵称
		public String pid;//标识
		public String qqid;
		public String wbid;
		public String wxid;
	}

}
