package com.obdebex.activity.job.toker;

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
import com.obdebex.vo.toker.RedpacketInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包拓客：活动列表，点击查看活动详情，新增进入空白活动
 */
public class TokerRedpacketActivity extends BaseActivity {

	private List<RedpacketInfoVO> mList = new ArrayList<RedpacketInfoVO>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("红包拓客");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.head_more).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.id_listView);
		listView.setEmptyView(findViewById(R.id.id_nothing));
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情返回后刷新（新增或修改后）
		queryListTask();
	}

	private void queryListTask() {
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_REDPACKET_LIST,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<RedpacketInfoVO> list = new Gson().fromJson(result, new TypeToken<List<RedpacketInfoVO>>() {
						}.getType());
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String errMsg) {
					}
				});
	}

	private void gotoInfo(String id) {
		Intent intent = new Intent(this, RedpacketInfoActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			gotoInfo(null);
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_toker_redpacket;
	}

	private class MyAdapter extends SimpleBaseAdapter<RedpacketInfoVO> {

		public MyAdapter(Context context, List<RedpacketInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final RedpacketInfoVO vo = getItem(position);
			((TextView) holder.getView(android.R.id.text1)).setText(vo.name);
			((TextView) holder.getView(android.R.id.text2)).setText(vo.startdate + " 至 " + vo.enddate);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoInfo(vo.id);
				}
			});
			return convertView;
		}
	}
}
