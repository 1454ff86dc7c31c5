/*
 * Lists a customer's recharge cards and opens RechargeActivity for the tapped card, or with no
 * card to open a new membership card. Cards are fetched by the "custid" extra. The list is
 * reloaded when RechargeActivity, started with request code 6120, finishes with 6121. The same
 * custid is passed on to every RechargeActivity launch.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.recharge.RechargeCardInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值：客户的充值卡列表，点一张卡充值/升级，“新增”为开新会员卡（RechargeActivity 无 vo）
 */
public class RechargeListActivity extends BaseActivity {

	/**
	 * Read once in init and used both for the card query and for every RechargeActivity launch.
	 */
	private String custid;
	private List<RechargeCardInfoVO> mList = new ArrayList<RechargeCardInfoVO>();
	private SimpleBaseAdapter<RechargeCardInfoVO> mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		custid = getIntent().getStringExtra("custid");
		((TextView) findViewById(R.id.head_title)).setText("充值-" + getIntent().getStringExtra("name"));
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.head_more).setOnClickListener(this);
		mAdapter = new SimpleBaseAdapter<RechargeCardInfoVO>(this, mList) {
			@Override
			public int getItemResource() {
				return R.layout.item_recharge_card;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				final RechargeCardInfoVO vo = getItem(position);
				((TextView) holder.getView(R.id.item_recharge_name)).setText(vo.name);
				((TextView) holder.getView(R.id.item_recharge_typename)).setText(vo.typename);
				((TextView) holder.getView(R.id.item_recharge_amount)).setText(AppHelper.doubleToString(vo.amount) + "元");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						recharge(vo);
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.id_recharge_listView)).setAdapter(mAdapter);
		queryCardTask();
	}

	/**
	 * vo is null when called from the header button, and RechargeActivity then receives a null
	 * "vo" extra.
	 */
	private void recharge(RechargeCardInfoVO vo) {
		Intent intent = new Intent(this, RechargeActivity.class);
		intent.putExtra("custid", custid);
		intent.putExtra("vo", vo);
		startActivityForResult(intent, 6120);
	}

	/** 查询充值卡明细 */
	private void queryCardTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_RECHARGE_CARD_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				List<RechargeCardInfoVO> list = new Gson().fromJson(result, new TypeToken<List<RechargeCardInfoVO>>() {
				}.getType());
				// Each reply replaces the whole list; a null parse result leaves it empty.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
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
		// Both the request code and 6121 must match, so a recharge that returns any other result
		// leaves the list as it was.
		if (requestCode == 6120 && resultCode == 6121) {
			queryCardTask();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			// Passing null opens RechargeActivity with no card, for a new membership card.
			recharge(null);
			break;
		}
	}
}
