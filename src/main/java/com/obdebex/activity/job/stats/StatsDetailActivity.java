/*
 * Shows a ranked statistics table for the configuration passed in the intent, fetching rows from
 * the server for a chosen store and date range. init reads the StatsInfoVO, picks the store scope
 * and today as the range, then either requests data at once (types 1 and 3) or builds one tab per
 * child configuration (type 2), where each tab switch rebuilds the header and requests again. The
 * period buttons, the period dialog, the custom date window and the store window all change
 * storeid or startStr/endStr and then call getstatsListTask. The adapter builds every row from the
 * shared title array, reading StatsDetailInfoVO fields by reflection. Touches on header and list
 * are forwarded to the header's horizontal scroll view.
 */
package com.obdebex.activity.job.stats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.ListViewAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.vo.stats.StatsDetailInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计详情
 */
public class StatsDetailActivity extends BaseActivity {
	private ListView mListView;
	private MyAdapter mAdapter;
	private LinearLayout mLinearLayout;// 表头布局(tab)
	private StoreListWindow mWindow = null;
	private BillDateWindow dateWindow = null;
	private LinearLayout mHead;// 列表表头
	private List<StoreInfoVO> storeList;// 门店列表
	/**
	 * Screen width in pixels, used to share it evenly among the columns when there are fewer than
	 * four.
	 */
	private int width;
	private StatsInfoVO infoVO = null;
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	/**
	 * Dialog item index matches the case in imageChooseItem; index 5 opens the custom date window
	 * instead of setting a period.
	 */
	private String[] typeNames = { "当天", "当周", "当月", "当季", "当年", "自定义" };
	/**
	 * Period unit labels indexed by type (0 to 4), used to caption the previous/next buttons.
	 */
	private String[] types = { "天", "周", "月", "季", "年" };
	/**
	 * Changed only when a non-custom period is picked, so after a custom range it still holds the
	 * last period used by the step buttons.
	 */
	private int type = 0;// 0天，1周，2月3季4年
	private TextView beforeText;
	private TextView afterText;
	private TextView dateText;
	private Date todayDate;
	private Date startDate;
	private Date endDate;
	private String startStr;
	private String endStr;
	private String storeid;// 门店id
	/**
	 * Shared with the adapter; getstatsListTask changes it in place so the adapter sees the new
	 * rows after notifyDataSetChanged.
	 */
	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	/**
	 * Sent as configId; taken from infoVO for types 1 and 3, or from the selected child in
	 * changeTab.
	 */
	private String id;
	/**
	 * True when the current configuration has type 3; the adapter reads it to decide whether rows
	 * open StatsDetailListActivity.
	 */
	private boolean hadDetail = false;
	private LinearLayout mHead2;
	private String col;
	/**
	 * Entries of the form "label:fieldName" split from col on ';'. The header shows the part
	 * before ':' and the adapter reads the field named after it, so "a:x;b:y" gives columns a and
	 * b filled from fields x and y.
	 */
	private String[] title;
	private TextView storeText;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		WindowManager wm = getWindowManager();
		Point size = new Point();
		Display defaultDisplay = wm.getDefaultDisplay();
		// getSize fills the point with the display size in pixels; only the width is kept.
		defaultDisplay.getSize(size);
		width = size.x;

		// Without the "stats" extra, init returns before any view is bound, so no data is
		// requested.
		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		if (infoVO == null) {
			return;
		}
		if (infoVO.col != null) {
			title = infoVO.col.split(";");
		}
		mHead = (LinearLayout) findViewById(R.id.head);
		mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
		TextView headT = (TextView) findViewById(R.id.head_title);
		headT.setText(infoVO.title);// 设置title
		mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
		mListView = (ListView) findViewById(R.id.id_stats_listView);
		// The adapter keeps a reference to mList and to the header layout.
		mAdapter = new MyAdapter(this, mList, mHead);
		mListView.setAdapter(mAdapter);

