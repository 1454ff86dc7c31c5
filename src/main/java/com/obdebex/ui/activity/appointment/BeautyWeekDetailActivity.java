/*
 * Shows one beautician's appointments for a date range, grouped by day in an always-expanded list,
 * and loads them 15 rows at a time. init binds the views, records today's date parts and calls
 * refreshDate for the current week. refreshDate, the search button and scrolling to the bottom
 * each build a query from startDate, endDate and start and run an AppointQryTask. Each task's
 * success handler appends its rows to dataList, and addData regroups the whole list by date for
 * the adapter. The flags firstLoad, hasMore and isLoading, together with curTast, decide which
 * progress view is shown and whether another page may be requested.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BeautyWeekDetailActivity extends BaseActivity {

    // 一页多少条数据
    private static final int PAGE_SIZE = 15;

    /**
     * Footer bar shown while a second or later page is loading.
     */
    private LinearLayout loadBar;

    private View loadView;

    private ImageView searchButton;

    // this day of week
    private int todayOfWeek;

    // today of month
    private int todayOfMonth;

    // this month of year

    private int monthOfYear;

    // this year
    private int thisYear;

    // selected date show to user
    private Date curDate;

    private String startDate;

    private String endDate;

    protected ExpandableListView listView;

    /**
     * Set by the scroll listener when the last visible row is the last row of the list, footer
     * included.
     */
    private boolean isOnBottom;

    private TextView startText, endText;

    /**
     * Row offset sent as firstRow; each further page adds PAGE_SIZE to it, so it goes 0, 15, 30.
     */
    private int start = 0;

    /**
     * Every row loaded so far for the current range; groups is rebuilt from it after each page.
     */
    private List<BeautyAppointInfoVO> dataList = new ArrayList<BeautyAppointInfoVO>();

    // 项目分组集合
    protected BeautyAppointGroupList groups = new BeautyAppointGroupList();

    private View emptyView;

    /**
     * Cleared once a page returns fewer than PAGE_SIZE rows or a request fails; this stops scroll
     * paging until initQry resets it.
     */
    private boolean hasMore = true;

    private boolean isLoading = false;

    /**
     * The most recently started task; results from any other task are ignored, so an old range
     * cannot add rows to a new one.
     */
    private AppointQryTast curTast;

    // 异步首次加载
    private boolean firstLoad = true;

    // 异步加载进度条
    protected View progressBar;

    // 列表适配器
    protected MyExpandableListAdapter adapter;

    protected List<BeautyAppointInfoVO> dataAll = new LinkedList<BeautyAppointInfoVO>();

    private TextView weekText;

    private String[] weeks = {"上周", "本周", "下周"};

    @Override
    protected void init(Bundle savedInstanceState) {
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("当周预约");
        findViewById(R.id.navBack).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.text_empty_info);
        // Group clicks are consumed below so that a header tap cannot collapse a day, because
        // addData expands every group.
        listView = (ExpandableListView) findViewById(android.R.id.list);
        //设置组（分组）的监听器
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 拦截分组点击，分组始终保持展开
                return true;
            }
        });
        //添加下方的加载更多的视图

        loadView = LayoutInflater.from(this).inflate(R.layout.listview_load, null);
        // 底部的“加载更多”按钮
        loadBar = (LinearLayout) loadView.findViewById(R.id.load);
        // The footer is added as not selectable and starts hidden; AppointQryTast shows it only
        // for later pages.
        listView.addFooterView(loadView, null, false);
        loadBar.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Counts include the footer, so the list is at the bottom only when the footer row
                // is visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isOnBottom = true;
                } else {
                    isOnBottom = false;
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging waits for scrolling to stop at the bottom, and isLoading blocks a second
                // request while a page is in flight.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && isOnBottom) {
                    if (hasMore && !isLoading) {
                        start = start + PAGE_SIZE;
                        queryDataTast();
                    }
                }
            }
        });

        weekText = (TextView) this.findViewById(R.id.id_week_weektext);
        findViewById(R.id.id_week_layout).setOnClickListener(this);

        startText = (TextView) this.findViewById(R.id.id_week_start_text);
        endText = (TextView) this.findViewById(R.id.id_week_end_text);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        searchButton = (ImageView) this.findViewById(R.id.id_week_search);
        searchButton.setOnClickListener(this);

        // Today's year, month and day become the initial values of both date pickers.
        Calendar c = Calendar.getInstance();
        this.todayOfWeek = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : c.get(Calendar.DAY_OF_WEEK);
        this.todayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        this.monthOfYear = c.get(Calendar.MONTH);
        this.thisYear = c.get(Calendar.YEAR);

        this.curDate = DateUtil.getToday();
        // This must come after the views are bound, because refreshDate writes startText and
        // endText and initQry shows progressBar; whichWeek 1 selects the current week.
        this.refreshDate(1);

    }

    // 0 上周  1本周 2下周
    public void refreshDate(int whichWeek) {
        // todayOfWeek counts Monday as 2 and Sunday as 8 (init maps Sunday 1 to 8), so 2 - todayOfWeek is the
        // offset to Monday and 8 - todayOfWeek the offset to Sunday. Each whichWeek step shifts
        // both by 7 days. For a Wednesday (4) with whichWeek 1, the range is -2 to +4 days; with
        // whichWeek 0 it is -9 to -3.
        this.startDate = DateUtil.formatDate(DateUtil.addDay(this.curDate, 2 - this.todayOfWeek + (whichWeek - 1) * 7), "yyyy-MM-dd HH:mm:ss");
        this.endDate = DateUtil.formatDate(DateUtil.addDay(this.curDate, 8 - this.todayOfWeek + (whichWeek - 1) * 7), "yyyy-MM-dd HH:mm:ss");

        // The header labels use the same offsets as startDate and endDate, so the shown range
        // always matches the queried one.
        this.startText.setText(DateUtil.formatDate(DateUtil.addDay(this.curDate, 2 - this.todayOfWeek + (whichWeek - 1) * 7), "MM月dd日"));
        this.endText.setText(DateUtil.formatDate(DateUtil.addDay(this.curDate, 8 - this.todayOfWeek + (whichWeek - 1) * 7), "MM月dd日"));
        // Clears the previous results before the first page of the new range is requested.
        this.initQry();
        queryDataTast();
    }

    private void initQry() {
        // groups is cleared in place so that the adapter, which reads it, sees empty lists until
        // new data arrives.
        dataList.clear();
        groups.groupNames.clear();
        groups.list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // With the adapter set to null, the next addData builds a new adapter and calls
            // setAdapter.
            adapter = null;
        }

        firstLoad = true;
        hasMore = true;
        // With firstLoad true, the next task shows progressBar instead of the footer bar.
        start = 0;

        progressBar.setVisibility(View.VISIBLE);
    }

    private void queryDataTast() {
        AppointWeekQryVO vo = new AppointWeekQryVO();
        vo.beautid = AppUtil.getBeautyId();
        vo.startDate = this.startDate;
        vo.endDate = this.endDate;
        vo.firstRow = this.start;
        // firstRow and fetchSize together select one page, for example rows 15 to 29 when start is
        // 15.
        vo.fetchSize = PAGE_SIZE;
        AppointQryTast tast = new AppointQryTast(this, vo);
        // curTast is recorded before execute so that doSuccess and doFail can tell whether this
        // task is still the current one.
        curTast = tast;
        tast.execute();
    }

    public void addData(List<BeautyAppointInfoVO> list) {
        dataList.addAll(list);
        // The whole accumulated list is regrouped by date each time, so rows from a new page that
        // fall on an already shown day join that day's group.
        groups = this.getAppointGroups(dataList);
        if (adapter == null) {
            adapter = new MyExpandableListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Every group is expanded after each page because group clicks are blocked and no other
        // code expands new groups.
        for (int i = 0; i < groups.list.size(); i++) {
            // 展开所有分组
            listView.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack://返回按钮
                this.finish();
                break;
            case R.id.id_week_layout: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The index of the chosen item (0, 1 or 2) matches the order of weeks and is
                // passed as refreshDate's whichWeek.
                builder.setItems(this.weeks, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BeautyWeekDetailActivity.this.weekText.setText(weeks[which]);
                        refreshDate(which);
                    }
                });
                builder.show();
            }
            break;
            case R.id.id_week_search:
                // Searching restarts from the first page with whatever startDate and endDate the
                // pickers last stored.
                this.initQry();
                queryDataTast();
                break;
            case R.id.id_week_start_text://日期选择按钮
                new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so one is added and the result is padded to
                        // two digits: index 8 becomes 09 and index 10 becomes 11. Picking a date
                        // only stores it; the query runs when the search button is pressed.
                        BeautyWeekDetailActivity.this.startText.setText(String.format("%s月%d日", ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + ""), (dayOfMonth)));
                        BeautyWeekDetailActivity.this.startDate = String.format("%d-%s-%d 00:00:00", (year), ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + ""), dayOfMonth);
                    }
                }, this.thisYear, this.monthOfYear, this.todayOfMonth).show();
                break;
            case R.id.id_week_end_text://日期选择按钮
                new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Builds the end label and endDate the same way as the start picker; no
                        // query runs until search is pressed.
                        BeautyWeekDetailActivity.this.endText.setText(String.format("%s月%d日", ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + ""), (dayOfMonth)));
                        BeautyWeekDetailActivity.this.endDate = String.format("%d-%s-%d 00:00:00", (year), ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + ""), dayOfMonth);
                    }
                }, this.thisYear, this.monthOfYear, this.todayOfMonth).show();
                break;
        }
    }

    /**
     * Runs the week query through ReaderTast: doReader builds the reader, then doSuccess or doFail
     * updates this activity's paging state.
     */
    private class AppointQryTast extends ReaderTast {

        private AppointWeekQryVO qryVO;

        public AppointQryTast(Activity activity, AppointWeekQryVO vo) {
            super(activity);
            this.qryVO = vo;
            // Runs on the UI thread when the task is built. Every page sets isLoading; only later
            // pages show the footer bar, the first page relies on progressBar.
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
        public void doSuccess(ReaderBase r) {
            // Returns before clearing isLoading, so only the current task resets the loading
            // state.
            if (this != curTast) {
                return;
            }
            isLoading = false;
            if (firstLoad) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                firstLoad = false;
            }
            loadBar.setVisibility(View.GONE);
            BeautyAppointWeekReader reader = (BeautyAppointWeekReader) r;
            List<BeautyAppointInfoVO> list = reader.getAppointList();
            // A short page marks the end of the data: a 15-row page keeps paging on, while a 7-row
            // page stops it.
            if (list.size() < PAGE_SIZE) {
                hasMore = false;
            }
            if (list.size() > 0) {
                addData(list);
            }

            // The empty view depends on all rows loaded so far, not just this page, so an empty
            // later page keeps the list visible.
            if (dataList == null || dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void doFail(ReaderBase r) {
            super.doFail(r);
            if (this != curTast) {
                return;
            }
            // A failure stops scroll paging for this range; only initQry turns it back on.
            hasMore = false;
            loadBar.setVisibility(View.GONE);
            if (firstLoad) {
                progressBar.setVisibility(View.GONE);
            }
            isLoading = false;
        }

    }

    public BeautyAppointGroupList getAppointGroups(List<BeautyAppointInfoVO> dataAll) {
        // Grouping by GroupType.DATE gives groupNames and list in matching order, which is what
        // the adapter indexes by position.
        BeautyAppointGroupList groups = new BeautyAppointGroupList().getGroups(dataAll, BeautyAppointGroupList.GroupType.DATE);
        return groups;
    }

    /**
     * 当周预约按日期分组显示的适配器
     */
    protected class MyExpandableListAdapter extends BaseExpandableListAdapter {

        // 重写ExpandableListAdapter中的各个方法
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // 获取某个组中的某个子项的数据
            return groups.list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are all 0, which works here because hasStableIds reports false.
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {//每个组的项的个数
            return groups.list.get(groupPosition).list.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RowViewHolder holder = null;
            // isLastChild参数用来标识当前项是否是当前组当中的子项目的最后一个
            if (convertView == null) {
                convertView = View.inflate(BeautyWeekDetailActivity.this, R.layout.item_appoint_time_detail, null);
                holder = new RowViewHolder();
                holder.startTimeView = (TextView) convertView.findViewById(R.id.id_day_start_time);
                holder.userView = (TextView) convertView.findViewById(R.id.id_day_name);
                holder.mobileView = (TextView) convertView.findViewById(R.id.id_day_tel);
                holder.itemView = (TextView) convertView.findViewById(R.id.id_day_project);
                holder.line1View = convertView.findViewById(R.id.id_day_line1);
                holder.line2View = convertView.findViewById(R.id.id_day_line2);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }
            BeautyAppointInfoVO data = (BeautyAppointInfoVO) getChild(groupPosition, childPosition);

            holder.startTimeView.setText(String.valueOf(data.getBeginTime()));
            holder.userView.setText(data.custname);
            holder.mobileView.setText(data.custtel);
            holder.itemView.setText(data.item_name);
            // The last row of a day shows line2 and every other row shows line1; both are set each
            // time because recycled views keep the previous state.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                holder.line1View.setVisibility(View.GONE);
                holder.line2View.setVisibility(View.VISIBLE);
            } else {
                holder.line1View.setVisibility(View.VISIBLE);
                holder.line2View.setVisibility(View.GONE);
            }
            return convertView;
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
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            HeadViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(BeautyWeekDetailActivity.this, R.layout.item_beauty_week_head, null);
                holder = new HeadViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.id_week_day);
                convertView.setTag(holder);
            } else {
                holder = (HeadViewHolder) convertView.getTag();
            }
            String data = (String) getGroup(groupPosition);
            holder.dateView.setText(data);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        // 子项不可选中
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        public class HeadViewHolder {
            public TextView dateView;
        }

        public class RowViewHolder {
            public TextView startTimeView;
            public TextView userView;
            public TextView mobileView;
            public TextView itemView;
            public View line1View;
            public View line2View;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_beauty_week;
    }
}
