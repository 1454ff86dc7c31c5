/*
 * Lets staff spend a customer's prepaid cards on services and submit that usage. The cards fetched
 * for the customer id feed the adapter. Tapping a service opens either the price list or the
 * commission screen under request 605, and a 606 result adds or replaces an entry in commitList.
 * recount then checks every card and service against commitList to update flags, remaining counts
 * and the selected counter, and the popup window edits the same list. Submission posts the
 * customer id, the transaction time and the whole commitList.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.adapter.UseCardListAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.UseCardWindow;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CardServiceInfoVO;
import com.obdebex.vo.usecard.CommitUseCardInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耗卡：客户在用卡 → 卡内服务（不限项目的服务先从价目表选项目）→ 提成（CommissionActivity，结果606）→ 提交
 */
public class UseCardActivity extends BaseActivity {

	private String custid;
	/**
	 * Taken from the last 606 result and passed to each later screen. If it is still null at
	 * submit, today's date is sent instead.
	 */
	private String transtime;
	private List<CardDetailInfoVO> cardList = new ArrayList<CardDetailInfoVO>();
	/**
	 * Holds one entry per chosen card service, keyed by detailid plus serviceid. recount, the
	 * popup window and the submit request all read this same list.
	 */
	private List<CommitUseCardInfoVO> commitList = new ArrayList<CommitUseCardInfoVO>();
	private UseCardListAdapter mAdapter;
	private UseCardWindow mWindow;
	private TextView selectedText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_usecard;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		custid = getIntent().getStringExtra("custid");
		((TextView) findViewById(R.id.head_title)).setText("耗卡-" + getIntent().getStringExtra("name"));
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_usecard_selected_layout).setOnClickListener(this);
		findViewById(R.id.id_usecard_confirm).setOnClickListener(this);
		selectedText = (TextView) findViewById(R.id.id_usecard_selected);
		mAdapter = new UseCardListAdapter(this, cardList);
		mAdapter.setItemClickListener(new UseCardListAdapter.ItemClickListener() {
			@Override
			public void onClick(CardServiceInfoVO serviceVO, CardDetailInfoVO cardVO) {
				Intent intent = new Intent();
				intent.putExtra("cardvo", cardVO);
				intent.putExtra("transtime", transtime);
				// A service without a serviceid has no project fixed yet, so the price list opens
				// first and receives the service info.
				if (StringUtil.isBlank(serviceVO.serviceid)) { // 服务未定项目：先选项目
					intent.setClass(UseCardActivity.this, PriceListActivity.class);
					intent.putExtra("activity", "UseCardActivity");
					intent.putExtra("serviceinfo", serviceVO);
				} else {
					intent.setClass(UseCardActivity.this, CommissionActivity.class);
					intent.putExtra("vo", serviceVO);
					// For a service already chosen, its existing entry is passed so the commission
					// screen edits it rather than starting blank.
					if (serviceVO.hadUse) { // 修改已选
						intent.putExtra("cardInfo", findCommit(serviceVO.detailid, serviceVO.serviceid));
					}
				}
				startActivityForResult(intent, 605);
			}
		});
		((ListView) findViewById(R.id.id_usecard_listView)).setAdapter(mAdapter);
		queryCardTask();
	}

	/**
	 * Linear search on both ids. Returns null when no entry matches.
	 */
	private CommitUseCardInfoVO findCommit(String detailid, String serviceid) {
		for (CommitUseCardInfoVO vo : commitList) {
			if (vo.detailid.equals(detailid) && vo.serviceid.equals(serviceid)) {
				return vo;
			}
		}
		return null;
	}

	/** 查询在用卡 */
	private void queryCardTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_UES_CARD_NEW, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				List<CardDetailInfoVO> list = new Gson().fromJson(result, new TypeToken<List<CardDetailInfoVO>>() {
				}.getType());
				// The list is replaced, not merged, so a repeated query never duplicates cards; a
				// null parse leaves it empty.
				cardList.clear();
				if (list != null) {
					cardList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String errorMsg) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 605 with result 606 and non-null data is taken; backing out or any other
		// result leaves the selection unchanged.
		if (requestCode == 605 && resultCode == 606 && data != null) {
			CommitUseCardInfoVO commitVO = (CommitUseCardInfoVO) data.getSerializableExtra("commitVO");
			transtime = data.getStringExtra("transtime");
			// With hadUse set, the old entry for the same detailid and serviceid is removed first,
			// so an edit replaces it instead of adding a second one.
			if (data.getBooleanExtra("hadUse", false)) {
				commitList.remove(findCommit(commitVO.detailid, commitVO.serviceid));
			}
			commitList.add(commitVO);
			recount();
		}
	}

	/**
	 * A blank value or "-99" means no limit; only other values are parsed as numbers. For example,
	 * "5" counts as limited and "-99" does not.
	 */
	private static boolean limited(String times) {
		return !StringUtil.isBlank(times) && !times.equals("-99");
	}

	/** 按已选耗卡重算卡和服务的剩余次数 */
	private void recount() {
		for (CardDetailInfoVO card : cardList) {
			// used adds up the quantity of every entry whose detailid equals that of the card's
			// first service, because adding happens only on that service's pass. For example,
			// entries of 2 and 1 give 3, and a lefttimes of "10" then gives a lefttimesCount of 7.
			int used = 0;
			for (CardServiceInfoVO service : card.list) {
				// Flags are cleared on every pass so that removed entries stop showing as used.
				service.hadUse = false;
				for (CommitUseCardInfoVO vo : commitList) {
					if (!vo.detailid.equals(service.detailid)) {
						continue;
					}
					if (vo.serviceid.equals(service.serviceid)) {
						service.hadUse = true;
						if (limited(service.servicelefttimes)) {
							// The stored remaining count minus the chosen quantity: "4" with
							// quantity 1 gives 3. Unlimited services keep their count as it was.
							service.servicelefttimesCount = Integer.valueOf(service.servicelefttimes) - vo.quantity;
						}
					}
					if (service == card.list.get(0)) {
						used += vo.quantity;
					}
				}
			}
			card.hadUse = used > 0;
			if (limited(card.lefttimes)) {
				card.lefttimesCount = Integer.valueOf(card.lefttimes) - used;
			}
		}
		mAdapter.notifyDataSetChanged();
		// The counter shows the number of chosen entries, not the total quantity.
		selectedText.setText(String.valueOf(commitList.size()));
	}

	private void showWindow() {
		// The window is built once and reused; later opens only hand it the current list.
		if (mWindow == null) {
			mWindow = new UseCardWindow(this, commitList);
			mWindow.setWindowClickListener(new UseCardWindow.WindowClickListener() {
				@Override
				public void onItemClick(int index, String detailId, String serviceId) {
					// Removes the entry by its position in commitList, then recount refreshes the
					// counts and the counter.
					commitList.remove(index);
					recount();
				}

				@Override
				public void onClear() {
					commitList.clear();
					recount();
				}
			});
		} else {
			mWindow.onListChange(commitList);
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/** 提交耗卡 */
	private void commitTask() {
		// An empty selection is rejected before any request is made.
		if (commitList.size() == 0) {
			AppToast.show("请选择耗卡项目");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("transtime", transtime != null ? transtime : new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		params.put("list", commitList);
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		// Keeps the wait dialog from being dismissed by an outside touch while the request runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.COMMIT_USECARD, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				AppToast.show("耗卡成功!");
				// The screen closes only on success; on failure the dialog is dismissed and the
				// selection is kept.
				finish();
			}

			@Override
			public void doFail(String errorMsg) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_usecard_selected_layout:
			// The popup opens only when at least one entry exists.
			if (commitList.size() > 0) {
				showWindow();
			}
			break;
		case R.id.id_usecard_confirm:
			commitTask();
			break;
		}
	}
}
