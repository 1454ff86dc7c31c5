/*
 * Menu of two extra cashier operations. Walk-in consumption opens VisitorConsumeActivity. Employee
 * purchase opens StaffActivity with the "activity" extra set to "EmployeeBuyActivity", so the user
 * picks an employee first. Neither screen is started for a result, so nothing comes back here.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.ui.activity.base.BaseActivity;

/**
 * 更多操作：散客消费、员工购买（先在员工列表中选员工）
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_more;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("更多操作");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_more_visitor).setOnClickListener(this);
		findViewById(R.id.id_more_employee).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_more_visitor:
			startActivity(new Intent(this, VisitorConsumeActivity.class));
			break;
		case R.id.id_more_employee:
			Intent intent = new Intent(this, StaffActivity.class);
			intent.putExtra("activity", "EmployeeBuyActivity");
			startActivity(intent);
			break;
		}
	}
}
