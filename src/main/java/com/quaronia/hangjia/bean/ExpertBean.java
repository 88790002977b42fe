/*
 * Serializable, so PersonAty can pass it in an Intent extra under "expertBean" and get edited
 * copies back. nmomo and ncomment are ints that PersonAty turns into text.
 */
package com.quaronia.hangjia.bean;

import java.io.Serializable;

public class ExpertBean implements Serializable {
    public String userid;
    public String pid;
    public String nickname;
    public String imgaddr;
    public String gender;
    public String ages;
    public String residecity;
    public String region;
    public int nmomo;
    public int ncomment;
    public String freetime;
    public int nmomoed;

}
/**
 * #userid|string|手机注册号
 #pid|string|工匠id
 #nickname|string|姓名
 #imgaddr|string|头像
 #gender|string|性别
 #ages|string|年龄层
 #residecity|string|城市
 #region|string|区域
 #nmomo|int|约见人数
 #ncomment|int|评论数
 #freetime|string|空闲时间
 #nmomoed|int|被约次数
 */
