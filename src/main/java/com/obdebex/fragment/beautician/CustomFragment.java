/*
 * Shows a paged, filterable list of customers fetched from the server, with a footer that shows
 * the total count. The filters live in fields: store, beautician, adviser, sales status,
 * experience, search name and tab. Each filter change sets page to 1 and calls both
 * execAsynQueryInfoTask and execAsynTotalCountTask, which send nearly the same parameter map. The
 * list callback replaces mList when page is 1 and appends to it otherwise, then turns off
 * load-more once a page comes back short. The inner adapter draws each row with a detail panel
 * that can be toggled, offering call, appointment and message actions.
 */
package com.obdebex.fragment.beautician;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.AppointActivity;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.view.window.FilterListWindow;
import com.obdebex.view.window.FilterListWindow.ItemClickListener;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.view.xlistview.XListView.IXListViewListener;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.custom.CustomInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFragment extends Fragment implements View.OnClickListener {

	public static final String QUERY_YES = "Y";
	public static final String QUERY_NO = "N";

	/**
	 * Cached filter window, built lazily by showWindow; setting it to null after a store change
	 * forces a rebuild for the new store.
	 */
	private FilterListWindow mWindow = null;
	private View mView;
	private EditText searchText;
	private String name = "";// 需要查询的名称
	private String queryBirthdate = "";// 需要查询的生日
	private String queryLose = "";
	private String queryNew = "";
	private String queryArrear = "";
	private String beautician = "";// 美容师id

	private String adviser = "";// 顾问id
	private String salesstatus = "";// 销售状态
	/**
	 * Sent only when non-empty, unlike beautician, adviser and salesstatus, which are always sent,
	 * even as empty strings.
	 */
	private String experience = "";

	/**
	 * An empty value means no storeid parameter is sent at all, which the store chooser uses for
	 * "all stores".
	 */
	private String storeid = "";// 需要查询的门店id

	private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();
	/**
	 * Page size; the list callback treats a page with fewer than this many items as the last one.
	 */
	private int rows = 10;
	/**
	 * One-based; 1 means the next list response replaces mList instead of appending to it.
	 */
	private int page = 1;

	private MyAdapter mAdapter;
	private XListView mListView;
	private MyXListViewListener mListener = new MyXListViewListener();

	private TextView sumText;
	/**
	 * Count text from the last total request, kept so onLoadMore can rewrite the footer without
	 * asking again.
	 */
	private String total;
	private RadioButton leftButton, rightButton;
	private RadioGroup mRadioGroup;
	/**
	 * 0 for the left radio button and 1 for the right; sent as isappoint only for beauty and
	 * consultant users.
	 */
	private int tab;// 是否指定客标志

	private TextView storenameText;// 需要查询的门店名称
	/**
	 * Stays null until init fills it for an Amaldar user with stores, or until queryStoreTask
	 * fills it; onClick uses null to decide whether to fetch first. The list built in init has no
	 * "全部门店" entry, while the fetched one starts with it.
	 */
	private List<BaseKeyValueInfoVO> storeList;// 门店列表

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_beautician_custom, container, false);

		init();
		return mView;
	}

	private void init() {
		((TextView) mView.findViewById(R.id.head_title)).setText("客户");
		// Default store scope from the logged-in user; the store-chooser branch below overwrites
		// it.
		storeid = AppContext.getContext().getUserVO().storeid;
		TextView moreText = (TextView) mView.findViewById(R.id.head_more);
		moreText.setVisibility(View.VISIBLE);
		Drawable myDrawable = getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws nothing for a drawable that has no bounds, so the bounds are
		// set to the drawable's minimum size first.
		myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());
		moreText.setCompoundDrawables(myDrawable, null, null, null);
		moreText.setOnClickListener(this);

		// Only these users get the store chooser. Inside it, an Amaldar user with assigned stores
		// starts on the first store; every other case starts on all stores, that is, an empty
		// storeid.
		if (AppUtil.isMaster() || AppContext.getContext().getUserType().equals(AppConst.UserType.Finance.getId())) {
			((LinearLayout) mView.findViewById(R.id.id_custom_choosestore_layout)).setVisibility(View.VISIBLE);
			storenameText = ((TextView) mView.findViewById(R.id.id_custom_choosestore));
			((LinearLayout) mView.findViewById(R.id.id_custom_choosestore_layout)).setOnClickListener(this);

			SPApplication application = AppContext.getContext();
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {// 大区经理
				if (application.getUserVO().storeList != null && application.getUserVO().storeList.size() > 0) {
					storeList = new ArrayList<BaseKeyValueInfoVO>();
					for (StoreInfoVO storeInfoVO : application.getUserVO().storeList) {
						BaseKeyValueInfoVO info = new BaseKeyValueInfoVO();
						info.id = storeInfoVO.storeid;
						info.name = storeInfoVO.storename;
						storeList.add(info);
					}

					// Example: assigned stores [A, B] set the label to A's name and storeid to A's
					// id, so the first query is already limited to A.
					storenameText.setText(storeList.get(0).name);
					storeid = storeList.get(0).id;
				} else {
					storenameText.setText("全部门店");
					storeid = "";
				}
			} else {// 总经理或财务总监
				storenameText.setText("全部门店");
				storeid = "";
			}
		}

		mListView = (XListView) mView.findViewById(R.id.id_xlistView);

		// The footer holding the total count is built in code and added as not selectable, so
		// tapping it does not act as a row click.
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		sumText = new TextView(getContext());
		sumText.setText("");
		sumText.setTextSize(18);
		sumText.setPadding(16, 16, 16, 16);
		sumText.setTextColor(getResources().getColor(R.color.dominanthue));
		linearLayout.addView(sumText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListView.addFooterView(linearLayout, null, false);

		mListView.setPullRefreshEnable(true); // 设置下拉刷新
		mListView.setPullLoadEnable(true); // 设置上拉加载更多
		mListView.setXListViewListener(mListener); // 设置监听对象

		mAdapter = new MyAdapter(getContext(), mList);
		mListView.setAdapter(mAdapter);

		// Picasso requests tagged with the activity resume when the list is idle or dragged by a
		// finger and pause during a fling.
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Picasso mPicasso = Picasso.with(getContext());
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mPicasso.resumeTag(getActivity());// 恢复Picasso的加载
					break;
				default:
					mPicasso.pauseTag(getActivity());// 重点在这里停止Picasso的加载
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The radio tabs exist only for beauty and consultant users; consultants see the right tab
		// labelled "非指定客".
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.id_custom_radioGroup);
			leftButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_left);
			rightButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_right);

			if (AppUtil.isConsultant()) {
				rightButton.setText("非指定客");
			}

			mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup mRadioGroup, int checkedId) {
					// Switching tabs restarts paging so the new tab's results replace the list
					// instead of being appended to it.
					if (checkedId == leftButton.getId()) {
						tab = 0;
						page = 1;
						execAsynQueryInfoTask();
						execAsynTotalCountTask();
					} else if (checkedId == rightButton.getId()) {
						tab = 1;
						page = 1;
						execAsynQueryInfoTask();
						execAsynTotalCountTask();
					}
				}
			});

			// Checking the left button fires the listener above whenever the check state changes,
			// which runs both queries with tab 0.
			leftButton.setChecked(true);
			mView.findViewById(R.id.head_title).setVisibility(View.GONE);// 隐藏标题
			mRadioGroup.setVisibility(View.VISIBLE);// 显示标签
		}

		searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);
		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The name filter is stored only when the keyboard's search action is pressed.
				// Returning false lets the default editor handling go on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 获取输入框当前的内容
					name = v.getText().toString();
					page = 1;
					execAsynQueryInfoTask();
					execAsynTotalCountTask();
				}
				return false;
			}
		});

		// Initial load with whatever store scope and tab were set above.
		execAsynQueryInfoTask();
		execAsynTotalCountTask();
	}

	// 客户item长按事件
	private void chooseItem(final String id) {
		// Item 0 deletes the customer; "取消" falls into the default case and only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 删除
					deleteCustomTask(id);
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	// 删除客户任务
	private void deleteCustomTask(String custId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The server expects the customer id as a string under "custid".
		paramsMap.put("custid", custId);

		String access_token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.DELETE_CUSTOM, paramsMap,
				new ResultCallback() {
					@Override
					public void doSuccess(String message) {
						// After a delete only the list is reloaded, starting again from the first
						// page. The total is not requested again.
						page = 1;
						execAsynQueryInfoTask();
					}

					@Override
					public void doFail(String error) {

					}
				});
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

		case R.id.id_custom_choosestore_layout:// 选择门店
			// The store list is fetched only on the first tap for users whose list was not built
			// in init; later taps reuse it.
			if (storeList == null) {
				queryStoreTask();
			} else {
				storeChooseItem();
			}
			break;
		default:
			break;
		}

	}

	// 查询门店列表
	private void queryStoreTask() {
		String access_token = AppContext.getContext().getToken();
		// 选择门店
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.QUERY_STORE_FORCHOOSE,
				new ResultCallback() {
					@SuppressWarnings("serial")
					@Override
					public void doSuccess(String message) {
						// The anonymous TypeToken subclass keeps the generic List type for Gson;
						// @SuppressWarnings("serial") covers that anonymous class.
						Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {
						}.getType();
						List<BaseKeyValueInfoVO> list = new Gson().fromJson(message, type);

						// The "全部门店" entry has an empty id, so choosing it clears storeid and the
						// store parameter is dropped from both queries.
						BaseKeyValueInfoVO keyValueInfoVO = new BaseKeyValueInfoVO();
						keyValueInfoVO.id = "";
						keyValueInfoVO.name = "全部门店";
						storeList = new ArrayList<BaseKeyValueInfoVO>();
						storeList.add(keyValueInfoVO);
						if (list != null && list.size() > 0) {
							for (BaseKeyValueInfoVO infoVO : list) {
								storeList.add(infoVO);
							}
						}
						storeChooseItem();
					}

					@Override
					public void doFail(String error) {
						AppToast.show("查询门店失败" + error);
					}
				});
	}

	// 选择门店
	private void storeChooseItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), storeList) {

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				BaseKeyValueInfoVO infoVO = getItem(position);

				// android.R.id.text1 is the single TextView inside
				// android.R.layout.simple_list_item_1, returned by getItemResource.
				TextView textView = holder.getView(android.R.id.text1);
				textView.setText(infoVO.name);

				return convertView;
			}

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new store clears beautician, adviser, sales status and experience, because
				// they were picked in a window built for the old store. The search name and tab
				// are kept.
				storeid = storeList.get(which).id;
				storenameText.setText(storeList.get(which).name);
				mWindow = null;
				beautician = "";
				adviser = "";
				salesstatus = "";
				experience = "";
				page = 1;
				execAsynQueryInfoTask();
				execAsynTotalCountTask();
			}
		});

		builder.create().show();
	}

	private void showWindow() {
		if (mWindow == null) {
			// The window is built using the storeid in effect when it opens. Choosing another store
			// drops it, so it is built again for the new store.
			mWindow = new FilterListWindow(getActivity(), storeid, null);
			mWindow.setItemClickListener(new ItemClickListener() {
				@Override
				public void onClick(String beauticianid, String adviserid, String rechargeStatus, String experience) {

					CustomFragment.this.beautician = beauticianid;
					CustomFragment.this.adviser = adviserid;
					CustomFragment.this.salesstatus = rechargeStatus;
					CustomFragment.this.experience = experience;
					page = 1;
					execAsynQueryInfoTask();
					execAsynTotalCountTask();
				}
			});
		}
		// Shown at the top-left of the window that holds mView; the same instance is reused, so it
		// keeps its selections between openings.
		mWindow.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
	}

	// 下拉刷新和上拉加载的类
	private class MyXListViewListener implements IXListViewListener {
		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads the first page and the total with the current filters.
			page = 1;
			execAsynQueryInfoTask();
			execAsynTotalCountTask();
		}

		@Override
		public void onLoadMore() {
			// Only the next page is requested; the total is not fetched again, so the footer is
			// rewritten from the cached total.
			page++;
			execAsynQueryInfoTask();
			if (total != null && !total.equals("")) {
				sumText.setText("共" + total + "位客户");
			}
		}
	}

	// 查询客户列表
	private void execAsynQueryInfoTask() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		// rows and page go as strings, while isappoint below goes as an int.
		paramsMap.put("rows", String.valueOf(rows));
		paramsMap.put("page", String.valueOf(page));

		paramsMap.put("queryBirthdate", queryBirthdate);
		// queryAll is always "Y" for the list; the count request does not send it.
		paramsMap.put("queryAll", "Y");
		paramsMap.put("queryNew", queryNew);
		paramsMap.put("queryArrear", queryArrear);
		paramsMap.put("beautician", beautician);

		if (experience != null && !experience.equals("")) {
			paramsMap.put("experience", experience);
		}

		paramsMap.put("adviser", adviser);
		// The name is sent only if the box still has text. Clearing the box without pressing
		// search drops the filter on the next query, even though name keeps the old value.
		if (name != null && !name.equals("") && !searchText.getText().toString().equals("")) {
			paramsMap.put("name", name);
		}
		paramsMap.put("salesstatus", salesstatus);

		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			paramsMap.put("isappoint", tab);
		}

		if (storeid != null && !storeid.equals("")) {
			paramsMap.put("storeid", storeid);
		}

		String access_token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.QUERY_CUSTOM_LIST, paramsMap,
				new ResultCallback() {
					@SuppressWarnings("serial")
					@Override
					public void doSuccess(String message) {
						// Both indicators are stopped, since this callback cannot tell whether a
						// refresh or a load-more started it.
						mListView.stopRefresh();
						mListView.stopLoadMore();

						Type type = new TypeToken<List<CustomInfoVO>>() {
						}.getType();
						List<CustomInfoVO> list = new Gson().fromJson(message, type);
						// Example with rows 10: page 1 returning 10 items replaces the list and
						// keeps load-more on; page 2 returning 4 appends them and turns load-more
						// off. A null result also turns it off.
						if (page == 1) {
							mList.clear();
							mListView.setPullLoadEnable(true);
						}

						if (list == null || (list != null && list.size() < rows)) {
							mListView.setPullLoadEnable(false);
						}

						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String error) {
						// Load-more stays off after a failure until a page-1 response succeeds,
						// which turns it back on.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(false);
					}
				});
	}

	// 客户列表 适配器类
	private class MyAdapter extends SimpleBaseAdapter<CustomInfoVO> {

		/**
		 * Length in milliseconds of the rotate animations for the detail arrow.
		 */
		private final int ROTATE_ANIM_DURATION = 100;
		private Animation mRotateUpAnim;
		private Animation mRotateDownAnim;
		/**
		 * Seven avatar backgrounds chosen by position % 7, so position 9 gets
		 * background_corners_head2.
		 */
		private int[] colors = { R.drawable.background_corners_head0, R.drawable.background_corners_head1,
				R.drawable.background_corners_head2, R.drawable.background_corners_head3,
				R.drawable.background_corners_head4, R.drawable.background_corners_head5,
				R.drawable.background_corners_head6 };

		public MyAdapter(Context context, List<CustomInfoVO> list) {
			super(context, list);

			// Both rotations pivot on the centre of the arrow; fillAfter keeps it at the end
			// angle, so an expanded row stays at 90 degrees.
			mRotateUpAnim = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateUpAnim.setFillAfter(true);
			mRotateDownAnim = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateDownAnim.setFillAfter(true);
		}

		@Override
		public int getItemResource() {
			return R.layout.custom_child_item;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final CustomInfoVO infoVO = getItem(position);

			ImageView headImage = holder.getView(R.id.id_custom_child_head);
			TextView headText = holder.getView(R.id.id_custom_child_head_text);
			TextView nameText = holder.getView(R.id.id_custom_child_name);
			TextView custinfo2Text = holder.getView(R.id.id_custom_child_card);
			ImageView detailImage = holder.getView(R.id.id_custom_child_detail);
			View detailLayout = holder.getView(R.id.id_custom_child_detail_layout);
			View mobileLayout = holder.getView(R.id.id_custom_child_detail_mobile);
			View bookLayout = holder.getView(R.id.id_custom_child_detail_book);
			View messageLayout = holder.getView(R.id.id_custom_child_detail_message);
			TextView callText = holder.getView(R.id.id_custom_child_detail_mobile_text);
			TextView messageText = holder.getView(R.id.id_custom_child_detail_message_text);

			// Known sales-status codes add a badge to the right of the name. Unknown, null or
			// empty codes clear it, which recycled row views need so they do not show a previous
			// customer's badge.
			if (infoVO.salesstatus != null && !infoVO.salesstatus.equals("")) {
				int res = 0;
				if (infoVO.salesstatus.equals("LQGLZT02")) {
					res = R.drawable.salesstatus02;
				} else if (infoVO.salesstatus.equals("LQGLZT03")) {
					res = R.drawable.salesstatus03;
				} else if (infoVO.salesstatus.equals("LQGLZT04")) {
					res = R.drawable.salesstatus04;
				} else if (infoVO.salesstatus.equals("LQGLZT05")) {
					res = R.drawable.salesstatus05;
				} else if (infoVO.salesstatus.equals("LQGLZT06")) {
					res = R.drawable.salesstatus06;
				} else if (infoVO.salesstatus.equals("LQGLZT07")) {
					res = R.drawable.salesstatus07;
				}

				if (res != 0) {
					// 设置在TextView的右边
					Drawable drawable = context.getResources().getDrawable(res);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					nameText.setCompoundDrawables(null, null, drawable, null);
					nameText.setCompoundDrawablePadding(10);// textview设置文本与图片的距离
				} else {
					nameText.setCompoundDrawables(null, null, null, null);
				}
			} else {
				nameText.setCompoundDrawables(null, null, null, null);
			}

			Drawable myDrawable;
			// A blank mobile gets the grey icon and text, and the call entry is disabled;
			// otherwise it gets the active icon and the dominant colour.
			if (StringUtil.isBlank(infoVO.mobile)) {
				myDrawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
				callText.setTextColor(context.getResources().getColor(R.color.darkgray));
			} else {
				myDrawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile);
				callText.setTextColor(context.getResources().getColor(R.color.dominanthue));
			}

			myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());
			callText.setCompoundDrawables(myDrawable, null, null, null);

			mobileLayout.setEnabled(!StringUtil.isBlank(infoVO.mobile));

			// Beauty and consultant users without the show-phone setting do not see the call
			// entry.
			if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {
				holder.getView(R.id.id_custom_child_detail_mobile).setVisibility(View.GONE);
			}

			String customName = infoVO.name;
			// The avatar text is the first two characters of the name: "ABCD" gives "AB"; names of
			// two characters or fewer, or null, are used as they are.
			headText.setText(customName != null && customName.length() > 2 ? customName.substring(0, 2) : customName);
			headText.setBackgroundResource(colors[position % 7]);

			Picasso.with(context)
					.load(AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid), infoVO.headimg))
					.transform(new RoundedCornersTransformation(20, 0)).into(headImage);

			// The expanded state is kept on the item object, so it survives view recycling.
			// Collapsing plays the down rotation only if the arrow still holds the up animation,
			// that is, only if it was expanded; other rows just clear the animation.
			if (infoVO.showDetail) {
				detailLayout.setVisibility(View.VISIBLE);

				detailImage.clearAnimation();
				detailImage.startAnimation(mRotateUpAnim);
			} else {
				detailLayout.setVisibility(View.GONE);

				if (detailImage.getAnimation() == mRotateUpAnim) {
					detailImage.startAnimation(mRotateDownAnim);
				} else {
					detailImage.clearAnimation();
				}
			}

			// Toggling the item's flag and notifying the adapter redraws the rows, and getItemView
			// then shows or hides the panel and runs the matching animation.
			detailImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoVO.showDetail) {
						infoVO.showDetail = false;
					} else {
						infoVO.showDetail = true;

					}
					notifyDataSetChanged();
				}
			});

			// 设置指示
			detailImage.setImageResource(R.drawable.beautician_client_more);
			nameText.setText(infoVO.custinfo1);
			custinfo2Text.setText(infoVO.custinfo2);

			// 拨打电话
			mobileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtil.isBlank(infoVO.mobile)) {

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								context);
						// This dialog is built from the adapter's context, using the support
						// AlertDialog rather than the framework one used in the fragment's other
						// dialogs.
						builder.setTitle("提示").setMessage("没有客户的联系号码！").setPositiveButton("知道了", null);
						builder.create().show();
					} else {
						// The call is placed only after all the requested permissions are granted.
						// If any is denied, nothing happens.
						Acp.getInstance(context).request(
								new AcpOptions.Builder().setPermissions(
										android.Manifest.permission.CALL_PHONE,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
										android.Manifest.permission.READ_PHONE_STATE,
										android.Manifest.permission.SEND_SMS).build(),
								new AcpListener() {
									@Override
									public void onGranted() {
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
												+ infoVO.mobile));
										// The call is started through the fragment, but it still
										// carries FLAG_ACTIVITY_NEW_TASK.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										CustomFragment.this.startActivity(intent);
									}

									@Override
									public void onDenied(List<String> permissions) {

									}
								});

					}
				}
			});

			// 预约
			bookLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AppointActivity.class);

					intent.putExtra("name", infoVO.name);
					// custid goes to AppointActivity in its field type, while the message and
					// detail screens get it as a String.
					intent.putExtra("custid", infoVO.custid);
					intent.putExtra("mobile", infoVO.mobile);
					context.startActivity(intent);
				}
			});

			// 发送短信
			messageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BirthdayMessageActivity.class);
					// The message screen is reused with the title "回访" for follow-up messages.
					intent.putExtra("title", "回访");
					intent.putExtra("custid", String.valueOf(infoVO.custid));
					intent.putExtra("mobile", infoVO.mobile);
					context.startActivity(intent);
				}
			});

			// 跳到详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomDetailActivity.class);
					intent.putExtra("custid", String.valueOf(infoVO.custid));
					context.startActivity(intent);
				}
			});

			// 长按事件
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Only master and manager users get the delete dialog. The long press is
					// consumed for everyone, so no click is fired after it.
					if (AppUtil.isMaster() || AppUtil.isManager()) {
						chooseItem(String.valueOf(infoVO.custid));
					}
					return true;
				}
			});

			return convertView;
		}
	}

	// 查询当前的总客户
	private void execAsynTotalCountTask() {
		// Sends the same filters as the list query apart from rows, page and queryAll, so the
		// total matches the whole filtered set and not one page.
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("queryBirthdate", queryBirthdate);
		paramsMap.put("queryNew", queryNew);
		paramsMap.put("queryArrear", queryArrear);
		paramsMap.put("beautician", beautician);
		paramsMap.put("adviser", adviser);

		if (experience != null && !experience.equals("")) {
			paramsMap.put("experience", experience);
		}

		if (name != null && !name.equals("") && !searchText.getText().toString().equals("")) {
			paramsMap.put("name", name);
		}
		paramsMap.put("salesstatus", salesstatus);

		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			paramsMap.put("isappoint", tab);
		}

		if (storeid != null && !storeid.equals("")) {
			paramsMap.put("storeid", storeid);
		}

		String access_token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.TOTAL_CUSTOM, paramsMap,
				new ResultCallback() {
					@SuppressWarnings("serial")
					@Override
					public void doSuccess(String message) {
						// The footer is cleared first, so if the response parses to null it stays
						// empty instead of showing an old count.
						sumText.setText("");
						Type type = new TypeToken<CustomBaseInfoVO>() {
						}.getType();
						CustomBaseInfoVO baseInfoVO = new Gson().fromJson(message, type);
						if (baseInfoVO != null) {
							total = baseInfoVO.total;
							sumText.setText("共" + total + "位客户");
						}
					}

					@Override
					public void doFail(String error) {

					}
				});
	}

	@Override
	public void onDestroy() {
		// Nothing is released here; pending request callbacks are not cancelled by this class.
		super.onDestroy();
	}
}
