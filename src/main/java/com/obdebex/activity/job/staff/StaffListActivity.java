package com.obdebex.activity.job.staff;

import android.content.Context;
import android.content.Intent;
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
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.staff.StaffChildVO;
import com.obdebex.vo.staff.StaffGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个门店（或管理层，queryManager=Y）的员工列表
 */
public class StaffListActivity extends BaseActivity {
	private List<StaffChildVO> mList = new ArrayList<StaffChildVO>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		StoreInfoVO store = (StoreInfoVO) getIntent().getSerializableExtra("vo");
		((TextView) findViewById(R.id.head_title)).setText(store.storename);
		mAdapter = new MyAdapter(this, mList);
		((ListView) findViewById(R.id.id_staff_group_listView)).setAdapter(mAdapter);

		Map<String, Object> map = new HashMap<String, Object>();
		if (store.storeid != null) map.put("storeid", store.storeid);
		if (getIntent().getStringExtra("queryManager") != null) map.put("queryManager", getIntent().getStringExtra("queryManager"));
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STAFF_LIST, map,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<StaffGroupVO> groups = new Gson().fromJson(result, new TypeToken<List<StaffGroupVO>>() {
						}.getType());
						mList.clear();
						if (groups != null) {
							for (StaffGroupVO g : groups) {
								if (g.list != null) mList.addAll(g.list);
							}
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_staff_group_list;
	}

	private class MyAdapter extends SimpleBaseAdapter<StaffChildVO> {
		public MyAdapter(Context context, List<StaffChildVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final StaffChildVO vo = getItem(position);
			((TextView) holder.getView(android.R.id.text1)).setText(vo.beautname);
			((TextView) holder.getView(android.R.id.text2)).setText(vo.positionname);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StaffListActivity.this, StaffInfoActivity.class);
					intent.putExtra("beautid", String.valueOf(vo.beautid));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
