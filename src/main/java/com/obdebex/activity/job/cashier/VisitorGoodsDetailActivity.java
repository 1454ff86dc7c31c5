/*
 * Edits one goods line for a visitor at the cashier: the goods object arrives as the "goods"
 * extra, and its price, times, unit price, buy mode and remark are shown for editing. On confirm
 * the edited object is sent back with result code 950. The times and total-price fields keep each
 * other in step through two text watchers that both go through setUnitprice. For goods type S2004
 * a chain of requests loads handwork-fee rules, then commission groups, then one staff list per
 * group's position type. Each group becomes a block of staff rows whose fields write straight into
 * CommitStaffInfoVO objects held in commissionInfoVOList, and confirm gathers the chosen ones into
 * goodsInfo.commissionList.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.usecard.CommissionInfoVO;
import com.obdebex.vo.usecard.CommissionStaffInfoVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All edits are written into goodsInfo, and that object is then put back as the "goods" result
 * extra.
 */
public class VisitorGoodsDetailActivity extends BaseActivity {

	private GoodsInfoVO goodsInfo;
	private EditText remarkText;
	private EditText totalpriceText;
	private TextView goodsModeText;
	private TextView unitpriceText;
	private EditText timesText;

	private LinearLayout groupLayout;

	/**
	 * Buy-mode id chosen in the picker; it is copied into goodsInfo.goodsmode only on confirm, and
	 * leaving with back returns no result.
	 */
	private String goodsmode;
	/**
	 * Buy modes from the server; null means not loaded yet, so the first tap on the mode text
	 * loads them and later taps reuse the list.
	 */
	private List<BaseKeyValueInfoVO> modeList = null;
	/**
	 * Multiplier for per-time commission and handwork; it changes only when the times field is
	 * edited after its watcher is attached, so it starts at 1 whatever goodsInfo.times holds.
	 */
	private int usetimes = 1;
	private boolean isChoosed = false;
	private UserInfoVO userInfo;
	private List<CommissionStaffInfoVO> type0List = new ArrayList<CommissionStaffInfoVO>();//服务人员
	private List<CommissionStaffInfoVO> type1List = new ArrayList<CommissionStaffInfoVO>();//销售顾问	
	private List<CommissionStaffInfoVO> type2List = new ArrayList<CommissionStaffInfoVO>();//店长
	private List<CommissionStaffInfoVO> type3List = new ArrayList<CommissionStaffInfoVO>();//经理
	private List<CommissionStaffInfoVO> type4List = new ArrayList<CommissionStaffInfoVO>();//主管

