/*
 * A ViewPager whose finger swiping can be switched off. When the flag is false, both intercepting
 * and handling touches return false, so child views still get their touches and pages change only
 * through code such as setCurrentItem.
 */
package com.obdebex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指左右滑动翻页的ViewPager
 */
public class CusViewpager extends ViewPager {

	private boolean isCanScroll = true;

	public CusViewpager(Context context) {
		super(context);
	}

	public CusViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false时不响应滑动，只能由代码切换页面
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
