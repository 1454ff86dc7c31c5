/*
 * Replacement for the shizhefei ViewPagerIndicator library (IndicatorViewPager): ties a
 * FixedIndicatorView to a ViewPager. The adapter gives the tab views and the page fragments; a tap
 * on a tab turns the pager to that page, and turning the pager selects its tab.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
	private final FixedIndicatorView indicator;
	private final ViewPager viewPager;

	public IndicatorViewPager(FixedIndicatorView indicator, final ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnTabClickListener(new FixedIndicatorView.OnTabClickListener() {
			@Override
			public void onTabClick(int position) {
				viewPager.setCurrentItem(position, false);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorViewPager.this.indicator.select(position);
			}
		});
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		adapter.owner = this;
		viewPager.setAdapter(adapter.pagerAdapter);
		indicator.setTabs(adapter);
	}

	public void setPageOffscreenLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public static abstract class IndicatorFragmentPagerAdapter {
		private final FragmentPagerAdapter pagerAdapter;
		private IndicatorViewPager owner;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		/** 数据变了：重建页面和标签 */
		public void notifyDataSetChanged() {
			pagerAdapter.notifyDataSetChanged();
			if (owner != null) {
				owner.indicator.setTabs(this);
				owner.indicator.select(owner.viewPager.getCurrentItem());
			}
		}
	}
}
