/*
 * Builds a performance screen: a stats configuration is fetched first, its children drive one
 * detail query each, and each response is routed into one of four sections, which are five
 * category lists with totals plus hot, sell and best product lists. The date range lives in
 * startDate/endDate and, as yyyy-MM-dd strings, in startStr/endStr, which every query and every
 * detail-screen intent reads. Preset choices, the previous/next buttons and the custom range
 * window each change the range and then re-query; the store filter storeid is shared the same way.
 * Detail queries need infoVO from the configuration response, so every re-query path returns early
 * while it is still null.
 */
package com.obdebex.activity.today;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.stats.StatsDetailChartActivity;
import com.obdebex.activity.job.stats.StatsDetailListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.vo.performance.GoodsInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description:今日业绩界面
 * 
 */
public class TodayPerformanceActivity_New extends BaseActivity {

	protected int getLayoutId() {
		return R.layout.activity_today_performance_new;
	}

	/**
	 * Created lazily on first use and then reused, so the listener attached at creation is the
	 * only one it ever has.
	 */
	private StoreListWindow mWindow = null;
	private BillDateWindow dateWindow = null;

	// 时间搜索框
	private TextView storeText, beforeText, dateText, afterText;

	/**
	 * todayDate is captured once in init; presets are computed from it, while previous/next shift
	 * from the current startDate.
	 */
	private Date todayDate, startDate, endDate;
	private List<StoreInfoVO> storeList;
	/**
	 * storeid is empty for a master's all-stores view or holds the user's own store;
	 * startStr/endStr go into every query and can hold a custom range that startDate/endDate do
	 * not reflect.
	 */
	private String storeid, startStr, endStr;

	/**
	 * Labels for the range picker; the tapped index arrives as item in the picker callback, and
	 * index 5 opens the custom window instead of a preset.
	 */
	private String[] typeNames = { "当天", "当周", "当月", "当季", "当年", "自定义" };

	/**
	 * Unit words for the previous/next button labels, indexed by type; only indices 0 to 4 exist,
	 * matching the five presets.
	 */
	private String[] types = { "天", "周", "月", "季", "年" };
	/**
	 * Current preset index (0 day, 1 week, 2 month, 3 quarter, 4 year) that setBeforeDate and
	 * setAfterDate switch on; starts at day to match the initial display.
	 */
	private int type = 0;
	/**
	 * Stats configuration from queryListTask; the ids of its children at positions 0 to 3 decide
	 * which section a detail response fills.
	 */
	private StatsInfoVO infoVO = null;

	/**
	 * Backing lists for the five category lists, in the order sales, card consumption, other,
	 * customer flow, liabilities; the adapters are built on these objects, so they are cleared and
	 * refilled rather than reassigned.
	 */
	private List<GoodsInfoVO> mLvList1 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList2 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList3 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList4 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList5 = new ArrayList<GoodsInfoVO>();

	/**
	 * Backing lists for the hot, sell and best product lists, refilled the same way by their
	 * update methods.
	 */
	private List<GoodsInfoVO> mhotList = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> msellList = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mbestList = new ArrayList<GoodsInfoVO>();

	private TextView hotTitleText, sellTitleText, bestTitleText;

	private NoScrollListView lv1, lv2, lv3, lv4, lv5;

	private LvAdapter lvAdapter1, lvAdapter2, lvAdapter3, lvAdapter4, lvAdapter5;

	private BestAdapter bestAdapter;
	private HotAdapter hotAdapter;
	private SellAdapter sellAdapter;
	private ListView hotListView, sellListView, bestListView;
	private LinearLayout mLinearLayout;

	@Override
	protected void init(Bundle savedInstanceState) {

		super.init(savedInstanceState);

		// Container that receives the tab view once the configuration has loaded.
		mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_performance_date).setOnClickListener(this);

		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
		storeText = (TextView) findViewById(R.id.id_performance_store);

