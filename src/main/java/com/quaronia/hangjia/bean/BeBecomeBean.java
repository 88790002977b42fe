/*
 * Public-field holder for a craftsman application and its skill. It implements Serializable, so a
 * whole instance can travel in an Intent extra or a Bundle.
 */
package com.quaronia.hangjia.bean;

import java.io.Serializable;

public class BeBecomeBean implements Serializable {

    public String skillid;
    public String userid;
    public String skilltitle;
    public String skillmedia;
    public String skillshow;
    /**
     * Number of people served, held as a String.
     */
    public String people;
    public String fenlei;
    public String zi;
    public String spec;
    public String company;
    public String workyears;
    public String school;
    public String honorary;
    public String skilldescribe;
    public String hjmedia;
    public String prizeimg;
    /**
     * Four int fields beside the String ones; each is 0 until assigned.
     */
    public int imgaddr_1;
    public int imgaddr_2;
    public int imgaddr_3;
    public int imgaddr_4;
    public String identification1;
    public String identification2;
    /**
     * Award certificates joined with ','.
     */
    public String identification3;
    /**
     * Skill media addresses joined with ','.
     */
    public String hjpic;
    /**
     * Starts as "1", which the table gives as locked ("0" is unlocked), until another value is
     * assigned.
     */
    public String islock = "1";
    public String hjid;
    public String place;
    public String courseset;
    public String pid;
    public String nickname;
    public String gender;
    public String ages;
    public String residecity;
    public String dantime;
    public String dantuition;
    public String zilei;
}
/*
 * skillid|string|技能ID
userid|string|用户ID
skilltitle|string|技能标题
skillmedia|string|技能媒体(老师自我介绍)
skillshow|string|技能图片(技能展示)
people|string|服务人数
fenlei|string|所属人文分类
zi|string|所属人文
spec|string|规格
company|string|所属公司
workyears|string|从业年限
school|string|毕业院校
honorary|string|所获荣誉
skilldescribe|string|技能简介
hjmedia|string|工匠封面
prizeimg|string|获奖证书
identification1|string|学历证明
identification2|string|学历证明
identification3|string|获奖证书以 ','分隔开
hjpic|string|技能媒体以','分隔开
islock|string|是否锁定 0未锁定,1锁定
hjid|string|工匠ID
place|string|所属地图
courseset|string|预约时间
pid|string|工匠id*/
