/*
 * Shows purchase orders and return orders as two PurshFragment pages in a ViewPager, with a
 * two-button radio group that follows the current page. The "+" header opens a chooser that starts
 * PurshDetailActivity with flag "0" for a new purchase order or "1" for a new return. When a
 * started activity returns 10041, both lists are refreshed.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.job.approval.PurshDetailActivity;
import com.obdebex.fragment.cost.PurshFragment;
import com.obdebex.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单：购货单/退货单两个列表，右上角添加采购订货或采购退货
 */
public class PurchActivity extends BaseActivity {
	private ViewPager mViewPager;
	private RadioButton firstButton, secondButton;
	private PurshFragment purshFragment1, purshFragment2;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("采购单");
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		firstButton.setText("购货单");
		secondButton.setText("退货单");
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setVisibility(View.VISIBLE);
		more.setText("+");
		more.setOnClickListener(this);

		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// fragments. After the activity is recreated, the restored fragments are found and reused
		// here, instead of new instances that the pager would never attach.
		purshFragment1 = (PurshFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":0");
		if (purshFragment1 == null) {
			// Key "1" selects purchase orders and "2" selects returns.
			purshFragment1 = PurshFragment.newInstance("key", "1");//购货单
		}
		purshFragment2 = (PurshFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":1");
		if (purshFragment2 == null) {
			purshFragment2 = PurshFragment.newInstance("key", "2");//退货单
		}
		fragmentList.add(purshFragment1);
		fragmentList.add(purshFragment2);
		mViewPager = (ViewPager) findViewById(R.id.id_cost_viewPager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		// Keeps both pages loaded, so realUpdate in onActivityResult reaches two live fragments.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		// The radio and pager listeners drive each other: checking a button moves the pager, and
		// selecting a page checks its button. The loop stops because checking an already checked
		// button, or moving to the page already shown, fires no further change.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mViewPager.setCurrentItem(checkedId == firstButton.getId() ? 0 : 1);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				(position == 0 ? firstButton : secondButton).setChecked(true);
			}
		});
		// Checking the first button at start makes the radio state match page 0 and fires the
		// listener once.
		firstButton.setChecked(true);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				new AlertDialog.Builder(this).setItems(new String[]{"添加采购订货", "添加采购退货"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// flag 0 添加购货单，1 添加退货单
						Intent intent = new Intent(PurchActivity.this, PurshDetailActivity.class);
						// which is the chosen item's index, 0 or 1, and is sent as a string flag.
						intent.putExtra("flag", String.valueOf(which));
						startActivityForResult(intent, 10040);
					}
				}).create().show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child that returns 10041 refreshes both pages.
		if (resultCode == 10041) {
			purshFragment1.realUpdate();
			purshFragment2.realUpdate();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_purch;
	}
}
