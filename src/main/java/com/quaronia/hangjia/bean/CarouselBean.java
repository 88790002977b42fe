package com.quaronia.hangjia.bean;

/**
 * One carousel slide; linktype "ads" is an internal link and "webapp" an external one.
 */
public class CarouselBean {

    public String id;
    public String filename;
    public String linktype;
    public String linkto;
    public String imgaddr;

}
/*
#id|string|分类ID
#ctype|int|类型 1单选分类，2多选分类
#filename|strng|显示的标题
#linktype|string|链接 "ads"内链"webapp"外链
#linkto|string|链接地址
#imgaddr|string|轮播图片
*/
