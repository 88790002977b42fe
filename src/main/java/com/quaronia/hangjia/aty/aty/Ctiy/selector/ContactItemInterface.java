package com.quaronia.hangjia.aty.aty.Ctiy.selector;

/**
 * 排序的蓝本规则接口
 *
 */
public interface ContactItemInterface {
    
    /**
     * 获取显示文字内容
     */
    public String getDisplayInfo();
    
    /**
     * 获得索引内容
     */
    public String getItemForIndex();
}
