/*
 * Shared constants: a five-entry float table and three coordinate-type names passed as plain
 * strings.
 */
package com.quaronia.hangjia.baidu.location.service;

public class Utils {

	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };

	public static final String CoorType_GCJ02 = "gcj02"; // 加密国测局坐标
	public static final String CoorType_BD09MC = "bd09"; // 百度墨卡托坐标
	public static final String CoorType_BD09LL = "bd09ll"; // 默认百度经纬度坐标

}
