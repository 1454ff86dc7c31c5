/*
 * Lets the user edit a free-text address and hands it back to the caller. init fills the editor
 * from the "address" extra when it is non-empty. Confirm returns the trimmed text under the same
 * key with result code 6401 and finishes; back finishes without setting a result.
 */
package com.obdebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.ui.activity.base.BaseActivity;

public class ModifyAddressActivity extends BaseActivity {

    private EditText et;

    public static final String TYPE_ADDRESS = "address";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remark;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView) findViewById(R.id.head_title)).setText("地址");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        et = ((EditText) findViewById(R.id.id_remark_et));
        // Reuses the remark layout, so only the title and hint mark this screen as an address
        // editor.
        et.setHint("最多不超过100字");

        Intent intent = getIntent();
        String address = intent.getStringExtra(ModifyAddressActivity.TYPE_ADDRESS);
        if (address != null && !address.equals("")) {
            et.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm_btn:
                // The text is trimmed, so an entry of only spaces comes back as an empty string.
                String remark = et.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra(ModifyAddressActivity.TYPE_ADDRESS, remark);
                setResult(6401, intent);
                finish();
                break;
        }
    }

}
