package com.obdebex.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 头部（位置0）下拉超过其内容高度后松开即刷新；底部“查看更多”点击、上拉松开或滑到底部停下即加载更多。
 * 刷新、加载结束时由调用方调用stopRefresh、stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离按此比例换算为头部高度 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	private TextView mHeaderHintText;
	private TextView mHeaderTimeText;
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHintText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	private boolean mPullingUp = false;
	private float mLastY = -1;
	private String mRefreshTime;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, padding, 0, padding);
		mHeaderHintText = new TextView(context);
		mHeaderHintText.setTextColor(Color.GRAY);
		mHeaderHintText.setText("下拉刷新");
		mHeaderTimeText = new TextView(context);
		mHeaderTimeText.setTextColor(Color.GRAY);
		mHeaderTimeText.setTextSize(12);
		mHeaderTimeText.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderHintText);
		mHeaderView.addView(mHeaderTimeText);
		mHeaderContentHeight = padding * 6;
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterHintText = new TextView(context);
		mFooterHintText.setTextColor(Color.GRAY);
		mFooterHintText.setText("查看更多");
		mFooterView.addView(mFooterHintText);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并放在调用方自己的底部之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否允许加载更多，不允许时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterView.setVisibility(View.GONE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterHintText.setText(mPullLoading ? "正在加载..." : "查看更多");
		}
	}

	/**
	 * 刷新结束，收起头部并记下刷新时间
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mRefreshTime = new SimpleDateFormat("HH:mm").format(new Date());
		}
		mHeaderHintText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHintText.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight(getHeaderHeight() + (int) delta);
		if (!mPullRefreshing) {
			mHeaderHintText.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
			if (mRefreshTime != null) {
				mHeaderTimeText.setText("上次更新：" + mRefreshTime);
				mHeaderTimeText.setVisibility(View.VISIBLE);
			}
		}
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintText.setText("正在刷新...");
		setHeaderHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHintText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isFooterShowing() {
		return mIsFooterReady && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && deltaY < 0 && isFooterShowing()) {
				mPullingUp = true;
				mFooterHintText.setText("松开载入更多");
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullingUp && isFooterShowing() && !mPullRefreshing) {
				startLoadMore();
			} else if (mPullingUp && !mPullLoading) {
				mFooterHintText.setText("查看更多");
			}
			mPullingUp = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && isFooterShowing() && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
