/*
 * Shows one customer card's details and lets the user act on it. init reads intent extras, hides
 * rows by card kind and posts a query; the JSON reply is parsed with Gson and handed to
 * updateView, which fills the fields and appends the card's service rows to the list adapter. When
 * AppUtil.isManager() is true and the card status is S2402, void and extend buttons appear; each
 * posts a request behind a wait dialog and, on success, sets result 6161 and finishes. The remark
 * field is shared: updateView seeds it, it is passed to the editor, replaced by the editor's
 * result and then posted.
 */
package com.obdebex.activity.custom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.ModifyRemarkActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.service.CardInfoVO;
import com.obdebex.vo.service.InfoVO;
import com.obdebex.vo.service.ServiceInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDetailActivity extends BaseActivity {

	/**
	 * Used as the intent extra key under which the card kind is read, not as a value compared
	 * against.
	 */
	public static final String CARD_TYPE = "VIP";
	private String title;
	private String custid;
	private String detailid;
	/**
	 * Filled only by the date picker as year-month-day with a 1-based month and no zero padding,
	 * then sent by delayCardTask.
	 */
	private String enddate;
	private String remark;
	/**
	 * Compared with "S2402" in updateView to decide whether the void and extend buttons are shown.
	 */
	private String status; // 状态
	private String goodstype;
	private NoScrollListView mListView;
	private ServiceListAdapter mAdapter;
	/**
	 * Backs the adapter; updateView appends to it rather than replacing it, then notifies the
	 * adapter.
	 */
	private List<ServiceInfoVO> mList = new ArrayList<ServiceInfoVO>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_detail;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		detailid = getIntent().getStringExtra("detailid");
		custid = getIntent().getStringExtra("custid");
		status = getIntent().getStringExtra("status");
		title = getIntent().getStringExtra("title");
		// goodstype must be present in the intent, because the equals calls below are made on it
		// directly.
		goodstype = getIntent().getStringExtra(CARD_TYPE); // 卡种

		TextView menu = (TextView) this.findViewById(R.id.head_title);

		menu.setText(this.title == null ? "卡项明细" : title);
		findViewById(R.id.navBack).setOnClickListener(this);

		// Kinds S2502 and S2507 hide the total and used times rows; every other kind hides the
		// purchase type row instead.
		if (goodstype.equals("S2502") ||
				goodstype.equals("S2507")) {
			findViewById(R.id.id_card_detail_totalTimes_layout).setVisibility(
					View.GONE);
			findViewById(R.id.id_card_detail_totalTimes_line).setVisibility(
					View.GONE);
			findViewById(R.id.id_card_detail_usedTimes_layout).setVisibility(
					View.GONE);
			findViewById(R.id.id_card_detail_usedTimes_line).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.id_card_detail_buytype_layout).setVisibility(
					View.GONE);
			findViewById(R.id.id_card_detail_buytype_line).setVisibility(
					View.GONE);
		}

		// The used-times row stays clickable even when hidden above, but a GONE view receives no
		// clicks.
		findViewById(R.id.id_card_detail_usedTimes_layout)
				.setOnClickListener(this);
		findViewById(R.id.id_card_detail_remark_layout).setOnClickListener(this);

		mListView = (NoScrollListView) findViewById(R.id.id_card_detail_listView);
		mAdapter = new ServiceListAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// Called last so the adapter and listeners exist before the reply reaches updateView.
		execAsynQueryInfoTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The id_delay and id_cancel cases are reachable only after updateView has registered this
		// listener on those buttons.
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_card_detail_usedTimes_layout:
			Intent intent = new Intent(this, CardConsumeListActivity.class);
			intent.putExtra("detailid", detailid);
			startActivity(intent);
			break;
		case R.id.id_delay:// 延期卡服务
			delayChooseItem();
			break;
		case R.id.id_cancel:// 作废卡服务
			AlertDialog.Builder builder = new AlertDialog.Builder(CardDetailActivity.this);
			builder.setTitle(R.string.alerttitle_info)
					.setMessage("作废后无法还原，确认作废？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Voiding runs only after the user confirms, since the dialog
									// warns it cannot be undone.
									cancelCardTask();
								}
							}).setNegativeButton("取消", null)
					.create();
			builder.show();
			break;
		case R.id.id_card_detail_remark_layout: // 备注
			Intent nIntent = new Intent(this, ModifyRemarkActivity.class);
			nIntent.putExtra("remark", remark);
			// Request code 650 is the one onActivityResult checks before taking the new remark.
			startActivityForResult(nIntent, 650);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and result code 660 must match; any other result leaves the remark
		// untouched.
		if (requestCode == 650
				&& resultCode == 660) {
			if (data != null) {
				// The field is replaced before the server answers, so after a failed post it still
				// holds the new text while the screen shows the old one.
				remark = data.getStringExtra("remark");
				modifyRemarkTask();
			}
		}
	}

	/**
	 * 修改备注
	 */
	private void modifyRemarkTask() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("custid", custid);
		param.put("detailid", detailid);
		param.put("remark", remark);

		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.UPDATE_ACCOUNTDETAILR_REMARK, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// The visible remark changes only here, after the server accepts the
						// update.
						TextView remarkV = (TextView) findViewById(R.id.id_card_detail_remark);
						remarkV.setText(remark);
						AppToast.show("修改成功");
					}

					@Override
					public void doFail(String result) {
					}
				});
	}

	/**
	 * 
	 * 作废卡服务task
	 */
	private void cancelCardTask() {

		// Outside touches cannot close the dialog; each callback dismisses it, so it stays up
		// until the request finishes.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("custid", custid);
		param.put("detailid", detailid);

		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.CANCEL_CARD,
				param, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						dialog.dismiss();
						AppToast.show("作废成功");
						// Result 6161 tells the caller the card changed; voiding and extending
						// both use it.
						CardDetailActivity.this
								.setResult(6161);
						CardDetailActivity.this.finish();
					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * 
	 * 列表item
	 */
	public class ServiceListAdapter extends SimpleBaseAdapter<ServiceInfoVO> {

		public ServiceListAdapter(Context context, List<ServiceInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView,
				SimpleBaseAdapter<ServiceInfoVO>.ViewHolder holder) {
			ServiceInfoVO item = (ServiceInfoVO) getItem(position);

			// Set on every bind because reused rows would otherwise keep whatever visibility they
			// had.
			holder.getView(R.id.id_service_usedtimes_layout).setVisibility(
					View.VISIBLE);
			TextView name = (TextView) holder.getView(R.id.id_service_name);
			EditText times = (EditText) holder.getView(R.id.id_service_times);
			EditText usedTimes = (EditText) holder
					.getView(R.id.id_service_usedtimes);

			name.setText(item.name);
			// A blank or "0" count shows the placeholder label; for example "5" shows as 5次.
			if (StringUtil.isBlank(item.times) || item.times.equals("0")) {
				times.setText("抵扣总次数");
			} else
			{
				times.setText(item.times + "次");
			}
			// Unlike the total, a used count of "0" is shown as 0次; only a blank value gets the
			// placeholder.
			if (StringUtil.isBlank(item.usedtimes)) {
				usedTimes.setText("抵扣总次数");
				
			} else {
				usedTimes
						.setText(item.usedtimes + "次");
			}
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_service;
		}
	}

	/**
	 * vo.info and vo.list must both be non-null, as fields of each are read without checks.
	 */
	private void updateView(CardInfoVO vo) {
		InfoVO info = vo.info;
		if (AppUtil.isManager()) {

			// The null check comes first, so a missing status extra hides both buttons instead of
			// failing.
			if (status != null && status.equals("S2402")) {

				findViewById(R.id.id_cancel).setOnClickListener(this);
				findViewById(R.id.id_cancel).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.id_cancel)).setText("作废");
				// 无期限卡不能进行延期
				if (info.enddate != null)
				{
					// The delay button and its listener are set only when the card has an end
					// date.
					findViewById(R.id.id_delay).setOnClickListener(this);
					findViewById(R.id.id_delay).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.id_delay)).setText("延期");

				}
				
			}

		}

		// Each field is written only when non-null, so absent values leave the layout's default
		// text in place.
		if (info.name != null) {
			((TextView) this.findViewById(R.id.id_card_detail_name))
					.setText(info.name);
		}
		((TextView) this.findViewById(R.id.id_card_detail_overdate))
				.setText(StringUtil.isBlank(info.enddate) ? "不限" : info.enddate);
		if (info.type != null) {
			((TextView) this.findViewById(R.id.id_card_detail_type))
					.setText(info.type);
		}
		if (info.buytype != null) {
			((TextView) this.findViewById(R.id.id_card_detail_buytype))
					.setText(info.buytype);
		}
		if (info.buyamount != null) {
			((TextView) this.findViewById(R.id.id_card_detail_totalPrice))
					.setText(info.buyamount + "元");
		}
		if (info.usedamount != null) {
			((TextView) this.findViewById(R.id.id_card_detail_usedPrice))
					.setText(info.usedamount + "元");
		}
		if (info.leftamount != null) {
			((TextView) this.findViewById(R.id.id_card_detail_balancePrice))
					.setText(info.leftamount + "元");
		}
		// Assigned even when null, so the remark editor may receive a null extra.
		remark = info.remark;
		if (info.remark != null) {
			((TextView) this.findViewById(R.id.id_card_detail_remark))
					.setText(info.remark);
		}
		// "-99" is displayed as 无限; any other value gets 次 appended, for example "12" becomes 12次.
		if (info.times != null) {
			((TextView) this.findViewById(R.id.id_card_detail_totalTimes))
					.setText(info.times.equals("-99") ? "无限"
							: (info.times + "次"));
		}
		if (info.usedtimes != null) {
			((TextView) this.findViewById(R.id.id_card_detail_usedTimes))
					.setText(info.usedtimes + "次");
		}

		// Appends the card's services to the shared list and refreshes the list view.
		mList.addAll(vo.list);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 异步查询服务卡信息
	 */
	private void execAsynQueryInfoTask() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("detailid", detailid);
		String token = AppContext.getContext().getToken();

		final WaitDialog dialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_CUSTOM_CARD_INFO, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						dialog.dismiss();

						// The TypeToken lets Gson build the whole reply as one CardInfoVO,
						// including its nested info and list.
						Type type = new TypeToken<CardInfoVO>() {
						}.getType();

						CardInfoVO vo = new Gson().fromJson(result, type);
						// Only a successful reply fills the screen; on failure the dialog closes
						// and the fields keep their defaults.
						updateView(vo);
					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});
	}
	
	private void delayChooseItem() {
	    // The picker opens at the current date.
	    final Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	             
	    new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
	                 @Override
	                public void onDateSet(DatePicker view, int year,
	                         int monthOfYear, int dayOfMonth) {	                
	                // Month is 0-based in the callback, so month index 2 with day 5 gives "-3-5"
	                // after the year, without zero padding.
	                enddate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
	                // The request starts as soon as a date is set, with no further confirmation.
	                delayCardTask();
	                }}, calendar.get(Calendar.YEAR), 
	                 calendar.get(Calendar.MONTH), 
	                 calendar.get(Calendar.DAY_OF_MONTH)).show();           
	}
	
	/**
	 * 
	 * 延期卡服务task
	 */
	private void delayCardTask() {

		final WaitDialog dialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("custid", custid);
		param.put("detailid", detailid);
		// enddate is sent exactly as built by the date picker callback.
		param.put("enddate", enddate);

		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.DELAY_CARD,
				param, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// The dialog closes before the toast and finish, so it does not outlive
						// the activity.
						dialog.dismiss();
						AppToast.show("延期成功");
						CardDetailActivity.this
								.setResult(6161);
						CardDetailActivity.this.finish();
					}

					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}
				});

	}
}
