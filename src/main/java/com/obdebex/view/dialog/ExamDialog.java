/*
 * Collects a pass or fail review decision and a remark, then reports both through
 * ClickListenerInterface. A radio group keeps examstatus in step with the checked button, starting
 * at pass. The confirm handler refuses a fail that has a blank remark: it shows a toast and leaves
 * the dialog open. The constructor shows the dialog, so setClickListener must be set before the
 * user taps confirm or cancel.
 */
package com.obdebex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;

public class ExamDialog extends Dialog {

	public TextView titleText,cancelText, confirmText;

	public EditText remark,num;

	private ClickListenerInterface clickListenerInterface;
	
	private int type = 0;

	/**
	 * Status code passed to doConfirm: "1" when pass is checked, "2" when unpass is checked.
	 */
	private String examstatus = "1";
	
	public interface ClickListenerInterface {

		public void doConfirm(String examstatus,String text);

		public void doCancel();
	}

	public ExamDialog(Context context,int type) {
		super(context);
		this.type  = type;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_consume_exam); // 加载布局
		
		titleText = ((TextView) findViewById(R.id.id_dialog_exam_title));
		titleText.setText("审 核");
		
		RadioGroup group = (RadioGroup) findViewById(R.id.auditgroup);
		RadioButton butPass = (RadioButton) findViewById(R.id.pass);
		// Pass is checked before the listener is attached, so the listener does not fire for it.
		// examstatus already holds "1", so the two agree.
		butPass.setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pass:
					examstatus = "1";
					break;
				case R.id.unpass:
					examstatus = "2";
					break;
				default:
					break;
				}
			}
		});
		
		remark = ((EditText) findViewById(R.id.id_exam_remark));
		
		this.show();

		// Closes the dialog without calling doCancel.
		findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamDialog.this.cancel();
			}
		});

		cancelText = (TextView) findViewById(R.id.id_exam_cancel);
		confirmText = (TextView) findViewById(R.id.id_exam_confirm);
		cancelText.setOnClickListener(new ClickListener());
		confirmText.setOnClickListener(new ClickListener());
		
		
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_exam_cancel:
				clickListenerInterface.doCancel();
				ExamDialog.this.cancel();
				break;
			case R.id.id_exam_confirm:
				// Trimming means a remark of only spaces counts as empty. For example, "  " with a
				// fail is refused, while the untrimmed text is what doConfirm receives.
				if(examstatus.equals("2") && remark.getText().toString().trim().equals("")){
					AppToast.show("请在备注栏目输入未通过原因!");
					return;
				}
				clickListenerInterface.doConfirm(examstatus,remark.getText().toString());
				ExamDialog.this.cancel();
				break;
			}
		}

	};

}
