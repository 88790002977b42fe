/*
 * Checked exception for contact item errors, created with or without a message.
 */
package com.quaronia.hangjia.aty.aty.Ctiy.selector;

/**
 * 联系人实体的异常类
 *
 */
public class ContactItemException extends Exception {

	public ContactItemException() {
		super();
	}

	public ContactItemException(String detailMessage) {
		super(detailMessage);
	}

}
