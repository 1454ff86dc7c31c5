/*
 * Hosts the sign-in screens in a ViewPager whose pages depend on the user's role, keeping a radio
 * group and the pager in step. init chooses the store id: empty for users where AppUtil.isMaster()
 * is true, who also get a store-picker button, otherwise the user's own store. It then builds
 * fragmentList and wires the pager adapter and listeners. Radio checks move the pager, and page
 * selections check the matching radio button through changeTab. A store picked in StoreListWindow
 * updates storeid and is passed to the registered StoreListener.
 */
package com.obdebex.activity.job.sign;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.sign.MySigninFragment;
import com.obdebex.fragment.sign.StaffSigninFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.view.window.StoreListWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 集合签到Fragment的主Activity
 * 
 * @see SigninActivity
 */
public class SigninActivity extends BaseActivity {
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private RadioButton staffButton, mineButton;
	/**
	 * Store filter given to StaffSigninFragment and to storeListener; it is the empty string for
	 * master users until a store is picked.
	 */
	private String storeid;// 门店标识
	private List<StoreInfoVO> storeList;				// 门店列表数据
	private StoreListWindow mWindow = null;
	
	/**
	 * Receives a picked store id. showWindow calls it without a null check, so it must be
	 * registered through setStoreListener before a store is chosen.
	 */
	public interface StoreListener {
		void getStore(String storeid);
	}
	
	private StoreListener storeListener;
	
	public void setStoreListener(StoreListener storeListener) {
		this.storeListener = storeListener;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		SPApplication applicationContext = AppContext.getContext();
		if(AppUtil.isMaster()) {
			TextView more = (TextView) findViewById(R.id.head_more);
			// Explicit bounds are needed because setCompoundDrawables draws nothing for a drawable
			// whose bounds are empty.
			Drawable nav_up = getResources().getDrawable(R.drawable.store_choose);
			// 设置边界
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			more.setCompoundDrawables(nav_up, null, null, null);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
			// Master users start with an empty storeid and pick from the user's store list through
			// the head_more button.
			storeList = applicationContext.getUserVO().storeList;
			storeid = "";
		} else {
			storeid = applicationContext.getUserVO().storeid;
		}
		mRadioGroup = (RadioGroup) findViewById(R.id.id_signin_radioGroup);
		staffButton = (RadioButton) findViewById(R.id.id_signin_radio_staff);
		mineButton = (RadioButton) findViewById(R.id.id_signin_radio_mine);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked radio maps to page: staff button to index 0, mine button to index 1.
				if (checkedId == staffButton.getId()) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == mineButton.getId()) {
					mViewPager.setCurrentItem(1);
				}
			}
		});
		// 如果是美容师,顾问,前台,只用添加自己考勤Fragment
		if (!AppUtil.isBeauty() && !AppUtil.isConsultant() && !AppUtil.isReception()) {
			// 当前是店长身份,那么把切换的主按钮隐藏,并且只要添加同事考勤Fragment
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
				mRadioGroup.setVisibility(View.GONE);
				((TextView) this.findViewById(R.id.head_title)).setText("员工签到");
				// StaffSigninFragment receives the store id under the key storeid; for master
				// users it is still empty here.
				Bundle bundle = new Bundle();
				bundle.putString("storeid", storeid);
				StaffSigninFragment staffSigninFragment = new StaffSigninFragment();
				staffSigninFragment.setArguments(bundle);
				// 把员工考勤模块添加进去
				fragmentList.add(staffSigninFragment);
			} else {
				this.findViewById(R.id.head_title).setVisibility(View.GONE);
				// 其他身份,隐藏标题,添加同事考勤和个人考勤Fragment
				Bundle bundle = new Bundle();
				bundle.putString("storeid", storeid);
				StaffSigninFragment staffSigninFragment = new StaffSigninFragment();
				staffSigninFragment.setArguments(bundle);
				// 把员工考勤模块添加进去
				fragmentList.add(staffSigninFragment);
				// 把个人考勤模块添加进去
				fragmentList.add(new MySigninFragment());
			}
		} else {
			mRadioGroup.setVisibility(View.GONE);
			((TextView) this.findViewById(R.id.head_title)).setText("我要签到");
			// Beauty, consultant and reception users get a single page for their own sign-in, with
			// the tabs hidden.
			fragmentList.add(new MySigninFragment());
		}

		// The radio listener above reads mViewPager, so no button may be checked before this
		// assignment; the first check is changeTab(1) below.
		mViewPager = (ViewPager) findViewById(R.id.id_signin_viewPager);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Pages come straight from fragmentList, so its order sets the tab indices: staff
				// first, own sign-in second when both exist.
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
		//缓存view结构，使滑动到下一页的时候不会有卡顿
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});

		// Checks the mine button at start, and its listener sets the pager to index 1. When only
		// one page exists, ViewPager clamps that index to the last page.
		changeTab(1);
	}

	//打开声请求定位权限
	private String permissionInfo;					// 需要执行获取的权限标识
	/**
	 * Request code passed to requestPermissions and returned to onRequestPermissionsResult.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;		// 获取权限标识
	@TargetApi(23)
	private void getPersimmions() {
		// Runtime permission checks exist only from API 23; earlier versions grant permissions at
		// install time.
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<String>();
			// 地点权限
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION); // 定位粗略位置
			}
			/*
			 * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
			 */
			if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
			}
			if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) { // 读取手机状态
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}
			// All missing permissions are asked for in one request; nothing is requested when the
			// list is empty.
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
			}
		}
	}
	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
		// Returns false only when the permission was missing and was added to the list. It returns
		// true when the permission is already granted or a rationale should be shown, and in both
		// cases it is not requested here.
		if (SigninActivity.this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}
		} else {
			return true;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 重写onRequestPermissionsResult方法。在用户处理授权结果时会触发该回调。
	}
	
	private void changeTab(int position) {
		// Only positions 0 and 1 are handled. Checking a button makes the radio listener set the
		// pager to that same index, which does not fire onPageSelected again, so the two listeners
		// do not loop.
		switch (position) {
		case 0:
			staffButton.setChecked(true);
			break;
		case 1:
			mineButton.setChecked(true);
			break;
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
				showWindow();			// 点击弹出门店列表框
				break;
		}
	}

	private void showWindow() {
		// The window and its item listener are built on the first tap and reused on later taps.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String storeId, String storeName) {
					// The picked store replaces storeid, so storeid holds the last store chosen,
					// and that id is passed on to storeListener.
					storeid = storeId;
					storeListener.getStore(storeid);
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
}
