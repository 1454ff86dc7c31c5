/*
 * Shows and edits the stored detail of one customer's card account. On start it fetches the record
 * for the Intent's detailid, and updateView uses the record's goodstype and timestype to decide
 * which count and amount fields are bound, hidden or passed to StringUtil.setEditor, then fills a
 * list of service rows. The unit price and remaining amount are rederived by calculate whenever a
 * field loses focus, and the row adapter's text watchers push per-row totals back into the card
 * fields. Confirm runs calculate and then saveCard, which validates, copies the fields into the
 * fetched InfoVO and posts it with the service list; nothing is saved until that record has
 * loaded.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.DatePicker;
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
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.service.CardInfoVO;
import com.obdebex.vo.service.InfoVO;
import com.obdebex.vo.service.ServiceInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 开卡明细
 */
public class InitCardDetailActivity extends BaseActivity {

	/**
	 * Sent only with the save request and never shown.
	 */
	private String custid;
	/**
	 * Key used both for the initial query and for the save request.
	 */
	private String detailid;

	/**
	 * Each is bound only in the updateView branches that use it, so any of them may stay null for
	 * a given card kind; calculate reads a field only when it is non-null, and the first checks in
	 * saveCard skip null fields.
	 */
	private EditText timesText, lefttimesText, buyamountText, leftamountText;
	private TextView buydateText;
	private EditText priceText, remarkText;  

	/**
	 * Holds the id of the chosen buy mode. It starts as info.goodsmode, is replaced by
	 * modeChooseItem, and is copied into info on save.
	 */
	private String goodsmode;
	/**
	 * Stays null until a date is picked, so saveCard keeps the server's info.buydate unless the
	 * user changed it.
	 */
	private String buydate;

	private NoScrollListView mListView;
	private TextView goodsModeText;

	private ServiceListAdapter mAdapter;
	/**
	 * Backing list of the adapter. updateView adds the same ServiceInfoVO objects that servicelist
	 * holds, so edits the row watchers write into these elements also change the objects posted as
	 * serviceList on save.
	 */
	private List<ServiceInfoVO> mList = new ArrayList<ServiceInfoVO>();

	private List<ServiceInfoVO> servicelist;
	/**
	 * Set from the query result. While it is null, confirm closes the screen without saving.
	 */
	private InfoVO info;

