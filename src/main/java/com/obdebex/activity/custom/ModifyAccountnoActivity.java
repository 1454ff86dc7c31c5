/*
 * Lets the user enter a new membership card number for a customer and submit it. The customer id
 * and the current number come from the launching intent. On confirm, blank input is rejected and
 * the change is posted. On success the new number goes back to the caller with result code 182 and
 * the screen closes. On failure the screen stays open and shows the server message.
 */
package com.obdebex.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改会员卡号
 */
public class ModifyAccountnoActivity extends BaseActivity {

    private String custid;

    private EditText et;
    /**
     * Used only for the label showing the current number; it is not sent with the request.
     */
    private String oldValue;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("会员卡号修改");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        et = (EditText) this.findViewById(R.id.id_modify_accountno_et);
        // Both extras are read only when an intent is present; the label below prints whatever
        // oldValue then holds.
        if (getIntent() != null) {
            this.custid = getIntent().getStringExtra("custid");
            this.oldValue = this.getIntent().getStringExtra("accountno");
        }
        ((TextView) findViewById(R.id.id_oldvalue)).setText("原会员卡号：" + this.oldValue);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:// 返回
                finish();
                break;
            case R.id.confirm_btn: // 确定
                // Trimmed first, so input of only spaces counts as blank and gets the prompt
                // instead of a request.
                String newValue = et.getText().toString().trim();
                if (newValue.equals("")) {
                    AppToast.show("请输入会员卡号");
                    return;
                }

                this.updateAccountNoTask(newValue);
                break;
        }
    }

    private void updateAccountNoTask(final String accountno) {
        // The wait dialog cannot be dismissed by touching outside it, so it stays up until the
        // callback closes it on success or failure.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("custid", custid);
        ps.put("accountno", accountno);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.CHANGE_ACCOUNTNO, ps, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String json) {
                loading.dismiss();

                Intent intent = new Intent();
                // The caller receives the trimmed number that was sent, not a value parsed from
                // the reply.
                intent.putExtra("accountno", accountno);
                ModifyAccountnoActivity.this.setResult(182, intent);
                finish();
            }

            @Override
            public void doFail(String msg) {
                loading.dismiss();
                AppToast.show(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_accountno;
    }
}
