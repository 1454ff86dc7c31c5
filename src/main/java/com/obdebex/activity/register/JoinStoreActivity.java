/*
 * Sends a join request for the salon identified by its owner's mobile number. The confirm button
 * posts the number with REQUEST_JOIN_STORE behind a wait dialog that outside taps cannot close.
 * Success only shows a "submitted" toast and leaves the user on this screen, while the back arrow
 * simply finishes it.
 */
package com.obdebex.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

public class JoinStoreActivity extends BaseActivity{
    private EditText phoneText;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);

        ((TextView) findViewById(R.id.head_title)).setText("加入美容院");

        phoneText = (EditText) findViewById(R.id.id_join_store_bossmobile);

        findViewById(R.id.id_join_store_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_join_store_confirm:
                initInfoTask();
                break;
            case R.id.navBack:
                finish();
                break;
        }
    }

    /**
     * Only a blank number is rejected; unlike the owner mobile on the create screen, there is no
     * length check and no trimming.
     */
    private void initInfoTask(){
        String bossmobile = phoneText.getText().toString();
        if(StringUtil.isBlank(bossmobile)){
            AppToast.show("请填写手机号码");
            return;
        }

        Map<String,Object> postParams = new HashMap<>();
        postParams.put("bossmobile",bossmobile);

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.REQUEST_JOIN_STORE, postParams,
                new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String jsonRet) {
                // The screen stays open after success, so the same request can be sent again.
                loading.dismiss();
                AppToast.show("已提交请求");
            }

            @Override
            public void doFail(String msg) {
                loading.dismiss();
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_store;
    }
}
