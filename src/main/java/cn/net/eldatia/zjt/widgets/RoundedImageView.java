/*
 * ImageView that clips every draw to a rounded-rectangle path covering the whole view, using the
 * radii held in cornerRadii. The radii are 12 dp, converted to pixels with DensityUtil once when
 * the view is created.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.net.eldatia.zjt.utils.DensityUtil;

public class RoundedImageView extends ImageView {

	// only the two top corners are rounded
	private float[] cornerRadii = new float[]{
			DensityUtil.dip2px(getContext(), 12.0F), DensityUtil.dip2px(getContext(), 12.0F),
			DensityUtil.dip2px(getContext(), 12.0F), DensityUtil.dip2px(getContext(), 12.0F),
			0, 0,
			0, 0
	};

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		// addRoundRect reads the array as x/y radius pairs for top-left, top-right, bottom-right
		// and bottom-left, so the trailing zeros make the bottom corners square.
		path.addRoundRect(new RectF(0, 0, w, h), cornerRadii, Path.Direction.CW);
		// Clipping before super.onDraw trims only the image; the background is drawn before
		// onDraw, so it is not clipped.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
