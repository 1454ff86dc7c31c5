/*
 * Shows one cost report's detail lines as a paged, pull-to-refresh list, filtered by the id, date
 * range and store passed in the starting Intent. init reads those extras, wires the list and
 * adapter, then loads page 1 with queryCostTask. The list listener changes the shared page counter
 * before calling queryCostTask again. Its success callback either replaces the backing list or
 * appends to it, then tells the adapter to redraw. Tapping a row opens CostReportActivity for that
 * entry.
 */
package com.obdebex.activity.job.approval;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.cost.CostListInfoVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用申请明细
 */
public class CostReportDetailActivity extends BaseActivity {

	/**
	 * Query filters from the Intent; they default to "" so no request parameter is ever null, and
	 * the name doubles as the screen title.
	 */
	private String name = "";
	private String id = "";
	private String startDate = "";
	private String endDate = "";
	private String storeid = "";

	private MyAdapter mAdapter;
	private XListView mListView;

	/**
	 * Page size sent as "rows"; a reply shorter than this is taken as the last page.
	 */
	private int rows = 10;
	/**
	 * 1-based page number shared by the refresh and load-more paths; page 1 means replace rather
	 * than append.
	 */
	private int page = 1;

	private MyXListViewListener mListener = new MyXListViewListener();
	private List<CostListInfoVO> mList = new ArrayList<CostListInfoVO>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// Each extra overwrites its default only when present, so a missing extra leaves "" in
		// place.
		if (getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
		}
		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}
		if (getIntent().getStringExtra("startDate") != null) {
			startDate = getIntent().getStringExtra("startDate");
		}
		if (getIntent().getStringExtra("endDate") != null) {
			endDate = getIntent().getStringExtra("endDate");
		}
		if (getIntent().getStringExtra("storeid") != null) {
			storeid = getIntent().getStringExtra("storeid");
		}

		((TextView) findViewById(R.id.head_title)).setText(name);
		findViewById(R.id.navBack).setOnClickListener(this);

		TextView noText = (TextView) findViewById(R.id.id_nothing);

		mListView = (XListView) findViewById(R.id.id_cost_list_xListView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		// The "nothing" text is shown by the list whenever mList is empty.
		mListView.setEmptyView(noText);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// Initial load of page 1, the same request a pull-to-refresh sends.
		queryCostTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	/**
	 * Posts the filters plus the current page and rows to the cost-detail command and merges the
	 * JSON array reply into mList.
	 */
	private void queryCostTask() {
		DialogHelper.getWaitDialog(this, "正在处理...");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("page", page);
		params.put("rows", rows);
		params.put("storeid", storeid);

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_COSTDETAIL_LIST,
				params, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String json) {
						// Load-more is switched back on first, then switched off below when this
						// reply is short.
						mListView.setPullLoadEnable(true);
						mListView.stopRefresh();
						mListView.stopLoadMore();

						TypeToken<List<CostListInfoVO>> token = new TypeToken<List<CostListInfoVO>>() {
						};
						List<CostListInfoVO> currentList = new Gson().fromJson(json, token.getType());
						// A null parse or fewer than rows items ends paging; for example 7 items
						// with rows 10 hides load-more.
						if (currentList == null || (currentList != null && currentList.size() < rows)) {
							mListView.setPullLoadEnable(false);
						}
						// Page 1 replaces the list, later pages append to it.
						if (page == 1) { // 刷新
							mList.clear();
						}
						if (currentList != null) {
							mList.addAll(currentList);
						}

						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
						// On failure both spinners stop and load-more is disabled until the next
						// successful reply.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(false);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cost_detail_list;
	}

	// ---- xListView监听器
	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Refresh restarts from page 1 so the reply replaces everything shown.
			page = 1;
			queryCostTask();
		}

		@Override
		public void onLoadMore() {
			// Advances page before the request, so the reply is appended.
			page++;
			queryCostTask();
		}
	}

	private class MyAdapter extends SimpleBaseAdapter<CostListInfoVO> {

		public MyAdapter(Context context, List<CostListInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cost_list;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<CostListInfoVO>.ViewHolder holder) {
			final CostListInfoVO vo = (CostListInfoVO) getItem(position);

			ImageView typeImageView = (ImageView) holder.getView(R.id.item_cost_list_type);
			TextView nameText = (TextView) holder.getView(R.id.item_cost_list_name);
			TextView amountText = (TextView) holder.getView(R.id.item_cost_list_amount);
			TextView examStatusText = (TextView) holder.getView(R.id.item_cost_list_examstatus);
			TextView remarkText = (TextView) holder.getView(R.id.item_cost_list_remark);

			// Type 0 and 1 get their own icons; other types set no image.
			if (vo.type == 0) { // 店内费用
				typeImageView.setImageResource(R.drawable.cost_type_0);
			} else if (vo.type == 1) { // 活动费用
				typeImageView.setImageResource(R.drawable.cost_type_1);
			}
			nameText.setText(vo.confirmtimeStr);
			// The amount is rounded half-up to two decimals, e.g. 8.5 shows as "¥ 8.50".
			amountText.setText("¥ " + new BigDecimal(vo.amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

			examStatusText.setText(vo.examstatusname);
			// The remark row collapses when the remark is null or empty.
			if (vo.remark != null && !vo.remark.equals("")) {
				remarkText.setVisibility(View.VISIBLE);
				remarkText.setText(vo.remark);
			} else {
				remarkText.setVisibility(View.GONE);
			}

			Drawable statusDrawable = null;
			// Status 1 gets its own icon and colour; every other status shares the grey one.
			if (vo.examstatus == 1) {
				statusDrawable = getResources().getDrawable(R.drawable.cost_examstatus_1);
				examStatusText.setTextColor(context.getResources().getColor(R.color.state_1));
			} else {
				statusDrawable = getResources().getDrawable(R.drawable.cost_examstatus_0);
				examStatusText.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// minimum width and height first.
			statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
			examStatusText.setCompoundDrawables(statusDrawable, null, null, null);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CostReportActivity.class);
					// The clicked entry goes to the detail screen as the "vo" extra, under request
					// code 10020 + -10 = 10010.
					intent.putExtra("vo", vo);
					startActivityForResult(intent, 10010);
				}
			});

			return convertView;
		}

	}

}
