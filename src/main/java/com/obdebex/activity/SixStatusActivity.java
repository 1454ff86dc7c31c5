/*
 * Shows the list of sales-status entries fetched once from the server, and opens a customer list
 * filtered by the tapped status. init attaches the adapter to stateList and calls getListTask.
 * getListTask's callback appends the parsed entries to that same list and refreshes the adapter.
 * Each row's icon is looked up by a resource name built from the status id.
 */
package com.obdebex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户六期状态
 */
public class SixStatusActivity extends BaseActivity {
	
	private ListView mListView;
	private MyAdapter mAdapter;
	
	/**
	 * Shared with the adapter and filled only by the success callback.
	 */
	private List<BaseKeyValueInfoVO> stateList = new ArrayList<BaseKeyValueInfoVO>();

	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		((TextView) findViewById(R.id.head_title)).setText("六期状态");
		findViewById(R.id.navBack).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.id_xlistView);
		mAdapter = new MyAdapter(this, stateList);
		mListView.setAdapter(mAdapter);
		getListTask();
		
	}
	
	/**
	 * Posts without parameters and appends the reply rather than replacing, so it relies on
	 * running once from init. A failure leaves the list empty.
	 */
	private void getListTask(){
		
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback() {
					public void doSuccess(String result) {
						TypeToken<List<BaseKeyValueInfoVO>> type = new TypeToken<List<BaseKeyValueInfoVO>>(){};
						List<BaseKeyValueInfoVO> list = new Gson().fromJson(result,type.getType());
						stateList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String result) {

					}

				});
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
	
	private class MyAdapter extends SimpleBaseAdapter<BaseKeyValueInfoVO>{

		public MyAdapter(Context context, List<BaseKeyValueInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_filter;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final BaseKeyValueInfoVO vo = (BaseKeyValueInfoVO) getItem(position);
			TextView typeText = (TextView)holder.getView(R.id.window_item_text);
			typeText.setText(vo.name);
			// 按状态 id 查找对应的图标资源
			int resId = getResources().getIdentifier(
					"six_status_"+vo.id.toLowerCase(), 
					"drawable", 
					getPackageName());
			// getIdentifier returns 0 when no drawable has that name. The icon is then cleared, so
			// a recycled row does not keep another status's icon.
			if (resId != 0) {
				Drawable drawable = getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				typeText.setCompoundDrawables(drawable, null, null, null);
			} else {
				typeText.setCompoundDrawables(null, null, null, null);
			}
			// Rebound on every bind, so the extras carry this row's status id as the value for the
			// salesstatus key.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SixStatusActivity.this, CustomListActivity.class);
					intent.putExtra("key", "salesstatus");
					intent.putExtra("value", vo.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_six_status;
	}

}
