/*
 * Holds the HTTP request addresses as constants, each formed by appending a path to BASE_URL. They
 * are static final strings built from another constant, so Java concatenates them at compile time
 * and inlines them into the classes that use them. Changing BASE_URL therefore needs every using
 * class rebuilt, not just this one.
 */
package com.quaronia.hangjia.utilis;

/**
 * 所有网络请求的地址
 */
public class MyURL {

	/**
	 * 基地址 注册登录/获取手机号码验证码
	 */
	public static final String BASE_URL = "https://www.service-host.example:8080/hjIf/";

	// 首页航家

	public static final String HOME_PAGER_New = BASE_URL + "prof/getUIHjsNew.do";

	/**
	 * 登录/注册
	 */
	public static final String LOGIN_CONCERN = BASE_URL + "user/reguser.do";

	/**
	 * 手机号码
	 */

	public static final String PHONE_NUMBER = BASE_URL
			+ "util/sendmessage.do";

	/**
	 * 获取我的钱包的状态
	 */
	public static final String MY_PURSE = BASE_URL
			+ "user/mymoney.do";
	/**
	 * 我的钱包之后的提现操作
	 */
	public static final String MY_TIXIAN = BASE_URL
			+ "user/transfermoney.do";
	/**
	 * 航家我的部分的开始接单与停止接单
	 */
	public static final String BeginOrder = BASE_URL + "prof/beginsell.do"; //开始
	/**
	 * BeginOrder and StopOrder differ only in the final path segment, beginsell.do versus
	 * stopsell.do.
	 */
	public static final String StopOrder = BASE_URL + "prof/stopsell.do"; //结束

	//微信支付回调（刷新页面）
	public static final String PAY_ORDER_SUCESS = BASE_URL+ "order/wxPaySuccess.do";

	//判断时间
	public static final String JudgeTime = BASE_URL + "order/asertordertime.do";

	/**
	 * HOME_PAGER and HOME_PAGER_New point at separate endpoints, getUIHjs.do and getUIHjsNew.do;
	 * callers choose which one to request.
	 */
	public static final String HOME_PAGER = BASE_URL + "prof/getUIHjs.do";
	/**
	 * Search endpoint under the same prof/ path as the home lists.
	 */
	public static final String HOME_SEARCH = BASE_URL + "prof/searchProf.do";

	// 搜索分类，获取全部的二级分类
	public static final String FIND_SORT = BASE_URL + "util/allcares.do";

	// 发现附近
	public static final String FIND_NEARBY = BASE_URL
			+ "prof/getProfUIsNearby.do";
	// 发现我的关注
	public static final String FIND_ATTENTION = BASE_URL
			+ "prof/getProfUIsCare.do";
	// 订单开放地理范围接口
	public static final String PLACE_ORDER = BASE_URL
			+ "order/apply.do";
	// 专家列表使用
	public static final String PROF_SUBCATE = BASE_URL
			+ "prof/getProfUIsByCarepoiid.do";

	// 航家信息
	public static final String EXPERTINFO_ATY = BASE_URL
			+ "prof/getProfUI.do";

	// 判断专家是不是航家
	public static final String isbecomehj= BASE_URL + "prof/isbecomehjNew.do";

	// 判断技能是否存在
	public static final String ISSUE_SKILL = BASE_URL + "skill/skillbyid.do";

	// 技能管理添加技能
	public static final String SKILL_MANAGE = BASE_URL + "skill/skills.do";

	// 得到航家的信息
	public static final String FRAG_EXPERT = BASE_URL + "user/getUser.do";

}
