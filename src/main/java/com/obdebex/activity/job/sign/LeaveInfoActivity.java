/*
 * Submits a leave request for one date with a reason. The date text starts at today and can be
 * changed through a date picker. On confirm, leaveTask posts the leave type, the date text and the
 * reason, then sets result 305 and closes on success. The header button opens the leave record
 * list.
 */
package com.obdebex.activity.job.sign;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.sign.MySigninFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 请假：选择日期、填写事由后提交，成功返回305；右上角查看请假记录
 */
public class LeaveInfoActivity extends BaseActivity {
	private TextView dateText;
	private EditText reasonEdit;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("请假");
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setText("请假记录");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_leave_date);
		// The text is both what is displayed and the value sent, so it must stay in yyyy-MM-dd
		// form.
		dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		dateText.setOnClickListener(this);
		reasonEdit = (EditText) findViewById(R.id.id_leave_reason);
		findViewById(R.id.id_leave_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				startActivity(new Intent(this, LeaveListActivity.class));
				break;
			case R.id.id_leave_date:
				// The picker opens at today's date, not at the date currently shown.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months are zero-based, so one is added: month 0 with day 5
						// becomes "-01-05" after the year.
						dateText.setText(String.format("%d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.id_leave_confirm:
				leaveTask();
				break;
		}
	}

	private void leaveTask() {
		String reason = reasonEdit.getText().toString();
		// Only an empty string is rejected; a reason of spaces alone is still sent.
		if (reason.equals("")) {
			AppToast.show("请输入请假事由");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The leave type constant comes from MySigninFragment and is posted with the same save
		// command used for sign-ins.
		params.put("type", MySigninFragment.SIGNIN_LEAVE);
		params.put("leavetime", dateText.getText().toString());
		// The reason travels under the "site" key.
		params.put("site", reason);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_SIGNIN, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						AppToast.show("请假成功");
						setResult(305);
						finish();
					}

					// On failure nothing happens and the form stays filled.
					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_leave_info;
	}
}
