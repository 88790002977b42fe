/*
 * Lets the user pick a city and returns it to the caller. onCreate pairs two string arrays into
 * CityItem entries, sorts them with ContactItemComparator and shows them through filter, which
 * rebuilds both showList and the adapter contents from the typed key. A tap returns the tapped
 * name under the extra city with RESULT_OK.
 */
package com.quaronia.hangjia.aty.aty.Ctiy.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.quaronia.hangjia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择：按拼音排序，可输入城市名或拼音筛选，点击返回所选城市（"city"）
 */
public class CityListActivity extends Activity {

	private List<CityItem> cityList = new ArrayList<CityItem>();
	/**
	 * Kept parallel to the adapter's strings, so a clicked position indexes the matching CityItem.
	 */
	private List<CityItem> showList = new ArrayList<CityItem>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_list);
		String[] names = getResources().getStringArray(R.array.act_cities);
		String[] pinyins = getResources().getStringArray(R.array.act_cities_pinyin);
		// Names and pinyin are paired by index, so act_cities_pinyin needs an entry for every city
		// name.
		for (int i = 0; i < names.length; i++) {
			cityList.add(new CityItem(names[i], pinyins[i]));
		}
		Collections.sort(cityList, new ContactItemComparator());

		ListView lv = (ListView) findViewById(R.id.act_city_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv.setAdapter(adapter);
		// An empty key matches every city, since every string contains "", so the full sorted list
		// shows at first.
		filter("");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", showList.get(position).getDisplayInfo());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		((EditText) findViewById(R.id.act_city_filter)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The key is trimmed and lowercased before matching, so " Bei" searches for "bei".
				filter(s.toString().trim().toLowerCase());
			}
		});
	}

	/** 按城市名或拼音开头筛选 */
	private void filter(String key) {
		showList.clear();
		adapter.clear();
		for (CityItem item : cityList) {
			// A city matches when its name contains the key anywhere or its pinyin starts with it.
			// For the key "sh", a pinyin beginning with sh matches, while one that has sh only
			// later does not.
			if (item.getDisplayInfo().contains(key) || item.getItemForIndex().startsWith(key)) {
				showList.add(item);
				adapter.add(item.getDisplayInfo());
			}
		}
	}

	/** 城市：显示城市名，按拼音排序 */
	private static class CityItem implements ContactItemInterface {
		private String name;
		private String pinyin;

		CityItem(String name, String pinyin) {
			this.name = name;
			this.pinyin = pinyin;
		}

		@Override
		public String getDisplayInfo() {
			return name;
		}

		@Override
		public String getItemForIndex() {
			return pinyin;
		}
	}
}
