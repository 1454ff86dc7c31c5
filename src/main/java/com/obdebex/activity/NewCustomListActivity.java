/*
 * Shows one of four customer lists, chosen by the launching intent's key and value extras,
 * filtered by a date range and a store, with paged pull-to-refresh loading. Every control that
 * changes the filter updates startStr/endStr or storeid, resets page to 1 and calls
 * execAsynQueryTypeTask. Those controls are the period dialog, the previous/next buttons, the
 * custom date window and the store window. The query's callback replaces mList on page 1 or
 * appends to it on later pages, then refreshes MyAdapter, which holds that same list. The type
 * field remembers which period, from day to year, the previous/next buttons step by.
 */
package com.obdebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.custom.CustomInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新客、失客预警、欠款客户、客户生日
 */
public class NewCustomListActivity extends BaseActivity {
	
	/**
	 * 欠款客户
	 */
	public static final String INTENT_ARREAR = "queryArrear";

	/**
	 * 客户生日
	 */
	public static final String INTENT_BIRTHDATE = "queryBirthdate";

	/**
	 * The key extra holds one of the INTENT_* query names; init uses it for the title, and each
	 * request sends it as a parameter name whose value is the value extra.
	 */
	public static final String INTENT_KEY = "key";
	public static final String INTENT_VALUE = "value";
	public static final String INTENT_NAME = "name";
	/***
	 * 新客
	 */
	public static final String INTENT_NEW = "queryNew";
	/**
	 *  失客预警
	 */
	public static final String INTENT_LOSE = "queryLose";

	public static final String INTENT_YES = "Y";

	/**
	 * Both pop-up windows are built on first use and then reused, together with the listeners set
	 * when they were created.
	 */
	private BillDateWindow dateWindow = null;
	private StoreListWindow mWindow = null;
	
	private TextView beforeText;
	private TextView afterText;
	/***日期*/
	private TextView dateText;
	private TextView storeText;
	
	private XListView mListView;
	private MyAdapter mAdapter;
	private List<StoreInfoVO> storeList;
	
	/**
	 * typeNames feeds the period dialog: entries 0 to 4 line up with types, whose text builds the
	 * previous/next button labels, and entry 5 opens the custom date window instead.
	 */
	private String[] typeNames = { "当天", "当周", "当月", "当季", "当年", "自定义" };
	private String[] types = { "天", "周", "月", "季", "年" };
	/**
	 * Index into types for the period the step buttons move by; it starts at 0, so before any
	 * choice they step one day.
	 */
	private int type = 0;
	/**
	 * Page size sent to the server; a reply with fewer items than this turns off load-more.
	 */
	private int rows = 10;
	private int page = 1;
	
	private MyXListViewListener mListener = new MyXListViewListener();
	
	private Date todayDate;//当天日期
	private Date startDate, endDate;//当前选择开始和结束日期
	/**
	 * The yyyy-MM-dd strings actually sent. setDate derives them from startDate/endDate. After a
	 * custom range they come straight from the date window, and the Date fields keep their
	 * previous values.
	 */
	private String startStr, endStr;//截取到天的开始和结束日期
	/**
	 * An empty string stands for all stores, matching the initial label.
	 */
	private String storeid;
	private String key;
	private String value;
	
	private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();


	/**
	 * Expects the key extra to be present, since it is compared with equals right away. Sets the
	 * title, wires the list, the store button and the date controls, then runs the first query for
	 * today across all stores.
	 */
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		findViewById(R.id.navBack).setOnClickListener(this);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		key = intent.getStringExtra(INTENT_KEY);
		value = intent.getStringExtra(INTENT_VALUE);
		// A key outside the four known names leaves the title empty, but the query still sends it.
		String head = "";
		if (key.equals(INTENT_BIRTHDATE)) {
			head = "客户生日";
		}else if (key.equals(INTENT_LOSE)) {
			head = "失客预警";
		}else if (key.equals(INTENT_NEW)) {
			head = "新客";
		}else if(key.equals(INTENT_ARREAR)) {
			head = "欠款客户";
		}
		((TextView) findViewById(R.id.head_title)).setText(head);
		
