/*
 * Shows a customer's account details from a CustomBaseInfoVO passed in the fragment arguments
 * under "vo", and lets the user tap rows to edit some of them in separate activities. onCreateView
 * inflates the layout and reads the argument, then init fills the text views and attaches click
 * listeners according to the user's role. onClick starts an editor with startActivityForResult,
 * and onActivityResult writes the edited value back into the matching text view. The inflated view
 * and the VO are kept in fields that every later step reads.
 */
package com.obdebex.fragment.custom;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.custom.ModifyAccountnoActivity;
import com.obdebex.activity.custom.ModifyConsumeActivity;
import com.obdebex.activity.custom.ModifyPointsActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

public class AccountFragment extends Fragment implements View.OnClickListener {
	private View mView;
	/**
	 * Set only from the "vo" argument; init and onClick read its fields directly, so the argument
	 * must be supplied before the view is created.
	 */
	private CustomBaseInfoVO vo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_account_info, container,false);
		if(getArguments() != null && getArguments().getSerializable("vo") != null){
			vo = (CustomBaseInfoVO) getArguments().getSerializable("vo");
		}
		init();
		return mView;
	}

	/**
	 * 初始化的页面
	 */
	private void init() {
		// 美容师或顾问且不显示手机号时，隐藏卡号的相关信息
		if((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()){
			// The card-number row and its divider are hidden here, so the listener attached to
			// that row further down cannot be triggered for these users.
			mView.findViewById(R.id.id_account_cardNum_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.id_account_cardNum_line).setVisibility(View.GONE);
		}else{
			((TextView) mView.findViewById(R.id.id_account_cardNum)).setText(vo.accountno);
		}
		// For the beauty role the consume rows get no arrow and no click listener, so those two
		// values are read-only.
		if(AppUtil.isBeauty()){
			((TextView) mView.findViewById(R.id.id_account_consume)).setCompoundDrawables(null, null, null, null);
			((TextView) mView.findViewById(R.id.id_account_realconsume)).setCompoundDrawables(null, null, null, null);
		}else{
			Drawable drawable= this.getResources().getDrawable(R.drawable.result_right);  
	        // setCompoundDrawables draws with the drawable's own bounds, so without setting them
	        // the arrow would have zero size and not appear.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
	        ((TextView) mView.findViewById(R.id.id_account_consume)).setCompoundDrawables(null, null, drawable, null);
	        ((TextView) mView.findViewById(R.id.id_account_realconsume)).setCompoundDrawables(null, null, drawable, null);
	        
	        mView.findViewById(R.id.id_account_consume_layout).setOnClickListener(this);
	        mView.findViewById(R.id.id_account_realconsume_layout).setOnClickListener(this);
		}
		((TextView) mView.findViewById(R.id.id_account_cardName)).setText(vo.cardname);
		((TextView) mView.findViewById(R.id.id_account_date)).setText(vo.opendate);
		((TextView) mView.findViewById(R.id.id_account_blance)).setText(vo.amount+"元");
		((TextView) mView.findViewById(R.id.id_account_owe)).setText(vo.arrears+"元");
		((TextView) mView.findViewById(R.id.id_account_gift)).setText(vo.giftamount+"元");
		((TextView) mView.findViewById(R.id.id_account_consume)).setText(vo.consume+"元");
		((TextView) mView.findViewById(R.id.id_account_realconsume)).setText(vo.realconsume+"元");
		((TextView) mView.findViewById(R.id.id_account_points)).setText(vo.points);
		
		// These two rows are clickable for every role, unlike the consume rows above.
		mView.findViewById(R.id.id_account_cardNum_layout).setOnClickListener(this);
		mView.findViewById(R.id.id_account_points_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.id_account_cardNum_layout:
				i = new Intent(getActivity(), ModifyAccountnoActivity.class);
				i.putExtra("custid", ""+vo.custid);
				// Takes the number from the screen rather than from vo, so a value already changed
				// through an earlier edit is the one passed on.
				i.putExtra("accountno", ((TextView) mView.findViewById(R.id.id_account_cardNum)).getText().toString());
				startActivityForResult(i, 181);
			break;
		case R.id.id_account_points_layout:
			i = new Intent(getActivity(), ModifyPointsActivity.class);
			i.putExtra("custid", ""+vo.custid);
			String str = ((TextView) mView.findViewById(R.id.id_account_points)).getText().toString();
			// An empty points text is sent as 0; text that is not a whole number makes parseInt
			// throw.
			i.putExtra("points", str!= null && !str.isEmpty() ? Integer.parseInt(str): 0);
			startActivityForResult(i, 183);
			break;
		// Both consume rows open the same editor with request code 185; the "type" extra (0 or 1)
		// tells them apart and is echoed back in the result.
		case R.id.id_account_consume_layout:
			i = new Intent(getActivity(), ModifyConsumeActivity.class);
			i.putExtra("custid", ""+vo.custid);
			i.putExtra("type", 0);//消费
			// The old value includes the unit suffix as displayed, e.g. "120元".
			i.putExtra("oldValue",((TextView) mView.findViewById(R.id.id_account_consume)).getText().toString());
			startActivityForResult(i, 185);
			break;
		case R.id.id_account_realconsume_layout:
			i = new Intent(getActivity(), ModifyConsumeActivity.class);
			i.putExtra("custid", ""+vo.custid);
			i.putExtra("type", 1);//实消
			i.putExtra("oldValue",((TextView) mView.findViewById(R.id.id_account_realconsume)).getText().toString());
			startActivityForResult(i, 185);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode: 182, 184 and 186 answer the card,
		// points and consume edits. Any other code, such as a cancel, leaves the views unchanged.
		if(resultCode == 182){
			String accountno = data.getStringExtra("accountno");
			((TextView) mView.findViewById(R.id.id_account_cardNum)).setText(accountno);
		}else if(resultCode == 184){
			String points = data.getStringExtra("points");
			((TextView) mView.findViewById(R.id.id_account_points)).setText(points);
		}else if(resultCode == 186){
			// A missing "type" defaults to 0 and so updates the consume row; the returned value is
			// shown as given, without appending "元".
			if(data.getIntExtra("type", 0) == 0){
				((TextView) mView.findViewById(R.id.id_account_consume)).setText(data.getStringExtra("value"));
			}else{
				((TextView) mView.findViewById(R.id.id_account_realconsume)).setText(data.getStringExtra("value"));
			}
		}
	}
	

}
