/*
 * Wraps one Baidu LocationClient. The constructor applies the default option, listeners are added
 * or removed through null-checked calls, and start and stop drive the client. Changing the option
 * stops a running client, so start must be called again afterward.
 */
package com.quaronia.hangjia.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：一个LocationClient，供整个应用使用
 */
public class LocationService {

	private final LocationClient client;
	/**
	 * Created on first request and cached, so every call to getDefaultLocationClientOption returns
	 * the same object.
	 */
	private LocationClientOption mOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	/**
	 * Returns false without registering anything when listener is null.
	 */
	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		// A running client is stopped before the new option is applied and is not restarted here.
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	/**
	 * 默认的定位参数：百度经纬度坐标
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setCoorType(Utils.CoorType_BD09LL);
		}
		return mOption;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
