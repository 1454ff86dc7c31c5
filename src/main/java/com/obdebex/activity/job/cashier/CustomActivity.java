/*
 * Lists customers grouped under index headings and opens a follow-up screen for the one tapped;
 * the screen is chosen by the required "type" intent extra. mBackList keeps the full server
 * result, while mList, which the adapter shows, holds either that list or the search subset built
 * by MyTextWatcher. execAsynQueryInfoTask loads behind a wait dialog on start, on pull-to-refresh
 * and after a filter change. execAsynQueryInfoTaskForRefresh reloads without a dialog after an
 * init-card screen returns 6181. Every load replaces both lists, expands all groups and rebinds
 * the side index bar.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.adapter.CustomListAdapter;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AssortView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.FilterListWindow;
import com.obdebex.vo.custom.CustomEvent;
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends BaseActivity {

	/**
	 * Values of the "type" extra. Each one selects the screen opened on a customer tap, and
	 * INTENT_TYPE_INIT also changes the header button and the adapter mode.
	 */
	public static final String INTENT_TYPE_USE_CARD = "use_card";
	public static final String INTENT_TYPE_RECHARGE = "recharge";
	public static final String INTENT_TYPE_SALES = "sales";
	public static final String INTENT_TYPE_INIT = "init";
	public static final String INTENT_TYPE_REPAYMENT = "repayment";
	
	/**
	 * Read from the intent in init and compared with equals throughout, so callers must always
	 * supply it.
	 */
	private String type;
	/**
	 * Set only for manager users outside init mode, and passed to the filter window.
	 */
	private String storeid;
	private FilterListWindow mWindow = null;

	/**
	 * Filter values sent with each query; they stay empty until the filter window sets them. name
	 * holds the trimmed search text.
	 */
	private String name = "";
	private String beautician = "";
	private String adviser = "";
	private String salesstatus = "";

	private EditText searchText;
	private ExpandableListView mListView;
	private CustomListAdapter mAdapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * mList is the adapter's live data. mBackList keeps the last full server result so that
	 * searching can rebuild mList from it.
	 */
	public List<CustomGroup> mList = new ArrayList<CustomGroup>();
	public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
	/**
	 * Runs the delayed pull-to-refresh reload. onDestroy clears its pending callbacks.
	 */
	private Handler refreshHandler = new Handler();
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		EventBus.getDefault().register(this);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("客户");
		findViewById(R.id.navBack).setOnClickListener(this);
		// In init mode the header button opens the new-customer screen. Otherwise only managers
		// get the filter button.
		if(type.equals(INTENT_TYPE_INIT)) {
			TextView headMore = (TextView) findViewById(R.id.head_more);
			headMore.setVisibility(View.VISIBLE);
			Drawable drawable = this.getResources().getDrawable(R.drawable.invite_more_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			headMore.setCompoundDrawables(drawable, null, null, null);
			headMore.setOnClickListener(this);
		} else {
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Manager.getId())) {
				storeid = AppContext.getContext().getUserVO().storeid;
				TextView headMore = (TextView) findViewById(R.id.head_more);
				headMore.setVisibility(View.VISIBLE);
				Drawable drawable = this.getResources().getDrawable(R.drawable.custom_filter);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				headMore.setCompoundDrawables(drawable, null, null, null);
				headMore.setOnClickListener(this);
			}
		}
		
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_custom_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The reload starts 2000 ms after the swipe. The spinner keeps turning until the
				// request callback stops it.
				refreshHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						execAsynQueryInfoTask();
					}
				}, 2000);
			}
		});

		mListView = (ExpandableListView) findViewById(R.id.id_custom_expandableListView);
		if(type.equals(INTENT_TYPE_INIT)) {
			mAdapter = new CustomListAdapter(this, mList, false, true);
		} else {
			mAdapter = new CustomListAdapter(this, mList, false, false);
		}
		mListView.setAdapter(mAdapter);
		mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
			
			@Override
			public void onClick(String custid, String name, String personone) {
				Intent intent = new Intent();
				if(type.equals(INTENT_TYPE_USE_CARD)) {
					intent.setClass(CustomActivity.this, UseCardActivity.class);
				} else if(type.equals(INTENT_TYPE_RECHARGE)) {
					intent.setClass(CustomActivity.this, RechargeListActivity.class);
				} else if(type.equals(INTENT_TYPE_SALES)) {
					intent.setClass(CustomActivity.this, SalesActivity.class);
				} else if(type.equals(INTENT_TYPE_INIT)) {
					intent.setClass(CustomActivity.this, InitCardActivity.class);
				} else if(type.equals(INTENT_TYPE_REPAYMENT)) {
					intent.setClass(CustomActivity.this, RepaymentActivity.class);
				}
				intent.putExtra("custid", custid);
				intent.putExtra("name", name);
				// Only init mode waits for a result, using request code 6180, which
				// onActivityResult checks.
				if(type.equals(INTENT_TYPE_INIT)) {
					startActivityForResult(intent, 6180);
				} else {
					startActivity(intent);
				}
			}
			
			@Override
			public void onLongClick(String custid) {
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Picasso picasso = Picasso.with(CustomActivity.this);
				// Picasso loads tagged with this activity pause during a fling and resume when
				// scrolling stops or follows the finger.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {       
					picasso.resumeTag(CustomActivity.this);      
		         } else {       
		        	 picasso.pauseTag(CustomActivity.this);
		         }	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the group click keeps groups from collapsing. Together with the
				// expandGroup loops, this keeps every group open.
				return true;
			}
		});

		searchText = (EditText) findViewById(R.id.id_custom_searchText);
		searchText.addTextChangedListener(new MyTextWatcher());

		execAsynQueryInfoTask();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.navBack:// 返回按钮
			finish();
			break;
		case R.id.head_more:
			if(type.equals(INTENT_TYPE_INIT)) {
				Intent intent = new Intent();
				intent.setClass(this, InitCustomActivity.class);
				startActivityForResult(intent, 6180);
			} else {
				showWindow();
			}
			break;
		}
	}

	private void showWindow() {
		if (mWindow == null) {
			mWindow = new FilterListWindow(this, storeid, null);
			mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {

				@Override
				public void onClick(String beautician, String adviser, String salesstatus, String isoold) {
					CustomActivity.this.beautician = beautician;
					CustomActivity.this.adviser = adviser;
					CustomActivity.this.salesstatus = salesstatus;
					execAsynQueryInfoTask();
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Rebuilds mList from mBackList on every edit. A group is kept whole if its pinyin
			// contains the query as typed or in lower case. Otherwise a new group with the same
			// pinyin takes only the customers whose name or account number contains the query, and
			// groups left empty are dropped. For example, the query "a" keeps group "A" whole
			// because "a" is in its lower-cased pinyin. A blank query restores the full list.
			name = s.toString().trim();
			mList.clear();
			if(!StringUtil.isBlank(name)) {
				for(CustomGroup data : mBackList) {
					if(data.pinyin.indexOf(name) != -1 || data.pinyin.toLowerCase().indexOf(name) != -1) {
						mList.add(data);
						continue;
					} else {
						CustomGroup group = new CustomGroup();
						group.pinyin = data.pinyin;
						group.list = new ArrayList<CustomInfoVO>();
						for(CustomInfoVO custom : data.list) {
							if(custom.name.indexOf(name) != -1 || custom.accountno.indexOf(name) != -1) {
								group.list.add(custom);
							}
						}
						if(group.list.size() != 0) {
							mList.add(group);
						}
					}
				}
			} else {
				mList.addAll(mBackList);
			}

			mAdapter.notifyDataSetChanged();
			if(mAdapter != null || mList != null) {
				// Re-expands every group after each change, since the group count can differ from
				// the previous list.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
			}
		}
	}

	private void execAsynQueryInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautician", beautician);
		params.put("adviser", adviser);
		params.put("salesstatus", salesstatus);
		// Consultants and beauty roles in use-card mode also send isconsume=Y.
		if((AppUtil.isConsultant() || AppUtil.isBeauty()) && type.equals(INTENT_TYPE_USE_CARD)) {
			params.put("isconsume", "Y");
		}
		// 获取token
		String token = AppContext.getContext().getToken();

		// Blocks the screen until the callback dismisses it, on success or on failure.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				
				// The TypeToken lets Gson parse a JSON array into CustomGroup objects. A null
				// result becomes an empty list, so the screen is cleared rather than left with old
				// data.
				Type listType = new TypeToken<List<CustomGroup>>() {}.getType();  
				Gson gson = new Gson();
				List<CustomGroup> list = gson.fromJson(result, listType);
				int size = 0;
				if(list != null) {
					size = list.size();
				} else {
					list = new ArrayList<CustomGroup>();
				}
				refreshLayout.setRefreshing(false);
				// Both lists are replaced with the same group objects, so the full result replaces
				// any search subset even while the search box still holds text.
				if(mList.size() > 0 || mBackList.size() > 0) {
					mList.clear();
					mBackList.clear();
				}
				mList.addAll(list);
				mBackList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if(mAdapter != null || mList != null) {
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					    mListView.expandGroup(i);
					}
				}
				final AssortView assortView = (AssortView) findViewById(R.id.assort);
				// The side bar is rebound on every load. A touched letter's position in getAssort
				// is used as the group to jump to, and letters not found are ignored.
				assortView.setAssort(mAdapter.getAssort());
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

					@Override
					public void onTouchAssortListener(String str) {
						int index = mAdapter.getAssort().indexOf(str);
						if(index != -1) {
							mListView.setSelectedGroup(index);
						}
					}

					@Override
					public void onTouchAssortUP() {
					}
				});
			}
			
			@Override
			public void doFail(String err) {
				// On failure the lists are left as they were and only the spinner is stopped.
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	/**
	 * Same query and list update as execAsynQueryInfoTask, but with no wait dialog, and a failure
	 * is ignored.
	 */
	private void execAsynQueryInfoTaskForRefresh() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautician", beautician);
		params.put("adviser", adviser);
		params.put("salesstatus", salesstatus);
		if((AppUtil.isConsultant() || AppUtil.isBeauty()) && type.equals(INTENT_TYPE_USE_CARD)) {
			params.put("isconsume", "Y");
		}
		// 获取token
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {

				Type listType = new TypeToken<List<CustomGroup>>() {}.getType();  
				Gson gson = new Gson();
				List<CustomGroup> list = gson.fromJson(result, listType);
				int size = 0;
				if(list != null) {
					size = list.size();
				} else {
					list = new ArrayList<CustomGroup>();
				}
				refreshLayout.setRefreshing(false);
				if(mList.size() > 0 || mBackList.size() > 0) {
					mList.clear();
					mBackList.clear();
				}
				mList.addAll(list);
				mBackList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if(mAdapter != null || mList != null) {
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					    mListView.expandGroup(i);
					}
				}
				final AssortView assortView = (AssortView) findViewById(R.id.assort);
				assortView.setAssort(mAdapter.getAssort());
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

					@Override
					public void onTouchAssortListener(String str) {
						int index = mAdapter.getAssort().indexOf(str);
						if(index != -1) {
							mListView.setSelectedGroup(index);
						}
					}

					@Override
					public void onTouchAssortUP() {
					}
				});
			}
			
			@Override
			public void doFail(String err) {
			}
		});
	}

	/**
	 * EventBus calls this on the main thread for each posted CustomEvent while the activity is
	 * registered. It only reads the event's state.
	 */
	public void onEventMainThread(CustomEvent event) {
		event.getState();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the screen started with request code 6180 returns 6181.
		if(requestCode == 6180 && resultCode == 6181) {
			execAsynQueryInfoTaskForRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed refresh so it cannot run after the activity is gone, then ends
		// the event registration made in init.
		refreshHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_beautician_custom;
	}
}