		mListView = (XListView) findViewById(R.id.id_xlistView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);
		mAdapter = new MyAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		// Picasso requests tagged with this activity are paused while the list flings and resumed
		// when it is idle or dragged by touch.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				Picasso picasso = Picasso.with(NewCustomListActivity.this);
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(NewCustomListActivity.this);
				} else {
					picasso.pauseTag(NewCustomListActivity.this);
				}
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		TextView storeView = (TextView) findViewById(R.id.head_more);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
		// dimensions before being placed left of the text.
		Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		storeView.setCompoundDrawables(drawable, null, null, null);
		storeView.setVisibility(View.VISIBLE);
		storeView.setOnClickListener(this);

		storeList = AppContext.getContext().getUserVO().storeList;
		storeid = "";
		storeText = (TextView) findViewById(R.id.id_performance_store);
		storeText.setVisibility(View.VISIBLE);
		storeText.setText("全部门店");

		
		// initDate must run before the first query because it fills startStr and endStr.
		initDate();
		execAsynQueryTypeTask();
	}

	/**
	 * Starts with a single-day range of today, which agrees with type's initial value 0.
	 */
	private void initDate() {
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.id_performance_date);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		todayDate = cal.getTime();
		startDate = endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
	}
 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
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
		case R.id.navBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Choosing a store sets storeid, shows the store's name and reloads from page 1, keeping the
	 * current date range.
	 */
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				public void onClick(String id, String name) {
					storeid = id;
					storeText.setText(name);
					page = 1;
					execAsynQueryTypeTask();
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 修改前一天，前一个星期，前一个月，前一个季，前一年
	 */
	private void setBeforeDate() {
		// Steps back from startDate by the current period. For a month range that starts on the
		// first, subtracting a month gives the first of the previous month; adding a month back
		// and subtracting a day then gives that month's last day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DAY_OF_MONTH, -1);
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			cal.add(Calendar.DAY_OF_MONTH, -7);
			// Value 1 is Calendar.SUNDAY. After moving back seven days the start snaps to that
			// week's Sunday, and the end is six days later.
			cal.set(Calendar.DAY_OF_WEEK, 1);
			startDate = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 6);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
							+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			cal.add(Calendar.MONTH, -1);
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			cal.add(Calendar.MONTH, -3);
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			// The quarter number comes from the end month's zero-based index: indexes 0-2 give 1,
			// 3-5 give 2, and so on. For example, index 8 gives 8/3+1 = 3.
			dateText.setText(DateFormat.format("yyyy年第", endDate) + 
						String.valueOf(cal.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, -1);
			// Moves to the first day of the previous year, so the range covers that whole year.
			cal.set(Calendar.DAY_OF_YEAR, 1);
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		}

		// Every branch leaves the new range in startDate/endDate; setDate turns it into request
		// strings and reloads page 1.
		setDate();
	}

	/**
	 * 修改后一天，后一个星期，后一个月，后一个季，后一年
	 */
	private void setAfterDate() {
		// Mirrors setBeforeDate but steps forward. Each case moves the calendar to the new start
		// first and derives endDate from there.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DAY_OF_MONTH, 1);
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			cal.set(Calendar.DAY_OF_WEEK, 1);
			startDate = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 6);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
							+ DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			cal.add(Calendar.MONTH, 1);
			startDate = cal.getTime();
			// Once startDate is taken, the calendar moves one more month forward; subtracting a
			// day lands on the last day of the start month.
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			cal.add(Calendar.MONTH, 3);
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate) + 
						String.valueOf(cal.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, 1);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		}

		setDate();
	}

	/**
	 * 日期选择
	 * @param items
	 */
	private void imageChooseItem(CharSequence[] items) {
		// Period chooser. Cases 0 to 4 compute a range around todayDate, not around the range
		// currently shown. Case 5 only opens the custom window, and type and the step buttons stay
		// as they are.
		AlertDialog imageDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(todayDate);
						switch (item) {
						// 天
						case 0:
							startDate = todayDate;
							endDate = todayDate;
							dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
							break;
						// 周
						case 1:
							cal.set(Calendar.DAY_OF_WEEK, 1);
							startDate = cal.getTime();
							cal.add(Calendar.DAY_OF_MONTH, 6);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
											+ DateFormat.format("MM月dd日", endDate));
							break;
						// 月
						case 2:
							cal.set(Calendar.DAY_OF_MONTH, 1);
							startDate = cal.getTime();
							cal.add(Calendar.MONTH, 1);
							cal.add(Calendar.DAY_OF_MONTH, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年MM月", startDate));
							break;
						// 季度
						case 3:
							cal.set(Calendar.DAY_OF_MONTH, 1);
							int month = cal.get(Calendar.MONTH) + 1;
							// Maps the one-based month to its quarter's first zero-based month;
							// for example, month 5 becomes index 3.
							if (month >= 1 && month <= 3)
								cal.set(Calendar.MONTH, 0);
							else if (month >= 4 && month <= 6)
								cal.set(Calendar.MONTH, 3);
							else if (month >= 7 && month <= 9)
								cal.set(Calendar.MONTH, 6);
							else if (month >= 10 && month <= 12)
								cal.set(Calendar.MONTH, 9);

							startDate = cal.getTime();
							cal.add(Calendar.MONTH, 3);
							cal.add(Calendar.DAY_OF_MONTH, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年第", endDate) + 
										String.valueOf(cal.get(Calendar.MONTH) / 3 + 1) + "季度");
							break;
						// 年
						case 4:
							cal.set(Calendar.DAY_OF_YEAR, 1);
							startDate = cal.getTime();
							cal.add(Calendar.YEAR, 1);
							cal.add(Calendar.DAY_OF_YEAR, -1);
							endDate = cal.getTime();
							dateText.setText(DateFormat.format("yyyy年", startDate));
							break;
						// 自定义
						case 5:
							showDateWindow();
							break;

						default:
							break;
						}
						// Only the predefined periods record type, relabel and show the step
						// buttons, and reload here; the custom path reloads from its own window
						// callback.
						if (item < 5){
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
	 * A custom range hides the step buttons, because type has no matching period. It writes
	 * startStr/endStr directly, bypassing setDate and leaving startDate/endDate untouched.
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
					dateText.setText(startStr + "至" + endStr);
					page = 1;
					execAsynQueryTypeTask();
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	private void setDate() {
		page = 1;
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		execAsynQueryTypeTask();
	}

	/**
	 * 查询客户资料 ，包括新客、欠款客户、生日客户、失客预警 查询参数不同
	 */
	private void execAsynQueryTypeTask() {
		// Paging, the date range and the store are sent on every call. The key/value pair adds one
		// more field, which is what distinguishes the four list kinds on the server side.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		params.put(key, value);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// Both loading indicators are stopped, whichever gesture started the
						// request.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						TypeToken<List<CustomInfoVO>> type = new TypeToken<List<CustomInfoVO>>(){};
						List<CustomInfoVO> list = new Gson().fromJson(result,type.getType());
						// A null reply or a short page disables load-more. With rows at 10, a
						// reply of 10 items keeps load-more on, and a reply of 7 turns it off.
						if (list == null){
							mListView.setPullLoadEnable(false);
						}else if (list != null){
							if (list.size() < rows)
								mListView.setPullLoadEnable(false);
							else
								mListView.setPullLoadEnable(true);
						}
						// Page 1 replaces the contents and later pages append. mList is the
						// adapter's own list, so this is what changes the display.
						if (page == 1 && mList != null && mList.size() != 0)
							mList.clear();
						if (list != null)
							mList.addAll(list);
						mAdapter.notifyDataSetChanged();

					}

					@Override
					public void doFail(String result) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// After a failure, load-more stays off until a later successful reply
						// returns a full page.
						mListView.setPullLoadEnable(false);

					} 
			});
	}
	
	/**
	 * A pull-down refresh restarts at page 1; load-more increments page before querying, so the
	 * next page is requested.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		public void onRefresh() {
			page = 1;
			execAsynQueryTypeTask();
		}

		public void onLoadMore() {
			page++;
			execAsynQueryTypeTask();
		}
	}
	
	private class MyAdapter extends SimpleBaseAdapter<CustomInfoVO> {
		
		public MyAdapter(Context context,List<CustomInfoVO> list){
			super(context,list);
		}

		/**
		 * Seven avatar backgrounds are cycled by position % 7, so rows 0 and 7 share a color.
		 */
		private int[] colors = {
				R.drawable.background_corners_head0,
				R.drawable.background_corners_head1,
				R.drawable.background_corners_head2,
				R.drawable.background_corners_head3,
				R.drawable.background_corners_head4,
				R.drawable.background_corners_head5,
				R.drawable.background_corners_head6 
				};

		@Override
		public int getItemResource() {
			return R.layout.custom_child_item;
		}

		public View getItemView(int position, View convertView, ViewHolder holder) {
			final CustomInfoVO infoVO = (CustomInfoVO) getItem(position);
			ImageView headImage = (ImageView)holder.getView(R.id.id_custom_child_head);
			TextView headText = (TextView)holder.getView(R.id.id_custom_child_head_text);
			TextView nameText = (TextView)holder.getView(R.id.id_custom_child_name);
			TextView cardText = (TextView)holder.getView(R.id.id_custom_child_card);
			ImageView detailImage = (ImageView)holder.getView(R.id.id_custom_child_detail);
			
			if (key.equals(INTENT_ARREAR)) {
				// Only the arrears list shows the amount after the name, formatted to two decimals
				// by formatFloatNumber.
				String show = infoVO.name+ " [欠款：" +formatFloatNumber(infoVO.arrears)+ "]";
				nameText.setText(show);
			}else {
				nameText.setText(infoVO.name);
			}
			cardText.setText("会员卡号:"+infoVO.accountno);
			String head = infoVO.name;
			// The avatar text is the first two characters of the name; names of two or fewer
			// characters are shown whole.
			if (head != null && head.length()> 2){
				head = head.substring(0, 2);
			}
			headText.setText(head);
			headText.setBackgroundResource(colors[position % 7]);
			Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(
					String.valueOf(infoVO.custid)
					, infoVO.headimg))
					.transform(new RoundedCornersTransformation(20, 0))
					.into(headImage);
			
			// The click listener is set again on every bind, so a recycled row opens the customer
			// it currently shows, passed by custid.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(context, CustomDetailActivity.class);
					intent.putExtra("custid", String.valueOf(infoVO.custid));
					context.startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Returns the value with exactly two decimals, for example 12.5 gives 12.50; zero returns the
	 * literal directly.
	 */
	public static String formatFloatNumber(double value){
	    if(value!=0.00){
	        DecimalFormat df =new DecimalFormat("###############0.00");
	        return df.format(value);
	    }else{
	        return "0.00";
	    }
	     
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_custom;
	}

}
