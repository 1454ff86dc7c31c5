/*
 * Cost screen with two tabs: a list fragment and a summary fragment inside a ViewPager, kept in
 * step with a two-button RadioGroup. The header button depends on the role. A master gets a
 * store-picker popup that passes the chosen store to both fragments. Other users get a "+" that
 * opens CostReportActivity for a result, and a result code of 10011 makes both fragments refresh.
 */
package com.obdebex.activity.job.approval;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.cost.CostListFragment;
import com.obdebex.fragment.cost.CostSummaryFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

/***
 * 费用出纳Activity
 * 
 * 
 */
public class CostActivity extends BaseActivity {

	/**
	 * The order sets the page index: 0 is the list and 1 is the summary, matching firstButton and
	 * secondButton.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private RadioGroup mRadioGroup;
	private RadioButton firstButton, secondButton;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;

	private CostListFragment costListFragment;
	private CostSummaryFragment costSummaryFragment;

	private 	TextView moreText; 

	// 全局变量
	private StoreListWindow mWindow = null;
	private List<StoreInfoVO> storeList;

	private String storeid;
	private boolean isMaster = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);

		moreText = (TextView)findViewById(R.id.head_more);
		moreText.setVisibility(View.VISIBLE);
		moreText.setOnClickListener(this); 

		// The role is read once here, and the header branch and onClick both use this value.
		isMaster = AppUtil.isMaster();

		if (isMaster) { 
			Drawable drawableTop =  getResources().getDrawable(R.drawable.store_choose);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
			moreText.setCompoundDrawables(drawableTop, null, null, null);

			storeList = AppContext.getContext().getUserVO().storeList;

			// An empty id is the starting store until one is picked in the popup.
			storeid = "";

		}else{
			moreText.setText("+");
			moreText.setTextSize(32);
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);

		// Radio to pager here, and pager to radio through onPageSelected and changeTab. The loop
		// stops because checking a button that is already checked raises no further change.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == firstButton.getId()) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == secondButton.getId()) {
					mViewPager.setCurrentItem(1);
				}
			}
		});

		/**** 业务逻辑 *****/
		costListFragment = (CostListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":0");
		if (costListFragment == null) {
			costListFragment = new CostListFragment();
		}
		costSummaryFragment = (CostSummaryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":1");
		if (costSummaryFragment == null) {
			costSummaryFragment = new CostSummaryFragment();
		}

		// 选项卡切换的Fragment
		fragmentList.add(costListFragment);
		fragmentList.add(costSummaryFragment);

		mViewPager = (ViewPager) findViewById(R.id.id_cost_viewPager);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		};
		mViewPager.setAdapter(mAdapter);

		// 设置预加载的页数
		mViewPager.setOffscreenPageLimit(fragmentList.size());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				changeTab(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Checking the first button fires the listener, which moves the pager to page 0.
		changeTab(0);
	}

	/**
	 * Indexes other than 0 and 1 are ignored.
	 */
	private void changeTab(int index) {
		switch (index) {
		case 0:
			firstButton.setChecked(true);
			break;
		case 1:
			secondButton.setChecked(true);
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cost;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 10011: 列表需要刷新
		if (resultCode == 10011) {
			costListFragment.refreshList();
			costSummaryFragment.refreshList();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;

		case R.id.head_more: 
			if (isMaster) {  
				showWindow();
			}else{ 
				// Launched for a result so that onActivityResult can refresh the lists when the
				// report screen returns 10011.
				startActivityForResult(new Intent(this,CostReportActivity.class), 10010);//报销
			}
			break; 
		}
	}

	private void showWindow() {
		// The window and its listener are created once and reused on later taps, so the store list
		// is the one read in init.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);

			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String name) { 

					// Both fragments get the same store, so list and summary stay in step.
					storeid = id; 
					 

					// 切换门店
					costListFragment.changeStore(storeid,name);
					costSummaryFragment.changeStore(storeid,name);

				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
}
