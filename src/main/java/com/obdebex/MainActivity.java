/*
 * Hosts the main tabbed screen, where five tab areas swap a fragment into fragment_content,
 * starting with the web message page. changeNavBut highlights the chosen tab by walking the buts
 * array and picking a selected or normal drawable per id. It also shows or hides the QR-code and
 * title views. onStart hides tabs and the QR view according to the user type held by the
 * application. Back presses are consumed.
 */
package com.obdebex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.obdebex.activity.mine.PublicNumActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.beautician.StudyFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.fragment.boss.BossMainFragment;
import com.obdebex.ui.fragment.manager.ManagerMainFragment;

/**
 * <B>说明：</B><br>app的主页activity
 */
public class MainActivity extends BaseActivity {
	/**
	 * Tab icon ids in index order 0 to 4: home, custom, statistic, appoint, my. These indices must
	 * match those passed to changeNavBut in onClick.
	 */
	private int[] buts = new int[]{R.id.home_id,R.id.custom_id,R.id.statistic_id,R.id.appoint_id,R.id.my_id};
	/**
	 * Shown only on the home tab, and only for Master or Manager users.
	 */
	private View qrcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		findViewById(R.id.home_layout).setOnClickListener(this);
		findViewById(R.id.statistic_layout).setOnClickListener(this);
		findViewById(R.id.appoint_layout).setOnClickListener(this);
		findViewById(R.id.my_layout).setOnClickListener(this);
		findViewById(R.id.custom_layout).setOnClickListener(this);
		qrcode = findViewById(R.id.qr_code);
		qrcode.setOnClickListener(this);
		changeNavBut(0);
		
		// commitAllowingStateLoss commits even after the state has been saved, at the cost that
		// the change may be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(
				R.id.fragment_content,
				new MsgFragment((SPApplication) getApplication()))
				.commitAllowingStateLoss();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		String userType = ((SPApplication)getApplication()).getUserType();
		if (userType != null && userType.trim().equals(AppConst.UserType.Master.getId())){
			findViewById(R.id.custom_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.custom_layout).setVisibility(View.VISIBLE);
		}
		if (userType != null && userType.trim().equals(AppConst.UserType.Amaldar.getId())){
			findViewById(R.id.appoint_layout).setVisibility(View.GONE);
		}else {
			findViewById(R.id.appoint_layout).setVisibility(View.VISIBLE);
		}
		
		if (userType != null && (userType.trim().equals(AppConst.UserType.Master.getId()) ||
				userType.trim().equals(AppConst.UserType.Manager.getId()))){
			findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.qr_code).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab click builds a new fragment instance, so a tab's page is rebuilt rather than
		// reused.
		BaseFragment fragment;
		switch (v.getId()) {
		case R.id.home_layout:
			changeNavBut(0);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_content,
					new MsgFragment((SPApplication) getApplication()))
					.commitAllowingStateLoss();
			break;
		case R.id.custom_layout:
			changeNavBut(1);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_content,
					new CustomFragment((SPApplication) getApplication()))
					.commitAllowingStateLoss();
			break;
		case R.id.statistic_layout:
			changeNavBut(2);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_content,
					new PerformanceFragment((SPApplication) getApplication()))
					.commitAllowingStateLoss();
			break;
		case R.id.appoint_layout:
			changeNavBut(3);
			// The tab is highlighted before this check. For Amaldar the content is left unchanged.
			// As in onStart, the type is compared trimmed.
			String userType = AppContext.getContext().getUserType();
			userType = userType == null ? "" : userType.trim();
			fragment = null;
			// Manager gets ManagerMainFragment and Master gets BossMainFragment. Any other type,
			// including an empty one, leaves fragment null and breaks without changing the
			// content.
			if (userType.equals(AppConst.UserType.Manager.getId())){
				fragment = new ManagerMainFragment();
			}else if (userType.equals(AppConst.UserType.Master.getId())) {
				fragment = new BossMainFragment();
			} else if (userType.equals(AppConst.UserType.Amaldar.getId())){
				return;
			}
			if (fragment == null)
				break;
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_content,
					fragment)
					.commitAllowingStateLoss();
			break;
		case R.id.my_layout:
			changeNavBut(4);
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_content,
					new StudyFragment())
					.commitAllowingStateLoss();
			break;
		case R.id.qr_code:
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing PublicNumActivity in
			// the task instead of stacking a second one.
			Intent intent = new Intent(this, PublicNumActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		default:
			break;
		}
	}
	
	/**
	 * Returns the unselected drawable for a tab icon id, or -1 for an id outside buts. Only
	 * entries of buts are passed in.
	 */
	private int getButNormalImg(int id){
		switch (id) {
		case R.id.home_id:
			return R.drawable.nav_home_tab;
		case R.id.custom_id:
			return R.drawable.nav_custom_tab;
		case R.id.statistic_id:
			return R.drawable.nav_statistic_tab;
		case R.id.appoint_id:
			return R.drawable.nav_appoint_tab;
		case R.id.my_id:
			return R.drawable.nav_my_tab;
		default:
			return -1;
		}
	}
	
	/**
	 * Selected-state counterpart of getButNormalImg, with the same ids and the same -1 default.
	 */
	private int getButSelectImg(int id){
		switch (id) {
		case R.id.home_id:
			return R.drawable.nav_home_tab_select;
		case R.id.custom_id:
			return R.drawable.nav_custom_tab_select;
		case R.id.statistic_id:
			return R.drawable.nav_statistic_tab_select;
		case R.id.appoint_id:
			return R.drawable.nav_appoint_tab_select;
		case R.id.my_id:
			return R.drawable.nav_my_tab_select;
		default:
			return -1;
		}
	}
	
	/**
	 * Expects an index 0 to 4 into buts. For example, 2 hides the QR view, shows the title and
	 * gives only the statistic icon its selected drawable. An index outside the range leaves every
	 * icon normal.
	 */
	public void changeNavBut(int index){
		if (index == 0 && isQrUser())
			qrcode.setVisibility(View.VISIBLE);
		else
			qrcode.setVisibility(View.GONE);
		if (index == 4)  // 我的页面
			findViewById(R.id.title).setVisibility(View.GONE);
		else 
			findViewById(R.id.title).setVisibility(View.VISIBLE);
		
		for (int i = 0 ; i < buts.length ; i++) {
			ImageView iw = (ImageView) findViewById(buts[i]);
			iw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (i == index){
				iw.setImageResource(getButSelectImg(buts[i]));
				iw.setSelected(true);
			}else {
				iw.setImageResource(getButNormalImg(buts[i]));
				iw.setSelected(false);
			}
		}
	}

	/**
	 * Uses the same trimmed Master-or-Manager test as onStart's QR check.
	 */
	private boolean isQrUser() {
		String userType = ((SPApplication)getApplication()).getUserType();
		return userType != null && (userType.trim().equals(AppConst.UserType.Master.getId()) ||
				userType.trim().equals(AppConst.UserType.Manager.getId()));
	}

	private void gotoAccountPage() {
		Intent intent = new Intent(MainActivity.this, AccountActivity.class);
		// Tells the account screen that it was opened from the main page.
		intent.putExtra("action", this.getResources().getString(
				R.string.action_mainpage));
		startActivity(intent);
	}

	public void openPopWebview(String url) {
		Intent intent = new Intent(this, PopWebViewActivity.class);
		// The URL extra is added only when non-null, while the action extra is always sent.
		if (url != null) {
			intent.putExtra("passurl", url);
		}

		intent.putExtra("action", this.getResources().getString(
				R.string.action_mainpage));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so it does not close this screen. Other keys
		// get the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
