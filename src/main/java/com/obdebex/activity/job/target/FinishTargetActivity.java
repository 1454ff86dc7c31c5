package com.obdebex.activity.job.target;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.target.AddTargetInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目标打卡:填写 sendtime 当天各目标项的完成值
 */
public class FinishTargetActivity extends BaseActivity {

	private String tid;
	private String sendtime;
	private List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();
	private LinearLayout itemLayout;

	@SuppressWarnings("unchecked")
	@Override
	protected void init(Bundle savedInstanceState) {
		tid = getIntent().getStringExtra("tid");
		sendtime = getIntent().getStringExtra("sendtime");
		List<AddTargetInfoVO> list = (List<AddTargetInfoVO>) getIntent().getSerializableExtra("mList");
		// 当天完成值从 0 开始,由 QUERY_FINISH_TARGET 回填
		for (AddTargetInfoVO it : list) {
			AddTargetInfoVO vo = new AddTargetInfoVO();
			vo.type = it.type;
			vo.typename = it.typename;
			vo.targetvalue = it.targetvalue;
			mList.add(vo);
		}

		((TextView) findViewById(R.id.head_title)).setText("目标打卡");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setText("保存");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		((TextView) findViewById(R.id.id_finish_date)).setText(sendtime);
		itemLayout = (LinearLayout) findViewById(R.id.id_target_item_layout);
		showItems();
		queryFinishTargetTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_finish_target;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			saveFinishTargetTask();
			break;
		default:
			break;
		}
	}

	private void showItems() {
		itemLayout.removeAllViews();
		for (AddTargetInfoVO vo : mList) {
			View row = View.inflate(this, R.layout.item_target_value, null);
			((TextView) row.findViewById(R.id.id_target_typename)).setText(vo.typename + "(目标" + (int) vo.targetvalue + ")");
			((EditText) row.findViewById(R.id.id_target_value)).setText(vo.finishvalue == 0 ? "" : String.valueOf(vo.finishvalue));
			itemLayout.addView(row);
		}
	}

	private void queryFinishTargetTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tid", tid);
		param.put("finishdate", sendtime);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_FINISH_TARGET, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<AddTargetInfoVO> list = new Gson().fromJson(result, new TypeToken<List<AddTargetInfoVO>>() {}.getType());
						if (list == null)
							return;
						for (AddTargetInfoVO done : list) {
							for (AddTargetInfoVO vo : mList) {
								if (vo.type == done.type)
									vo.finishvalue = done.finishvalue;
							}
						}
						showItems();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}

	private void saveFinishTargetTask() {
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			String value = ((EditText) itemLayout.getChildAt(i).findViewById(R.id.id_target_value)).getText().toString().trim();
			mList.get(i).finishvalue = TextUtils.isEmpty(value) ? 0d : Double.parseDouble(value);
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tid", tid);
		param.put("finishdate", sendtime);
		param.put("list", mList);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_FINISH_TARGET, param,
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
