/*
 * Holds two static helpers: one reports whether external storage is mounted, and the other reads
 * the app's version name from the package manager.
 */
package com.quaronia.hangjia.utilis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * 工具类
 */
public class Tools {

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用的版本名, 取不到时返回 ""
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
