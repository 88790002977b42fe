/*
 * Feeds a ViewPager with fragments from a list the caller keeps: the adapter stores the list
 * reference itself, so getItem and getCount always read its current contents.
 */
package com.quaronia.hangjia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaronia.hangjia.fragment.BaseFragment;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, 直接读取传入的列表 (之后添加的 Fragment 也会显示)
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> list;

	public FragmentAdapter(FragmentManager fm, List<BaseFragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
