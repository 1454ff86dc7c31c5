/*
 * Shows the commission breakdown of one bill as a list of staff rows. The "consumeid" extra is
 * posted as the only parameter of a bill-detail query, and the reply's commission list fills the
 * rows. The "type" extra is only shown as a label under the title. The list starts empty and is
 * filled once, when the asynchronous reply arrives.
 */
package com.obdebex.activity.job.cashier;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.bill.BillDetailInfoVO;
import com.obdebex.vo.bill.BillDetail_CommissionInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员业绩：账单（consumeid）的业绩提成明细
 */
public class CgDetailActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; the reply callback appends to it, so rows appear only
	 * after notifyDataSetChanged is called.
	 */
	private List<BillDetail_CommissionInfoVO> mList = new ArrayList<BillDetail_CommissionInfoVO>();
	private SimpleBaseAdapter<BillDetail_CommissionInfoVO> mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cg_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("人员业绩");
		((TextView) findViewById(R.id.id_cgdetail_type)).setText(getIntent().getStringExtra("type"));
		findViewById(R.id.navBack).setOnClickListener(this);
		// Each row shows staff name, position and type, then three money figures; amount and
		// handwork go through StringUtil.formalMoney while commission is shown as received, each
		// with "元" appended.
		mAdapter = new SimpleBaseAdapter<BillDetail_CommissionInfoVO>(this, mList) {
			@Override
			public int getItemResource() {
				return R.layout.item_billdetail_commission;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BillDetail_CommissionInfoVO vo = getItem(position);
				((TextView) holder.getView(R.id.billdetail_commission_beautname)).setText(vo.beautname);
				((TextView) holder.getView(R.id.billdetail_commission_position)).setText(vo.position);
				((TextView) holder.getView(R.id.billdetail_commission_type)).setText(vo.type);
				((TextView) holder.getView(R.id.billdetail_commission_amount)).setText(StringUtil.formalMoney(vo.amount) + "元");
				((TextView) holder.getView(R.id.billdetail_commission_commission)).setText(vo.commission + "元");
				((TextView) holder.getView(R.id.billdetail_commission_handwork)).setText(StringUtil.formalMoney(vo.handwork) + "元");
				return convertView;
			}
		};
		((ListView) findViewById(R.id.id_cgdetail_listView)).setAdapter(mAdapter);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("consumeid", getIntent().getStringExtra("consumeid"));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_BILL_DETAIL, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String content) {
				// A null reply object or a missing commission list adds nothing, but the adapter
				// is still notified, so the list simply stays empty.
				BillDetailInfoVO vo = new Gson().fromJson(content, BillDetailInfoVO.class);
				if (vo != null && vo.commissionlist != null) {
					mList.addAll(vo.commissionlist);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String throwable) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The back arrow is the only view this screen registers for clicks, so every other click
		// falls through to the base class alone.
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}
}
