/*
 * Shows one week of appointments for the current store as date-grouped, always-expanded rows,
 * loaded in pages of PAGE_SIZE. refreshDate or the search button resets state through initQry and
 * then starts an AppointQryTast. Each result page is appended to dataList, the whole list is
 * regrouped by date, and the adapter is rebuilt or refreshed. Scrolling to the footer while idle
 * requests the next page. queryGen tags each request so that results from an older query are
 * dropped once a newer one has started.
 */
package com.obdebex.ui.activity.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.http.ReaderTast;
import com.obdebex.reader.appoint.BeautyAppointWeekReader;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.appoint.AppointWeekQryVO;
import com.obdebex.ui.vo.appoint.BeautyAppointGroupList;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.ManagerViewAppointGroupList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 店铺预约
 */
public class ManagerWeekDetailActivity extends BaseActivity {

	private static final int PAGE_SIZE = 15;
	/**
	 * Row offset sent as firstRow; it advances by PAGE_SIZE for each extra page and returns to 0
	 * in initQry.
	 */
	private int start = 0;

	List<BeautyAppointInfoVO> dataList = new ArrayList<BeautyAppointInfoVO>();
	protected ManagerViewAppointGroupList groups = new ManagerViewAppointGroupList();// 预约数据分组
	protected ExpandableListView listView;
	protected MyExpandableListAdapter adapter;
	protected View progressBar;// 打开预约页面进度条
	private LinearLayout loadBar;// 加载更多进度条

	private String startDate;
	private String endDate;

	private boolean hasMore = true;// 设置界面是否还有数据
	private boolean isOnBottom;// 是否滚动到最下面闭元素
	private boolean isLoading = false;// 是否正在加载下一页
	/**
	 * Incremented by initQry; each AppointQryTast copies it at construction and ignores its own
	 * result if the number has changed since.
	 */
	private int queryGen = 0;// 当前查询序号

	private boolean firstLoad = true;
	private View emptyView;

	private View loadView;// 加载更多区域

	private TextView weekText;// 选择的周
	private TextView startText;// 开始时间
	private TextView endText;// 结束时间
	private ImageView searchButton;// 查询按钮

	/**
	 * Today's Calendar fields are read once in init; refreshDate and the default date in both date
	 * pickers use them.
	 */
	private int todayOfWeek;// 今天周几
	private int todayOfMonth; // 今天几号
	private int monthOfYear;// 本月份
	private int thisYear;// 本年

	private String[] weeks = { "上周", "本周", "下周" };

	private Date curDate;

