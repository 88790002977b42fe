/*
 * Backs the home banner ViewPager with a fixed set of ImageViews that repeat endlessly: getCount
 * reports a huge page count, and instantiateItem maps each page back onto the list by remainder,
 * moving the shared view into place.
 */
package com.quaronia.hangjia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图适配器: 页数无限, 第 position 页显示 list.get(position % list.size())
 */
public class HomeVPAdapter extends PagerAdapter {

	private List<ImageView> list;

	public HomeVPAdapter(Context ctx, List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list yields zero pages, which also keeps instantiateItem from taking a
		// remainder by zero.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three images, page 7 shows list.get(7 % 3), the second image.
		ImageView iv = list.get(position % list.size());
		// 同一张图片会被多个位置复用, 先从原来的位置移除
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片可能已被别的位置使用, 这里不移除, 由 instantiateItem 移动
	}
}
