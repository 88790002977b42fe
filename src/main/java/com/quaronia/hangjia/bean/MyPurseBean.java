package com.quaronia.hangjia.bean;

/**
 * 我的钱包 Bean
 */
public class MyPurseBean {
	public MyPurseBean() {
		super();
	}
	/**
	 * balance is an Object while the totals are doubles, so callers must check its type before
	 * doing arithmetic.
	 */
	public  Object balance;//余额
	public  double  totalin;//总收入
	public  double  totalout;//总外出费用
	public String  userid;
}
