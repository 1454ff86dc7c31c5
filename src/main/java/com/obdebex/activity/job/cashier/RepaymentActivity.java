/*
 * Records a customer's repayment of outstanding debt, split across several payment channels and
 * credited to chosen staff. init starts four independent requests: customer details, which fill
 * the name label and set customAmount and customArrears; the arrears rows, shown through
 * MyAdapter; the bank accounts offered by bankwindow; and the commission items, each of which
 * builds a group of staff rows and fetches the staff for its positionType. Tapping arrears rows
 * toggles their ischeck flag and writes the selected sum into the repayment field. Every amount
 * field's watcher trims the input and recomputes the total and performanceAmount. The confirm
 * button runs repaymentTask, which checks these values against each other and posts one request.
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
import com.obdebex.activity.custom.CustomDetailActivity;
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
import com.obdebex.view.window.RechargeVipWindow;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.recharge.BankVo;
import com.obdebex.vo.recharge.RechargeCardInfoVO;
import com.obdebex.vo.repayment.ArrearsVO;
import com.obdebex.vo.repayment.RepaymentModeInfoVO;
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

/**
 * 还款
 * 
 */
public class RepaymentActivity extends BaseActivity {
	/**
	 * 客户Id
	 */
	private String custid;
	/**
	 * 交易日期
	 */
	private String transtime = "";

	/**
	 * 业绩提成元素布局
	 */
	private LinearLayout groupLayout;

	/**
	 * 业绩提成选项集合
	 */
	private List<CommissionInfoVO> mList = new ArrayList<CommissionInfoVO>();

	/**
	 * 服务人员集合
	 */
	private List<CommissionStaffInfoVO> type0List = new ArrayList<CommissionStaffInfoVO>();
	/**
	 * 销售顾问集合
	 */
	private List<CommissionStaffInfoVO> type1List = new ArrayList<CommissionStaffInfoVO>();
	/**
	 * 店长集合
	 */
	private List<CommissionStaffInfoVO> type2List = new ArrayList<CommissionStaffInfoVO>();
	/**
	 * 经理集合
	 */
	private List<CommissionStaffInfoVO> type3List = new ArrayList<CommissionStaffInfoVO>();
	/**
	 * 主管集合
	 */
	private List<CommissionStaffInfoVO> type4List = new ArrayList<CommissionStaffInfoVO>();

	/**
	 * 银行卡列表
	 */
	private List<BankVo> bankList = new ArrayList<>();
	/**
	 * 查询客户详细信息
	 */
	private CustomBaseInfoVO customVo;
	/**
	 * 顾客储值
	 */
	private double customAmount = 0.0;
	/**
	 * 顾客欠款
	 */
	private double customArrears = 0.0;
	/**
	 * 回款业绩，该业绩是现金，银行，微信，支付宝，美团
	 */
	private BigDecimal performanceAmount = BigDecimal.ZERO;
	/**
	 * Payment-channel inputs; each gets an AmountTextWatcher in init, so any edit reformats the
	 * field and recomputes totalText and performanceAmount.
	 */
	private EditText cashText;
	private EditText bankText;
	private EditText zfbText;
	private EditText wxText;
	private EditText mtText;
	private EditText couponsText;
	/**
	 * Filled by setTotalprice from the checked arrears rows; repaymentTask requires totalText to
	 * equal it.
	 */
	private EditText repaymentText;
	private EditText jmText;
	private EditText dkText;
	/**
	 * Written only by setTotalText, as the formalMoney string of all eight inputs; repaymentTask
	 * parses it back rather than re-adding the fields.
	 */
	private TextView totalText;
	private TextView bankName;
	private TextView transtimeText;
	private EmojiconEditText remarkText;
	/**
	 * Set only by the bank picker dialog; repaymentTask attaches it to the bank entry only when it
	 * is non-null and non-empty.
	 */
	private String bankid;
	private MyAdapter mAdapter;
	private AutoHeightListView mListView;

	private RechargeVipWindow vipWindow = null;
	private RechargeCardInfoVO cardInfoVO;
	/**
	 * 充值卡号
	 */
	private String cardid;
	
