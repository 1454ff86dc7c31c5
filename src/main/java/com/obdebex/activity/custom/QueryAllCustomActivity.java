/*
 * Shows the store's customers as an expandable list grouped by pinyin initial, loaded from the
 * server, narrowed by a filter window and searched on the device. Each server query goes through
 * execAsynQueryInfoTask, which refills two lists: mList, which the adapter displays, and
 * mBackList, the last full result that the search rebuilds mList from. The filter window, the
 * pull-to-refresh gesture and a successful delete all end by calling the same query again. The
 * activity registers with EventBus in init and unregisters in onDestroy, so CustomEvent posts
 * reach it only while it exists.
 */
package com.obdebex.activity.custom;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.adapter.CustomListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryAllCustomActivity extends BaseActivity {

	/**
	 * Built on the first showWindow call and reused after that, so the window keeps its state
	 * between openings.
	 */
	private FilterListWindow mWindow = null;

	/** 查询开关：N－不启用 */
	public static final String QUERY_NO = "N";

	/** 门店编号 */
	private String storeid;
	/** 美容师编号 */
	private String beautician = "";
	/** 顾问编号 */
	private String adviser = "";
	/** 销售状态编号 */
	private String salesstatus = "";

	/** 数据源 */
	public List<CustomGroup> mList = new ArrayList<CustomGroup>();
	/**
	 * Holds the last server result untouched by searching; the search watcher rebuilds mList from
	 * it, so it must be refilled every time mList is reloaded from the server.
	 */
	public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
	/** 数据适配器 */
	private CustomListAdapter mAdapter;
	/** 搜索输入框 */
	private EditText searchText;
	/** 搜索关键字 */
	private String name = "";
	/** 选项卡 */
	private int tab;

	// 显示【0位】
	private TextView sumText;

	/**
	 * Its spinner is stopped in both the success and failure callbacks of the list query.
	 */
	private SwipeRefreshLayout refreshLayout;
	private ExpandableListView mListView;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_allcustom_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The EventBus registration must be matched by the unregister in onDestroy.
		super.init(savedInstanceState);
		EventBus.getDefault().register(this);

		// Master users take the store from the "storeid" intent extra, which may be null; a null
		// store means no storeid is sent and the filter window never opens. Other users use the
		// logged-in user's store.
		if (AppUtil.isMaster()) {
			Bundle bundle = this.getIntent().getExtras();
			this.storeid = bundle.getString("storeid") != null ? bundle.getString("storeid") : null;
		} else {
			this.storeid = AppContext.getContext().getUserVO().storeid;
		}

		TextView headMore = (TextView) this.findViewById(R.id.head_more);
		headMore.setVisibility(View.VISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set to its intrinsic minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		headMore.setCompoundDrawables(img, null, null, null);
		headMore.setOnClickListener(this);
		TextView headTitle = (TextView) this.findViewById(R.id.head_title);
		headTitle.setText("客户");

		this.findViewById(R.id.navBack).setOnClickListener(this);

		/** 下拉刷新 */
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.id_allcustom_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload starts 2000 ms after the pull, and the spinner keeps turning until
				// the query callback stops it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						execAsynQueryInfoTask();
					}

				}, 2000);
			}

		});

		/** 数据展示 */
		mListView = (ExpandableListView) this.findViewById(R.id.id_allcustom_expandableListView);
		// The footer holds sumText, the customer count, and is added as not selectable.
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		sumText = new TextView(this);
		sumText.setText("");
		sumText.setTextSize(18);
		sumText.setPadding(16, 16, 16, 16);
		sumText.setTextColor(this.getResources().getColor(R.color.dominanthue));
		ll.addView(sumText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mListView.addFooterView(ll, null, false);
		// The adapter wraps mList itself, so changing mList and then calling notifyDataSetChanged
		// is enough to redraw.
		mAdapter = new CustomListAdapter(this, mList,true,false);
		mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
			@Override
			public void onClick(String custid, String name, String accountno) {
				Intent intent = new Intent(QueryAllCustomActivity.this, CustomDetailActivity.class);
				intent.putExtra("custid", custid);
				startActivity(intent);
			}
			@Override
			public void onLongClick(final String custid) {
				// Only master and manager roles get the delete dialog; for other roles a long
				// press does nothing.
				if (AppUtil.isMaster() || AppUtil.isManager()) {
					chooseItem(custid);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// 快速滑动时暂停加载图片
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Picasso picasso = Picasso.with(AppContext.getContext());
				// Requests tagged with this listener object resume when the list is idle or being
				// dragged and pause during a fling.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(this);
				} else {
					picasso.pauseTag(this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// 禁止点击分组折叠
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed.
				return true;
			}
		});

		/** 搜索框 */
		searchText = (EditText) this.findViewById(R.id.id_custom_searchText);
		// Searching filters the loaded data on the device and sends no request.
		searchText.addTextChangedListener(new MyTextWatcher());

		//申请危险权限
		getPersimmions();
		//查询信息
		execAsynQueryInfoTask();

	}
	/**
	 * 删除提示框
	 */
	private void chooseItem(final String custid) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is "删除" (delete); item 1, "取消" (cancel), only closes the dialog.
						switch (which) {
							case 0:
								// Click delete action
								deleteCustomTask(custid);
								break;
								default:
								break;
						}
					}

				}).create();
		alertDialog.show();
	}
	/**
	 * 删除客户
	 */
	private void deleteCustomTask(final String custid) {
		Map<String,Object> map = new HashMap<>();
		map.put("custid",custid);
		// On success the whole list is queried again so the deleted customer disappears; on
		// failure nothing changes.
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.DELETE_CUSTOM,map, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {
				//查询信息
				execAsynQueryInfoTask();
			}

			@Override
			public void doFail(String msg) {
			}
		});
	}

	/**
	 * 显示筛选窗口
	 */
	private void showWindow() {
		String storeid = this.storeid;
		// Without a store id the filter window is not shown.
		if (storeid != null) {
			if (mWindow == null) {
				// The store id is captured once, when the window is first built.
				mWindow = new FilterListWindow(this, storeid,null);
				mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
							@Override
							public void onClick(String beautician,
									String adviser, String salesstatus,
									String hobby) {
								QueryAllCustomActivity.this.beautician = beautician;
								QueryAllCustomActivity.this.adviser = adviser;
								QueryAllCustomActivity.this.salesstatus = salesstatus;
								//查询信息
								execAsynQueryInfoTask();
							}
						});
			}
			// A freshly inflated layout serves only as the anchor token for showing the window at
			// 0,0.
			View mView = LayoutInflater.from(this).inflate(R.layout.activity_allcustom_list, null);
			mWindow.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * 搜索客户。 1、加载提示框 2、生成请求参数（Map） 3、提交请求给服务器 4、获得请求响应的内容，解析JSON数据给客户列表，刷新界面 5、关闭等待提示框
	 */
	private void execAsynQueryInfoTask() {
		// 2、生成请求参数（Map）
		Map<String, Object> map = new HashMap<String, Object>();
		// The four query switches are always "N"; the filter ids are empty strings until the
		// filter window sets them.
		map.put("queryBirthdate", QUERY_NO);
		map.put("queryLose", QUERY_NO);
		map.put("queryNew", QUERY_NO);
		map.put("queryArrear", QUERY_NO);
		map.put("beautician", beautician);
		map.put("adviser", adviser);
		map.put("salesstatus", salesstatus);
		// Only masters send a store id, and only when it is not null.
		if (AppUtil.isMaster()) {
			if (this.storeid != null) {
				map.put("storeid", this.storeid);
			}
		}
		// isappoint carries tab and is sent only for beauty or consultant roles.
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			map.put("isappoint", tab);
		}
		// 3、提交请求给服务器
		String token = AppContext.getContext().getToken();
		// Touching outside does not close the wait dialog; both callbacks dismiss it.
		final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				waitDialog.dismiss();
				refreshLayout.setRefreshing(false);
				// 4、获得请求响应的内容，解析JSON数据给客户列表，刷新界面
				TypeToken<List<CustomGroup>> token = new TypeToken<List<CustomGroup>>() {
				};
				// Gson reads a JSON array of groups; a null result leaves both lists empty after
				// the clear below.
				List<CustomGroup> datas = new Gson().fromJson(result, token.getType());
				if(datas != null){
					//客户总数
					int count = datas.size();
				}
				// Both lists are cleared together so that after the refill they hold the same
				// group objects.
				if(mList.size() > 0 || mBackList.size() > 0) {
					mList.clear();
					mBackList.clear();
				}
				if (datas != null) {
					mList.addAll(datas);
					//备份数据源
					mBackList.addAll(datas);
				}
				mAdapter.notifyDataSetChanged();
				if (mAdapter != null || mList != null) {
					// Every group is expanded after a reload, because group clicks are blocked and
					// a collapsed group could not be opened.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
				}
				//索引字母
				AssortView assortView = (AssortView) findViewById(R.id.assort);
				// The index bar shows the adapter's letters. A touched letter's position in that
				// list is used as the group to scroll to, and an unknown letter is ignored.
				assortView.setAssort(mAdapter.getAssort());
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
					@Override
					public void onTouchAssortUP() {
					}

					@Override
					public void onTouchAssortListener(String str) {
						int position = mAdapter.getAssort().indexOf(str);
						if (position == -1) {
							return;
						}
						// 滚动到对应分组
						mListView.setSelectedGroup(position);
					}
				});
				// The footer shows the total number of children across all groups, e.g. groups of
				// 3 and 1 give "4位客户".
				sumText.setText(mAdapter.getAllChildrenCount() + "位客户");
			}

			@Override
			public void doFail(String result) {
				waitDialog.dismiss();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// head_more opens the filter window, and navBack closes the activity.
		switch (v.getId()) {
		case R.id.head_more:
			// 筛选窗口
			this.showWindow();
			break;
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// With a non-blank keyword, a group whose pinyin contains it (as typed or lowercased)
			// is added whole and the scan moves to the next group. Otherwise that group's children whose name
			// or accountno contains the keyword are copied into a new group. The group is dropped
			// if none match. The backup groups themselves are never changed.
			name = s.toString().trim();
			// mList is rebuilt from scratch, and groups that match as a whole are the same objects
			// as in mBackList. Example: group pinyin "Z" with keyword "z" fails the as-typed check
			// but passes the lowercased one, so the whole group is added.
			mList.clear();
			if(!StringUtil.isBlank(name)) {
				for (CustomGroup mCustomGroup : mBackList) {
					if(mCustomGroup.pinyin.indexOf(name) != -1 || mCustomGroup.pinyin.toLowerCase().indexOf(name) != -1){
						mList.add(mCustomGroup);
						continue;
					}
					CustomGroup customGroup = new CustomGroup();
					customGroup.pinyin = mCustomGroup.pinyin;
					customGroup.list = new ArrayList<CustomInfoVO>();
					for (CustomInfoVO customInfoVO:mCustomGroup.list) {
						// Matching is a case-sensitive substring test, so the keyword "138" keeps
						// a customer whose accountno contains 138 even if the name does not.
						if(customInfoVO.name.indexOf(name) != -1 || customInfoVO.accountno.indexOf(name) != -1){
							customGroup.list.add(customInfoVO);
						}
					}
					if(customGroup.list.size() != 0){
						mList.add(customGroup);
					}

				}
			}else {
				mList.addAll(mBackList);
			}
			mAdapter.notifyDataSetChanged();
			if (mAdapter != null || mList != null) {
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
			}
			// The count is summed from the filtered groups rather than taken from the adapter.
			int i = 0 ;
			for (CustomGroup cust:mList){
				i += cust.list.size();
			}
			sumText.setText( i+ "位客户");
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}


	/**
	 * The EventBus name convention delivers this on the main thread. A state of 1 sets the
	 * adapter's static flag to 1 and redraws; other states do nothing.
	 */
	public void onEventMainThread(CustomEvent event){
		if(event.getState() == 1){
			CustomListAdapter.flag = 1;
			mAdapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Request code passed to requestPermissions; the result callback below does not act on it.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;

	@TargetApi(23)
	private void getPersimmions() {
		// Runtime permissions exist only from API 23. Just the missing ones are requested, and no
		// request is made when both are already granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.READ_CONTACTS");
			}
			if (checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.CALL_PHONE");
			}
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
			}
		}
	}

	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList, String permission) {
		// Returns true when the permission is already granted or a rationale should be shown.
		// Otherwise it adds the permission to the list for a batch request and returns false.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)){
				return true;
			}else{
				permissionsList.add(permission);
				return false;
			}

		}else{
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		// It only delegates to the superclass and does nothing more with the grant results.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}



}
