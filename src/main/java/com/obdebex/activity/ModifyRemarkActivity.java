/*
 * Edits a free-text remark prefilled from the TYPE_REMARK extra. Confirm returns the trimmed text
 * with result code 660, while back finishes without setting a result.
 */
package com.obdebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.ui.activity.base.BaseActivity;

public class ModifyRemarkActivity extends BaseActivity {
	public static final String TYPE_REMARK = "remark";
	private EditText et;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("备注");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		et = (EditText) findViewById(R.id.id_remark_et);
		String remark = getIntent().getStringExtra(TYPE_REMARK);
		// A null or empty extra leaves the field untouched.
		if (remark != null && !remark.equals("")) {
			et.setText(remark);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_remark;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.confirm_btn:
			// Trimming may leave an empty string, which is still returned because nothing here
			// blocks it.
			String remark = et.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra(TYPE_REMARK, remark);
			setResult(660, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