	/**
	 * Filled by the first successful buy-mode query and reused on later taps, so the server is
	 * asked again only if that query failed.
	 */
	private List<BaseKeyValueInfoVO> modeList = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_init_card_detail;
	}

	@Override
	protected void init(Bundle inState) {
		super.init(inState);

		// Both extras are read once here. A missing detailid is still sent to the server, whose
		// reply then decides whether updateView runs.
		this.detailid = getIntent().getStringExtra("detailid");
		this.custid = getIntent().getStringExtra("custid");

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_confirm).setOnClickListener(this);

		this.buydateText = (TextView) findViewById(R.id.id_card_buydate);
		this.buydateText.setOnClickListener(this);

		mListView = (NoScrollListView) findViewById(R.id.id_card_detail_listView);
		mAdapter = new ServiceListAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// The query is asynchronous, so the service list starts empty and is filled in updateView
		// when the reply arrives.
		execAsynQueryInfoTask();
	}

	/**
	 * Renders one row per service with a count field and, for some card kinds, a used-count field.
	 * goodstype and timestype are null until updateView sets them, so they must be set before
	 * notifyDataSetChanged for the rows to render in the right mode.
	 */
	public class ServiceListAdapter extends SimpleBaseAdapter<ServiceInfoVO> {
		private String goodstype;
		private String timestype;

		public void setGoodstype(String goodstype) {
			this.goodstype = goodstype;
		}

		public void setTimestype(String timestype) {
			this.timestype = timestype;
		}

		public ServiceListAdapter(Context context, List<ServiceInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_service;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final ServiceInfoVO vo = getItem(position);

			TextView nameText = (TextView) holder.getView(R.id.id_service_name);
			nameText.setText(vo.name);

			final EditText timesText = (EditText) holder.getView(R.id.id_service_times);

			// A blank or "0" count shows the text "抵扣总次数" instead, unless timestype is null or
			// KXJCLX03, in which case the raw value is shown.
			if (StringUtil.isBlank(vo.times) || vo.times.equals("0")) {
				if (this.timestype != null && !this.timestype.equals("KXJCLX03")) {
					timesText.setText("抵扣总次数");
				} else {
					timesText.setText(vo.times);
				}
			} else {
				timesText.setText(vo.times);
			}

			// Because && binds tighter than ||, this reads as (timestype is KXJCLX03) or
			// (goodstype is S2507). Only those rows get the count watcher.
			if (this.timestype != null && this.timestype.equals("KXJCLX03")
					|| (this.goodstype != null && this.goodstype.equals("S2507"))) {
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), timesText, true);
				timesText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The watcher is attached when the field gains focus, so edits typed
						// before any focus change are not written back.
						if (timesText.hasFocus()) {
							timesText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start,
										int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s, int start,
										int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
									// Stores the typed text in the row object, which is shared
									// with servicelist and so is sent on save.
									mList.get(position).times = s.toString();
									if (mList.get(position).type != null
											&& mList.get(position).type
													.equals("KXFWLX02")
											&& !mList.get(position).times
													.equals("")) {
										// Sums the counts of all KXFWLX02 rows that hold digits
										// only. For example, rows with "3" and "5" and a row with
										// "" give 8, which becomes the card's total count.
										int times = 0;
										for (int i = 0; i < mList.size(); i++) {
											if (mList.get(i).type != null
													&& mList.get(i).type
															.equals("KXFWLX02")
													&& !StringUtil.isBlank(mList.get(i).times)
													&& isNumeric(mList.get(i).times)) {
												times = times
														+ Integer
																.valueOf(mList
																		.get(i).times);
											}
										}

										// S2507 cards have no card-level count field, so their row
										// totals are never pushed up.
										if (!goodstype.equals("S2507")) {
											setTimes(times);
										}
									}
								}
							});
						}
					}
				});
			} else {
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), timesText, false);
			}

			// The used-count field appears for S2504 cards with timestype KXJCLX03 or KXJCLX04,
			// and for every S2507 card.
			if (this.goodstype != null
					&& ((this.goodstype.equals("S2504") && "KXJCLX03"
							.equals(this.timestype))
					|| (this.goodstype.equals("S2504") && "KXJCLX04"
							.equals(this.timestype)) || this.goodstype
							.equals("S2507"))) {
				LinearLayout usedtimesLayout = (LinearLayout) holder
						.getView(R.id.id_service_usedtimes_layout);
				holder.getView(R.id.id_service_usedtimes_line).setVisibility(
						View.VISIBLE);
				usedtimesLayout.setVisibility(View.VISIBLE);
				final EditText usedtimesText = (EditText) holder
						.getView(R.id.id_service_usedtimes);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), usedtimesText, true);
				// A blank used count shows "不限" in the field, while the row object keeps its blank
				// value until the field is edited.
				if (StringUtil.isBlank(vo.usedtimes)) {
					usedtimesText.setText("不限");
				} else {
					usedtimesText.setText(vo.usedtimes);
				}

				usedtimesText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (usedtimesText.hasFocus()) {
							usedtimesText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start,
										int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s, int start,
										int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
									mList.get(position).usedtimes = s.toString();

									// Clamps the used count to the row's count only when the count
									// is set and non-zero and the used count is all digits and
									// larger. For example, count "5" with "7" typed becomes "5",
									// while count "0" leaves any value alone.
									if (!(StringUtil.isBlank(mList.get(position).times)
											|| mList.get(position).times
													.equals("0")
											|| mList.get(position).usedtimes
													.equals("")
											|| !isNumeric(mList.get(position).usedtimes)
											|| Integer
											.valueOf(
													mList.get(position).times)
											.intValue() >= Integer
											.valueOf(
													mList.get(position).usedtimes)
											.intValue())) {
										usedtimesText
												.setText(mList.get(position).times);
										mList.get(position).usedtimes = mList
												.get(position).times;
									}

									// The sum is taken only for KXFWLX02 rows and only for card
									// kinds other than S2507, matching the count watcher above.
									if (mList.get(position).type != null
											&& mList.get(position).type
													.equals("KXFWLX02")
											&& !goodstype.equals("S2507")
											&& !mList.get(position).usedtimes
													.equals("")) {
										int usedtimes = 0;
										for (int i = 0; i < mList.size(); i++) {
											if (mList.get(i).type != null
													&& mList.get(i).type
															.equals("KXFWLX02")
													&& !StringUtil.isBlank(mList.get(i).usedtimes)
													&& isNumeric(mList.get(i).usedtimes)) {
												usedtimes = usedtimes
														+ Integer
																.valueOf(mList
																		.get(i).usedtimes);
											}
										}

										// If the rows together use more than the card's total
										// count, this row's used count is reset to "0". For
										// example, total 10 with used counts 6 and 5 gives 11, so
										// the edited row becomes "0". Otherwise the remaining
										// count is total minus used.
										if (usedtimes > getTotalTimes()) {
											usedtimesText.setText("0");
											mList.get(position).usedtimes = "0";
										} else {
											setLefttimes(usedtimes);
										}
									}
								}
							});
						}
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Accepts only ASCII digits with no sign or decimal point. Because the pattern uses *, an
	 * empty string also matches, so callers check for blank separately.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(str).matches()) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_confirm:
			// With no loaded record there is nothing to save, so confirm simply closes the screen.
			if (info == null || info.detailid == null) {
				finish();
				break;
			}
			// calculate runs first so the price and remaining amount reflect the current text
			// before saveCard validates and copies them.
			calculate();
			saveCard();
			break;
		case R.id.id_card_buydate:
			buydateChooseItem();
			break;
		case R.id.id_card_buymode:
			if (modeList == null) {
				queryModeTask();
			} else {
				modeChooseItem();
			}
			break;
		default:
			break;
		}
	}

	private void buydateChooseItem() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int monthOfYear,
							int dayOfMonth) {
						// The picker's month is zero-based, hence the +1. Parts are not
						// zero-padded, so month 3 day 5 gives "…-3-5".
						buydate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						buydateText.setText(buydate);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void queryModeTask() {
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_BUYMODE, new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						waitDialog.dismiss();
						TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
						};
						// The reply is parsed as a JSON array of key/value entries. After this,
						// later taps skip the query.
						modeList = new Gson().fromJson(result, token.getType());

						// The chooser opens only after the list arrives. On failure modeList stays
						// null, so the next tap queries again.
						modeChooseItem();
					}

					@Override
					public void doFail(String result) {
						waitDialog.dismiss();
						AppToast.show("查询失败" + result);
					}
				});
	}

	/**
	 * Lists each mode's name in a plain dialog; goodsModeText is bound in updateView, so this
	 * works only after the record has loaded.
	 */
	private void modeChooseItem() {
		new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, modeList) {
					@Override
					public View getItemView(int position, View convertView,
							ViewHolder holder) {
						BaseKeyValueInfoVO vo = getItem(position);

						TextView orderText = (TextView) holder
								.getView(android.R.id.text1);
						orderText.setText(vo.name);
						return convertView;
					}

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the id for saving and shows the name, so the two can't drift
						// apart.
						goodsmode = modeList.get(which).id;
						goodsModeText.setText(modeList.get(which).name);
					}
				}).create().show();
	}

	private void execAsynQueryInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("detailid", detailid);

		String token = AppContext.getContext().getToken();

		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();

		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_ACCOUNTDETAIL_INFO, params,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						waitDialog.dismiss();
						TypeToken<CardInfoVO> token = new TypeToken<CardInfoVO>() {
						};
						CardInfoVO vo = new Gson()
								.fromJson(result, token.getType());
						// A reply with no record or no info is treated as a deleted card: the
						// screen closes with result code 970 and no fields are filled.
						if (vo == null || vo.info == null) {
							AppToast.show("该卡项已经被删除!");
							Intent backIntent = new Intent();
							setResult(970, backIntent);
							finish();
						} else {
							updateView(vo);
						}
					}

					@Override
					public void doFail(String result) {
						// On failure the wait dialog closes and the screen stays empty, with info
						// still null.
						waitDialog.dismiss();
					}
				});
	}

	/**
	 * Binds the header, then takes one branch per goodstype and, for S2504, per timestype. Each
	 * branch binds the fields it uses, calls StringUtil.setEditor on them with a per-field flag,
	 * and hides the rows it doesn't use. Fields in no branch stay null.
	 */
	private void updateView(CardInfoVO vo) {
		this.info = vo.info;

		if (this.info != null) {
			TextView titleText = (TextView) findViewById(R.id.head_title);
			titleText.setText(info.goodstypename);
			TextView nameText = (TextView) findViewById(R.id.id_card_name);
			nameText.setText(info.name);
			goodsModeText = (TextView) findViewById(R.id.id_card_buymode);
			goodsModeText.setOnClickListener(this);
			goodsModeText.setText(info.goodsmodename);
			this.goodsmode = info.goodsmode;

			if (info.goodstype.equals("S2505")) {// 消耗卡 （可用 所有项目　按次项目 固定项目）
				timesText = (EditText) findViewById(R.id.id_card_times);
				timesText.setText(info.times);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), timesText, true);
				lefttimesText = (EditText) findViewById(R.id.id_card_lefttimes);
				lefttimesText.setText(info.lefttimes);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), lefttimesText, true);

				buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
				buyamountText.setText(info.buyamount);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), buyamountText, true);
				leftamountText = (EditText) findViewById(R.id.id_card_leftamount);
				leftamountText.setText(info.leftamount);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), leftamountText, false);
				priceText = (EditText) findViewById(R.id.id_card_price);
				priceText.setText(info.price);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), priceText, false);
			} else if (info.goodstype.equals("S2504")) {// 次卡
				// KXJCLX02 and KXJCLX06 share one layout and one save path.
				if (info.timestype != null && (info.timestype.equals("KXJCLX02")||info.timestype.equals("KXJCLX06"))) {// 次卡.消耗
					timesText = (EditText) findViewById(R.id.id_card_times);
					timesText.setText(info.times);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), timesText, true);
					lefttimesText = (EditText) findViewById(R.id.id_card_lefttimes);
					lefttimesText.setText(info.lefttimes);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), lefttimesText, true);

					buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
					buyamountText.setText(info.buyamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), buyamountText, true);
					leftamountText = (EditText) findViewById(R.id.id_card_leftamount);
					leftamountText.setText(info.leftamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), leftamountText, false);
					priceText = (EditText) findViewById(R.id.id_card_price);
					priceText.setText(info.price);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), priceText, false);
				} else if (info.timestype != null
						&& info.timestype.equals("KXJCLX03")) {// 次卡.限制次数.按项目
					timesText = (EditText) findViewById(R.id.id_card_times);
					timesText.setText(info.times);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), timesText, false);
					lefttimesText = (EditText) findViewById(R.id.id_card_lefttimes);
					lefttimesText.setText(info.lefttimes);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), lefttimesText, false);

					buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
					buyamountText.setText(info.buyamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), buyamountText, true);
					leftamountText = (EditText) findViewById(R.id.id_card_leftamount);
					leftamountText.setText(info.leftamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), leftamountText, false);
					priceText = (EditText) findViewById(R.id.id_card_price);
					priceText.setText(info.price);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), priceText, false);
				} else if (info.timestype != null
						&& info.timestype.equals("KXJCLX04")) {// 次卡.限制次数.不按项目
					timesText = (EditText) findViewById(R.id.id_card_times);
					timesText.setText(info.times);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), timesText, true);
					lefttimesText = (EditText) findViewById(R.id.id_card_lefttimes);
					lefttimesText.setText(info.lefttimes);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), lefttimesText, false);

					buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
					buyamountText.setText(info.buyamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), buyamountText, true);
					leftamountText = (EditText) findViewById(R.id.id_card_leftamount);
					leftamountText.setText(info.leftamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), leftamountText, false);
					priceText = (EditText) findViewById(R.id.id_card_price);
					priceText.setText(info.price);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), priceText, false);
				} else if (info.timestype != null
						&& info.timestype.equals("KXJCLX05")) {// 次卡.包期
					// This timestype hides the count rows and the remaining-amount row; only
					// purchase amount and price are bound, and saveCard later sets the remaining
					// amount equal to the purchase amount.
					View timesLineView = findViewById(R.id.id_card_times_line);
					LinearLayout timesLayout = (LinearLayout) findViewById(R.id.id_card_times_layout);
					timesLineView.setVisibility(View.GONE);
					timesLayout.setVisibility(View.GONE);

					View lefttimesLineView = findViewById(R.id.id_card_lefttimes_line);
					LinearLayout lefttimesLayout = (LinearLayout) findViewById(R.id.id_card_lefttimes_layout);
					lefttimesLineView.setVisibility(View.GONE);
					lefttimesLayout.setVisibility(View.GONE);

					View leftamountLineView = findViewById(R.id.id_card_leftamount_line);
					LinearLayout leftamountLayout = (LinearLayout) findViewById(R.id.id_card_leftamount_layout);
					leftamountLineView.setVisibility(View.GONE);
					leftamountLayout.setVisibility(View.GONE);

					buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
					buyamountText.setText(info.buyamount);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), buyamountText, true);

					priceText = (EditText) findViewById(R.id.id_card_price);
					priceText.setText(info.price);
					StringUtil.setEditor(getResources().getDrawable(
							R.drawable.result_right), priceText, true);
				}
			} else if (info.goodstype.equals("S2507")) {// 内容卡
				// Content cards hide count and price rows, leaving only purchase and remaining
				// amounts bound. calculate therefore skips the price step here.
				View timesLineView = findViewById(R.id.id_card_times_line);
				LinearLayout timesLayout = (LinearLayout) findViewById(R.id.id_card_times_layout);
				timesLineView.setVisibility(View.GONE);
				timesLayout.setVisibility(View.GONE);

				View lefttimesLineView = findViewById(R.id.id_card_lefttimes_line);
				LinearLayout lefttimesLayout = (LinearLayout) findViewById(R.id.id_card_lefttimes_layout);
				lefttimesLineView.setVisibility(View.GONE);
				lefttimesLayout.setVisibility(View.GONE);

				View priceLineView = findViewById(R.id.id_card_price_line);
				LinearLayout priceLayout = (LinearLayout) findViewById(R.id.id_card_price_layout);
				priceLineView.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);

				buyamountText = (EditText) findViewById(R.id.id_card_buyamount);
				buyamountText.setText(info.buyamount);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), buyamountText, true);
				leftamountText = (EditText) findViewById(R.id.id_card_leftamount);
				leftamountText.setText(info.leftamount);
				StringUtil.setEditor(getResources().getDrawable(
						R.drawable.result_right), leftamountText, true);
			}

			buydateText.setText(info.buydate);
			remarkText = (EditText) findViewById(R.id.id_card_remark);
			remarkText.setText(info.remark);

			// Each bound count or amount field recalculates when it loses focus, so derived fields
			// update as the user moves between fields.
			if (timesText != null) {
				timesText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							calculate();
						}
					}
				});
			}

			if (lefttimesText != null) {
				lefttimesText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							calculate();
						}
					}
				});
			}

			if (buyamountText != null) {
				buyamountText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							calculate();
						}
					}
				});
			}

			if (leftamountText != null) {
				leftamountText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							calculate();
						}
					}
				});
			}

			// Rows are appended, not replaced, so a second call would duplicate them.
			this.servicelist = vo.list;
			mList.addAll(servicelist);
			// Type codes are passed to the adapter before the refresh, so every row renders in
			// this card's mode.
			mAdapter.setGoodstype(info.goodstype);
			mAdapter.setTimestype(info.timestype);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads the bound fields, treating missing or empty ones as 0, and rewrites the price and
	 * remaining fields from them. It runs on blur, before save, and after row watchers change the
	 * counts.
	 */
	private void calculate() {
		int times = 0, lefttimes = 0;
		Double buyamount = 0.0, leftamount = 0.0, price = 0.0;

		if (timesText != null && timesText.getText() != null
				&& !timesText.getText().toString().equals("")) {
			times = Integer.valueOf(timesText.getText().toString());
		}

		if (lefttimesText != null && lefttimesText.getText() != null
				&& !lefttimesText.getText().toString().equals("")) {
			lefttimes = Integer.valueOf(lefttimesText.getText().toString());
		}

		if (buyamountText != null && buyamountText.getText() != null
				&& !buyamountText.getText().toString().equals("")) {
			buyamount = getEditTextToNumber(buyamountText.getText().toString());
		}

		if (leftamountText != null && leftamountText.getText() != null
				&& !leftamountText.getText().toString().equals("")) {
			leftamount = getEditTextToNumber(leftamountText.getText().toString());
		}

		if (priceText != null && priceText.getText() != null
				&& !priceText.getText().toString().equals("")) {
			price = getEditTextToNumber(priceText.getText().toString());
		}

		// Price is derived only when both values are positive. For example, purchase 500 over 10
		// counts gives 50, formatted by StringUtil.formalMoney and read back so the next step uses
		// the shown value.
		if (times > 0 && buyamount > 0) {
			priceText.setText(StringUtil.formalMoney(buyamount / times));
			price = Double.valueOf(priceText.getText().toString());
		}

		// 剩余次数不超过总次数，剩余金额按单价计算且不超过购买金额（包期卡除外）
		if (info != null && (info.goodstype.equals("S2505")
				|| (info.timestype != null && !info.timestype.equals("KXJCLX05")))) {
			// Applies to S2505, and to any card whose timestype is set and isn't KXJCLX05. If the
			// remaining count reaches or exceeds the total, for example 12 of 10, it is set to 10
			// and the remaining amount becomes the full purchase amount.
			if (lefttimes >= times) {
				lefttimesText.setText(String.valueOf(times));
				leftamountText
						.setText(StringUtil.formalMoney(buyamount));
			} else if (lefttimes > 0) {
				// For example, 4 remaining at price 50 gives 200, capped at the purchase amount. A
				// remaining count of 0 leaves the remaining amount unchanged.
				leftamount = lefttimes * price;
				if (leftamount > buyamount) {
					leftamount = buyamount;
				}
				leftamountText.setText(StringUtil
						.formalMoney(leftamount));
			}
		}
	}

	/**
	 * Blank text counts as 0. Any other text must parse as a double.
	 */
	private double getEditTextToNumber(String value) {
		if (StringUtil.isBlank(value)) {
			return 0;
		} else {
			return Double.valueOf(value);
		}
	}

	/**
	 * Called by the row count watcher with the summed row counts; it writes the total and
	 * rederives the price and remaining values. It does nothing for cards without a bound count
	 * field.
	 */
	private void setTimes(int times) {
		if (this.timesText != null) {
			this.timesText.setText(String.valueOf(times));
			calculate();
		}
	}

	/**
	 * Remaining count is the card total minus the used sum. For example, total 10 and used 7 gives
	 * 3, after which calculate reprices the remaining amount.
	 */
	private void setLefttimes(int usedtimes) {
		if (this.timesText != null && this.lefttimesText != null) {
			int times = Integer.valueOf(this.timesText.getText().toString());
			this.lefttimesText.setText(String.valueOf(times - usedtimes));
			calculate();
		}
	}

	/**
	 * Parses the card's total count field. Only the used-count watcher calls it, which runs only
	 * for card kinds where this field is bound.
	 */
	private int getTotalTimes() {
		return Integer.valueOf(this.timesText.getText().toString());
	}

	private void saveCard() {

		// These checks reject only fields that are bound and blank after trimming. Unbound fields
		// are skipped.
		if (this.timesText != null && this.timesText.getText() != null
				&& this.timesText.getText().toString().trim().equals("")) {
			AppToast.show("请填写总次数!");
			return;
		}

		if (this.lefttimesText != null && this.lefttimesText.getText() != null
				&& this.lefttimesText.getText().toString().trim().equals("")) {
			AppToast.show("请填写剩余次数!");
			return;
		}

		if (this.buyamountText != null && this.buyamountText.getText() != null
				&& this.buyamountText.getText().toString().trim().equals("")) {
			AppToast.show("请填写购买金额!");
			return;
		}

		if (this.leftamountText != null && this.leftamountText.getText() != null
				&& this.leftamountText.getText().toString().trim().equals("")) {
			AppToast.show("请填写剩余金额!");
			return;
		}

		// The purchase amount and mode are copied for every card kind. The branches below copy
		// only the fields that kind shows, and each count-based kind rejects a remaining count
		// above the total.
		info.buyamount = this.buyamountText.getText().toString();
		info.goodsmode = goodsmode;
		if (info.goodstype.equals("S2505")) {
			info.times = this.timesText.getText().toString();
			info.lefttimes = this.lefttimesText.getText().toString();
			info.buyamount = this.buyamountText.getText().toString();
			info.leftamount = this.leftamountText.getText().toString();
			if (Integer.parseInt(this.info.times) < Integer
					.parseInt(this.info.lefttimes)) {
				AppToast.show("剩余次数不得大于总次数!");
				return;
			}
		} else if (info.goodstype.equals("S2504")) {
			if (info.timestype != null
					&& (info.timestype.equals("KXJCLX02")||info.timestype.equals("KXJCLX06"))) {
				info.times = this.timesText.getText().toString();
				info.lefttimes = this.lefttimesText.getText().toString();
				info.buyamount = this.buyamountText.getText().toString();
				info.leftamount = this.leftamountText.getText().toString();
				if (Integer.parseInt(this.info.times) < Integer
						.parseInt(this.info.lefttimes)) {
					AppToast.show("剩余次数不得大于总次数!");
					return;
				}
			} else if (info.timestype != null
					&& info.timestype.equals("KXJCLX03")) {// 按项目
				info.times = this.timesText.getText().toString();
				info.lefttimes = this.lefttimesText.getText().toString();
				info.buyamount = this.buyamountText.getText().toString();
				info.leftamount = this.leftamountText.getText().toString();
				if (Integer.parseInt(this.info.times) < Integer
						.parseInt(this.info.lefttimes)) {
					AppToast.show("剩余次数不得大于总次数!");
					return;
				}
			} else if (info.timestype != null
					&& info.timestype.equals("KXJCLX04")) {// 不按项目
				info.times = this.timesText.getText().toString();
				info.lefttimes = this.lefttimesText.getText().toString();
				info.buyamount = this.buyamountText.getText().toString();
				info.leftamount = this.leftamountText.getText().toString();
				if (Integer.parseInt(this.info.times) < Integer
						.parseInt(this.info.lefttimes)) {
					AppToast.show("剩余次数不得大于总次数!");
					return;
				}
			} else if (info.timestype != null
					&& info.timestype.equals("KXJCLX05")) {// 包期
				// For this timestype the remaining amount is forced equal to the purchase amount,
				// so the amount check below always passes for it.
				info.buyamount = this.buyamountText.getText().toString();
				info.leftamount = info.buyamount;
				info.price = this.priceText.getText().toString();
			}
		} else if (info.goodstype.equals("S2507")) {
			info.buyamount = this.buyamountText.getText().toString();
			info.leftamount = this.leftamountText.getText().toString();
		}

		// The buy date is overwritten only when the user picked one in this session.
		if (buydate != null) {
			info.buydate = buydate;
		}
		info.remark = this.remarkText.getText().toString();

		// Shared final check that the remaining amount is at most the purchase amount; both are
		// parsed from the strings just copied.
		if (Double.parseDouble(info.buyamount) < Double
				.parseDouble(info.leftamount)) {
			AppToast.show("剩余金额不得大于购买金额!");
			return;
		}

		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();

		// The whole InfoVO and the service list are posted together; servicelist carries the
		// per-row edits through the objects it shares with mList.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("custid", custid);
		params.put("detailid", detailid);
		// Fixed operate value 3 is sent with every save from this screen.
		params.put("operate", 3);
		params.put("accountDetailVo", info);
		params.put("serviceList", servicelist);

		int url = BeauticianCommand.INITCARD;
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, url, params, new ResultCallback() {
			@Override
			public void doSuccess(String result) {
				waitDialog.dismiss();
				AppToast.show("保存成功");

				Intent backIntent = new Intent();
				// Same result code 970 as the deleted-card path, returned after a successful save.
				// On failure the screen stays open and only the wait dialog closes.
				setResult(970, backIntent);
				finish();
			}

			@Override
			public void doFail(String result) {
				waitDialog.dismiss();
			}

		});
	}
}