	/**
	 * Handwork-fee rules, matched by position type and by type "0" or "1" in the fee calculations;
	 * replaced wholesale when loaded, and if the request fails it stays empty and every computed
	 * handwork is 0.
	 */
	private List<CommissionInfoVO> handworkList = new ArrayList<CommissionInfoVO>();
	/**
	 * One entry per commission group; an entry's index is the position passed to setGroupLayout
	 * and setChildLayout, and each entry's list holds the staff objects of its rows in row order.
	 */
	private List<CommissionInfoVO> commissionInfoVOList = new ArrayList<CommissionInfoVO>();
	/**
	 * The text fields are filled before their watchers are added, so the initial values neither
	 * recompute the total or unit price nor change usetimes.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		goodsInfo = (GoodsInfoVO) this.getIntent().getSerializableExtra("goods");
		userInfo = AppContext.getContext().getUserVO();
		
		((TextView) findViewById(R.id.head_title)).setText(goodsInfo.goodstypename);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_confirm).setOnClickListener(this);
		if(goodsInfo != null){
			goodsModeText = (TextView)findViewById(R.id.id_goods_buymode);
			// With mode S2308 and no stockid the mode cannot be changed: the drawables are removed
			// and no click listener is set.
			if(goodsInfo.goodsmode.equals("S2308")&& goodsInfo.stockid == null){
				goodsModeText.setCompoundDrawables(null, null, null, null);
			}else{
				goodsModeText.setOnClickListener(this);
			}
			unitpriceText = (TextView)findViewById(R.id.id_goods_unitprice);
			timesText = (EditText)findViewById(R.id.id_goods_times);
			totalpriceText = (EditText)findViewById(R.id.id_goods_totalprice);

			goodsModeText.setText(goodsInfo.goodsmodename);
			this.goodsmode = goodsInfo.goodsmode;

			((TextView)findViewById(R.id.id_goods_name)).setText(goodsInfo.goodsname);//项目名称
			unitpriceText.setText(String.valueOf(goodsInfo.unitprice)); //单价
			timesText.setText(String.valueOf(goodsInfo.times));        //次数/数量
			totalpriceText.setText(String.valueOf(goodsInfo.price)); //总金额
			
			timesText.addTextChangedListener(new TimesTextWatcher(timesText));
			totalpriceText.addTextChangedListener(new AmountTextWatcher(totalpriceText));

			remarkText = (EditText)findViewById(R.id.id_goods_remark);
			remarkText.setText(goodsInfo.remark);    //备注

			// Commission editing exists only for goods type S2004; for other types groupLayout
			// stays null and no requests are sent.
			if(goodsInfo.goodstype.equals("S2004")){
				groupLayout = (LinearLayout)findViewById(R.id.id_commission_layout);
				queryHandworkListTask();
			}

		}

	}

	/**
	 * First link of the load chain: fetches handwork rules for this service, then always continues
	 * to queryUseCardTask, so rows built later can already price handwork.
	 */
	private void queryHandworkListTask() {
		Map<String,Object> paramMap=new HashMap<String,Object>();
		paramMap.put("serviceid", goodsInfo.gid);

		String token = AppContext.getContext().getToken();

		// One dialog spans both requests; queryUseCardTask dismisses it on success or failure.
		final WaitDialog loading = DialogHelper.getWaitDialog(VisitorGoodsDetailActivity.this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(VisitorGoodsDetailActivity.this, token, BeauticianCommand.QUERY_HANDWORK_INFO, paramMap, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String rcvDataString) {
				
				TypeToken<List<CommissionInfoVO>> typeToken = new TypeToken<List<CommissionInfoVO>>(){};
				List<CommissionInfoVO> list = new Gson().fromJson(rcvDataString, typeToken.getType());
				if(list!=null){
					// A null parse result keeps the existing empty list.
					handworkList = list;
				}
				queryUseCardTask(loading);
			
			}

			@Override
			public void doFail(String rescode) {
				// A failure still continues the chain, just with no handwork rules.
				queryUseCardTask(loading);
			}
		});
	}
	//消卡明细
	private void queryUseCardTask(final WaitDialog loading) {
		// Loads the commission groups for this service and builds one block per group; entries are
		// appended to commissionInfoVOList, so each group's list index equals the position passed
		// to setGroupLayout.
		Map<String,Object> paramMap=new HashMap<String,Object>();
		paramMap.put("serviceid", goodsInfo.gid);
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(VisitorGoodsDetailActivity.this, token, BeauticianCommand.QUERY_COMMISSION_INFO, paramMap, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String rcvDataString) {

				loading.dismiss();
				TypeToken<List<CommissionInfoVO>> typeToken = new TypeToken<List<CommissionInfoVO>>(){};
				List<CommissionInfoVO> list = new Gson().fromJson(rcvDataString, typeToken.getType());

				if(list != null) commissionInfoVOList.addAll(list);

				for(int i = 0;i<commissionInfoVOList.size();i++){
					final CommissionInfoVO commisVO = commissionInfoVOList.get(i);
					View view = getLayoutInflater().inflate(R.layout.item_commission, null);
					final int position = i;
					setGroupLayout(view,position);
					groupLayout.addView(view);

					// Each group sends its own staff query with its own wait dialog; rows exist
					// before the staff lists arrive, so the picker shows an empty list until the
					// matching query returns.
					queryStaffTask(commisVO.positionType);

					
				}

			}
			@Override
			public void doFail(String rescode) {
				loading.dismiss();

			}
		});
	}

	/**
	 * Builds the staff rows of one group: saved entries from goodsInfo.commissionList with this
	 * group's positionType are appended to vo.list and each gets a row showing its saved values,
	 * and with no saved entry a single blank staff object gets a default row whose fees are
	 * computed.
	 */
	private void setGroupLayout(View view,final int position) {
		final CommissionInfoVO vo = commissionInfoVOList.get(position);
		
		View addView = view.findViewById(R.id.commission_add_layout);
		TextView addText = (TextView) view.findViewById(R.id.commission_add);

		final LinearLayout childLayout = (LinearLayout) view.findViewById(R.id.commission_child_layout);

		/* 获取提成明细 */
		int count = 0;
		if(goodsInfo.commissionList != null && goodsInfo.commissionList.size() > 0){
			for(CommitStaffInfoVO commiStaffVO:goodsInfo.commissionList){
				if(commiStaffVO.positionType.equals(vo.positionType)){
					count++;
					vo.list.add(commiStaffVO);
				}

			}
		}

		if(count == 0){
			CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
			vo.list.add(staffVO);
			View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
			setChildLayout(childLayout,childView,position,0,false,true);
			childLayout.addView(childView);

		}else{
			for(int i =0;i<count;i++){
				final int index = i;
				View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
				setChildLayout(childLayout,childView,position,index,true,false);
				childLayout.addView(childView);


			}
		}

		addText.setText("+添加"+getTypeName(vo.positionType));
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
				vo.list.add(staffVO);
				View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
				// Rows and list entries are added and removed together, so the child count before
				// adding equals the index of the staff object just appended; e.g. two rows with
				// one deleted leave one of each, and the next add uses index 1.
				int index = childLayout.getChildCount();
				setChildLayout(childLayout,childView,position,index,false,false);
				childLayout.addView(childView);
			}
		});

	}

	/**
	 * Binds one row to commisVO.list.get(index): isFromRec shows saved values, isdefault computes
	 * default fees, and with both false the fields start blank. The watchers are added after this
	 * fill, so the fill does not feed back into staffVO. The row keeps its staffVO, so later
	 * deletions that shift indexes do not change which object it edits.
	 */
	private void setChildLayout(final LinearLayout childLayout,final View childView,final int position,final int index,boolean isFromRec, final boolean isdefault) {
		final CommissionInfoVO commisVO = commissionInfoVOList.get(position);

		final CommitStaffInfoVO staffVO = commisVO.list.get(index);
		// This is the position type that setGroupLayout matches saved entries against.
		staffVO.positionType = commisVO.positionType;
		
		View nameLayout = childView.findViewById(R.id.commission_name_layout);
		View delete = childView.findViewById(R.id.commission_delete);
		// The first row of a group has no delete button, so each group keeps at least one row.
		if(index == 0){
			delete.setVisibility(View.GONE);
		}else{
			delete.setVisibility(View.VISIBLE);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// View and list entry go together, keeping the child count equal to the list size
				// for the add link's index.
				childLayout.removeView(childView);

				for(int i = 0;i < commisVO.list.size(); i++){
					if(staffVO.equals(commisVO.list.get(i)) ){
						commisVO.list.remove(i);
						break;
					}
				}
			}
		});
		final TextView typeText = (TextView) childView.findViewById(R.id.commission_type);
		final TextView nameText = (TextView) childView.findViewById(R.id.commission_name);
		final EditText percentText = (EditText) childView.findViewById(R.id.commission_percent);
		final EditText commissionText = (EditText) childView.findViewById(R.id.commission_commission);
		final EditText handText = (EditText) childView.findViewById(R.id.commission_handwork);
		final EditText countInput = (EditText) childView.findViewById(R.id.commission_handwork_itemcount);
		
		final String typeName = getTypeName(commisVO.positionType);

		typeText.setText(typeName);
		nameText.setHint("请选择"+typeName);
		
		((TextView)childView.findViewById(R.id.commission_percent_title)).setText("耗卡业绩");
		((TextView)childView.findViewById(R.id.commission_commission_title)).setText("耗卡提成");

		if(isFromRec){

			// Saved values are shown as they stand, without recomputing.
			nameText.setText(staffVO.beautname);
			percentText.setText(""+staffVO.commission);
			commissionText.setText(""+staffVO.amount);
			handText.setText(""+staffVO.handwork);
			countInput.setText(""+staffVO.itemcount);
		}else if(isdefault){

			// 到手费: for any mode other than S2303, type "0" takes commission as a percentage of the
			// goods price and type "1" a fixed amount per time; with S2303 it stays 0. Example:
			// price 200 and commission 10 give 20.0 for type "0", and 30.0 for type "1" with
			// usetimes 3.
			double amount = 0.0;
			double handwork = 0.0;
			
			double money =  (this.goodsInfo.price);
			if(!this.goodsInfo.goodsmode.equals("S2303")){
				//计算到手费
				if(commisVO.type.equals("0")){
					double percent =  commisVO.commission/100;
					amount = money * percent;
				}else if(commisVO.type.equals("1")){
					amount =  commisVO.commission * usetimes;
				}
			}

			//计算手工费
			for(CommissionInfoVO handworkInfoVO:handworkList){
				// Handwork uses the first rule of this position whose type is "1" for mode S2303
				// or "0" otherwise, times usetimes; with no match it stays 0.
				if(!commisVO.positionType.equals(handworkInfoVO.positionType)){
					continue;
				}
				
				if( this.goodsInfo != null && this.goodsInfo.goodsmode.equals("S2303")){
					//单次手工费
					if(handworkInfoVO.type.equals("1")){
						handwork =  handworkInfoVO.commission * usetimes;
						break;
					}else{
						continue;
					}
				}else{
					//固定手工费
					if(handworkInfoVO.type.equals("0")){
						handwork =  handworkInfoVO.commission * usetimes;
						break;
					}else{
						continue;
					}
				}
			}

			// new BigDecimal(double) keeps the exact binary value, so half-up rounding acts on it;
			// e.g. 1.005 is stored slightly below 1.005 and becomes 1.0.
			BigDecimal decAmount = new BigDecimal(amount);
			BigDecimal decHandWork = new BigDecimal(handwork);
			staffVO.amount = decAmount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			staffVO.handwork = decHandWork.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			// The logged-in user is pre-filled only when type S1207 meets a position type "0"
			// group or S1206 meets "1"; then 耗卡业绩 is the goods price and the count 1. In every
			// other case the computed amount and handwork sit in staffVO while the row's fields
			// stay empty.
			if(userInfo.type.equals("S1207")&&commisVO.positionType.equals("0")){
				nameText.setText(userInfo.beautname);
				staffVO.beautname = userInfo.beautname;
				staffVO.beautid = Integer.valueOf(userInfo.beautid);
				
				staffVO.commission = this.goodsInfo.price;
				staffVO.itemcount = 1;
				percentText.setText(""+String.valueOf(this.goodsInfo.price));
				commissionText.setText(String.valueOf(staffVO.amount));
				handText.setText(String.valueOf(staffVO.handwork));
				countInput.setText("1");
				
			}else if(userInfo.type.equals("S1206")&&commisVO.positionType.equals("1")){
				staffVO.beautname = userInfo.beautname;
				staffVO.beautid = Integer.valueOf(userInfo.beautid);
				staffVO.commission = this.goodsInfo.price;
				staffVO.itemcount = 1;
				nameText.setText(userInfo.beautname);
				
				percentText.setText(""+String.valueOf(this.goodsInfo.price));
				commissionText.setText(String.valueOf(staffVO.amount));
				handText.setText(String.valueOf(staffVO.handwork));
				countInput.setText("1");
			}
		}


		// Editing 耗卡业绩 stores it in staffVO.commission; empty text keeps the old value, and
		// unparsable text resets both to 0.0, which re-enters this watcher.
		percentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				String percent = percentText.getText().toString();
				if(!TextUtils.isEmpty(percent)){
					try {
						staffVO.commission = Double.valueOf(percent);
					} catch (NumberFormatException e) {
						staffVO.commission = Double.valueOf("0.0");
						percentText.setText("0.0");
					}
				}
				if(!isChoosed){
					double amount = 0.0;
					double handwork = 0.0;
					double  commission = staffVO.commission;
					
					// Unlike the default row and the picker, the percentage here applies to the
					// entered 耗卡业绩, not to the goods price; e.g. 耗卡业绩 150 with a type "0" rate of
					// 10 gives 15.0.
					if(!VisitorGoodsDetailActivity.this.goodsInfo.goodsmode.equals("S2303")){
						//计算到手费
						if(commisVO.type.equals("0")){
							double  commissionPercent = commisVO.commission/100;
							amount =  commission * commissionPercent;
							
						}else if(commisVO.type.equals("1")){
							amount =  commisVO.commission * usetimes;
						}
					}
					
					//计算手工费
					for(CommissionInfoVO handworkInfoVO:handworkList){
						if(!commisVO.positionType.equals(handworkInfoVO.positionType)){
							continue;
						}
						
						if(VisitorGoodsDetailActivity.this.goodsInfo != null && VisitorGoodsDetailActivity.this.goodsInfo.goodsmode.equals("S2303")){
							//单次手工费
							if(handworkInfoVO.type.equals("1")){
								handwork =  handworkInfoVO.commission * usetimes;
								break;
							}else{
								continue;
							}
						}else{
							//固定手工费
							if(handworkInfoVO.type.equals("0")){
								handwork =  handworkInfoVO.commission * usetimes;
								break;
							}else{
								continue;
							}
						}

					}
					
					BigDecimal decAmount = new BigDecimal(amount);
					BigDecimal decHandWork = new BigDecimal(handwork);
					staffVO.amount = decAmount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					staffVO.handwork = decHandWork.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					// Writing these fields fires their own watchers, which parse the same values
					// back into staffVO.
					commissionText.setText(String.valueOf(staffVO.amount));
					handText.setText(String.valueOf(staffVO.handwork));
					countInput.setText(String.valueOf(staffVO.itemcount));
				}else{
					isChoosed = false;
				}


			}
		});
		// Manual edits to 耗卡提成, count and handwork are stored as typed and trigger no
		// recomputation; a later 耗卡业绩 edit or staff pick overwrites 耗卡提成 and handwork.
		commissionText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				String commission = commissionText.getText().toString();
				if(!TextUtils.isEmpty(commission)){
					try {
						staffVO.amount = Double.valueOf(commission);
					} catch (NumberFormatException e) {
						staffVO.amount = Double.valueOf("0.0");

						commissionText.setText("0.0");
					}
				}
			}
		});
		
		countInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				String count = countInput.getText().toString();
				if(!TextUtils.isEmpty(count)){
					try {
						// The count is parsed as a float, so fractional counts are accepted.
						staffVO.itemcount =Float.parseFloat(count);
					} catch (NumberFormatException e) {
						staffVO.itemcount =Float.parseFloat("0.0");

						countInput.setText("0.0");
					}
				}
			}
		});
		handText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				String handwork = handText.getText().toString();
				if(!TextUtils.isEmpty(handwork)){
					try {
						staffVO.handwork = Double.valueOf(handwork);
					} catch (NumberFormatException e) {
						staffVO.handwork = Double.valueOf("0.0");

						handText.setText("0.0");
					}
				}
			}
		});

		// Offers the staff of this position who are not yet in the group, including this row's own
		// current staff, so nobody is picked twice in one group. The candidates are copied first
		// so removals leave the shared type list intact.
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<CommissionStaffInfoVO> list = new ArrayList<CommissionStaffInfoVO>();
				list.addAll(getTypeList(commisVO.positionType));
				for(CommitStaffInfoVO infoVO:commisVO.list){

					// Stops early once every candidate has been removed.
					if(list.size() == 0){
						break;
					}
					for(int i = 0;i < list.size(); i++){
						if(infoVO.beautid == list.get(i).beautid ){
							list.remove(i);
							break;
						}

					}
				}

				new AlertDialog.Builder(VisitorGoodsDetailActivity.this).setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(VisitorGoodsDetailActivity.this, list) {
					@Override
					public View getItemView(int position, View convertView, ViewHolder holder) {
						CommissionStaffInfoVO productInfo = getItem(position);
						TextView nameTxt = (TextView) holder.getView(android.R.id.text1);
						nameTxt.setText(productInfo.beautname);
						return convertView;
					}
					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
				},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int position) {
						// Choosing staff resets the row: 耗卡业绩 becomes the goods price, the count
						// becomes usetimes, and amount and handwork are computed from the price as
						// in the default row, replacing any manual edits.
						staffVO.beautid = list.get(position).beautid;
						staffVO.beautname = list.get(position).beautname;
						nameText.setText(staffVO.beautname);
						
						double amount = 0.0;
						double handwork = 0.0;
						
						double money =  VisitorGoodsDetailActivity.this.goodsInfo.price;
						if(!VisitorGoodsDetailActivity.this.goodsInfo.goodsmode.equals("S2303")){
							//计算到手费
							if(commisVO.type.equals("0")){
								double percent =  commisVO.commission/100;
								amount = money * percent;
							}else if(commisVO.type.equals("1")){
								amount =  commisVO.commission * usetimes;
							}
						}
						
						//计算手工费
						for(CommissionInfoVO handworkInfoVO:handworkList){
							if(!commisVO.positionType.equals(handworkInfoVO.positionType)){
								continue;
							}
							if( VisitorGoodsDetailActivity.this.goodsInfo != null && VisitorGoodsDetailActivity.this.goodsInfo.goodsmode.equals("S2303")){
								//单次手工费
								if(handworkInfoVO.type.equals("1")){
									handwork =  handworkInfoVO.commission * usetimes;
									break;
								}else{
									continue;
								}
							}else{
								//固定手工费
								if(handworkInfoVO.type.equals("0")){
									handwork =  handworkInfoVO.commission * usetimes;
									break;
								}else{
									continue;
								}
							}

						}
						
						// The picker sets 耗卡业绩 to the price, which is the line's total, rounded to
						// 2 places.
						double money1 =  VisitorGoodsDetailActivity.this.goodsInfo.price;
						BigDecimal decMoney = new BigDecimal(money1);
						BigDecimal decAmount = new BigDecimal(amount);
						BigDecimal decHandWork = new BigDecimal(handwork);
						
						staffVO.commission = decMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						staffVO.amount = decAmount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						staffVO.handwork = decHandWork.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						staffVO.itemcount = usetimes;
						
						// isChoosed is one field shared by every row. It is set before setText,
						// which fires the percent watcher at once, so that watcher skips the
						// recomputation a single time and clears the flag.
						isChoosed = true;
						percentText.setText(String.valueOf(staffVO.commission));
						commissionText.setText(String.valueOf(staffVO.amount));
						handText.setText(String.valueOf(staffVO.handwork));
						countInput.setText(""+staffVO.itemcount);

					}
				}).create().show();
			}
		});

	}
	//服务人员----》 0; 顾问---》 1;店长 --->2; 经理 --->3; 主管 --->4;
	private void queryStaffTask(final String type) {
		// Replaces the shared staff list for one position type; groups with the same type share
		// that list, and clearing before adding keeps repeated queries from duplicating staff.
		Map<String,Object> paramMap=new HashMap<String,Object>();
		paramMap.put("positionType", type);
		String token = AppContext.getContext().getToken();

		final WaitDialog loading = DialogHelper.getWaitDialog(VisitorGoodsDetailActivity.this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(VisitorGoodsDetailActivity.this, token, BeauticianCommand.QUERY_COMMISSION_STAFF, paramMap, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String rcvDataString) {

				loading.dismiss();
				TypeToken<List<CommissionStaffInfoVO>> typeToken = new TypeToken<List<CommissionStaffInfoVO>>(){};
				List<CommissionStaffInfoVO> list = new Gson().fromJson(rcvDataString, typeToken.getType());
				getTypeList(type).clear();
				getTypeList(type).addAll(list);

			}
			@Override
			public void doFail(String rescode) {
				loading.dismiss();

			}
		});
	}
	/**
	 * Maps a position type code to its staff list; any other code yields null.
	 */
	private List<CommissionStaffInfoVO> getTypeList(String type){
		switch (type) {
		case "0":
			return type0List;
		case "1":
			return type1List;
		case "2":
			return type2List;
		case "3":
			return type3List;
		case "4":
			return type4List;
		}
		return null;
	}
	/**
	 * Label for a position type, used in row titles, name hints and the add link; null for unknown
	 * codes.
	 */
	private String getTypeName(String type){
		switch (type) {
		case "0":
			return "服务人员";
		case "1":
			return "销售顾问";
		case "2":
			return "店长";
		case "3":
			return "经理";
		case "4":
			return "主管";
		}
		return null;
	}

	/**
	 * Times edits recompute the total from the unit price.
	 */
	private class TimesTextWatcher implements TextWatcher{
		private EditText editText;
		public TimesTextWatcher(EditText editText){
			this.editText = editText;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			setUnitprice(1);
		}
	}

	/**
	 * Total-price edits are first trimmed by setAmountFormat, then the unit price is recomputed
	 * from the total.
	 */
	private class AmountTextWatcher implements TextWatcher{
		private EditText editText;
		public AmountTextWatcher(EditText editText){
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setAmountFormat(s,editText);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			setUnitprice(0);
		}


	}
	/**
	 * Type 0 derives the unit price as total / times; any other type derives the total as unit
	 * price × times and records times in usetimes. Empty times counts as 1, and 0 sets the derived
	 * field to "0". Editing times thus sets the total, whose watcher then recomputes the unit
	 * price from it; e.g. unit 30 and times 3 give a total formatted from 90.0 by
	 * StringUtil.formalMoney.
	 */
	private void setUnitprice(int type){

		if(type == 0){
			double amount = getEditTextToNumber(totalpriceText.getText().toString());

			int times = 1;
			if (!(timesText.getText() == null || timesText.getText().toString().equals(""))){
				times = Integer.valueOf(timesText.getText().toString());
			}
			if(times == 0){
				unitpriceText.setText("0");
			}else{
				unitpriceText.setText(StringUtil.formalMoney(amount / times));
			}

		}else{
			double unitprice = getEditTextToNumber(unitpriceText.getText().toString());
			int times = 1;
			if (!(timesText.getText() == null || timesText.getText().toString().equals(""))){
				times = Integer.valueOf(timesText.getText().toString());
			}
			usetimes = times;

			if(times == 0){
				totalpriceText.setText("0");
			}else{
				totalpriceText.setText(StringUtil.formalMoney(unitprice * times));	
			}
		}



	}
	/**
	 * Blank text counts as 0; other text goes to Double.valueOf unchanged.
	 */
	private double  getEditTextToNumber(String str){
		double value = 0;
		if (StringUtil.isBlank(str)){
			value = 0;
		}else{
			value = Double.valueOf(str);
		}
		return value;
	}
	/**
	 * Limits the total to 2 decimals, or to 8 characters when there is no decimal point, turns a
	 * lone "." into "0." and keeps only the 0 when a leading 0 is followed by anything but a
	 * point. Each setText re-enters the watchers, so the checks run again on the corrected text.
	 * Examples: "12.345" becomes "12.34", "123456789" becomes "12345678", "05" becomes "0".
	 */
	private void setAmountFormat(CharSequence s,EditText editText){
		if (s.toString().contains(".")){
			if (s.length() - 1 - s.toString().indexOf(".") > 2){
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		}else{
			if (s.length() > 8){
				s = s.toString().subSequence(0, 8);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		}
		if (s.toString().trim().substring(0).equals(".")){
			s = "0" + s;
			editText.setText(s);
			editText.setSelection(2);
		}

		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1){
			if (!s.toString().substring(1, 2).equals(".")){
				editText.setText(s.subSequence(0, 1));
				editText.setSelection(1);

			}
		}
	}
	/**
	 * Back leaves without a result; confirm requires times and total, writes the edited values
	 * into goodsInfo and returns it with result code 950.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_confirm:
			if(timesText.getText().toString().equals("")){
				AppToast.show("请输入次数/数量");
				return;
			}

			if(totalpriceText.getText().toString().equals("")){
				AppToast.show("请输入金额");
				return;
			}

			String total = "0" ;
			if (!(totalpriceText.getText() == null || totalpriceText.getText().toString().equals(""))){
				total = totalpriceText.getText().toString();
			}
			String unitprice = "0" ;
			if (!(unitpriceText.getText() == null || unitpriceText.getText().toString().equals(""))){
				unitprice = unitpriceText.getText().toString();
			}
			
			Intent intent = new Intent();

			goodsInfo.price = Double.valueOf(total);
			goodsInfo.times = timesText.getText().toString();
			goodsInfo.unitprice = Double.valueOf(unitprice);

			goodsInfo.goodsmode = goodsmode;
			goodsInfo.goodsmodename = goodsModeText.getText().toString();

			// An empty remark leaves the goods' previous remark in place rather than clearing it.
			if(!remarkText.getText().toString().equals(""))
				goodsInfo.remark = remarkText.getText().toString(); 	

			// dissource, dissourcename and swingcard are reset on every confirm.
			goodsInfo.dissource = "";
			goodsInfo.dissourcename = "";	
			goodsInfo.swingcard= 0.0;

			if(goodsInfo.goodstype.equals("S2004")){
				// commissionList is rebuilt from the rows, leaving out any staff object whose
				// beautid is 0, and at least one must remain.
				goodsInfo.commissionList = new ArrayList<CommitStaffInfoVO>();
				for(CommissionInfoVO commissionInfoVO : commissionInfoVOList){
					for(CommitStaffInfoVO commistaffVO : commissionInfoVO.list){
						if(commistaffVO.beautid != 0){
							goodsInfo.commissionList.add(commistaffVO);
						}
					}
				}
				if(goodsInfo.commissionList.size() == 0 ){
					AppToast.show("至少选择一名员工");
					return ;
				}
			}

			intent.putExtra("goods", goodsInfo);
			setResult(950, intent);
			finish();
			break;
		case R.id.id_goods_buymode:
			// Modes are loaded once and then reused.
			if(modeList == null){
				queryModeTask();
			}else{
				modeChooseItem();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends goodstype when known; on success it caches the modes and opens the chooser at once,
	 * and on failure it shows the response code.
	 */
	private void queryModeTask() {
		final WaitDialog loading = DialogHelper.getWaitDialog(VisitorGoodsDetailActivity.this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		String token = AppContext.getContext().getToken();
		Map<String,Object> paramMap = new HashMap<String,Object>();
		if(goodsInfo != null && goodsInfo.goodstype !=null){
			paramMap.put("goodstype", goodsInfo.goodstype);
		}
		HttpClientBase.postAsyn(VisitorGoodsDetailActivity.this, token, BeauticianCommand.QUERY_BUYMODE, paramMap, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String rcvDataString) {
				loading.dismiss();
				TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {};
				modeList = new Gson().fromJson(rcvDataString, typeToken.getType());
				modeChooseItem();
			}

			@Override
			public void doFail(String rescode) {
				loading.dismiss();
				AppToast.show("查询失败" + rescode);
			}
		});
	}
	/**
	 * Picking a mode changes only the goodsmode field and the label; goodsInfo takes them on
	 * confirm.
	 */
	private void modeChooseItem() {
		new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(VisitorGoodsDetailActivity.this, modeList) {
			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO info = getItem(position);
				TextView nameTxt = (TextView) holder.getView(android.R.id.text1);
				nameTxt.setText(info.name);
				return convertView;
			}
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goodsmode = modeList.get(which).id;
				goodsModeText.setText(modeList.get(which).name);
			}
		}).create().show();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_visitor_goods_detail;
	}
}
