/*
 * Shows consume bills in three swipeable tabs (pending, approved and rejected review) that all
 * share one set of filter values. Tab clicks and page swipes both go through changeTab, which
 * restyles the tab row, moves the pager and asks that tab's ConsumeBillFragment to reload with
 * getParams. The filter window and a 6161 activity result update or reuse the same fields but
 * reload only the current tab. The other tabs pick up new filters the next time they are selected.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.fragment.cashier.ConsumeBillFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.view.window.BillFilterWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeBillActivity extends BaseActivity {

	/**
	 * Filter values sent with every request. They stay empty strings until the filter window sets
	 * them, except the two dates, which are filled in when isToday is passed.
	 */
	private String startDate = "";
	private String endDate = "";
	private String name = "";
	private String type = "";
	private String status = "";
	
	private BillFilterWindow mWindow;
	/**
	 * 审核通过列表
	 */
	private ConsumeBillFragment passBillfragment;
	/**
	 * 待审核列表
	 */
	private ConsumeBillFragment pendingBillfragment;
	/**
	 * 审核未通过列表
	 */
	private ConsumeBillFragment noPassBillfragment;
	
	/**
	 * Position of the visible tab. Only onPageSelected writes it, and the pager fires that when
	 * changeTab moves it to a different page.
	 */
	private int selectIndex = 0;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mPagerAdapter;
	/**
	 * Pager pages in tab order: 0 pending, 1 approved, 2 rejected. The position also serves as the
	 * examstatus value in getParams.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	/**
	 * Indexed by tab position. setTab appends in call order, so the three setTab calls must stay
	 * in the same order as fragmentList.
	 */
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		Intent intent = getIntent();
		boolean isToday = intent.getBooleanExtra("isToday", false);
		if (isToday) {// 默认查询今天的数据
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so a
			// single-digit month or day is written with one digit, and the start and end dates are
			// the same day.
			startDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			endDate = startDate;
		}
		
		TextView headMore = (TextView) findViewById(R.id.head_more);
		headMore.setVisibility(View.VISIBLE);
		Drawable drawable = this.getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		headMore.setCompoundDrawables(drawable, null, null, null);
		headMore.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("消费单");
		
		initTab();
	}
	
	private void initTab() {
		pendingBillfragment = new ConsumeBillFragment();
		passBillfragment = new ConsumeBillFragment();
		noPassBillfragment = new ConsumeBillFragment();
		fragmentList.add(pendingBillfragment);
		fragmentList.add(passBillfragment);
		fragmentList.add(noPassBillfragment);
		
		mViewPager = (ViewPager) findViewById(R.id.id_bill_viewPager);
		mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}
			
			@Override
			public Fragment getItem(int arg0) {
				return fragmentList.get(arg0);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The FragmentManager may return a fragment it already holds instead of calling
				// getItem. Storing it keeps fragmentList pointing at the attached instance, which
				// is the one changeTab and the filter callback refresh.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragmentList.set(position, fragment);
				return fragment;
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 5 is more than the three pages, so every tab's fragment stays alive and can
		// be refreshed.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectIndex = position;
				changeTab(selectIndex);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		setTab(findViewById(R.id.id_bill_tab_item0), "待审核", 0);
		setTab(findViewById(R.id.id_bill_tab_item1), "审核通过", 1);
		setTab(findViewById(R.id.id_bill_tab_item2), "审核未通过", 2);
		
		// Styles tab 0 and starts its first load, since onPageSelected does not fire for the
		// initial page.
		changeTab(selectIndex);
	}

	public void setTab(View view, String str, final int num) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeTab(num);
			}
		});

		TextView text = (TextView) view.findViewById(R.id.id_tab_text);
		text.setText(str);
		View line = view.findViewById(R.id.id_tab_line);
		
		texts.add(text);
		lines.add(line);
	}
	
	/**
	 * Resets every tab to gray with its underline hidden, then highlights the chosen one. A tab
	 * click lands here directly and, if the page changes, again through onPageSelected, so
	 * refreshList can run twice for one click.
	 */
	private void changeTab(int num) {
		for(TextView text : texts) {
			text.setTextColor(this.getResources().getColor(R.color.darkgray));
		}
		
		for(View line : lines) {
			line.setVisibility(View.INVISIBLE);
		}
		
		texts.get(num).setTextColor(this.getResources().getColor(R.color.text_pink_color));
		lines.get(num).setVisibility(View.VISIBLE);
		
		mViewPager.setCurrentItem(num);
		if (mPagerAdapter.getItem(num) != null) {
			((ConsumeBillFragment)mPagerAdapter.getItem(num)).refreshList(getParams(num));
		}
	}
	
	/**
	 * Builds request parameters from the shared filter fields. Only examstatus varies, set to the
	 * tab index as text; for example, the approved tab sends "1".
	 */
	private Map<String, Object> getParams(int index) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("name", name);
		params.put("type", type);
		params.put("status", status);
		params.put("examstatus", index + "");
		
		return params;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.head_more:
			showWindow();
			break;

		case R.id.navBack:
			finish();
			break;
		}
	}
	
	private void showWindow() {
		// Created once and reused, so its listener is attached only on the first show.
		if (mWindow == null) {
			mWindow = new BillFilterWindow(this);
			mWindow.setBillFilterListener(new BillFilterWindow.BillFilterListener() {
				
				@Override
				public void onClick(String startDate, String endDate, String name,
						String type, String status) {
					// Stores the chosen filters for all tabs but reloads only the current one.
					ConsumeBillActivity.this.startDate = startDate;
					ConsumeBillActivity.this.endDate = endDate;
					ConsumeBillActivity.this.name = name;
					ConsumeBillActivity.this.type = type;
					ConsumeBillActivity.this.status = status;
					
					if (mPagerAdapter.getItem(selectIndex) != null) {
						((ConsumeBillFragment)mPagerAdapter.getItem(selectIndex)).refreshList(getParams(selectIndex));
					}
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6161 reloads the current tab, using the current filters.
		if (resultCode == 6161) {
			if (mPagerAdapter.getItem(selectIndex) != null) {
				((ConsumeBillFragment)mPagerAdapter.getItem(selectIndex)).refreshList(getParams(selectIndex));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bill_xlistview;
	}
}
