/*
 * Shows a performance summary for a chosen date range and store. init fetches a stats
 * configuration whose child ids drive the detail queries. setDate turns startDate and endDate into
 * the startStr and endStr strings and fires one detail query per child; only the first child's
 * response is grouped by its parent label into the top lists. The date chooser, the previous and
 * next buttons, the custom date window and the store window change the shared range or storeid,
 * then query again once the configuration has loaded. Row taps and chart taps open detail screens
 * with the current range and store.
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

public class TodayPerformanceActivity extends BaseActivity {

	/**
	 * 门店选择弹出层
	 */
	private StoreListWindow mWindow = null;

	/**
	 * Created lazily in showDateWindow on the first custom choice and reused after that.
	 */
	private BillDateWindow dateWindow = null;

	private TextView beforeText;
	private TextView afterText;
	private TextView dateText;
	private TextView storeText;
	/**
	 * Labels of the range chooser. The index of the tapped entry is the which value in
	 * imageChooseItem, and index 5 opens the custom window.
	 */
	private String[] typeNames =new String[]{"当天","当周","当月","当季","当年","自定义"};
	/**
	 * Unit words for the previous and next buttons, indexed by type. It has no entry for the
	 * custom choice, which is why imageChooseItem reads it only when which is not 5.
	 */
	private String[] types =new String[]{"天","周","月","季","年"};

	/**
	 * todayDate is captured once in init, and every chooser entry is computed from it. startDate
	 * and endDate are the inclusive range that the step buttons move from.
	 */
	private Date todayDate,startDate,endDate;
	/**
	 * yyyy-MM-dd strings sent with every detail query and detail screen. setDate derives them from
	 * the dates, while the custom window writes them directly.
	 */
	private String startStr,endStr;
	private List<StoreInfoVO> storeList;
	/**
	 * Store filter sent with every query. Masters start with an empty string, shown as all stores,
	 * while other users keep their own store id.
	 */
	private String storeid;

	/**
	 * Index 0 to 4 into types, matching the chooser entries from day to year. It decides how
	 * setBeforeDate and setAfterDate step, and it stays 0 until a chooser entry is picked.
	 */
	private int type = 0;//时间类型

	/**
	 * Stays null until the configuration response arrives. Every re-query checks it first because
	 * the loop over its child ids needs it.
	 */
	private StatsInfoVO infoVO = null;
	/**
	 * Backing lists handed to the five row adapters in init. The update code only clears and
	 * refills them, never replaces them, and then notifies the adapters.
	 */
	private List<GoodsInfoVO> mLvList1 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList2 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList3 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList4 = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mLvList5 = new ArrayList<GoodsInfoVO>();

	private NoScrollListView lv1,lv2,lv3,lv4,lv5;
	private LvAdapter lvAdapter1,lvAdapter2,lvAdapter3,lvAdapter4,lvAdapter5;
	private TextView hotTitleText,sellTitleText,bestTitleText;
	private ListView hotListView,sellListView,bestListView;
	private HotAdapter hotAdapter;
	private SellAdapter sellAdapter;
	private BestAdapter bestAdapter;
	/**
	 * Backing lists of the three labelled sections, refilled in place by the matching update
	 * method.
	 */
	private List<GoodsInfoVO> mhotList = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> msellList = new ArrayList<GoodsInfoVO>();
	private List<GoodsInfoVO> mbestList = new ArrayList<GoodsInfoVO>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_today_performance;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		findViewById(R.id.id_xse_chart).setOnClickListener(this);
		findViewById(R.id.id_hke_chart).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);

		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView)findViewById(R.id.id_performance_before);
		afterText = (TextView)findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView)findViewById(R.id.id_performance_date);
		storeText = (TextView)findViewById(R.id.id_performance_store);
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// The range starts as the single current day with type 0, so the first queries cover today
		// only.
		todayDate = mCalendar.getTime();
		startDate = todayDate;
		endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());

		SPApplication sp = AppContext.getContext() ;
		// Masters get the store picker in the title bar and start unfiltered. Other users are
		// pinned to their own store, and the store label is hidden.
		if( AppUtil.isMaster() ){
			TextView titleMore = (TextView)findViewById(R.id.head_more);

			Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleMore.setCompoundDrawables(drawable,null,null,null);

			titleMore.setVisibility(View.VISIBLE);
			titleMore.setOnClickListener(this);

			storeList = sp.getUserVO().storeList;
			storeid = "";
			storeText.setText("全部门店");
			storeText.setVisibility(View.VISIBLE);
		}else{
			storeid = sp.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}

		lv1 = (NoScrollListView)findViewById(R.id.id_performance_list_1);
		lvAdapter1 = new LvAdapter(this,mLvList1);
		lv1.setAdapter(lvAdapter1);

		lv2 = (NoScrollListView)findViewById(R.id.id_performance_list_2);
		lvAdapter2 = new LvAdapter(this,mLvList2);
		lv2.setAdapter(lvAdapter2);

		lv3 = (NoScrollListView)findViewById(R.id.id_performance_list_3);
		lvAdapter3 = new LvAdapter(this,mLvList3);
		lv3.setAdapter(lvAdapter3);

		lv4 = (NoScrollListView)findViewById(R.id.id_performance_list_4);
		lvAdapter4 = new LvAdapter(this,mLvList4);
		lv4.setAdapter(lvAdapter4);

		lv5 = (NoScrollListView)findViewById(R.id.id_performance_list_5);
		lvAdapter5 = new LvAdapter(this,mLvList5);
		lv5.setAdapter(lvAdapter5);

		hotTitleText = (TextView)findViewById(R.id.id_performance_hot_title);
		hotListView = (ListView)findViewById(R.id.id_performance_hot_list);
		hotAdapter = new HotAdapter(this,mhotList);
		hotListView.setAdapter(hotAdapter);

		sellTitleText = (TextView)findViewById(R.id.id_performance_sell_title);
		sellListView = (ListView)findViewById(R.id.id_performance_sell_list);
		sellAdapter = new SellAdapter(this,msellList);
		sellListView.setAdapter(sellAdapter);

		bestTitleText = (TextView)findViewById(R.id.id_performance_best_title);
		bestListView = (ListView)findViewById(R.id.id_performance_best_list);
		bestAdapter = new BestAdapter(this,mbestList);
		bestListView.setAdapter(bestAdapter);

		// Runs last, after every adapter exists, because its success path ends in updateListView,
		// which notifies all five adapters.
		queryListTask();
	}

	/**
	 * Derives the query strings from the current dates and, once the configuration is loaded,
	 * fires one detail query per child id. It is the common last step of the configuration load,
	 * the chooser and both step buttons, so it must run after startDate and endDate change;
	 * otherwise querySQLTask would send the old strings.
	 */
	private void setDate() {
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();

		// infoVO must already hold the queryListTask response, because its child ids drive every
		// detail query. Until then only the date strings are updated.
		if(infoVO == null){
			return;
		}
		for(StatsInfoVO vo:infoVO.child){
			querySQLTask(vo.id);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
			case R.id.head_more:
				showWindow();
				break;
			// Both chart buttons open the chart screen with a fixed detail id, the range strings
			// and the store. startStr and endStr are null until setDate has run once.
			case R.id.id_hke_chart:
				intent = new Intent(this,StatsDetailChartActivity.class);
				intent.putExtra("detailId", "9.1.12");
				intent.putExtra("startStr", startStr);
				intent.putExtra("endStr", endStr);
				intent.putExtra("store", storeid);
				startActivity(intent);
				break;
			case R.id.id_xse_chart:
				intent = new Intent(this,StatsDetailChartActivity.class);
				intent.putExtra("detailId", "9.1.11");
				intent.putExtra("startStr", startStr);
				intent.putExtra("endStr", endStr);
				intent.putExtra("store", storeid);
				startActivity(intent);
				break;
			case R.id.navBack:
				this.finish();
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

	/**
	 * @Function: 弹出店家选择框
	 */
	private void showWindow() {
		// The window is built once with the store list read in init and then reused. Choosing a
		// store replaces storeid and re-runs the detail query for every child id, which is skipped
		// while the configuration is still loading.
		if(mWindow == null){
			mWindow = new StoreListWindow(TodayPerformanceActivity.this,storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

				@Override
				public void onClick(String id,String name) {
					storeid = id;
					storeText.setText(name);
					if(infoVO == null){
						return;
					}
					for(StatsInfoVO vo:infoVO.child){
						querySQLTask(vo.id);
					}
				}
			});
		}
		// 显示窗口
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}


	/**
	 * Loads the stats configuration under a wait dialog that cannot be dismissed by touching
	 * outside it. On success it sets the title and calls setDate, which starts the per-child
	 * queries. On failure it only closes the dialog, so infoVO stays null and later range or store
	 * changes send no queries.
	 */
	private void queryListTask(){
		final WaitDialog dialog = DialogHelper.getWaitDialog( TodayPerformanceActivity.this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "9");
		HttpClientBase.postAsyn(TodayPerformanceActivity.this, AppContext.getContext().getToken(), BeauticianCommand.GET_STATS_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				TypeToken<StatsInfoVO> typeToken=new TypeToken<StatsInfoVO>(){};
				Gson gs=new Gson();
				infoVO = gs.fromJson(result, typeToken.getType());
				TextView textView = (TextView)findViewById(R.id.head_title);
				textView.setText(infoVO.title);
				setDate();
			}

			@Override
			public void doFail(String msg) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts one detail query for a config id with the current range and store, each with its own
	 * wait dialog. Several dialogs can therefore be open at once when the configuration has
	 * several children.
	 */
	private void querySQLTask(final String id){
		final WaitDialog dialog = DialogHelper.getWaitDialog( TodayPerformanceActivity.this, "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		HttpClientBase.postAsyn(TodayPerformanceActivity.this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				dialog.dismiss();
				TypeToken<List<GoodsInfoVO>> typeToken=new TypeToken<List<GoodsInfoVO>>(){};
				Gson gs=new Gson();
				List<GoodsInfoVO> list = gs.fromJson(result, typeToken.getType());
				// The id is captured per call, so each response is matched to the id it was sent
				// with, whatever order the responses arrive in. Only the first child's response is
				// shown; the others are parsed and not used here.
				if(id.equals(infoVO.child.get(0).id)){
					updateListView(list);
				}
			}

			@Override
			public void doFail(String msg) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the top sections from one response. It clears the five lists, resets the five
	 * labels, files each item by its parent label and finally notifies all five adapters. Items
	 * whose parent matches none of the four labels are skipped.
	 */
	private void updateListView(List<GoodsInfoVO> list){
		mLvList1.clear();
		mLvList2.clear();
		mLvList3.clear();
		mLvList4.clear();
		mLvList5.clear();

		TextView view = (TextView)findViewById(R.id.id_performance_name);
		view.setText("销售额");
		view = (TextView)findViewById(R.id.id_performance_name1);
		view.setText("耗卡额");
		view = (TextView)findViewById(R.id.id_performance_name2);
		view.setText("划卡额");
		view = (TextView)findViewById(R.id.id_performance_name3);
		view.setText("客流");
		view = (TextView)findViewById(R.id.id_performance_name4);
		view.setText("总负债");

		double value1 =0;
		double value2 =0;
		for(int i=0;i<list.size();i++){
			final GoodsInfoVO vo = list.get(i);
			// Each item with a non-blank queryDetail2 rebinds the same layout's click listener, so
			// the last such item in the list decides which id the tap opens.
			if(!StringUtil.isBlank(vo.queryDetail2)){
				findViewById(R.id.id_performance_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TodayPerformanceActivity.this,StatsDetailListActivity.class);
						intent.putExtra("detailId", "9.1.1");
						intent.putExtra("id", vo.queryDetail2);
						intent.putExtra("startStr", startStr);
						intent.putExtra("endStr", endStr);
						intent.putExtra("store", storeid);
						startActivity(intent);
					}
				});
			}
			// The headline shows a running sum of value times num over the sales items, rewritten
			// after each item. For items with value 10 and num 2, then value 5 and num 1, it shows
			// 25.00 plus the unit. A num that does not parse throws out of this method, since only
			// the 客流 branch has a try.
			if(vo.parent.equals("销售额")){
				double value = Double.parseDouble(list.get(i).num);
				value1 = value1 + list.get(i).value * value;
				view = (TextView)findViewById(R.id.id_performance_value);
				view.setText(formatFloatNumber(value1)+vo.unit);
				ImageView imageView = (ImageView)findViewById(R.id.id_xse_title);
				// The icon name is the first three characters of the item id. The timestamp query
				// string makes each load a new URL, so an image cached for the same id is not
				// reused.
				Picasso.with(this).load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis()).into(imageView);
				mLvList1.add(list.get(i));
			}else if(vo.parent.equals("耗卡额")){
				ImageView imageView = (ImageView)findViewById(R.id.id_hke_title);
				Picasso.with(this).load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis()).into(imageView);
				double value = Double.parseDouble(list.get(i).num);
				value2 = value2 + list.get(i).value * value;
				view = (TextView)findViewById(R.id.id_performance_value1);
				view.setText(formatFloatNumber(value2)+vo.unit);
				mLvList2.add(list.get(i));
			}else if(vo.parent.equals("划卡额")){
				ImageView imageView = (ImageView)findViewById(R.id.id_qt_title);
				Picasso.with(this).load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis()).into(imageView);
				mLvList3.add(list.get(i));
			}else if(vo.parent.equals("客流")){
				// The icon name here uses the first two characters of the id. If anything in this
				// block throws, such as substring on an id shorter than two characters, the trace
				// is printed and the item is not added.
				try {
					ImageView imageView = (ImageView) findViewById(R.id.id_ql_title);
					Picasso.with(this).load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 2)) + "?" + System.currentTimeMillis()).into(imageView);
					mLvList4.add(list.get(i));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		lvAdapter1.notifyDataSetChanged();
		lvAdapter2.notifyDataSetChanged();
		lvAdapter3.notifyDataSetChanged();
		lvAdapter4.notifyDataSetChanged();
		lvAdapter5.notifyDataSetChanged();
	}

	/**
	 * Shows the section title only when the list has items, then replaces the backing list's
	 * contents and notifies the adapter. The sell and best methods below do the same for their
	 * sections.
	 */
	private void updateHotListView(List<GoodsInfoVO> list){
		if(list==null||list.size()==0){
			hotTitleText.setVisibility(View.GONE);
		}else{
			hotTitleText.setVisibility(View.VISIBLE);
		}
		mhotList.clear();
		mhotList.addAll(list);
		hotAdapter.notifyDataSetChanged();
	}

	private void updateSellListView(List<GoodsInfoVO> list){
		if(list==null||list.size()==0){
			sellTitleText.setVisibility(View.GONE);
		}else{
			sellTitleText.setVisibility(View.VISIBLE);
		}
		msellList.clear();
		msellList.addAll(list);
		sellAdapter.notifyDataSetChanged();
	}

	private void updateBestListView(List<GoodsInfoVO> list){
		if(list==null||list.size()==0){
			bestTitleText.setVisibility(View.GONE);
		}else{
			bestTitleText.setVisibility(View.VISIBLE);
		}
		mbestList.clear();
		mbestList.addAll(list);
		bestAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the range one unit of type back from startDate, then calls setDate to re-query. The
	 * month, quarter and year cases rely on startDate already being the first day of its period.
	 * The chooser ensures this because it sets type and the period start together, and every step
	 * here keeps that day.
	 */
	private void setBeforeDate() {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(startDate);
		switch (type) {
			case 0: //天
				mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				startDate = mCalendar.getTime();
				endDate = mCalendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
				break;
			case 1: //周
				// Going back seven days and then setting Sunday selects the Sunday of that earlier
				// week, as the calendar's week rules define it. Six days later is the last day of
				// the range.
				mCalendar.add(Calendar.DATE, -7);
				mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //这周日
				startDate = mCalendar.getTime();
				mCalendar.add(Calendar.DATE, 6);
				endDate = mCalendar.getTime();
				dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
				break;
			case 2: //月

				// From the first of a month, this gives the first of the previous month. Adding a
				// month back and subtracting a day gives that month's last day.
				mCalendar.add(Calendar.MONTH, -1);
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.MONTH, 1);
				mCalendar.add(Calendar.DATE, -1); //这月最后一天
				endDate = mCalendar.getTime();

				dateText.setText(DateFormat.format("yyyy年MM月", startDate));
				break;
			case 3: //季
				mCalendar.add(Calendar.MONTH, -3);
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.MONTH, 3);
				mCalendar.add(Calendar.DATE, -1); //这季最后一天
				endDate = mCalendar.getTime();

				// The quarter number comes from the end date's zero-based month: month index 5
				// gives 5/3+1 = 2. The year is formatted from the same end date.
				dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(mCalendar.get(Calendar.MONTH)/3+1)+"季度");
				break;
			case 4: //年
				// Setting day of year 1 after the shift puts the start on the year's first day.
				// One year later minus one day is the last day of that year.
				mCalendar.add(Calendar.YEAR, -1);
				mCalendar.set(Calendar.DAY_OF_YEAR, 1); //第一天
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.YEAR, 1);
				mCalendar.add(Calendar.DAY_OF_YEAR, -1); //最后一天
				endDate = mCalendar.getTime();

				dateText.setText(DateFormat.format("yyyy年", startDate));
				break;
		}
		setDate();
	}

	/**
	 * Mirror of setBeforeDate, moving one unit forward. In the month, quarter and year cases, the
	 * end is found by stepping one more period from the new start and subtracting a day.
	 */
	private void setAfterDate() {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(startDate);
		switch (type) {
			case 0: //天
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				startDate = mCalendar.getTime();
				endDate = mCalendar.getTime();
				dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
				break;
			case 1: //周
				// Seven days ahead and then Sunday picks the following week's Sunday by the same
				// calendar rule.
				mCalendar.add(Calendar.DATE, 7);
				mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //这周日
				startDate = mCalendar.getTime();
				mCalendar.add(Calendar.DATE, 6);
				endDate = mCalendar.getTime();
				dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
				break;
			case 2: //月

				mCalendar.add(Calendar.MONTH, 1);
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.MONTH, 1);
				mCalendar.add(Calendar.DATE, -1); //这月最后一天
				endDate = mCalendar.getTime();

				dateText.setText(DateFormat.format("yyyy年MM月", startDate));
				break;
			case 3: //季
				mCalendar.add(Calendar.MONTH, 3);
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.MONTH, 3);
				mCalendar.add(Calendar.DATE, -1); //这季最后一天
				endDate = mCalendar.getTime();

				dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(mCalendar.get(Calendar.MONTH)/3+1)+"季度");
				break;
			case 4: //年
				mCalendar.add(Calendar.YEAR, 1);
				mCalendar.set(Calendar.DAY_OF_YEAR, 1); //第一天
				startDate = mCalendar.getTime();

				mCalendar.add(Calendar.YEAR, 1);
				mCalendar.add(Calendar.DAY_OF_YEAR, -1); //最后一天
				endDate = mCalendar.getTime();

				dateText.setText(DateFormat.format("yyyy年", startDate));
				break;
		}
		setDate();
	}

	/**
	 * Shows the range chooser. Entries 0 to 4 set a period that contains todayDate, and entry 5
	 * hands over to the custom date window.
	 */
	private void imageChooseItem(CharSequence[] items){
		AlertDialog imageDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTime(todayDate);
						switch (which) {
							case 0: //当天
								startDate = todayDate;
								endDate = todayDate;
								dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
								break;
							case 1: //当周
								mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //这周日
								startDate = mCalendar.getTime();
								mCalendar.add(Calendar.DATE, 6);
								endDate = mCalendar.getTime();
								dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
								break;
							case 2: //当月
								mCalendar.set(Calendar.DAY_OF_MONTH, 1); //这月第一天
								startDate = mCalendar.getTime();

								mCalendar.add(Calendar.MONTH, 1);
								mCalendar.add(Calendar.DATE, -1); //这月最后一天
								endDate = mCalendar.getTime();

								dateText.setText(DateFormat.format("yyyy年MM月", startDate));
								break;
							case 3: //当季
								// Day 1 is set before the month changes, so a day such as 31
								// cannot roll into the following month when it is moved into a
								// shorter month.
								mCalendar.set(Calendar.DAY_OF_MONTH, 1); //这月第一天

								// MONTH is zero-based, so currentMonth runs from 1 to 12. For
								// example, month index 7 gives 8 and moves the start to month
								// index 6; three months later minus a day ends on the last day of
								// month index 8.
								int currentMonth = mCalendar.get(Calendar.MONTH) + 1;
								if (currentMonth >= 1 && currentMonth <= 3)
									mCalendar.set(Calendar.MONTH, 0);
								else if (currentMonth >= 4 && currentMonth <= 6)
									mCalendar.set(Calendar.MONTH, 3);
								else if (currentMonth >= 7 && currentMonth <= 9)
									mCalendar.set(Calendar.MONTH, 6);
								else if (currentMonth >= 10 && currentMonth <= 12)
									mCalendar.set(Calendar.MONTH, 9);

								startDate = mCalendar.getTime();

								mCalendar.add(Calendar.MONTH, 3);
								mCalendar.add(Calendar.DATE, -1); //这季最后一天
								endDate = mCalendar.getTime();

								dateText.setText(DateFormat.format("yyyy年第", endDate)+String.valueOf(mCalendar.get(Calendar.MONTH)/3+1)+"季度");
								break;
							case 4: //当年

								mCalendar.set(Calendar.DAY_OF_YEAR, 1); //第一天
								startDate = mCalendar.getTime();

								mCalendar.add(Calendar.YEAR, 1);
								mCalendar.add(Calendar.DAY_OF_YEAR, -1); //最后一天
								endDate = mCalendar.getTime();

								dateText.setText(DateFormat.format("yyyy年", startDate));
								break;
							case 5: //自定义
								showDateWindow();
								break;
						}
						// The custom entry keeps the old type because types has no sixth entry and
						// its window sets the strings itself. The other entries store the period,
						// relabel and show the step buttons, and re-query through setDate.
						if(which != 5){
							type = which;
							beforeText.setText("前一"+types[which]);
							afterText.setText("后一"+types[which]);
							beforeText.setVisibility(View.VISIBLE);
							afterText.setVisibility(View.VISIBLE);
							setDate();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * Builds the custom date window once and reuses it. Its callback writes the returned strings
	 * straight into startStr and endStr without touching startDate or endDate. That is why the
	 * step buttons are hidden: they step from startDate and would ignore the custom range. It
	 * re-queries every child id only once the configuration is loaded.
	 */
	private void showDateWindow() {
		if(dateWindow == null){
			dateWindow = new BillDateWindow(TodayPerformanceActivity.this);
			dateWindow.setWindowTitle("自定义日期");
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {

				@Override
				public void onClick(String startDate, String endDate) {
					beforeText.setVisibility(View.GONE);
					afterText.setVisibility(View.GONE);
					startStr = startDate;
					endStr = endDate;
					dateText.setText(startStr+"至"+endStr);
					if(infoVO == null){
						return;
					}
					for(StatsInfoVO vo:infoVO.child){
						querySQLTask(vo.id);
					}
				}
			});
		}
		// 显示窗口
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 按两位小数格式化
	 */
	public static String formatFloatNumber(double d) {
		// Exact zero, including negative zero, returns the literal. Otherwise the pattern prints
		// at least one integer digit, exactly two decimals and no grouping, so 1234.5 gives
		// 1234.50 and 0.125 gives 0.12 under DecimalFormat's default half-even rounding.
		if (d != 0.00) {
			DecimalFormat df = new DecimalFormat("###############0.00");
			return df.format(d);
		}
		return "0.00";
	}

	/**
	 * Row adapter for the five top lists. A name with a parenthesized part is split into a main
	 * name and a detail line.
	 */
	private class LvAdapter extends SimpleBaseAdapter<GoodsInfoVO>{

		public LvAdapter(Context context, List<GoodsInfoVO> listModel) {
			super(context, listModel);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list_item ;
		}

		@Override
		public View getItemView(final int position, View convertView,
								ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position) ;
			ImageView titleImage= holder.getView(R.id.id_performance_list_icon) ;
			TextView name = holder.getView(R.id.id_performance_list_name) ;
			TextView value = holder.getView(R.id.id_performance_list_value) ;
			TextView name_detail = holder.getView(R.id.id_performance_list_name_detail);
			ImageView imageView = holder.getView(R.id.id_performance_arrow);
			// When the name has both parentheses, the main text is everything before the first
			// opening parenthesis, so a name of the form A(B) shows A. With only one of them, the
			// whole name is shown.
			if(vo.name.contains("(")||vo.name.contains(")")){
				if(vo.name.contains("(")&&vo.name.contains(")")){
					//放到 name 中的值
					name.setText(vo.name.replace(vo.name.substring(vo.name.indexOf("("),vo.name.length()), ""));
				}else{
					name.setText(vo.name);
				}
			}else{
				name.setText(vo.name);
			}
			// The detail line takes the text between the first opening and the first closing
			// parenthesis. It is hidden otherwise, so a recycled row never keeps an old detail.
			if(vo.name.contains("(")&&vo.name.contains(")")){
				name_detail.setVisibility(View.VISIBLE);
				String temp = vo.name.substring((vo.name.indexOf("(")+1),vo.name.indexOf(")"));
				//放到 name_detail 中的值
				name_detail.setText(temp);
			}else{
				name_detail.setVisibility(View.GONE);
			}
			value.setText(formatFloatNumber(vo.value)+vo.unit) ;
			// The icon uses the full id here, unlike the shortened ids in the group headers.
			Picasso.with(context).load(AppUtil.getTodayPerformanceImgUrl(vo.id) + "?" + System.currentTimeMillis()).into(titleImage);
			// Any non-null detailId, even an empty one, shows the arrow here, while the three
			// section adapters require a non-blank one. The listener is cleared in the else branch
			// because rows are recycled and would otherwise keep a previous item's tap.
			if(vo.detailId!=null){
				imageView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoDetail(vo);
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView ;
		}

	}

	/**
	 * Rows for the hot section. SellAdapter and BestAdapter below differ only in the tag
	 * background and text color.
	 */
	private class HotAdapter extends SimpleBaseAdapter<GoodsInfoVO>{

		public HotAdapter(Context context, List<GoodsInfoVO> listModel) {
			super(context, listModel);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list ;
		}

		@Override
		public View getItemView(final int position, View convertView,
								ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position) ;
			TextView type = holder.getView(R.id.id_performance_list_type) ;
			TextView name = holder.getView(R.id.id_performance_list_name) ;
			TextView value = holder.getView(R.id.id_performance_list_value) ;
			ImageView imageView = holder.getView(R.id.id_performance_list_detail);
			type.setBackgroundResource(R.drawable.text_performance_hot);
			type.setTextColor(getResources().getColor(R.color.hot_text));
			type.setText(vo.type);
			name.setText(vo.name);
			value.setText(formatFloatNumber(vo.value)+vo.unit) ;
			if(!StringUtil.isBlank(vo.detailId)){
				imageView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoDetail(vo);
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}

			return convertView ;
		}

	}

	private class SellAdapter extends SimpleBaseAdapter<GoodsInfoVO>{

		public SellAdapter(Context context, List<GoodsInfoVO> listModel) {
			super(context, listModel);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list ;
		}

		@Override
		public View getItemView(final int position, View convertView,
								ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position) ;
			TextView type = holder.getView(R.id.id_performance_list_type) ;
			TextView name = holder.getView(R.id.id_performance_list_name) ;
			TextView value = holder.getView(R.id.id_performance_list_value) ;
			ImageView imageView = holder.getView(R.id.id_performance_list_detail);
			type.setBackgroundResource(R.drawable.text_performance_sell);
			type.setTextColor(getResources().getColor(R.color.sell_text));
			type.setText(vo.type);
			name.setText(vo.name);
			value.setText(formatFloatNumber(vo.value)+vo.unit) ;
			if(!StringUtil.isBlank(vo.detailId)){
				imageView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoDetail(vo);
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView ;
		}

	}

	private class BestAdapter extends SimpleBaseAdapter<GoodsInfoVO>{

		public BestAdapter(Context context, List<GoodsInfoVO> listModel) {
			super(context, listModel);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_performance_list ;
		}

		@Override
		public View getItemView(final int position, View convertView,
								ViewHolder holder) {
			final GoodsInfoVO vo = (GoodsInfoVO) getItem(position) ;
			TextView type = holder.getView(R.id.id_performance_list_type) ;
			TextView name = holder.getView(R.id.id_performance_list_name) ;
			TextView value = holder.getView(R.id.id_performance_list_value) ;
			ImageView imageView = holder.getView(R.id.id_performance_list_detail);
			type.setBackgroundResource(R.drawable.text_performance_best);
			type.setTextColor(getResources().getColor(R.color.best_text));
			type.setText(vo.type);
			name.setText(vo.name);
			value.setText(formatFloatNumber(vo.value)+vo.unit) ;
			if(!StringUtil.isBlank(vo.detailId)){
				imageView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoDetail(vo);
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			return convertView ;
		}

	}

	/**
	 * Opens the detail list only for items with a nonzero value and an id other than KL_KDJ; for
	 * the rest, the tap does nothing even though the row shows an arrow. It forwards the item's
	 * own detailId and id with the current range and store.
	 */
	private void gotoDetail(GoodsInfoVO vo){
		if(vo.value!=0&&!vo.id.equals("KL_KDJ")){
			Intent intent = new Intent(this,StatsDetailListActivity.class);
			intent.putExtra("detailId", vo.detailId);
			intent.putExtra("id", vo.id);
			intent.putExtra("startStr", startStr);
			intent.putExtra("endStr", endStr);
			intent.putExtra("store", storeid);
			startActivity(intent);
		}
	}

}
