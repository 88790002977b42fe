/*
 * Shows an expert's profile passed in through the launching Intent as a serialized ExpertBean: a
 * header with the avatar, three counts and the nickname, and a list pairing fixed labels with
 * profile fields. initData copies the bean's fields into the item list, which MyListAdapter reads
 * by position, so item and type must stay aligned index for index. The edit view sends the bean to
 * HJAlterAty for a result, and onActivityResult overwrites the non-empty fields in item and
 * refreshes the list. Leaving by the back view or the back key returns the current bean to the
 * caller with result code 101.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.ExpertBean;

import java.util.ArrayList;
import java.util.List;

public class HJPersonAty extends Activity implements View.OnClickListener {
	@ViewInject(R.id.aty_hjperson_tv_bianji)
	private TextView aty_hjperson_tv_bianji;
	@ViewInject(R.id.aty_hjpserson_listview)
	private ListView aty_hjpserson_listview;
	@ViewInject(R.id.aty_hjperson_beiyuejian)
	private TextView aty_hjperson_beiyuejian;
	@ViewInject(R.id.aty_hjperson_yuejian)
	private TextView aty_hjperson_yuejian;
	@ViewInject(R.id.aty_hjperson_comment)
	private TextView aty_hjperson_comment;
	@ViewInject(R.id.aty_hjperson_phonenum)
	private TextView aty_hjperson_phonenum;
	@ViewInject(R.id.aty_hjpserson_back)
	private LinearLayout aty_hjpserson_back;

	private MyListAdapter adapter;
	private List<String> item = new ArrayList<String>();

	/**
	 * Row labels; their count of five sets the number of list rows, so only item entries 0 to 4
	 * are displayed.
	 */
	private String[] type = new String[] { "姓名", "性别", "年龄层", "城市", "活动区域" };
	/**
	 * Code sent back to the caller on exit, and also the only result code from HJAlterAty that
	 * onActivityResult applies.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	@ViewInject(R.id.aty_hjperson_imagerview)
	private ImageView aty_hjperson_imagerview;
	private ExpertBean expertBean;
	private BitmapUtils bitmapUtils;
	/**
	 * Avatar options: cached in memory and on disk, and decoded as RGB_565, which uses two bytes
	 * per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_setting_hjperson);
		bitmapUtils = new BitmapUtils(getBaseContext());
		// The back and edit views are looked up here and given listeners before ViewUtils.inject
		// fills the other @ViewInject fields.
		aty_hjpserson_back = (LinearLayout) findViewById(R.id.aty_hjpserson_back);
		aty_hjpserson_back.setOnClickListener(this);
		aty_hjperson_tv_bianji = (TextView) findViewById(R.id.aty_hjperson_tv_bianji);
		aty_hjperson_tv_bianji.setOnClickListener(this);
		// inject must run before initData, because initData writes into the injected text views
		// and list.
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * <p>
	 * 拿到专家信息的页面的数据
	 * </p>
	 */
	public void initData() {
		// Requires an "expertBean" extra; without it expertBean is null and the next line throws.
		expertBean = (ExpertBean) getIntent().getSerializableExtra("expertBean");
		// An empty image address leaves the layout's default image in place.
		if (!TextUtils.isEmpty(expertBean.imgaddr)) {
			ImageLoader.getInstance().displayImage(expertBean.imgaddr, aty_hjperson_imagerview, options);
		}
		// Prefixing an empty string turns each count into text whatever its type before it reaches
		// setText.
		aty_hjperson_beiyuejian.setText("" + expertBean.nmomoed);
		aty_hjperson_yuejian.setText("" + expertBean.nmomo);
		aty_hjperson_comment.setText("" + expertBean.ncomment);
		aty_hjperson_phonenum.setText(expertBean.nickname);
		// Order matters: index 0 (nickname) through index 4 (region) line up with the labels in
		// type, while freetime lands at index 5, beyond getCount, so the list never shows it.
		item.add(expertBean.nickname);
		item.add(expertBean.gender);
		item.add(expertBean.ages);
		item.add(expertBean.residecity);
		item.add(expertBean.region);
		item.add(expertBean.freetime);
		adapter = new MyListAdapter();
		aty_hjpserson_listview.setAdapter(adapter);
	}
	private class ViewHolder {
		private TextView item_aty_person_type;
		private TextView item_aty_person_name;
	}
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count comes from the label array, not from item, so item must hold at least
			// five entries or item.get throws.
			return type.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			View view;
			// A row is inflated only when no recycled view is offered; a recycled view carries its
			// ViewHolder as its tag.
			if (convertView == null) {
				view = View.inflate(getBaseContext(),
				                    R.layout.item_aty_hjperson,
				                    null);
				vh = new ViewHolder();
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			// The children are looked up again on every call, recycled rows included.
			vh.item_aty_person_type = (TextView) view
			                          .findViewById(R.id.item_aty_person_type);
			vh.item_aty_person_name = (TextView) view
			                          .findViewById(R.id.item_aty_person_name);
			vh.item_aty_person_type.setText(type[position]);
			vh.item_aty_person_name.setText(item.get(position));
			return view;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_hjpserson_back:
			Intent intent = new Intent();
			intent.putExtra("expertBean", expertBean);
			// Hands back the bean, possibly edited, so the caller can refresh its own copy.
			setResult(RESULT_CODE, intent);
			finish();
			break;
		case R.id.aty_hjperson_tv_bianji:
			Intent intent1 = new Intent(this, HJAlterAty.class);
			intent1.putExtra("expertBean", expertBean);
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down of a held back key; the result
		// returned is the same as from the back view.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("expertBean", expertBean);
			setResult(RESULT_CODE, intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode,
	                             int resultCode,
	                             Intent data) {
		// Only a reply from HJAlterAty carrying code 101 is applied; any other result leaves the
		// screen unchanged.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CODE) {
				expertBean = (ExpertBean) data
				             .getSerializableExtra("expertBean");
				// Empty fields keep the value already shown. For example, a reply with gender ""
				// leaves item[1] as before. Indexes 0 to 4 match the labels in type.
				if (!TextUtils.isEmpty(expertBean.nickname)) {
					item.set(0, expertBean.nickname);
				}
				if (!TextUtils.isEmpty(expertBean.gender)) {
					item.set(1, expertBean.gender);
				}
				if (!TextUtils.isEmpty(expertBean.ages)) {
					item.set(2, expertBean.ages);
				}
				if (!TextUtils.isEmpty(expertBean.residecity)) {
					item.set(3, expertBean.residecity);
				}
				if (!TextUtils.isEmpty(expertBean.region)) {
					item.set(4, expertBean.region);
				}
				// Unlike initData, this reloads the image without checking imgaddr for emptiness.
				ImageLoader.getInstance().displayImage(expertBean.imgaddr, aty_hjperson_imagerview, options);
				// Redraws the visible rows from the updated item entries.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