	/**
	 * The same list instance is handed to MyAdapter in init, so the arrears query clears and
	 * refills it in place instead of replacing it, and the adapter keeps seeing it.
	 */
	List<ArrearsVO> arrearsList = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_repayment;
	}

	/**
	 * The adapter is bound to arrearsList before any request is started, so the arrears callback
	 * only needs notifyDataSetChanged; the four requests run independently and their callbacks can
	 * arrive in any order.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		custid = getIntent().getStringExtra("custid");
		findViewById(R.id.navBack).setOnClickListener(this);

		findViewById(R.id.confirm_btn).setOnClickListener(this);
		groupLayout = (LinearLayout) findViewById(R.id.id_repayment_commission_layout);
		mListView = (AutoHeightListView) findViewById(R.id.id_repayment_listView);
		mAdapter = new MyAdapter(RepaymentActivity.this, arrearsList);
		mListView.setAdapter(mAdapter);
		new SetAutoHeightListViewHeight().setHegiht(mListView);

		findViewById(R.id.id_custom_head).setOnClickListener(this);

		repaymentText = (EditText) findViewById(R.id.id_repayment_totaPrice);
		cashText = (EditText) findViewById(R.id.id_repayment_cash);
		bankText = (EditText) findViewById(R.id.id_repayment_bank);
		zfbText = (EditText) findViewById(R.id.id_repayment_zfb);
		wxText = (EditText) findViewById(R.id.id_repayment_wx);
		couponsText = (EditText) findViewById(R.id.id_repayment_coupons);
		jmText = (EditText) findViewById(R.id.id_repayment_jm);
		mtText = (EditText) findViewById(R.id.id_repayment_mt);
		dkText = (EditText) findViewById(R.id.id_repayment_dk);
		totalText = (TextView) findViewById(R.id.id_repayment_totalAmount);
		bankName = (TextView) findViewById(R.id.id_bank);
		bankName.setOnClickListener(this);
		transtimeText = (TextView) findViewById(R.id.id_repayment_transtime);
		remarkText = (EmojiconEditText) findViewById(R.id.id_repayment_remark);

		// 交易日期默认为当日
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Only the label shows today's date; the transtime field sent by repaymentTask stays empty
		// until a date is picked in transtimeChooseItem.
		String s = sdf.format(new Date(System.currentTimeMillis()));
		transtimeText.setText(s);
		transtimeText.setOnClickListener(this);
		// The repayment field is watched too, so the value setTotalprice writes into it is trimmed
		// by setAmountFormat.
		repaymentText.addTextChangedListener(new AmountTextWatcher(
				repaymentText));
		bankText.addTextChangedListener(new AmountTextWatcher(bankText));
		wxText.addTextChangedListener(new AmountTextWatcher(wxText));
		mtText.addTextChangedListener(new AmountTextWatcher(mtText));
		zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
		cashText.addTextChangedListener(new AmountTextWatcher(cashText));
		jmText.addTextChangedListener(new AmountTextWatcher(jmText));
		couponsText.addTextChangedListener(new AmountTextWatcher(couponsText));
		dkText.addTextChangedListener(new AmountTextWatcher(dkText));
		bankText.addTextChangedListener(new AmountTextWatcher(bankText));

		// 数据请求 查询客户详细信息
		execAsynQueryInfoTask();
		// 查询充值欠款数据
		queryArrearConsumeTask();
		// 查询银行数据
		queryRepaymentBankTask();
		// 查询业绩项
		queryCommissionTask();
	}

	/**
	 * Adds the amounts of the rows whose ischeck is set, as doubles. For example, rows of 30 and
	 * 20.5 give "50.5", and a single row of 50 gives "50.0"; repaymentTask compares with
	 * BigDecimal.compareTo, so "50.0" still matches a total shown as "50".
	 */
	private void setTotalprice() {
		double sum = 0;
		for (ArrearsVO vo : arrearsList) {
			if (vo.ischeck) {
				sum += vo.amount;
			}
		}
		repaymentText.setText(String.valueOf(sum));
	}

	/**
	 * 设置金额格式，最多两位小数
	 * 
	 * @param text
	 * @param mText
	 */
	private void setAmountFormat(CharSequence text, EditText mText) {
		// 设置只有小数点后两位
		if (text.toString().contains(".")) {
			// num counts the digits after the point. For "12.345" it is 6 - 1 - 2 = 3, so the text
			// is cut to "12.34".
			int num = text.length() - 1 - text.toString().indexOf(".");
			if (num > 2) {// 当包含小数点长度大于2时
				text = text.toString().subSequence(0,
						text.toString().indexOf(".") + 3);
				// setText inside onTextChanged fires this field's watchers again; the second pass
				// sees already trimmed text and changes nothing, which ends the recursion.
				mText.setText(text);
				mText.setSelection(text.length());
			}
		} else {// 当不包含小数点，长度大于8时
			// Without a point the integer part is capped at 8 characters, so "123456789" becomes
			// "12345678".
			if (text.length() > 8) {
				text = text.toString().subSequence(0, 8);
				mText.setText(text);
				mText.setSelection(text.length());
			}
		}
		// 设置第一个不能输入小数点
		if (text.toString().trim().substring(0).equals(".")) {
			// A lone "." becomes "0." with the cursor placed after the point.
			text = "0" + text;
			mText.setText(text);
			mText.setSelection(2);
		}
		// 设置只能输入一个零
		if (text.toString().startsWith("0")
				&& text.toString().trim().length() > 1) {
			// A leading zero may only be followed by a point: "05" is cut back to "0", while "0.5"
			// is kept.
			if (!text.toString().substring(1, 2).equals(".")) {
				mText.setText(text.subSequence(0, 1));
				mText.setSelection(1);
				return;
			}
		}
	}

	/**
	 * Shared by every amount field. onTextChanged trims the digits and afterTextChanged refreshes
	 * the totals, so the totals always reflect the trimmed text.
	 */
	private class AmountTextWatcher implements TextWatcher {
		private EditText editText;

		public AmountTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setAmountFormat(s, editText);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setTotalText();
		}

	}

	/**
	 * Blank text counts as zero; any other text is handed straight to the BigDecimal constructor.
	 */
	private BigDecimal getEditTextToNumber(String amount) {
		if (StringUtil.isBlank(amount)) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(amount);
	}

	/**
	 * 设置合计金额
	 */
	private void setTotalText() {
		// Reset first so that performanceAmount never keeps a value from an earlier edit.
		performanceAmount = BigDecimal.ZERO;
		BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
		BigDecimal bank = getEditTextToNumber(bankText.getText().toString());
		BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
		BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
		BigDecimal mt = getEditTextToNumber(mtText.getText().toString());
		BigDecimal jm = getEditTextToNumber(jmText.getText().toString());
		BigDecimal coupons = getEditTextToNumber(couponsText.getText()
				.toString());
		BigDecimal dk = getEditTextToNumber(dkText.getText().toString());
		// Only cash, bank, Alipay, WeChat and Meituan count as performance. For example, cash 100,
		// bank 50 and coupons 20 give a performanceAmount of 150 and a total of 170.
		performanceAmount = cash.add(bank).add(zfb).add(wx).add(mt);
		BigDecimal total = cash.add(bank).add(zfb).add(wx).add(mt).add(coupons)
				.add(jm).add(dk);
		totalText.setText(formalMoney(total));
	}

	/**
	 * The "#.##" pattern drops trailing zeros and shows at most two decimals: 170 becomes "170"
	 * and 12.50 becomes "12.5".
	 */
	public static String formalMoney(BigDecimal price) {
		DecimalFormat format = new DecimalFormat("#.##");
		return format.format(price);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles the click first; only the five ids listed here get their own
		// handling.
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_custom_head:
			Intent intent = new Intent(RepaymentActivity.this,
					CustomDetailActivity.class);
			// The customer id from the launching intent is passed on so the detail screen opens
			// for the same customer.
			intent.putExtra("custid", custid);
			startActivity(intent);
			break;
		case R.id.id_repayment_transtime:
			transtimeChooseItem();
			break;

		case R.id.confirm_btn:
			repaymentTask();
			break;

		case R.id.id_bank:
			bankwindow(bankName.getText().toString());
			break;


		default:
			break;
		}
	}

	private void transtimeChooseItem() {
		Calendar calender = null;
		calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		// The picker reports a zero-based month, so one is added before the date is built; no zero
		// padding is applied, so month index 2 and day 5 become year + "-3-5".
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// 返回选择后的日期
				transtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				transtimeText.setText(transtime);
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this, listener,
				calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	// 银行
	private void bankwindow(String selectBankName) {

		// The dialog works on a copy of bankList, so removing the shown entry never changes the
		// cached list.
		final List<BankVo> listda = new ArrayList<>();
		listda.addAll(bankList);

		// Hides at most one entry, the first whose "name(accountno)" label equals the given text.
		for (int i = 0; i < listda.size(); i++) {
			if ((listda.get(i).getName() + "(" + listda.get(i).getAccountno() + ")").equals(selectBankName)) {
				listda.remove(i);
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(RepaymentActivity.this);
		builder.setAdapter(new SimpleBaseAdapter<BankVo>(
				RepaymentActivity.this, listda) {
			@Override
			public View getItemView(int position, View convertView,
					SimpleBaseAdapter<BankVo>.ViewHolder holder) {
				BankVo da = getItem(position);
				TextView center = (TextView) holder.getView(android.R.id.text1);
				center.setText(da.getName() + "(" + da.getAccountno() + ")");
				return convertView;
			}

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the filtered copy listda, not bankList, so the chosen id and label
				// come from the same list the dialog shows.
				bankid = listda.get(which).getBankid();
				bankName.setText(listda.get(which).getName() + "(" + listda.get(which).getAccountno() + ")");
			}
		});
		builder.create().show();
	}

	/**
	 * 查询欠款信息
	 */
	private void queryArrearConsumeTask() {
		// The customer id is the only parameter. A wait dialog blocks the screen until the
		// callback dismisses it on success or failure.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_ARREAE_CONSUME, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						TypeToken<List<ArrearsVO>> listToken = new TypeToken<List<ArrearsVO>>() {
						};
						List<ArrearsVO> list = new Gson().fromJson(result, listToken.getType());
						// The rows are replaced rather than appended, so a repeated query cannot
						// duplicate them.
						arrearsList.clear();
						arrearsList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String result) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 请求异步查询数据任务
	 */
	private void execAsynQueryInfoTask() {
		// This is the only query in the file that runs without a wait dialog.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_CUSTOM_INFO, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						TypeToken<CustomBaseInfoVO> typeToken = new TypeToken<CustomBaseInfoVO>() {
						};
						// customVo keeps the parsed details, and updateView derives the limits
						// used in repaymentTask from them.
						customVo = new Gson().fromJson(result,
								typeToken.getType());
						updateView(customVo);
					}

					@Override
					public void doFail(String result) {
					}
				});
	}

	/**
	 * 页面刷新
	 * 
	 * @param vo
	 */
	protected void updateView(CustomBaseInfoVO vo) {
		String amount = "";
		// Stored value counts only when it is present, non-empty and not "0". Otherwise
		// customAmount stays 0.0, and repaymentTask then rejects any positive stored-value
		// deduction.
		if (vo.amount != null && !vo.amount.equals("") && !vo.amount.equals("0")) {
			amount += "储值:" + vo.amount + " ";
			customAmount = Double.parseDouble(vo.amount);
		}
		String arrears = "";
		if (vo.arrears != null && !vo.arrears.equals("")
				&& !vo.arrears.equals("0")) {
			arrears += "欠款:" + vo.arrears;
			// If the arrears field is missing or "0", customArrears stays 0.0, and repaymentTask
			// rejects every positive repayment.
			customArrears = Double.parseDouble(vo.arrears);
		}
		// The balances are added in brackets after the name only when at least one of them is
		// shown.
		if (amount.equals("") && arrears.equals("")) {
			((TextView) findViewById(R.id.id_custom_name)).setText(vo.name);
		} else {
			((TextView) findViewById(R.id.id_custom_name)).setText(vo.name
					+ "(" + amount + arrears + ")");
		}

	}

	/**
	 * 请求银行任务
	 */
	private void queryRepaymentBankTask() {
		// No parameters are sent; the result is appended to bankList without clearing it first.
		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						TypeToken<List<BankVo>> listToken = new TypeToken<List<BankVo>>() {
						};
						List<BankVo> list = new Gson().fromJson(result,
								listToken.getType());
						bankList.addAll(list);
					}

					@Override
					public void doFail(String msg) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 请求业绩任务
	 */
	private void queryCommissionTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The type parameter is fixed at 1 for this screen.
		params.put("type", 1);
		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_COMMISSION_INFO, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						TypeToken<List<CommissionInfoVO>> listToken = new TypeToken<List<CommissionInfoVO>>() {
						};
						List<CommissionInfoVO> list = new Gson().fromJson(
								result, listToken.getType());
						// A null result leaves mList unchanged.
						if (list != null) mList.addAll(list);
						// For each item this builds its group view and starts a separate staff
						// request. Each item's positionType must be "0" to "4" for getTypeList and
						// getTypeName to return non-null values.
						for (int i = 0; i < mList.size(); i++) {
							CommissionInfoVO master = mList.get(i);
							View view = getLayoutInflater().inflate(
									R.layout.item_commission, null);
							// setGroupLayout reads mList by index, so the item must already be in
							// mList before it is called.
							setGroupLayout(view, i);
							groupLayout.addView(view);
							// 查询该业绩项对应的员工
							queryStaffTask(master.positionType);
						}
					}

					@Override
					public void doFail(String msg) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 初始化主要布局数据
	 * 
	 */
	private void setGroupLayout(View itemView, final int groupPosition) {
		// Builds one commission group: a first staff row that cannot be deleted, plus an add
		// control that appends more rows. Each row owns one CommitStaffInfoVO in master.list,
		// which must already be non-null.
		final CommissionInfoVO master = mList.get(groupPosition);
		// 顾问添加
		final View addLayout = itemView
				.findViewById(R.id.commission_add_layout);
		final TextView addText = (TextView) itemView
				.findViewById(R.id.commission_add);

		// 初始化布局view
		final LinearLayout childLayout = (LinearLayout) itemView
				.findViewById(R.id.commission_child_layout);

		// 初始化第一个员工
		CommitStaffInfoVO staff = new CommitStaffInfoVO();
		// The model entry is added before setChildLayout runs, because setChildLayout looks the
		// entry up as master.list.get(childPosition).
		master.list.add(staff);
		View childView = getLayoutInflater().inflate(
				R.layout.item_commission_staff, null);
		setChildLayout(childLayout, childView, groupPosition, 0, false);
		childLayout.addView(childView);

		addText.setText("+添加" + getTypeName(master.positionType));

		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommitStaffInfoVO staff = new CommitStaffInfoVO();
				master.list.add(staff);
				View childView = getLayoutInflater().inflate(
						R.layout.item_commission_staff, null);
				// The child count equals the new entry's index in master.list, because each add
				// and each delete changes the views and the list by one together. For example,
				// with rows 0 and 1, deleting row 1 and adding again gives index 1 in both.
				int childPosition = childLayout.getChildCount();
				setChildLayout(childLayout, childView, groupPosition,
						childPosition, false);
				childLayout.addView(childView);
			}
		});

	}

	/**
	 * 初始化子布局数据 子ListView数据初始化和赋值
	 * 
	 * @param childLayout
	 * @param childView
	 * @param groupPosition
	 * @param childPosition
	 */
	private void setChildLayout(final LinearLayout childLayout,
			final View childView, final int groupPosition,
			final int childPosition, final boolean isfill) {

		// Binds one staff row to its entry. Every listener captures the staff object itself rather
		// than its index, so later deletions in the group do not send edits to the wrong entry.
		final CommissionInfoVO master = mList.get(groupPosition);
		final CommitStaffInfoVO staff = master.list.get(childPosition);
		// The group's positionType is copied onto each staff entry.
		staff.positionType = master.positionType;

		// 里面名字相关的布局view
		final View itemLayout = childView.findViewById(R.id.commission_name_layout);
		// 名称删除按钮
		final View deleteBtn = childView.findViewById(R.id.commission_delete);
		// Row 0 has no delete button, so each group keeps at least one entry.
		if (childPosition == 0) {
			deleteBtn.setVisibility(View.GONE);
		} else {
			deleteBtn.setVisibility(View.VISIBLE);
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除布局
				childLayout.removeView(childView);
				// 删除数据
				for (int i = 0; i < master.list.size(); i++) {
					// The matching entry is found with equals and only its first occurrence is
					// removed; the row view is removed by reference.
					if (staff.equals(master.list.get(i))) {
						master.list.remove(i);
						break;
					}
				}
			}
		});
		// 获取类型
		final TextView type = (TextView) childView
				.findViewById(R.id.commission_type);
		final TextView name = (TextView) childView
				.findViewById(R.id.commission_name);
		final EditText percent = (EditText) childView
				.findViewById(R.id.commission_percent);
		final EditText commission = (EditText) childView
				.findViewById(R.id.commission_commission);

		final LinearLayout layout = (LinearLayout) childView
				.findViewById(R.id.itemLayout);
		// This part of the row is hidden, and both the commission and the extra-reward fields
		// start at "0".
		layout.setVisibility(View.GONE);
		commission.setText("0");

		// 初始化手工费
		final EditText handwork = (EditText) childView
				.findViewById(R.id.commission_handwork);
		handwork.setText("0");

		final TextView handwork_title = (TextView) childView
				.findViewById(R.id.commission_handwork_title);
		handwork_title.setText("额外奖励");

		String commissionType = getTypeName(master.positionType);
		type.setText(commissionType);
		name.setHint("请选择" + commissionType);
		// 如果是数据填充，就要设置值
		if (isfill) {
			name.setText(staff.beautname);
			percent.setText(staff.commission + "");
			commission.setText(staff.amount + "");
			handwork.setText(staff.handwork + "");
		}

		// 设置提成数
		percent.addTextChangedListener(new TextWatcher() {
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
				// A parsable value is stored in staff.commission; empty or unparsable text leaves
				// the previous value. staff.amount is then set to 0 and written into the
				// commission field, which fires that field's watcher and stores the 0.0 back.
				String number = percent.getText().toString();
				if (!TextUtils.isEmpty(number)) {
					try {
						staff.commission = Double.valueOf(number);
					} catch (NumberFormatException e) {
					}
				}
				// 设置提成金额
				double staffAmount = 0;
				System.out.println(staffAmount + "");
				staff.amount = staffAmount;
				commission.setText("" + staff.amount);
			}
		});

		// 设置提成金额
		commission.addTextChangedListener(new TextWatcher() {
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
				// The amount shown in the field is stored on the entry; empty or unparsable text
				// leaves the previous amount.
				String money = commission.getText().toString();
				if (!TextUtils.isEmpty(money)) {
					try {
						staff.amount = Double.valueOf(money);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// 设置手工费
		handwork.addTextChangedListener(new TextWatcher() {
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
				// The extra reward is parsed the same way; empty or unparsable text keeps the last
				// stored value.
				String hand = handwork.getText().toString();
				if (!TextUtils.isEmpty(hand)) {
					try {
						staff.handwork = Double.valueOf(hand);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// 名称点击，进入弹窗
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choices start from the staff cached for this positionType, minus anyone
				// already picked in this group, the row's own pick included. Entries are matched
				// on beautid, and at most one candidate is removed per picked entry.
				final List<CommissionStaffInfoVO> listda = new ArrayList<CommissionStaffInfoVO>();
				listda.addAll(getTypeList(master.positionType));
				for (CommitStaffInfoVO typevo : master.list) {
					if (listda.size() == 0) {
						break;
					}
					for (int i = 0; i < listda.size(); i++) {
						if (typevo.beautid == listda.get(i).beautid) {
							listda.remove(i);
							break;
						}
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RepaymentActivity.this);
				builder.setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(
						RepaymentActivity.this, listda) {
					@Override
					public View getItemView(int position, View convertView,
							SimpleBaseAdapter<CommissionStaffInfoVO>.ViewHolder holder) {
						CommissionStaffInfoVO da = getItem(position);
						TextView center = (TextView) holder.getView(android.R.id.text1);
						center.setText(da.beautname);
						return convertView;
					}

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a staff member also sets commission to the current
						// performanceAmount. Writing it into the percent field then runs that
						// field's watcher, which sets staff.amount back to 0.
						staff.beautid = listda.get(which).beautid;
						staff.beautname = listda.get(which).beautname;
						staff.commission = performanceAmount.doubleValue();
						name.setText(staff.beautname);
						percent.setText(staff.commission + "");
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * 请求员工任务
	 * 
	 * @param type
	 */
	private void queryStaffTask(final String type) {
		// One request is sent per commission item. Its result replaces the staff cache for that
		// positionType, which the row picker reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("positionType", type);
		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_COMMISSION_STAFF, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						TypeToken<List<CommissionStaffInfoVO>> listToken = new TypeToken<List<CommissionStaffInfoVO>>() {
						};
						List<CommissionStaffInfoVO> list = new Gson().fromJson(
								result, listToken.getType());
						// The cached list is cleared and refilled in place rather than replaced.
						getTypeList(type).clear();
						getTypeList(type).addAll(list);
					}

					@Override
					public void doFail(String msg) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 根据业绩项类型，返回对应类型的员工列表
	 * 
	 * @param type
	 * @return
	 */
	private List<CommissionStaffInfoVO> getTypeList(String type) {
		// Maps positionType "0" to "4" onto the five cached staff lists; any other value gives
		// null.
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
	 * 根据业绩项类型，返回对应的业绩项名称
	 * 
	 * @param type
	 * @return
	 */
	private String getTypeName(String type) {
		// Gives the display name used in the row label and in the add and pick hints; any value
		// outside "0" to "4" gives null.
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

	// 还款
	private void repaymentTask() {
		// The checks below run in a fixed order, and the first one that fails shows a toast and
		// returns without sending anything.
		BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
		BigDecimal bank = getEditTextToNumber(bankText.getText().toString());
		BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
		BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
		BigDecimal mt = getEditTextToNumber(mtText.getText().toString());
		BigDecimal jm = getEditTextToNumber(jmText.getText().toString());
		BigDecimal dk = getEditTextToNumber(dkText.getText().toString());
		BigDecimal coupons = getEditTextToNumber(couponsText.getText()
				.toString());
		// 合计金额
		BigDecimal total = getEditTextToNumber(totalText.getText().toString());
		// 还款金额
		BigDecimal repayment = getEditTextToNumber(repaymentText.getText()
				.toString());
		String remark = remarkText.getText().toString().trim();
		
		List<ArrearsVO> vos = new ArrayList<>();
		// Picking at least one arrears row is required only when the arrears query returned rows.
		if (arrearsList != null && arrearsList.size() > 0) {
			for (ArrearsVO vo : arrearsList) {
				if (vo.ischeck) {
					vos.add(vo);
				}
			}
			if (vos.size() == 0) {
				AppToast.show("请选择欠款明细!");
			return;
			}
		}
		
		// 还款金额要大于0
		if (repayment.compareTo(BigDecimal.ZERO) == 0) {
			// Only exactly zero is rejected here; the repayment text comes from setTotalprice or
			// typed digits.
			AppToast.show("还款金额必须大于0!");
			return;
		}
		// 还款金额要小于欠款
		if (repayment.compareTo(BigDecimal.valueOf(customArrears)) == 1) {
			// compareTo == 1 means the repayment is strictly greater. For example, arrears of 200
			// with a repayment of 200 passes, while 200.01 does not.
			AppToast.show("还款金额不得大于客户欠款!");
			return;
		}

		// 储值抵扣金额要小于储值
		if (dk.compareTo(BigDecimal.valueOf(customAmount)) == 1) {
			// The stored-value deduction may equal, but not exceed, the customer's stored value.
			AppToast.show("储值抵扣不得大于客户储值!");
			return;
		}

		// 合计金额要等于还款金额
		if (total.compareTo(repayment) != 0) {
			// BigDecimal.compareTo ignores scale, so "50.0" from setTotalprice matches "50" in
			// totalText.
			AppToast.show("合计金额不等于还款金额!请核对");
			return;
		}
		// All eight channels are always added, including those with zero amounts, each tagged with
		// the mode code given on its line.
		List<RepaymentModeInfoVO> modeList = new ArrayList<RepaymentModeInfoVO>();

		RepaymentModeInfoVO cashMode = new RepaymentModeInfoVO();
		cashMode.amount = cash.doubleValue();
		cashMode.mode = "S1902";// 现金
		modeList.add(cashMode);

		RepaymentModeInfoVO bankMode = new RepaymentModeInfoVO();
		bankMode.amount = bank.doubleValue();
		bankMode.mode = "S1907";// 银行
		// The bank id is attached only after an account has been picked; otherwise the bank entry
		// has no bankid.
		if (bankid != null && !bankid.equals("")) {
			bankMode.bankid = bankid;
		}
		modeList.add(bankMode);

		RepaymentModeInfoVO wxMode = new RepaymentModeInfoVO();
		wxMode.amount = wx.doubleValue();
		wxMode.mode = "S1913";// 微信
		modeList.add(wxMode);

		RepaymentModeInfoVO zfbMode = new RepaymentModeInfoVO();
		zfbMode.amount = zfb.doubleValue();
		zfbMode.mode = "S1914";// 支付宝
		modeList.add(zfbMode);

		RepaymentModeInfoVO mtMode = new RepaymentModeInfoVO();
		mtMode.amount = mt.doubleValue();
		mtMode.mode = "S1915";// 美团
		modeList.add(mtMode);

		RepaymentModeInfoVO jmMode = new RepaymentModeInfoVO();
		jmMode.amount = jm.doubleValue();
		jmMode.mode = "S1905";// 减免
		modeList.add(jmMode);

		RepaymentModeInfoVO dkMode = new RepaymentModeInfoVO();
		dkMode.amount = dk.doubleValue();
		dkMode.mode = "S1903";// 储值抵扣
		modeList.add(dkMode);

		RepaymentModeInfoVO couponsMode = new RepaymentModeInfoVO();
		couponsMode.amount = coupons.doubleValue();
		couponsMode.mode = "S1904";// 卡券
		modeList.add(couponsMode);

		boolean isOvermuch = false;// 业绩是否超出还款金额

		List<CommitStaffInfoVO> commissionList = new ArrayList<CommitStaffInfoVO>();
		// Only staff rows with a chosen member (beautid != 0) are counted and sent. The check
		// stops at the first group whose commission sum exceeds the repayment: for a repayment of
		// 100, two members at 60 each give 120, which is rejected.
		for (CommissionInfoVO vo : mList) {
			double amount = 0;
			for (CommitStaffInfoVO staff : vo.list) {
				if (staff.beautid != 0) {
					amount += staff.commission;
					commissionList.add(staff);
				}
			}
			if (amount > repayment.doubleValue()) { // 还款业绩超出了
				AppToast.show("业绩金额不能超过合计金额");
				isOvermuch = true;
				break;
			}
		}
		if (isOvermuch) {
			return;
		}

		// 业绩至少要选择一项
		if (commissionList.size() == 0) {
			// At least one chosen staff member is required across all groups.
			AppToast.show("至少选择一名员工");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		// arrearsList is sent only when rows were selected.
		if(vos.size()>0){
			params.put("arrearsList", vos);
		}
		params.put("modeList", modeList);// 还款方式集合
		params.put("remark", remark);
		params.put("commissionList", commissionList);
		// transtime holds only a date chosen in the picker; it is still empty if the default shown
		// on the label was left as is.
		params.put("transtime", transtime);

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.REPAYMENT,
				params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						AppToast.show("还款成功!");
						// The caller receives result code 6191 only after a successful post; on
						// failure the screen stays open and only the wait dialog is dismissed.
						setResult(6191);
						finish();
					}

					@Override
					public void doFail(String msg) {
						loading.dismiss();
					}
				});
	}
	
	/**
	 * Renders each ArrearsVO and lets a tap toggle its selection. The adapter shares its row
	 * objects with arrearsList, so ischeck set here is what setTotalprice and repaymentTask read.
	 */
	private class MyAdapter extends SimpleBaseAdapter<ArrearsVO>{

		public MyAdapter(Context context, List<ArrearsVO> mList) {
			super(context, mList);
		}

		@Override
		public View getItemView(int position, View view, SimpleBaseAdapter<ArrearsVO>.ViewHolder holder) {
			final ArrearsVO vo = getItem(position);
			final RelativeLayout arrearsLayout = (RelativeLayout) holder.getView(R.id.arrears_layout);
			final LinearLayout arrearsTitle = (LinearLayout)holder.getView(R.id.arrears_title);
			TextView arrears_consumeno= (TextView) holder.getView(R.id.arrears_consumeno);
			TextView arrears_type= (TextView) holder.getView(R.id.arrears_type);
			TextView arrears_amount= (TextView) holder.getView(R.id.arrears_amount);
			TextView arrears_transtime= (TextView) holder.getView(R.id.arrears_transtime);
			TextView arrears_remark= (TextView) holder.getView(R.id.arrears_remark);
			LinearLayout remarkLayout = (LinearLayout) holder.getView(R.id.remarkLayout);
			// The remark row is hidden only when remark is null; an empty string still shows the
			// row.
			if(vo.remark!=null){
				remarkLayout.setVisibility(View.VISIBLE);
				arrears_remark.setText(vo.remark);
			}else {
				remarkLayout.setVisibility(View.GONE);
			}
			
			arrears_consumeno.setText(vo.consumeno);
			arrears_transtime.setText(vo.transtime);
			arrears_type.setText(vo.typename);
			arrears_amount.setText(""+vo.amount);
			
			//点击事件
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap flips ischeck and recolours the row, brown when selected and pink when
					// not, then recomputes the repayment amount.
					if(vo.ischeck){
						vo.ischeck = false;
						arrearsLayout.setBackgroundColor(getResources().getColor(R.color.file_pink));
						arrearsTitle.setBackgroundColor(getResources().getColor(R.color.file_pink));
					}else {
						vo.ischeck = true;
						arrearsLayout.setBackgroundColor(getResources().getColor(R.color.file_brown));
						arrearsTitle.setBackgroundColor(getResources().getColor(R.color.file_brown));
					}
					setTotalprice();
				}
			});
			return view;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_arrears;
		}
		
	}
	
}
