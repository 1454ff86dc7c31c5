/*
 * Shows the logged-in user's stores in a list whose row behaviour depends on the "source" intent
 * extra. init fills the shared mList from the store list cached on AppContext's user object and
 * hands it to MyAdapter. The adapter and queryStoreTask work on that same list instance, so a
 * reload clears and refills it and then notifies the adapter. In mode "0" each row opens
 * QueryAllCustomActivity for its store; otherwise a modify button opens CreateStoreActivity for a
 * result, and a 7112 result reloads the stores from the server.
 */
package com.obdebex.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.custom.QueryAllCustomActivity;
import com.obdebex.activity.job.store.CreateStoreActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表
 * 
 */
public class StoreListActivity extends BaseActivity {

	private XListView mListView;
	private MyAdapter mAdapter;
	private MyXListViewListener mListener = new MyXListViewListener();
	/**
	 * Backing list shared by reference with MyAdapter; it must be changed in place, never
	 * reassigned, or the adapter keeps showing the old list.
	 */
	private List<StoreInfoVO> mList = new ArrayList<StoreInfoVO>();

	 /**
	  * Row mode from the "source" extra; "0" is used when the bundle or the extra is absent, and
	  * any other value selects modify-button mode.
	  */
	 private String source="0";
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("门店");
		mListView = (XListView) findViewById(R.id.id_xlistView);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		Bundle b = getIntent().getExtras();

		source = b==null||b.getString("source")==null?"0":b.getString("source");

		if(source.equals("0")){//工作
		}
		// Both pull gestures are turned off, so the first content comes from the cached user data
		// below rather than from a request.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		//初始化门店
		List<StoreInfoVO> list= AppContext.getContext().getUserVO().storeList;
		// Fills mList after the adapter was attached; the adapter sees the stores because it holds
		// this same list.
		mList.addAll(list);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.navBack:
			finish();
		
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_xlistview;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// 7111 is the request code the modify button passes to startActivityForResult; only
			// result code 7112 triggers a reload, and any other result leaves the list unchanged.
			case 7111://创建门店
				switch (resultCode){
					case 7112:
						queryStoreTask();
						break;
				}
				break;
		}
	}

	/**
	 * 查询门店
	 */
	private void queryStoreTask(){
		String token = AppContext.getContext().getToken();
		// Posts QUERY_STORE with only the session token. On success the JSON array replaces
		// mList's content in place and the adapter is notified; both outcomes stop the refresh
		// indicator.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STORE,new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String result) {
				Type type = new TypeToken<List<StoreInfoVO>>() {
				}.getType();
				List<StoreInfoVO> list = new Gson().fromJson(result, type);
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}

			@Override
			public void doFail(String result) {
				mListView.stopRefresh();
			}
		});
	}


	
	private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO> {
		public MyAdapter(Context context, List<StoreInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_store;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final StoreInfoVO vo = (StoreInfoVO) getItem(position);

			TextView nameTv= (TextView) holder.getView(R.id.window_item_store_name);
			TextView typeTv= (TextView) holder.getView(R.id.window_item_store_type);

			// Mode "0" shows the more button linking to this store's customers. Any other mode
			// shows the modify button, which passes the whole StoreInfoVO to CreateStoreActivity
			// and waits for its result.
			if(source.equals("0")){
				ImageView moreBtn = (ImageView) holder.getView(R.id.window_item_store_more);
				moreBtn.setVisibility(View.VISIBLE);
				moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent();
						i.putExtra("storeid",vo.storeid);
						i.setClass(StoreListActivity.this,QueryAllCustomActivity.class);
						startActivity(i);
					}
				});
			}else{
				ImageView modifyBtn = (ImageView) holder.getView(R.id.window_item_store_modify);
				modifyBtn.setVisibility(View.VISIBLE);
				modifyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(StoreListActivity.this,CreateStoreActivity.class);
						i.putExtra("vo",vo);
						startActivityForResult(i,7111);
					}
				});
			}


			nameTv.setText(vo.storename);
			String type = vo.type;
			String typeStr="";
			// Maps the store type code to a label: DMLX02 head store, DMLX03 branch, DMLX04
			// franchise; any other code leaves the label empty.
			switch (type){
				case "DMLX02":typeStr="总店";break;
				case "DMLX03":typeStr="分店";break;
				case "DMLX04":typeStr="加盟店";break;
			}
			typeTv.setText(typeStr);

			// Tapping the whole row opens the store's customer list in mode "0"; in other modes
			// the tap does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(source.equals("0")) {//工作

					Intent i=new Intent();
					i.putExtra("storeid",vo.storeid);
					i.setClass(StoreListActivity.this,QueryAllCustomActivity.class);
					startActivity(i);

					}
				}
			});
			return convertView;
		}
	}

	/**
	 * onRefresh reloads the stores through queryStoreTask; there is no paging here, so load-more
	 * does nothing.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			queryStoreTask();
		}
		@Override
		public void onLoadMore() {
		}
	}
	
}
