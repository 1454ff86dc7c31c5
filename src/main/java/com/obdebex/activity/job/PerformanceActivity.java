/*
 * Shows one staff member's performance figures for a chosen date period and lets the user move
 * between periods, change the period type, pick a custom range, switch staff and open a detail
 * list. State shared across these is the period as Date fields (startDate, endDate), its text form
 * (startStr, endStr), the preset index in type, and the staff position in beautIndex. Every change
 * ends in execAsynQueryTypeTask, which posts the range and staff and hands the parsed list to
 * updateView. Only preset and stepping paths go through setDate, which rebuilds the strings from
 * the Date fields. The custom range writes the strings directly.
 */
package com.obdebex.activity.job;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.stats.StatsDetailListActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.GroupWindow;
import com.obdebex.vo.job.PerformanceInfoVO;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业绩
 */
public class PerformanceActivity extends BaseActivity{

    /**
     * beforeText and afterText step the period backwards and forwards, and dateText both shows the
     * current period label and opens the period type chooser.
     */
    private TextView beforeText,afterText,dateText;
    private String beautid;//员工Id
    /**
     * todayDate is captured once in init and anchors every preset, while startDate and endDate
     * hold the current preset period, inclusive on both ends.
     */
    private Date todayDate,startDate,endDate;
    /**
     * Positions 0 to 5 here are the item indices handled in imageChooseItem; index 5 (custom) has
     * no counterpart in types.
     */
    private String[] typeNames = new String[]{"当天","当周","当月","当季","当年","自定义"};
    /**
     * Period unit labels for the step buttons, indexed by type, so only preset indices 0 to 4 may
     * be used.
     */
    private String[] types = new String[]{"天","周","月","季","年"};
    /**
     * yyyy-MM-dd range strings last sent to the server and passed to the detail screen; set by
     * setDate or directly by the custom date window.
     */
    private String startStr,endStr;
    /**
     * Preset index 0 to 4 of the last chosen period type; setBeforeDate and setAfterDate switch on
     * it, and it starts at 0 to match the single-day range built in init.
     */
    private int type = 0;
    /**
     * Group window position of the selected staff, 0 for the logged-in employee.
     */
    private int beautIndex = 0;
    /**
     * Both windows are built lazily on first use and reused, so their listeners are registered
     * only once.
     */
    private BillDateWindow dateWindow = null;
    private GroupWindow mWindow = null;
    private UserInfoVO userInfo;
    /**
     * Indexed by PerformanceInfoVO.type in updateView, so the order here must match the server's
     * type numbering and each type must lie between 0 and 9.
     */
    private int[] textId = new int[]{R.id.id_performance_xsyj,R.id.id_performance_xstc,R.id.id_performance_shyj,
                           R.id.id_performance_shtc,R.id.id_performance_hkyj,R.id.id_performance_hktc,
                           R.id.id_performance_ewjl,R.id.id_performance_sgf,R.id.id_performance_fwkl,R.id.id_performance_srhz};

    /**
     * Wires the header, step buttons and the ten figure rows to onClick, then loads today's
     * figures for the logged-in employee.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String userType = AppContext.getContext().getUserType();//获取当前登录人员工类型
        // Only this user type gets the staff switch button, so showWindow is reachable only for
        // them.
        if (userType.equals(AppConst.UserType.Consultant.getId())){//美容顾问
            TextView headTitle = (TextView)this.findViewById(R.id.head_more);
            headTitle.setVisibility(View.VISIBLE);
            Drawable draw = getResources().getDrawable(R.drawable.job_performance_screenstaff);
            // setCompoundDrawables draws using the drawable's existing bounds, so without
            // setBounds the icon would not appear.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            headTitle.setCompoundDrawables(draw,null, null, null);
            headTitle.setOnClickListener(this);
        }
        TextView title = (TextView)this.findViewById(R.id.head_title);
        title.setText("业绩");
        this.findViewById(R.id.navBack).setOnClickListener(this);
        this.findViewById(R.id.id_performance_date).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_xsyj_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_xstc_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_shyj_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_shtc_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_hkyj_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_hktc_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_ewjl_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_sgf_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_fwkl_layout).setOnClickListener(this);
        this.findViewById(R.id.beautician_job_performance_srhz_layout).setOnClickListener(this);

        // Kept so that choosing group position 0 can restore the logged-in employee's own beautid.
        userInfo = AppContext.getContext().getUserVO();
        beautid = userInfo.beautid;
        beforeText = (TextView)this.findViewById(R.id.id_performance_before);
        afterText = (TextView)this.findViewById(R.id.id_performance_after);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);
        dateText = (TextView)this.findViewById(R.id.id_performance_date);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        todayDate = c.getTime();//当前日期
        // Start and end both equal today, the single-day range that matches the initial type of 0.
        startDate = todayDate;
        endDate = todayDate;
        dateText.setText(android.text.format.DateFormat.format("yyyy年MM月dd日", todayDate).toString());
        // First query, sent with beautIndex 0, so the beautid key carries null.
        setDate();//加载数据
    }

    /**
     * Overwrites startStr and endStr from the Date fields, discarding any custom range, then
     * queries with the current staff position.
     */
    private void setDate(){
        startStr = android.text.format.DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = android.text.format.DateFormat.format("yyyy-MM-dd", endDate).toString();
        execAsynQueryTypeTask(startStr, endStr,beautIndex);
    }

