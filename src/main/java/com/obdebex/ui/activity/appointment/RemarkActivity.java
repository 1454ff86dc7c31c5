/*
 * Shows a text box for a remark and returns it to the caller. Save finishes with result code 660
 * and the text in the "remark" extra. Back finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.obdebex.ui.activity.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;

public class RemarkActivity extends Activity implements View.OnClickListener {

	private EditText remarkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_remark);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.head_title)).setText("备注");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_remark_save_btn).setOnClickListener(this);

		remarkText = (EditText) findViewById(R.id.id_remark_text);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navBack:
			RemarkActivity.this.finish();
			break;

		case R.id.id_remark_save_btn:
			String remark = remarkText.getText().toString();
			setResult(660,
					new Intent().putExtra("remark", remark));
			RemarkActivity.this.finish();
			break;
		}
	}

}
