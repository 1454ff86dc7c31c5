/*
 * Shows a beautician's KPI screen with two tabs: a staff evaluation list that can be filtered by
 * name, and a personal points-flow list for one selected day with pull-to-refresh and paging. init
 * wires the views and sets today's date, which already loads the first flow page. It then requests
 * the account summary and the store's staff points list. Every date change passes through setDate,
 * which resets paging and reloads the flow. staffList is the shown subset of mBackList and is
 * rebuilt by the search watcher, while mList builds up across flow pages. onResume reloads the
 * summary and the first flow page.
 */
package com.obdebex.activity.job.kpi;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.BeauticianAccountVO;
import com.obdebex.vo.points.PointsRankingInfoVO;
import com.obdebex.vo.points.PointsflowInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美容师KPI界面
 */
public class KpiActivity extends BaseActivity {
    private ImageView myHeadImage;
    private TextView dateText;
    private TextView rankingText;
    private UserInfoVO userInfo;
    private RadioGroup mRadioGroup;
    private RadioButton staffButton;
    private RadioButton mineButton;
    private View staffLayoutView;
    private View mineLayoutView;
    private ListView staffListView;
    private XListView mListView;
    private EditText searchText;
    private StaffAdapter staffAdapter;
    private MyAdapter mAdapter;
    private List<PointsRankingInfoVO> staffList = new ArrayList<PointsRankingInfoVO>(); //员工考评列表
    private List<PointsRankingInfoVO> mBackList = new ArrayList<PointsRankingInfoVO>(); //员工考评的备份列表
    private MyXListViewListener mListener = new MyXListViewListener();
    private BeauticianAccountVO vo;
    /**
     * Page size sent as "rows"; a reply shorter than this marks the last page.
     */
    private int rows = 10;
    /**
     * 1-based page index: setDate, onResume and onRefresh reset it to 1, onLoadMore raises it, and
     * a failed request steps it back.
     */
    private int page = 1;
    /**
     * sendDate formatted as yyyy-MM-dd and sent as the "flowtime" filter of the points-flow
     * request.
     */
    private String sendtime;
    /**
     * The selected day; both the header label and sendtime are derived from it in setDate.
     */
    private Date sendDate;
    /**
     * Filled from the logged-in user's beautid when it is null or empty, before any request that
     * sends it.
     */
    private String beautid;
    private String beautname;
    /**
     * Raw string built by the date picker before it is parsed into sendDate.
     */
    private String date;
    private ImageView headImage;
    /**
     * Points-flow rows backing MyAdapter; page 1 replaces them and later pages append.
     */
    private List<PointsflowInfoVO> mList = new ArrayList<PointsflowInfoVO>();

