/*
 * Shows a read-only summary of one booking in an untitled dialog and passes the confirm, modify
 * and delete buttons to a callback supplied by the caller. The constructor does all the work. It
 * inflates the layout and labels each reused row. It copies the staff id and name from the second
 * value object into the booking object, fills the rows, shows the dialog and only then wires the
 * buttons. The dialog is already visible when the constructor returns, so setClickListener must be
 * called right after construction, since ClickListener calls the callback without a null check.
 */
package com.obdebex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;

public class BookedDialog extends Dialog {
	public TextView confirmText, deleteText, modifyText;
	
	/**
	 * Value views of the rows. Each row is an included layout whose label and value views share
	 * the same ids, so they are found through the row's outer id.
	 */
	public TextView time,name,spendTime,tel,beautician,project,place,remark; 
	
	/**
	 * Stays null until setClickListener is called.
	 */
	private ClickListenerInterface clickListenerInterface;


	private BeautyAppointInfoVO appointInfoVO;
	private BeautyInfoVO beautyInfoVO;

	public interface ClickListenerInterface {
		void doConfirm();
		void doModify();
		void doDelete();
	}

	public BookedDialog(Context context, BeautyAppointInfoVO info,BeautyInfoVO beautyInfoVO) {
		super(context);
		this.appointInfoVO = info;
		this.beautyInfoVO = beautyInfoVO;
		init();
	}

	private void init() {
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_mrs_booked); 

		((TextView) findViewById(R.id.id_booked_dialog_time).findViewById(R.id.id_booked_dialog_item)).setText("预约到店时间");
		((TextView) findViewById(R.id.id_booked_dialog_name).findViewById(R.id.id_booked_dialog_item)).setText("预约人");
		((TextView) findViewById(R.id.id_booked_dialog_spend_time).findViewById(R.id.id_booked_dialog_item)).setText("项目耗时");
		// The phone row is hidden when isBeauty or isConsultant is true and isShowPhone is false.
		// The tel view is still looked up and filled below; it just is not displayed.
		if((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()){
			findViewById(R.id.id_booked_dialog_tel).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.id_booked_dialog_tel).findViewById(R.id.id_booked_dialog_item)).setText("联系电话");
		}
		((TextView) findViewById(R.id.id_booked_dialog_beautician).findViewById(R.id.id_booked_dialog_item)).setText("服务人员");
		((TextView) findViewById(R.id.id_booked_dialog_project).findViewById(R.id.id_booked_dialog_item)).setText("项目");
		((TextView) findViewById(R.id.id_booked_dialog_place).findViewById(R.id.id_booked_dialog_item)).setText("房间");
		((TextView) findViewById(R.id.id_booked_dialog_remark).findViewById(R.id.id_booked_dialog_item)).setText("备注");
		
		time = ((TextView) findViewById(R.id.id_booked_dialog_time).findViewById(R.id.id_booked_dialog_content));
		name = ((TextView) findViewById(R.id.id_booked_dialog_name).findViewById(R.id.id_booked_dialog_content));
		spendTime = ((TextView) findViewById(R.id.id_booked_dialog_spend_time).findViewById(R.id.id_booked_dialog_content));
		tel = ((TextView) findViewById(R.id.id_booked_dialog_tel).findViewById(R.id.id_booked_dialog_content));
		beautician = ((TextView) findViewById(R.id.id_booked_dialog_beautician).findViewById(R.id.id_booked_dialog_content));
		project = ((TextView) findViewById(R.id.id_booked_dialog_project).findViewById(R.id.id_booked_dialog_content));
		place = ((TextView) findViewById(R.id.id_booked_dialog_place).findViewById(R.id.id_booked_dialog_content));
		remark = ((TextView) findViewById(R.id.id_booked_dialog_remark).findViewById(R.id.id_booked_dialog_content));
		
		// This writes into the caller's booking object, so after construction the caller sees
		// beautyInfoVO's id and name in appointInfoVO. The beautician row below shows that name.
		appointInfoVO.beautyid = beautyInfoVO.beautid;
		appointInfoVO.beautyname = beautyInfoVO.beautname;
		
		time.setText(DateUtil.getShortHourDate(appointInfoVO.a_time));
		name.setText(appointInfoVO.custname);
		// Duration is getEndTime minus getBeginTime followed by a fixed unit suffix, with no
		// rounding. For example, begin 9 and end 11 yields a difference of 2.
		spendTime.setText((appointInfoVO.getEndTime()-appointInfoVO.getBeginTime())+"小时");
		tel.setText(appointInfoVO.custtel);
		beautician.setText(appointInfoVO.beautyname);
		project.setText(appointInfoVO.item_name);
		place.setText(appointInfoVO.placename);
		remark.setText(appointInfoVO.message);
		
		// Shown inside the constructor, so the dialog is visible as soon as new BookedDialog
		// returns.
		this.show();

		// This view only closes the dialog; it does not notify clickListenerInterface.
		findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookedDialog.this.cancel();
			}
		});


		
		modifyText = (TextView) findViewById(R.id.id_booked_dialog_modify);
		confirmText = (TextView) findViewById(R.id.id_booked_dialog_confirm);
		deleteText = (TextView) findViewById(R.id.id_booked_dialog_delete);
		
		// All three buttons use the same listener type, which dispatches on the view id.
		modifyText.setOnClickListener(new ClickListener());
		confirmText.setOnClickListener(new ClickListener());
		deleteText.setOnClickListener(new ClickListener());
		
		
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Each action first calls the matching callback and then cancels, so the callback runs while
	 * the dialog is still showing. Clicks on any other id do nothing.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.id_booked_dialog_confirm:
				clickListenerInterface.doConfirm();
				BookedDialog.this.cancel();
				break;
			case R.id.id_booked_dialog_delete:
				clickListenerInterface.doDelete();
				BookedDialog.this.cancel();
				break;
			case R.id.id_booked_dialog_modify:
				clickListenerInterface.doModify();
				BookedDialog.this.cancel();
				break;

			default:
				break;
			}
		}

	};

}
