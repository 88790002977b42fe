// Replacement for xUtils 2.x (not served): displays an image address in a view, handed on to Universal-Image-Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
	}

	public void display(View container, String uri) {
		if (container instanceof ImageView && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(uri, new ImageViewAware((ImageView) container));
		}
	}
}
