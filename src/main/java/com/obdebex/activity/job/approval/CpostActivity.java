/*
 * Hosts a tabbed report screen: a ViewPager of up to three report-list fragments with radio
 * buttons acting as tabs. init picks which fragments appear, their labels and their arguments from
 * the user type and from whether the "fragment" extra asks for today's reports. It then swaps in
 * any fragments restored by the pager before building the adapter. Radio checks and page swipes
 * keep each other in step through changeTab. The header button opens a store picker for masters or
 * a new-report screen for everyone else. Result code 10021 refreshes the lists.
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
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.cost.CpostMineFragment;
import com.obdebex.fragment.cost.CpostWaitFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 呈报：我的呈报与待我审批
 */
public class CpostActivity extends BaseActivity {

	private RadioGroup mRadioGroup;
	private RadioButton firstButton;
	private RadioButton secondButton;
	private RadioButton csButton;
	private ViewPager mViewPager;
	private TextView moreText;

	/**
	 * Two separate CpostMineFragment instances are used; this second one is the page behind
	 * csButton and is told apart by the "cs" and "queryToday" arguments it gets.
	 */
	private CpostMineFragment cpostMineFragment; // 我的呈报
	private CpostMineFragment csMineFragment;
	private CpostWaitFragment cpostWaitFragment; // 待我审批

	private FragmentPagerAdapter mAdapter;
	/**
	 * Store picker, built on first use in showWindow and then reused.
	 */
	private StoreListWindow mWindow = null;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<StoreInfoVO> storeList;
	private String storeid;

