/*
 * Wraps a view created by the subclass in a vertical LinearLayout and turns vertical drags into
 * refresh callbacks. onInterceptTouchEvent records where the touch went down and takes over a move
 * once it passes the touch slop in a direction the subclass reports as ready. onTouchEvent then
 * fires the pull-down or pull-up callback when the gesture ends. mRefreshing blocks further
 * callbacks until onRefreshComplete is called.
 */
package com.obdebex.overridecomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉/上拉刷新容器：子类创建可刷新的视图，并判断何时可以下拉或上拉
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private final int mTouchSlop;
	private float mDownY;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		// Minimum drag distance, in pixels, before a move counts as a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Called from this constructor, so the subclass's createRefreshableView runs before that
		// subclass's own field initializers.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成（页面加载完）后调用
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive dy means a downward drag. For example, down at 100 and a move to 140
			// gives dy 40, which intercepts only if 40 exceeds the slop and isReadyForPullDown
			// returns true.
			float dy = event.getY() - mDownY;
			if (!mRefreshing && Math.abs(dy) > mTouchSlop
					&& (dy > 0 ? isReadyForPullDown() : isReadyForPullUp())) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cancel is handled like up, so a cancelled drag past the slop also fires a callback.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			float dy = event.getY() - mDownY;
			if (!mRefreshing && mOnRefreshListener != null && Math.abs(dy) > mTouchSlop) {
				// Set before calling out, so no further callback fires until onRefreshComplete.
				mRefreshing = true;
				if (dy > 0) {
					mOnRefreshListener.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			}
		}
		// The event is always consumed.
		return true;
	}
}
