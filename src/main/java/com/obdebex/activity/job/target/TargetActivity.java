package com.obdebex.activity.job.target;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.target.AddTargetInfoVO;
import com.obdebex.vo.target.TargetDetailInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目标:operate 0 添加(目标项由 TargetTypeActivity 写入 mList),2 查看(按 tid 读取详情)。
 */
public class TargetActivity extends BaseActivity {

	/** 当前目标的目标项,TargetTypeActivity 直接增删 */
	public static List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();

	private int operate;
	private EditText nameEdit;
	private TextView startText;
	private TextView endText;
	private LinearLayout itemLayout;

	@Override
	protected void init(Bundle savedInstanceState) {
		operate = getIntent().getIntExtra("operate", 0);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.navBack).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.id_target_name);
		startText = (TextView) findViewById(R.id.id_target_startdate);
		endText = (TextView) findViewById(R.id.id_target_enddate);
		itemLayout = (LinearLayout) findViewById(R.id.id_target_item_layout);
		mList.clear();

		if (operate == 2) {// 查看
			nameEdit.setEnabled(false);
			findViewById(R.id.id_target_add_type).setVisibility(View.GONE);
			queryTargetDetailTask(getIntent().getStringExtra("tid"));
		} else {
			TextView more = (TextView) findViewById(R.id.head_more);
			more.setText("保存");
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
			startText.setOnClickListener(this);
			endText.setOnClickListener(this);
			findViewById(R.id.id_target_add_type).setOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_target;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_target_startdate:
		case R.id.id_target_enddate:
			chooseDate((TextView) v);
			break;
		case R.id.id_target_add_type:// 选择目标类型
			readValues();
			startActivityForResult(new Intent(this, TargetTypeActivity.class), 1);
			break;
		case R.id.head_more:// 保存
			saveTargetTask();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			showItems();
		}
	}

	private void chooseDate(final TextView view) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				view.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 每个目标项一行:名称与目标值 */
	private void showItems() {
		itemLayout.removeAllViews();
		for (AddTargetInfoVO vo : mList) {
			View row = View.inflate(this, R.layout.item_target_value, null);
			((TextView) row.findViewById(R.id.id_target_typename)).setText(vo.typename);
			EditText valueEdit = (EditText) row.findViewById(R.id.id_target_value);
			valueEdit.setText(String.valueOf((int) vo.targetvalue));
			valueEdit.setEnabled(operate != 2);
			itemLayout.addView(row);
		}
	}

	/** 把输入的目标值写回 mList */
	private void readValues() {
		for (int i = 0; i < itemLayout.getChildCount() && i < mList.size(); i++) {
			String value = ((EditText) itemLayout.getChildAt(i).findViewById(R.id.id_target_value)).getText().toString().trim();
			mList.get(i).targetvalue = TextUtils.isEmpty(value) ? 0d : Double.parseDouble(value);
		}
	}

	private void queryTargetDetailTask(String tid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tid", tid);
		param.put("enddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_TARGET_DETAIL, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						TargetDetailInfoVO vo = new Gson().fromJson(result, TargetDetailInfoVO.class);
						nameEdit.setText(vo.targetname);
						startText.setText(vo.startdate);
						endText.setText(vo.enddate);
						mList.clear();
						if (vo.list != null)
							mList.addAll(vo.list);
						showItems();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}

	private void saveTargetTask() {
		readValues();
		String targetname = nameEdit.getText().toString().trim();
		String startdate = startText.getText().toString();
		String enddate = endText.getText().toString();
		if (TextUtils.isEmpty(targetname)) {
			AppToast.show("请输入目标名称");
			return;
		}
		if (TextUtils.isEmpty(startdate) || TextUtils.isEmpty(enddate)) {
			AppToast.show("请选择目标期限");
			return;
		}
		if (mList.size() == 0) {
			AppToast.show("请选择目标类型");
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("targetname", targetname);
		param.put("startdate", startdate);
		param.put("enddate", enddate);
		param.put("list", mList);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_TARGET, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						AppToast.show("保存成功");
						finish();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}
}
