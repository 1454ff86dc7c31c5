/* Replacement for the shizhefei ViewPagerIndicator library (OnTransitionTextListener): gives the text of the selected tab and of the others their own colour and size (sp). */
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OnTransitionTextListener {
	private int selectColor = 0xff000000;
	private int unSelectColor = 0xff888888;
	private float selectSize = -1;
	private float unSelectSize = -1;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	/** 选中/未选中时改变标签里文字的颜色和大小 */
	public void onTransition(View tab, boolean selected) {
		// Only the two end states are set, while the library blends colour and size between tabs
		// by how far the pager has scrolled.
		TextView text = findText(tab);
		if (text == null) {
			return;
		}
		text.setTextColor(selected ? selectColor : unSelectColor);
		float size = selected ? selectSize : unSelectSize;
		if (size > 0) {
			text.setTextSize(size);
		}
	}

	private TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView text = findText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
