/*
 * Replacement for the BadgeView library (com.jauker.widget.BadgeView): a small round count badge
 * drawn over the top right corner of a target view. setTargetView puts the target and the badge
 * into one FrameLayout in the target's place; a new badge on the same target replaces the old one.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int h = dip(5), v = dip(1);
		setPadding(h, v, h, v);
		setBackground(9, Color.RED);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(lp);
	}

	/** 圆角背景，dipRadius 为圆角半径(dp) */
	public void setBackground(int dipRadius, int badgeColor) {
		float r = dip(dipRadius);
		float[] radii = new float[8];
		Arrays.fill(radii, r);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
		bg.getPaint().setColor(badgeColor);
		setBackgroundDrawable(bg);
	}

	/**
	 * A count of 0 is shown as "0" here, while the library's BadgeView by default hides itself
	 * when its text is null or "0".
	 */
	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout box;
		if (parent instanceof BadgeBox) {
			box = (BadgeBox) parent;
			for (int i = box.getChildCount() - 1; i >= 0; i--) {
				if (box.getChildAt(i) instanceof BadgeView) {
					box.removeViewAt(i);
				}
			}
		} else {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			box = new BadgeBox(getContext());
			box.setId(View.NO_ID);
			parent.addView(box, index, lp);
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		box.addView(this);
	}

	private int dip(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 目标视图和角标的容器 */
	private static class BadgeBox extends FrameLayout {
		BadgeBox(Context context) {
			super(context);
		}
	}
}
