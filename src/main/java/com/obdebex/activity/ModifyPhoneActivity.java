/*
 * Edits a mobile number prefilled from the TYPE_MOBILE extra. Confirm returns the trimmed entry
 * with result code 151, while back finishes without setting a result.
 */
package com.obdebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;

public class ModifyPhoneActivity extends BaseActivity{
	public static final String TYPE_MOBILE="mobile";
	private EditText et;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        
        et = (EditText) findViewById(R.id.id_modify_phone_et);
        String num=getIntent().getStringExtra(TYPE_MOBILE);
        if (num != null) {
			et.setText(num);
		}
       	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_phone;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.confirm_btn:
			String number=et.getText().toString().trim();
			// Only length is checked, on the trimmed text: a 10-character entry is rejected with a
			// toast and the screen stays open, while any entry of 11 or more characters passes
			// whatever it contains.
			if (number.length()<11) {
				AppToast.show("请输入正确的手机号码");
				return;
			}
			Intent intent=new Intent();
			intent.putExtra(TYPE_MOBILE, number);
			setResult(151, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
