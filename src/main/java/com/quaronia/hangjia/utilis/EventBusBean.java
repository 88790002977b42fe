/*
 * Carries one text message through EventBus; msg is null until setMsg is called.
 */
package com.quaronia.hangjia.utilis;

/**
 * EventBus 文字消息
 */
public class EventBusBean {

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
