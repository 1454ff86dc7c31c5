/*
 * An Android screen that edits a staff member's position, store and two yes/no flags, and returns
 * the edited StaffInfoVO to its caller. init fills the read-only "_ex" rows from the passed object
 * and hides some of them based on getPositionType. Clicks open dialogs that write straight into
 * the shared vo field and its labels. confirmInfo checks the choices and sends vo back as the
 * result.
 */
package com.obdebex.activity.job.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.view.window.StoreSelectWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.staff.StaffInfoVO;

import java.util.List;

public class ModifyStaffInfoAcivity extends BaseActivity {

	/**
	 * The record received as the "vo" extra; every dialog changes it in place, and the same object
	 * is returned on confirm.
	 */
	private StaffInfoVO vo;
	/**
	 * Created on the first store click and reused afterwards, so storeList is read only once.
	 */
	private StoreSelectWindow mWindow = null;
	/**
	 * Assigned only when AppUtil.isMaster() is true, otherwise it stays null when handed to
	 * StoreSelectWindow.
	 */
	private List<StoreInfoVO> storeList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_staff;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("职务变更");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_addStaff_confirm).setOnClickListener(this);

		vo = (StaffInfoVO) getIntent().getSerializableExtra("vo");

		// The position label is set only if some entry's id equals vo.position; with no match it
		// keeps its layout text.
		for (BaseKeyValueInfoVO kv : vo.positionList) {
			if (kv.id.equals(vo.position)) {
				((TextView) findViewById(R.id.id_addStaff_position_ex)).setText(kv.name);
				break;
			}
		}
		((TextView) findViewById(R.id.id_addStaff_storeid_ex)).setText(vo.storename);
		((TextView) findViewById(R.id.id_addStaff_isappointment_ex)).setText(vo.isappointment == 0 ? "是" : "否");
		((TextView) findViewById(R.id.id_addStaff_iscross_ex)).setText(vo.iscross == 0 ? "不允许" : "允许");

		// Returns 0 for codes it does not list, so those hide all three current-value rows.
		switch (getPositionType(vo.position)) {
		case 0:
			setTypeVisible(View.GONE, View.GONE, View.GONE);
			break;
		case 1:
			setTypeVisible(View.VISIBLE, View.GONE, View.GONE);
			break;
		case 2:
			setTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
			break;
		}

		findViewById(R.id.id_addStaff_storeid_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_position_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_isappointment_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_iscross_layout).setOnClickListener(this);

		// Runs after the click listeners are set; a store click before this point would still see
		// a null list.
		SPApplication app = AppContext.getContext();
		if (AppUtil.isMaster()) {
			storeList = app.getUserVO().storeList;
		}
	}

	/**
	 * Maps a position code to 0, 1 or 2, which decides which store and flag rows apply. A null
	 * position makes the string switch throw NullPointerException.
	 */
	private int getPositionType(String position) {
		switch (position) {
		case "MRZW02":
			return 2;
		case "MRZW03":
			return 2;
		case "MRZW04":
			return 2;
		case "MRZW05":
			return 0;
		case "MRZW06":
			return 2;
		case "MRZW07":
			return 2;
		case "MRZW08":
			return 2;
		case "MRZW09":
			return 0;
		case "MRZW10":
			return 0;
		case "MRZW11":
			return 2;
		case "MRZW12":
			return 0;
		case "MRZW13":
			return 1;
		case "MRZW14":
			return 1;
		default:
			break;
		}
		return 0;
	}

	/**
	 * 设置三行当前信息的显示状态
	 */
	private void setTypeVisible(int storeVisible, int appointmentVisible, int crossVisible) {
		findViewById(R.id.id_addStaff_storeid_layout_ex).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_storeid_line_ex).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_isappointment_layout_ex).setVisibility(appointmentVisible);
		findViewById(R.id.id_addStaff_isappointment_line_ex).setVisibility(appointmentVisible);
		findViewById(R.id.id_addStaff_iscross_layout_ex).setVisibility(crossVisible);
	}

	/**
	 * 设置三行可修改信息的显示状态
	 */
	private void setModifyTypeVisible(int storeVisible, int appointmentVisible, int crossVisible) {
		findViewById(R.id.id_addStaff_storeid_layout).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_storeid_line).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_isappointment_layout).setVisibility(appointmentVisible);
		findViewById(R.id.id_addStaff_isappointment_line).setVisibility(appointmentVisible);
		findViewById(R.id.id_addStaff_iscross_layout).setVisibility(crossVisible);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_addStaff_confirm:
			confirmInfo();
			break;

		case R.id.id_addStaff_storeid_layout:
			showStoreWindow(vo.position);
			break;
		case R.id.id_addStaff_position_layout:
			positionChooseItem();
			break;
		case R.id.id_addStaff_isappointment_layout:
			chooseItem(new CharSequence[] { "是", "否" }, R.id.id_addStaff_isappointment);
			break;
		case R.id.id_addStaff_iscross_layout:
			chooseItem(new CharSequence[] { "不允许", "允许" }, R.id.id_addStaff_iscross);
			break;
		}
	}

	/**
	 * Checks the choices in order, stops at the first failure with a toast, and returns vo with
	 * result code 7054.
	 */
	private void confirmInfo() {
		// The editable position label is filled only by positionChooseItem, so a position must be
		// picked on this screen before confirming.
		String position = ((TextView) findViewById(R.id.id_addStaff_position)).getText().toString();
		if (StringUtil.isBlank(position)) {
			AppToast.show("请选择职务");
			return;
		}

		// Type 0 positions need no store, so an empty storeid is accepted for them.
		if (StringUtil.isBlank(vo.storeid) && getPositionType(vo.position) != 0) {
			AppToast.show("请选择门店");
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("vo", vo);
		setResult(7054, intent);
		finish();
	}

	private void showStoreWindow(final String position) {
		if (mWindow == null) {
			mWindow = new StoreSelectWindow(this, storeList);
			mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {

				@Override
				public void onClick(String checkStr, String storeName) {
					vo.storeid = checkStr;
					((TextView) findViewById(R.id.id_addStaff_storeid)).setText(storeName);
				}
			});
		}

		// Type 1 passes false and pre-checks the current storeid; types 0 and 2 pass true and
		// pre-check nothing.
		if (getPositionType(position) == 1) {
			mWindow.setSelectType(false);
			mWindow.setChecked(vo.storeid);
		} else {
			mWindow.setSelectType(true);
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 弹出单选框
	 */
	private void chooseItem(final CharSequence[] itemList, final int textViewId) {
		// Handles both flag dialogs. The list index is stored as the flag, so index 0 is always
		// the first option, which matches how init labels 0.
		new AlertDialog.Builder(this).setItems(itemList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (textViewId) {
				case R.id.id_addStaff_isappointment:
					vo.isappointment = which;
					break;
				case R.id.id_addStaff_iscross:
					vo.iscross = which;
					break;
				}
				((TextView) findViewById(textViewId)).setText(itemList[which]);
			}
		}).create().show();
	}

	/**
	 * Shows vo.positionList and applies the chosen entry. It resets the store and both flags to
	 * defaults for the new position type. For example, picking MRZW13 gives type 1, which shows
	 * only the store row, sets both flags to 1 and labels them "否" and "允许".
	 */
	private void positionChooseItem() {

		new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, vo.positionList) {
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO kv = getItem(position);
				((TextView) holder.getView(android.R.id.text1)).setText(kv.name);
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog's which index is a row in vo.positionList, because the adapter shows
				// that list in the same order.
				vo.position = vo.positionList.get(which).id;
				// Only masters have storeid cleared. The store label below is cleared for
				// everyone, so for other users it can be blank while vo.storeid still holds the
				// old value.
				if (AppUtil.isMaster()) {
					vo.storeid = "";
				}

				((TextView) findViewById(R.id.id_addStaff_storeid)).setText("");
				((TextView) findViewById(R.id.id_addStaff_position)).setText(vo.positionList.get(which).name);
				switch (getPositionType(vo.position)) {
				case 0:
					setModifyTypeVisible(View.GONE, View.GONE, View.GONE);
					vo.isappointment = 1;
					vo.iscross = 1;
					break;
				case 1:
					setModifyTypeVisible(View.VISIBLE, View.GONE, View.GONE);
					vo.isappointment = 1;
					vo.iscross = 1;
					break;
				// Type 2 hides the store row for users who are not masters, so for them a store
				// can only be chosen there by a master.
				case 2:
					if (AppUtil.isMaster()) {
						setModifyTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
					} else {
						setModifyTypeVisible(View.GONE, View.VISIBLE, View.VISIBLE);
					}
					vo.isappointment = 0;
					vo.iscross = 0;
					break;
				}
				((TextView) findViewById(R.id.id_addStaff_isappointment)).setText(vo.isappointment == 0 ? "是" : "否");
				((TextView) findViewById(R.id.id_addStaff_iscross)).setText(vo.iscross == 0 ? "不允许" : "允许");
			}
		}).create().show();
	}

}
