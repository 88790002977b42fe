package com.quaronia.hangjia.bean;

import java.util.List;

/**
 * One followed craftsman; distance is preformatted text such as "1.1公里".
 */
public class AttentionBean {
    public String userid;
    public String carecate;
    public String imgaddr;
    public String nickname;
    public String title;
    public String honorary;
    /**
     * stat1 is popularity and stat2 is the service count.
     */
    public int stat1;
    public int stat2;
    public String distance;
    public String gender;
    /**
     * Self-typed list, so the same class can also carry a whole list of entries.
     */
    public List<AttentionBean> attentionBeanList;
}
/*
 #userid|string|工匠用户ID
#imgaddr|string|头像
#nickname|string|名称
#gender|string|性别
#carecate|string|所属人文类型
#title|string|所属人文名称
#honorary|string|资质
#stat1|int|人气
#stat2|int|服务次数
#distance|string|距离 如:1.1公里
*/
