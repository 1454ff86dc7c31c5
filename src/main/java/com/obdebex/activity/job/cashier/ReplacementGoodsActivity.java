/*
 * Lists presold products still waiting to be picked up, in pages of 10, with pull-to-refresh and
 * load-more, and opens AddReplacementGoodsActivity for a tapped entry. page is shared state: a
 * refresh or a returned 6301 resets it to 1, and load-more increments it. The reply handler clears
 * the list only when page is 1 and otherwise appends. Load-more is turned off when a page comes
 * back short or the query fails, and turned on again at the start of each query.
 */
package com.obdebex.activity.job.cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.bill.ReplacementGoodsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预售补领：已售待补领的产品，点选后补领
 */
public class ReplacementGoodsActivity extends BaseActivity {
	/**
	 * Page size, and also the threshold in the reply: fewer rows than this means there are no more
	 * pages.
	 */
	private int rows = 10;
	private int page = 1;
	private XListView mListView;
	private MyAdapter mAdapter;
	private List<ReplacementGoodsInfoVO> mList = new ArrayList<ReplacementGoodsInfoVO>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("预售补领");
		mListView = (XListView) findViewById(R.id.id_leave_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the reply replace the list instead of appending to it.
				page = 1;
				queryReplacementList();
			}

			@Override
			public void onLoadMore() {
				// page is raised before the query; for example, after pages 1 and 2 are loaded,
				// load-more asks for page 3.
				page++;
				queryReplacementList();
			}
		});
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.id_nothing));
		queryReplacementList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 补领成功
		if (resultCode == 6301) {
			page = 1;
			queryReplacementList();
		}
	}

	/**
	 * 查询待补领列表
	 */
	private void queryReplacementList() {
		// Turned on again for every query, so a refresh after the end was reached can load more
		// pages.
		mListView.setPullLoadEnable(true);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rows", String.valueOf(rows));
		map.put("page", String.valueOf(page));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_REPLACEMENT, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String message) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				List<ReplacementGoodsInfoVO> lst = new Gson().fromJson(message, new TypeToken<List<ReplacementGoodsInfoVO>>() {
				}.getType());
				// For example, 7 rows against a page size of 10 ends paging. Exactly 10 rows keeps
				// load-more on, even when no more rows follow.
				if (lst == null || lst.size() < rows) {
					mListView.setPullLoadEnable(false);
				}
				// A first-page reply replaces the list; later pages are appended below it.
				if (page == 1) {
					mList.clear();
				}
				if (lst != null) {
					mList.addAll(lst);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String message) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// On failure both spinners stop and load-more is turned off until the next query
				// turns it back on.
				mListView.setPullLoadEnable(false);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_leave_list;
	}

	/**
	 * Row adapter: shows goods name, count with optional unit, name with transtime, and status.
	 * Tapping a row opens AddReplacementGoodsActivity with the entry under "infoVO" and request
	 * code 6300.
	 */
	private class MyAdapter extends SimpleBaseAdapter<ReplacementGoodsInfoVO> {
		public MyAdapter(Context context, List<ReplacementGoodsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_replacegoods_info;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final ReplacementGoodsInfoVO item = getItem(position);
			((TextView) holder.getView(R.id.item_replace_list_name)).setText(item.goodsname);
			((TextView) holder.getView(R.id.item_replace_list_amount)).setText(item.goodsnum + (item.unitname != null ? item.unitname : ""));
			((TextView) holder.getView(R.id.item_replace_list_remark)).setText(item.name + "  " + item.transtime);
			((TextView) holder.getView(R.id.item_cost_list_examstatus)).setText(item.status);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReplacementGoodsActivity.this, AddReplacementGoodsActivity.class);
					intent.putExtra("infoVO", item);
					startActivityForResult(intent, 6300);
				}
			});
			return convertView;
		}
	}
}