	/**
	 * Fixed once in init from the logged-in user type; it decides what the header button does.
	 */
	private boolean isMaster = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.navBack).setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
		firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);
		secondButton = (RadioButton) findViewById(R.id.id_cost_radio_second);
		csButton = (RadioButton) findViewById(R.id.id_cost_radio_third);
		mViewPager = (ViewPager) findViewById(R.id.id_cost_viewPager);
		moreText = (TextView) findViewById(R.id.head_more);

		moreText.setVisibility(View.VISIBLE);
		moreText.setOnClickListener(this);

		// Masters get a store-choice icon on the header button instead of the "+" used by other
		// users.
		isMaster = AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId());

		if (isMaster) {
			moreText.setVisibility(View.INVISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moreText.setCompoundDrawables(drawable, null, null, null);
			firstButton.setText("呈报列表");

			storeList = AppContext.getContext().getUserVO().storeList;
			// No store is picked yet; showWindow replaces this when the user chooses one.
			storeid = "";
		} else {
			moreText.setText("+");
			moreText.setTextSize(32.0f);
		}

		// Tab-to-page mapping is first→0, cs→1, second→2, matching the order fragments are added
		// below; changeTab holds the reverse mapping.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == firstButton.getId()) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == secondButton.getId()) {
					mViewPager.setCurrentItem(2);
				} else if (checkedId == csButton.getId()) {
					mViewPager.setCurrentItem(1);
				}
			}
		});

		cpostMineFragment = new CpostMineFragment();
		csMineFragment = new CpostMineFragment();
		cpostWaitFragment = new CpostWaitFragment();

		// 判断用户类型
		if (getIntent().getStringExtra("fragment") != null
				&& getIntent().getStringExtra("fragment").equals("todayFragment")) {
			Bundle bundle = new Bundle();
			bundle.putString("queryToday", "Y");

			moreText.setVisibility(View.GONE);

			// Beauty users get a single "my reports" page; the radio group is hidden and a plain
			// title label is shown instead.
			if (AppUtil.isBeauty()) {
				mRadioGroup.setVisibility(View.GONE);
				cpostMineFragment.setArguments(bundle);
				((TextView) findViewById(R.id.onlylove)).setText("我的呈报");
				findViewById(R.id.onlylove).setVisibility(View.VISIBLE);
				fragmentList.add(cpostMineFragment);
			} else if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
				secondButton.setVisibility(View.GONE);
				firstButton.setText("待我审批");
				csButton.setBackground(getResources().getDrawable(R.drawable.radio_white_right));
				cpostWaitFragment.setArguments(bundle);
				bundle.putString("cs", "mine");
				csMineFragment.setArguments(bundle);
				fragmentList.add(cpostWaitFragment);
				fragmentList.add(csMineFragment);
			} else {
				firstButton.setText("待我审批");
				secondButton.setText("我的呈报");
				cpostMineFragment.setArguments(bundle);
				cpostWaitFragment.setArguments(bundle);

				fragmentList.add(cpostWaitFragment);
				Bundle bundles = new Bundle();
				bundles.putString("queryToday", "Y");
				bundles.putString("cs", "mine");
				csMineFragment.setArguments(bundles);
				fragmentList.add(csMineFragment);
				fragmentList.add(cpostMineFragment);
			}
		} else {
			// Outside today mode, beauticians get the single "my reports" page, and masters and
			// other users get three pages whose cs list gets queryToday=N.
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Beautician.getId())) {
				mRadioGroup.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onlylove)).setText("我的呈报");
				findViewById(R.id.onlylove).setVisibility(View.VISIBLE);
				fragmentList.add(cpostMineFragment);
			} else if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
				firstButton.setText("待我审批");
				secondButton.setText("呈报列表");

				fragmentList.add(cpostWaitFragment);
				Bundle bundleUserType = new Bundle();
				bundleUserType.putString("queryToday", "N");
				csMineFragment.setArguments(bundleUserType);
				fragmentList.add(csMineFragment);
				fragmentList.add(cpostMineFragment);
			} else {
				firstButton.setText("待我审批");
				secondButton.setText("我的呈报");

				fragmentList.add(cpostWaitFragment);
				Bundle bundleUserType = new Bundle();
				bundleUserType.putString("queryToday", "N");
				csMineFragment.setArguments(bundleUserType);
				fragmentList.add(csMineFragment);
				fragmentList.add(cpostMineFragment);
			}
		}

		// After recreation the pager reuses the fragments restored under its tags, so the fields
		// must point at those rather than at the new instances.
		for (int i = 0; i < fragmentList.size(); i++) {
			// The tag follows FragmentPagerAdapter's naming for a pager id and position, so a hit
			// here is the fragment the pager will reuse at position i.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_cost_viewPager + ":" + i);
			if (restored == null) {
				continue;
			}
			// Identity comparison works because fragmentList still holds the new instances at this
			// point.
			if (fragmentList.get(i) == cpostMineFragment) {
				cpostMineFragment = (CpostMineFragment) restored;
			} else if (fragmentList.get(i) == csMineFragment) {
				csMineFragment = (CpostMineFragment) restored;
			} else if (fragmentList.get(i) == cpostWaitFragment) {
				cpostWaitFragment = (CpostWaitFragment) restored;
			}
			fragmentList.set(i, restored);
		}

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// A limit equal to the page count keeps every page instantiated, so the refresh and store
		// calls below reach fragments that have been created.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				changeTab(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Checking the first tab also fires the group listener, which shows page 0.
		changeTab(0);
	}

	/**
	 * Checks the radio button for a page index, the inverse of the mapping in the group listener:
	 * 0→first, 1→cs, 2→second.
	 */
	private void changeTab(int index) {
		switch (index) {
		case 0:
			firstButton.setChecked(true);
			break;
		case 1:
			csButton.setChecked(true);
			break;
		case 2:
			secondButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 10021 is acted on, whatever request started the child screen;
		// beauticians have just the one list to refresh.
		if (resultCode == 10021) {

			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Beautician.getId())) {
				cpostMineFragment.refreshList();
			} else {
				cpostMineFragment.refreshList();
				cpostWaitFragment.refreshList();
				csMineFragment.refreshList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.head_more:
			// Masters pick a store here; other users open the new-report screen under request
			// 10020.
			if (isMaster) {
				showWindow();
			} else {
				Intent intent = new Intent(this, CpostReActivity.class);
				startActivityForResult(intent, 10020);
			}

			break;
		case R.id.navBack:
			finish();
			break;
		}
	}

	private void showWindow() {
		// The window is built once with the store list read in init, so later store-list changes
		// are not picked up.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

				@Override
				public void onClick(String storeidValue, String storenameValue) {
					// The chosen store is pushed to the mine and wait fragments; csMineFragment is
					// not told.
					storeid = storeidValue;

					cpostMineFragment.changeStore(storeid, storenameValue);
					cpostWaitFragment.changeStore(storeid, storenameValue);
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cpost;
	}

}
