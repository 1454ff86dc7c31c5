/*
 * Runs the checkout screen for a walk-in customer, shown with the fixed name 散客: it collects
 * goods, payment amounts and commission staff, then posts the sale. Goods arrive from
 * ChooseGoodsListActivity or are edited in VisitorGoodsDetailActivity, and come back through
 * onActivityResult into goodsList, which the adapter displays and setTotalprice sums into
 * totalPrice. The payment fields feed setTotalText through AmountTextWatcher, which keeps payPrice
 * and performanceAmount current. On start, querySalesCommissionTask loads commission groups into
 * mList, inflates one group view per entry and then calls queryStaffTask per group to fill the
 * typeNList staff pools. visitorTask checks the amounts against totalPrice, gathers the chosen
 * staff from mList and submits everything in one request.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AutoHeightListView;
import com.obdebex.view.SetAutoHeightListViewHeight;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.sales.SalesDisCountVO;
import com.obdebex.vo.sales.SalesModeInfoVO;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CommissionInfoVO;
import com.obdebex.vo.usecard.CommissionStaffInfoVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VisitorConsumeActivity extends BaseActivity{

	private AutoHeightListView mListView ;
	private MyAdapter mAdapter;
	
	/**
	 * Payment inputs; mdText holds the rounding-off amount, which counts toward matching the goods
	 * total in visitorTask but is left out of payPrice and performanceAmount.
	 */
	private EditText cashText,bankText,zfbText,wxText,mtText,mdText;
	private TextView totalText,transtimeText;
	private EmojiconEditText remarkText;
	
	/**
	 * Sent as the sale date; only the date picker assigns it, writing year, month and day without
	 * zero padding.
	 */
	private String transtime = "";
	private TextView totalpriceText;
	/**
	 * Rebuilt by setTotalprice; visitorTask requires the shown payment total plus rounding-off to
	 * equal it and caps each commission group's sum at it.
	 */
	private BigDecimal totalPrice = BigDecimal.ZERO;		//商品总金额
	private BigDecimal payPrice = BigDecimal.ZERO;			//支付金额
	/**
	 * Sum of the five payment fields only; setChildLayout copies it into a staff member's
	 * commission at the moment that staff is picked.
	 */
	private BigDecimal performanceAmount = (BigDecimal.ZERO); //业绩金额
	/**
	 * Added into payPrice by setTotalText alongside the typed payment amounts.
	 */
	private double swingcard = 0;
	
	/**
	 * Shared with mAdapter; it is always refilled in place with clear and addAll so the adapter
	 * keeps the same list object.
	 */
	List<GoodsInfoVO> goodsList = new ArrayList<GoodsInfoVO>();
	private List<SalesDisCountVO> discountList = new ArrayList<SalesDisCountVO>();
	
	private List<CardDetailInfoVO> cardDetailList = new ArrayList<CardDetailInfoVO>();
	/**
	 * 提成列表
	 */
	private LinearLayout groupLayout;
	/**
	 * Commission groups from the server; each group's list gets one CommitStaffInfoVO per staff
	 * row, appended in the same order the rows are added to its child layout.
	 */
	private List<CommissionInfoVO> mList = new ArrayList<CommissionInfoVO>();	
	/**
	 * Staff pools per positionType "0" to "4", reached through getTypeList; queryStaffTask
	 * replaces their contents and the staff picker copies from them.
	 */
	private List<CommissionStaffInfoVO> type0List = new ArrayList<CommissionStaffInfoVO>();	//服务人员
	private List<CommissionStaffInfoVO> type1List = new ArrayList<CommissionStaffInfoVO>();	//销售顾问
	private List<CommissionStaffInfoVO> type2List = new ArrayList<CommissionStaffInfoVO>();	//店长
	private List<CommissionStaffInfoVO> type3List = new ArrayList<CommissionStaffInfoVO>();	//经理
	private List<CommissionStaffInfoVO> type4List = new ArrayList<CommissionStaffInfoVO>();	//主管
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_visitor_consume;
	}
	
 
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		((TextView)findViewById(R.id.id_custom_name)).setText("散客");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_sales_choose_layout).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this); //保存
		
		
		mListView = (AutoHeightListView) findViewById(R.id.id_sales_listView);
		mAdapter = new MyAdapter(this, goodsList);
		mListView.setAdapter(mAdapter);	
		new SetAutoHeightListViewHeight().setHegiht(mListView);
		
		cashText = (EditText) findViewById(R.id.id_sales_cash);       //现金
		bankText = (EditText) findViewById(R.id.id_sales_bank);        //银行卡
		zfbText = (EditText) findViewById(R.id.id_sales_zfb); 		//支付宝
		wxText = (EditText) findViewById(R.id.id_sales_wx); 			//微信
		mtText = (EditText) findViewById(R.id.id_sales_mt); 			//美团
		
		totalText = (TextView) findViewById(R.id.id_sales_totalAmount);
		transtimeText = (TextView) findViewById(R.id.id_sales_transtime); //日期
		mdText = (EditText) findViewById(R.id.id_sales_md);  //抹零
		
		// The label starts with today's date in yyyy-MM-dd form.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		transtimeText.setText(date);
		transtimeText.setOnClickListener(this);
		
		totalpriceText = (TextView) findViewById(R.id.id_sales_totaPrice);
		
		// Each payment field gets its own watcher so setAmountFormat can rewrite that field's text
		// before the totals are recomputed.
		mdText.addTextChangedListener(new AmountTextWatcher(mdText)); //mdText 抹零
		wxText.addTextChangedListener(new AmountTextWatcher(wxText));
		mtText.addTextChangedListener(new AmountTextWatcher(mtText));
		zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
		cashText.addTextChangedListener(new AmountTextWatcher(cashText));
		bankText.addTextChangedListener(new AmountTextWatcher(bankText));
		
		
		 
		remarkText = (EmojiconEditText) findViewById(R.id.id_sales_remark); //备注
		groupLayout = (LinearLayout) findViewById(R.id.id_sales_commission_layout); //提成
		querySalesCommissionTask();
	}

	/**
	 * 设置商品总金额
	 * @param goodslist2
	 */
	private void setTotalprice(List<GoodsInfoVO> goodslist2) {
  		// Resets and sums prices, skipping lines with a null goodsmode and points lines (S2303);
  		// for example prices 100 (S2302), 50 (S2303) and 30 (null mode) give 100.
  		totalPrice = BigDecimal.ZERO;
  		for(GoodsInfoVO vo : goodslist2){
  			if(vo.goodsmode != null){
  				if (!vo.goodsmode.equals("S2303")) {  //排除积分项目
  					totalPrice = totalPrice.add(BigDecimal.valueOf(vo.price));
				}
  			}
  			
  		}
  		totalpriceText.setText(formalMoney(totalPrice));   
	}

	/*
	 * 查询提成
	 * type = 1 表示客情服务
	 * 
	 */
	private void querySalesCommissionTask() {
		// Asks for the commission groups for type 1; on failure only the dialog closes, so no
		// groups appear and visitorTask will then stop at the at-least-one-staff check.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);  //1 表示客情服务
		
		int url = BeauticianCommand.QUERY_COMMISSION_INFO;
		String token = AppContext.getContext().getToken();
		
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		HttpClientBase.postAsyn(this, token, url, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				dialog.dismiss();
				
				TypeToken<List<CommissionInfoVO>> token = new TypeToken<List<CommissionInfoVO>>(){};
				List<CommissionInfoVO> data = new Gson().fromJson(json, token.getType());
				
				// Gson can return null here, for example when the body is the JSON literal null,
				// so only a non-null result is appended.
				if (data != null) mList.addAll(data);
				for (int i = 0; i < mList.size(); i++) {
					CommissionInfoVO commissionVO = mList.get(i);
					
					View view = getLayoutInflater().inflate(R.layout.item_commission, null);
					
					// setGroupLayout reads mList.get(i), so the entry must already be in mList
					// before its view is set up.
					setGroupLayout(view, i);
					
					groupLayout.addView(view);
					
					// One request per group, each showing its own wait dialog, so a group's staff
					// picker stays empty until its own response arrives.
					queryStaffTask(commissionVO.positionType); //可以通过positionType获取相应的员工列表 
				}
			} 
			@Override
			public void doFail(String msgContent) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 设置一组提成布局，默认带一个员工项
	 * @param groupView
	 * @param position
	 */
	private void setGroupLayout(View groupView, final int position) {
		// Builds one commission group: a default staff row plus an add button that appends further
		// rows, each row bound to its own CommitStaffInfoVO.
		final CommissionInfoVO commissionVO = mList.get(position);
		View addLayout = groupView.findViewById(R.id.commission_add_layout); //添加
		TextView addView = (TextView) groupView.findViewById(R.id.commission_add);
		final LinearLayout childLayout = (LinearLayout) groupView.findViewById(R.id.commission_child_layout);
		CommitStaffInfoVO staff = new CommitStaffInfoVO();
		// The VO must be added before setChildLayout, which fetches
		// commissionVO.list.get(childIndex); without it that call would throw
		// IndexOutOfBoundsException.
		commissionVO.list.add(staff);     //add staff
		
		final View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
		setChildLayout(childLayout, childView, position, 0, false);
		childLayout.addView(childView);
		addView.setText("+添加"+getTypeName(commissionVO.positionType));
		
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommitStaffInfoVO commitStaffVO = new CommitStaffInfoVO();
				commissionVO.list.add(commitStaffVO);   //add commitStaffVO
				
				View child = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
				
				// The new row's index is the current row count, which matches the index of the VO
				// just appended while rows and list entries stay in step; with one default row the
				// new VO is at index 1.
				int index = childLayout.getChildCount();
				setChildLayout(childLayout, child, position, index, false);
				
				childLayout.addView(child);
			}
		});
	}

	/**
	 * 
	 * @param childLayout
	 * @param childView
	 * @param position
	 * @param childIndex : 0 时不显示删除图标
	 * @param isAdd : true 反填已选员工的信息
	 */
	private void setChildLayout(final LinearLayout childLayout, final View childView, final int position, final int childIndex, boolean isAdd) {
		// Binds one staff row to the CommitStaffInfoVO at childIndex; the listeners capture that
		// VO, so later edits write straight into it even if other rows are removed.
		final CommissionInfoVO commissionVO = mList.get(position);  //提成对象
		final CommitStaffInfoVO commitStaffVO = commissionVO.list.get(childIndex); //当前员工对象
		// Copied so each submitted staff entry carries its group's position type.
		commitStaffVO.positionType=commissionVO.positionType;
		final View itemLayout = childView.findViewById(R.id.commission_name_layout);
		View deleteView = childView.findViewById(R.id.commission_delete);
		
		// The first row never gets a delete button, so every group keeps at least one row.
		if (childIndex == 0) {
			deleteView.setVisibility(View.GONE);
		}else{
			 deleteView.setVisibility(View.VISIBLE);
		}
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				childLayout.removeView(childView); //移除员工
				// Removes the first list entry that CommitStaffInfoVO.equals reports as matching
				// the captured VO, keeping the data list in step with the removed view.
				for (int i = 0; i < commissionVO.list.size(); i++) {
					CommitStaffInfoVO vo = commissionVO.list.get(i);
					if (commitStaffVO.equals(vo)) { //如果员工相同,就删除
						commissionVO.list.remove(i); // 从员工对象集合中也删除
						break;
					}
				}
			}
		});
		TextView typeText = (TextView) childView.findViewById(R.id.commission_type);
		final TextView nameText = (TextView) childView.findViewById(R.id.commission_name);
		final EditText percentText = (EditText) childView.findViewById(R.id.commission_percent);
		final EditText commissionText = (EditText) childView.findViewById(R.id.commission_commission);
		LinearLayout handworkView = (LinearLayout) childView.findViewById(R.id.itemLayout);
		// The extra-reward container is hidden, but its field is still reset to 0 and still
		// written into handwork by its watcher.
		handworkView.setVisibility(View.GONE);
		commissionText.setText("0");
		final EditText handworkText=(EditText) childView.findViewById(R.id.commission_handwork);
		handworkText.setText("0");
		TextView handworktitle=(TextView) childView.findViewById(R.id.commission_handwork_title);
		handworktitle.setText("额外奖励");
		
		String type = getTypeName(commissionVO.positionType);
		typeText.setText(type);
		nameText.setHint("请选择"+type);
				 
		// When true, the row is refilled from the VO's stored values; both calls in this class
		// pass false.
		if(isAdd){
			nameText.setText(commitStaffVO.beautname);  //反填名称
			percentText.setText(""+commitStaffVO.commission); //反填
			commissionText.setText(""+commitStaffVO.amount);
			handworkText.setText("" + commitStaffVO.handwork);
		}
		
		// Although named percent, this field holds the staff member's performance amount, which
		// visitorTask sums per group and compares with totalPrice.
		percentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String percent = percentText.getText().toString();
				// Empty or unparsable text leaves the previous commission value unchanged.
				if (!TextUtils.isEmpty(percent)) {
					try {
						commitStaffVO.commission = Double.valueOf(percent);
					} catch (NumberFormatException e) {
					}
				}
				// Any change to the performance value clears the commission amount, and writing
				// "0.0" to commissionText fires its own watcher, which stores 0.0 again.
				commitStaffVO.amount = 0;
				commissionText.setText(String.valueOf(commitStaffVO.amount));
			}
		});
		
		commissionText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text keeps the last parsed amount.
				String amount = commissionText.getText().toString();
				if (!TextUtils.isEmpty(amount)) {
					try {
						commitStaffVO.amount = Double.valueOf(amount);
					} catch (NumberFormatException e) {
					}
				}
			}
		});
		handworkText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Same parsing rule as the amount field: empty or unparsable input keeps the
				// previous handwork value.
				String amount = handworkText.getText().toString();
				if (!TextUtils.isEmpty(amount)) {
					try {
						commitStaffVO.handwork = Double.valueOf(amount);
					} catch (NumberFormatException e) {
					}
				}
			}
		});
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //弹出selection 列表
				
				// Works on a copy so that removing already chosen staff does not alter the shared
				// pool.
				final List<CommissionStaffInfoVO> list = new ArrayList<CommissionStaffInfoVO>();
				list.addAll(getTypeList(commissionVO.positionType));
				
				// Drops staff already picked in this group, matched by beautid; for example with a
				// pool of ids 5, 7, 9 and rows holding 7 and an unpicked 0, the dialog lists 5 and
				// 9.
				for (CommitStaffInfoVO staffVO : commissionVO.list) {
					if (list.size() == 0) {
						break;
					}
					for (int i = 0; i < list.size(); i++) {
						if (staffVO.beautid == list.get(i).beautid) { //员工id相同 
							list.remove(i);   //移除员工
							break;
						}
					}
				}
				new AlertDialog.Builder(VisitorConsumeActivity.this)
				.setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(
						VisitorConsumeActivity.this, list) {
					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
					@Override
					public View getItemView(int position, View convertView,
							ViewHolder holder) {
						CommissionStaffInfoVO vo = getItem(position);
						TextView text1 = (TextView) holder.getView(android.R.id.text1);
						text1.setText(vo.beautname);
						return convertView;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes the filtered copy, not the shared pool, because that copy
						// is what the dialog's adapter shows.
						commitStaffVO.beautid = list.get(which).beautid;    //给 commitStaffVO 赋值
						commitStaffVO.beautname = list.get(which).beautname;
				        // Defaults the staff's performance to the current payment sum; with cash
				        // 80 and WeChat 20 the field shows "100.0", and setting it fires the
				        // percent watcher, which zeros the amount.
				        commitStaffVO.commission = performanceAmount.doubleValue();

						nameText.setText(commitStaffVO.beautname);
						percentText.setText(""+commitStaffVO.commission);
					}
				}).create().show();
			}
		});
	}

	/**
	 * 
	 * @param positionType
	 * @return 返回数据源集合
	 */
	private List<CommissionStaffInfoVO>  getTypeList(String positionType){
		// Maps positionType to its shared staff pool; any other value returns null, and a null
		// positionType makes the string switch throw NullPointerException.
		switch (positionType) {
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
		default:
			return null;
		}
	}
	
	/**
	 * 
	 * @param positionType
	 * @return 提成类型名称 0 服务人员 1 销售顾问 2 店长 3 经理 4 主管  
	 */
	private String  getTypeName(String positionType){
		// Same mapping as getTypeList but to display names; unmatched types give null, which
		// concatenates as the text "null" in the labels.
		switch (positionType) {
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
		default:
			return null;
		}
	}

	//查询 提成之后，通过提成类型的不同查询 员工信息
	private void queryStaffTask(final String positionType) {
		// positionType is final so the callback can pick the matching pool when the response
		// arrives.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("positionType", positionType);
		
		int url = BeauticianCommand.QUERY_COMMISSION_STAFF;
		String token = AppContext.getContext().getToken();
		
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		HttpClientBase.postAsyn(this, token, url, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				dialog.dismiss();
				
				TypeToken<List<CommissionStaffInfoVO>> token = new TypeToken<List<CommissionStaffInfoVO>>(){};
				List<CommissionStaffInfoVO> list = new Gson().fromJson(json, token.getType());
				// Replaces the shared list for this type rather than appending to it.
				getTypeList(positionType).clear();
				getTypeList(positionType).addAll(list);
			}
			
			@Override
			public void doFail(String msgContent) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 格式化金额，最多保留两位小数
	 * @param value
	 * @return
	 */
	public static String formalMoney(double value) {
		// "#.##" rounds to at most two decimals with DecimalFormat's default HALF_EVEN mode and
		// drops trailing zeros, so 10.50 shows as "10.5" and 7.0 as "7".
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}
	
	/**
	 * 最多保留两位小数
	 * @param value
	 * @return
	 */
	public static String formalMoney(BigDecimal value) {
		// The BigDecimal overload formats the exact decimal value without passing through double.
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}
	
	/**
	 * 设置合计总额
	 */
	private void setTotalText() {
		// Recomputed from the field texts on every change; for example cash 50 and WeChat 30.5
		// with swingcard 0 give payPrice 80.5, shown as "80.5", and performance 80.5.
		payPrice = BigDecimal.ZERO;
		performanceAmount = BigDecimal.ZERO; // 业绩
		BigDecimal cashAmount = getEditTextToNumber(cashText.getText().toString());//现金
		BigDecimal bankAmount = getEditTextToNumber(bankText.getText().toString());//银行卡
		BigDecimal zfbAmount = getEditTextToNumber(zfbText.getText().toString());//支付宝
		BigDecimal wxAmount = getEditTextToNumber(wxText.getText().toString());//微信
		BigDecimal mtAmount = getEditTextToNumber(mtText.getText().toString());//美团
		payPrice = cashAmount.add(bankAmount).add(zfbAmount).add(wxAmount)
				.add(mtAmount).add(BigDecimal.valueOf(swingcard));//支付金额（+刷卡）
		//抹零不算入业绩
		performanceAmount = cashAmount.add(bankAmount).add(zfbAmount)
				.add(wxAmount).add(mtAmount);
		// visitorTask parses this displayed text back, so the two-decimal rounding here is the
		// value it checks against totalPrice.
		totalText.setText(formalMoney(payPrice));
	}
	
	/**
	 * 自定义 输入框变化监听器，避免整数大于8位，小数超过两位
	 *
	 */
	private class AmountTextWatcher implements TextWatcher{
		private EditText editText;
		public AmountTextWatcher(EditText editText) {
			this.editText = editText;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
				setAmountFormat(s,editText);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setTotalText();
		}
	}
	
	/**
	 * Caps input at two decimals or eight integer digits and fixes leading characters: "12.345"
	 * becomes "12.34", "123456789" becomes "12345678", "." becomes "0." and "05" becomes "0".
	 */
	private void setAmountFormat(CharSequence s,EditText editText) {// 保留两位小数，整数
		if (s.toString().contains(".")) { // 如果含有小数点
			// Digits after the point are length minus one minus the point's index; for "12.345"
			// that is 6-1-2=3, so the text is cut at index 5.
			if (s.length() - 1 - s.toString().indexOf(".") > 2) { // 小数点后超过两位
				// 截取重新设置内容
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		} 
		else {// 不含小数点
			
			if (s.length() > 8) {
				s = s.toString().subSequence(0, 8);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		} 
		
		// substring(0) is the whole trimmed text, so this matches only when the field holds just
		// ".".
		if (s.toString().trim().substring(0).equals(".")) {// 如果第一个数字为.则前面补零
			s = "0" + s;
			editText.setText(s);
			editText.setSelection(2);
		}

		// A leading 0 may only be followed by a point; anything else collapses the text to "0",
		// and the method returns because the field was replaced.
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
			// 如果第一个字符为0第二个为.则可以输入 否则会一直0
			if (!s.toString().substring(1, 2).equals(".")) {
				editText.setText(s.subSequence(0, 1));
				editText.setSelection(1);
				return;
			}
		}
	}
	
	/**
	 * 将输入文本转换为BigDecimal，空白时为0
	 * @param value
	 * @return
	 */
	private BigDecimal getEditTextToNumber(String value) {
		// Blank text counts as zero; other text goes to new BigDecimal, which keeps the typed
		// scale, so callers compare with compareTo, which ignores scale, rather than equals.
		if (StringUtil.isBlank(value)) { 
			return BigDecimal.ZERO;
		}
		
		return new BigDecimal(value);
	}
	/**
	 * 将输入文本转换为int类型，空白时为0
	 * @param value
	 * @return
	 */
	private int getEditTextToInt(String value) {
		// Blank text gives 0; Integer.valueOf throws NumberFormatException for decimal text such
		// as "1.5".
		int result = 0;
		if (StringUtil.isBlank(value)) { 
			return result;
		}else{
			result = Integer.valueOf(value);
		}
		
		return result;
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			
			break;
		
		case R.id.id_sales_choose_layout:
			Intent intent = new Intent();
			intent.setClass(this, ChooseGoodsListActivity.class);
			// Request code 6600 pairs with result code 6601 in onActivityResult.
			intent.putExtra("operate", 3);
			startActivityForResult(intent, 6600); 
			break;
		case R.id.id_sales_transtime:
			transtimeChooseItem();
			break;
		case R.id.confirm_btn:
			visitorTask();
			break;
		
		default:
			break;
		}
		
	}
	
	//日期选择器
	private void transtimeChooseItem() {
		// The picker opens on today's date; onDateSet gets a zero-based month, so it adds one, and
		// a picked month index 2 with day 5 is written as "-3-5" after the year.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog datePickerDialog = null;
		
		datePickerDialog = new DatePickerDialog(VisitorConsumeActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					
						transtime = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
						
						transtimeText.setText(transtime);
					}
			},
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Appends newly chosen goods after the existing ones, each prepared as a full-price line
		// with its own detailid.
		if (requestCode == 6600 && resultCode == 6601) {
			if (data.getSerializableExtra("goodsList") != null) {
				
				List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
				if (goodsList != null && goodsList.size() > 0) {
					list.addAll(goodsList);
				}
				
				List<GoodsInfoVO> goodslist2 = (List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
				
				for(GoodsInfoVO vo : goodslist2){
					
					// A random detailid is the key that the 940/950 branch uses to find the edited
					// line, so two lines of the same goods stay distinct.
					vo.detailid = UUID.randomUUID().toString();
		  			vo.discount = 10.0;         //不打折
		  			vo.disprice = vo.price;     //折后价格
		  			
		  			//判断项目的类型
		  			if(vo.goodstype.equals("S2005") && vo.stockid == null){ //项目，且无库存，则为预售   
		  				vo.goodsmode="S2308"; //预售
		  				vo.goodsmodename="预售";
		  			}else{
		  				vo.goodsmode="S2302";
		  			 
		  			}
		  			
	  				// Null, empty or "0" counts become "1" so the unit-price division below never
	  				// divides by zero.
	  				if(vo.times==null||vo.times.equals("")||vo.times.equals("0")){
 		  				vo.times="1";
 		  			}
 		  			//计算出单次价格
		  			if(!vo.times.equals("-99")){
 		  				vo.unitprice=Double.valueOf(StringUtil.formalMoney(vo.price / Integer.valueOf(vo.times)));
		  			}else{
		  				
		  				vo.unitprice=vo.price;
		  			}
		  			
		  			for(GoodsInfoVO vo1 : goodsList){
		  				if (vo1.gid.equals(vo.gid)) {
							if(vo1.goodstype.equals("S2004")){
		  						continue;
		  					}
						}
		  				  
		  			}
		  			list.add(vo);
		  			
		  		}
				
				goodsList.clear();
				goodsList.addAll(list);
				mAdapter.notifyDataSetChanged();
				setTotalprice(goodsList);
			}
		}
		
		// Merges one edited line back by detailid; fields not copied, such as discount and
		// disprice, keep their earlier values.
		if(requestCode == 940 && resultCode == 950){
			if(data.getSerializableExtra("goods") != null){
				
				GoodsInfoVO goods = (GoodsInfoVO) data.getSerializableExtra("goods");
				
				List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
				if (goodsList != null && goodsList.size() > 0) {
					list.addAll(goodsList);
				}

				for(GoodsInfoVO vo:list){ 
					if(vo.detailid.equals(goods.detailid)){  
						vo.unitprice = goods.unitprice;
						vo.price = goods.price;
						vo.times = goods.times;
						vo.goodsmodename = goods.goodsmodename;
						vo.goodsmode = goods.goodsmode;
						vo.dissourcename = goods.dissourcename;
						vo.dissource = goods.dissource;
						vo.remark = goods.remark;
						vo.swingcard = goods.swingcard;
						vo.commissionList = goods.commissionList;
					}
				}
				
				goodsList.clear();
				goodsList.addAll(list);
				mAdapter.notifyDataSetChanged();
				setTotalprice(goodsList);
			}
		}
		// Runs after any result, including cancelled ones, so the shown total always reflects the
		// current fields.
		setTotalText();
	}
	
	/**
	 * 处理结算
	 */
	private void visitorTask() {
		//没有销售明细时不能提交
		if(goodsList.size() == 0){
			AppToast.show("请选择销售明细!");
			return;
		}
		
		// This is the displayed payPrice text, which includes swingcard and is rounded to two
		// decimals; plus rounding-off it must equal totalPrice, for example 99 + 0.8 against 99.8.
		BigDecimal totalAmount = getEditTextToNumber(totalText.getText().toString());//合计总额
		
		BigDecimal cashAmount = getEditTextToNumber(cashText.getText().toString());//现金
		BigDecimal bankAmount = getEditTextToNumber(bankText.getText().toString());//银行卡
		BigDecimal zfbAmount = getEditTextToNumber(zfbText.getText().toString());//支付宝
		BigDecimal wxAmount = getEditTextToNumber(wxText.getText().toString());//微信
		BigDecimal mtAmount = getEditTextToNumber(mtText.getText().toString());//美团
		BigDecimal mdAmount = getEditTextToNumber(mdText.getText().toString());//抹零
		
		if(totalAmount.add(mdAmount).compareTo(totalPrice)!=0){ //如果 支付金额（包括抹零）与商品总金额不相等,则不让提交
			AppToast.show("收款金额有误!请核对");
			return;
		}
		
		
		
		String remark = remarkText.getText().toString().trim();//备注
		
		// All six payment entries are always sent, zero amounts included, in the order cash, bank
		// card, WeChat, Alipay, Meituan, rounding-off.
		List<SalesModeInfoVO> modeList = new ArrayList<SalesModeInfoVO>();
		
		SalesModeInfoVO vo = new SalesModeInfoVO();
		vo.amount = cashAmount.doubleValue();
		vo.mode = "S1902";
		modeList.add(vo);
		
		vo = new SalesModeInfoVO();
		vo.amount = bankAmount.doubleValue();
		vo.mode = "S1907";
		modeList.add(vo);
		
		vo = new SalesModeInfoVO();
		vo.amount = wxAmount.doubleValue();
		vo.mode = "S1913";
		modeList.add(vo);
		
		vo = new SalesModeInfoVO();
		vo.amount = zfbAmount.doubleValue();
		vo.mode = "S1914";
		modeList.add(vo);
		
		vo = new SalesModeInfoVO();
		vo.amount = mtAmount.doubleValue();
		vo.mode = "S1915";
		modeList.add(vo);
		
		vo = new SalesModeInfoVO();
		vo.amount = mdAmount.doubleValue();
		vo.mode = "S1905";
		modeList.add(vo);
		
	 
		List<CommitStaffInfoVO> staffList = new ArrayList<CommitStaffInfoVO>();
		boolean isGT = false;  //是否大于 totalPrice
		// Sums each group's picked staff (beautid not 0) and stops at the first group above
		// totalPrice; with totalPrice 100, service staff of 60 and 50 give 110 and block the
		// submit.
		for (CommissionInfoVO commissionVO : mList) {
			BigDecimal totalCommissionAmount = BigDecimal.ZERO;
			for (CommitStaffInfoVO staffVO : commissionVO.list) {    
				if (staffVO.beautid != 0) {  //过滤掉 beautid=0 的 staffVO
					totalCommissionAmount = totalCommissionAmount.add(BigDecimal.valueOf(staffVO.commission));
					staffList.add(staffVO);
				}
			}
			// BigDecimal.compareTo returns exactly -1, 0 or 1, so == 1 means strictly greater.
			if (totalCommissionAmount.compareTo(totalPrice)==1) {
				AppToast.show("业绩金额不能超过合计金额");
				isGT = true;  
				break;
			}
		}
		if (isGT) {
			return;
		}
		
		if(staffList.size() == 0){
			AppToast.show("至少选择一名员工");
			return;
		}
		
		
		// goodsList is sent whole, points lines included, even though they were left out of
		// totalPrice.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("transtime", transtime);
		map.put("remark", remark);
		map.put("consumeList", goodsList);
		map.put("modeList", modeList);
		map.put("commissionList", staffList);
	 
		int url = BeauticianCommand.VISITOR_CONSUME;
		String token = AppContext.getContext().getToken();
		
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// On success the screen closes; on failure only the dialog closes, leaving every input in
		// place for another try.
		HttpClientBase.postAsyn(this, token, url, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				dialog.dismiss();
				
				AppToast.show("散客消费成功!");
				finish();
			}
			
			@Override
			public void doFail(String msgContent) {
				dialog.dismiss();
			}
		});
	}
	 
	
	/**
	 * Recomputes totals after each change without the format rules that AmountTextWatcher applies.
	 */
	private class PointsTextWatcher implements TextWatcher {
		private EditText editText;
		public PointsTextWatcher(EditText editText) {
			this.editText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setTotalText();
		}
	}
	
	//自定义控件
	private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO>{
		public MyAdapter(Context context, List<GoodsInfoVO> dateList) {
			super(context, dateList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_salesgoods;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			
			final GoodsInfoVO vo = getItem(position);
		    
			RelativeLayout card_layout = (RelativeLayout) holder.getView(R.id.card_layout);
			LinearLayout card_title = (LinearLayout) holder.getView(R.id.card_title);
			
			TextView goodsnameText = (TextView) holder.getView(R.id.card_goodsname); //项目名称
			TextView buymodeText = (TextView) holder.getView(R.id.buymode); //购买模式
			TextView buyamountText = (TextView) holder.getView(R.id.card_buyamount); //购买金额
			TextView timesText = (TextView) holder.getView(R.id.card_times); //购买次数
	 
			// Rows are numbered from 1, followed by the type name in brackets.
			goodsnameText.setText((position+1)+". ["+vo.goodstypename+"]"+vo.goodsname);
			
			buymodeText.setText(vo.goodsmodename);
			buyamountText.setText(String.valueOf(vo.price));
			timesText.setText(vo.times); 
			
			// Points lines (S2303) are tinted brown; all other lines, including those with a null
			// mode, are tinted pink.
			if(vo.goodsmode!=null){
				if(vo.goodsmode.equals("S2303")){  //消耗积分，背景换成灰色
					card_layout.setBackgroundColor(getResources().getColor(R.color.file_brown));
					card_title.setBackgroundColor(getResources().getColor(R.color.file_brown));
				}else{
					card_layout.setBackgroundColor(getResources().getColor(R.color.file_pink));
					card_title.setBackgroundColor(getResources().getColor(R.color.file_pink));
				}
			}else{
				card_layout.setBackgroundColor(getResources().getColor(R.color.file_pink));
				card_title.setBackgroundColor(getResources().getColor(R.color.file_pink));
			}
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The edited copy returns through request 940 and result 950, where it is
					// matched to this line by detailid.
					Intent intent = new Intent(VisitorConsumeActivity.this, VisitorGoodsDetailActivity.class);
					intent.putExtra("goods", vo);
 
					startActivityForResult(intent, 940);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(VisitorConsumeActivity.this)
					.setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								// position is the value captured when this row was bound; after
								// removal both totals are rebuilt from goodsList, the list the
								// adapter was created with.
								remove(position);
								mListView.invalidate();
								setTotalprice(goodsList);
								setTotalText();
							}
						}
					})
					.create()
					.show();
					return true;
				}
			});
			return convertView;
		}
	}

}
