package com.quaronia.hangjia.pager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 页面基类: 构造方法中保存上下文并创建页面的 view, initData() 由所在的 Fragment 调用
 */
public abstract class BasePager {

	/**
	 * 上下文环境
	 */
	protected Context ctx;

	/**
	 * 宿主 Activity (用于 Toast)
	 */
	protected Activity activity;

	/**
	 * 页面的根 view
	 */
	private View view;

	/**
	 * 构造方法中保存上下文环境并创建 view
	 */
	public BasePager(Context ctx) {
		this.ctx = ctx;
		// The cast requires ctx to be an Activity; any other Context throws ClassCastException.
		activity = (Activity) ctx;
		// initView() runs inside the base constructor, before subclass field initializers, so it
		// must not rely on subclass fields.
		view = initView();
	}

	/**
	 * 返回构造时创建的 view
	 */
	public View getView() {
		return view;
	}

	/**
	 * 由子类实现, 创建页面的 view
	 */
	public abstract View initView();

	/**
	 * 数据初始化
	 */
	public abstract void initData();
}
