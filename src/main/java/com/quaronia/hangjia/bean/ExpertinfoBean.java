package com.quaronia.hangjia.bean;

import java.util.List;

/**
 * Craftsman detail with his skills. imgaddr, gender and distance are Object, so a parser fills
 * them with whatever JSON type arrives.
 */
public class ExpertinfoBean {

    public String userid;
    public String hjid;
    public Object imgaddr;
    public String nickname;
    public Object gender;
    public String honorary;
    public String region;
    public int stat1;
    public int stat2;
    /**
     * hjspec and hjmedia are comma-separated.
     */
    public String hjspec;
    public String hjmedia;
    /**
     * "0" means orders are accepted, "1" means they are not.
     */
    public String isopen;
    public Object distance;
    public List<SkillsEntity> skills;

    public static class SkillsEntity {
        /**
         * Object-typed for the same reason as the outer imgaddr.
         */
        public Object title_carecate;
        public Object id_carecate;
        public String skillid;
        public String title;
        public String skillmedia;
        public String price;
        public String timespan;
        public String skillspec;
        public String place;
        public double score;
        public int stat1;
        public int stat2;
        /**
         * "0" means the skill can take orders, "1" means it cannot.
         */
        public String islock;
    }
}

/*
 #userid|string|用户ID
#hjid|string|工匠ID
#imgaddr|string|头像
#nickname|string|名称
#gender|string|性别
#honorary|string|所获荣誉
#region|string|区域
#stat1|int|人气
#stat2|int|服务人次
#hjspec|string|补充材料，以","分隔开
#hjmedia|string|媒体图集，以","分隔开
#skills|array|
|skillid|string|技能ID
|title_carecate|string|技能分类
|id_carecate|string|技能分类ID
|title|stting|技能标题
|skillmedia|stting|技能封面
|price|number|费用(单位元)
|timespan|number|服务时长(单位小时)
|skillspec|string|补充材料，以","分隔开
|place|string|服务地点
|score|number|评分
|stat1|int|人气
|stat2|int|服务人次
|islock|string|技能是否被接单 0可以接单 1不能接单
#isopen|string|是否可接单 0可以接单 1不能接单
#distance|string|距离 如:1.1公里
*/
