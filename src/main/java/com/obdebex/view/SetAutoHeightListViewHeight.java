/*
 * Sets a ListView's layout height to the sum of its rows' measured heights plus the dividers
 * between them, so the list shows in full inside a scroll container.
 */
package com.obdebex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按全部条目的高度设置ListView的高度（嵌在ScrollView中使用）
 */
public class SetAutoHeightListViewHeight {

	public void setHegiht(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Passing 0 for both specs means UNSPECIFIED, so each freshly inflated row reports its
			// natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers; an empty adapter gives height 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