		// Today's date; the initial range is that single day, matching type 0.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		todayDate = c.getTime();
		// 当天
		startDate = todayDate;
		endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());

		SPApplication mApp = AppContext.getContext();
		// Masters get the store picker button and start on all stores; other users are fixed to
		// their own store.
		if (AppUtil.isMaster()) {
			TextView view1 = (TextView) findViewById(R.id.head_more);
			Drawable d1 = getResources().getDrawable(R.drawable.store_choose);
			d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
			view1.setCompoundDrawables(d1, null, null, null);
			view1.setVisibility(View.VISIBLE);
			view1.setOnClickListener(this);

			storeList = mApp.getUserVO().storeList;
			// An empty storeid is what the queries send for the all-stores view labelled next.
			storeid = "";
			storeText.setText("全部门店");
			storeText.setVisibility(View.VISIBLE);
		} else {// 美容师
			// Non-master users query only their own store; the label is hidden and no listener is
			// attached to head_more in this branch.
			storeid = mApp.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}

		// Each category list gets its own adapter over its own backing list, so refilling one list
		// and notifying its adapter refreshes only that section.
		lv1 = (NoScrollListView) findViewById(R.id.id_performance_list_1);
		lvAdapter1 = new LvAdapter(this, mLvList1);
		lv1.setAdapter(lvAdapter1);

		lv2 = (NoScrollListView) findViewById(R.id.id_performance_list_2);
		lvAdapter2 = new LvAdapter(this, mLvList2);
		lv2.setAdapter(lvAdapter2);

		lv3 = (NoScrollListView) findViewById(R.id.id_performance_list_3);
		lvAdapter3 = new LvAdapter(this, mLvList3);
		lv3.setAdapter(lvAdapter3);

		lv4 = (NoScrollListView) findViewById(R.id.id_performance_list_4);
		lvAdapter4 = new LvAdapter(this, mLvList4);
		lv4.setAdapter(lvAdapter4);

		lv5 = (NoScrollListView) findViewById(R.id.id_performance_list_5);
		lvAdapter5 = new LvAdapter(this, mLvList5);
		lv5.setAdapter(lvAdapter5);

		hotTitleText = (TextView) findViewById(R.id.id_performance_hot_title);
		hotListView = (ListView) findViewById(R.id.id_performance_hot_list);
		hotAdapter = new HotAdapter(this, mhotList);
		hotListView.setAdapter(hotAdapter);

		sellTitleText = (TextView) findViewById(R.id.id_performance_sell_title);
		sellListView = (ListView) findViewById(R.id.id_performance_sell_list);
		sellAdapter = new SellAdapter(this, msellList);
		sellListView.setAdapter(sellAdapter);

		bestTitleText = (TextView) findViewById(R.id.id_performance_best_title);
		bestListView = (ListView) findViewById(R.id.id_performance_best_list);
		bestAdapter = new BestAdapter(this, mbestList);
		bestListView.setAdapter(bestAdapter);

		// Starts the chain: the configuration response calls setDate, which issues the detail
		// queries; nothing else is queried before it.
		queryListTask();// 左侧菜单列表
	}

	// 设置各模块日期
	private void setDate() {
		// Strings are always rebuilt from the Date fields here, so a custom range set only as
		// strings is replaced whenever this runs.
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		// Before the configuration arrives only the strings update; the queries run later when
		// queryListTask's success handler calls this method.
		if (infoVO == null) {
			return;
		}
		// One query per child; children beyond position 3 are queried too, but their responses
		// match no branch in querySQLTask and are dropped.
		for (StatsInfoVO vo : infoVO.child) {
			querySQLTask(vo.id);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// head_more only receives this listener in the master branch of init.
		case R.id.head_more:
			showWindow();
			break;

		case R.id.navBack:
			finish();
			break;

		case R.id.id_performance_before:
			setBeforeDate();
			break;

		case R.id.id_performance_after:
			setAfterDate();
			break;

		// Opens the preset picker; the same view shows the current range text.
		case R.id.id_performance_date:
			imageChooseItem(typeNames);
			break;

		// 查看消耗卡分析图表
		case R.id.id_hke_chart:
			// Opens the chart screen with the current range and store; the detailId value is fixed
			// per button.
			Intent intent1 = new Intent(this, StatsDetailChartActivity.class);
			intent1.putExtra("detailId", "3.1.12");
			intent1.putExtra("startStr", startStr);
			intent1.putExtra("endStr", endStr);
			intent1.putExtra("store", storeid);
			startActivity(intent1);
			break;
		case R.id.id_xse_chart:
			Intent intent2 = new Intent(this, StatsDetailChartActivity.class);
			intent2.putExtra("detailId", "3.1.11");
			intent2.putExtra("startStr", startStr);
			intent2.putExtra("endStr", endStr);
			intent2.putExtra("store", storeid);
			startActivity(intent2);
			break;
		}
	}

	// 门店筛选窗口
	private void showWindow() {
		// Lazy creation; storeList is only set for masters, who are the only ones given the button
		// that leads here.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				// 点击某个店面时刷新数据
				@Override
				public void onClick(String sid, String storename) {
					// Only the store changes; startStr/endStr are reused as they are, so a custom
					// range survives a store switch.
					storeid = sid;
					storeText.setText(storename);
					if (infoVO == null) {
						return;
					}
					for (StatsInfoVO vo : infoVO.child) {
						querySQLTask(vo.id);
					}
				}
			});
		}

		// Shown over the whole decor view at the origin.
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, 0);
	}

	/**
	 * 左侧菜单列表
	 */
	private void queryListTask() {

		// Each request gets its own blocking wait dialog, dismissed in both the success and
		// failure callbacks.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> mapParam = new HashMap<String, Object>();
		// Asks for the configuration with id 3; its children are the detail queries run later.
		mapParam.put("id", "3");
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.GET_STATS_LIST, mapParam,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String s) {
						loading.dismiss();
						TypeToken<StatsInfoVO> type = new TypeToken<StatsInfoVO>() {
						};
						// Gson fills infoVO from the response; the fields read below (title,
						// child) must be present or the following lines throw.
						infoVO = new Gson().fromJson(s, type.getType());

						TextView title = (TextView) findViewById(R.id.head_title);
						title.setText(infoVO.title);

						// A tab view is appended to the container with width 320 and weight 1 each
						// time this response is handled.
						View tabView = getLayoutInflater().inflate(
								R.layout.tab_item, null, false);
						int width = 320;
						int height = LinearLayout.LayoutParams.MATCH_PARENT;
						float weight = 1;
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								width, height, weight);
						mLinearLayout.addView(tabView, layoutParam);

						// Titles come from fixed child positions: 2 hot, 3 sell, 1 best; the
						// configuration therefore needs at least four children, and querySQLTask
						// relies on the same positions.
						hotTitleText.setText(infoVO.child.get(2).title);
						sellTitleText.setText(infoVO.child.get(3).title);
						bestTitleText.setText(infoVO.child.get(1).title);
						// 设置各模块日期
						setDate();
					}

					@Override
					public void doFail(String s) {
						// On failure only the dialog closes; infoVO stays null, so later date or
						// store changes update text but send no detail queries.
						loading.dismiss();
					}
				});

	}

	/**
	 * 各模块数据查询
	 * 
	 * @param id
	 */
	private void querySQLTask(final String id) {

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> mapParam = new HashMap<String, Object>();
		// The range and store in effect at call time are copied into the request; later changes do
		// not affect a request already sent.
		mapParam.put("configId", id);
		mapParam.put("startDate", startStr);
		mapParam.put("endDate", endStr);
		mapParam.put("storeid", storeid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_STATS_DETAIL, mapParam,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String s) {
						loading.dismiss();
						TypeToken<List<GoodsInfoVO>> type = new TypeToken<List<GoodsInfoVO>>() {
						};
						// Each response is a JSON array of items, parsed into a new list handed to
						// one update method.
						List<GoodsInfoVO> tempList = new Gson().fromJson(s,
								type.getType());

						// Responses are matched by the captured id rather than by order, since
						// several asynchronous queries are in flight at once; position 0 is the
						// category summary, 1 best, 2 hot and 3 sell.
						if (id.equals(infoVO.child.get(0).id)) {
							updateListView(tempList);
						} else if (id.equals(infoVO.child.get(2).id)) {
							updateHotListView(tempList);
						} else if (id.equals(infoVO.child.get(1).id)) {
							updateBestListView(tempList);
						} else if (id.equals(infoVO.child.get(3).id)) {
							updateSellListView(tempList);
						}
					}

					@Override
					public void doFail(String s) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 各模块更新界面
	 */
	private void updateListView(List<GoodsInfoVO> dataList) {
		// All five lists are cleared first so a re-query replaces the previous rows instead of
		// appending to them.
		mLvList1.clear();
		mLvList2.clear();
		mLvList3.clear();
		mLvList4.clear();
		mLvList5.clear();

		TextView xiaoshouText = (TextView) findViewById(R.id.id_performance_name);
		xiaoshouText.setText("销售额");
		TextView haokaText = (TextView) findViewById(R.id.id_performance_name1);
		haokaText.setText("耗卡额");
		TextView qitaText = (TextView) findViewById(R.id.id_performance_name2);
		qitaText.setText("其他");
		TextView qiliuText = (TextView) findViewById(R.id.id_performance_name3);
		qiliuText.setText("客流");
		TextView zaifuText = (TextView) findViewById(R.id.id_performance_name4);
		zaifuText.setText("总负债");

		// Running totals: value1 for sales, value2 for card consumption, value3 for liabilities;
		// the other and customer-flow categories get no total.
		double value1 = 0;
		double value2 = 0;
		double value3 = 0;
		for (int i = 0; i < dataList.size(); i++) {
			final GoodsInfoVO vo = dataList.get(i);

			// Each item with a non-blank queryDetail2 replaces the summary layout's listener, so
			// the last such item in the response decides which id is opened.
			if (!StringUtil.isBlank(vo.queryDetail2)) {
				findViewById(R.id.id_performance_layout).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(
										TodayPerformanceActivity_New.this,
										StatsDetailListActivity.class);
								intent.putExtra("detailId", "3.1.1");
								intent.putExtra("id", vo.queryDetail2);
								intent.putExtra("startStr", startStr);
								intent.putExtra("endStr", endStr);
								intent.putExtra("store", storeid);
								startActivity(intent);
							}
						});
			}
			
			

			// Items are routed by their parent text; anything not matching the first four
			// categories lands in the fifth list.
			if (vo.parent.equals("销售额")) {
				// 销售额收益
				double value = Double.parseDouble(dataList.get(i).num);
				value1 = value1 + (value * dataList.get(i).value);
				TextView totalSaves = (TextView) findViewById(R.id.id_performance_value);
				totalSaves.setText(formatFloatNumber(value1) + vo.unit);

				ImageView view = (ImageView) findViewById(R.id.id_xse_title);
				// The header icon URL uses the first three characters of the item id, and the
				// timestamp makes every request URL different.
				String url = AppUtil.getTodayPerformanceImgUrl(vo.id
						.substring(0, 3))
						+ "?" + System.currentTimeMillis();
				Picasso.with(this).load(url).into(view);
				mLvList1.add(dataList.get(i));

			} else if (vo.parent.equals("耗卡额")) {

				ImageView view = (ImageView) findViewById(R.id.id_hke_title);
				String url = AppUtil.getTodayPerformanceImgUrl(vo.id
						.substring(0, 3))
						+ "?" + System.currentTimeMillis();
				Picasso.with(this).load(url).into(view);
				// 耗卡额收益
				double value = Double.parseDouble(dataList.get(i).num);
				value2 = value2 + (value * dataList.get(i).value);
				TextView totalSaves1 = (TextView) findViewById(R.id.id_performance_value1);
				totalSaves1.setText(formatFloatNumber(value2) + vo.unit);
				mLvList2.add(dataList.get(i));
			}

			else if (vo.parent.equals("其他")) {
				ImageView view = (ImageView) findViewById(R.id.id_qt_title);
				// The other and customer-flow headers use only the first two characters of the id.
				String url = AppUtil.getTodayPerformanceImgUrl(vo.id
						.substring(0, 2))
						+ "?"
						+ System.currentTimeMillis();
				Picasso.with(this).load(url).into(view);
				mLvList3.add(dataList.get(i));
			} else if (vo.parent.equals("客流")) {
				ImageView view = (ImageView) findViewById(R.id.id_ql_title);
				String url = AppUtil.getTodayPerformanceImgUrl(vo.id
						.substring(0, 2))
						+ "?"
						+ System.currentTimeMillis();
				Picasso.with(this).load(url).into(view);
				mLvList4.add(dataList.get(i));
			} else {
				ImageView view = (ImageView) findViewById(R.id.id_zfz_title);
				String url = AppUtil.getTodayPerformanceImgUrl(vo.id
						.substring(0, 3))
						+ "?" + System.currentTimeMillis();
				Picasso.with(this).load(url).into(view);
				// 总负债
				double value = Double.parseDouble(dataList.get(i).num);
				value3 = value3 + (value * dataList.get(i).value);
				TextView totalSaves2 = (TextView) findViewById(R.id.id_performance_value4);
				totalSaves2.setText(formatFloatNumber(value3) + vo.unit);
				mLvList5.add(dataList.get(i));

			}
		}

		// All five adapters are notified, including those whose lists stayed empty, so stale rows
		// disappear.
		lvAdapter1.notifyDataSetChanged();
		lvAdapter2.notifyDataSetChanged();
		lvAdapter3.notifyDataSetChanged();
		lvAdapter4.notifyDataSetChanged();
		lvAdapter5.notifyDataSetChanged();

	}

	/**
	 * 爆款产品列表更新界面
	 */
	private void updateHotListView(List<GoodsInfoVO> dataList) {
		// The title is hidden for a null or empty response; the list is still cleared below so no
		// stale rows remain.
		if (dataList == null || dataList.size() == 0) {
			hotTitleText.setVisibility(View.GONE);
		} else {
			hotTitleText.setVisibility(View.VISIBLE);
		}

		mhotList.clear();
		if (dataList != null) {
			for (GoodsInfoVO vo : dataList) {
				mhotList.add(vo);
			}
		}
		hotAdapter.notifyDataSetChanged();
	}

	/**
	 * 销售列表更新界面
	 */
	private void updateSellListView(List<GoodsInfoVO> dataList) {
		if (dataList == null || dataList.size() == 0) {
			sellTitleText.setVisibility(View.GONE);
		} else {
			sellTitleText.setVisibility(View.VISIBLE);
		}

		msellList.clear();
		if (dataList != null) {
			for (GoodsInfoVO vo : dataList) {
				msellList.add(vo);
			}
		}
		sellAdapter.notifyDataSetChanged();
	}

	/**
	 * 热销产品列表更新界面
	 */
	private void updateBestListView(List<GoodsInfoVO> dataList) {
		if (dataList == null || dataList.size() == 0) {
			bestTitleText.setVisibility(View.GONE);
		} else {
			bestTitleText.setVisibility(View.VISIBLE);
		}

		mbestList.clear();
		if (dataList != null) {
			for (GoodsInfoVO vo : dataList) {
				mbestList.add(vo);
			}
		}
		bestAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the range one unit of the current type back from startDate, then re-queries through
	 * setDate.
	 */
	private void setBeforeDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			// Day: one day back, start and end equal.
			calendar.add(Calendar.DATE, -1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Week: seven days back, then DAY_OF_WEEK set to Calendar.SUNDAY (value 1); the end is
			// six days later, so the range spans seven days.
			calendar.add(Calendar.DATE, -7);
			calendar.set(Calendar.DAY_OF_WEEK, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.DATE, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
					+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// Month: assumes startDate is the first of a month, as the month preset sets it; e.g.
			// April 1 gives start March 1 and end April 1 minus a day, March 31.
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// Quarter: e.g. start April 1 gives January 1 to March 31; the label takes MONTH of
			// the end (0-based 2), 2/3+1 = quarter 1.
			calendar.add(Calendar.MONTH, -3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DATE, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate)
					+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1)
					+ "季度");
			break;
		case 4:
			// Year: one year back and day 1 of that year; the end is one year later minus one day,
			// the last day of that year.
			calendar.add(Calendar.YEAR, -1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		}
		// Rebuilds the strings and reloads all sections for the new range.
		setDate();
	}

	/**
	 * Mirror of setBeforeDate moving one unit forward; e.g. month from March 1 gives April 1 to
	 * April 30.
	 */
	private void setAfterDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DATE, 1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DATE, 7);
			calendar.set(Calendar.DAY_OF_WEEK, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.DATE, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
					+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// Quarter forward: January 1 gives April 1 to June 30; the label uses MONTH 5, 5/3+1 =
			// quarter 2.
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DATE, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate)
					+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1)
					+ "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		}
		setDate();
	}

	/**
	 * Preset picker; items 0 to 4 set a range from todayDate, item 5 hands over to the custom date
	 * window.
	 */
	private void imageChooseItem(CharSequence[] items) {

		AlertDialog imageDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						Calendar c = Calendar.getInstance();
						// Presets start from todayDate, not the shifted startDate, so picking a
						// preset always returns to the period containing today.
						c.setTime(todayDate);
						switch (item) {
						case 0:// 当天
							startDate = todayDate;
							endDate = todayDate;
							dateText.setText(DateFormat.format("yyyy年MM月dd日",
									startDate));
							break;
						case 1:
							// Week: DAY_OF_WEEK set to Calendar.SUNDAY, end six days later.
							c.set(Calendar.DAY_OF_WEEK, 1);
							startDate = c.getTime();
							c.add(Calendar.DATE, 6);
							endDate = c.getTime();
							dateText.setText(DateFormat.format("MM月dd日",
									startDate)
									+ "-"
									+ DateFormat.format("MM月dd日", endDate));
							break;
						case 2:
							// Month: first day, end is the first of the next month minus one day,
							// so month lengths and leap years come out right.
							c.set(Calendar.DAY_OF_MONTH, 1);
							startDate = c.getTime();
							c.add(Calendar.MONTH, 1);
							c.add(Calendar.DATE, -1);
							endDate = c.getTime();
							dateText.setText(DateFormat.format("yyyy年MM月",
									startDate));
							break;
						case 3:
							// Quarter: month here is 1-based while Calendar.MONTH is 0-based; e.g.
							// May gives month 5, MONTH set to 3 (April), range April 1 to June 30,
							// label 5/3+1 = quarter 2.
							c.set(Calendar.DAY_OF_MONTH, 1);
							int month = c.get(Calendar.MONTH) + 1;
							if (month >= 1 && month <= 3)
								c.set(Calendar.MONTH, 0);
							else if (month >= 4 && month <= 6)
								c.set(Calendar.MONTH, 3);
							else if (month >= 7 && month <= 9)
								c.set(Calendar.MONTH, 6);
							else if (month >= 10 && month <= 12)
								c.set(Calendar.MONTH, 9);

							startDate = c.getTime();
							c.add(Calendar.MONTH, 3);
							c.add(Calendar.DATE, -1);
							endDate = c.getTime();
							dateText.setText(DateFormat.format("yyyy年第",
									endDate)
									+ String.valueOf(c.get(Calendar.MONTH) / 3 + 1)
									+ "季度");
							break;
						case 4:
							// Year: day 1 of today's year through one year later minus a day.
							c.set(Calendar.DAY_OF_YEAR, 1);
							startDate = c.getTime();
							c.add(Calendar.YEAR, 1);
							c.add(Calendar.DAY_OF_YEAR, -1);
							endDate = c.getTime();
							dateText.setText(DateFormat.format("yyyy年",
									startDate));
							break;
						case 5:
							// Custom range: type, button labels and re-query are skipped here and
							// left to the window callback.
							showDateWindow();
							break;
						}

						// The picked index becomes type, so the previous/next buttons step by the
						// same unit, and types[item] is valid only because item is at most 4 here.
						if (item != 5) {
							type = item;
							beforeText.setText("前一" + types[item]);
							afterText.setText("后一" + types[item]);
							beforeText.setVisibility(View.VISIBLE);
							afterText.setVisibility(View.VISIBLE);
							setDate();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 单据日期选择气泡窗口
	 */
	private void showDateWindow() {
		// Lazy creation; the callback attached here stays for the lifetime of the window.
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {

				@Override
				public void onClick(String start, String end) {
					// The step buttons are hidden because a custom range has no unit to step by.
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					// Only the strings change; startDate/endDate keep the last preset, and the
					// next setDate call, from a preset or a step, overwrites these strings.
					startStr = start;
					endStr = end;
					dateText.setText(start + "至" + end);

					if (infoVO == null) {
						return;
					}
					for (StatsInfoVO vo : infoVO.child) {
						querySQLTask(vo.id);
					}
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Rows of the five category lists: name, optional bracketed detail, value with unit, icon, and
	 * a detail arrow.
	 */
	private class LvAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
		public LvAdapter(Context context, List<GoodsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list_item;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			ImageView imageView = (ImageView) holder.getView(R.id.id_performance_list_icon);
			TextView nameText = (TextView) holder.getView(R.id.id_performance_list_name);
			TextView valueText = (TextView) holder.getView(R.id.id_performance_list_value);
			TextView nameText1 = (TextView) holder
					.getView(R.id.id_performance_list_name_detail);
			ImageView arrow = (ImageView) holder.getView(R.id.id_performance_arrow);

			// Names with both brackets are split, e.g. "Card(A)" shows "Card" with detail "A"; a
			// name with only one bracket is shown whole and the detail line is hidden.
			if (vo.name.contains("(") || vo.name.contains(")")) {
				if (vo.name.contains("(") && vo.name.contains(")")) {
					String target = vo.name.substring(
							vo.name.indexOf("("),
							vo.name.length());
					// target is the tail from the first "(", so removing it keeps only the text
					// before the bracket.
					String ss = vo.name.replace(target,
							"");
					nameText.setText(ss);
				} else {
					nameText.setText(vo.name);
				}
			} else {
				nameText.setText(vo.name);
			}

			if (vo.name.contains("(") && vo.name.contains(")")) {
				nameText1.setVisibility(View.VISIBLE);
				String target = vo.name.substring(vo.name.indexOf("(")+1,vo.name.indexOf(")"));
				nameText1.setText(target);
			}else{
				nameText1.setVisibility(View.GONE);
				
			}
			// Value uses the shared two-decimal format followed by the unit.
			valueText.setText(formatFloatNumber(vo.value) + vo.unit);

			// Icon URL from the full item id with a timestamp, so each bind requests a distinct
			// URL.
			String url = AppUtil.getTodayPerformanceImgUrl(vo.id) + "?"
					+ System.currentTimeMillis();
			Picasso.with(context).load(url).into(imageView);

			// The listener is set or cleared on every bind because convertView is recycled,
			// otherwise a reused row would keep another item's click; here only a null detailId
			// counts as no detail.
			if (vo.detailId != null) {
				arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoDetail(vo);
					}
				});

			} else {
				arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);

			}
			return convertView;
		}
	}

	/**
	 * Pattern gives at least one integer digit, exactly two decimals and no grouping, e.g. 1234.5
	 * becomes "1234.50" and 0.5 becomes "0.50"; zero, including -0.0, returns "0.00" directly.
	 */
	public static String formatFloatNumber(double value) {

		if (value != 0.00) {
			java.text.DecimalFormat df = new java.text.DecimalFormat(
					"###############0.00");
			return df.format(value);

		} else
			return "0.00";
	}

	// 跳转详情界面
	private void gotoDetail(GoodsInfoVO vo) {
		// Rows with a zero value or the id KL_KDJ do nothing when tapped, whatever their detailId.
		if (vo.value == 0 || vo.id.equals("KL_KDJ")) {
			return;
		}

		// Shared by all four adapters: passes the item's detailId and id with the current range
		// and store.
		Intent intent = new Intent(this, StatsDetailListActivity.class);
		intent.putExtra("detailId", vo.detailId);
		intent.putExtra("id", vo.id);
		intent.putExtra("startStr", startStr);
		intent.putExtra("endStr", endStr);
		intent.putExtra("store", storeid);
		startActivity(intent);
	}

	// 爆款产品适配器
	private class HotAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
		public HotAdapter(Context context, List<GoodsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			TextView typeText = (TextView) holder.getView(R.id.id_performance_list_type);
			TextView nameText = (TextView) holder.getView(R.id.id_performance_list_name);
			TextView valueText = (TextView) holder.getView(R.id.id_performance_list_value);
			ImageView arrow = (ImageView) holder.getView(R.id.id_performance_list_detail);

			// Badge styling is applied on every bind, so recycled rows always carry this list's
			// colours.
			typeText.setBackgroundResource(R.drawable.text_performance_hot);
			typeText.setTextColor(getResources().getColor(R.color.hot_text));
			typeText.setText(vo.type);
			nameText.setText(vo.name);
			valueText.setText(formatFloatNumber(vo.value) + vo.unit);

			// A blank or null detailId hides the arrow and clears the listener of the recycled
			// row.
			if (!StringUtil.isBlank(vo.detailId)) {
				arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoDetail(vo);
					}
				});

			} else {
				arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	// 销售列表适配器
	private class SellAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
		/**
		 * Sell list rows; identical to HotAdapter apart from the sell badge drawable and colour.
		 */
		public SellAdapter(Context context, List<GoodsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			TextView typeText = (TextView) holder.getView(R.id.id_performance_list_type);
			TextView nameText = (TextView) holder.getView(R.id.id_performance_list_name);
			TextView valueText = (TextView) holder.getView(R.id.id_performance_list_value);
			ImageView arrow = (ImageView) holder.getView(R.id.id_performance_list_detail);

			// Sell badge styling, reapplied each bind.
			typeText.setBackgroundResource(R.drawable.text_performance_sell);
			typeText.setTextColor(getResources().getColor(R.color.sell_text));
			typeText.setText(vo.type);
			nameText.setText(vo.name);
			valueText.setText(formatFloatNumber(vo.value) + vo.unit);

			// Same rule as the hot list: a detail arrow and click only when detailId is not blank.
			if (!StringUtil.isBlank(vo.detailId)) {
				arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoDetail(vo);
					}
				});

			} else {
				arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	// 热销产品适配器
	private class BestAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
		/**
		 * Best-seller rows; identical to HotAdapter apart from the best badge drawable and colour.
		 */
		public BestAdapter(Context context, List<GoodsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position);
			TextView typeText = (TextView) holder.getView(R.id.id_performance_list_type);
			TextView nameText = (TextView) holder.getView(R.id.id_performance_list_name);
			TextView valueText = (TextView) holder.getView(R.id.id_performance_list_value);
			ImageView arrow = (ImageView) holder.getView(R.id.id_performance_list_detail);

			// Best badge styling, reapplied each bind.
			typeText.setBackgroundResource(R.drawable.text_performance_best);
			typeText.setTextColor(getResources().getColor(R.color.best_text));
			typeText.setText(vo.type);
			nameText.setText(vo.name);
			valueText.setText(formatFloatNumber(vo.value) + vo.unit);

			// Same rule as the other product lists: a blank detailId means no arrow and no click.
			if (!StringUtil.isBlank(vo.detailId)) {
				arrow.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						gotoDetail(vo);
					}
				});

			} else {
				arrow.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

}
