/*
 * Records a replacement pick-up for the stock item passed in as the "infoVO" extra. onCreate reads
 * the item, and init fills the read-only fields and prefills the quantity with goodsnum. The
 * confirmor defaults to the logged-in user and can be changed by picking a staff member in
 * StaffActivity. The confirm button posts listid, quantity, remark and confirmor. On success it
 * returns the entered quantity to the caller with result code 6301.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.obdebex.R;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.bill.ReplacementGoodsInfoVO;

import java.util.HashMap;
import java.util.Map;

public class AddReplacementGoodsActivity extends BaseActivity{

	private  TextView mNameText;
	private  TextView mTranstimeText;
	private  TextView mYlnumText;
	private  TextView mDlnumText;
	public  EditText numEdit;
	private  EmojiconEditText remarkEdit;
	private  TextView mConfirmorText;
	/**
	 * Holds the staff id sent as "confirmor". init sets it to the current user's beautid, and a
	 * staff pick replaces it.
	 */
	private String confirmor="";
	private ReplacementGoodsInfoVO infoVO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_replacementgoods);
		// If this extra is absent, infoVO is null and init leaves the item fields and numEdit
		// unset.
		infoVO = (ReplacementGoodsInfoVO) getIntent().getExtras().get("infoVO");
		init();
	}
private void init(){
	
	((TextView) findViewById(R.id.head_title)).setText("今日补领");
	findViewById(R.id.navBack).setOnClickListener(this);
	findViewById(R.id.id_confirmbtn).setOnClickListener(this);
	if (infoVO != null) {
		mNameText = (TextView)findViewById(R.id.id_stock_name);
		mNameText.setText(infoVO.goodsname);
		 mTranstimeText = (TextView)findViewById(R.id.id_stock_transtime);
		 mTranstimeText.setText(infoVO.transtime);
		 mYlnumText = (TextView)findViewById(R.id.id_stock_ylnum);
		mYlnumText.setText(infoVO.realnum);
		 mDlnumText = (TextView)findViewById(R.id.id_stock_dlnum);
		 mDlnumText.setText(infoVO.goodsnum);
		numEdit = (EditText) findViewById(R.id.id_stock_num);
		// The editable quantity starts at goodsnum, the same value shown in the dlnum field.
		numEdit.setText(infoVO.goodsnum);
	}
	remarkEdit = (EmojiconEditText)findViewById(R.id.id_stock_remark);
	mConfirmorText = (TextView) findViewById(R.id.id_stock_confirmor);
	mConfirmorText.setText(AppContext.getContext().getUserVO().beautname);
	confirmor = AppContext.getContext().getUserVO().beautid;
	findViewById(R.id.id_stock_confirmor_layout).setOnClickListener(this);
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_confirmbtn:
			saveReplacementGoodsTask(infoVO);
			break;
		case R.id.navBack:
			finish();
			break;
		case R.id.id_stock_confirmor_layout:
			Intent stafflist = new Intent(this,StaffActivity.class);
			stafflist.putExtra("activity", "AddReplacementGoodsActivity");
			// Request code 10030; onActivityResult checks only the result code, not this request
			// code.
			startActivityForResult(stafflist, 10030);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10031 carries a picked staff member; any other result keeps the current
		// confirmor.
		if (resultCode==10031) {
			mConfirmorText.setText(data.getStringExtra("beautname"));
			// beautid comes back as an int extra and is stored as a string; a missing extra gives
			// "0".
			confirmor=data.getIntExtra("beautid", 0)+"";
		}
		
	}
	private void saveReplacementGoodsTask(ReplacementGoodsInfoVO infoVO) {
		Map<String, Object> map = new HashMap<String, Object>();
		// listid goes into the map before validation; an early return below simply drops the map.
		map.put("listid", infoVO.listid);
		// Only an empty box is rejected; the text is sent as "replacementnum" without being
		// parsed.
		if(numEdit.getText().toString().equals("")){
			AppToast.show("请输入当前补领数量!");
			return;
		}
		if(confirmor==null){
			AppToast.show("请输入确认人");
			return;
		}
		
		map.put("replacementnum", numEdit.getText().toString());
		map.put("remark", remarkEdit.getText().toString());
		map.put("confirmor", confirmor);
		String token = AppContext.getContext().getToken();
		final WaitDialog mDialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.REPLACEMENT_GOODS, map, new ResultCallback() {

					@Override
					public void doSuccess(String result) {
						mDialog.dismiss();
						AppToast.show("补领成功!");
						Intent intent = new Intent();
						// The quantity returned is the box's text at the moment the request
						// succeeds.
						intent.putExtra("replacementnum", numEdit.getText().toString());
						AddReplacementGoodsActivity.this.setResult(6301, intent);
						finish();
					}

					@Override
					public void doFail(String error) {
						mDialog.dismiss();
					}
				});
	}
}
