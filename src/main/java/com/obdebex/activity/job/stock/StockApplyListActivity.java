/*
 * Shows stock apply forms in two swipeable tabs, submitted and not submitted, each an
 * ApplyFragment, and lets the user filter both by store. The radio group and the ViewPager keep
 * each other in step: checking a button moves the pager, and a page change checks the matching
 * button through changeTab. The chosen store id lives in storeid, and every refresh sends it to
 * both fragments together, whether it comes from the store window or from a returning screen.
 */
package com.obdebex.activity.job.stock;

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
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.stock.ApplyFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

public class StockApplyListActivity extends BaseActivity {
	/**
	 * Set by changeTab to the selected page index, 0 or 1.
	 */
	private int flag = 0;//当前是哪个fragment
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private RadioGroup mRadioGroup;
	private RadioButton firstButton, secondButton;
	private ApplyFragment applyFragment1, applyFragment2;
	private TextView moreText;
	private StoreListWindow mWindow = null;//弹出筛选窗口
	private List<StoreInfoVO> storeList;
	private TextView storeText;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Starts empty, so both fragments are first created with no store chosen.
	 */
	private String storeid;//当前选择的店

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		//设置店铺选项按钮
		storeText = (TextView) findViewById(R.id.head_more);
		storeText.setVisibility(View.VISIBLE);
		storeText.setOnClickListener(this);
		
		//左边加图标
		Drawable rightImage = getResources().getDrawable(R.drawable.store_choose);  
		rightImage.setBounds(0, 0, rightImage.getMinimumWidth(), rightImage.getMinimumHeight());  
		storeText.setCompoundDrawables(rightImage, null, null, null);
		
		storeList = AppContext.getContext().getUserVO().storeList;
		storeid = "";
		// This listener reads mViewPager, which is assigned further down, so no checked change may
		// fire before then.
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
		// FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager id and the
		// position, so after a recreate the restored fragments are found and reused instead of
		// adding duplicates.
		applyFragment1 = (ApplyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":0");
		if (applyFragment1 == null) {
			applyFragment1 = ApplyFragment.newInstance("key", "1", storeid);//已提交申请单
		}
		applyFragment2 = (ApplyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":1");
		if (applyFragment2 == null) {
			applyFragment2 = ApplyFragment.newInstance("key", "2", storeid);//未提交
		}
		fragmentList.add(applyFragment1);
		fragmentList.add(applyFragment2);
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
		// With a limit of 2 both pages stay alive, so either fragment can be refreshed while off
		// screen.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// Checking the button fires onCheckedChanged, which sets the page already shown,
				// so the two listeners do not loop.
				changeTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		changeTab(0);

	}

	/**
	 * 切换选中的标签
	 */
	private void changeTab(int currentPager) {
		switch (currentPager) {
			case 0:
				flag = 0;
				firstButton.setChecked(true);
				break;
			case 1:
				flag = 1;
				secondButton.setChecked(true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child screen returns result code 10041, both lists reload for the store currently
		// chosen.
		if (resultCode == 10041) {
			applyFragment1.realUpdate(storeid);
			applyFragment2.realUpdate(storeid);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stockapply_list;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.navBack://返回
				this.finish();
				break;
			case R.id.head_more: //筛选
				showWindow();
				break;
			default:
				break;
		}
	}


	/**
	 * 弹出店铺选择窗口
	 */
	private void showWindow() {
		// The window and its listener are built on first use only; later calls just show it again.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String name) {
					// Keeps the chosen id so a later onActivityResult refresh uses the same store.
					storeid = id;
					applyFragment1.realUpdate(storeid);//显示已提交
					applyFragment2.realUpdate(storeid);//未提交
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
}
