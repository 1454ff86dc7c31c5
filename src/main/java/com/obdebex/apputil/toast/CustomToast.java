/*
 * Builds a message view from a layout, puts the text into its android.R.id.message TextView and
 * hands it to the TostHandler singleton, which shows queued messages one at a time. The display
 * time comes from the Position passed in. The visible flag decides how the handler shows and hides
 * the view: either attached to and removed from the WindowManager, or only switched in visibility.
 */
package com.obdebex.apputil.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdebex.R;

/**
 * 通过悬浮窗口排队显示的自定义提示消息。
 */
public class CustomToast {
	/**
	 * The three presets share a 3000 ms delay and differ only in their color value.
	 */
	public static final Position POSITION_FIRST = new Position(3000,
			-1429471232);
	public static final Position POSITION_SECOND = new Position(3000,
			-1426094080);
	public static final Position POSITION_THIRD = new Position(3000,
			-1436116736);
	private int delayMillis = 3000;
	private final Context context;
	private ViewGroup.LayoutParams layoutParams;
	private boolean visible;
	private View view;

	public CustomToast(Context context) {
		this.context = context;
	}

	public static CustomToast getInstance(Context context,
			CharSequence text, Position position) {
		return getInstance(context, text, position, R.layout.app_toast);
	}

	public static CustomToast getInstance(Context context,
			CharSequence text, Position position, int layout) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService("layout_inflater");
		// The view is inflated with no parent and visible set to true, so the handler adds it as
		// its own window.
		return getInstance(context, text, position, inflate.inflate(layout,
				null), true);
	}

	private static CustomToast getInstance(Context context,
			CharSequence text, Position position, View view, boolean visible) {
		CustomToast result = new CustomToast(context);
		// The layout must contain a TextView with id android.R.id.message; otherwise tv is null
		// and setText throws.
		TextView tv = (TextView) view.findViewById(android.R.id.message);
		tv.setText(text);
		result.view = view;
		result.delayMillis = Position.getDelayMillis(position);
		result.visible = visible;
		return result;
	}

	public static void showWin() {
		TostHandler.getInstance().showTopByWin();
	}

	public void show() {
		TostHandler.getInstance().show(this);
	}

	public void setMessage(int resourceId) {
		setMessage(this.context.getText(resourceId));
	}

	public void setMessage(CharSequence text) {
		if (this.view == null) {
			throw new RuntimeException(
					"This AppMsg was not created with AppMsg.makeText()");
		}
		TextView tv = (TextView) this.view.findViewById(android.R.id.message);
		if (tv == null) {
			throw new RuntimeException(
					"This AppMsg was not created with AppMsg.makeText()");
		}
		tv.setText(text);
	}

	public boolean isVisible() {
		// Window-mode messages count as shown while attached to a parent; other messages count as
		// shown according to their View visibility.
		if (this.visible) {
			return (this.view != null) && (this.view.getParent() != null);
		}
		return this.view.getVisibility() == View.VISIBLE;
	}

	public View getView() {
		return this.view;
	}

	public int getDelayMillis() {
		return this.delayMillis;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		if (this.layoutParams == null) {
			// -2 is WRAP_CONTENT for both width and height; the params are built once, on the
			// first request.
			this.layoutParams = new ViewGroup.LayoutParams(-2, -2);
		}
		return this.layoutParams;
	}

	public boolean getVisible() {
		return this.visible;
	}

	public Context getContext() {
		return this.context;
	}
}
