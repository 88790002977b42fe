// Stand-in for the Baidu map SDK (not served; a map service): sets up the one platform Geocoder of the application
// that the location and suggestion stand-ins ask, as the SDK's own search service is one for the application.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

	private static Geocoder geocoder;

	public static void initialize(Context context) {
		geocoder = new Geocoder(context);
	}

	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
