/*
 * Selectable item with an id, title, image address and a checked flag that starts false.
 */
package com.quaronia.hangjia.bean;

public class ConcernDownBean {

    public String id;
    public boolean checked = false;
    public String title;
    public String imgaddr;
}
