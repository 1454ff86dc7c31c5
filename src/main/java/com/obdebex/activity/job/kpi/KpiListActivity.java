/*
 * Fetches the KPI rules and shows them read-only in a list. queryKpiListTask posts with no
 * parameters, replaces mList with the parsed result and refreshes the adapter. Each row shows the
 * item's name, its frequency name, and the pass and fail conditions with their results.
 */
package com.obdebex.activity.job.kpi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.points.KPIInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则:各考评项的频次、达标与未达标的积分
 */
public class KpiListActivity extends BaseActivity {

	/**
	 * Handed to the adapter once; it is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	private List<KPIInfoVO> mList = new ArrayList<KPIInfoVO>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_title)).setText("积分规则");
		findViewById(R.id.navBack).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		queryKpiListTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	/**
	 * Only the back button is handled, and the base class onClick is not called.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}

	private void queryKpiListTask() {
		// This postAsyn overload takes no parameter map.
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_KPI_LIST,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<KPIInfoVO> list = new Gson().fromJson(result, new TypeToken<List<KPIInfoVO>>() {}.getType());
						// A null parse leaves the list empty rather than keeping old rows.
						mList.clear();
						if (list != null)
							mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}

	private class MyAdapter extends SimpleBaseAdapter<KPIInfoVO> {

		public MyAdapter(Context context, List<KPIInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			KPIInfoVO vo = getItem(position);
			((TextView) holder.getView(R.id.id_kpi_name)).setText(vo.name);
			((TextView) holder.getView(R.id.id_kpi_frequency)).setText(vo.frequencyname);
			((TextView) holder.getView(R.id.id_kpi_pass)).setText(vo.condition1 + " " + vo.result1);
			((TextView) holder.getView(R.id.id_kpi_nopass)).setText(vo.condition2 + " " + vo.result2);
			// Returns the row it was handed, with its fields filled through the holder.
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_kpi_list;
		}
	}
}
