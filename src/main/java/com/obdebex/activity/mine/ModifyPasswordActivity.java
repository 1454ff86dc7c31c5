/*
 * Changes the logged-in user's password. changePwd validates the three input fields in order and
 * encodes the old and new passwords with AppHelper.passwordEncode. It then calls modifyPSWTask,
 * which posts both values with the session token while a wait dialog is shown. On success, a
 * dialog that cannot be cancelled clears the application context and sends the user to
 * LoginActivity.
 */
package com.obdebex.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Inputs for the current password, the new password and its confirmation.
     */
    private EditText   oldpwd;
    private EditText   newpwd;
    private EditText   confirmpwd;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        TextView title = (TextView)findViewById(R.id.head_title);
        title.setText("修改密码");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        oldpwd = (EditText)findViewById(R.id.oldPassWord);
        newpwd = (EditText)findViewById(R.id.newPassWord);
        confirmpwd = (EditText)findViewById(R.id.confirmNewPassWord);
    }

    /**
     * Checks stop at the first failure, which shows a toast and sends no request; for example, a
     * new value of abc with a confirmation of abd is rejected as a mismatch.
     */
    private void changePwd() {
        String oldpswStr = oldpwd.getText().toString();
        String newpswStr = newpwd.getText().toString();
        String confirmStr = confirmpwd.getText().toString();

        if (oldpswStr == null || oldpswStr.equals("")) {
            AppToast.show("请输入密码");
            return;
        }
        // Only encoded passwords are sent; the old one is encoded before the new one has been
        // checked.
        String passwordEncode = AppHelper.passwordEncode(oldpswStr);
        if (newpswStr == null || newpswStr.equals("")) {
            AppToast.show("请输入新密码");
            return;
        }

        if(confirmStr == null || confirmStr.equals("") || !confirmStr.equals(newpswStr)){
            AppToast.show("新密码两次输入不一致！");
            return;
        }

        newpswStr = AppHelper.passwordEncode(newpswStr);

        modifyPSWTask(passwordEncode, newpswStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
            case R.id.confirm_btn:
                changePwd();
                break;
            case R.id.navBack:
                finish();
                break;
        }
    }

    /**
     * 修改密码操作
     */
    private void modifyPSWTask(final String oldPassword, final String newPassword) {
        // Touches outside do not close the wait dialog; each callback dismisses it.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        // The server reads the encoded values under the keys oldpassword and newpassword.
        Map params = new HashMap<String, Object>();
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.MODIFY_PASSWORD, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                loading.dismiss();

                AlertDialog.Builder dialog = new AlertDialog.Builder(ModifyPasswordActivity.this);
                // The old session is no longer treated as valid after the change, so the only way
                // out of the dialog is its button, which forces a fresh login.
                dialog.setTitle("提示").setMessage("修改成功，请重新登录后再使用！").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清理旧的操作者资料
                        ((SPApplication)getApplication()).clearContext();

                        // Finishing after starting login keeps the back button from returning to
                        // this form with the cleared context.
                        Intent loginIntent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }).create();

                // With cancellation off, back or an outside tap cannot dismiss the dialog and skip
                // the logout.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void doFail(String string) {
                loading.dismiss();
                // Any failure gives the same generic toast, and the fields stay as entered so the
                // user can retry.
                AppToast.show("修改失败!");
            }
        });
    }
}
