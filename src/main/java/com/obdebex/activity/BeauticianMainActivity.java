/*
 * Runs the beautician home screen: four fragments in a ViewPager, switched by a bottom tab bar,
 * plus two server checks. init builds the page list, the adapter and the tabs, while setTab and
 * changeTab share imageList and textList, whose indexes must match page positions and the icon
 * arrays. Both a swipe (through the page listener) and a tab tap end in changeTab, which restyles
 * the tabs and moves the pager. The version check runs once from onCreate, the license check on
 * every onStart, and each shows a dialog only for a suitable server reply.
 */
package com.obdebex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.CustomFragment;
import com.obdebex.fragment.beautician.JobFragment;
import com.obdebex.fragment.beautician.MineFragment;
import com.obdebex.fragment.beautician.StudyFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeauticianMainActivity extends BaseActivity {
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	// Tab normal icon
	private int[] normalImageIDs = new int[] { R.drawable.tabbar_job_normal,
			R.drawable.tabbar_client_normal, R.drawable.tabbar_study_normal,
			R.drawable.tabbar_my_normal };
	// Tab selected icon
	private int[] selectedImageIDs = new int[] {
			R.drawable.tabbar_job_selected, R.drawable.tabbar_client_selected,
			R.drawable.tabbar_study_selected, R.drawable.tabbar_my_selected };

	private List<ImageView> imageList = new ArrayList<ImageView>();
	private List<TextView> textList = new ArrayList<TextView>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this activity.
	 */
	public static BeauticianMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_beautician_main);

		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so the license check and its dialog
		// can repeat on every return to this screen.
		checkLicensePeriodTask();
	}

	public void init() {
		// 获取版本号
		queryVersionTask();

		String userType = AppContext.getContext().getUserType();
		JobFragment jobFragment = new JobFragment();
		fragmentList.add(jobFragment);

		CustomFragment customFragment = new CustomFragment();
		// CustomFragment receives four flags, all set to "N".
		Bundle b = new Bundle();
		b.putString("birthdateType", "N");
		b.putString("loseType", "N");
		b.putString("newType", "N");
		b.putString("arrearType", "N");
		customFragment.setArguments(b);
		fragmentList.add(customFragment);

		StudyFragment studyFragment = new StudyFragment();
		fragmentList.add(studyFragment);

		MineFragment mineFragment = new MineFragment();
		fragmentList.add(mineFragment);

		mViewPager = (ViewPager) findViewById(R.id.id_beautician_main_viewpager);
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
		// With four pages, a limit of 3 keeps every page alive, so switching tabs never recreates
		// a fragment.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Each setTab call appends to imageList and textList, so the calls must run in position
		// order 0 to 3 for list indexes to match pages.
		setTab(findViewById(R.id.id_beautician_main_item_job), 0, "工作");
		setTab(findViewById(R.id.id_beautician_main_item_custom), 1, "客户");

		View studyItem = findViewById(R.id.id_beautician_main_item_study);
		// Only the label of the third tab depends on the role; its icons stay the same.
		if (AppUtil.isBoss()) {
			setTab(studyItem, 2, "财富");
		} else {
			setTab(studyItem, 2, "学习");
		}

		setTab(findViewById(R.id.id_beautician_main_item_my), 3, "我的");
		// Must come after all four setTab calls, because changeTab indexes into lists that are
		// filled by them.
		changeTab(0);
	}
	
	/**
	 * Init itemView
	 * 
	 * @param itemView
	 * @param position
	 * @param txtTitle
	 */
	private void setTab(View itemView, final int position, String txtTitle) {
		ImageView image = (ImageView) itemView
				.findViewById(R.id.id_main_item_imageView);
		TextView text = (TextView) itemView
				.findViewById(R.id.id_main_item_textView);
		text.setText(txtTitle);
		imageList.add(image);
		textList.add(text);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(position);
			}
		});
	}

	/**
	 * Change tab
	 * 
	 * @param position
	 */
	private void changeTab(int position) {
		// The count 4 is fixed, so adding or removing a tab means updating this loop and both icon
		// arrays.
		for (int i = 0; i < 4; i++) {
			imageList.get(i).setImageResource(normalImageIDs[i]);
			textList.get(i).setTextColor(
					getResources().getColor(R.color.darkgray));
		}
		imageList.get(position).setImageResource(selectedImageIDs[position]);
		textList.get(position).setTextColor(
				getResources().getColor(R.color.text_pink_color));
		// On a tab tap, setCurrentItem fires onPageSelected, which calls changeTab once more; that
		// second call targets the page already shown, so the pager does not recurse further.
		mViewPager.setCurrentItem(position);
	}

	// 退出时间
	private long mExitTime;

	// 对返回键进行监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SPApplication mApplication = (SPApplication) getApplication();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, if the first press comes long after mExitTime (initially 0), it only
			// shows the toast and stores the time; a second press 1500 ms later finishes the
			// activity, but one 2500 ms later just shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				AppToast.show("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consuming the key stops the default back handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断有效性
	 */
	private void checkLicensePeriodTask() {
		final String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(BeauticianMainActivity.this, token,
				BeauticianCommand.CHECK_LICENSE_PERIOD,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {

						try {
							// Both "msg" and "days" must be present; if either is missing, a
							// JSONException is caught below and no dialog appears.
							JSONObject jsonObject = new JSONObject(result);
							final String msg = jsonObject.getString("msg");
							final int days = jsonObject.getInt("days");

							// A blank message means there is nothing to warn about.
							if (StringUtil.isBlank(msg)) {
								return;
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(
									BeauticianMainActivity.this);
							builder.setTitle("提示")
									.setMessage(msg)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							builder.show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request is ignored, so the user sees nothing.
					@Override
					public void doFail(String result) {
					}
				});
	}
	
	/**
	 * 版本查询
	 */
	private void queryVersionTask() {
		final String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(BeauticianMainActivity.this, token,
				BeauticianCommand.GET_VERSION_INFO,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String version = jsonObject.getString("version");

							if (StringUtil.isBlank(version)) {
								return;
							}

							// 服务器的版本
							String svrVersion = version.replace(".", "");
							// 用户的客户端版本
							String appVersion = String.valueOf(AppUtil
									.getAppVersionCode()).substring(0, 2);

							// Only the first two digits are compared. For example, "2.3.1" becomes
							// "231", so newV = 23, and versionCode 215 gives oldV = 21, so the
							// dialog is shown. A server version or version code shorter than two
							// characters throws StringIndexOutOfBoundsException, and non-digit
							// text throws NumberFormatException; neither is caught by the
							// JSONException handler.
							int newV = Integer.parseInt(svrVersion
									.substring(0, 2));
							int oldV = Integer.parseInt(appVersion);
							if (newV > oldV) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BeauticianMainActivity.this);
								builder.setTitle("有新版本更新")
										.setMessage("最新版本：" + svrVersion)
										.setIcon(
												android.R.drawable.ic_dialog_info)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("http://m.vendor.example/download.htm"));
														// Opens the download page with ACTION_VIEW, which
														// lets the system choose a browser.
														startActivity(intent);
													}
												}).create();
								builder.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// As with the license check, a failed version query is silently ignored.
					@Override
					public void doFail(String result) {
					}
				});
	}

}
