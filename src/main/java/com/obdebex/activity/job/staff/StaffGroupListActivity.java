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
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.staff.GroupListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组：选择一个美容组，把组的查询条件返回员工列表
 */
public class StaffGroupListActivity extends BaseActivity {
	private List<GroupListVo> mList = new ArrayList<GroupListVo>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("分组");
		mAdapter = new MyAdapter(this, mList);
		((ListView) findViewById(R.id.id_staff_group_listView)).setAdapter(mAdapter);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_GROUP, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				List<GroupListVo> list = new Gson().fromJson(result, new TypeToken<List<GroupListVo>>() {
				}.getType());
				mList.clear();
				if (list != null) mList.addAll(list);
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

	private class MyAdapter extends SimpleBaseAdapter<GroupListVo> {
		public MyAdapter(Context context, List<GroupListVo> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_1;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final GroupListVo vo = getItem(position);
			((TextView) holder.getView(android.R.id.text1)).setText(vo.groupname);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra(StaffActivity.INTENT_KEY, "groupid");
					data.putExtra(StaffActivity.INTENT_VALUE, vo.groupid);
					data.putExtra("groupname", vo.groupname);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			return convertView;
		}
	}
}