    @Override
    protected int getLayoutId() {
        //输入法弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Resize mode lets the window shrink when the keyboard opens, so the search box and list
        // stay reachable.
        return R.layout.activity_kpi;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        /**返回点击事件*/
        findViewById(R.id.navBack).setOnClickListener(this);
        // Must be read before initDate, because the flow request started from setDate falls back
        // to userInfo.beautid.
        userInfo = AppContext.getContext().getUserVO();
        findViewById(R.id.id_kpi_last).setOnClickListener(this);
        findViewById(R.id.id_kpi_next).setOnClickListener(this);
        findViewById(R.id.head_more).setOnClickListener(this);
        /**时间选择*/
        dateText = (TextView) findViewById(R.id.id_kpi_date);
        dateText.setOnClickListener(this);
        /**公司排行设置**/
        rankingText = (TextView) findViewById(R.id.head_more);
        // Same view as head_more above; a click opens the company ranking screen.
        rankingText.setOnClickListener(this);
        /**切换选项卡布局**/
        mRadioGroup = (RadioGroup) findViewById(R.id.id_daily_radioGroup);
        staffButton = (RadioButton) findViewById(R.id.id_daily_radio_staff);
        mineButton = (RadioButton) findViewById(R.id.id_daily_radio_mine);
        staffLayoutView = findViewById(R.id.id_daily_layout_staff);
        mineLayoutView = findViewById(R.id.id_daily_layout_mine);
        /**员工考评列表设置**/
        staffListView = (ListView) findViewById(R.id.id_staff_listView);
        staffAdapter = new StaffAdapter(this, staffList);
        staffListView.setAdapter(staffAdapter);
        /**个人积分列表设置**/
        mListView = (XListView) findViewById(R.id.id_daily_listView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // Pull-down and pull-up on this list are handled by MyXListViewListener, which changes
        // page and reloads after a delay.
        mListView.setXListViewListener(this.mListener);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Shows exactly one of the two tab layouts, depending on which radio button is checked.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == staffButton.getId()) {
                    mineLayoutView.setVisibility(View.GONE);
                    staffLayoutView.setVisibility(View.VISIBLE);
                } else if (id == mineButton.getId()) {
                    staffLayoutView.setVisibility(View.GONE);
                    mineLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is registered first, so checking here runs it and shows the staff tab on
        // start.
        staffButton.setChecked(true);
        /**员工模糊查询设置**/
        searchText = (EditText) findViewById(R.id.id_staff_searchText);
        searchText.addTextChangedListener(new MyTextWatcher());
        // Runs after dateText is bound, since setDate writes to it; it also starts the first
        // points-flow request.
        initDate();
        execAsynQueryInfoTask();
        execAsynQueryEmployeeAccountTask();
    }

    private void initDate() {
        // 日期选择器设置
        Calendar calendar = Calendar.getInstance();
        // Starts from the current moment, so the first query covers today.
        calendar.setTimeInMillis(System.currentTimeMillis());
        sendDate = calendar.getTime();
        setDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6200 (set by the staff row click) together with result code 6201
        // reloads the staff list; other results are ignored.
        if (requestCode == 6200 && resultCode == 6201) {
            //更新员工积分列表

            execAsynQueryEmployeeAccountTask();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back, previous day, next day, picker and ranking are each routed by view id.
        switch (v.getId()) {
            /**返回点击事件*/
            case R.id.navBack:
                finish();
                break;
            /**时间选择*/
            case R.id.id_kpi_last:
                setLastDate();
                break;
            case R.id.id_kpi_next:
                setNextDate();
                break;
            case R.id.id_kpi_date:
                DateChoose();
                break;
            /**公司排行点击触发*/
            case R.id.head_more:
                Intent intent = new Intent(this, PointsRankingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 日期前进操作
     */
    private void setNextDate() {
        // 设置显示当前选择的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sendDate);
        // Calendar rolls across month and year ends, e.g. day 31 of a 31-day month becomes day 1
        // of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        sendDate = calendar.getTime();
        setDate();
    }

    /**
     * 日期后退操作
     */
    private void setLastDate() {
        // 设置显示当前选择的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sendDate);
        // Same rollover backwards: day 1 of a month becomes the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        sendDate = calendar.getTime();
        setDate();
    }

    /**
     * 日期控件操作事件
     */
    private void DateChoose() {
        // 日期选择器设置
        Calendar calendar = Calendar.getInstance();
        // The picker always opens on today, not on the currently selected sendDate.
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(KpiActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // DatePicker months are zero-based, so 1 is added; month 0, day 5 builds "…-1-5",
                // which the yyyy-MM-dd parser still reads as the 5th of the first month.
                date = year + "-" + (month + 1) + "-" + day;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    sendDate = sdf.parse(date);
                } catch (ParseException e) {
                    // On a parse failure sendDate keeps its old value, yet setDate below still
                    // reloads that day.
                    e.printStackTrace();
                }
                setDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void setDate() {
        // 设置显示当前选择的日期
        dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
        sendtime = DateFormat.format("yyyy-MM-dd", sendDate).toString();
        // A new date must start from the first page, or the reply would be appended to the
        // previous day's rows.
        page = 1;
        execAsynQueryPointsFlowTask();
    }

    /**
     * 员工积分查询请求
     */
    private void execAsynQueryEmployeeAccountTask() {
        // Sends no parameters; the staff returned depend only on the token.
        Map<String, Object> params = new HashMap<String, Object>();
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STOREEMPLOYEEPOINTS_LIST, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        TypeToken<List<PointsRankingInfoVO>> token = new TypeToken<List<PointsRankingInfoVO>>() {
                        };
                        List<PointsRankingInfoVO> list = new Gson().fromJson(result, token.getType());
                        // The shown list and the backup are both replaced with the full reply, so
                        // any text in the search box is not reapplied until it changes.
                        staffList.clear();
                        if (list != null) staffList.addAll(list);
                        mBackList.clear();
                        if (list != null) mBackList.addAll(list);
                        staffAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void doFail(String error) {
                    }
                });
    }

    /**
     * 积分流水查询任务
     */
    private void execAsynQueryPointsFlowTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rows", String.valueOf(this.rows));
        params.put("page", String.valueOf(this.page));
        params.put("flowtime", this.sendtime);
        // Same fallback as the other requests, so this works even when it runs before
        // execAsynQueryInfoTask.
        if (beautid == null || beautid.equals("")) {
            beautid = userInfo.beautid;
        }
        params.put("beautid", this.beautid);

        // A modal wait dialog is shown for every flow request, including refreshes and load-more.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_POINTSFLOW_LIST, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        // Both indicators are stopped because either gesture may have started this
                        // request.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Load-more is re-enabled first and disabled below only when the reply is
                        // short, e.g. rows 10 with 7 returned means no further page.
                        mListView.setPullLoadEnable(true);
                        TypeToken<List<PointsflowInfoVO>> token = new TypeToken<List<PointsflowInfoVO>>() {
                        };
                        List<PointsflowInfoVO> list = new Gson().fromJson(result, token.getType());
                        if (null != list && list.size() < rows) {
                            mListView.setPullLoadEnable(false);
                        }

                        // On page 1 the old rows are cleared so a refresh or date change replaces
                        // the list; later pages append.
                        if (page == 1 && mList != null && mList.size() != 0) {
                            mList.clear();
                        }
                        if (list != null) mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String error) {
                        loading.dismiss();
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Undoes the increment from onLoadMore, so the next pull-up asks for the
                        // same page again.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * 员工信息查询请求
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Fills beautid from the user before sending when it is still null or empty.
        if (beautid == null || beautid.equals("")) {
            beautid = userInfo.beautid;
        }
        params.put("beautid", this.beautid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_EMPLOYEE_ACCOUNT, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        TypeToken<BeauticianAccountVO> token = new TypeToken<BeauticianAccountVO>() {
                        };
                        // vo can be null when the reply holds no object; updateView then shows "-"
                        // for the points.
                        vo = new Gson().fromJson(result, token.getType());
                        updateView(vo);
                    }

                    @Override
                    public void doFail(String error) {

                    }
                });
    }

    protected void updateView(BeauticianAccountVO vo) {
        myHeadImage = (ImageView) findViewById(R.id.id_mine_image);
        if (beautid == null || beautid.equals("")) {
            beautid = userInfo.beautid;
        }
        // The timestamp query parameter makes each URL unique, so Picasso fetches the head image
        // again instead of reusing a cached copy.
        Picasso.with(KpiActivity.this).load(AppUtil.getBeautyHeadImgUrl(beautid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(myHeadImage);

        // Falls back to the logged-in user's name when no name has been set.
        if (beautname == null || beautname.equals("")) {
            beautname = userInfo.beautname;
        }
        ((TextView) findViewById(R.id.id_mine_name)).setText(beautname);
        if (userInfo.positionname != null) {
            ((TextView) findViewById(R.id.id_mine_position)).setText(userInfo.positionname);
        }
        // "-" remains when vo is null; only the current points reach the screen.
        String currentPoints = "-";
        String totalPoints;
        String amount;
        if (vo != null) {
            currentPoints = "" + vo.currentpoints;
            totalPoints = "" + vo.totalpoints;
            amount = "" + vo.amount;
        }
        ((TextView) findViewById(R.id.id_mine_points)).setText("当前积分 " + currentPoints);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the summary and the first page of the flow are
        // fetched again.
        super.onResume();
        //更新个人积分详情
        execAsynQueryInfoTask();
        //执行积分流水查询任务
        page = 1;
        execAsynQueryPointsFlowTask();
    }

    /**
     * 员工考评列表的模糊查询文本监视
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so whitespace alone counts as blank and restores the full list.
            String searchName = s.toString().trim(); //模糊查询关键字
            // The shown list is always rebuilt from mBackList, so narrowing and widening the
            // search both work without a new request.
            staffList.clear();
            if (!StringUtil.isBlank(searchName)) {
                for (int i = 0; i < mBackList.size(); i++) {
                    PointsRankingInfoVO staff = mBackList.get(i);
                    //模糊查询后添加该条记录到数据源
                    if (staff.name.indexOf(searchName) != -1) {
                        staffList.add(staff);
                    }
                }
            } else {
                staffList.addAll(mBackList);
            }
            staffAdapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    /**
     * 员工考评列表简单适配器
     */
    private class StaffAdapter extends SimpleBaseAdapter<PointsRankingInfoVO> {

        public StaffAdapter(Context context, List<PointsRankingInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_staff_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PointsRankingInfoVO vo = (PointsRankingInfoVO) getItem(position);
            ImageView image = (ImageView) holder.getView(R.id.id_staff_head);
            TextView headText = (TextView) holder.getView(R.id.id_staff_head_text);
            TextView name = (TextView) holder.getView(R.id.id_staff_name);
            TextView positionText = (TextView) holder.getView(R.id.id_staff_position);
            TextView status = (TextView) holder.getView(R.id.id_staff_status);
            name.setText(vo.name);
            // An empty text is set explicitly because recycled row views could still show another
            // person's position.
            if (vo.positionname == null || vo.positionname.equals("")) {
                positionText.setText("");
            } else {
                positionText.setText(vo.positionname);
            }
            // Only status 1 counts as evaluated; any other value shows the not-evaluated label in
            // red.
            if (vo.status == 1) {
                status.setText("已考评");
                status.setTextColor(getResources().getColor(R.color.text_pink_color));
            } else {
                status.setText("未考评");
                status.setTextColor(getResources().getColor(R.color.text_red_color));
            }
            // Cache-busting timestamp as in updateView, so each bind reloads the head image.
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.beautid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(image);
            // The listener is set again on every bind and captures this row's vo, so a recycled
            // view opens the right person.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, KpiExamActivity.class);
                    intent.putExtra("beautid", vo.beautid);
                    // Request code 6200 pairs with onActivityResult, which reloads the staff list
                    // when the exam screen returns 6201.
                    startActivityForResult(intent, 6200);
                }
            });
            return convertView;
        }
    }

