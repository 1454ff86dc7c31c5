/*
 * Lets the user add points to, or deduct points from, one customer and sends the change to the
 * server. The customer id and current balance arrive as the intent extras "custid" and "points",
 * and the radio group sets pointsOperate to "0" for a gift or "1" for a deduction. Confirm parses
 * the entered number, computes the new balance locally, posts the change, and on success returns
 * the new balance to the caller with result code 184. The header's right button opens the points
 * flow list for the same customer.
 */
package com.obdebex.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 类名：ModifyPointsActivity
 * <p/>
 * 功能描述： 积分修改
 * <p/>
 */
public class ModifyPointsActivity extends BaseActivity {

	private EditText remarkEdit;
	private EditText numEdit;

	/**
	 * Balance passed in by the caller, or 0 when the extra is absent. It is only read, never
	 * updated, because the activity finishes after a successful submit.
	 */
	private int oldValue;
	private String custid;

	/**
	 * "0" adds the entered value and "1" subtracts it. It starts at "0" to match the gift button
	 * that init checks.
	 */
	private String pointsOperate = "0";

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		((TextView) findViewById(R.id.head_title)).setText("积分修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		TextView right = (TextView) findViewById(R.id.head_more);
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
		right.setText("积分明细");

		numEdit = (EditText) findViewById(R.id.id_points_num);
		remarkEdit = (EditText) findViewById(R.id.id_points_remark);

		SpannableString ss = new SpannableString("请输入积分值");
		numEdit.setHint(ss);

		if (getIntent() != null) {
			custid = getIntent().getStringExtra("custid");
			oldValue = getIntent().getIntExtra("points", 0);
		}

		RadioGroup pointsgroup = (RadioGroup) findViewById(R.id.pointsgroup);

		RadioButton gift = (RadioButton) findViewById(R.id.gift);
		// The field already holds "0", so checking gift here needs no listener callback to set it.
		gift.setChecked(true);

		pointsgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.gift:
					pointsOperate = "0";
					break;
				case R.id.deduct:
					pointsOperate = "1";
					break;
				default:
					break;
				}
			}
		});

		TextView id_oldvalue = (TextView) findViewById(R.id.id_oldvalue);
		id_oldvalue.setText("原积分值：" + oldValue);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			
			Intent intent = new Intent(ModifyPointsActivity.this,PointsFlowListActivity.class);
			intent.putExtra("custid", custid);
			startActivity(intent);
			
			break;
		case R.id.confirm_btn:

			String num = numEdit.getText().toString().trim();

			// Empty input is rejected here; text that Integer.parseInt cannot read is rejected below.
			if (num.equals("")) {
				AppToast.show("请输入积分值");
				return;
			}

			String remark = remarkEdit.getText().toString().trim();

			int points;
			// Catches text that is not a whole number and values beyond int range, such as
			// "99999999999".
			try {
				points = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				AppToast.show("请输入积分值");
				return;
			}

			updatePointsTask(points, remark);

			break;
		default:
			break;
		}
	}

	private void updatePointsTask(int points, String remark) {

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("points", points);
		params.put("pointsOperate", pointsOperate);
		params.put("remark", remark);

		// Computed before the request, so a deduction that would drop below zero stops without
		// contacting the server. For example, oldValue 50 with a deduction of 80 gives -30, which
		// only shows a toast.
		final int resultPoints;

		if (pointsOperate.equals("0")) {
			resultPoints = oldValue + points;
		} else {
			resultPoints = oldValue - points;
			if (resultPoints < 0) {
				// The wait dialog is already showing, so this early return must dismiss it.
				loading.dismiss();
				AppToast.show("积分不足，无法扣除!");
				return;
			}
		}

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.UPLOAD_POINTS, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String resultString) {

						loading.dismiss();

						Intent data = new Intent();
						// Sent as a string, so the caller has to read it with getStringExtra
						// rather than getIntExtra.
						data.putExtra("points", resultPoints + "");
						setResult(184, data);
						ModifyPointsActivity.this.finish();

					}

					@Override
					public void doFail(String message) {
						loading.dismiss();
						AppToast.show(message);
					}
				});
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_modify_points;
	}

}
