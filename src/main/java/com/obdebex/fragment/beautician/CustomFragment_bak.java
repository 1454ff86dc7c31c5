/*
 * Shows a customer list in expandable groups that always stay open. The list is loaded from the
 * server using filter flags from the fragment arguments, the chosen store, choices from the filter
 * window and, for beauty staff and consultants, a two-tab radio switch. Each result is stored
 * twice: mList is what the adapter shows, and mBackList is the full copy that the search box
 * filters locally without a new request. Which controls appear depends on the user's role as
 * reported by AppUtil and AppContext. The fragment is registered on EventBus from onCreateView
 * until onDestroy, and CustomEvent arrives in onEventMainThread.
 */
package com.obdebex.fragment.beautician;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.adapter.CustomListAdapter;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AssortView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.FilterListWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.custom.CustomEvent;
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFragment_bak extends Fragment implements OnClickListener{

	/**
	 * Root of the inflated layout. Every view lookup in init and in the request callbacks goes
	 * through it.
	 */
	private View mView;
	private TextView sumText,storenameText;
	/**
	 * Built on the first head_more click with the storeid current at that time, then reused for
	 * every later click.
	 */
	private FilterListWindow mWindow = null;
	private SwipeRefreshLayout refreshLayout;
	
	private RadioGroup mRadioGroup;
	private RadioButton leftButton,rightButton;
	/**
	 * Set to 0 by the left radio and 1 by the right radio. It is sent as isappoint only for beauty
	 * and consultant users.
	 */
	private int tab;
	
	/**
	 * Null until it is filled from the user's own stores in init or by queryStoreTask. onClick
	 * uses the null check to decide whether the stores must be fetched first.
	 */
	private List<BaseKeyValueInfoVO> storeList;
	
	public static final String QUERY_YES = "Y";
	public static final String QUERY_NO = "N";
	
	// 生日查询标识
	private String queryBirthdate = "",queryLose = "",queryNew = "",queryArrear = "";
	// 客户姓名或帐号
	private String name = "";
	
	private ExpandableListView mListView;
	private CustomListAdapter mAdapter;
	private EditText searchText;
	
	private String beautician = "";
	private String adviser = "";
	private String salesstatus = "";
	
	/**
	 * Passed to the adapter at construction. It is cleared and refilled in place, followed by
	 * notifyDataSetChanged, and is never reassigned.
	 */
	public List<CustomGroup> mList = new ArrayList<CustomGroup>();
	
	/**
	 * Full last server result. The search watcher rebuilds mList from it.
	 */
	public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
	
	
	/**
	 * An empty value means no storeid parameter is sent, so the query is not limited to one store.
	 */
	private String storeid = "";
	private int rows = 10;
	private int page = 1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_custom_bak, container, false);
		// EventBus throws if the same subscriber registers twice, and onCreateView can run again
		// for this instance while it is still registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// When arguments are present, birthdateType and loseType must be in them, because init
		// calls equals on those values. Without arguments, all four flags stay empty strings.
		if(getArguments() != null){
			queryBirthdate = this.getArguments().getString("birthdateType");
			queryLose = this.getArguments().getString("loseType");
			queryNew = this.getArguments().getString("newType");
			queryArrear = this.getArguments().getString("arrearType");
		}
		
		
		init();
		

		return mView;
	}

	private void init() {

		// The user's own store is the default. Master and finance users may replace it just below.
		storeid = AppContext.getContext().getUserVO().storeid;
		
		if (AppUtil.isManager()||AppUtil.isReception()){
			TextView moreBtn = (TextView) mView.findViewById(R.id.head_more);
			moreBtn.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
			// setCompoundDrawables draws nothing useful unless bounds are set, so the bounds are
			// taken from the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			moreBtn.setCompoundDrawables(drawable, null, null, null); 
			moreBtn.setOnClickListener(this);
		}
		// Master or finance users get the store chooser. For the Amaldar user type with stores,
		// the first store is preselected. Otherwise the all-stores label is shown with an empty
		// storeid.
		if(AppUtil.isMaster()||AppContext.getContext().getUserType().equals(AppConst.UserType.Finance.getId())){
			
			((LinearLayout) mView.findViewById(R.id.id_custom_choosestore_layout)).setVisibility(View.VISIBLE);
			storenameText = (TextView) mView.findViewById(R.id.id_custom_choosestore);
			((LinearLayout) mView.findViewById(R.id.id_custom_choosestore_layout)).setOnClickListener(this);
			
			SPApplication mApplication = AppContext.getContext();
			if(AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())){
				if(mApplication.getUserVO().storeList != null && mApplication.getUserVO().storeList.size() > 0){
					// This list has no all-stores entry, unlike the one built by queryStoreTask.
					// Because it is non-null, the chooser opens directly without a fetch.
					storeList = new ArrayList<BaseKeyValueInfoVO>();
					for(StoreInfoVO data : mApplication.getUserVO().storeList){
						BaseKeyValueInfoVO ss = new BaseKeyValueInfoVO();
						ss.id = data.storeid;
						ss.name = data.storename;
						storeList.add(ss);
					}
					storenameText.setText(storeList.get(0).name);
					storeid = storeList.get(0).id;
				}else{
					storenameText.setText("全部门店");
					storeid = "";
				}
			}else{
				storenameText.setText("全部门店");
				storeid = "";
			}
			
		}
		
		// The birthday flag is checked first, so it wins over the lose flag. With only the new or
		// arrear flags set, the default title is shown and the back button is hidden.
		if(queryBirthdate.equals(QUERY_YES)){
			((TextView) mView.findViewById(R.id.head_title)).setText("客户生日");
			mView.findViewById(R.id.navBack).setOnClickListener(this);
		}else if(queryLose.equals(QUERY_YES)){
			((TextView) mView.findViewById(R.id.head_title)).setText("失客预警");
			mView.findViewById(R.id.navBack).setOnClickListener(this);
		}else{
			((TextView) mView.findViewById(R.id.head_title)).setText("客户");
			mView.findViewById(R.id.navBack).setVisibility(View.GONE);
		}
		
		//下拉刷新
		refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_custom_refresh);
		refreshLayout.setColorSchemeResources(R.color.blue);
		// Each pull waits 2000 ms and then queries. Both request callbacks stop the spinner.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 每次刷新时，延时两秒再执行网络请求
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						execAsynQueryInfoTask();
					}
				}, 2000);
			}
		});
		
		
		//分组条目
		mListView = (ExpandableListView) mView.findViewById(R.id.id_custom_expandableListView);
		
		// The footer holds sumText, the customer count. It is added with isSelectable false, so
		// tapping it does nothing.
		LinearLayout footer = new LinearLayout(getActivity());
		footer.setGravity(Gravity.CENTER);
		sumText = new TextView(getActivity());
		
		sumText.setText("");	
		
		sumText.setTextSize(18f);
		sumText.setPadding(16,16,16,16);
		sumText.setTextColor(getResources().getColor(R.color.dominanthue));
		footer.addView(sumText, -2, -2);
		mListView.addFooterView(footer,null,false);
		
		mAdapter = new CustomListAdapter(getActivity(), mList, true, false);

		mAdapter = new CustomListAdapter(getActivity(),mList,true,false);
		// Only custId is passed to the detail screen. The name and account arguments are not used.
		mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
			@Override
			public void onClick(String custId, String name, String accountno) {

				Intent intent = new Intent(getActivity(),CustomDetailActivity.class);
				intent.putExtra("custid", custId);
				startActivity(intent);
			}
			@Override
			public void onLongClick(String custId) {
			}
		});
		mListView.setAdapter(mAdapter);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				Picasso picasso = Picasso.with(getActivity());
				// Image loads are paused only while the list is flinging. The tag is the activity,
				// so only requests tagged with it are affected.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(getActivity());
				} else {
					picasso.pauseTag(getActivity());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	    
		 /**
		  * 分组始终展开，点击不折叠
		  */
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			// Returning true consumes the click, so a group never collapses. Together with
			// expandGroup after each load, this keeps every group open.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,int groupPosition, long id) {
				return true;
			}
		});
		
	   // These roles get a two-tab radio switch in place of the title. Consultants also get the
	   // filter button and a different label on the right tab.
	   if(AppUtil.isBeauty() || AppUtil.isConsultant()){
		   
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.id_custom_radioGroup);
			leftButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_left);		
			rightButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_right);
			
			if(AppUtil.isConsultant()){
				rightButton.setText("非指定客");
				
				TextView moreBtn = (TextView) mView.findViewById(R.id.head_more);
				moreBtn.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				moreBtn.setCompoundDrawables(drawable, null, null, null); 
				moreBtn.setOnClickListener(this);
			}
			
			/**
			 * 当顾问和美容师进来的时候    进来分两个界面来初始化
			 */
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Each tab change queries at once and installs a refresh listener that queries
					// after 2000 ms. The query reads tab at run time, so it always uses the
					// current tab.
					if (checkedId == leftButton.getId()) {
						tab = 0;
						
						 execAsynQueryInfoTask();
							//下拉刷新
							refreshLayout.setOnRefreshListener(new OnRefreshListener() {
								@Override
								public void onRefresh() {
									// 每次刷新时，延时两秒再执行网络请求
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											execAsynQueryInfoTask();
										}
									}, 2000);
								}
							});
					} else if (checkedId == rightButton.getId()) {
						tab = 1;
						
						execAsynQueryInfoTask();
						//下拉刷新
						refreshLayout.setOnRefreshListener(new OnRefreshListener() {
							@Override
							public void onRefresh() {
								// 每次刷新时，延时两秒再执行网络请求
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										execAsynQueryInfoTask();
									}
								}, 2000);
							}
						});
					} 
				}
			});
			
			// Checking the button after the listener is set fires onCheckedChanged, which runs a
			// query with tab 0.
			leftButton.setChecked(true);
			mView.findViewById(R.id.head_title).setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.VISIBLE);
	   }
		
		
		searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);
		// Typing filters the already-loaded data locally and does not send a request.
		searchText.addTextChangedListener(new MyTextWatcher());
		
	   execAsynQueryInfoTask();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.navBack:
			getActivity().finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		case R.id.id_custom_choosestore_layout:
			// The first click fetches stores and then opens the dialog. Later clicks reuse the
			// cached list.
			if(storeList == null){
				queryStoreTask();
			}else{
				storeChooseItem();
			}
			break;
		}
	}
	
	/**
	 * 查询门店列表
	 */
	private void queryStoreTask() {
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STORE_FORCHOOSE, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {}.getType();
						List<BaseKeyValueInfoVO> mList = new Gson().fromJson(result, type);
						//添加全部
						BaseKeyValueInfoVO entity = new BaseKeyValueInfoVO();
						entity.id = "";
						entity.name = "全部门店";
						storeList = new ArrayList<BaseKeyValueInfoVO>();
						storeList.add(entity);
						if(mList != null){
							for(BaseKeyValueInfoVO data : mList){
								storeList.add(data);
							}
						}
						storeChooseItem();
					}
					@Override
					public void doFail(String msg) {
						AppToast.show("查询门店失败" + msg);
					} 
		});
	}
	
	
	private void storeChooseItem(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Each row uses the platform's single-line layout and sets text1 to the store name.
		SimpleBaseAdapter<BaseKeyValueInfoVO> mAdapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(),storeList) {
			@Override
			public View getItemView(int position, View convertView, SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder holder) {

				BaseKeyValueInfoVO mVO = getItem(position);

				TextView text1 = (TextView) holder.getView(android.R.id.text1);
				text1.setText(mVO.name);

				return convertView;
			}

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		};
		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// which indexes storeList directly, because the dialog adapter was built on that
				// same list.
				storeid = storeList.get(which).id;
				storenameText.setText(storeList.get(which).name);
				execAsynQueryInfoTask();

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	private void showWindow() {
		if (mWindow == null) {
			// The window's callback stores the three filter values and queries again. The values
			// persist for every later query, including refreshes and tab changes.
			mWindow = new FilterListWindow(getActivity(), storeid, null);
			mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {

				@Override
				public void onClick(String beauticianid, String adviserid,String salesstatus,String str) {

					CustomFragment_bak.this.beautician = beauticianid;
					CustomFragment_bak.this.adviser = adviserid;
					CustomFragment_bak.this.salesstatus = salesstatus;
					// 查询
					execAsynQueryInfoTask();
				}
			});
		}
		mWindow.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
	}

	
	
	private void execAsynQueryInfoTask() {
		
		// Filters that are not set are sent as empty strings. storeid is added only when it is
		// non-empty.
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		
		bodyParams.put("queryBirthdate", this.queryBirthdate);
		bodyParams.put("queryLose", this.queryLose);
		bodyParams.put("queryNew", this.queryNew);
		bodyParams.put("queryArrear", this.queryArrear);
    	bodyParams.put("beautician", beautician);
    	bodyParams.put("adviser", adviser);
    	bodyParams.put("salesstatus", salesstatus);
    	// For example, a consultant on the right tab sends isappoint 1. Other roles never send the
    	// key.
    	if(AppUtil.isBeauty() || AppUtil.isConsultant()){
    		bodyParams.put("isappoint", tab);
    	}
		if (storeid != null && !storeid.equals("")) {
			bodyParams.put("storeid", storeid);
		}
		
    	String token = AppContext.getContext().getToken();
		
		// A wait dialog that cannot be dismissed by touching outside is shown for each request.
		// Both callbacks close it.
		final WaitDialog dialog = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_CUSTOM_LIST, bodyParams, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
				Type type = new TypeToken<List<CustomGroup>>() {}.getType();
				List<CustomGroup> mList = new Gson().fromJson(result, type);
				
				if(mList != null) {
					mList.size();
				}
				// Both lists are cleared and refilled from the same result. After a load, mList
				// and mBackList hold the same groups, and text already in the search box is not
				// applied again until it changes.
				if (CustomFragment_bak.this.mList.size() > 0 || CustomFragment_bak.this.mBackList.size() > 0) {
					CustomFragment_bak.this.mList.clear();
					CustomFragment_bak.this.mBackList.clear();
				}
				if (mList != null) {
					CustomFragment_bak.this.mList.addAll(mList);
				}
				if (mList != null) {
					CustomFragment_bak.this.mBackList.addAll(mList);
				}
				mAdapter.notifyDataSetChanged();	
				
				// Every group is expanded after new data arrives, because group clicks are
				// consumed and cannot open a group.
				if (CustomFragment_bak.this.mAdapter != null || CustomFragment_bak.this.mList != null) {
					for (int i = 0; i < CustomFragment_bak.this.mAdapter.getGroupCount(); i++) {
						CustomFragment_bak.this.mListView.expandGroup(i);
					}
				}
				
				// The index side bar gets its letters from the adapter. A touched letter's index
				// in getAssort is used as the group position, and -1 (letter absent) is ignored.
				AssortView assortView = (AssortView) mView.findViewById(R.id.assort);
				assortView.setAssort(CustomFragment_bak.this.mAdapter.getAssort());
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
					@Override
					public void onTouchAssortUP() {
					}

					@Override
					public void onTouchAssortListener(String str) {
						int position = CustomFragment_bak.this.mAdapter.getAssort().indexOf(str);
						if (position != -1) {
							mListView.setSelectedGroup(position);
						}
					}
				});
				// The footer count is the adapter's total number of children across all groups.
				sumText.setText(CustomFragment_bak.this.mAdapter.getAllChildrenCount()+"位客户");
				
				
			}
			@Override
			public void doFail(String msg) {
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	
	/**
	 * EventBus delivers posted CustomEvent objects here on the main thread. State 1 sets the
	 * static flag, which is shared by every CustomListAdapter, and then redraws the list.
	 */
	public void onEventMainThread(CustomEvent event) {
		if(event.getState() == 1){
			CustomListAdapter.flag = 1;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the guarded register in onCreateView, so the fragment stops receiving events
		// once destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	private class MyTextWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// The text is trimmed before matching, so "  li " is matched as "li". Blank text
			// restores the full list below.
			name = s.toString().trim();
			
			CustomFragment_bak.this.mList.clear();
			
			if(!StringUtil.isBlank(name)){
				for (CustomGroup vo : mBackList) {

					// A group is kept whole when its pinyin, as stored or lowercased, contains the
					// text. For example, pinyin "L" matches text "l" after lowercasing. Otherwise
					// a copy of the group is built holding only customers whose name or accountno
					// contains the text, and it is dropped if empty.
					if(vo.pinyin.indexOf(name) != -1 || vo.pinyin.toLowerCase().indexOf(name) != -1){
						
						CustomFragment_bak.this.mList.add(vo);
						continue;
					}
					
					CustomGroup mCustomGroup = new CustomGroup();
					mCustomGroup.pinyin = vo.pinyin;
					mCustomGroup.list = new ArrayList<CustomInfoVO>();	
					for(CustomInfoVO mVO : vo.list){
						
						if (mVO.name.indexOf(name) != -1 || mVO.accountno.indexOf(name) != -1) {
							mCustomGroup.list.add(mVO);
							continue;
						}
					}
					
					if(mCustomGroup.list.size() != 0){
						CustomFragment_bak.this.mList.add(mCustomGroup);
					}
					
				}
			}else{
				
				// Blank text restores every group from the backup.
				CustomFragment_bak.this.mList.addAll(mBackList);
			}
			
			mAdapter.notifyDataSetChanged();
			
			if (CustomFragment_bak.this.mAdapter != null || CustomFragment_bak.this.mList != null) {
				for (int i = 0; i < CustomFragment_bak.this.mAdapter.getGroupCount(); i++) {
					CustomFragment_bak.this.mListView.expandGroup(i);
				}
			}
			// The count is recomputed from the filtered mList. For example, groups of 3 and 1
			// customers show 4 followed by the count suffix.
			int count = 0;
			for(CustomGroup data : mList){
				count += data.list.size();
			}
			sumText.setText(count+"位客户");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}

	}
}
