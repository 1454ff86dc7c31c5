/*
 * A vertical LinearLayout whose children are rebuilt from a list of appointments on each call to
 * init. Each entry becomes one TextView row that joins the entry's non-null fields with two
 * spaces, matches the parent's width and wraps its height.
 */
package com.obdebex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.List;

/**
 * 门店时段下的预约列表：每条预约一行（美疗师、客户、项目、时段），随内容撑开高度
 */
public class StoreTimeSubListView extends LinearLayout {

	public StoreTimeSubListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public StoreTimeSubListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void init(List<BeautyAppointInfoVO> list) {
		// Old rows are removed first, so a null list leaves the layout empty.
		removeAllViews();
		if (list == null) {
			return;
		}
		// 6dp of padding converted to pixels.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		for (BeautyAppointInfoVO vo : list) {
			TextView text = new TextView(getContext());
			text.setTextColor(Color.parseColor("#333333"));
			text.setPadding(padding, padding, padding, padding);
			StringBuilder sb = new StringBuilder();
			if (vo.beautyname != null) {
				sb.append(vo.beautyname).append("  ");
			}
			if (vo.custname != null) {
				sb.append(vo.custname).append("  ");
			}
			if (vo.item_name != null) {
				sb.append(vo.item_name).append("  ");
			}
			if (vo.usetime != null) {
				sb.append(vo.usetime);
			}
			// trim removes the trailing spaces when usetime is null. An entry with every field
			// null still adds an empty row.
			text.setText(sb.toString().trim());
			addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
