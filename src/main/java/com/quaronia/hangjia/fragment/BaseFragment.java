package com.quaronia.hangjia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类: ctx 为宿主 Activity, 由 initView() 创建界面, 界面创建后调用一次 initData()
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 上下文环境, 即宿主 Activity, 在 initView() 之前赋值
	 */
	protected Context ctx;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This runs before onCreateView, so initView() can already use ctx.
		ctx = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	/**
	 * This runs after onCreateView, so initData() can use the views made in initView().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 每次创建界面之后初始化一次数据
		initData();
	}

	/**
	 * 由子类实现, 创建并返回界面的 view
	 */
	public abstract View initView();

	/**
	 * 由子类实现, 初始化数据
	 */
	public abstract void initData();
}
