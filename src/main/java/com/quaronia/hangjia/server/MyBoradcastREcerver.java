/*
 * Receives broadcasts but takes no action on any intent delivered to it.
 */
package com.quaronia.hangjia.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBoradcastREcerver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