	@Override
	protected void init(Bundle savedInstanceState) {
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("当周预约");
		findViewById(R.id.navBack).setOnClickListener(this);// 返回键

		listView = (ExpandableListView) findViewById(android.R.id.list);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.text_empty_info);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// 点击项目条目事件
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group cannot be collapsed by tapping its
				// header; addData keeps every group expanded.
				return true;
			}
		});

		loadView = LayoutInflater.from(this).inflate(R.layout.listview_load,
				null);
		loadBar = (LinearLayout) loadView.findViewById(R.id.load);
		// The footer holds loadBar, and it is added before addData first calls setAdapter.
		listView.addFooterView(loadView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// A page is fetched only once scrolling stops at the bottom, more data is expected
				// and no page is in flight, so repeated idle events cannot stack requests.
				if (scrollState == SCROLL_STATE_IDLE && isOnBottom && hasMore
						&& !isLoading) {
					start = start + PAGE_SIZE;
					queryDataTast();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { // 判断滚动到底部,判断是否滚动到底部
				// totalItemCount includes the footer, so this is true once the footer row is on
				// screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isOnBottom = true;
				} else {
					isOnBottom = false;
				}

			}
		});

		findViewById(R.id.id_week_layout).setOnClickListener(this);
		weekText = (TextView) findViewById(R.id.id_week_weektext);

		startText = (TextView) findViewById(R.id.id_week_start_text);
		endText = (TextView) findViewById(R.id.id_week_end_text);

		startText.setOnClickListener(this);
		endText.setOnClickListener(this);

		searchButton = (ImageView) findViewById(R.id.id_week_search);
		searchButton.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		todayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		monthOfYear = calendar.get(Calendar.MONTH);
		thisYear = calendar.get(Calendar.YEAR);

		curDate = DateUtil.getToday();
		// Index 1 selects this week, matching weeks[1].
		refreshDate(1);
	}

	/**
	 * selectedWeek is 0 for last week, 1 for this week and 2 for next week, matching the indexes
	 * of weeks. Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (todayOfWeek + 5) % 7 is
	 * the number of days since Monday, and the range runs from that Monday to six days later. For
	 * example, on a Wednesday (4) with selectedWeek 0 the offsets are -9 and -3. On a Sunday (1)
	 * the offsets are -6 and 0, so the range ends today.
	 */
	public void refreshDate(int selectedWeek) {
		// selectedWeek: 0 上周, 1 本周, 2 下周
		startDate = DateUtil.formatDate(
				DateUtil.addDay(curDate, -((todayOfWeek + 5) % 7) + 7 * (selectedWeek - 1)),
				"yyyy-MM-dd HH:mm:ss");
		endDate = DateUtil.formatDate(
				DateUtil.addDay(curDate, 6 - (todayOfWeek + 5) % 7 + 7 * (selectedWeek - 1)),
				"yyyy-MM-dd HH:mm:ss");

		startText.setText(DateUtil.formatDate(
				DateUtil.addDay(curDate, -((todayOfWeek + 5) % 7) + 7 * (selectedWeek - 1)),
				"MM月dd日"));
		endText.setText(DateUtil.formatDate(
				DateUtil.addDay(curDate, 6 - (todayOfWeek + 5) % 7 + 7 * (selectedWeek - 1)),
				"MM月dd日"));

		initQry();
		queryDataTast();
	}

	/**
	 * 初始化查询参数
	 */
	private void initQry() {
		// The shared lists are cleared before notifying so the old adapter reports zero groups;
		// the adapter is then dropped so that addData builds a new one.
		dataList.clear();
		groups.groupNames.clear();
		groups.list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
		// Raising the generation makes any request still running from the previous query a no-op
		// when it finishes.
		queryGen++;
		isLoading = false;
		firstLoad = true;
		hasMore = true;
		start = 0;
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询数据
	 */
	private void queryDataTast() {
		// Uses whatever startDate and endDate hold now, set either by refreshDate or by the date
		// pickers.
		AppointWeekQryVO qryVO = new AppointWeekQryVO();
		qryVO.storeid = AppUtil.getStoreId();

		qryVO.startDate = startDate;
		qryVO.endDate = endDate;

		qryVO.firstRow = start;
		qryVO.fetchSize = PAGE_SIZE;

		AppointQryTast tast = new AppointQryTast(this, qryVO);
		tast.execute();
	}

	private class AppointQryTast extends ReaderTast {

		private AppointWeekQryVO qryVO;
		private int gen;

		public AppointQryTast(Activity context, AppointWeekQryVO qryVO) {
			super(context);
			this.qryVO = qryVO;
			this.gen = queryGen;
			// The first page shows progressBar instead of loadBar; isLoading is set for every
			// page.
			isLoading = true;
			if (!firstLoad) {
				loadBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public ReaderBase doReader(String... params) throws Exception {
			return new BeautyAppointWeekReader(qryVO);
		}

		@Override
		public void doSuccess(ReaderBase readerBase) {
			// A stale response must not touch loading flags, views or dataList, which now belong
			// to the newer query.
			if (gen != queryGen) {
				return;
			}
			isLoading = false;
			if (firstLoad) {
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				firstLoad = false;
			}
			loadBar.setVisibility(View.GONE);
			BeautyAppointWeekReader reader = (BeautyAppointWeekReader) readerBase;
			List<BeautyAppointInfoVO> list = reader.getAppointList();
			// A short page ends paging; for example, 15 results keep hasMore true, while 7 set it
			// false. With exactly 15 results another request is made, and it may return nothing.
			if (list.size() < PAGE_SIZE) {
				hasMore = false;
			}
			if (list.size() > 0) {
				addData(list);
			}

			// The empty view is judged on the total collected so far, not on this page.
			if (dataList == null || dataList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

		}

		@Override
		public void doFail(ReaderBase readerBase) {
			if (gen != queryGen) {
				return;
			}
			super.doFail(readerBase);
			// After a failure, scrolling stops requesting pages until initQry resets hasMore.
			hasMore = false;
			loadBar.setVisibility(View.GONE);
			if (firstLoad) {
				progressBar.setVisibility(View.GONE);
			}
			isLoading = false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navBack:
			this.finish();
			break;

		case R.id.id_week_layout:
			new AlertDialog.Builder(this).setItems(weeks,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							weekText.setText(weeks[which]);
							// which is 0, 1 or 2, the same index refreshDate uses for last, this
							// or next week; this also reloads the list.
							refreshDate(which);
						}
					}).show();
			break;
		case R.id.id_week_search:
			// Re-queries from the first row using the current date range, including any dates
			// picked in the two date dialogs.
			initQry();
			queryDataTast();
			break;
		case R.id.id_week_start_text:
			DatePickerDialog startDialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, so 1 is added; the month is then
							// padded to two digits, e.g. monthOfYear 2 gives "03".
							int month = monthOfYear + 1;
							startText.setText(String.format("%s月%d日",
									month < 10 ? "0" + month : "" + month,
									dayOfMonth));
							// Picking a date only changes startDate and its label; the search
							// button must be pressed to query with it.
							startDate = String
									.format("%d-%s-%d 00:00:00",
											year,
											month < 10 ? "0" + month : "" + month,
											dayOfMonth);

						}
					}, thisYear, monthOfYear, todayOfMonth);
			startDialog.show();

			break;
		case R.id.id_week_end_text:
			DatePickerDialog endDialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							int month = monthOfYear + 1;
							endText.setText(String.format("%s月%d日",
									month < 10 ? "0" + month : "" + month,
									dayOfMonth));
							// As with the start date, this only stores the end date; no query runs
							// until search.
							endDate = String
									.format("%d-%s-%d 00:00:00",
											year,
											month < 10 ? "0" + month : "" + month,
											dayOfMonth);
						}
					}, thisYear, monthOfYear, todayOfMonth);
			endDialog.show();
			break;
		default:
			break;
		}
	}

	public void addData(List<BeautyAppointInfoVO> data) {
		this.dataList.addAll(data);
		// The whole accumulated list is regrouped each time, so one date split across two pages
		// ends up in a single group.
		groups = getAppointGroups(dataList);
		if (adapter == null) {
			adapter = new MyExpandableListAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Groups are expanded again after every page because newly added groups start collapsed.
		for (int i = 0; i < groups.list.size(); i++) {
			listView.expandGroup(i);
		}

	}

	/**
	 * 返回预约数据列表
	 */
	public ManagerViewAppointGroupList getAppointGroups(
			List<BeautyAppointInfoVO> data) {
		return new ManagerViewAppointGroupList().getGroups(data,
				BeautyAppointGroupList.GroupType.DATE);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_beauty_week;
	}

	// 顾客信息
	protected class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public class HeadViewHolder {
			public TextView dateView;
		}

		public class RowViewHolder {
			public TextView beautyNameView;
			public TextView userView;
			public TextView mobileView;
			public TextView itemView;
			public TextView userTimeView;
			public TextView mrsText;
			public View lineView;
			public View line2View;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			HeadViewHolder headViewHolder;
			if (convertView == null) {
				convertView = View.inflate(ManagerWeekDetailActivity.this,
						R.layout.item_manager_week_head, null);
				headViewHolder = new HeadViewHolder();
				convertView.setTag(headViewHolder);
				headViewHolder.dateView = (TextView) convertView
						.findViewById(R.id.id_history_date_text);
			} else {
				headViewHolder = (HeadViewHolder) convertView.getTag();
			}
			headViewHolder.dateView.setText((String) getGroup(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RowViewHolder rowViewHolder;
			if (convertView == null) {
				convertView = View.inflate(ManagerWeekDetailActivity.this,
						R.layout.item_manager_week_detail, null);
				rowViewHolder = new RowViewHolder();
				convertView.setTag(rowViewHolder);
				rowViewHolder.beautyNameView = (TextView) convertView
						.findViewById(R.id.id_fragment_content_beautician);
				rowViewHolder.mrsText = (TextView) convertView
						.findViewById(R.id.id_fragment_content_mrs);
				rowViewHolder.userView = (TextView) convertView
						.findViewById(R.id.id_history_content_name);
				rowViewHolder.mobileView = (TextView) convertView
						.findViewById(R.id.id_history_content_tel);
				rowViewHolder.itemView = (TextView) convertView
						.findViewById(R.id.id_history_content_project);
				rowViewHolder.userTimeView = (TextView) convertView
						.findViewById(R.id.id_history_content_time);

				rowViewHolder.lineView = convertView
						.findViewById(R.id.id_history_content_line);
				rowViewHolder.line2View = convertView
						.findViewById(R.id.id_history_content_line2);

			} else {
				rowViewHolder = (RowViewHolder) convertView.getTag();
			}

			BeautyAppointInfoVO appointInfoVO = (BeautyAppointInfoVO) getChild(
					groupPosition, childPosition);
			rowViewHolder.userView.setText(appointInfoVO.custname);
			rowViewHolder.mobileView.setText(appointInfoVO.custtel);
			rowViewHolder.itemView.setText(appointInfoVO.item_name);
			// Turns a range into hour text, e.g. "9-10" becomes "9点-10点".
			rowViewHolder.userTimeView.setText(appointInfoVO.usetime.replace(
					"-", "点-")
					+ "点");
			// lineView is shown only when a following row in the same group has flag 1; the last
			// row in a group and rows followed by another flag value show line2View instead.
			if (childPosition != getChildrenCount(groupPosition) - 1
					&& ((BeautyAppointInfoVO) getChild(groupPosition,
							childPosition + 1)).flag == 1) {
				rowViewHolder.lineView.setVisibility(View.VISIBLE);
				rowViewHolder.line2View.setVisibility(View.GONE);
			} else {
				rowViewHolder.lineView.setVisibility(View.GONE);
				rowViewHolder.line2View.setVisibility(View.VISIBLE);
			}
			// Rows with flag 1 leave the beautician name blank and hide mrsText; any other flag
			// shows the name.
			if (appointInfoVO.flag == 1) {
				rowViewHolder.beautyNameView.setText("");
				rowViewHolder.mrsText.setVisibility(View.GONE);
			} else {
				rowViewHolder.beautyNameView.setText(appointInfoVO.beautyname);
				rowViewHolder.mrsText.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads groups at call time, so the adapter always reflects the latest object assigned
			// by addData.
			return groups.list.get(groupPosition).list.get(childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.list.get(groupPosition).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.groupNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.list.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// All ids are 0; this is consistent with hasStableIds returning false.
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
