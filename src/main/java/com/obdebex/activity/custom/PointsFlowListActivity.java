/*
 * Shows a paged list of one customer's points changes, fetched from the server ten rows at a time.
 * Pull-to-refresh resets page to 1 and load-more increments it, and both call queryPointsFlowTask.
 * That method posts custid, page and rows, then merges the JSON array reply into mList, which the
 * adapter renders. A page 1 reply replaces the list, and later pages are appended. Each row shows
 * the time, the remark and the signed points, with its icon and colour chosen by the operate
 * field.
 */
package com.obdebex.activity.custom;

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
import com.obdebex.vo.points.PointsflowInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：PointsFlowListActivity
 * <p/>
 * 所在包名： com.obdebex.activity.custom
 * <p/>
 * 功能描述： 积分明细
 * <p/>
 */
public class PointsFlowListActivity extends BaseActivity {

	private XListView mListView;
	private MyAdapter mAdapter;

	/**
	 * Customer id from the "custid" extra. It stays empty when the extra is missing.
	 */
	private String id = "";
	/**
	 * Page size sent to the server, and also the threshold for deciding that no further pages
	 * exist.
	 */
	private int rows = 10;
	private int page = 1;

	private MyXListViewListener mListener = new MyXListViewListener();
	/**
	 * Shared with mAdapter, so every change must be followed by notifyDataSetChanged.
	 */
	private List<PointsflowInfoVO> mList = new ArrayList<PointsflowInfoVO>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		if (getIntent().getStringExtra("custid") != null) {
			id = getIntent().getStringExtra("custid");
		}

		((TextView) findViewById(R.id.head_title)).setText("积分明细");
		findViewById(R.id.navBack).setOnClickListener(this);

		TextView id_nothing = (TextView) findViewById(R.id.id_nothing);

		mListView = (XListView) findViewById(R.id.id_cost_list_xListView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		
		// Shows the placeholder text while mList is empty.
		mListView.setEmptyView(id_nothing);

		mAdapter = new MyAdapter(PointsFlowListActivity.this, mList);

		mListView.setAdapter(mAdapter);

		queryPointsFlowTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:

			finish();
			break;

		default:
			break;
		}
	}

	// 获取积分明细流水
	private void queryPointsFlowTask() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("custid", id);
		map.put("page", page);
		map.put("rows", rows);

		HttpClientBase.postAsyn(PointsFlowListActivity.this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_CUSTOMPOINTSFLOW_LIST, map, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String resultString) {

						// Load-more is re-enabled first and switched off below if this reply looks
						// like the last page.
						mListView.setPullLoadEnable(true);
						mListView.stopRefresh();
						mListView.stopLoadMore();

						TypeToken<List<PointsflowInfoVO>> token = new TypeToken<List<PointsflowInfoVO>>() {
						};
						Gson gson = new Gson();
						List<PointsflowInfoVO> list = gson.fromJson(resultString, token.getType());

						// A short page marks the end. With rows 10, a reply of 4 items on page 3
						// disables load-more, while a full reply of 10 keeps it enabled.
						if (null == list || (null != list && list.size() < rows)) {
							mListView.setPullLoadEnable(false);
						}

						// The list is cleared only when the reply arrives, so a refresh keeps the
						// old rows visible until new data is ready.
						if (page == 1) {
							mList.clear();
						}

						if (list != null) {
							mList.addAll(list);
						}

						mAdapter.notifyDataSetChanged();

					}

					@Override
					public void doFail(String message) {

						mListView.stopRefresh();
						mListView.stopLoadMore();
						// After a failure the user can still pull to refresh, which resets page to
						// 1.
						mListView.setPullLoadEnable(false);
					}
				});
	}

	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			page = 1;
			queryPointsFlowTask();

		}

		@Override
		public void onLoadMore() {
			page++;
			queryPointsFlowTask();

		}
	}

	private class MyAdapter extends SimpleBaseAdapter<PointsflowInfoVO> {

		public MyAdapter(Context mContext, List<PointsflowInfoVO> mDatas) {
			super(mContext, mDatas);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder viewHolder) {

			final PointsflowInfoVO item = (PointsflowInfoVO) getItem(position);

			ImageView type = (ImageView) viewHolder.getView(R.id.item_cost_list_type);// 状态
			TextView name = (TextView) viewHolder.getView(R.id.item_cost_list_name);// 时间
			TextView amount = (TextView) viewHolder.getView(R.id.item_cost_list_amount);// 备注信息
			TextView examStatus = (TextView) viewHolder.getView(R.id.item_cost_list_examstatus);// 积分

			amount.setTextColor(getResources().getColor(R.color.textcolor_black));

			// operate 0 is shown as an addition ("+" in brown), and any other value as a deduction
			// ("-" in blue). For example, operate 1 with points 20 shows "-20".
			if (item.operate == 0) {
				type.setImageResource(R.drawable.sign_out_ic);
				examStatus.setTextColor(getResources().getColor(R.color.file_brown));
			} else {
				type.setImageResource(R.drawable.sign_in_ic);
				examStatus.setTextColor(getResources().getColor(R.color.blue));
			}

			name.setText(item.flowtimeStr);

			amount.setText(item.remark);

			examStatus.setText((item.operate == 0) ? "+" + item.points : "-" + item.points);

			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stocklog_list;
		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_cost_detail_list;
	}

}
