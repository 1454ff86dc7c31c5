/*
 * Shows a paged list of leave records fetched from the server, and lets the user delete one by
 * long-pressing it. Pull-down refresh and pull-up load both go through queryLeavelList, which
 * posts the current page and rows values. On success it either replaces mList (page 1) or appends
 * to it, then notifies the adapter. page is shared state: refresh and delete reset it to 1, and
 * load-more increments it before querying.
 */
package com.obdebex.activity.job.sign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.obdebex.vo.signin.SigninInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @Description 请假记录
* 
* @see LeaveListActivity
*/
public class LeaveListActivity extends BaseActivity {
	/**
	 * Page size sent as the rows parameter; a reply shorter than this marks the last page and
	 * turns load-more off.
	 */
	private int rows = 10;//每页显示的条数
	/**
	 * One-based page number sent to the server; page 1 means the list is replaced rather than
	 * appended.
	 */
	private int page = 1;//当前第的页数
	private MyAdapter mAdapter;
	private XListView mListView;
	private MyXListViewListener mListener = new MyXListViewListener();
	/**
	 * Backing list shared with mAdapter, so it is changed in place and never reassigned; the
	 * adapter shows changes after notifyDataSetChanged.
	 */
	private List<SigninInfoVO> mList = new ArrayList<SigninInfoVO>();
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		 ((TextView) findViewById(R.id.head_title)).setText("请假记录");
		final TextView emptyView = (TextView) findViewById(R.id.id_nothing);
		mListView = (XListView) findViewById(R.id.id_leave_listview);
		//是否上拉加载，此处设置为true
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		//设置监听数据对象
		mListView.setXListViewListener(mListener);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// The list shows this text view instead of rows while mList is empty.
		mListView.setEmptyView(emptyView);
		//获取值
		queryLeavelList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navBack) {
			finish();
		}
	}
	
	/**
	 * @return void
	 * @Description: 长按调用的对话框
	 */
	private void chooseItem(final String kid) {
		// Index 0 is delete; index 1 or dismissing the dialog only closes it.
		new AlertDialog.Builder(this).setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == 0) {
					//点击第一个
					deleteLeavelTask(kid);
				}
			}
		}).create().show();
	}
	/**
	 * @return void
	 * @Description:删除记录的异步请求
	 */
	private void deleteLeavelTask(final String kid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", kid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.DEL_LEAVE, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String message) {
				// After a successful delete, the list reloads from the first page so the removed
				// row disappears and paging restarts.
				page = 1;
				queryLeavelList();
			}
			@Override
			public void doFail(String message) {
			}
		});
	}
	/**
	 * @return void
	 * @Description:查询出的列表信息
	 */
	private void queryLeavelList() {
		//是否上拉加载，此处设置为true
		mListView.setPullLoadEnable(true);
		Map<String, Object> map = new HashMap<String, Object>();
		// Both values are sent as strings, for example rows=10 and page=3 after two load-more
		// calls.
		map.put("rows", String.valueOf(rows));
		map.put("page", String.valueOf(page));
		
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_LEAVE_LIST, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String message) {
				// Both spinners are stopped first because this one callback serves refresh,
				// load-more and the first load alike.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				TypeToken<List<SigninInfoVO>> token = new TypeToken<List<SigninInfoVO>>() {
				};
				Gson gSon = new Gson();
				List<SigninInfoVO> lst = gSon.fromJson(message, token.getType());
				// Example: with rows 10, a reply of 7 items, or null, is treated as the last page,
				// and pull-up loading is disabled until the next query turns it back on.
				if (lst == null || (lst != null && lst.size() < rows)) {
					// 没有获取到数据后,则不再滚动
					mListView.setPullLoadEnable(false);
				}
				// Only page 1 clears the old rows, so refreshes and post-delete reloads replace
				// the list while later pages append to it.
				if (page == 1 && mList != null && mList.size() != 0) {
					mList.clear();
				}
				if (lst != null) {
					mList.addAll(lst);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String message) {
				mListView.stopRefresh();// 慢着,发生了异常情况,关闭滚动
				mListView.stopLoadMore();
				// Load-more stays off after a failure until the next query re-enables it; page
				// keeps any increment made by onLoadMore.
				mListView.setPullLoadEnable(false);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_leave_list;
	}
	
	// ------------------------------------数据适配器----------------------------------------
	private class MyAdapter extends SimpleBaseAdapter<SigninInfoVO> {
		public MyAdapter(Context context, List<SigninInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_replacegoods_info;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			// Each row shows leave time and site. The long-press listener is set again on every
			// call, so a recycled view carries the sid of its current position.
			final SigninInfoVO item = (SigninInfoVO) getItem(position);
			TextView createTime = (TextView) holder.getView(R.id.item_replace_list_name);
			TextView amount = (TextView) holder.getView(R.id.item_replace_list_amount);
			TextView remark = (TextView) holder.getView(R.id.item_replace_list_remark);
			TextView examstatus = (TextView) holder.getView(R.id.item_cost_list_examstatus);
			// 右箭头的视图隐藏
			holder.getView(R.id.item_cost_list_right).setVisibility(View.GONE);
			createTime.setText(item.leavetime);
			amount.setText(item.site);
			// 填充完数据后,设置长按监听
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chooseItem(item.sid);
					return true;
				}
			});
			return convertView;
		}
	}

	// ---------------------------------上拉刷新加载更多---------------------------------
	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			page = 1;
			queryLeavelList();
		}
		// ----------------上拉加载更多----------------
		@Override
		public void onLoadMore() {
			// page is advanced before querying, so the success callback appends the next block to
			// mList.
			page++;
			queryLeavelList();
		}
	}
}
