/*
 * Shows a ranked statistics list for one statistics configuration passed in the intent, with a
 * date range picker and, for master accounts, a store picker. init reads the StatsInfoVO, builds
 * the column header and either one tab per child configuration (type 2) or a single list. Every
 * change of tab, store or date ends in getstatsListTask, which posts configId, startStr, endStr
 * and storeid and refills mList for MyAdapter. The Date fields startDate and endDate drive the
 * presets and the previous/next stepping, but the request sends only startStr and endStr, so
 * setDate must run after the Dates change.
 */
package com.obdebex.activity.job.stats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.vo.stats.StatsDetailInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffStatsDetailActivity extends BaseActivity {
	private TextView beforeText, afterText;// 前一个/后一个时间段
	private TextView dateText;// 当前选择的日期
	/**
	 * Captured once in initDate; every preset is computed from it, so presets stay on the day the
	 * screen was opened.
	 */
	private Date todayDate;// 当前日期的对象
	/**
	 * Anchors that setBeforeDate and setAfterDate step from; a custom range changes only the
	 * strings, not these.
	 */
	private Date startDate, endDate;// 开始时间，结束时间
	/**
	 * The yyyy-MM-dd strings actually sent as startDate and endDate in the request.
	 */
	private String startStr, endStr;// 转换后的时间
	private TextView storeText;// 所有门店
	private StoreListWindow mWindow = null;
	private BillDateWindow dateWindow = null;
	private List<StoreInfoVO> storeList;
	private StatsInfoVO infoVO = null;
	private LinearLayout mLinearLayout;
	private ListView mListView;
	/**
	 * texts and lines get one entry per tab in child order, so one index addresses them and
	 * infoVO.child together.
	 */
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	private LinearLayout mHead;// 存放表头的容器
	private LinearLayout mHead2;
	private String col;
	/**
	 * Indices 0 to 4 match types and the type field; index 5 opens the custom range window
	 * instead.
	 */
	private String[] typeNames = {  "当天", "当周",  "当月", "当季", "当年","自定义" };// 日期类型
	private String[] types = {"天","周","月","季","年"};
	/**
	 * Index of the last preset picked; the previous/next steps switch on it to choose day, week,
	 * month, quarter or year.
	 */
	private int type = 0;// 天
	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	private MyAdapter mAdapter;
	/**
	 * Title of the selected tab, shown in every row's type label; stays null when the
	 * configuration has no tabs.
	 */
	private String itemType;
	private String id;
	/**
	 * When true, rows that carry a detailId open the detail list screen.
	 */
	private boolean hadDetail = false;
	/**
	 * Empty for master accounts until a store is picked; otherwise the user's own store.
	 */
	private String storeid;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stuff_stats_detail_new;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
		// Without the "stats" extra only the back button is wired and the rest of setup is
		// skipped.
		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		if (infoVO == null){
			return;
		}
		((TextView)findViewById(R.id.head_title)).setText(infoVO.title);
		mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
		mListView = (ListView) findViewById(R.id.id_stats_listView);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		storeText = (TextView) findViewById(R.id.id_performance_store);

		mHead = (LinearLayout) findViewById(R.id.head);
		mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
		
		SPApplication mApplication = AppContext.getContext();
		// Master accounts get a store picker in the title bar and start with an empty storeid
		// labelled all stores; other accounts are fixed to their own store and the label is
		// hidden.
		if (AppUtil.isMaster()) {
			TextView moreBtn = (TextView) findViewById(R.id.head_more);
			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			moreBtn.setCompoundDrawables(drawable, null, null, null);
			moreBtn.setVisibility(View.VISIBLE);
			moreBtn.setOnClickListener(this);

			storeList = mApplication.getUserVO().storeList;

			storeid = "";
			storeText.setVisibility(View.VISIBLE);
			storeText.setText("全部门店");
		} else {
			storeid = mApplication.getUserVO().storeid;

			storeText.setVisibility(View.GONE);
		}
		
		// Must run before the first request so that startStr and endStr already hold today's date.
		initDate();
		
		// Types 1 and 3 hide the tab strip and load the configuration's own list; type 3 also
		// makes rows open a detail screen. Type 2 builds a tab per child and selecting tab 0 loads
		// that child. Any other type loads nothing.
		switch (infoVO.type) {
		case 1:
			hadDetail = false;
			mLinearLayout.setVisibility(View.GONE);
			id = infoVO.id;
			getstatsListTask();
			break;
		case 2:
			addTabView();
			changeTab(0);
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
		// The same forwarding listener on the header and the list lets a horizontal swipe on
		// either one scroll the header.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		if (infoVO.col != null) {
			// For tab configurations changeTab has already built the header from the child's
			// columns, so building it here as well would add a second set.
			if (infoVO.type == 2) return;
			
			// Each header cell is 350 px with weight 1, the same params changeTab uses.
			LayoutParams params = new LayoutParams(350, LayoutParams.MATCH_PARENT,1);
			
			TextView view = new TextView(this);
			view.setGravity(Gravity.CENTER);
			view.setText("排名");
			view.setTextColor(Color.BLACK);
			mHead2.addView(view, params);

			// Columns are separated by ";" and each column by ":", and only the text before the
			// first colon becomes a header; for example "a:x;b:y" gives the headers "排名", "a" and
			// "b".
			String[] cols = infoVO.col.split(";");
			for (int i = 0; i < cols.length; i++) {
				String[] str = cols[i].split(":");
				TextView v = new TextView(this);
				v.setGravity(Gravity.CENTER);
				mHead2.addView(v, params);
				v.setText(str[0]);
				v.setTextColor(Color.BLACK);
			}
		}else {
			// With no column definitions the header is hidden only for this one title; for any
			// other title it keeps what the layout holds.
			if (infoVO.title.equals("会员分类")){
				mHead.setVisibility(View.GONE);
			}
		}

	}
	
	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
		// Both ends start on today, matching preset type 0, so the first request covers a single
		// day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayDate = calendar.getTime();
		startDate = todayDate;
		endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());// 代表当天时间
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
	}

	// 添加tab内容
	private void addTabView() {
		// One tab view per child configuration, each 320 px wide with weight 1, added in child
		// order.
		for (int i = 0; i < infoVO.child.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
			LayoutParams params = new LayoutParams(320, LayoutParams.MATCH_PARENT,1);
			mLinearLayout.addView(view,params);
			setTab(view, i);
		}
	}

	/**
	 * i is captured per tab so each tab's click selects its own index; texts and lines are
	 * appended in the same order as the tabs.
	 */
	private void setTab(View view, final int i) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(i);
			}
		});
		TextView tv = (TextView) view.findViewById(R.id.id_tab_text);
		tv.setText(infoVO.child.get(i).title);
		View line = view.findViewById(R.id.id_tab_line);
		texts.add(tv);
		lines.add(line);
	}

	// 改变tab效果
	private void changeTab(int index) {
		for (TextView tv : texts) {
			tv.setTextColor(getResources().getColor(R.color.text_grey_color));
		}
		for (View line : lines) {
			line.setVisibility(View.INVISIBLE);
		}
		texts.get(index).setTextColor(getResources().getColor(R.color.text_pink_color));
		itemType = texts.get(index).getText().toString();
		lines.get(index).setVisibility(View.VISIBLE);
		id = infoVO.child.get(index).id;
		// Only child type 3 makes rows open the detail screen; any other child type turns that
		// off.
		if (infoVO.child.get(index).type == 3){
			hadDetail = true;
		}else {
			hadDetail = false;
		}
		// The header is cleared first so switching tabs replaces the columns instead of adding to
		// them.
		mHead2.removeAllViews();
		col = infoVO.child.get(index).col;
		
		LayoutParams params = new LayoutParams(350, LayoutParams.MATCH_PARENT,1);
		
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER);
		view.setText("排名");
		view.setTextColor(Color.BLACK);
		mHead2.addView(view, params);
		
		// A child with no col gets only the rank column.
		String[] cols = col != null ? col.split(";") : new String[0];
		for (int i = 0; i < cols.length; i++) {
			String[] str = cols[i].split(":");
			TextView v = new TextView(this);
			v.setGravity(Gravity.CENTER);
			mHead2.addView(v, params);
			v.setText(str[0]);
			v.setTextColor(Color.BLACK);
			col = null;
		}
		// Reloads with the current dates and store for the newly selected child id.
		getstatsListTask();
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
		case R.id.id_performance_date:
			imageChooseItem(typeNames);
			break;
		case R.id.id_performance_before:
			setBeforeDate();
			break;
		case R.id.id_performance_after:
			setAfterDate();
			break;
		}
	}
	
	// 门店下拉列表
	private void showWindow() {
		// The store window is created once and reused; its callback stores the picked id and name,
		// then reloads with the current dates.
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String storeid, String storeName) {
					StaffStatsDetailActivity.this.storeid = storeid;
					storeText.setText(storeName);
					getstatsListTask();
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

	}

	
	// 获取列表数据
	private void getstatsListTask() {
		// The wait dialog ignores taps outside while the request runs and is dismissed in both
		// callbacks.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		// Sends the current field values, so callers must update id, startStr, endStr and storeid
		// before calling.
		Map<String, Object> params = new HashMap<>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
	    params.put("storeid", storeid);
	   
	    Log.i("502", params.toString());

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {						
			@Override
			public void doSuccess(String response) {
				loading.dismiss();
				Type type = new TypeToken<List<StatsDetailInfoVO>>() {}.getType();
				// The response is parsed as a JSON array of StatsDetailInfoVO; mList is changed in
				// place because the adapter holds that same list.
				List<StatsDetailInfoVO> count = new Gson().fromJson(response, type);
				mList.clear();
				mList.addAll(count);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String message) {
				loading.dismiss();
				// On failure the list is emptied so results from the previous range or store are
				// not left on screen.
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	// 设置日期
	private void setDate() {
		// Turns the Date anchors into the yyyy-MM-dd strings the request uses, then reloads; every
		// preset and every step ends here.
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		getstatsListTask();
	}

	// 前一个时间段
	private void setBeforeDate() {
		// Steps backward from startDate by the unit chosen in type and rewrites both ends and the
		// label.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Moves back seven days, then sets the day to Sunday within that week; which Sunday
			// that is follows the default locale's first day of week. The end is six days later.
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// Relies on startDate being the first of a month, as the month preset sets it; for
			// example Mar 1 gives Feb 1, and the end is Mar 1 minus one day, Feb 28 or 29.
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// For example Apr 1 gives Jan 1 to Mar 31, and the label uses the end month: index 2 /
			// 3 + 1 = quarter 1.
			calendar.add(Calendar.MONTH, -3);
			startDate = calendar.getTime();
			
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(calendar.get(Calendar.MONTH)/3+1)+"季度");
			break;
		case 4:
			// Goes back a year, then to Jan 1 of that year; the end is a year later minus one day,
			// Dec 31.
			calendar.add(Calendar.YEAR, -1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);// 这一年的第一天
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}
		// Converts the new Dates to strings and reloads.
		setDate();
	}

	// 后一个时间段
	private void setAfterDate() {
		// Mirror of setBeforeDate that steps forward by the same unit.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, 7);// 日期的加减
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 设置为周日
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);// 日期的加减
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// For example Mar 1 gives Apr 1, and the end is May 1 minus one day, Apr 30.
			calendar.add(Calendar.MONTH, 1);// 获取下个月
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			// For example Apr 1 gives Jul 1 to Sep 30, and the label uses month index 8: 8 / 3 + 1
			// = quarter 3.
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(calendar.get(Calendar.MONTH)/3+1)+"季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);// 这一年的第一天
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}
		setDate();
	}

	// 日期类型选择
	private void imageChooseItem(CharSequence[] arrays) {
		AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(arrays,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Presets are always computed from todayDate, not from the range currently
						// shown.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(todayDate);
						int month = 0;
						switch (item) {
						case 0:
							startDate = todayDate;
							endDate = todayDate;
							dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate).toString());
							break;
						case 1:// 当周
							// Sunday of today's week, by the default locale's week, through six
							// days later.
							calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 设置为周日
							startDate = calendar.getTime();
							calendar.add(Calendar.DAY_OF_MONTH, 6);// 日期的加减
							endDate = calendar.getTime();
							dateText.setText(
									DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
							break;
						case 2:// 当月
							// For example Mar 15 gives Mar 1, and the end is Apr 1 minus one day,
							// Mar 31.
							calendar.set(Calendar.DAY_OF_MONTH,1);// 获取这个月的第一天
							startDate = calendar.getTime();
							calendar.add(Calendar.MONTH, 1);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年MM月", startDate));
							break;
						case 3:// 当季
							// Snaps to the first month of the quarter; for example May is month 5,
							// so MONTH is set to index 3 (April), the range is Apr 1 to Jun 30,
							// and the label reads 5 / 3 + 1 = quarter 2.
							calendar.set(Calendar.DAY_OF_MONTH,1);// 获取这个月的第一天
							month = calendar.get(Calendar.MONTH) + 1;
							if (month >= 1 && month <= 3) {
								calendar.set(Calendar.MONTH, 0);
							} else if (month >= 4 && month <= 6) {
								calendar.set(Calendar.MONTH, 3);
							} else if (month >= 7 && month <= 9) {
								calendar.set(Calendar.MONTH, 6);
							} else if (month >= 10 && month <= 12) {
								calendar.set(Calendar.MONTH, 9);
							}
							startDate = calendar.getTime();
							calendar.add(Calendar.MONTH, 3);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年第", endDate).toString()+String.valueOf(calendar.get(Calendar.MONTH)/3+1)+"季度");
							break;
						case 4:// 当年
							// Jan 1 of this year through a year later minus one day, Dec 31.
							calendar.set(Calendar.DAY_OF_YEAR, 1);// 这一年的第一天
							startDate = calendar.getTime();
							calendar.add(Calendar.YEAR, 1);
							calendar.add(Calendar.DAY_OF_YEAR, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年", startDate).toString());
							break;
						case 5:
							// The custom choice leaves type and the stepping buttons alone here;
							// the date window's callback hides the buttons once a range is picked.
							showDateWindow();
							break;
						}
						// For presets only, remember the unit so previous/next step by it, relabel
						// and show those buttons, and reload.
						if (item != 5) {
							type = item;
							beforeText.setText("前一"+types[type]);
							afterText.setText("后一"+types[type]);
							beforeText.setVisibility(View.VISIBLE);
							afterText.setVisibility(View.VISIBLE);
							setDate();
						}
					}
				}).create();
		imageDialog.show();

	}

	// 自定义日期
	private void showDateWindow() {
		// Created once and reused; its callback writes the picked strings straight into startStr
		// and endStr and leaves startDate and endDate unchanged, which is why the stepping buttons
		// are hidden.
		if (dateWindow == null) {
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				@Override
				public void onClick(String startTime, String endTime) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					startStr = startTime;
					endStr = endTime;
					dateText.setText(startTime + "至" + endTime);
					getstatsListTask();
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}


	/**
	 * Two row layouts: rows 0 to 2 use the top-three layout with medal images, and every later row
	 * uses the plain layout with a rank number.
	 */
	private class MyAdapter extends SimpleBaseAdapter<StatsDetailInfoVO> {
		/**
		 * Holds the position last passed to getItemViewType; getItemResource takes no position, so
		 * it reads this field.
		 */
		private int position;

		public MyAdapter(Context context, List<StatsDetailInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int pos) {
			position = pos;
			if (position == 0 || position == 1 || position == 2) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getItemResource() {
			if (position == 0 || position == 1 || position == 2) {
				return R.layout.item_staff_stats_detail_top_three;
			}
			return R.layout.item_staff_stats_detail;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			int type = getItemViewType(position);
			final StatsDetailInfoVO vo = getItem(position);
			switch (type) {
			case 0:
				CircleImageView imageView0 = holder.getView(R.id.id_staff_stats_head);
				ImageView ranking_iv = holder.getView(R.id.id_staff_stats_iv);
				TextView nameTv0 = holder.getView(R.id.id_staff_stats_name);
				TextView valueTv0 = holder.getView(R.id.id_staff_stats_value);
				TextView typeTv0 = holder.getView(R.id.id_staff_stats_type);
				View chiefView = holder.getView(R.id.id_staff_stats_view);
				typeTv0.setText(itemType);
				nameTv0.setText(vo.name);
				valueTv0.setText(vo.value);
				// The timestamp query makes every load URL different, so Picasso's URL-keyed cache
				// never returns an older head image; my_head is shown while loading and on error.
				Picasso.with(StaffStatsDetailActivity.this)
						.load(AppUtil.getBeautyHeadImgUrl(vo.id) + "?ramdom=" + System.currentTimeMillis())
						.error(R.drawable.my_head).placeholder(R.drawable.my_head).into(imageView0);
				// Rows 0, 1 and 2 get the champion, second and third drawables, and chiefView is
				// shown only on the third.
				if (position == 0){
					ranking_iv.setBackgroundResource(R.drawable.staff_stats_champion);
					chiefView.setVisibility(View.GONE);
				}else if (position == 1){
					ranking_iv.setBackgroundResource(R.drawable.staff_stats_second);
					chiefView.setVisibility(View.GONE);
				}else if (position == 2){
					ranking_iv.setBackgroundResource(R.drawable.staff_stats_third);
					chiefView.setVisibility(View.VISIBLE);
				}
			case 1:
				CircleImageView imageView1 = holder.getView(R.id.id_staff_stats_head);
				TextView ranking = holder.getView(R.id.id_staff_stats_ranking);
				TextView nameTv1 = holder.getView(R.id.id_staff_stats_name);
				TextView valueTv1 = holder.getView(R.id.id_staff_stats_value);
				TextView typeTv = holder.getView(R.id.id_staff_stats_type);
				typeTv.setText(itemType);
				// Rank text is 1-based: position 3 shows "NO.4".
				ranking.setText("NO." + (position + 1));
				nameTv1.setText(vo.name);
				valueTv1.setText(vo.value);
				Picasso.with(StaffStatsDetailActivity.this)
						.load(AppUtil.getBeautyHeadImgUrl(vo.id) + "?ramdom=" + System.currentTimeMillis())
						.error(R.drawable.my_head).placeholder(R.drawable.my_head).into(imageView1);
				break;
			}
			// A row opens the detail list only when the current configuration allows it and the
			// row has a non-blank detailId; the extras pass the current range and store so the
			// detail matches the list.
			if (hadDetail && !StringUtil.isBlank(vo.detailId)) {
						
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StaffStatsDetailActivity.this,StatsDetailListActivity.class);
						intent.putExtra("id",vo.id);
						intent.putExtra("detailId",vo.detailId);
						intent.putExtra("startStr",startStr);
						intent.putExtra("endStr", endStr);
						intent.putExtra("store",storeid);
						startActivity(intent);
					}
				});
			}else {
				// The listener is cleared otherwise because convertView may be a recycled row that
				// still carries an older listener.
				convertView.setOnClickListener(null);
			}

			return convertView;
		}
	}
	
	/**
	 * 处理表头HorizontalScrollView与listview之间的左右滑动联动问题
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/** 当在listView手指滑动的时候,同时让表头的HorizontalScrollView滑动 */
			try {
				// The header's scroll view is looked up on every event and given the same touch
				// event, so it follows the finger.
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.onTouchEvent(event);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
			// Returning false leaves the event unconsumed, so the list or header still handles its
			// own touch as usual.
			return false;
		}
	}

}
