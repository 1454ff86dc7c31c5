/*
 * Records a recharge on a customer's card, either topping up the card passed in the intent or
 * buying a new one picked from a popup window. On start it fills in the card summary, attaches a
 * formatter and recalculation watcher to the amount fields, then starts two requests: one for the
 * bank accounts used by the card-payment picker and one for commission groups. Each commission
 * group then starts its own staff query by position type. The staff rows write their values
 * directly into the CommitStaffInfoVO objects held in mList, and rechargeTask reads them back from
 * there at submit time. Submitting checks the amounts and the chosen staff, builds the
 * payment-mode list and the request map, posts them, and on success returns result code 6121.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.RechargeVipWindow;
import com.obdebex.vo.recharge.BankVo;
import com.obdebex.vo.recharge.RechargeCardInfoVO;
import com.obdebex.vo.recharge.RechargeModeInfoVO;
import com.obdebex.vo.usecard.CommissionInfoVO;
import com.obdebex.vo.usecard.CommissionStaffInfoVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

	/** 充值卡类型：套卡充值 */
	private static final String GOODSTYPE_ACTIVITY = "S2507";
	/** 充值卡类型：会员卡升级 */
	private static final String GOODSTYPE_VIP = "S2502";
	/** 客户id */
	private String custid;
	/** 充值卡Vo信息，默认为null */
	private RechargeCardInfoVO cardInfoVO;
	/** 充值金额 */
	private EditText rechargeText;
	/** 实收合计 */
	private TextView totalText;
	/** 赠送余额 */
	private EditText giftText;
	/** 现金缴费 */
	private EditText cashText;
	/** 刷卡缴费 */
	private EditText bankText, zfbText, wxText;
	/** 银行 */
	private TextView bankName;
	/** 减免 */
	private EditText cutText;
	/** 小计 */
	private TextView ownText;
	/** 备注 */
	private EmojiconEditText remarkText;
	/** 是否为新增会员卡 */
	private boolean isAddCard;
	/** 提成布局 */
	private LinearLayout groupLayout;
	/** 充值时间 */
	private TextView transtimeText;
	/**
	 * Stays empty until a date is picked in transtimeChooseItem; the date shown by default is only
	 * set on transtimeText, so submitting without picking a date sends an empty string.
	 */
	private String transtime = "";
	/** 参于人集合 */
	private List<CommissionInfoVO> mList = new ArrayList<CommissionInfoVO>();
	/** 各职位的列表 */
	private List<CommissionStaffInfoVO> type0List = new ArrayList<CommissionStaffInfoVO>(),
			type1List = new ArrayList<CommissionStaffInfoVO>(),
			type2List = new ArrayList<CommissionStaffInfoVO>(),
			type3List = new ArrayList<CommissionStaffInfoVO>(),
			type4List = new ArrayList<CommissionStaffInfoVO>();
	/** 赠送积分 */
	private EditText giftPointsText;
	/** 银行列表 */
	private List<BankVo> bankList = new ArrayList<BankVo>();
	/** 卡id */
	private String cardid;
	/** 银行id */
	private String bankid;
	/** 会员卡升级Window */
	private RechargeVipWindow vipWindow = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("充值");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_recharge_updateVip_layout).setOnClickListener(
				this);
		findViewById(R.id.id_recharge_confirm).setOnClickListener(this);
		// A missing "vo" extra switches the screen into new-card mode; custid is sent unchanged
		// with the recharge.
		custid = getIntent().getStringExtra("custid");
		cardInfoVO = (RechargeCardInfoVO) getIntent().getSerializableExtra(
				"vo");
		// 新增和升级都使用该页面。
		isAddCard = (cardInfoVO == null);

		if (isAddCard) {// 为新增,不显示卡信息
			findViewById(R.id.id_recharge_info_layout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.id_recharge_updateVip_title))
					.setText("选择会员卡");
		} else {// 不为新增,显示卡信息
			((TextView) findViewById(R.id.id_recharge_name))
					.setText(cardInfoVO.name);
			((TextView) findViewById(R.id.id_recharge_typename))
					.setText(cardInfoVO.typename);
			((TextView) findViewById(R.id.id_recharge_updateVip_title))
					.setText("会员卡升级");

			// For this card type the gift and upgrade rows are hidden, the used row shows
			// syamount, and the remaining row shows amount minus syamount; for example, amount
			// 1000 and syamount 300 show as 700元.
			if (cardInfoVO.goodstype.equals(GOODSTYPE_ACTIVITY)) {
				findViewById(R.id.id_recharge_giftAmount_line).setVisibility(
						View.GONE);
				findViewById(R.id.id_recharge_giftAmount_layout).setVisibility(
						View.GONE);
				findViewById(R.id.id_recharge_updateVip_layout).setVisibility(
						View.GONE);

				((TextView) findViewById(R.id.id_recharge_amount))
						.setText(AppHelper.doubleToString(cardInfoVO.amount)
								+ "元");
				((TextView) findViewById(R.id.id_recharge_usedamount))
						.setText(AppHelper.doubleToString(cardInfoVO.syamount)
								+ "元");
				((TextView) findViewById(R.id.id_recharge_syamount_title))
						.setText("剩余金额");
				((TextView) findViewById(R.id.id_recharge_syamount))
						.setText(AppHelper.doubleToString(cardInfoVO.amount
								- cardInfoVO.syamount)
								+ "元");
			} else if (cardInfoVO.goodstype.equals(GOODSTYPE_VIP)) {
				// For this card type the used row is hidden, amount is shown as the stored value,
				// and syamount is shown as money owed.
				findViewById(R.id.id_recharge_usedamount_line).setVisibility(
						View.GONE);
				findViewById(R.id.id_recharge_usedamount_layout)
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.id_recharge_amount_title))
						.setText("储值金额");
				((TextView) findViewById(R.id.id_recharge_amount))
						.setText(AppHelper.doubleToString(cardInfoVO.amount)
								+ "元");
				((TextView) findViewById(R.id.id_recharge_syamount_title))
						.setText("欠款");
				((TextView) findViewById(R.id.id_recharge_syamount))
						.setText(AppHelper.doubleToString(cardInfoVO.syamount)
								+ "元");
			}
		}

		rechargeText = (EditText) findViewById(R.id.id_recharge_rechargeAmount);
		giftText = (EditText) findViewById(R.id.id_recharge_giftAmount);
		giftPointsText = (EditText) findViewById(R.id.id_recharge_giftPonts);
		cashText = (EditText) findViewById(R.id.id_recharge_cash);
		bankText = (EditText) findViewById(R.id.id_recharge_bank);
		zfbText = (EditText) findViewById(R.id.id_recharge_zfb);
		wxText = (EditText) findViewById(R.id.id_recharge_wx);
		cutText = (EditText) findViewById(R.id.id_recharge_cut);
		ownText = (TextView) findViewById(R.id.id_recharge_own);
		totalText = (TextView) findViewById(R.id.id_recharge_totalAmount);
		bankName = (TextView) findViewById(R.id.id_bank);
		bankName.setOnClickListener(this);
		remarkText = (EmojiconEditText) findViewById(R.id.id_recharge_remark);
		transtimeText = (TextView) findViewById(R.id.id_recharge_transtime);
		// Today's date is shown only as a default label and does not set transtime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String showtime = sdf.format(new Date(System.currentTimeMillis()));
		transtimeText.setText(showtime);
		transtimeText.setOnClickListener(this);

		// Each of these fields is formatted on every keystroke, and then the collected total and
		// the subtotal are recalculated.
		rechargeText.addTextChangedListener(new AmountTextWatcher(rechargeText));
		cutText.addTextChangedListener(new AmountTextWatcher(cutText));
		wxText.addTextChangedListener(new AmountTextWatcher(wxText));
		zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
		cashText.addTextChangedListener(new AmountTextWatcher(cashText));
		bankText.addTextChangedListener(new AmountTextWatcher(bankText));
		// 赠送的余额输入框没有计算。
		giftText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setAmountFormat(s, giftText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// One inflated item_commission view is added here for each commission group once
		// queryUseCardTask succeeds.
		groupLayout = (LinearLayout) findViewById(R.id.id_recharge_commission_layout);
		// 获取刷卡银行信息
		queryUseCardBankTask();
		// 获取提成人信息
		queryUseCardTask();
	}

	/**
	 * 金额输入框的格式化方法，例如"."后面的保留两位小数，等。
	 */
	private void setAmountFormat(CharSequence s, EditText editText) {
		// Runs from onTextChanged; each setText here fires the watcher again with the shortened
		// text, which then passes these checks. For example, "12.345" has its dot at index 2, so
		// 6-1-2=3 is greater than 2 and the text is cut to "12.34".
		if (s.toString().contains(".")) {// 包含小数点
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {// 超过两位小数
				s = s.toString()
						.subSequence(0, s.toString().indexOf(".") + 3);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		} else {// 不包含小数点
			// Without a dot the text is capped at 8 characters, so "123456789" becomes "12345678";
			// a dot can still be typed after that.
			if (s.length() > 8) {// 最大为8位数
				s = s.toString().subSequence(0, 8);
				editText.setText(s);
				editText.setSelection(s.length());
			}
		}

		// A lone "." becomes "0." and the cursor is placed after it.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			editText.setText(s);
			editText.setSelection(2);
		}

		// A leading zero followed by anything other than a dot is cut back to "0", so "05" becomes
		// "0", while "0.5" is kept.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1
				&& !s.toString().substring(1, 2).equals(".")) {
			editText.setText(s.subSequence(0, 1));
			editText.setSelection(1);
		}
	}

	/**
	 * 将输入框中的文字转化为{@code double}类型并返回。
	 */
	private double getEditTextToNumber(String editText) {
		// Blank text counts as 0; any other text is parsed with Double.valueOf.
		double num = 0;
		if (!StringUtil.isBlank(editText)) {
			num = Double.valueOf(editText);
		}
		return num;
	}

	/** 设置统计金额TextView */
	private void setTotalText() {
		// The collected total is the sum of the four payment channels only, so the reduction and
		// the gift amount are left out; for example, cash 100, card 50 and WeChat 20 give 170.
		double cash = getEditTextToNumber(cashText.getText().toString());
		double bank = getEditTextToNumber(bankText.getText().toString());
		double zfb = getEditTextToNumber(zfbText.getText().toString());
		double wx = getEditTextToNumber(wxText.getText().toString());

		totalText.setText(AppHelper.doubleToString(cash + bank + zfb + wx));
	}

	/** 设置小计TextView */
	private void setOwnText() {
		// Reads totalText, so it must run after setTotalText. For example, recharge 500, reduction
		// 20 and collected 170 give 310; if 600 were collected, the result would be negative and
		// is clamped to 0.
		double total = getEditTextToNumber(rechargeText.getText().toString())
				- getEditTextToNumber(cutText.getText().toString())
				- getEditTextToNumber(totalText.getText().toString());
		if (total < 0) {
			total = 0;
		}

		ownText.setText(AppHelper.doubleToString(total));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:// 返回
			finish();
			break;

		case R.id.id_recharge_updateVip_layout:// 选择会员卡升级
			showVipWindow();
			break;

		case R.id.id_recharge_confirm:// 确认充值
			rechargeTask();
			break;

		case R.id.id_bank:// 选择银行
			// The current label is passed so the dialog can leave out the bank that is already
			// chosen.
			bankwindow(bankName.getText().toString());
			break;

		case R.id.id_recharge_transtime:// 选择充值时间
			transtimeChooseItem();
			break;
		}
	}

	/** 显示选择时间方法 */
	private void transtimeChooseItem() {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, hence the +1; values are not
						// zero-padded, so month index 2 and day 5 give "…-3-5", unlike the
						// yyyy-MM-dd default label.
						transtime = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						transtimeText.setText(transtime);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/** 选择银行方法 */
	private void bankwindow(String bankString) {
		// Works on a copy so that removing the current bank leaves bankList unchanged; only the
		// first entry whose "name(accountno)" label matches is removed.
		final List<BankVo> list = new ArrayList<BankVo>();
		list.addAll(bankList);
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i).getName() + "(" + list.get(i).getAccountno()
					+ ")").equals(bankString)) {
				list.remove(i);
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(
				new SimpleBaseAdapter<BankVo>(this, list) {

					@Override
					public View getItemView(int position, View convertView,
							SimpleBaseAdapter<BankVo>.ViewHolder viewHolder) {
						BankVo vo = getItem(position);
						((TextView) viewHolder.getView(android.R.id.text1))
								.setText(vo.getName() + "(" + vo.getAccountno()
										+ ")");
						return convertView;
					}

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// The position refers to the filtered copy, so the lookup uses list and
						// not bankList.
						bankid = list.get(position).getBankid();
						bankName.setText(list.get(position).getName() + "("
								+ list.get(position).getAccountno() + ")");
					}
				}).create().show();
	}

	/** 选择升级会员卡 */
	private void showVipWindow() {
		// The window and its listener are created once on first use and reused after that.
		if (vipWindow == null) {
			vipWindow = new RechargeVipWindow(this);
			vipWindow
					.setItemClickListener(new RechargeVipWindow.ItemClickListener() {

						@Override
						public void onClick(String cardid, String cardName,
								int points) {
							// Picking a card stores its id, puts the card's points into the gift
							// points field and shows the card name.
							RechargeActivity.this.cardid = cardid;
							giftPointsText.setText(points + "");
							((TextView) findViewById(R.id.id_recharge_updateVip))
									.setText(cardName);
						}
					});
		}

		vipWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/** 获取人员信息 */
	private void queryUseCardTask() {
		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		// serviceid is sent only for an existing card; type is always 1.
		if (!isAddCard) {
			params.put("serviceid", cardInfoVO.detailid);
		}
		params.put("type", 1);
		final String token = AppContext.getContext().getToken();
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_COMMISSION_INFO, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String text) {
						dialog.dismiss();
						// 将 JSON 的String 转成 集合
						TypeToken<List<CommissionInfoVO>> typeToken = new TypeToken<List<CommissionInfoVO>>() {
						};
						List<CommissionInfoVO> list = new Gson().fromJson(text,
								typeToken.getType());

						// A null response leaves mList unchanged. Each group is inflated and bound
						// by its index, then starts a staff query for its position code, so two
						// groups with the same code start two requests into the same list.
						if (list != null) mList.addAll(list);
						// 设置每个人的布局
						for (int i = 0; i < mList.size(); i++) {
							CommissionInfoVO vo = mList.get(i);
							View view = getLayoutInflater().inflate(
									R.layout.item_commission, null);
							setGroupLayout(view, i);
							groupLayout.addView(view);
							// 调用方法，获取各职位的员工信息
							queryStaffTask(vo.positionType);
						}

					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});
	}

	/** 获取刷卡 */
	private void queryUseCardBankTask() {
		final String token = AppContext.getContext().getToken();
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String text) {
						dialog.dismiss();
						// 将 JSON 的String 转成 集合
						TypeToken<List<BankVo>> typeToken = new TypeToken<List<BankVo>>() {
						};
						List<BankVo> list = new Gson().fromJson(text,
								typeToken.getType());
						// Bank accounts are appended to bankList, which bankwindow later copies.
						bankList.addAll(list);

					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});
	}

	/** 获取小组布局 */
	private void setGroupLayout(View view, final int position) {
		final CommissionInfoVO vo = mList.get(position);
		View addLayout = view.findViewById(R.id.commission_add_layout);
		TextView addText = (TextView) view.findViewById(R.id.commission_add);
		final LinearLayout childLayout = (LinearLayout) view
				.findViewById(R.id.commission_child_layout);
		/**
		 * 初始化信息，给每个人初始化一个空数据，避免为空时删除无法删掉该项。
		 */
		final CommitStaffInfoVO vo2 = new CommitStaffInfoVO();
		// Each group starts with one entry at index 0, bound to the first row; that row has no
		// delete button, so the group always keeps this entry.
		vo.list.add(vo2);
		// 添加每个人的员工
		View layout = getLayoutInflater().inflate(
				R.layout.item_commission_staff, null);
		// isShow is false, so the row starts with its default values instead of values from vo2.
		setChildLayout(childLayout, layout, position, 0, false);
		childLayout.addView(layout);
		addText.setText("+添加" + getTypeName(vo.positionType));

		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 赋值
				final CommitStaffInfoVO vo1 = new CommitStaffInfoVO();
				vo.list.add(vo1);

				View layout = getLayoutInflater().inflate(
						R.layout.item_commission_staff, null);
				// Rows and list entries are always added and removed together, so the child count
				// before addView equals the index of vo1, which was just appended.
				int i = childLayout.getChildCount();
				// i 为新增项在列表中的位置
				setChildLayout(childLayout, layout, position, i, false);
				// 添加该项
				childLayout.addView(layout);
			}
		});
	}

	/** 获取员工子布局 */
	private void setChildLayout(final LinearLayout childLayout,
			final View layout, final int position, final int i,
			boolean isShow) {
		// The entry is looked up by index once, when the row is bound; every listener below writes
		// to this captured staffVO, so later index shifts do not affect it.
		final CommissionInfoVO commisVO = mList.get(position);
		final CommitStaffInfoVO staffVO = commisVO.list.get(i);
		// Copies the group's position code onto the entry so that it is sent with commissionList.
		staffVO.positionType = commisVO.positionType;
		View nameLayout = layout.findViewById(R.id.commission_name_layout);
		View delete = layout.findViewById(R.id.commission_delete);
		if (i == 0) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移除该项
				childLayout.removeView(layout);
				// 循环集合，找到Staff对象，如果equals则remove
				for (int j = 0; j < commisVO.list.size(); j++) {
					if (staffVO.equals(commisVO.list.get(j))) {
						commisVO.list.remove(j);
						break;
					}
				}
			}
		});
		// 标题
		final TextView typeText = (TextView) layout
				.findViewById(R.id.commission_type);
		// 名字
		final TextView nameText = (TextView) layout
				.findViewById(R.id.commission_name);
		// 提成比例
		final EditText percentText = (EditText) layout
				.findViewById(R.id.commission_percent);
		// 提成金额
		final EditText commissionText = (EditText) layout
				.findViewById(R.id.commission_commission);
		// 把下面向下的箭头布局隐藏
		((LinearLayout) layout.findViewById(R.id.itemLayout))
				.setVisibility(View.GONE);
		// 默认提成金额为0
		commissionText.setText("0");
		// 劳务提成。
		final EditText handwork = (EditText) layout
				.findViewById(R.id.commission_handwork);
		handwork.setText("0");
		// 给标题赋值。
		TextView tempText = (TextView) layout
				.findViewById(R.id.commission_handwork_title);
		tempText.setText("额外奖励");

		String typeName = getTypeName(commisVO.positionType);
		typeText.setText(typeName);
		nameText.setHint("请选择" + typeName);
		if (isShow) {
			nameText.setText(staffVO.beautname);
			percentText.setText(staffVO.commission + "");
			commissionText.setText(staffVO.amount + "");
			handwork.setText(staffVO.handwork + "");
		}

		// EditText方法，统计提成金额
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

				String string = percentText.getText().toString();

				// Text that cannot be parsed leaves commission as it was. Every edit then resets
				// amount to 0, and setting commissionText to "0" fires its watcher, which stores 0
				// again. The commission field is the value that rechargeTask adds up to check
				// against the recharge amount.
				if (!TextUtils.isEmpty(string)) {
					// An empty or non-numeric field leaves the previous commission value in staffVO.
					try {
						staffVO.commission = Double.valueOf(string);
					} catch (NumberFormatException e) {
					}
				}
				// 每次直接归零，重新计算。
				double tempPercent = 0;
				System.out.println(tempPercent + "");
				staffVO.amount = 0;
				commissionText.setText(String.valueOf(staffVO.amount));
			}
		});

		commissionText.addTextChangedListener(new TextWatcher() {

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
				// Stores the typed amount; text that cannot be parsed is ignored.
				String string = commissionText.getText().toString();

				if (!TextUtils.isEmpty(string)) {
					// An empty or non-numeric field leaves the previous amount in staffVO.
					try {
						staffVO.amount = Double.valueOf(string);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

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
				// Stores the extra reward; text that cannot be parsed is ignored.
				String string = handwork.getText().toString();

				if (!TextUtils.isEmpty(string)) {
					try {
						staffVO.handwork = Double.valueOf(string);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offers the staff of this position minus everyone already chosen anywhere in this
				// group, matched by beautid; this includes the current row's own choice. The loop
				// stops early once nothing is left.
				final List<CommissionStaffInfoVO> list = new ArrayList<CommissionStaffInfoVO>();
				list.addAll(getTypeList(commisVO.positionType));

				for (CommitStaffInfoVO vo : commisVO.list) {
					if (list.size() == 0) {
						break;
					}
					for (int j = 0; j < list.size(); j++) {
						if (vo.beautid == list.get(j).beautid) {
							list.remove(j);
							break;
						}
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RechargeActivity.this);
				builder.setAdapter(
						new SimpleBaseAdapter<CommissionStaffInfoVO>(
								RechargeActivity.this, list) {

							@Override
							public View getItemView(
									int position,
									View convertView,
									SimpleBaseAdapter<CommissionStaffInfoVO>.ViewHolder viewHolder) {
								CommissionStaffInfoVO vo = getItem(position);
								((TextView) viewHolder
										.getView(android.R.id.text1))
										.setText(vo.beautname);
								return convertView;
							}

							@Override
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								// The choice is written straight into staffVO, which is what marks
								// the row as chosen when rechargeTask checks beautid.
								staffVO.beautid = list.get(position).beautid;
								staffVO.beautname = list.get(position).beautname;
								nameText.setText(staffVO.beautname);
							}
						}).create().show();
			}
		});
	}

	/** 根据职位查找人员 */
	private void queryStaffTask(final String positionType) {
		// Fetches the staff list for one position code; the result is stored in the list that
		// getTypeList returns for that code.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("positionType", positionType);
		final String token = AppContext.getContext().getToken();
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_COMMISSION_STAFF, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String text) {
						dialog.dismiss();
						// 将 JSON 的String 转成 集合
						TypeToken<List<CommissionStaffInfoVO>> typeToken = new TypeToken<List<CommissionStaffInfoVO>>() {
						};
						List<CommissionStaffInfoVO> list = new Gson().fromJson(
								text, typeToken.getType());
						// Results replace the shared list for this position. Groups with
						// the same position type share one list.
						getTypeList(positionType).clear();
						getTypeList(positionType).addAll(list);

					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});
	}

	/** 获取对应的员工列表 */
	private List<CommissionStaffInfoVO> getTypeList(String positionType) {
		// Maps position codes "0" to "4" to the five staff lists; any other code returns null.
		int position = -1;
		switch (positionType) {
		case "0":
			position = 0;
			break;
		case "1":
			position = 1;
			break;
		case "2":
			position = 2;
			break;
		case "3":
			position = 3;
			break;
		case "4":
			position = 4;
			break;

		}
		switch (position) {
		case 0:
			return type0List;
		case 1:
			return type1List;
		case 2:
			return type2List;
		case 3:
			return type3List;
		case 4:
			return type4List;
		default:
			return null;
		}
	}

	/** 获取名字（把职位代号转换成抬头文字） */
	private String getTypeName(String positionType) {
		// Gives the label for position codes "0" to "4", used for the add button, the row title
		// and the name hint; any other code returns null.
		int position = -1;
		switch (positionType) {
		case "0":
			position = 0;
			break;
		case "1":
			position = 1;
			break;
		case "2":
			position = 2;
			break;
		case "3":
			position = 3;
			break;
		case "4":
			position = 4;
			break;
		}

		switch (position) {
		case 0:
			return "服务人员";
		case 1:
			return "销售顾问";
		case 2:
			return "店长";
		case 3:
			return "经理";
		case 4:
			return "主管";
		default:
			return null;

		}
	}

	/** 充值 */
	private void rechargeTask() {
		// Only an empty recharge field is rejected here; every other empty field counts as 0.
		if (rechargeText.getText().toString().equals("")) {
			AppToast.show("请输入充值金额");
			return;
		}
		// 充值金额
		double recharge = getEditTextToNumber(rechargeText.getText()
				.toString());
		// 实收合计
		double total = getEditTextToNumber(totalText.getText().toString());
		// 赠送余额
		double giftAmount = getEditTextToNumber(giftText.getText().toString());
		// 备注
		String remark = remarkText.getText().toString().trim();
		// 现金
		double cash = getEditTextToNumber(cashText.getText().toString());
		// 刷卡
		double bank = getEditTextToNumber(bankText.getText().toString());
		double zfb = getEditTextToNumber(zfbText.getText().toString());
		double wx = getEditTextToNumber(wxText.getText().toString());
		// 减免
		double cut = getEditTextToNumber(cutText.getText().toString());
		// 小计
		double own = getEditTextToNumber(ownText.getText().toString());
		// 赠送积分
		double giftPoints = getEditTextToNumber(giftPointsText.getText()
				.toString());
		// 现金
		List<RechargeModeInfoVO> list = new ArrayList<RechargeModeInfoVO>();
		// modeList always has seven entries in this fixed order, and channels left empty are still
		// sent with amount 0.
		RechargeModeInfoVO vo = new RechargeModeInfoVO();
		vo.amount = cash;
		vo.mode = "S1902";
		list.add(vo);
		// 刷卡
		RechargeModeInfoVO vo1 = new RechargeModeInfoVO();
		vo1.amount = bank;
		vo1.mode = "S1907";
		if (bankid != null && !bankid.equals("")) {
			vo1.bankid = bankid;
		}
		list.add(vo1);
		// 支付宝
		RechargeModeInfoVO vo2 = new RechargeModeInfoVO();
		vo2.amount = zfb;
		vo2.mode = "S1914";
		list.add(vo2);
		// 微信
		RechargeModeInfoVO vo3 = new RechargeModeInfoVO();
		vo3.amount = wx;
		vo3.mode = "S1913";
		list.add(vo3);
		// 减免
		RechargeModeInfoVO vo4 = new RechargeModeInfoVO();
		vo4.amount = cut;
		vo4.mode = "S1905";
		list.add(vo4);
		// 小计
		RechargeModeInfoVO vo5 = new RechargeModeInfoVO();
		vo5.amount = own;
		vo5.mode = "S1906";
		list.add(vo5);
		// 赠送积分
		RechargeModeInfoVO vo6 = new RechargeModeInfoVO();
		vo6.amount = giftPoints;
		vo6.mode = "S1916";
		list.add(vo6);
		// 校验
		// 减免不能大于充值。
		if (recharge - cut - total < 0) {
			AppToast.show("充值金额小于合计减免！");
			return;
		}
		/** 业绩不能大于充值金额 */
		List<CommitStaffInfoVO> commitList = new ArrayList<CommitStaffInfoVO>();
		boolean isOut = false;
		// Only rows with a chosen staff member (beautid not 0) are counted and sent. The check is
		// per group: with a recharge of 500, a group whose values add up to 300 + 250 = 550 stops
		// the submission.
		for (CommissionInfoVO vo7 : mList) {
			double temp = 0.0;
			for (CommitStaffInfoVO vo8 : vo7.list) {
				if (vo8.beautid != 0) {
					temp += vo8.commission;
					commitList.add(vo8);
				}
			}

			if (temp > recharge) {
				isOut = true;
				AppToast.show("业绩金额不能超过充值金额");
				break;
			}
		}
		if (isOut) {
			return;
		}
		// At least one chosen staff member is needed across all groups together.
		if (commitList.size() == 0) {
			AppToast.show("至少选择一名员工");
			return;
		}

		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("amount", recharge);
		params.put("custid", custid);
		// 卡id 分为新增和充值
		if (!isAddCard) {
			params.put("detailid", cardInfoVO.detailid);
		}
		params.put("totalAmount", total);
		// Checked only after the amount and staff checks above; in new-card mode a card must be
		// chosen, and otherwise cardid is sent only when an upgrade was picked.
		if (isAddCard) {
			if (StringUtil.isBlank(cardid)) {
				AppToast.show("请选择一种会员卡");
				return;
			}
		}
		if (!StringUtil.isBlank(cardid)) {
			params.put("cardid", cardid);
		}
		params.put("giftAmount", giftAmount);
		params.put("remark", remark);
		params.put("modeList", list);
		params.put("transtime", transtime);
		params.put("commissionList", commitList);

		final String token = AppContext.getContext().getToken();
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Prints the full request map as JSON before it is posted.
		System.out.println(new Gson().toJson(params));
		HttpClientBase.postAsyn(this, token, BeauticianCommand.CARD_RECHARGE,
				params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String text) {
						dialog.dismiss();
						AppToast.show("充值成功!");
						// The caller can tell a completed recharge apart from a plain back press
						// by result code 6121.
						setResult(6121);
						finish();
					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});
	}

	/** 金额输入框的监听器 */
	private class AmountTextWatcher implements TextWatcher {
		/** 输入框 */
		private EditText editText;

		/**
		 * 构造方法
		 */
		public AmountTextWatcher(EditText editText) {
			// Formats in onTextChanged, then recalculates in afterTextChanged, calling
			// setTotalText before setOwnText because the subtotal reads the total field.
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
			setOwnText();
		}
	}
}
