/*
 * Draws an ImageView's content inside a rounded rectangle covering the whole view. onSizeChanged
 * rebuilds the clip path for the new size, and onDraw clips the canvas to that path before the
 * image is drawn.
 */
package com.quaronia.hangjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.widget.ImageView;

/**
 * 圆角ImageView：绘制前按控件大小裁剪出圆角矩形
 */
public class CustomRoundImageView3 extends ImageView {

	private final Path mPath = new Path();
	/**
	 * Corner radius in pixels, 8dp scaled by density: 16px at density 2.0.
	 */
	private final float mRadius;

	public CustomRoundImageView3(Context context) {
		super(context);
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
		// 4.3 以前硬件加速不支持 clipPath
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