    /**
     * 个人积分流水简单泛型适配器
     */
    private class MyAdapter extends SimpleBaseAdapter<PointsflowInfoVO> {

        public MyAdapter(Context context, List<PointsflowInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_points_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PointsflowInfoVO vo = (PointsflowInfoVO) getItem(position);
            TextView ruleName = (TextView) holder.getView(R.id.id_rule_name);
            TextView flowtime = (TextView) holder.getView(R.id.id_flowtime);
            TextView pointsNum = (TextView) holder.getView(R.id.id_points_num);
            ruleName.setText(vo.rulename);
            flowtime.setText(vo.flowtimeStr);
            // operate 0 is shown as a red gain with "+", any other value as a black deduction with
            // "-".
            if (vo.operate == 0) {
                pointsNum.setText("+" + vo.points);
                pointsNum.setTextColor(getResources().getColor(R.color.text_red_color));
            } else {
                pointsNum.setText("-" + vo.points);
                pointsNum.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }
    }

    /**
     * 个人积分流水XListView监听类
     */
    private class MyXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // page is reset right away; the request itself starts only after a 2000 ms delay.
            page = 1;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    execAsynQueryPointsFlowTask();
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // Incremented before the delayed request; doFail steps it back if the request fails.
            page++;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    execAsynQueryPointsFlowTask();
                }
            }, 2000);
        }
    }
}