		storeText = (TextView) findViewById(R.id.id_performance_store);
		SPApplication context = AppContext.getContext();
		// A master user gets the store-choice button and starts with storeid "" for all stores;
		// other users are fixed to their own store and the store label is hidden.
		if (AppUtil.isMaster()) {// 老板
			TextView mMoreView = (TextView) findViewById(R.id.head_more);
			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mMoreView.setCompoundDrawables(drawable, null, null, null);
			mMoreView.setVisibility(View.VISIBLE);
			mMoreView.setOnClickListener(this);
			storeList = context.getUserVO().storeList;
			storeid = "";// 全部门店
			storeText.setVisibility(View.VISIBLE);
			storeText.setText("全部门店");
		} else {
			storeid = context.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}
		// Must run before any getstatsListTask call, since it sets the startStr and endStr that
		// the request sends.
		initDate();

		// Type 1 is a plain table, type 3 the same table with clickable detail rows, type 2 a
		// tabbed set of child configurations; any other type requests nothing.
		switch (infoVO.type) {
		case 1:
			hadDetail = false;
			mLinearLayout.setVisibility(View.GONE);
			id = infoVO.id;
			getstatsListTask();
			break;
		case 2:
			addTabView();
			// changeTab(0) builds the header for the first child and requests its data.
			changeTab(0);// 默认tab
			break;
		case 3:
			hadDetail = true;
			mLinearLayout.setVisibility(View.GONE);
			id = infoVO.id;
			getstatsListTask();
			break;

		default:
			break;
		}

