package com.obdebex.activity.job.target;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obdebex.vo.target.TargetListInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目标列表:点击查看目标,长按删除,右上角添加目标
 */
public class TargetListActivity extends BaseActivity {

	private List<TargetListInfoVO> mList = new ArrayList<TargetListInfoVO>();
	private MyAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_title)).setText("目标");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView more = (TextView) findViewById(R.id.head_more);
		more.setText("添加");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加或删除后回到本页都重新加载
		queryTargetListTask();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:// 添加目标
			Intent intent = new Intent(this, TargetActivity.class);
			intent.putExtra("operate", 0);
			intent.putExtra("title", "添加目标");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void queryTargetListTask() {
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_TARGET_LIST,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						TypeToken<List<TargetListInfoVO>> token = new TypeToken<List<TargetListInfoVO>>() {};
						List<TargetListInfoVO> list = new Gson().fromJson(result, token.getType());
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

	private void deleteTargetTask(String tid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tid", tid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.DELETE_TARGET, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						queryTargetListTask();
					}

					@Override
					public void doFail(String msg) {
					}
				});
	}

	private class MyAdapter extends SimpleBaseAdapter<TargetListInfoVO> {

		public MyAdapter(Context context, List<TargetListInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final TargetListInfoVO vo = getItem(position);
			((TextView) holder.getView(R.id.id_target_name)).setText(vo.targetname);
			((TextView) holder.getView(R.id.id_target_date)).setText(vo.startdate + " 至 " + vo.enddate);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TargetActivity.class);
					intent.putExtra("tid", vo.tid);
					intent.putExtra("operate", 2);
					intent.putExtra("title", "查看目标");
					startActivity(intent);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(context).setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								deleteTargetTask(vo.tid);
							}
						}
					}).create().show();
					return true;
				}
			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_target_list;
		}
	}
}
