/*
 * Hosts the appointment home screen and picks its content by the logged-in user's type. Manager,
 * consultant, beautician and reception users get ManagerMainFragment, which receives the customer
 * name, mobile and id from the intent. Master, finance and Amaldar users get BossMainFragment with
 * no arguments. The chosen fragment replaces whatever is in R.id.content.
 */
package com.obdebex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.fragment.boss.BossMainFragment;
import com.obdebex.ui.fragment.manager.ManagerMainFragment;

/**
 * 预约主页面
 */
public class AppointActivity extends BaseActivity {
    private BaseFragment normalFragment;

    private String name = "";//客户姓名
    private String mobile = "";//客户电话
    private int custid;//客户id
    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.head_title)).setText("预约");
        findViewById(R.id.navBack).setOnClickListener(this);
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        custid = getIntent().getIntExtra("custid", 0);
        // A type outside both groups leaves normalFragment null when the transaction below runs.
        String type = AppContext.getContext().getUserType();
        if (type.equals(AppConst.UserType.Manager.getId()) || type.equals(AppConst.UserType.Consultant.getId()) || type.equals(AppConst.UserType.Beautician.getId())||type.equals(AppConst.UserType.Reception.getId())) {
            normalFragment = new ManagerMainFragment();
            Bundle b = new Bundle();
            b.putString("name", name);
            b.putString("mobile", mobile);
            b.putInt("custid", custid);
            normalFragment.setArguments(b);
        } else if (type.equals(AppConst.UserType.Master.getId()) || type.equals(AppConst.UserType.Finance.getId()) || type.equals(AppConst.UserType.Amaldar.getId())) {
            normalFragment = new BossMainFragment();
        }
        // Any exception from the fragment transaction is caught and printed, so init does not
        // throw from here.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, normalFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appoint_common;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }
}
