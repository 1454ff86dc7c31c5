/*
 * Supplies a MyWebView as the scrollable child of the pull-to-refresh base and tells the base when
 * a pull may start: a pull down only at the top of the page, and a pull up only once the scroll
 * reaches the bottom of the scaled content.
 */
package com.obdebex.overridecomponent;

import android.content.Context;
import android.util.AttributeSet;

import com.obdebex.webviewclient.MyWebView;

public class PullToRefreshWebView extends PullToRefreshBase<MyWebView> {

	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
		  return new MyWebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// For example, content height 1000 at scale 1.5 floors to 1500 px, so an 800 px tall view
		// is ready for a pull up from scrollY 700.
		float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight()
				* mRefreshableView.getScale());
		return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
	}
}
