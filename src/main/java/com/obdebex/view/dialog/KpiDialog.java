/*
 * Asks for a point value and a remark for a score change and passes both as raw strings to
 * ClickListenerInterface. The constructor's type picks the preset wording: 0 gives one title and
 * remark pair, and any other value gives the other. num starts at "10". The dialog shows itself
 * during construction. Confirm rejects an empty num with a toast and keeps the dialog open; cancel
 * calls doCancel and closes it.
 */
package com.obdebex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;

public class KpiDialog extends Dialog {

	public TextView titleText,cancelText, confirmText;

	public EditText remark,num;

	private ClickListenerInterface clickListenerInterface;
	
	private BeautyAppointInfoVO appointInfoVO;
	private BeautyInfoVO beautyInfoVO;

	/**
	 * Chooses the preset title and remark in init.
	 */
	private int type = 0;
	
	public interface ClickListenerInterface {

		void doConfirm(String num,String remark);

		void doCancel();
	}

	public KpiDialog(Context context,int type) {
		super(context);
		this.type  = type;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_kpi); 
		
		titleText = ((TextView) findViewById(R.id.id_dialog_kpi_title));
		num = ((EditText) findViewById(R.id.id_kpi_num));
		// Default value shown to the user. The caller receives whatever text is left, not a parsed
		// number.
		num.setText("10");
		remark = ((EditText) findViewById(R.id.id_kpi_remark));
		
		if(type==0){
			titleText.setText("加 分");
			remark.setText("加分奖励");
		}else{
			titleText.setText("扣 分");
			remark.setText("扣分处罚");
		}
		
		this.show();

		findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KpiDialog.this.cancel();
			}
		});

		cancelText = (TextView) findViewById(R.id.id_kpi_cancel);
		confirmText = (TextView) findViewById(R.id.id_kpi_confirm);
		cancelText.setOnClickListener(new ClickListener());
		confirmText.setOnClickListener(new ClickListener());
		
		
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.id_kpi_confirm:
				// Only an exactly empty field is refused. This check does not parse the value, so
				// text such as " 5" reaches doConfirm unchanged.
				if (num.getText().toString().equals("")){
					AppToast.show("请输入分值!");
					return;
				}
				clickListenerInterface.doConfirm(num.getText().toString(),remark.getText().toString());
				KpiDialog.this.cancel();
				break;
			case R.id.id_kpi_cancel:
				clickListenerInterface.doCancel();
				KpiDialog.this.cancel();
				break;
			}
		}

	};

	/**
	 * Returns 0 for a string that StringUtil.isBlank accepts, otherwise Double.valueOf, which
	 * throws NumberFormatException on text that is not a number.
	 */
	private double getEditTextToNumber(String str) {
		if (StringUtil.isBlank(str)) {
			return 0;
		} else {
			return Double.valueOf(str);
		}
	}
	
}
