/*
 * Draws a fixed 260-degree background arc starting at 140 degrees, a progress arc over it whose
 * sweep is the progress value in degrees, and optionally a dot at the progress end. Each setter
 * stores its value and invalidates. setDiameter also requests layout, because onMeasure sizes the
 * view from the diameter plus padding.
 */
package com.obdebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弧形进度条：底弧260度，进度以度数计（0～260），可在进度末端画一个小圆
 */
public class ArcProgressbar extends View {

	private static final int MAX_ANGLE = 260;
	private static final int START_ANGLE = 140;

	private int progress = 0;
	private int diameter = 200;
	private boolean showMoveCircle = true;
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArcProgressbar(Context context) {
		super(context);
		init();
	}

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float stroke = 8 * getResources().getDisplayMetrics().density;
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(stroke);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		bgPaint.setColor(Color.parseColor("#E5E5E5"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#FF6A8B"));
		circlePaint.setColor(Color.parseColor("#FF6A8B"));
	}

	/**
	 * 设置进度（度数，超过260按260）
	 */
	public void addProgress(int progress) {
		// Progress is an angle, not a percentage, and is clamped into 0..260; for example 300
		// becomes 260 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX_ANGLE));
		invalidate();
	}

	public void setShowMoveCircle(boolean showMoveCircle) {
		this.showMoveCircle = showMoveCircle;
		invalidate();
	}

	/**
	 * 设置圆环直径（像素）
	 */
	public void setDiameter(int diameter) {
		this.diameter = diameter;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both width and height use the horizontal padding, and resolveSize then applies the
		// parent's limits; a diameter of 200 with 10px side padding asks for 220 by 220.
		int size = diameter + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = bgPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The square is centered in the longer dimension. The oval is inset by one stroke width on
		// each side so the round-capped stroke stays inside the view.
		float left = (getWidth() - size) / 2 + stroke;
		float top = (getHeight() - size) / 2 + stroke;
		RectF oval = new RectF(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawArc(oval, START_ANGLE, MAX_ANGLE, false, bgPaint);
		if (progress > 0) {
			canvas.drawArc(oval, START_ANGLE, progress, false, progressPaint);
		}
		if (showMoveCircle) {
			// Canvas angles grow clockwise from the positive x-axis, so cos and sin of 140 plus
			// progress land on the arc's end. With progress 0 the dot sits at the lower-left start
			// of the arc.
			double angle = Math.toRadians(START_ANGLE + progress);
			float cx = (float) (oval.centerX() + oval.width() / 2 * Math.cos(angle));
			float cy = (float) (oval.centerY() + oval.height() / 2 * Math.sin(angle));
			canvas.drawCircle(cx, cy, stroke, circlePaint);
		}
	}
}
