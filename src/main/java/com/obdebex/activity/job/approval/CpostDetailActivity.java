/*
 * Shows one report (呈报) named by the id extra and lets an approver answer it. init uses the
 * fragment and status extras to decide whether the approve bar is shown. queryDetailTask then
 * fills the report text, the approvers with their opinions, the cc names and one link per image.
 * Agree and reject both go through approveTask with opinion 1 or 2, which sends the aid and id
 * extras with the remark and closes the page on success.
 */
package com.obdebex.activity.job.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdebex.R;
import com.obdebex.activity.today.FileImageActivity;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;
import com.obdebex.vo.cost.ApproveListVo;
import com.obdebex.vo.cost.CcListVo;
import com.obdebex.vo.cost.CpostDetailVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 呈报详情：呈报内容、图片、审批人和抄送人；待我审批时可同意或驳回
 */
public class CpostDetailActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("applicantname") + "的呈报");
		findViewById(R.id.id_cpost_agree).setOnClickListener(this);
		findViewById(R.id.id_cpost_reject).setOnClickListener(this);
		// 只有待我审批列表的"待审批"页可以审批
		boolean canApprove = "CpostWaitFragment".equals(getIntent().getStringExtra("fragment"))
				&& getIntent().getIntExtra("status", 0) == 1;
		// Both conditions must hold: opened from CpostWaitFragment and status 1; a missing status
		// extra defaults to 0, which hides the bar.
		findViewById(R.id.id_cpost_approve_layout).setVisibility(canApprove ? View.VISIBLE : View.GONE);
		queryDetailTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_cpost_agree:
				approveTask(1);
				break;
			case R.id.id_cpost_reject:
				approveTask(2);
				break;
		}
	}

	private void queryDetailTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rid", getIntent().getStringExtra("id"));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_DETAIL_DETAIL, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// Gson maps the reply onto CpostDetailVo; report is read without a null
						// check, while the three lists may be absent.
						CpostDetailVo vo = new Gson().fromJson(result, CpostDetailVo.class);
						((TextView) findViewById(R.id.id_cpost_subject)).setText(vo.report.subject);
						((TextView) findViewById(R.id.id_cpost_dept)).setText(vo.report.dept);
						((TextView) findViewById(R.id.id_cpost_date)).setText(vo.report.reportdate);
						((TextView) findViewById(R.id.id_cpost_content)).setText(vo.report.content);
						((TextView) findViewById(R.id.id_cpost_status)).setText(vo.report.status);
						StringBuilder approvers = new StringBuilder();
						if (vo.approveList != null) {
							for (ApproveListVo a : vo.approveList) {
								// Each approver becomes one line: name, opinion text (1 同意, 2 驳回,
								// anything else 待审批) and the remark if present, joined by two
								// spaces. For example, opinion 2 with a remark shows the name,
								// then 驳回, then the remark.
								approvers.append(a.approvername).append("  ")
										.append(a.opinion == 1 ? "同意" : a.opinion == 2 ? "驳回" : "待审批")
										.append(a.remark != null ? "  " + a.remark : "").append("\n");
							}
						}
						((TextView) findViewById(R.id.id_cpost_approvers)).setText(approvers.toString().trim());
						// cc names are joined by single spaces, and trim drops the trailing one.
						StringBuilder ccs = new StringBuilder();
						if (vo.ccList != null) {
							for (CcListVo c : vo.ccList) {
								ccs.append(c.ccname).append(" ");
							}
						}
						((TextView) findViewById(R.id.id_cpost_cc)).setText(ccs.toString().trim());
						LinearLayout images = (LinearLayout) findViewById(R.id.id_cpost_images);
						// The container is cleared before adding, so it holds only the images from
						// this reply.
						images.removeAllViews();
						if (vo.imgList != null) {
							// final so each click listener keeps its own image's url; req "3" is
							// passed to FileImageActivity as given.
							for (final ImageURLInfoVO img : vo.imgList) {
								TextView t = new TextView(CpostDetailActivity.this);
								t.setText("查看图片");
								t.setPadding(0, 8, 24, 8);
								t.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(CpostDetailActivity.this, FileImageActivity.class);
										intent.putExtra("url", img.url);
										intent.putExtra("req", "3");
										startActivity(intent);
									}
								});
								images.addView(t);
							}
						}
					}

					// Failures are ignored, so the fields keep their layout defaults.
					@Override
					public void doFail(String error) {
					}
				});
	}

	/** 审批：1同意 2驳回 */
	private void approveTask(int opinion) {
		Map<String, Object> params = new HashMap<String, Object>();
		// aid and id come from the intent extras; the remark is sent untrimmed and may be empty.
		params.put("aid", getIntent().getStringExtra("aid"));
		params.put("rid", getIntent().getStringExtra("id"));
		params.put("opinion", opinion);
		params.put("remark", ((EditText) findViewById(R.id.id_cpost_remark)).getText().toString());
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_ADD_DETAIL, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						AppToast.show("审批成功");
						// Success closes the page, while a failed request does nothing and leaves
						// the page open.
						finish();
					}

					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cpost_detail;
	}
}
