/*
 * Loads the full category list into a grid and opens a category's subcategories when a cell is
 * tapped. initData posts to the all-categories endpoint; on success parseData fills sortList, and
 * then the click listener and MyGridAdapter are attached to the grid. A tap posts that category's
 * id as parentid. A non-empty subcategory answer starts SportsAty with the category title, the id,
 * the coordinates from setArguments and the subcategory list; an empty answer shows a toast. The
 * adapter and the listener both read sortList, so they agree on positions.
 */
package com.quaronia.hangjia.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.SportsAty;
import com.quaronia.hangjia.bean.CareCate;
import com.quaronia.hangjia.bean.SortBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SortPager extends BasePager {

	private GridView pager_short_gd;
	private TextView tiem_pager_short_city;
	public BitmapUtils bitmapUtils;
	private MyGridAdapter adapter;
	private ImageView pager_short_no_info;
	private ArrayList<CareCate> subcateList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

        /**
         * Used only to be passed on to SportsAty as strings. They stay 0.0, sent as "0.0", until
         * setArguments is called.
         */
        double latitude;
	double longitude;
	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
             // Copied into a final local so the asynchronous callback can read the tapped
             // position.
             final int nposition = position;
             HttpUtils httpUtils = new HttpUtils();
     		RequestParams params1 = new RequestParams();
     		params1.addQueryStringParameter("parentid", sortList.get(position).id);
     		httpUtils.send(HttpRequest.HttpMethod.POST,
     				"https://www.server.example:8080/hjIf/carecate/subcares.do", params1,
     				new RequestCallBack<String>() {

     					@Override
     					public void onSuccess(
     							ResponseInfo<String> responseInfo) {
     						String json = responseInfo.result;

     						Gson gson = new Gson();
     						Type typeMy = new TypeToken<ArrayList<CareCate>>() {
     						}.getType();
     						// A null parse result from an empty body and an empty array both fall
     						// through to the toast branch.
     						subcateList  = gson
     								.fromJson(json, typeMy);
     						if(subcateList!= null && subcateList.size() != 0){
     							Intent intent = new Intent();
         				        Bundle b = new Bundle();
     				        	intent.setClass(ctx, SportsAty.class);
     				        	b.putString("stotal", sortList.get(nposition).title);
     				        	b.putString("parentid", sortList.get(nposition).id);
     				        	b.putString("latitude", ""+latitude);
     				        	b.putString("longitude", ""+longitude);
     				        	// ArrayList implements Serializable, which lets the whole list
     				        	// travel in the Bundle under one key.
     				        	b.putSerializable("subcateList", subcateList);
     				        	intent.putExtras(b);
     				        	ctx.startActivity(intent);
     						}else {
     							Toast.makeText(ctx, "没有子类", Toast.LENGTH_SHORT).show();
     						}
     					}
     					@Override
     					public void onFailure(HttpException arg0, String arg1) {
     					}
     				});

		}
	};
	private List<SortBean> sortList = new ArrayList<SortBean>();

	public SortPager(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		bitmapUtils = new BitmapUtils(ctx.getApplicationContext());

		View view = View.inflate(ctx, R.layout.pager_short, null);
		pager_short_gd = (GridView) view.findViewById(R.id.pager_short_gd);
		pager_short_no_info = (ImageView) view
				.findViewById(R.id.pager_short_no_info);

		return view;
	}

	@Override
	public void initData() {
              visiServer();
	}
	
	public void visiServer() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.server.example:8080/hjIf/util/allcares.do", null,
				new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                                 pager_short_no_info.setVisibility(View.VISIBLE);
                    }
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						parseData(json);
						// The listener is attached only after sortList is filled. On a failed load
						// no listener is set, so taps do nothing.
						pager_short_gd.setOnItemClickListener(gridListener);
						adapter = new MyGridAdapter();
						pager_short_gd.setAdapter(adapter);
					}
				});
	}
	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	private void parseData(String json) {
		// Parses the body as a JSON array of SortBean. After this method returns, sortList is
		// never null, so getCount always has a list to size.
		Gson gson = new Gson();
		Type typeMy = new TypeToken<ArrayList<SortBean>>() {
		}.getType();
		try {
			sortList = gson.fromJson(json, typeMy);
		} catch (JsonSyntaxException e) {
			// 回答不是 JSON: 与请求失败一样
			sortList = null;
			pager_short_no_info.setVisibility(View.VISIBLE);
		}
		// 空的回答: 没有分类
		if (sortList == null) {
			sortList = new ArrayList<SortBean>();
		}
	}
           /**
            * Stores the coordinates copied into the SportsAty extras. It must be called before a
            * tap for them to be sent.
            */
           public void setArguments(double latitude,double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	/**
	 * Binds sortList by position. getItem returns null, and child views are looked up on every
	 * call because no holder is kept.
	 */
	private class MyGridAdapter extends BaseAdapter {

		public int getCount() {
			return sortList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if (convertView == null) {
				view = View.inflate(ctx, R.layout.item_pager_short, null);
			} else {
				view = convertView;
			}
			ImageView iv_grid_item = (ImageView) view
					.findViewById(R.id.item_sort_pager_pic);
			String imageUrl = sortList.get(position).imgaddr;

			// The loader is handed the cell's ImageView on every bind, so a recycled cell is
			// pointed at the new URL.
			ImageLoader.getInstance().displayImage(imageUrl, iv_grid_item,
					options);

			// The field is reassigned for each bound cell, so once binding finishes it refers only
			// to the last cell bound.
			tiem_pager_short_city = (TextView) view
					.findViewById(R.id.tiem_pager_short_city);
			tiem_pager_short_city.setText(sortList.get(position).title);
			return view;

		}
	}
}
