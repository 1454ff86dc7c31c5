/*
 * Lets the user pick stock items for one warehouse from a paged, searchable, pull-to-refresh list
 * and hands the picks back through the static SPApplication.priceInfoVOs. queryGoodsInfoTask is
 * the single loader. Its query comes from page, rows, houseid, storeid and prodname, and search,
 * refresh and load-more set page before calling it. Picks live in checkedMap keyed by stockid,
 * apart from mList, so they survive reloads and searches. init clears the shared list, and confirm
 * refills it from checkedMap.
 */
package com.obdebex.activity.job.stock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择产品库存
 * 
 */

public class ChooseStockActivity extends BaseActivity {

	private XListView mListView;
	private MyXListViewListener mListener = new MyXListViewListener();
	// 库存列表
	private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
	private MyAdapter mAdapter;
	// 页码
	private int page = 1;
	// 每页显示多少条记录
	private int rows = 10;
	// 门店ID
	private String storeid = "";
	/**
	 * Taken from the "houseid" intent extra and sent with every query.
	 */
	private String houseid;
	/**
	 * Empty means no name filter; the search action sets it from the text field.
	 */
	private String prodname = "";

	/** 已选中的库存，以stockid为键 */
	private HashMap<String, PriceInfoVO> checkedMap = new HashMap<String, PriceInfoVO>();

	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView mHeadText = (TextView) findViewById(R.id.head_title);
		mHeadText.setText("产品库存");

		findViewById(R.id.id_confirm).setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.id_stock_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		// 初始化adapter
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// Cleared on open, so leaving with back hands over an empty list, and only confirm fills
		// it.
		SPApplication.priceInfoVOs.clear();
		houseid = getIntent().getStringExtra("houseid");

		queryGoodsInfoTask();
		EditText customSearchText_ET = (EditText) findViewById(R.id.id_custom_searchText);
		customSearchText_ET
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Search restarts at page 1 so the success callback replaces mList rather
						// than appending to it. Returning false leaves the editor's default
						// handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							prodname = v.getText().toString();
							page = 1;
							queryGoodsInfoTask();
						}
						return false;
					}
				});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.id_confirm:
			// Items are added in HashMap iteration order, not in list order.
			for (PriceInfoVO pInfoVO : checkedMap.values()) {
				SPApplication.priceInfoVOs.add(pInfoVO);
			}

			finish();
			break;
		case R.id.navBack:
			finish();
			break;
		}
	}

	/**
	 * 下拉刷新和上拉加载接口
	 * 
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Refresh resets to page 1 and queries after a 2000 ms delay.
			page = 1;
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				public void run() {
					queryGoodsInfoTask();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// The page is advanced before the request. doFail steps it back, so a failed load-more
			// leaves page at the last page loaded.
			page++;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					queryGoodsInfoTask();
				}
			}, 2000);
		}
	}

	/**
	 * 查询商品
	 */
	private void queryGoodsInfoTask() {
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this,
				"正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		// storeid starts as "" and nothing here assigns it, so the parameter is never sent.
		if (null != storeid && !storeid.equals("")) {
			params.put("storeid", storeid);
		}
		params.put("houseid", houseid);
		if (!prodname.equals("")) {
			params.put("prodname", prodname);
		}

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token,
				BeauticianCommand.QUERY_PURSHLIST_DETAIL, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						waitDialog.dismiss();
						TypeToken<List<PriceInfoVO>> toKen = new TypeToken<List<PriceInfoVO>>() {
						};
						// 刷新
						mListView.stopRefresh();
						// 加载
						mListView.stopLoadMore();
						// Load-more is re-enabled, then turned off when a page comes back short.
						// With rows 10, a reply of 7 items disables it. A reply of exactly 10
						// keeps it on, and a following empty page turns it off.
						mListView.setPullLoadEnable(true);
						List<PriceInfoVO> stockInfoVOs = new Gson().fromJson(
								result, toKen.getType());
						if (null != stockInfoVOs
								&& stockInfoVOs.size() < rows) {
							// 关闭上拉加载功能
							mListView.setPullLoadEnable(false);
						}
						// Page 1 replaces the list contents; any later page is appended.
						if (page == 1) {
							// 当前是第一页，清空数据
							if (mList != null && mList.size() != 0) {
								mList.clear();
							}
						}
						if (null != stockInfoVOs) {
							mList.addAll(stockInfoVOs);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String result) {
						waitDialog.dismiss();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (page > 1) {
							page--;
						}
					}
				});

	}

	/**
	 * 库存数据适配器
	 * 
	 */
	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {

		public MyAdapter(Context context, List<PriceInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView,ViewHolder holder) {
			final PriceInfoVO vo = (PriceInfoVO) this.getItem(position);

			TextView productName = (TextView) holder.getView(R.id.id_price_name);
			final TextView price = (TextView) holder.getView(R.id.id_price_price);
			productName.setTextColor(context.getResources().getColor(
					R.color.textcolor_black));
			productName.setText(vo.name);

			// With no current stock count the field is blank; otherwise it shows the count
			// followed by the unit name, or by nothing when the unit is missing.
			if(null==vo.curstocknum){
				price.setText("");
			}else{
				price.setText(vo.curstocknum+" "+(vo.unitname!=null?vo.unitname:""));
			}
			
			final CheckedTextView check = (CheckedTextView) holder.getView(R.id.id_price_item);
			// The checked state is recomputed from checkedMap on each bind because row views are
			// recycled and would otherwise keep another item's state.
			if (null == checkedMap.get(vo.stockid)) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckedTextView check = ((CheckedTextView) v
							.findViewById(R.id.id_price_item));
					// The map entry and the checkbox are flipped together, so the map stays the
					// source the next bind reads from.
					if (null == checkedMap.get((vo.stockid))) {
						checkedMap.put(vo.stockid, vo);
					} else {
						checkedMap.remove(vo.stockid);
					}
					check.toggle();
				}
			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_goods_info;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choosestock;
	}
}
