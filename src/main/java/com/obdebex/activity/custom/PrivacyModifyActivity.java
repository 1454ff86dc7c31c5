/*
 * Edits one privacy field as free text and returns it to the caller. The field id, type, initial
 * text and title arrive as intent extras. Confirming sends back the id and the trimmed text with
 * result code 196, which PrivacyListActivity accepts for request 195.
 */
package com.obdebex.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;

/**
 * 美容业务：修改主界面
 */
public class PrivacyModifyActivity extends BaseActivity {
	public static final String TITLE = "title";
	public static final String TYPE_CONTENT = "content";

	private EditText et;

	private String id;
	private String type;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_speciality;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
		}

		et = (EditText) findViewById(R.id.id_speciality_et);
		// Type "3" restricts the editor to a single line of decimal numbers.
		if (type.equals("3")) {
			et.setLines(1);
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		String content = getIntent().getStringExtra(TYPE_CONTENT);
		if (content != null) {
			et.setText(content);
		}

		String title = getIntent().getStringExtra(TITLE);
		if (title != null) {
			((TextView) findViewById(R.id.head_title)).setText(title);
			// The title also serves as the input hint.
			et.setHint("请输入您的" + title);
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
			String content = et.getText().toString().trim();
			// Blank or whitespace-only input is rejected with a toast, and the screen stays open.
			if (StringUtil.isBlank(content)) {
				AppToast.show("内容不能为空");
				return;
			}
			Intent intent = new Intent();
			// The id is echoed back so the caller knows which field's entries to replace.
			intent.putExtra("id", id);
			intent.putExtra(TYPE_CONTENT, content);
			setResult(196, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
