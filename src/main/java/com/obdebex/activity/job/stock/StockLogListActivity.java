/*
 * Shows the stock movement log for one item, paged from the server into a pull-to-refresh
 * XListView. The item's name and stock id come from the launching Intent. page and mList are
 * shared state: a refresh resets page to 1 and load-more increments it. queryStockLogTask then
 * posts the page, and its callback either replaces mList (page 1) or appends to it, then tells the
 * adapter, which holds the same list.
 */
package com.obdebex.activity.job.stock;

import android.content.Context;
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
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.stock.StockLogListInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockLogListActivity extends BaseActivity {
	private XListView mListView;
	private MyXListViewListener mListener = new MyXListViewListener();
	private MyAdapter mAdapter;
	private List<StockLogListInfoVO> mList = new ArrayList<StockLogListInfoVO>();
	/**
	 * Page size sent to the server; a reply shorter than this counts as the last page.
	 */
	private int rows = 10;
	private int page = 1;
	private String name = "";
	private String id = "";//物品id
	private String startDate = "";
	private String endDate = "";
	private String storeid = "";

	@Override
	protected void init(Bundle savedInstanceState) {

		super.init(savedInstanceState);
		// Missing extras leave the empty-string defaults in place, so the title is blank and the
		// query sends an empty stock id.
		if (null != getIntent().getStringExtra("name")) {
			name = getIntent().getStringExtra("name");
		}
		if (null != getIntent().getStringExtra("stockid")) {
			id = getIntent().getStringExtra("stockid");
		}
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(name);

		findViewById(R.id.navBack).setOnClickListener(this);
		TextView id_nothing = (TextView) findViewById(R.id.id_nothing);
		mListView = (XListView) findViewById(R.id.id_cost_list_xListView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		mListView.setEmptyView(id_nothing);
		// The adapter wraps mList itself, so the callback's clear and addAll show up after
		// notifyDataSetChanged.
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		queryStockLogTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cost_detail_list;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.navBack://返回
				this.finish();
				break;
			default:
				break;
		}
	}

	private class MyAdapter extends SimpleBaseAdapter<StockLogListInfoVO> {

		public MyAdapter(Context context, List<StockLogListInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int pos, View convertview, ViewHolder holder) {
			StockLogListInfoVO vo = getItem(pos);
			ImageView type = (ImageView) holder.getView(R.id.item_cost_list_type);// 入库or出库
			TextView name = (TextView) holder.getView(R.id.item_cost_list_name);// 日期
			TextView price = (TextView) holder.getView(R.id.item_cost_list_amount);// 数量
			TextView status = (TextView) holder.getView(R.id.item_cost_list_examstatus);// 当前库存
			TextView remark = (TextView) holder.getView(R.id.item_remark);
			// A positive quantity counts as stock in; zero or negative counts as stock out, with
			// the out icon and blue text.
			if (vo.quantify > 0) { //如果是入库
				type.setImageResource(R.drawable.stock_in);
				price.setTextColor(StockLogListActivity.this.getResources().getColor(R.color.file_brown));
			} else {
				type.setImageResource(R.drawable.stock_out);
				price.setTextColor(StockLogListActivity.this.getResources().getColor(R.color.blue));
			}
			name.setText(vo.operatedateStr);
			price.setText(vo.operatename + ":" + vo.quantify);
			status.setText("当前:" + vo.curstocknum);
			// The remark row is hidden for null or empty text, so a recycled row never keeps an
			// earlier remark.
			if (vo.remark != null && !vo.remark.equals("")) {
				remark.setVisibility(View.VISIBLE);
				remark.setText(vo.remark);
			} else {
				remark.setVisibility(View.GONE);
			}
			return convertview;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stocklog_list;
		}

	}

	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			page = 1;
			queryStockLogTask();
		}

		@Override
		public void onLoadMore() {
			// The page number goes up before the request is made, so a failed load still leaves it
			// advanced.
			page++;
			queryStockLogTask();
		}

	}


	/**
	 * 获得物品流水
	 */
	private void queryStockLogTask() {
		//传递参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("stockid", id);
		params.put("page", page);
		params.put("rows", rows);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STOCKLOG_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// Load-more is turned back on first and only turned off below when this reply
				// proves to be the last page.
				mListView.setPullLoadEnable(true);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				Gson gson = new Gson();
				TypeToken<List<StockLogListInfoVO>> typeToken = new TypeToken<List<StockLogListInfoVO>>() {
				};
				List<StockLogListInfoVO> infos = gson.fromJson(result, typeToken.getType());
				// 判断是否是最后一页
				if (infos == null || (infos != null && infos.size() < rows)) {
					mListView.setPullLoadEnable(false);
				}
				// Page 1 replaces the list, whether from first load or pull refresh; later pages
				// append to it.
				if (page == 1) {
					mList.clear();
				}
				if (infos != null) {
					mList.addAll(infos);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String msg) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// After a failure only a pull refresh, which resets page to 1 and reloads, brings
				// load-more back.
				mListView.setPullLoadEnable(false);
			}
		});
	}
}
