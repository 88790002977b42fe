/*
 * Shows a grid of ten city names and returns the tapped city's index to the caller. MyGridAdapter
 * builds one cell per entry of the city array. For the first six positions, the click listener
 * toasts the name, puts the index as a string under "COMMENT_RESULT", sets result code 101 and
 * finishes. Any other position only shows a "no data yet" toast, and the screen stays open.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronia.hangjia.R;

/**
 * 城市选择界面
 *
 */
public class LocationAty extends Activity {
	private GridView aty_location_gd;
	/**
	 * This is the result code the caller must check in onActivityResult before reading the chosen
	 * index.
	 */
	final int RESULT_CODE = 101;
	private TextView aty_location_item_city;
	/**
	 * Callers receive the index into this array, not the name, so reordering it changes what every
	 * caller gets back.
	 */
	private String[] city={"北京","上海","深圳","郑州","信阳","香港","开封","澳门","南京","武汉"};
	private MyGridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_location);
		aty_location_gd = (GridView) findViewById(R.id.aty_location_gd);
		aty_location_gd.setOnItemClickListener(gridListener);
		adapter = new MyGridAdapter();
		aty_location_gd.setAdapter(adapter);
		
	}
	/**
	 * Cases 0 to 5 are identical apart from the index; for example, tapping the second cell toasts
	 * its city and returns "1" with result code 101.
	 */
	private OnItemClickListener gridListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case 0:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent0 = new Intent();
				intent0.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent0); 
				LocationAty.this.finish();
				break;
			case 1:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent1 = new Intent();
				intent1.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent1); 
				LocationAty.this.finish();
				break;			
			case 2:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent2 = new Intent();
				intent2.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent2); 
				LocationAty.this.finish();
				break;
			case 3:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent3 = new Intent();
				intent3.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent3); 
				LocationAty.this.finish();
				break;
			case 4:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent4 = new Intent();
				intent4.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent4); 
				LocationAty.this.finish();
				break;
			case 5:
				Toast.makeText(getBaseContext(), "选择" + city[position], Toast.LENGTH_SHORT)
				.show();
				Intent intent5 = new Intent();
				intent5.putExtra("COMMENT_RESULT", position+"");
				setResult(RESULT_CODE, intent5); 
				LocationAty.this.finish();
				break;
			
			// Positions 6 to 9, the last four cities in the array, land here.
			default:
				Toast.makeText(LocationAty.this, "暂时没有数据，敬请期待", Toast.LENGTH_SHORT).show();
				break;
			}
		
		}
	};
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return city.length;
		}

		@Override
		public Object getItem(int position) {
			// The grid and the click listener work from position alone, so no item object is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled cell is reused as is and only a missing one is inflated; the text is
			// reset every time, so a reused cell never keeps its old city.
			if(convertView==null){
				convertView = View.inflate(LocationAty.this, R.layout.item_aty_location, null);
			}
			// The field is overwritten for every cell bound, so it holds only the most recently
			// bound TextView.
			aty_location_item_city = (TextView) convertView.findViewById(R.id.aty_location_item_city);
			aty_location_item_city.setText(city[position]);
			
			return convertView;
		}
		
	}
	
}
