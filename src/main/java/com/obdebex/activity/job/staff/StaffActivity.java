/*
 * A staff directory screen. It posts a staff-list query and parses the JSON reply into
 * pinyin-lettered groups. It puts a built-in group of shortcut entries first and shows every group
 * as a row in an XListView, each row holding a nested list. mList is what the adapter shows and
 * mBackList keeps the last full load; the search watcher rebuilds mList from mBackList, and the
 * side letter index jumps to group positions. When the "activity" extra names a calling screen,
 * tapping a member hands back or forwards that member instead of opening the member's details.
 * Results from child screens, and the staff group picked on the group screen, trigger a fresh
 * query.
 */
package com.obdebex.activity.job.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.common.StoreListActivity;
import com.obdebex.activity.job.approval.CpostReActivity;
import com.obdebex.activity.job.cashier.AddGoodsActivity;
import com.obdebex.activity.job.cashier.AddReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.EmployeeBuyActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AssortView;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.StoreSelectWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.staff.StaffChildVO;
import com.obdebex.vo.staff.StaffGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffActivity extends BaseActivity {
	/**
	 * Extra names used to read the group screen's result in onActivityResult: the string becomes
	 * the query parameter name and the int becomes its value.
	 */
	public static final String INTENT_KEY = "key";
	public static final String INTENT_VALUE = "value";
	public static final String INTENT_GROUPID = "groupid";

	private TextView filter;
	private XListView mListView;
	private EditText searchText;
	private MyXListViewListener mListener = new MyXListViewListener();
	private GroupAdapter mAdapter;
	/**
	 * Adapter data; rebuilt on each load and on each search keystroke.
	 */
	private List<StaffGroupVO> mList = new ArrayList<StaffGroupVO>();
	/**
	 * Full copy of the last load, shortcut group at index 0, which search filters from.
	 */
	public List<StaffGroupVO> mBackList = new ArrayList<StaffGroupVO>();
	/**
	 * Built once on first use and reused; chooseStore replaces its click listener on every call.
	 */
	private StoreSelectWindow mWindow = null;
	private List<StoreInfoVO> storeList;

	/**
	 * Group filter pair sent by queryStaffTask. Until a group is picked, key is null and value is
	 * 0, and this pair is still put into the request map (HashMap accepts a null key).
	 */
	private String key;
	private int value;

	private static final int REQUEST_GROUP = 0x01;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_staff;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// Returns before any view is wired or any query is sent.
		if (getIntent() == null) {
			return;
		}
		
		((TextView) findViewById(R.id.head_title)).setText("员工");
		findViewById(R.id.navBack).setOnClickListener(this);
		filter = (TextView) findViewById(R.id.head_more);
		// A non-null "activity" extra means another screen opened this one to pick a staff member,
		// so the add button is hidden; otherwise only consultants lose it.
		if(getIntent().getStringExtra("activity")!=null){
			filter.setVisibility(View.GONE);
		}
		else{
			   if (AppUtil.isConsultant())// 咨询师不可新增员工
		  	    	filter.setVisibility(View.GONE);
		  	    else
		  	    	filter.setVisibility(View.VISIBLE);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon would not show.
		Drawable drawable = getResources().getDrawable(R.drawable.staff_add);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		filter.setCompoundDrawables(drawable, null, null, null);
		filter.setOnClickListener(this);
	

		mListView = (XListView) findViewById(R.id.id_staff_listView);
		// Pull-down reruns the full query; load-more stays off because the query sends no paging
		// parameters.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(mListener);
		mAdapter = new GroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses Picasso requests tagged with this activity during a fling and resumes
				// them when idle or touch-scrolling.
				Picasso loader = Picasso.with(StaffActivity.this);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					loader.resumeTag(StaffActivity.this);
				} else {
					loader.pauseTag(StaffActivity.this);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		searchText = (EditText) findViewById(R.id.id_staff_searchText);
		searchText.addTextChangedListener(new MyTextWatcher());

		// The logged-in user's stores feed the StoreSelectWindow built in chooseStore.
		storeList = AppContext.getContext().getUserVO().storeList;
		queryStaffTask();

	}

	private class MyXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			queryStaffTask();
		}

		@Override
		public void onLoadMore() {

		}
	}

	/**
	 * One row per group, with members in a nested NoScrollListView; row 0 uses StoreManageAdapter,
	 * every other row uses ChildAdapter.
	 */
	private class GroupAdapter extends SimpleBaseAdapter<StaffGroupVO> {

		public GroupAdapter(Context context, List<StaffGroupVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_staff_group;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder parentHolder) {

			StaffGroupVO vo = getItem(position);
			TextView pinyin = (TextView) parentHolder
					.getView(R.id.staff_group_pinyin);
			pinyin.setText(vo.pinyin);
			NoScrollListView listView = (NoScrollListView) parentHolder
					.getView(R.id.staff_group_listView);
			// Position 0 is the shortcut group, because both doSuccess and the search watcher add
			// it before anything else.
			if (position == 0) {
				pinyin.setVisibility(View.GONE);
				
				if(getIntent().getStringExtra("activity")!=null){
					// For these four caller names the shortcut row gets an adapter built with a
					// null list instead of the shortcut entries.
					if(getIntent().getStringExtra("activity").equals("CpostReActivity") ||
							getIntent().getStringExtra("activity").equals("EmployeeBuyActivity") ||
							getIntent().getStringExtra("activity").equals("AddGoodsActivity") || 
							getIntent().getStringExtra("activity").equals("AddReplacementGoodsActivity")){
						StoreManageAdapter adapter = new StoreManageAdapter(
								context, null);
						listView.setAdapter(adapter);
					}
				}
				else{
				
				StoreManageAdapter adapter = new StoreManageAdapter(
						context, vo.list);
				listView.setAdapter(adapter);
				}
			} else {
				pinyin.setVisibility(View.VISIBLE);
				ChildAdapter adapter = new ChildAdapter(context, vo.list);
				listView.setAdapter(adapter);
			}

			return convertView;

		}

	}

	/**
	 * Shows the shortcut entries. Their beautid holds a drawable resource id, which serves both as
	 * the icon and as the key for the click switch.
	 */
	private class StoreManageAdapter extends SimpleBaseAdapter<StaffChildVO> {

		public StoreManageAdapter(Context context, List<StaffChildVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_staff_child_first;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder parentHolder) {

			final StaffChildVO vo = getItem(position);
			ImageView head = (ImageView) parentHolder
					.getView(R.id.staff_child_first_head);
			TextView name = (TextView) parentHolder
					.getView(R.id.staff_child_first_beautname);
			name.setText(vo.beautname);
			head.setImageResource(vo.beautid);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The cases match the drawable ids set in addStoreManageToList.
					switch (vo.beautid) {
					case R.drawable.staff_group:
						Intent intent = new Intent(StaffActivity.this,
								StaffGroupListActivity.class);
						// The picked group comes back through the REQUEST_GROUP branch of
						// onActivityResult.
						startActivityForResult(intent, REQUEST_GROUP);
						break;
					case R.drawable.staff_store:
						Intent storeIntent = new Intent(StaffActivity.this,
								StoreListActivity.class);
						storeIntent.putExtra("source", "1");
						// onActivityResult re-queries for any result of request 7052, whatever the
						// result code.
						startActivityForResult(storeIntent, 7052);
						break;
					case R.drawable.staff_manage:
						// This local vo is a new StoreInfoVO carrying only a store name, and it
						// hides the row's StaffChildVO; with queryManager "Y" it opens the
						// management staff list.
						StoreInfoVO vo = new StoreInfoVO();
						vo.storename = "管理层";
						Intent manageIntent = new Intent(StaffActivity.this,
								StaffListActivity.class);
						manageIntent.putExtra("vo", vo);
						manageIntent.putExtra("queryManager", "Y");
						startActivity(manageIntent);
						break;

					}

				}
			});

			return convertView;

		}

	}

	/**
	 * Shows real staff members, with a head image, name, position and an accept button.
	 */
	private class ChildAdapter extends SimpleBaseAdapter<StaffChildVO> {

		public ChildAdapter(Context context, List<StaffChildVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_staff_child;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder parentHolder) {
			final StaffChildVO vo = getItem(position);
			CircleImageView head = (CircleImageView) parentHolder
					.getView(R.id.staff_child_head);
			TextView name = (TextView) parentHolder
					.getView(R.id.staff_child_beautname);
			TextView positionname = (TextView) parentHolder
					.getView(R.id.staff_child_positionname);
			TextView agree = (TextView) parentHolder
					.getView(R.id.staff_child_agree);
			
			name.setText(vo.beautname);
			
			// Status 1 marks a member who has left: position gets a suffix and both texts turn
			// pink. Both branches set the colours so a reused row view does not keep another
			// member's look.
			if (vo.status == 1){
				positionname.setText(vo.positionname+"[已离职]");
				name.setTextColor(context.getResources().getColor(R.color.text_pink_color));
				positionname.setTextColor(context.getResources().getColor(R.color.text_pink_color));
			}else{
				positionname.setText(vo.positionname);
				name.setTextColor(context.getResources().getColor(R.color.black));
				positionname.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
			
			// Status 2 shows the accept button, whose handler sends the join approval.
			if (vo.status == 2)
				agree.setVisibility(View.VISIBLE);
			else
				agree.setVisibility(View.GONE);

			// The head image URL is built from beautid as a string; my_head shows while loading
			// and on failure.
			Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.beautid))// 员工头像路径
					.error(R.drawable.my_head)// 加载失败显示的图片
					.placeholder(R.drawable.my_head)// 缺省图片
					.into(head);

			// 接受操作
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取职位权限
					int type = getPositionType(vo.position);
					// Example: position "MRZW05" maps to 0 and is accepted at once with an empty
					// store id; "MRZW13" maps to 1 and "MRZW02" maps to 2, and both open the store
					// picker first.
					if (type == 0) {
						agreeStaffJoinTask(vo.beautid, "");
					} else {
						chooseStore(vo.position, vo.beautid);
					}
				}
			});

			// 普通跳转
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Picker mode: CpostReActivity gets result 10031 with id, name, position and
					// its own "flag" extra echoed back. EmployeeBuyActivity is started anew with
					// id and name. AddReplacementGoodsActivity, and any other caller name, gets
					// result 10031 with id and name.
					if (getIntent().getStringExtra("activity") != null) {
						if (getIntent().getStringExtra("activity")
								.equals("CpostReActivity")) {
							Intent intent = new Intent(StaffActivity.this,
									CpostReActivity.class);
							intent.putExtra("beautid", vo.beautid);
							intent.putExtra("beautname", vo.beautname);
							intent.putExtra("position", vo.position);
							intent.putExtra("flag",
									getIntent().getIntExtra("flag", 0));
							setResult(10031, intent);
							finish();
						} else if (getIntent().getStringExtra("activity").equals("EmployeeBuyActivity")) {
							Intent intent = new Intent(StaffActivity.this,
									EmployeeBuyActivity.class);
							intent.putExtra("beautid", vo.beautid);
							intent.putExtra("beautname", vo.beautname);
							startActivity(intent);
							finish();
						} else if(getIntent().getStringExtra("activity").equals("AddReplacementGoodsActivity")
								){
							Intent intent = new Intent(StaffActivity.this,
									AddReplacementGoodsActivity.class);
							intent.putExtra("beautid", vo.beautid);
							intent.putExtra("beautname", vo.beautname);
							setResult(10031, intent);
							finish();
						}
						else {
							Intent intent = new Intent(StaffActivity.this,
									AddGoodsActivity.class);
							intent.putExtra("beautid", vo.beautid);
							intent.putExtra("beautname", vo.beautname);
							setResult(10031, intent);
							finish();
						}

					} else {
						// Normal mode opens the member's details; result 7052 for request 7051
						// reloads the list.
						Intent intent = new Intent(StaffActivity.this,
								StaffInfoActivity.class);
						intent.putExtra("beautid", String.valueOf(vo.beautid));
						startActivityForResult(intent, 7051);

					}
				}
			});

			// 长按删除，咨询师和前台不可用
			if (!AppUtil.isConsultant() && !AppUtil.isReception()) {
				// Only registered when the user is neither consultant nor reception, and acts only
				// outside picker mode. Returning true consumes the long press, so no click follows
				// it.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (getIntent().getStringExtra("activity") == null)
							chooseItem(vo.beautid);
						return true;
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * 
	 * 方法描述：获取员工权限
	 * 
	 */
	private int getPositionType(String positionid) {
		// Codes not listed fall through to 0, the accept-at-once path. A null positionid throws
		// NullPointerException from the string switch.
		int type = 0;
		switch (positionid) {
		case "MRZW05":
		case "MRZW09":
		case "MRZW10":
		case "MRZW12":
			type = 0;
			break;
		case "MRZW13":
		case "MRZW14":
			type = 1;
			break;
		case "MRZW02":
		case "MRZW03":
		case "MRZW04":
		case "MRZW06":
		case "MRZW07":
		case "MRZW08":
		case "MRZW11":
			type = 2;
			break;
		}
		return type;

	}

	/**
	 * 
	 * 方法描述：选择门店进行加入审核
	 * 
	 */
	private void chooseStore(String position, final int beautid) {

		// The listener is reset on each call so it captures the current member's beautid.
		if (mWindow == null) {
			mWindow = new StoreSelectWindow(this, storeList);
		}
		mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
			@Override
			public void onClick(String id, String storename) {
				// 接受加入申请
				agreeStaffJoinTask(beautid, id);
			}
		});

		// 根据职位判断是single 还是multi
		if (position.equals("MRZW13")
				|| position.equals("MRZW14"))
			mWindow.setSelectType(false);
		else
			mWindow.setSelectType(true);

		// The two codes that getPositionType maps to 1 get setSelectType(false); every other code
		// that reaches here gets true.
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, 0);
	}

	/**
	 * 
	 * 方法描述：选择 或 删除
	 * 
	 */
	private void chooseItem(final int id) {

		// Item 0 deletes the member; "取消" does nothing beyond the dialog closing.
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							deleteStaffTask(id);
					}
				}).create();
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			Intent intent = new Intent(this, AddStaffActivity.class);
			// AddStaffActivity answering 3302 triggers a reload in onActivityResult.
			startActivityForResult(intent, 3301);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新增员工后重新查询
		if (requestCode == 3301 && resultCode == 3302)
			queryStaffTask();

		// 编辑员工状态成功
		if (requestCode == 7051 && resultCode == 7052) {
			queryStaffTask();
		}

		if (requestCode == 7052) {
			queryStaffTask();
		}

		if (requestCode == REQUEST_GROUP && resultCode == RESULT_OK) {
			// A picked group becomes the query filter pair and replaces the screen title before
			// reloading.
			key = data.getExtras().getString(INTENT_KEY);
			value = data.getExtras().getInt(INTENT_VALUE);
			String groupName = data.getExtras().getString("groupname");
			((TextView) findViewById(R.id.head_title)).setText(groupName);
			queryStaffTask();
		}
	}

	/**
	 * 
	 * 方法描述：查询员工列表
	 * 
	 */
	private void queryStaffTask() {
		// Every query asks for pinyin grouping and sends the group pair. isChoose "Y" is added
		// only for the CpostReActivity and EmployeeBuyActivity callers, not for the goods screens.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queryPinyin", "Y");
		map.put(key, value);
		if( getIntent().getStringExtra("activity") != null && (getIntent().getStringExtra("activity").equals("CpostReActivity") 
				|| getIntent().getStringExtra("activity").equals("EmployeeBuyActivity"))){
			map.put("isChoose", "Y");
		}

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_STAFF_LIST, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String message) {
						// Called in both callbacks so the pull-down header closes even when the
						// request fails.
						mListView.stopRefresh();
						TypeToken<List<StaffGroupVO>> token = new TypeToken<List<StaffGroupVO>>() {
						};
						List<StaffGroupVO> temp = new Gson().fromJson(message,
								token.getType());

						// Both lists are rebuilt from scratch. Example: the server returns groups
						// A and B, so mList becomes [shortcut, A, B] and mBackList holds the same
						// three group objects.
						mList.clear();// 避免角色变更，起始有两组
						mBackList.clear();

						addStoreManageToList();
						mList.addAll(temp);
						mBackList.addAll(mList);
						mAdapter.notifyDataSetChanged();

						// The letter index is rebuilt after each load; the shortcut group adds an
						// empty letter at index 0.
						setAssortView();
					}

					@Override
					public void doFail(String message) {
						mListView.stopRefresh();
					}
				});
	}

	/**
	 * 
	 * 方法描述：在列表首组增加门店、管理层、分组入口
	 * 
	 */
	private void addStoreManageToList() {
		// Example: a Master account for which isManager() is true gets 门店, 管理层 and 分组; an Amaldar
		// account gets only 门店; other types get only 分组, and only when isManager() is true.
		StaffGroupVO vo = new StaffGroupVO();
		vo.pinyin = "";
		vo.list = new ArrayList<StaffChildVO>();

		String type = AppContext.getContext().getUserType();
		StaffChildVO manage = new StaffChildVO();
		// 区域长，门店长 增加门店
		if (type.equals(AppConst.UserType.Master.getId())
				|| type.equals(AppConst.UserType.Amaldar.getId())) {
			manage.beautname = "门店";
			manage.beautid = R.drawable.staff_store;
			vo.list.add(manage);

			// 门店长增加管理层
			if (type.equals(AppConst.UserType.Master.getId())) {
				manage = new StaffChildVO();
				manage.beautname = "管理层";
				manage.beautid = R.drawable.staff_manage;
				vo.list.add(manage);
			}

		}
		// 当前帐号作为门店长，授权人可为授权门店分组。
		if (AppUtil.isManager()) {
			manage = new StaffChildVO();
			manage.beautname = "分组";
			manage.beautid = R.drawable.staff_group;
			vo.list.add(manage);
		}

		// Adds to mList only; doSuccess then copies mList into mBackList.
		mList.add(vo);

	}

	private void setAssortView() {
		final List<String> strList = new ArrayList<String>();
		if (mList == null)
			return;
		for (StaffGroupVO vo : mList) {
			strList.add(vo.pinyin);
		}
		AssortView assortView = (AssortView) findViewById(R.id.id_staff_assort);
		assortView.setAssort(strList);
		assortView
				.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

					@Override
					public void onTouchAssortUP() {
					}

					@Override
					public void onTouchAssortListener(String str) {
						// Example: letter "B" at index 2 of mList calls setSelection(3), one past
						// the group's index.
						int position = strList.indexOf(str);
						if (position != -1) {
							mListView.setSelection(position + 1);
							return;
						}

					}
				});
	}

	/**
	 * 
	 * 方法描述：接受加入申请
	 * 
	 */
	private void agreeStaffJoinTask(int beautid, String storeid) {

		// A modal wait dialog that outside touches cannot close; both callbacks dismiss it, and
		// success also shows a toast and reloads.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("beautid", beautid);
		// storeid is "" for members accepted without a store choice, or the id returned by
		// StoreSelectWindow.
		map.put("storeid", storeid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.AGREE_JOIN, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String message) {
						dialog.dismiss();
						AppToast.show("接受成功");
						queryStaffTask();
					}

					@Override
					public void doFail(String message) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 
	 * 方法描述：删除员工
	 * 
	 */
	private void deleteStaffTask(int beautid) {
		// Same wait-dialog pattern as agreeStaffJoinTask, but success reloads without a toast.
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("beautid", beautid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.DELETE_STAFF_INFO, map,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String message) {
						dialog.dismiss();
						queryStaffTask();
					}

					@Override
					public void doFail(String message) {
						dialog.dismiss();
					}
				});
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A blank keyword after trimming restores the full mBackList; otherwise mList starts
			// with a fresh shortcut group.
			String keyWord = s.toString().trim();
			mList.clear();
			if (!StringUtil.isBlank(keyWord)) {
				addStoreManageToList();
				// Starts at 1 to skip the copy of the shortcut group in mBackList. Before the
				// first load mBackList is empty, so only the fresh shortcut group shows.
				for (int i = 1; i < mBackList.size(); i++) {
					StaffGroupVO vo = mBackList.get(i);
					// Example: keyword "b" matches group letter "B" through toLowerCase, so the
					// whole group is kept. A keyword such as "王" matches no letter, so the group
					// is copied with only the members whose names contain it; member names are
					// matched case-sensitively.
					if (vo.pinyin.indexOf(keyWord) != -1
							|| vo.pinyin.toLowerCase().indexOf(keyWord) != -1) {
						mList.add(vo);
						continue;
					} else {
						// Filtering a new group object leaves the groups in mBackList whole for
						// later keystrokes.
						StaffGroupVO temp = new StaffGroupVO();
						temp.pinyin = vo.pinyin;
						temp.list = new ArrayList<StaffChildVO>();
						for (StaffChildVO child : vo.list) {
							if (child.beautname.indexOf(keyWord) != -1)
								temp.list.add(child);
						}
						if (temp.list.size() != 0)
							mList.add(temp);

					}

				}
			} else {
				mList.addAll(mBackList);
			}
			mAdapter.notifyDataSetChanged();

		}
	}

}
