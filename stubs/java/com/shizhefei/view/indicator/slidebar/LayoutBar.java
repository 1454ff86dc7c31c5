/* Replacement for the shizhefei ViewPagerIndicator library (LayoutBar): a ScrollBar drawn from a layout resource, as wide as the layout says (or as the tab when it says match_parent). */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutBar implements ScrollBar {
	private final View view;
	private final Gravity gravity;

	public LayoutBar(Context context, int layoutId, Gravity gravity) {
		// 借一个父布局解析，保留布局文件里的宽高
		this.view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
		this.gravity = gravity;
	}

	@Override
	public View getSlideView() {
		return view;
	}

	@Override
	public Gravity getGravity() {
		return gravity;
	}
}
