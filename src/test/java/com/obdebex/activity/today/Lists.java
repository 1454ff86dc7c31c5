package com.obdebex.activity.today;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** Rows of a list as the adapter binds them, for the today/toker tests. */
public final class Lists {

	private Lists() {
	}

	/** The row whose texts hold text, or null. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (v != null && texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	/** All texts of a view tree, joined by "|". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
