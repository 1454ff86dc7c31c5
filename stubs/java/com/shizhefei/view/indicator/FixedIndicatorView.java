/*
 * Replacement for the shizhefei ViewPagerIndicator library (FixedIndicatorView): a row of tabs of
 * equal width; the selected tab is marked by its ScrollBar and its text styled by the
 * OnTransitionTextListener. IndicatorViewPager fills it and ties it to a ViewPager.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout {

	interface OnTabClickListener {
		void onTabClick(int position);
	}

	private ScrollBar scrollBar;
	private OnTransitionTextListener transition;
	private OnTabClickListener tabClickListener;
	private int current;

	public FixedIndicatorView(Context context) {
		this(context, null);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	public void setOnTransitionListener(OnTransitionTextListener transition) {
		this.transition = transition;
		select(current);
	}

	void setOnTabClickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

	/** 按适配器重建标签，旧标签视图交给 getViewForTab 复用 */
	void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = adapter.getViewForTab(i, i < old.size() ? old.get(i) : null, this);
			if (tab.getParent() != null) {
				((ViewGroup) tab.getParent()).removeView(tab);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					if (tabClickListener != null) {
						tabClickListener.onTabClick(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		select(Math.max(0, Math.min(current, count - 1)));
	}

	public int getCurrentItem() {
		return current;
	}

	void select(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == position);
			if (transition != null) {
				transition.onTransition(tab, i == position);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (scrollBar == null || current >= getChildCount()) {
			return;
		}
		View tab = getChildAt(current);
		View bar = scrollBar.getSlideView();
		ViewGroup.LayoutParams lp = bar.getLayoutParams();
		int w = lp != null && lp.width > 0 ? lp.width : tab.getWidth();
		int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		bar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		// The bar jumps straight to the selected tab and always sits on its bottom edge, while the
		// library slides it along as the pager scrolls and can also place it by its other
		// ScrollBar gravities.
		canvas.save();
		// BOTTOM_FLOAT：浮在选中标签的底边上
		canvas.translate(tab.getLeft() + (tab.getWidth() - bar.getMeasuredWidth()) / 2f,
				getHeight() - bar.getMeasuredHeight());
		bar.draw(canvas);
		canvas.restore();
	}
}
