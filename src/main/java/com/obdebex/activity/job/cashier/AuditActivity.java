/*
 * Submits an approve or reject decision, with optional text, for one record. init reads objtype,
 * objid and consumeid from the intent, and shows the current user. It tracks the radio choice in
 * examstatus ("1" pass, "2" reject) and the typed text in examcontent. On confirm, queryDetailTask
 * chooses one of two endpoints by objtype. Type 0 sends consumeid to QUERY_SHENHE_DETAIL and opens
 * ConsumeBillActivity on success. Any other type sends objid as flowid to EXAM_COST and then just
 * closes.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

public class AuditActivity extends BaseActivity{
	/**
	 * Starts at "1" to match the pass button that init checks.
	 */
	private String examstatus="1";
	private String objid;
	/**
	 * A missing extra gives 0, which selects the consume-bill branch in queryDetailTask.
	 */
	private int objtype;
	private String consumeid;
	private String examcontent;
	/**
	 * Used only for display; the examer sent to the server is the user's beautid, not this name.
	 */
	private String confirmor;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
                 case R.id.navBack:
                	 finish();
		          break;
		          case R.id.confirm:
		        	     queryDetailTask();
				break;
		      
		default:
			break;
		}
		}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		objid =  getIntent().getStringExtra("objid");
		objtype =  getIntent().getIntExtra("objtype", 0);
		consumeid =  getIntent().getStringExtra("consumeid");
		 confirmor = AppContext.getContext().getUserVO().beautname;
		TextView name = (TextView)findViewById(R.id.name);
		name.setText(confirmor);
     	findViewById(R.id.navBack).setOnClickListener(this);
     	findViewById(R.id.confirm).setOnClickListener(this);
     	((TextView) findViewById(R.id.head_title)).setText("审核");
     RadioGroup radioGroup = (RadioGroup)findViewById(R.id.auditgroup);
     RadioButton rBtn = (RadioButton)findViewById(R.id.pass);
   	 // Checked before the listener below is attached, so examstatus relies on its "1" default for
   	 // this state.
   	 rBtn .setChecked(true);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group,
					int checkedId) {
		switch (checkedId) {
		case R.id.pass:
			examstatus="1";
			break;
			
case R.id.unpass:
	examstatus="2";
break;
		default:
			break;
		}
			}});
	final EditText editText = (EditText)findViewById(R.id.mutiTitle);
	// Only afterTextChanged does any work; the other two callbacks are required by TextWatcher.
	editText.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String temp = editText.getText().toString();
			// The current text is stored, so clearing the box stores an empty value.
			// examcontent stays null if nothing is ever typed.
			if (!TextUtils.isEmpty(temp)) {
				examcontent = temp;
			} else {
				examcontent = temp;
			}
			
		}
	});
			
				
	 
	}
	
	private void queryDetailTask() {
		Map<String,Object> param = new HashMap<String,Object>();
		
		// Example: objtype 0 sends {consumeid, examer, examstatus, examcontent} to
		// QUERY_SHENHE_DETAIL. objtype 2 sends {flowid=objid, examer, examstatus, examcontent} to
		// EXAM_COST.
		if (objtype==0) {
			param.put("consumeid", consumeid);
		     param.put("examer", AppContext.getContext().getUserVO().beautid);
		     param.put("examstatus", examstatus);
		     param.put("examcontent",examcontent);
			final WaitDialog mDialog = DialogHelper.getWaitDialog(this, "正在处理...");
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_SHENHE_DETAIL, param,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						mDialog.dismiss();
						AppToast.show("审核成功!");
						// A new ConsumeBillActivity is started before this screen finishes.
						Intent intent = new Intent(AuditActivity.this,ConsumeBillActivity.class);
						startActivity(intent);
						AuditActivity.this.finish();
						 
						
						}
					@Override
					public void doFail(String error) {
						// A failure only closes the dialog and leaves the form open, so confirm
						// can be pressed again.
						mDialog.dismiss();
					 
					}
				});
		}else {
		param.put("flowid",objid);
	     param.put("examer", AppContext.getContext().getUserVO().beautid);
	     param.put("examstatus", examstatus);
	     param.put("examcontent",examcontent);
	     String token = AppContext.getContext().getToken();
			final WaitDialog mDialog = DialogHelper.getWaitDialog(this, "正在处理...");
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
	HttpClientBase.postAsyn(this, token, BeauticianCommand.EXAM_COST, param,
		new ResultCallback() {
			@Override
			public void doSuccess(String result) {
				mDialog.dismiss();
				// This branch closes without a toast or a follow-up screen.
				AuditActivity.this.finish();
				 
				
				}
			@Override
			public void doFail(String error) {
				mDialog.dismiss();
			}
		});
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_audit;
	}

}
