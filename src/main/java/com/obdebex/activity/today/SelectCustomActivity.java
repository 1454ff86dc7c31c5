/*
 * Loads a customer list grouped by pinyin initial from the server, shows it in an
 * ExpandableListView whose groups are kept expanded, and filters it locally as the user types.
 * execAsynQueryInfoTask posts the current filter fields and, on success, refills both mList, the
 * list handed to the adapter, and mBackList, which keeps the last server result so typing can
 * rebuild mList without another request. Managers and reception get a filter window whose choice
 * sets the filter fields and reloads. Beauty and consultant roles get a two-tab radio group whose
 * checked tab is sent as isappoint. A footer shows the customer count after each load or filter.
 */
package com.obdebex.activity.today;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.adapter.InviteCustomListAdapter;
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
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCustomActivity extends BaseActivity {
	
	private LinearLayout parent;
	/**
	 * Created on the first filter tap and then reused, so its click listener is registered only
	 * once.
	 */
	private FilterListWindow mWindow = null;
	/**
	 * Set only for manager or reception roles, which are also the only roles whose filter button
	 * gets a click listener.
	 */
	private String storeid;
	
	private EditText searchText;
	
	private ExpandableListView mListView;
	private TextView sumText;
	private SwipeRefreshLayout refreshLayout;
	private RadioGroup mRadioGroup;
	private RadioButton leftButton;
	private RadioButton rightButton;
	/**
	 * 0 for the left tab, 1 for the right; sent as isappoint only for beauty or consultant roles.
	 */
	private int tab;
	
	//生日客户   预约客户查询
	public static String SENDTIME;
	private String name ="";
	/**
	 * These four are sent in every query, and nothing in this class assigns them after this.
	 */
	private String queryBirthdate="";
	private String queryLose="";
	private String queryNew="";
	private String queryArrear="";
	/**
	 * Replaced by the filter window callback in showWindow.
	 */
	private String beautician = "";
	private String adviser ="";
	private String salesstatus ="";
	public List<CustomGroup> mList = new ArrayList<>();
	/**
	 * Holds the full last server result; mList is rebuilt from it on every text change.
	 */
	public List<CustomGroup> mBackList = new ArrayList<>();
	private InviteCustomListAdapter mAdapter;
	/**
	 * Stays "0" unless init sets "1" for consultants or "2" for beauty roles.
	 */
	public String num = "0";
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		SENDTIME = getIntent().getStringExtra("sendtime");
		parent = (LinearLayout) findViewById(R.id.id_parent);
		
		if(AppUtil.isManager() || AppUtil.isReception()) {
			storeid = AppContext.getContext().getUserVO().storeid;
			
			//筛选
			TextView moreView = (TextView) findViewById(R.id.head_more);
			
			moreView.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
			// setCompoundDrawables draws with the drawable's own bounds, so without this call the
			// icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moreView.setCompoundDrawables(drawable, null, null, null);
			moreView.setOnClickListener(this);
		}
		findViewById(R.id.navBack).setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText("客户");
		
		//顾客列表
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_custom_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		// Pull-to-refresh waits 2000 ms before reloading; both query callbacks stop the spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						execAsynQueryInfoTask();
					}
				}, 2000l);
			}
		});
		
		mListView = (ExpandableListView) findViewById(R.id.id_custom_expandableListView);
		
		//添加footerView
		LinearLayout footerLayout = new LinearLayout(this);
		footerLayout.setGravity(Gravity.CENTER);
		sumText = new TextView(this);
		sumText.setText("");
		sumText.setTextSize(18);
		sumText.setPadding(16, 16, 16, 16);
		sumText.setTextColor(getResources().getColor(R.color.dominanthue));
		footerLayout.addView(sumText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Passing false makes the footer unselectable; it only holds the count text.
		mListView.addFooterView(footerLayout, null, false);
		
		// A "req" extra equal to 1 selects the three-argument adapter constructor; a missing extra
		// defaults to 0 and uses the two-argument one.
		if (getIntent().getIntExtra("req", 0) ==1) {
			mAdapter = new InviteCustomListAdapter(this, mList, 1);
		}else {
			mAdapter = new InviteCustomListAdapter(this, mList);
		}
				
		mListView.setAdapter(mAdapter);
		// 滚动情况监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动情况改变
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Picasso picasso = Picasso.with(SelectCustomActivity.this);
				// Image requests tagged with this activity are paused only while the list flings
				// and resume when it is idle or dragged by touch.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(SelectCustomActivity.this);
				} else {
					picasso.pauseTag(SelectCustomActivity.this);
				}
			}

			// 当滚动的时候一直调用
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Returning true consumes group clicks, so groups cannot be collapsed by tapping.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		mRadioGroup = (RadioGroup) findViewById(R.id.id_custom_radioGroup);
		leftButton = (RadioButton) findViewById(R.id.id_custom_radio_left);
		rightButton = (RadioButton) findViewById(R.id.id_custom_radio_right);
		if(AppUtil.isBeauty() || AppUtil.isConsultant()){
			
			// Each tab switch stores the tab and reloads at once. The refresh listener it
			// registers behaves like the one set earlier.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == leftButton.getId()){
						tab = 0;
						execAsynQueryInfoTask();
						refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										execAsynQueryInfoTask();
									}
								}, 2000l);
							}
						});
						
					}else if(checkedId == rightButton.getId()){
						tab = 1;
						execAsynQueryInfoTask();
						refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										execAsynQueryInfoTask();
									}
								}, 2000l);
							}
						});
					}
				}
			});
			
			// Checking the left button fires the listener above, so for these roles a tab-0 query
			// starts here as well as the one at the end of init.
			leftButton.setChecked(true);
			findViewById(R.id.head_title).setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.VISIBLE);
			
			// Consultant is tested first, so a user who is both gets the consultant label and "1".
			if(AppUtil.isConsultant()){
				rightButton.setText("非指定客");
				num = "1";
			}else if(AppUtil.isBeauty()){
				rightButton.setText("服务客");
				num = "2";
			}
		}
		
		searchText = (EditText) findViewById(R.id.id_custom_searchText);
		searchText.addTextChangedListener(new MyTextWatcher());
		
		/**
		 * 初始化数据
		 */
		execAsynQueryInfoTask();
		
	}
	
	private class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// 得到输入框里的内容
			name = s.toString().trim();
			mList.clear();
			if (!StringUtil.isBlank(name)) {
				for (CustomGroup groupVO : mBackList) {
					if (groupVO.pinyin.indexOf(name) != -1 || groupVO.pinyin.toLowerCase().indexOf(name) != -1) {// 首先根据拼音筛选数据
						mList.add(groupVO);
						// 拼音分组命中后整组加入，继续检查其余分组
						continue;
					} else {// 根据 编号，名称筛选
						// A fresh group holds the matches, so the group objects in mBackList keep
						// all their customers.
						CustomGroup tempVO = new CustomGroup();
						tempVO.pinyin = groupVO.pinyin;
						tempVO.list = new ArrayList<CustomInfoVO>();
						for (CustomInfoVO itemVO : groupVO.list) {
							if (itemVO.name.indexOf(name) != -1 || itemVO.accountno.indexOf(name) != -1) {
								tempVO.list.add(itemVO);
							}
						}
						if (tempVO.list.size() != 0) {
							mList.add(tempVO);
						}
					}
				}
			}else{
				mList.addAll(mBackList);
			}
			// Every group is expanded again after the refresh, because groups cannot be collapsed
			// by tapping.
			mAdapter.notifyDataSetChanged();
			if (mAdapter != null || mList != null) {
				int groupCount = mAdapter.getGroupCount();
				for (int i=0; i<groupCount; i++) {
					mListView.expandGroup(i);
				}
			}
			//统计顾客数量
			int count = 0;
			for (CustomGroup pojo : mList) {
				count += pojo.list.size();
			}
			sumText.setText(count+"位客户");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}//end MyTextWatcher
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_custom;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.head_more:
			showWindow();
			break;
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new FilterListWindow(this, storeid, null);
			mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
				@Override
				public void onClick(String beautician, String adviser,
						String salesstatus, String where) {
					// Stores the three chosen filters and reloads with them.
					SelectCustomActivity.this.beautician = beautician;
					SelectCustomActivity.this.adviser = adviser;
					SelectCustomActivity.this.salesstatus = salesstatus;
					execAsynQueryInfoTask();
				}
			});
		}
		// Anchored on the root layout at offset 0,0.
		mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}
	
	
	/**
	 * 从服务器查询顾客列表
	 */
	private void execAsynQueryInfoTask() {
		// Builds the request body from the current filter fields. isappoint is added only for
		// beauty or consultant roles.
		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("queryBirthdate", queryBirthdate);
		datamap.put("queryLose", queryLose);
		datamap.put("queryNew", queryNew);
		datamap.put("queryArrear", queryArrear);
		datamap.put("beautician", beautician);
		datamap.put("adviser", adviser);
		datamap.put("salesstatus",salesstatus);
		if(AppUtil.isBeauty() || AppUtil.isConsultant()){
			datamap.put("isappoint",tab);
		}
		
		// 登录令牌
		String token = AppContext.getContext().getToken();
		// Touching outside the dialog does not close it; both callbacks dismiss it.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, datamap, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String jsonStr) {
				loading.dismiss();
				refreshLayout.setRefreshing(false);
				// A TypeToken is needed so Gson keeps the List<CustomGroup> element type, which a
				// plain class literal would lose.
				Type listType = new TypeToken<List<CustomGroup>>() {
				}.getType();
				// Gson returns null for empty input, and then both lists are left empty.
				List<CustomGroup> list = new Gson().fromJson(jsonStr, listType);
				if (list != null) {
					list.size();
				}
				// Both lists are refilled from the same result. Search text still in the box is
				// not applied again until it changes.
				if (mList.size() > 0 || mBackList.size() > 0) {
					mList.clear();
					mBackList.clear();
				}
				if (list != null) {
					mList.addAll(list);
					mBackList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				if (mAdapter != null || mList != null) {
					int groupCount = mAdapter.getGroupCount();
					for (int i=0; i<groupCount; i++) {
						mListView.expandGroup(i);
					}
				}
				
				// The index view is rebuilt from the adapter on every load. Touching a letter
				// selects the group at that letter's position in getAssort().
				AssortView assortView = (AssortView)findViewById(R.id.assort);
				assortView.setAssort(mAdapter.getAssort());
		        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                    @Override
                    public void onTouchAssortUP() {
                    }

                    @Override
                    public void onTouchAssortListener(String str) {
                        int index = mAdapter.getAssort().indexOf(str);
                        if (index != -1) {
                            mListView.setSelectedGroup(index);
                        }

                    }
		        });
				//统计顾客数量
				sumText.setText(mAdapter.getAllChildrenCount()+"位客户");
				
			}
			@Override
			public void doFail(String error) {
				// On failure both lists keep their previous contents.
				loading.dismiss();
				refreshLayout.setRefreshing(false);
			}
		});
	}
}
