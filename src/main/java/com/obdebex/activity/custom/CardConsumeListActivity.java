/*
 * Shows the card consumption records for one item, identified by the "detailid" extra, ten per
 * page with pull-to-refresh and load-more. init sets up the list and sends the first request.
 * MyXListViewListener sets the page field before each call to queryCardConsumeListTask, whose
 * callback either replaces the shared list (page 1) or appends to it. Load-more stays enabled only
 * while a full page comes back.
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
import com.obdebex.vo.custom.ConsumeVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耗卡记录
 * 
 */
public class CardConsumeListActivity extends BaseActivity {

	private XListView mListView;
	private MyAdapter mAdapter;
	private MyXListViewListener mListener = new MyXListViewListener();
	/**
	 * Shared by reference with MyAdapter, so it is cleared and filled in place.
	 */
	private List<ConsumeVO> cpostListInfoVos = new ArrayList<ConsumeVO>();
	/**
	 * Page size sent to the server, and also the threshold for deciding whether more pages exist.
	 */
	private int rows = 10;
	/**
	 * 1-based page number for the next request, read when the request map is built.
	 */
	private int page = 1;
	private String detailid;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView)findViewById(R.id.head_title)).setText("耗卡记录");
		findViewById(R.id.navBack).setOnClickListener(this);
		detailid = getIntent().getStringExtra("detailid");
		TextView id_nothing = (TextView) findViewById(R.id.id_nothing);
		mListView = (XListView) findViewById(R.id.id_cost_list_xListView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		mListView.setEmptyView(id_nothing);
		mAdapter = new MyAdapter(CardConsumeListActivity.this, cpostListInfoVos);
		mListView.setAdapter(mAdapter);		
		queryCardConsumeListTask();		
	}	
	
	public void queryCardConsumeListTask() {
		String token = AppContext.getContext().getToken();
		Map<String,Object> map = new HashMap<String,Object>();		
		map.put("page", page + "");
		map.put("rows", rows + "");
		map.put("detailid", detailid);
	
		HttpClientBase.postAsyn(CardConsumeListActivity.this, token,BeauticianCommand.QUERY_CARD_CONSUME_LIST, map,
				new HttpClientBase.ResultCallback(){
			@Override
			public void doSuccess(String str) {
				mListView.setPullLoadEnable(true);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				findViewById(R.id.id_nothing).setVisibility(View.VISIBLE);
				Type type = new TypeToken<List<ConsumeVO>>() {
				}.getType();
				List<ConsumeVO> list = new Gson().fromJson(str, type);
				// A page shorter than rows, or a null parse, means there is no more data. With
				// rows 10, page 2 returning 4 records disables load-more; exactly 10 keeps it on,
				// so the next request may come back empty.
				if (list == null|| (list != null && list.size() < rows)) {
					mListView.setPullLoadEnable(false);
				}
				// Page 1 replaces the list, so a refresh drops earlier pages; later pages are
				// appended after the existing records.
				if (page == 1) {
					cpostListInfoVos.clear();
				}
				if (list != null) {
					cpostListInfoVos.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				
				
			}
			@Override
			public void doFail(String str) {
				// On failure the loaded records stay. The empty view shows only if nothing is
				// loaded, and load-more stays off until a later success turns it back on.
				findViewById(R.id.id_nothing).setVisibility(cpostListInfoVos.isEmpty() ? View.VISIBLE : View.GONE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.navBack:
			finish();
			break;	
			default:			
			break;	
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_consumelist;
	}
	
	
	private class MyAdapter extends SimpleBaseAdapter<ConsumeVO> {
		public MyAdapter(Context context, List<ConsumeVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_purshreport;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			ConsumeVO vo = (ConsumeVO) getItem(position);
			TextView ordno= (TextView) holder.getView(R.id.ordno);
			// Row shows the consumption number, status name, "<quantity>次/<payamount>元" and
			// transaction time, with the right arrow hidden.
			ordno.setText("耗卡单号"+"     "+vo.consumeno);
			TextView titleName= (TextView) holder.getView(R.id.titleName);
			titleName.setText("耗卡次数");
		    TextView name = (TextView) holder.getView(R.id.reason);
		    name.setText(vo.statusname);
		    ImageView imgRight = (ImageView) holder.getView(R.id.img_right);
		    imgRight.setVisibility(View.GONE);
		    TextView name2 = (TextView) holder.getView(R.id.name);
		    name2.setText(vo.quantity+"次"+"/"+vo.payamount+"元");
		   
		    TextView change= (TextView) holder.getView(R.id.change);
		    change.setText(vo.transtime);
			return convertView;
		}
	}
	
	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Back to the first page, so the success callback clears the list before filling it.
			page = 1;
			queryCardConsumeListTask();

		}

		@Override
		public void onLoadMore() {
			// Advanced before the request, so the callback appends the next page.
			page++;
			queryCardConsumeListTask();

		}
	}
}
