/*
 * Edits stock figures for one PriceInfoVO: current count, minimum count and remark, with the item
 * name shown read-only. On confirm the dialog writes the edited text straight back into that vo
 * and then calls doConfirm, so the caller reads the results from its own object. Cancel calls
 * doCancel without touching the vo. The dialog is shown by the constructor, so the listener must
 * be set right after it.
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
import com.obdebex.vo.price.PriceInfoVO;

public class StockDialog extends Dialog {
	public EditText num,minnum,remark;

	public TextView name,cancelText, confirmText;
	private ClickListenerInterface clickListenerInterface;
	private BeautyAppointInfoVO appointInfoVO;
	private PriceInfoVO vo;
	private BeautyInfoVO beautyInfoVO;

	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}

	public StockDialog(Context context,PriceInfoVO vo) {
		super(context);
		this.vo = vo;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_stock); // 加载布局

		name = ((TextView) findViewById(R.id.id_stock_name));
		num = ((EditText) findViewById(R.id.id_stock_num));
		minnum = ((EditText) findViewById(R.id.id_stock_minnum));
		remark = ((EditText) findViewById(R.id.id_stock_remark));
		
		// For example, a null status keeps num editable, and so does "S805". Any other non-null
		// status locks num, although its existing text is still saved back on confirm.
		if(vo.status != null && !vo.status.equals("S805")){
				num.setFocusableInTouchMode(false);  
				num.setFocusable(false);
				num.setKeyListener(null);
		}
		
		name.setText(vo.name);
		num.setText(vo.curstocknum);
		minnum.setText(vo.minstocknum);
		remark.setText(vo.remark);
		
		this.show();

		findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockDialog.this.cancel();
			}
		});

		cancelText = (TextView) findViewById(R.id.id_stock_cancel);
		confirmText = (TextView) findViewById(R.id.id_stock_confirm);
		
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
			case R.id.id_stock_confirm:
				// An empty current count is refused, but an empty minimum count is saved as an
				// empty string.
				if (num.getText().toString().equals("")){
					AppToast.show("请输入数量!");
					return;
				}
				vo.curstocknum = num.getText().toString();
				vo.minstocknum = minnum.getText().toString();
				// An empty remark leaves vo.remark as it was, so the remark cannot be cleared from
				// this dialog. Whitespace is not trimmed and is saved.
				if (!remark.getText().toString().equals("")){
					vo.remark = remark.getText().toString();
				}
				clickListenerInterface.doConfirm();
				StockDialog.this.cancel();
				break;
			case R.id.id_stock_cancel:
				clickListenerInterface.doCancel();
				StockDialog.this.cancel();
				break;
			}
		}

	};
	/**
	 * Returns 0 for a string that StringUtil.isBlank accepts, otherwise Double.valueOf, which
	 * throws NumberFormatException on non-numeric text.
	 */
	private double getEditTextToNumber(String str) {
		if (StringUtil.isBlank(str)) {
			return 0;
		} else {
			return Double.valueOf(str);
		}
	}
	
}
