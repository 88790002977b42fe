package com.quaronia.hangjia.bean;

/**
 * Response of adding a skill; result_code 0 means success, and result_err then holds "ok".
 */
public class AddNewSkillBean {

    public String skillid;
    public String skilltitle;
    /**
     * Comma-separated list.
     */
    public String skillspec;
    public String price;
    public String timespan;
    public String upperlimit;
    public String isshow;
    public String iscourse;
    public String carepoiid;
    public String skillplace;
    public int result_code;
    public String result_err;
}

/*
 #result_code|int|0 成功, 其它 失败
#result_err|string|成功时返回ok，失败返回错误信息
#skillid|string|技能ID
#skilltitle|string|技能名称
#skillspec|string|补充材料，以","分隔开
#price|string|费用(单位元)
#timespan|string|服务时长(单位小时)
#upperlimi|string|服务人数上限
#isshow|string|技能是否可见
#iscourse|string|类型:1专业工匠 2兴趣课程
#carepoiid|string|所属地图
#skillplace|string|服务地点
*/
