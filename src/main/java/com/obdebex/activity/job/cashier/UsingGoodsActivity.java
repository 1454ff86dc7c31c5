/*
 * Shows a paged list of goods issue or return orders and opens the add or detail screen for them.
 * The radio group sets type, the pull listeners move page, and every change goes through
 * queryUsingGoodsList. That method sends rows, page and type, then replaces or appends to mList
 * depending on whether page is 1. The "+" menu starts the add screen with flag "0" or "1", and a
 * 10051 result reloads from page 1. Tapping a row opens the same screen in detail mode.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.obdebex.vo.bill.UsingGoodsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领用单：领用/退领列表，右上角新增领用单或退领单
 */
public class UsingGoodsActivity extends BaseActivity {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Page size sent to the server, and also the threshold for deciding that no more pages remain.
	 */
	private int rows = 20;
	/**
	 * One-based page number. It is reset to 1 on a type change, on refresh, and after a 10051
	 * result.
	 */
	private int page = 1;
	private String type = "0";// 0 领用 1 退领
	private List<UsingGoodsInfoVO> mList = new ArrayList<UsingGoodsInfoVO>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.head_title)).setText("领用单");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView headMore = (TextView) findViewById(R.id.head_more);
		headMore.setVisibility(View.VISIBLE);
		headMore.setOnClickListener(this);
		headMore.setText("+");

		final RadioButton firstButton = (RadioButton) findViewById(R.id.id_radio_first);
		((RadioGroup) findViewById(R.id.id_radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first radio button means issue ("0"); any other checked button means return
				// ("1").
				type = checkedId == firstButton.getId() ? "0" : "1";
				page = 1;
				queryUsingGoodsList();
			}
		});

		mListView = (XListView) findViewById(R.id.id_xlistView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				queryUsingGoodsList();
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before querying, so the result is appended because page is
				// no longer 1.
				page++;
				queryUsingGoodsList();
			}
		});
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		queryUsingGoodsList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				new AlertDialog.Builder(this).setItems(new String[]{"添加领用单", "添加退领单"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UsingGoodsActivity.this, AddGoodsActivity.class);
						intent.putExtra("title", which == 0 ? "添加领用单" : "添加退领单");
						// The dialog index is sent as the flag, "0" or "1", matching the type
						// codes used for the list.
						intent.putExtra("flag", String.valueOf(which));
						// 保存成功返回10051
						startActivityForResult(intent, 10050);
					}
				}).create().show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with result 10051 triggers a reload; requestCode is not checked.
		if (resultCode == 10051) {
			page = 1;
			queryUsingGoodsList();
		}
	}

	/**
	 * 查询领用单列表
	 */
	private void queryUsingGoodsList() {
		// Load-more is switched on before each request and switched off again in the callback when
		// the page comes back short or the request fails.
		mListView.setPullLoadEnable(true);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		params.put("type", type);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_GOODS_LIST, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String json) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						List<UsingGoodsInfoVO> list = new Gson().fromJson(json, new TypeToken<List<UsingGoodsInfoVO>>() {
						}.getType());
						// A page shorter than rows, such as 12 of 20, or a null parse marks the
						// last page, so pull-to-load is turned off.
						if (list == null || list.size() < rows) {
							mListView.setPullLoadEnable(false);
						}
						// Page 1 replaces the list; later pages append to it.
						if (page == 1) {
							mList.clear();
						}
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(false);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_xlistview;
	}

	private class MyAdapter extends SimpleBaseAdapter<UsingGoodsInfoVO> {

		public MyAdapter(Context context, List<UsingGoodsInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View view, ViewHolder holder) {
			final UsingGoodsInfoVO infoVO = getItem(position);
			((TextView) holder.getView(R.id.id_using_goods_title)).setText(type.equals("0") ? "领用单号" : "退领单号");
			((TextView) holder.getView(R.id.id_using_goods_orderno)).setText(infoVO.receiveno);
			((TextView) holder.getView(R.id.id_using_goods_typename)).setText(infoVO.statusname);
			((TextView) holder.getView(R.id.id_using_goods_orderdate)).setText(infoVO.orderdate);
			// The label and the detail flag ("2" or "3") follow the tab selected at bind time, not
			// a field of the item.
			final String viewFlag = type.equals("0") ? "2" : "3";// 2 领用详情 3 退领详情
			// The listener is set on every bind, so a recycled row view always opens the order it
			// currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddGoodsActivity.class);
					intent.putExtra("orderid", infoVO.orderid);
					intent.putExtra("title", viewFlag.equals("2") ? "领用单详情" : "退领单详情");
					intent.putExtra("flag", viewFlag);
					intent.putExtra("dismount", infoVO.disamount);
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_using_goods;
		}
	}
}
