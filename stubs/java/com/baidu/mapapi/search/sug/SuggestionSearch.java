// Stand-in for the Baidu map SDK (not served; a map service): place suggestions answered by the platform
// Geocoder on a background thread, delivered on the main thread.
package com.baidu.mapapi.search.sug;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
				try {
					String city = option.city == null ? "" : option.city;
					List<Address> found = new Geocoder(ActivityThread.currentApplication())
							.getFromLocationName(city + option.keyword, 10);
					for (Address address : found) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = address.getFeatureName() != null ? address.getFeatureName()
								: address.getAddressLine(0);
						infos.add(info);
					}
				} catch (Exception e) {
					infos = null;
				}
				deliver(infos);
			}
		}).start();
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
