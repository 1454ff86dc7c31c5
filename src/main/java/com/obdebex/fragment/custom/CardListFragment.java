/*
 * Lists a customer's cards, fetched in onCreateView by custid and an optional status, and opens a
 * detail screen when a row is tapped. The whole list is fetched again when that screen returns
 * result code 6161. Each reply replaces mList entirely, and the adapter reads mList directly.
 * GoodsListFragment reuses all of this unchanged.
 */
package com.obdebex.fragment.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.custom.CardDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.card.CardInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户卡项列表：参数custid，status（购买记录按状态查询，为空时查全部）；点击进入卡项明细
 */
public class CardListFragment extends Fragment {
	private View mView;
	private String custid;
	private String status;
	private MyAdapter mAdapter;
	private List<CardInfoVO> mList = new ArrayList<CardInfoVO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_custom_card_list, container, false);
		// Without arguments, custid and status stay null and the request is still sent.
		if (getArguments() != null) {
			custid = getArguments().getString("custid");
			status = getArguments().getString("status");
		}
		ListView listView = (ListView) mView.findViewById(R.id.id_card_listView);
		listView.setEmptyView(mView.findViewById(R.id.id_nothing));
		mAdapter = new MyAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		queryCardListTask();
		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any returning request with code 6161 triggers a
		// reload. The detail screen itself is started with request code 6160.
		super.onActivityResult(requestCode, resultCode, data);
		// 卡项作废或延期后刷新
		if (resultCode == 6161) {
			queryCardListTask();
		}
	}

	private void queryCardListTask() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("custid", custid);
		// status is added only when given, so a null status asks for all records.
		if (status != null) {
			dataMap.put("status", status);
		}
		HttpClientBase.postAsyn(getActivity(), AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_CARD_LIST, dataMap,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<CardInfoVO> list = new Gson().fromJson(result, new TypeToken<List<CardInfoVO>>() {
						}.getType());
						// Each reply replaces the whole list; a null parse result leaves it empty
						// and the empty view shows.
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					// Failures are ignored, and whatever list was shown stays.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private class MyAdapter extends SimpleBaseAdapter<CardInfoVO> {

		public MyAdapter(Context context, List<CardInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_custom_card;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final CardInfoVO vo = (CardInfoVO) getItem(position);
			((TextView) holder.getView(R.id.id_card_name)).setText(vo.name);
			((TextView) holder.getView(R.id.id_card_type)).setText(vo.type);
			((TextView) holder.getView(R.id.id_card_date)).setText(vo.startdate);
			// 有次数的卡显示剩余次数，否则显示购买金额
			((TextView) holder.getView(R.id.id_card_left)).setText(StringUtil.isBlank(vo.lefttimes)
					? vo.buyamount + "元" : "剩余" + vo.lefttimes + "次");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen gets the row's detailid, name and goodstype, plus this
					// fragment's custid and status.
					Intent intent = new Intent(getActivity(), CardDetailActivity.class);
					intent.putExtra("detailid", vo.detailid);
					intent.putExtra("custid", custid);
					intent.putExtra("status", status);
					intent.putExtra("title", vo.name);
					intent.putExtra(CardDetailActivity.CARD_TYPE, vo.goodstype);
					// Started from the fragment rather than the activity, so the result reaches
					// this fragment's onActivityResult.
					startActivityForResult(intent, 6160);
				}
			});
			return convertView;
		}
	}
}
