/*
 * Edits one of two running totals for a customer, total consumption or total actual consumption,
 * chosen by an int "type" extra. The screen sets its title and shows the old value according to
 * the type. On confirm it posts the entered amount inside a customer info object to the card
 * command. On success it returns the type and the amount with a currency suffix under result code
 * 186. On failure it shows the server message and stays open.
 */
package com.obdebex.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改 累计消费 / 累计实耗
 */
public class ModifyConsumeActivity extends BaseActivity {
    private String custid;
    /**
     * 0 selects total consumption; any other value selects total actual consumption, both for the
     * labels and for the field set in the request.
     */
    private int type;
    private EditText et;
    private String oldValue;

    public static final String TYPE_MOBILE = "mobile";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        et = (EditText) this.findViewById(R.id.id_modify_accountno_et);


        // The hint text is wrapped in a SpannableString that carries no spans here.
        SpannableString ss = new SpannableString("请输入修改金额");
        et.setHint(ss);

        if (getIntent() != null) {
            this.custid = getIntent().getStringExtra("custid");
            // A missing extra defaults to 0, which selects total consumption.
            this.type = getIntent().getIntExtra("type", 0);
            this.oldValue = this.getIntent().getStringExtra("oldValue");
            if (type == 0) {
                ((TextView) findViewById(R.id.head_title)).setText("累计消费修改");
                ((TextView) findViewById(R.id.id_oldvalue)).setText("原累计消费：" + oldValue);
            } else {
                ((TextView) findViewById(R.id.head_title)).setText("累计实耗修改");
                ((TextView) findViewById(R.id.id_oldvalue)).setText("原累计实耗：" + oldValue);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:// 返回
                finish();
                break;
            case R.id.confirm_btn: // 确定
                String newValue = et.getText().toString().trim();
                // Trimmed before the blank check; the text is not parsed as a number here, so it
                // is sent as typed.
                if (newValue.equals("")) {
                    AppToast.show("请输入修改值!");
                    return;
                }

                this.modifyInfoTask(newValue);
                break;
        }
    }

    /**
     * Task: 修改累计值
     */
    private void modifyInfoTask(final String newValue) {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("custid", custid);

        // Only the field matching type is set, so the request carries a new value for one total,
        // together with operate code 2 and the customer id.
        CustomBaseInfoVO vo = new CustomBaseInfoVO();
        if (this.type == 0) {
            vo.consume = newValue;
        } else {
            vo.realconsume = newValue;
        }
        ps.put("operate", 2);
        ps.put("customVo", vo);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.INITCARD, ps, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String json) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                // The caller gets display text: an entry of 300 comes back as "300元", along with
                // the same type it passed in.
                intent.putExtra("value", newValue + "元");
                ModifyConsumeActivity.this.setResult(186, intent);
                finish();
            }

            @Override
            public void doFail(String msg) {
                AppToast.show(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_consume;
    }
}
