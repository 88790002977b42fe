// Stand-in for the Baidu map SDK (not served; a map service): place suggestions answered by the platform
// Geocoder (the one SDKInitializer set up), delivered on the main thread.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(final SuggestionSearchOption option) {
		if (TextUtils.isEmpty(option.keyword)) {
			deliver(null);
			return true;
		}
		String city = option.city == null ? "" : option.city;
		try {
			SDKInitializer.getGeocoder().getFromLocationName(city + option.keyword, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
					for (Address address : found) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = address.getFeatureName() != null ? address.getFeatureName()
								: address.getAddressLine(0);
						infos.add(info);
					}
					deliver(infos);
				}

				@Override
				public void onError(String message) {
					deliver(null);
				}
			});
		} catch (Exception e) {
			deliver(null);
		}
		return true;
	}

	private void deliver(final List<SuggestionResult.SuggestionInfo> infos) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(new SuggestionResult(infos));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
