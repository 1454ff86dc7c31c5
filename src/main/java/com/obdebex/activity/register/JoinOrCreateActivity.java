/*
 * Lets a user without a salon choose between joining an existing one and creating a new one. On
 * start it asks the server for fresh user info, stores and persists it, and marks the session as
 * logged on. If the refreshed user's orgid is anything other than "0", it opens
 * BeauticianMainActivity and finishes, so users who already belong to a salon pass straight
 * through. The join and create buttons open their screens on top of this one without finishing it.
 */
package com.obdebex.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinOrCreateActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView) findViewById(R.id.head_title)).setText("选择");
        findViewById(R.id.navBack).setVisibility(View.GONE);
        findViewById(R.id.id_register_join).setOnClickListener(this);
        findViewById(R.id.id_register_create).setOnClickListener(this);

        TextView headMore = (TextView) findViewById(R.id.head_more);
        headMore.setText("返回登录");
        headMore.setVisibility(View.VISIBLE);
        headMore.setOnClickListener(this);

        // Runs from init, so each new instance of this screen rechecks orgid against the server.
        freshenUserInfoTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_register_join:
                gotoJoinPage();
                break;
            case R.id.id_register_create:
                gotoCreatePage();
                break;
            case R.id.head_more:
                gotoLoginPage();
                break;
        }
    }

    private void gotoLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    private void gotoJoinPage() {
        Intent intent = new Intent(this, JoinStoreActivity.class);
        startActivity(intent);
    }

    private void gotoCreatePage() {
        Intent intent = new Intent(this, CreateBeautyActivity.class);
        startActivity(intent);
    }

    private void freshenUserInfoTask() {
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.FRESHEN_USER_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonRet) {
                saveLoginInfo(jsonRet);
                System.out.println(AppContext.getContext().getUserVO().orgid);
                // saveLoginInfo runs first, so this check reads the refreshed user; any orgid
                // other than the string "0" leaves this screen for the main page.
                if (!AppContext.getContext().getUserVO().orgid.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(JoinOrCreateActivity.this, BeauticianMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void doFail(String msg) {

            }
        });
    }

    /**
     * Unlike the copies on the other screens, this one also sets the logged-on flag to YES before
     * persisting the logon context.
     */
    private void saveLoginInfo(String jsonRet) {
        try {
            SPApplication app = (SPApplication) getApplication();
            JSONObject jsonObject = new JSONObject(jsonRet);
            String jsonData = jsonObject.getString("userInfo");
            app.setUserInfo(new JSONObject(jsonData));
            app.setHasLogon(AppConst.HasLogonStatus.YES.getId());

            SharedPreferences preferences = this.getSharedPreferences("logonContext", 0);
            AppHelper.saveLogonContext(app.getLogonContext(), preferences, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_create;
    }

    /**
     * Back returns false without calling the superclass handler; every other key returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return true;
        }
    }


}
