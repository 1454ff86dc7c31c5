/*
 * Loads the KPI items for one employee, lets the user mark each one as pass or not pass, and
 * submits the marked list. showItems renders one inflated row per item. Each row's two radio
 * buttons write straight into that item's pass and nopass flags, so the list posted by
 * checkKpiTask carries the user's choices. Success sets result 6201 and closes; a failed fetch or
 * submit leaves the screen as it is.
 */
package com.obdebex.activity.job.kpi;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.points.KPIInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工考评:逐项选择达标(condition1)或未达标(condition2),提交后以 6201 返回 KpiActivity
 */
public class KpiExamActivity extends BaseActivity {

	/**
	 * Employee id from the intent, sent with both the fetch and the submit.
	 */
	private String beautid;
	/**
	 * Shared by showItems and checkKpiTask; the button listeners change its items in place.
	 */
	private List<KPIInfoVO> mList = new ArrayList<KPIInfoVO>();
	private LinearLayout itemLayout;

	@Override
	protected void init(Bundle savedInstanceState) {
		beautid = getIntent().getStringExtra("beautid");
		((TextView) findViewById(R.id.head_title)).setText("考评");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setText("提交");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		itemLayout = (LinearLayout) findViewById(R.id.id_kpi_item_layout);
		queryEmployeeKpiTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kpi_exam;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			checkKpiTask();
			break;
		default:
			break;
		}
	}

	private void showItems() {
		// Rows are rebuilt from scratch, so calling this again after a new fetch never duplicates
		// them.
		itemLayout.removeAllViews();
		for (final KPIInfoVO vo : mList) {
			View row = View.inflate(this, R.layout.item_kpi_exam, null);
			((TextView) row.findViewById(R.id.id_kpi_name)).setText(vo.name);
			RadioButton passButton = (RadioButton) row.findViewById(R.id.id_kpi_pass);
			RadioButton nopassButton = (RadioButton) row.findViewById(R.id.id_kpi_nopass);
			passButton.setText(vo.condition1 + " " + vo.result1);
			nopassButton.setText(vo.condition2 + " " + vo.result2);
			// Checked states are applied before the listeners are attached, so this setup does not
			// fire them.
			passButton.setChecked(vo.pass);
			nopassButton.setChecked(vo.nopass);
			passButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each listener captures its own final vo, so a change updates only that row's
					// item.
					vo.pass = isChecked;
				}
			});
			nopassButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					vo.nopass = isChecked;
				}
			});
			itemLayout.addView(row);
		}
	}

	private void queryEmployeeKpiTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("beautid", beautid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_EMPLOYEEKPI_LIST, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<KPIInfoVO> list = new Gson().fromJson(result, new TypeToken<List<KPIInfoVO>>() {}.getType());
						mList.clear();
						if (list != null)
							mList.addAll(list);
						showItems();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}

	private void checkKpiTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("beautid", beautid);
		// The whole list is posted, including the flags set by the buttons.
		param.put("list", mList);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.CHECK_KPI, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// 6201 tells the caller that the exam was submitted.
						setResult(6201);
						finish();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}
}
