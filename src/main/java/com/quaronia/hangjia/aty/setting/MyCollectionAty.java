/*
 * Shows the aty_mycollection layout for the collection screen and does nothing else.
 */
package com.quaronia.hangjia.aty.setting;

import android.app.Activity;
import android.os.Bundle;

import com.quaronia.hangjia.R;

/**我的收藏页面*/
public class MyCollectionAty extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_mycollection);
	}
}
