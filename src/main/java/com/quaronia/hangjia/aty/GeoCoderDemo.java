/*
 * Shows a meeting place as text: reads the bundle extra address_bundle, fills the venue name,
 * meeting address, user location and coordinates into four TextViews, and closes on the back
 * button.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaronia.hangjia.R;

/**
 * 地址界面：地图服务不可用，以文字显示约见地点和用户位置
 */
public class GeoCoderDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_geocoder);
		// The Intent must carry address_bundle, because every field below is read from it. Missing
		// lat or lng keys show as 0.0, since Bundle.getDouble defaults to zero, and a missing
		// location_address shows as empty.
		Bundle b = getIntent().getBundleExtra("address_bundle");
		((TextView) findViewById(R.id.act_geocoder_name)).setText(b.getString("stadium_name"));
		((TextView) findViewById(R.id.act_geocoder_appointment)).setText("约见地点：" + b.getString("appointment_address"));
		// 用户所在地址只有场馆详情传入
		String location = b.getString("location_address");
		((TextView) findViewById(R.id.act_geocoder_location)).setText("我的位置：" + (location == null ? "" : location));
		((TextView) findViewById(R.id.act_geocoder_latlng)).setText("纬度：" + b.getDouble("lat") + "  经度：" + b.getDouble("lng"));
		findViewById(R.id.act_geocoder_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
