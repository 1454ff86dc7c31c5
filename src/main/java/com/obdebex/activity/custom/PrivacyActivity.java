/*
 * Lists the information-collection categories for one customer and opens PrivacyListActivity for
 * the tapped category. The customer id comes from the "custid" extra and is posted to the server
 * once, from init. The JSON array reply is decoded into chekcList, which the adapter renders by
 * name. Each row's click passes the customer id and the category's id as "cid".
 */
package com.obdebex.activity.custom;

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
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 类名：PrivacyActivity
 *
 * 所在包名： com.obdebex.activity.custom
 *
 * 功能描述：保密信息采集
 *
 *
 */
public class PrivacyActivity extends BaseActivity {
	
	private MyAdapter mAdapter;
	private ListView mListView;

    private String custid;

	/**
	 * Backing list shared with mAdapter. It is only ever appended to, because the request is sent
	 * once per activity.
	 */
	private List<BaseKeyValueInfoVO> chekcList = new ArrayList<BaseKeyValueInfoVO>();
	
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

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("信息采集");
		findViewById(R.id.navBack).setOnClickListener(this);

		if (getIntent() != null) {
			custid = getIntent().getStringExtra("custid");
		}
		
		mListView = (ListView) findViewById(R.id.id_xlistView);
		
		mAdapter = new MyAdapter(this, chekcList);
     	mListView.setAdapter(mAdapter);
		
		getListTask();
		
	}
	
	private void getListTask(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("custid", custid);
		
		HttpClientBase.postAsyn(PrivacyActivity.this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CHECK, map,
		new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String resultString) {

				TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>(){};
				Gson gson = new Gson();
				// A reply that decodes to null leaves the list unchanged but still refreshes the
				// adapter.
				List<BaseKeyValueInfoVO> list = gson.fromJson(resultString, token.getType());

				if (list != null) {
					chekcList.addAll(list);
				}
				
				mAdapter.notifyDataSetChanged();
			}

			// Failures are ignored, so the list stays as it was and no message is shown.
			@Override
			public void doFail(String message){
				
			}
		});
	}
	
	private class MyAdapter extends SimpleBaseAdapter<BaseKeyValueInfoVO> {

		public MyAdapter(Context mContext, List<BaseKeyValueInfoVO> mDatas) {
			super(mContext, mDatas);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder viewHolder) {

			// Final so that the click listener below can read its id when the row is tapped.
			final BaseKeyValueInfoVO vo = (BaseKeyValueInfoVO) getItem(position);
			
			TextView text = (TextView) viewHolder.getView(R.id.window_item_text);
			text.setText(vo.name);
			
			// The listener is reset on every bind, so a recycled row always opens the category it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(PrivacyActivity.this, PrivacyListActivity.class);
					intent.putExtra("custid", custid);
					intent.putExtra("cid", vo.id);
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_filter;
		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_privacy;
	}
}
