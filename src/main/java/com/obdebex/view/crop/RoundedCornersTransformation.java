/*
 * A Picasso Transformation that returns a same-size ARGB copy of the source with rounded corners,
 * inset by margin on every side. Pixels outside the rounded rectangle stay transparent.
 */
package com.obdebex.view.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso图片变换：圆角，radius为圆角半径，margin为四周留白（像素）
 */
public class RoundedCornersTransformation implements Transformation {

	private int radius;
	private int margin;

	public RoundedCornersTransformation(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader maps the source at its own coordinates, so the margin crops the image edges
		// rather than shrinking it.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
		// Recycles the source because a new bitmap is returned, as Picasso's Transformation
		// contract requires.
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// The key includes both parameters, so results with different settings are cached
		// separately.
		return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
	}
}