    /**
     * 设置数据
     */
    @SuppressLint("SetTextI18n")
    protected void updateView(List<PerformanceInfoVO> list){
        // Each entry fills one TextView, and figures missing from the list keep whatever text they
        // showed before.
        for (PerformanceInfoVO vo : list){
            // Example: value 3.14159 with unit2 text and value2 2 renders as "3.14", the unit,
            // three spaces, "2" and unit2; "#.##" drops trailing zeros, so 2.0 shows as "2".
            if (this.findViewById(textId[vo.type])!=null){
                ((TextView)this.findViewById(textId[vo.type]))
                        .setText(new DecimalFormat("#.##").format(vo.value)
                                + vo.unit + "   " + vo.value2 + vo.unit2);
            }
        }
    }

    /**
     * 获取资源布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_performance;
    }

    /**
     * 业绩事件监听
     */
    @Override
    public void onClick(View arg0) {
        // The base class handles the click first, and then the view id picks the action here.
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.head_more://切换
                showWindow();
                break;
            case R.id.navBack://返回键
                finish();
                break;
            case R.id.id_performance_before://前一时段数据
                setBeforeDate();
                break;
            case R.id.id_performance_date://选择日期类型
                imageChooseItem(typeNames);
                break;
            case R.id.id_performance_after://后一时段数据
                setAfterDate();
                break;
            // Each row opens the detail list with a fixed detail id string and the beautid of the
            // currently selected staff.
            case R.id.beautician_job_performance_xsyj_layout:
                showDetail(beautid,"8.1");
                break;
            case R.id.beautician_job_performance_xstc_layout:
                showDetail(beautid,"8.2");
                break;
            case R.id.beautician_job_performance_shyj_layout:
                showDetail(beautid,"8.3");
                break;
            case R.id.beautician_job_performance_shtc_layout:
                showDetail(beautid,"8.4");
                break;
            case R.id.beautician_job_performance_hkyj_layout:
                showDetail(beautid,"8.5");
                break;
            case R.id.beautician_job_performance_hktc_layout:
                showDetail(beautid,"8.6");
                break;
            case R.id.beautician_job_performance_ewjl_layout:
                showDetail(beautid,"8.7");
                break;
            case R.id.beautician_job_performance_sgf_layout:
                showDetail(beautid,"8.8");
                break;
            case R.id.beautician_job_performance_fwkl_layout:
                showDetail(beautid,"8.9");
                break;
            case R.id.beautician_job_performance_srhz_layout:
                showDetail(beautid,"8.10");
                break;
        }
    }

    /**
     * 业绩详情
     */
    private void showDetail(String beautid,String id){
        // A null, or the literal text "null", in either string falls back to the formatted Date
        // field, so the detail screen always receives a range.
        if (startStr==null||startStr.equals("null")){
            startStr = android.text.format.DateFormat.format("yyyy-MM-dd", startDate).toString();
        }

        if (endStr == null || endStr.equals("null")){
            endStr = android.text.format.DateFormat.format("yyyy-MM-dd", endDate).toString();
        }
        // The detail screen receives the staff id, detail id, range strings and store id as
        // extras.
        Intent intent = new Intent(this, StatsDetailListActivity.class);
        intent.putExtra("id", beautid);
        intent.putExtra("detailId",id);
        intent.putExtra("startStr", startStr);
        intent.putExtra("endStr", endStr);
        intent.putExtra("store", AppUtil.getStoreId());
        this.startActivity(intent);
    }

    /**
     * 展示切换界面
     */
    private void showWindow(){
        // The item listener is attached only when the window is first created.
        if (mWindow==null){
            mWindow = new GroupWindow(this);
            mWindow.setItemClickListener(new GroupWindow.ItemClickListener() {
                @Override
                public void onClick(String name,int position) {
                    // Position 0 means the logged-in employee's own id; any other position is used
                    // as the id itself, so position 3 gives beautid "3" for details and the
                    // integer 3 in the query.
                    if (position==0){
                        beautid = userInfo.beautid;
                    }else {
                        beautid = ""+position;
                    }
                    beautIndex = position;
                    // The range is taken from startStr and endStr, which also hold a custom range.
                    execAsynQueryTypeTask(startStr,endStr,position);
                    TextView groupName = (TextView)PerformanceActivity.this.findViewById(R.id.id_performance_group_name);
                    // A null name hides the group label instead of showing empty text.
                    if (name!=null){
                        groupName.setVisibility(View.VISIBLE);
                        groupName.setText(name);
                    }else {
                        groupName.setVisibility(View.GONE);
                    }

                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 设置前一时段的数据
     */
    private void setBeforeDate(){
        // Steps back from startDate by one unit of the current type, relying on startDate sitting
        // at the start of a preset period (1st of a month, quarter or year) for months, quarters
        // and years.
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        switch (type){
            case 0://当天
                c.add(Calendar.DAY_OF_MONTH,-1);
                startDate = c.getTime();
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1://当周
                // Going back 7 days and then setting DAY_OF_WEEK to Sunday lands on the Sunday of
                // the previous calendar week, and end is 6 days later; which Sunday is chosen
                // depends on the calendar's first day of the week.
                c.add(Calendar.DAY_OF_MONTH,-7);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("MM月dd日", startDate) + "-" + android.text.format.DateFormat.format("MM月dd日", endDate));
                break;
            case 2://当月
                // From a start on the 1st of the third month, start becomes the 1st of the second
                // month, and adding one month and subtracting one day makes end the last day of
                // the second month.
                c.add(Calendar.MONTH,-1);
                startDate = c.getTime();
                c.add(Calendar.MONTH,1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3://当季
                c.add(Calendar.MONTH,-3);
                startDate = c.getTime();
                c.add(Calendar.MONTH,3);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                // The quarter label uses the year of endDate and the end month: end month index 5
                // gives 5 / 3 + 1 = 2, the second quarter.
                dateText.setText(android.text.format.DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 4://当年
                c.add(Calendar.YEAR,-1);
                // DAY_OF_YEAR 1 snaps to January 1 of the earlier year, and end becomes the last
                // day of that year.
                c.set(Calendar.DAY_OF_YEAR, 1);
                startDate = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DAY_OF_YEAR, -1);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年", startDate));
                break;
        }
        // The new Date range is formatted and queried, replacing any custom strings.
        setDate();
    }

    /**
     * 设置后一时段的数据
     */
    private void setAfterDate(){
        // Mirror of setBeforeDate with every step moving forwards, again computed from startDate.
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        switch (type){
            case 0://当天
                c.add(Calendar.DAY_OF_MONTH,1);
                startDate = c.getTime();
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1://当周
                // Adding 7 days and snapping to Sunday gives the next week's Sunday, and end is 6
                // days after it.
                c.add(Calendar.DAY_OF_MONTH,7);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("MM月dd日", startDate) + "-" + android.text.format.DateFormat.format("MM月dd日", endDate));
                break;
            case 2://当月
                // From the 1st of a month, start moves to the 1st of the next month, and end is
                // one month later minus one day.
                c.add(Calendar.MONTH,1);
                startDate = c.getTime();
                c.add(Calendar.MONTH,1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3://当季
                c.add(Calendar.MONTH,3);
                startDate = c.getTime();
                c.add(Calendar.MONTH,3);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 4://当年
                c.add(Calendar.YEAR,1);
                c.set(Calendar.DAY_OF_YEAR, 1);
                startDate = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DAY_OF_YEAR, -1);
                endDate = c.getTime();
                dateText.setText(android.text.format.DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    /**
     * 选择统计类型
     */
    private void imageChooseItem(CharSequence[] items) {
        // Presets are computed from todayDate, not from the current period, so choosing a type
        // always returns to the period containing the day the activity opened.
        AlertDialog imageDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).
                setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int item) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(todayDate);
                        switch (item){
                            case 0://当天
                                startDate = todayDate;
                                endDate = todayDate;
                                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月dd日", startDate));
                                break;
                            case 1://当周
                                // Snaps to the Sunday of today's week, and the range runs 7 days
                                // inclusive.
                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                startDate = c.getTime();
                                c.add(Calendar.DAY_OF_MONTH, 6);
                                endDate = c.getTime();
                                dateText.setText(android.text.format.DateFormat.format("MM月dd日", startDate) + "-" + android.text.format.DateFormat.format("MM月dd日", endDate));
                                break;
                            case 2://当月
                                c.set(Calendar.DAY_OF_MONTH, 1);
                                startDate = c.getTime();
                                c.add(Calendar.MONTH, 1);
                                c.add(Calendar.DAY_OF_MONTH, -1);
                                endDate = c.getTime();
                                dateText.setText(android.text.format.DateFormat.format("yyyy年MM月", startDate));
                                break;
                            case 3://当季
                                // Day 1 is set before changing the month, so the quarter start is
                                // the 1st; for current month 8, the month index becomes 6, end is
                                // the last day of index 8, and the label shows 8 / 3 + 1 = 3.
                                c.set(Calendar.DAY_OF_MONTH, 1);
                                int currentMonth = c.get(Calendar.MONTH) + 1;
                                if (currentMonth >= 1 && currentMonth <= 3){
                                    c.set(Calendar.MONTH, 0);
                                }else if (currentMonth >= 4 && currentMonth <= 6){
                                    c.set(Calendar.MONTH, 3);
                                }else if (currentMonth >= 7 && currentMonth <= 9){
                                    c.set(Calendar.MONTH, 6);
                                }else if (currentMonth >= 10 && currentMonth <= 12){
                                    c.set(Calendar.MONTH, 9);
                                }
                                startDate = c.getTime();
                                c.add(Calendar.MONTH, 3);
                                c.add(Calendar.DAY_OF_MONTH, -1);
                                endDate = c.getTime();
                                dateText.setText(android.text.format.DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                                break;
                            case 4://当年
                                // Start is January 1 of today's year and end is December 31 after
                                // adding a year and subtracting a day.
                                c.set(Calendar.DAY_OF_YEAR, 1);
                                startDate = c.getTime();
                                c.add(Calendar.YEAR, 1);
                                c.add(Calendar.DAY_OF_YEAR, -1);
                                endDate = c.getTime();
                                dateText.setText(android.text.format.DateFormat.format("yyyy年", startDate));
                                break;
                            case 5://自定义
                                // With no break, control leaves the switch; the custom window runs
                                // its own query when a range is picked.
                                showDateWindow();
                        }
                        // Item 5 skips this block because types has no index 5 and the custom path
                        // queries separately; type keeps the last preset.
                        if (item != 5){
                            type = item;
                            // For example, item 2 makes the buttons read "前一月" and "后一月".
                            beforeText.setText("前一"+types[item]);
                            afterText.setText("后一"+types[item]);
                            // Re-shows the step buttons that the custom range hides.
                            beforeText.setVisibility(View.VISIBLE);
                            afterText.setVisibility(View.VISIBLE);
                            setDate();
                        }
                    }
                }).create();
        imageDialog.show();
    }

    /**
     * 展示自定义日期选择界面
     */
    private void showDateWindow(){
        // Title and listener are set only the first time the window is created.
        if (dateWindow == null){
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String start, String end) {
                    // Stepping works from startDate, which a custom range leaves unchanged, so the
                    // step buttons are hidden while a custom range is shown.
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    // Only the strings are set here. startDate and endDate keep the last preset
                    // period, which setDate and showDetail's fallback still read.
                    startStr = start;
                    endStr = end;
                    // The label shows both picked strings joined by "至", as given by the window.
                    dateText.setText(start + "至" + end);
                    // The current staff position is kept, so a custom range applies to whoever is
                    // selected.
                    execAsynQueryTypeTask(startStr, endStr, beautIndex);
                }
            });
        }
        dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 查询业绩
     */
    private void execAsynQueryTypeTask(String startStr,String endStr,int beautIndex){
        // The parameters shadow the fields of the same names, so the query uses only the values
        // passed in.
        Map<String, Object> params = new HashMap<>();
        params.put("startDate",startStr);
        params.put("endDate", endStr);
        // beautIndex 0 still sends the key, with a null value.
        if (beautIndex!=0){
            // A nonzero position is sent as an integer, not as the beautid string kept for
            // details.
            params.put("beautid",beautIndex);
        }else {
            params.put("beautid",null);
        }
        String token = AppContext.getContext().getToken();//获取登录成功后的唯一凭证
        // Touching outside does not dismiss the loading dialog; both callbacks dismiss it.
        final WaitDialog loading  = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_PERFORMANCE,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {//成功后处理
                        loading.dismiss();
                        TypeToken<List<PerformanceInfoVO>> listTypeToken = new TypeToken<List<PerformanceInfoVO>>() {
                        };
                        Gson gson = new Gson();
                        // The response body is parsed as a JSON array of PerformanceInfoVO, and a
                        // null result leaves the figures as they were.
                        List<PerformanceInfoVO> list = gson.fromJson(result, listTypeToken.getType());
                        if (list != null){
                            updateView(list);
                        }
                    }

                    @Override
                    public void doFail(String reqBack) {//失败后处理
                        // On failure only the dialog closes, and the previously shown figures
                        // stay, even though the period label may already show the new period.
                        loading.dismiss();
                    }

        });
    }

}
