/*
 * A dialog whose layout is built in code: a spinning ProgressBar above white message text on a
 * translucent dark panel. Touching outside does not dismiss it. The message setters only change
 * the text view, so they work before or after show.
 */
package com.obdebex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈加提示文字
 */
public class WaitDialog extends Dialog {

	private final TextView mMessage;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// ARGB color with alpha 0xCC, about 80 percent opaque black.
		layout.setBackgroundColor(0xCC000000);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(0xFFFFFFFF);
		layout.addView(mMessage);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(int resid) {
		mMessage.setText(resid);
	}

	public void setMessage(String text) {
		mMessage.setText(text);
	}
}