		mHead.setFocusable(true);
		mHead.setClickable(true);
		// Both views share one listener kind so horizontal drags on either move the header's
		// scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		LinearLayout.LayoutParams paramter = null;
		if (infoVO.col != null) {
			// For type 2 changeTab already built the header, so returning here avoids adding a
			// second set of columns.
			if (infoVO.type == 2) return;
			// With fewer than four columns the width is split among them plus the rank column,
			// e.g. a 1080 px width and 3 titles give 1080 / 4 = 270 px each; otherwise each column
			// is a fixed 300 px.
			if (title != null && title.length < 4) {
				paramter = new LinearLayout.LayoutParams((int) width / (title.length + 1),
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				paramter = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setText("排名");
			text.setTextColor(Color.BLACK);
			mHead2.addView(text, paramter);

			// Only the label part before ':' is used for the header text.
			String strings[] = infoVO.col.split(";");
			for (int i = 0; i < strings.length; i++) {
				String strings2[] = strings[i].split(":");
				TextView text1 = new TextView(this);
				text1.setGravity(Gravity.CENTER);
				mHead2.addView(text1, paramter);
				text1.setText(strings2[0]);
				text1.setTextColor(Color.BLACK);
			}
		} else {
			// With no col, only this title hides the header; others keep the header layout with no
			// columns added.
			if (infoVO.title.equals("会员分类")) {// 会员分类没有表头
				mHead.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds the date controls and starts with a one-day range of today; todayDate is not changed
	 * later and is the anchor for the period dialog.
	 */
	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayDate = calendar.getTime();
		startDate = todayDate;
		endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		case R.id.id_performance_before:
			setBeforeDate();
			break;
		case R.id.id_performance_after:
			setAfterDate();
			break;
		case R.id.id_performance_date:
			imageChooseItem(typeNames);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示表头门店选择窗口
	 */
	private void showWindow() {
		// The window is created once; picking a store stores its id and name and requests again
		// with the current dates.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				public void onClick(String id, String name) {
					storeid = id;
					storeText.setText(name);
					getstatsListTask();
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 过去统计列表数据，包括tab
	 */
	private void getstatsListTask() {
		// Sends whatever configId, dates and store the fields hold at call time; the loading
		// dialog is dismissed in both callbacks.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("configId", id);
		param.put("startDate", startStr);
		param.put("endDate", endStr);
		param.put("storeid", storeid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, param,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String data) {
						loading.dismiss();
						/** 返回的json字符串转换为list */
						TypeToken<List<StatsDetailInfoVO>> stats = new TypeToken<List<StatsDetailInfoVO>>() {
						};
						Gson gson = new Gson();
						// Gson parses the response JSON array into StatsDetailInfoVO objects using
						// the generic list type from the TypeToken.
						List<StatsDetailInfoVO> list = gson.fromJson(data, stats.getType());
						// A successful response replaces the whole list. A failure clears it.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String data) {
						loading.dismiss();
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 往布局添加tab
	 */
	private void addTabView() {
		// Each tab gets weight 1.0 so the tabs share the row; setTab adds text and line to their
		// lists in child order, so index i in changeTab matches child i.
		for (int i = 0; i < infoVO.child.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			mLinearLayout.addView(view, params);
			setTab(view, i);
		}
	}

	/**
	 * tab监听
	 */
	private void setTab(View view, final int i) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(i);
			}
		});
		TextView text = (TextView) view.findViewById(R.id.id_tab_text);
		text.setText(infoVO.child.get(i).title);
		View line = view.findViewById(R.id.id_tab_line);
		texts.add(text);
		lines.add(line);
	}

	/**
	 * 切换tab变色
	 */
	private void changeTab(int i) {
		// 改变tab样式
		for (TextView tv : texts) {
			tv.setTextColor(getResources().getColor(R.color.text_grey_color));
		}
		for (View v : lines) {
			v.setVisibility(View.INVISIBLE);
		}
		texts.get(i).setTextColor(getResources().getColor(R.color.text_pink_color));
		lines.get(i).setVisibility(View.VISIBLE);
		// 重新请求数据，并根据col设置表头
		id = infoVO.child.get(i).id;
		if (infoVO.child.get(i).type == 3) {
			hadDetail = true;
		} else {
			hadDetail = false;
		}
		// Old header columns are removed before the new configuration's columns are added.
		mHead2.removeAllViews();
		col = infoVO.child.get(i).col;
		// title is shared with the adapter, so rows built after this point use the new columns.
		title = col != null ? col.split(";") : null;
		LinearLayout.LayoutParams paramter = null;
		if (title != null && title.length < 4) {
			paramter = new LinearLayout.LayoutParams((int) width / (title.length + 1),
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			paramter = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("排名");
		text.setTextColor(Color.BLACK);
		mHead2.addView(text, paramter);

		for (int j = 0; title != null && j < title.length; j++) {
			String strings[] = title[j].split(":");
			TextView text1 = new TextView(this);
			text1.setGravity(Gravity.CENTER);
			mHead2.addView(text1, paramter);
			text1.setText(strings[0]);
			text1.setTextColor(Color.BLACK);
			col = null;// 避免上次没有被清除
		}
		getstatsListTask();
	}

	/**
	 * 重新设置日期字符串并请求数据
	 */
	private void setDate() {
		// Converts the current startDate/endDate into the request format and requests again.
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		getstatsListTask();
	}

	/**
	 * 前一周期
	 */
	private void setBeforeDate() {
		// Steps back one period of the current type, starting from startDate, then reformats and
		// requests through setDate.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DAY_OF_MONTH, -1);// 前一天
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Back seven days, then day of week set to 1 (Calendar.SUNDAY); the end is six days
			// after that start.
			cal.add(Calendar.DAY_OF_MONTH, -7);// 本周获得前一周第一天
			cal.set(Calendar.DAY_OF_WEEK, 1);
			startDate = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 7 - 1);// 本周获得前一周最后一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// From the first of a month this gives the first of the month before; the end is one
			// month later minus a day, its last day.
			cal.add(Calendar.MONTH, -1);// 前一月
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// From a quarter start month index 3, start becomes index 0; end is start plus 3
			// months minus a day, month index 2, so the label shows 2 / 3 + 1 = quarter 1.
			cal.add(Calendar.MONTH, -1 * 3);// 前一季
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);
			cal.add(Calendar.DATE, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate).toString() + (cal.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, -1);// 前一年
			// Day of year 1 moves to the first day of that year; the end is one year later minus
			// one day.
			cal.set(Calendar.DAY_OF_YEAR, 1);
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);
			// 设置为12月31日
			cal.add(Calendar.DAY_OF_YEAR, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}
		setDate();
	}

	/**
	 * 后一周期
	 */
	private void setAfterDate() {
		// Mirror of setBeforeDate, stepping one period forward from startDate.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DAY_OF_MONTH, +1);// 后一日
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Forward seven days, then day of week set to 1; the end is six days later.
			cal.add(Calendar.DAY_OF_MONTH, 7);// 下周第一天
			cal.set(Calendar.DAY_OF_WEEK, 1);
			startDate = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 7 - 1);// 下周最后一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			cal.add(Calendar.MONTH, 1);// 后一月
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// From month index 3, start becomes index 6; end month index 8 gives 8 / 3 + 1 =
			// quarter 3.
			cal.add(Calendar.MONTH, 3);// 后一季
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);
			cal.add(Calendar.DATE, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate).toString() + (cal.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, 1);// 后一年
			cal.set(Calendar.DAY_OF_YEAR, 1);
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);
			// 设置为12月31日
			cal.add(Calendar.DAY_OF_YEAR, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}
		setDate();
	}

	/**
	 * 周期下拉菜单
	 */
	private void imageChooseItem(CharSequence[] items) {
		// Each item computes its range from todayDate, not from the range shown now, so picking a
		// period always returns to the one holding today.
		AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(todayDate);
						switch (item) {
						case 0:
							startDate = todayDate;
							endDate = todayDate;
							dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
							break;
						case 1:
							cal.set(Calendar.DAY_OF_WEEK, 1);
							startDate = cal.getTime();
							cal.add(Calendar.DAY_OF_MONTH, 7 - 1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
									+ DateFormat.format("MM月dd日", endDate));
							break;
						case 2:
							// 设置为1号,当前日期既为本月第一天
							cal.set(Calendar.DAY_OF_MONTH, 1);
							startDate = cal.getTime();
							// 设置为当月最后一天
							cal.add(Calendar.MONTH, 1);// 加一个月
							cal.add(Calendar.DAY_OF_MONTH, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年MM月", startDate));
							break;
						case 3:
							// 设置为1号,当前日期既为本月第一天
							cal.set(Calendar.DAY_OF_MONTH, 1);
							// 获取当前月份
							int currentMonth = cal.get(Calendar.MONTH) + 1;
							if (currentMonth >= 1 && currentMonth <= 3)
								cal.set(Calendar.MONTH, 0);
							else if (currentMonth >= 4 && currentMonth <= 6)
								cal.set(Calendar.MONTH, 3);
							else if (currentMonth >= 7 && currentMonth <= 9)
								cal.set(Calendar.MONTH, 6);
							else if (currentMonth >= 10 && currentMonth <= 12)
								cal.set(Calendar.MONTH, 9);
							startDate = cal.getTime();
							cal.add(Calendar.MONTH, 3);
							cal.add(Calendar.DATE, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年第", endDate).toString() + (cal.get(Calendar.MONTH) / 3 + 1)
									+ "季度");
							break;
						case 4:
							cal.set(Calendar.DAY_OF_YEAR, 1);
							startDate = cal.getTime();
							// 设置为12月31日
							cal.add(Calendar.YEAR, 1);// 加一年
							cal.add(Calendar.DAY_OF_YEAR, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年", startDate));
							break;
						case 5:
							showDateWindow();
							break;
						default:
							break;
						}
						// The custom item neither changes type nor requests here; the date
						// window's callback does both.
						if (item != 5) {
							type = item;
							beforeText.setText("前一" + types[type]);
							afterText.setText("后一" + types[type]);
							beforeText.setVisibility(View.VISIBLE);
							afterText.setVisibility(View.VISIBLE);
							setDate();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * The window is created once; its callback writes the chosen strings straight into
	 * startStr/endStr, leaving startDate/endDate unchanged, and hides the step buttons since a
	 * custom range has no period to step.
	 */
	private void showDateWindow() {
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				public void onClick(String startDate, String endDate) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					startStr = startDate;
					endStr = endDate;
					dateText.setText(startDate + "至" + endDate);// 自定义日期统一用至
					getstatsListTask();
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 统计详情listview-Adapter
	 */
	private class MyAdapter extends ListViewAdapter<StatsDetailInfoVO> {

		/**
		 * The header layout is passed to the base adapter along with the shared row list.
		 */
		public MyAdapter(Context context, List<StatsDetailInfoVO> list, LinearLayout HeadLayout) {
			super(context, list, HeadLayout);
		}

		@Override
		public int getItemResource() {
			// Rows use the same layout as the header, so their column containers line up with the
			// header columns.
			return R.layout.head;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			// All columns are removed and rebuilt on each bind because a recycled view still holds
			// the previous row's columns.
			StatsDetailInfoVO vo = getItem(position);
			LinearLayout mHead2View = (LinearLayout) holder.getView(R.id.id_stats_head);
			mHead2View.removeAllViews();
			TextView text0 = new TextView(context);

			LinearLayout.LayoutParams paramter = null;
			// Same width rule as the header, so each cell matches its header column.
			if (title != null && title.length < 4) {
				paramter = new LinearLayout.LayoutParams((int) width / (title.length + 1),
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				paramter = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			text0.setGravity(Gravity.CENTER);
			// Rank is the list position plus one, so the server's order is the ranking.
			text0.setText(position + 1 + "");
			mHead2View.addView(text0, paramter);
			// Alternate background colours for even and odd rows.
			if (position % 2 == 0) {
				mHead2View.setBackgroundResource(R.color.line_one_color);
			} else {
				mHead2View.setBackgroundResource(R.color.line_two_color);
			}

			if (title != null) {
				for (int j = 0; j < title.length; j++) {
					try {
						TextView text = new TextView(context);
						text.setGravity(Gravity.CENTER);
						// Reads the field named after ':' from the row object by reflection; a
						// null value prints as "null", and any exception skips just that column.
						Field f = StatsDetailInfoVO.class.getDeclaredField(title[j].split(":")[1]);
						f.setAccessible(true);
						text.setText(f.get(vo) + "");
						mHead2View.addView(text, paramter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A row is clickable only for a detail configuration with a non-blank detailId and a
			// value above zero; otherwise listeners are cleared so a recycled view cannot keep an
			// earlier row's listener.
			if (hadDetail && !StringUtil.isBlank(vo.detailId) && (vo.value != null && Float.parseFloat(vo.value) > 0)) {
				mHead2View.setOnClickListener(new MyOnClickListener(vo));
			} else {
				mHead2View.setOnClickListener(null);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}

		/**
		 * Keeps the row's object so the click opens the detail list for that row.
		 */
		class MyOnClickListener implements android.view.View.OnClickListener {
			private StatsDetailInfoVO vo;

			public MyOnClickListener(StatsDetailInfoVO vo) {
				this.vo = vo;
			}

			@Override
			public void onClick(View v) {
				// Passes the row ids plus the dates and store held when the click happens.
				Intent intent = new Intent(StatsDetailActivity.this, StatsDetailListActivity.class);
				intent.putExtra("id", vo.id);
				intent.putExtra("detailId", vo.detailId);
				intent.putExtra("startStr", startStr);
				intent.putExtra("endStr", endStr);
				intent.putExtra("store", storeid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps the header columns scrolled with the list by sending touches from either view to the
	 * header's horizontal scroll view.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			try {
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Returning false leaves the touched view to handle the event as usual.
			return false;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_detail_new;
	}
}
