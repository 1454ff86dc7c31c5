/*
 * Lets the user view and edit a customer's opening account values: member card, opening date,
 * last-visit date, balance, arrears, gift amount, points and remark. onCreateView takes a
 * CustomBaseInfoVO from the "vo" argument, and init copies its fields into the views. Tapping a
 * row either opens a date picker or loads and shows the card list. The confirm button writes the
 * view values back into that same object and posts it to INITCARD with operate 2. The fields
 * cardid, openDate and lasttoshop hold the user's picks until the save, and cardList caches the
 * card list after it has been fetched once.
 */
package com.obdebex.fragment.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitAccountFragment extends Fragment implements View.OnClickListener{
	
	private View mView;
	/**
	 * init reads this object's fields directly, so the arguments must carry "vo". saveBase
	 * overwrites its fields in place before sending the same object.
	 */
	private CustomBaseInfoVO vo;
	private EditText amount;
	private EditText arrears;
	private EditText giftamount;
	private EditText points;
	private TextView cardNameText;
	private TextView opendateText;
	/**
	 * Starts as vo.cardid and changes only when a card is picked in cardChooseItem. Picking the
	 * first entry sets it to the placeholder's empty id.
	 */
	private String cardid;
	private TextView lasttoshopText;
	private EditText remarkText;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_initaccount_info, container,false);
		if(getArguments()!=null && getArguments().getSerializable("vo")!=null){
			vo = (CustomBaseInfoVO) getArguments().getSerializable("vo");
		}
		init();
		return mView;
	}

	private void init(){
		((TextView)mView.findViewById(R.id.id_account_cardNum)).setText(vo.accountno);
		mView.findViewById(R.id.id_account_date_layout).setOnClickListener(this);
		mView.findViewById(R.id.id_lasttoshop_layout).setOnClickListener(this);
		mView.findViewById(R.id.confirm_btn).setOnClickListener(this);
		mView.findViewById(R.id.id_account_cardName_layout).setOnClickListener(this);
		
		cardNameText=(TextView) mView.findViewById(R.id.id_account_cardName);
		cardNameText.setText(vo.cardname);
		cardid=vo.cardid;
		
		opendateText=(TextView) mView.findViewById(R.id.id_account_date);
		opendateText.setText(vo.opendate);
		lasttoshopText=(TextView) mView.findViewById(R.id.id_lasttoshop_date);
		lasttoshopText.setText(vo.lasttoshop);
		
		amount=(EditText) mView.findViewById(R.id.id_account_blance);
		amount.setText(vo.amount);
		arrears=(EditText) mView.findViewById(R.id.id_account_owe);
		arrears.setText(vo.arrears);
		giftamount=(EditText) mView.findViewById(R.id.id_account_gift);
		giftamount.setText(vo.giftamount);
		points=(EditText) mView.findViewById(R.id.id_account_points);
		points.setText(vo.points);
		remarkText=(EditText) mView.findViewById(R.id.id_initaccount_remark);
		remarkText.setText(vo.remark);
	}
	
	/**
	 * Stays null until a date is picked, so saveBase leaves vo.opendate as it came in.
	 */
	private String openDate;
	private void openDateChooseItem(){
		// The picker always opens on today's date, not on the date currently shown.
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// DatePickerDialog gives a zero-based month, hence the +1. There is no zero
				// padding, so month index 2 and day 5 become year-3-5.
				openDate=year+"-"+(month+1)+"-"+day;
				opendateText.setText(openDate);
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Stays null until a date is picked, so saveBase keeps vo.lasttoshop in that case.
	 */
	private String lasttoshop;
	private void lasttoshopChooseItem(){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				lasttoshop=year+"-"+(month+1)+"-"+day;
				lasttoshopText.setText(lasttoshop);
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_account_cardName_layout:
			// A null list means no usable card list has been loaded yet. The query shows the
			// dialog itself when it finishes, and later clicks reuse the cached list.
			if(cardList==null){
				queryCardTask();
			}else{
				cardChooseItem();
			}
			break;
		case R.id.id_account_date_layout:
			openDateChooseItem();
			break;
		case R.id.id_lasttoshop_layout:
			lasttoshopChooseItem();
			break;
		case R.id.confirm_btn:
			saveBase();
			break;
		}
	}
	
	private List<BaseKeyValueInfoVO> cardList=null;
	/**
	 * Picking an entry changes only cardid and the label. Nothing is sent until the confirm button
	 * is pressed.
	 */
	private void cardChooseItem(){
		new AlertDialog.Builder(getActivity()).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), cardList) {

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView,
					ViewHolder holder) {
				BaseKeyValueInfoVO vo=getItem(position);
				((TextView)holder.getView(android.R.id.text1)).setText(vo.name);
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
				// which indexes cardList directly, so index 0 is the placeholder added in
				// queryCardTask and the server's cards start at index 1.
				cardid=cardList.get(which).id;
				cardNameText.setText(cardList.get(which).name);
			}
		}).create().show();
	}
	
	private void queryCardTask(){
		final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		String token=AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(),token, BeauticianCommand.QUERY_MEMBERCARD_LIST, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String data) {
				loading.dismiss();
				Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {}.getType();
				List<BaseKeyValueInfoVO> list=new Gson().fromJson(data,type);
				
				// If the response is null or empty, cardList keeps its old value, so a null list
				// leads to a fresh query on the next click.
				if(list!=null && list.size()>0){
					// first entry lets the user pick "no card yet"
					cardList=new ArrayList<BaseKeyValueInfoVO>();
					BaseKeyValueInfoVO vo1=new BaseKeyValueInfoVO();
					vo1.id="";vo1.name="暂未办卡";
					cardList.add(vo1);
					for(BaseKeyValueInfoVO vo:list){
						cardList.add(vo);
					}
				}
				cardChooseItem();
			}
			
			@Override
			public void doFail(String data) {
				loading.dismiss();
				// The response text is appended to the failure message.
				AppToast.show("查询失败"+data);
			}
		});
	}
	
	/**
	 * Sends the customer id, operate 2 and the edited record. Every amount field goes as the text
	 * exactly as typed.
	 */
	private void saveBase(){
		final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("custid", vo.custid);
		params.put("operate", 2);
		
		// Written on every save, even if unchanged, because cardid was seeded from vo.cardid in
		// init.
		vo.cardid=cardid;
		vo.amount=amount.getText().toString();
		if(openDate!=null) vo.opendate=openDate;
		if(lasttoshop!=null) vo.lasttoshop=lasttoshop;
		vo.arrears=arrears.getText().toString();
		vo.giftamount=giftamount.getText().toString();
		vo.points=points.getText().toString();
		vo.remark=remarkText.getText().toString();
		params.put("customVo", vo);
		
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.INITCARD, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String data) {
				loading.dismiss();
				AppToast.show("保存成功");
			}
			
			// On failure the wait dialog is only dismissed, with no message to the user.
			@Override
			public void doFail(String data) {
				loading.dismiss();
			}
		});
	}

}
