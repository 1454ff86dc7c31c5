/*
 * Shows two invitation lists for one beautician in a ViewPager, which can be switched by swiping
 * or by a RadioGroup above it. init reads the beautician ID and send time from the launching
 * intent and passes both, with a status of 1 or 0, to each InviteListFragment. The radio buttons
 * and the pager keep each other in step: checking a button moves the pager, and selecting a page
 * checks the matching button through changeTab. Both lists are refreshed on every onResume, and
 * the head_more button opens the wider invite list.
 */
package com.obdebex.activity.today;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.CustomBaseListActivity;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.fragment.invite.InviteListFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.vo.invite.InviteInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 预约管理
 */
public class InviteManageActivity extends BaseActivity {
	/*美容师信息*/
	private UserInfoVO userInfo;
	/* 美容师ID */
	private String beautid;
	/*邀约日期*/
	private String date;
	/*请求数据集合*/
	private List<InviteInfoVO> mList = new ArrayList<InviteInfoVO>(); 
	/*切换按钮集合*/
    private RadioGroup mRadioGroup;
    /*隐藏更多按钮*/
	private TextView mInvite;
    /*ViewPage*/
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Page 0 holds the status 1 list (the "wait" button) and page 1 holds the status 0 list (the
     * "complate" button).
     */
    private InviteListFragment inviteListFragment1,inviteListFragment2;	//重点跟进列表
    /**
     * The order of this list is the page order the adapter reports, so index 0 must stay
     * inviteListFragment1.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /*第一个按钮*/
    private RadioButton firstButton;
    /*第二个按钮*/
    private RadioButton secondButton;
	/*判断*/	
	private int flag = 0;
	/*送货时间*/
	private String sendtime;
	
	/**
	 * 
	 * @Description: 初始化用户界面
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		//拿到美容师信息
		userInfo = AppContext.getContext().getUserVO();
		Intent intent = getIntent();
		//美容师ID与送货时间
        beautid = intent.getStringExtra("beautid");
        sendtime = intent.getStringExtra("sendtime");
		//radioGroup
		mRadioGroup = (RadioGroup) findViewById(R.id.id_invite_radioGroup);
		firstButton = (RadioButton)findViewById(R.id.id_invite_radio_wait);
		secondButton = (RadioButton) findViewById(R.id.id_invite_radio_complate);
		// The listener uses mViewPager, which is only assigned further down, so no button may be
		// checked before that assignment; the first check comes from changeTab(0) at the end of
		// init.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == firstButton.getId()) {
					mViewPager.setCurrentItem(0); 
				}else if(checkedId == secondButton.getId()){
					mViewPager.setCurrentItem(1);
				}
			}
		});
		//更多
		mInvite = (TextView)findViewById(R.id.head_more);
		Drawable drawable = getResources().getDrawable(R.drawable.invite_more_icon);
		// setCompoundDrawables draws with the drawable's current bounds, so without this setBounds
		// call the icon would have zero size; here the bounds are the drawable's minimum width and
		// height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		mInvite.setCompoundDrawables(drawable, null, null, null); 
		mInvite.setOnClickListener(this);
		//返回键
		findViewById(R.id.navBack).setOnClickListener(this);
		//两个列表：status 1 与 status 0
        inviteListFragment1 = (InviteListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_invite_viewPager + ":0");
        if (inviteListFragment1 == null) {
            inviteListFragment1 = new InviteListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("status", 1);
            bundle1.putString("sendtime", sendtime);
            bundle1.putString("beautid", beautid);
            inviteListFragment1.setArguments(bundle1);
        }
        
        inviteListFragment2 = (InviteListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_invite_viewPager + ":1");
        if (inviteListFragment2 == null) {
            inviteListFragment2 = new InviteListFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("status", 0);
            bundle2.putString("sendtime", sendtime);
            bundle2.putString("beautid", beautid);
            inviteListFragment2.setArguments(bundle2);
        }
        
        fragmentList.add(inviteListFragment1);
        fragmentList.add(inviteListFragment2);
		//ViewPage
        mViewPager = (ViewPager) findViewById(R.id.id_invite_viewPager);
        //FragmentPagerAdapter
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
		//FragmentPagerAdapter
        mViewPager.setAdapter(mAdapter);
		//设置可以左右滑动的最大界面数
        mViewPager.setOffscreenPageLimit(fragmentList.size());
		//ViewPager页面切换监听函数
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            	// Selecting a page checks the matching button. The group listener then calls
            	// setCurrentItem with the page already shown, which does not fire onPageSelected
            	// again, so the exchange stops there.
            	changeTab(position);
            }
            
        });
        
        // Checking the first button also sets page 0 through the RadioGroup listener, so the
        // screen opens on the status 1 list.
        changeTab(0);
	}
	
    /**
	    * 
	    * @Description: 改变按钮
	    * @param position 
	 */
    private void changeTab(int position) {
        // Positions other than 0 and 1 change nothing. flag records the index of the last selected
        // tab.
        switch (position) {
            case 0: 
            	flag = 0;
            	firstButton.setChecked(true); 
				
                break;
            case 1: 
            	flag = 1;
            	secondButton.setChecked(true); 		
            	
                break;
        }
    }	
	
	/**
	 * 
	 * @Description: 按钮事件
	 * @param v
	 * @see com.obdebex.ui.activity.base.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.head_more: 
			Intent intent1 = new Intent(this,CustomBaseListActivity.class);
			intent1.putExtra("queryType", "invite");//进入邀约列表
			// Only sendtime is forwarded with the query type; the beautician ID is not put into
			// this intent.
			intent1.putExtra("sendtime", sendtime);
			startActivity(intent1);
			break;
		case R.id.navBack:
			finish();
			break;

		}
	}
	
    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_invite;
    }
    
    
    
	@Override
    protected void onResume() {
		super.onResume();
		// Both lists are asked to reload every time the activity resumes, so returning from
		// CustomBaseListActivity triggers refreshList on each fragment.
		if(inviteListFragment1 != null){
			inviteListFragment1.refreshList();
		}
		if(inviteListFragment2 != null){
			inviteListFragment2.refreshList();
		}
	}


	
	
}
