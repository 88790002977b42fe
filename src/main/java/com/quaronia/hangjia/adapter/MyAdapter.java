/*
 * Binds interest items to the rows of a Gallery. getView inflates a row only when no recycled view
 * is given, caches its image, title and check box in a ViewHolder stored as the view's tag, and
 * then fills them from the ConcernDownBean at that position. Images are loaded through the
 * BitmapUtils passed in by the caller.
 */
package com.quaronia.hangjia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.ConcernDownBean;

import java.util.List;

/**
 * 关注点 Gallery 的适配器: 图片, 名称和选中状态
 */
public class MyAdapter extends BaseAdapter {

	private Context ctx;
	private BitmapUtils utils;
	private List<ConcernDownBean> list;

	public MyAdapter(Context ctx, BitmapUtils utils, List<ConcernDownBean> list) {
		this.ctx = ctx;
		this.utils = utils;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its child views looked up; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.util_item_concern, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.util_item_concern_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.util_item_concern_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.util_item_concern_cb);
			// 点击条目时由 Activity 通过 getTag() 取得 holder 切换选中状态
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConcernDownBean bean = list.get(position);
		utils.display(holder.iv, bean.imgaddr);
		holder.tv.setText(bean.title);
		// Set on every bind, so a recycled row never keeps the previous item's check state.
		holder.cb.setChecked(bean.checked);
		return convertView;
	}

	/**
	 * Static and public so the hosting screen can cast the row tag to it and reach the check box.
	 */
	public static class ViewHolder {
		ImageView iv;
		TextView tv;
		public CheckBox cb;
	}
}
