/*
 * Orders contact items by comparing their getItemForIndex strings with String.compareTo; if either
 * index is null it returns -1, whichever side it is.
 */
package com.quaronia.hangjia.aty.aty.Ctiy.selector;

import java.util.Comparator;

/**
 * 联系人实体比较器
 * 
 * 按索引内容排序，任一方索引为空时返回-1
 *
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		if (lhs.getItemForIndex() == null) {
			return -1;
		} else if (rhs.getItemForIndex() == null) {
			return -1;
		} else {
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		}
	}

}
