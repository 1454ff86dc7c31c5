/*
 * Shows one beautician's points account and a paged, per-day list of point-flow records, fetched
 * from the server by command codes through HttpClientBase. The selected day is held in sendDate,
 * with its yyyy-MM-dd form in sendtime. setDate keeps the two in step, resets page to 1 and
 * reloads the list, and the previous, next, picker and initial date paths all go through it. The
 * page field is shared by pull-to-refresh, load-more and the fetch callback, which replaces mList
 * on page 1 and appends on later pages. Masters and managers get add and deduct buttons that post
 * a change for the viewed beautician on the selected day, then reload the account header and the
 * list. A user can long-press entries they operated to delete them.
 */
package com.obdebex.activity.job.kpi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.job.daily.DailyEvaluateActivity;
import com.obdebex.activity.job.sign.SigninHistoryActivity;
import com.obdebex.activity.job.target.TargetActivity;
import com.obdebex.activity.today.FileDetailActivity;
import com.obdebex.activity.today.InviteActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.KpiDialog;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.BeauticianAccountVO;
import com.obdebex.vo.points.PointsflowInfoVO;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyKpiActivity extends BaseActivity {

    /**
     * Raw picker text built in the date-set callback before it is parsed into sendDate.
     */
    private String date;
    /**
     * Day currently shown. It starts as the current moment in initDate and is then moved a day at
     * a time or replaced by the picker. Only its date part reaches sendtime.
     */
    private Date sendDate;
    private TextView dateText;
    /**
     * sendDate as yyyy-MM-dd. It is sent as flowtime when listing, as checkdate when adding or
     * deducting, and passed to some opened screens.
     */
    private String sendtime;
    private XListView mListView;
    private MyAdapter mAdapter;
    private MyXListViewListener mListener = new MyXListViewListener();
    /**
     * Page size. A reply shorter than this turns load-more off.
     */
    private int rows = 10;
    /**
     * One-based page number. It is reset to 1 for a fresh list, raised by load-more, and lowered
     * again when a later page fails.
     */
    private int page = 1;
    /**
     * Backing list given to MyAdapter. It is changed in place, so notifyDataSetChanged is enough
     * for the adapter to see new rows.
     */
    private List<PointsflowInfoVO> mList = new ArrayList<PointsflowInfoVO>();
    private UserInfoVO userInfo;
    /**
     * Viewed beautician id from the intent. When it is empty, the first fetch fills it from the
     * logged-in user, and every later request uses that value.
     */
    private String beautid;
    /**
     * Display name from the intent. updateView falls back to the logged-in user's name when it is
     * empty.
     */
    private String beautname;
    private ImageView headImage;
    private TextView addText;
    private TextView deductText;
    private TextView rankingText;
    /**
     * Last account reply. It may be null, and updateView then shows "-" for the points.
     */
    private BeauticianAccountVO vo;

    @Override
    protected int getLayoutId() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return R.layout.activity_mykpi_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        // Read before the intent extras, so the beautid and beautname fallbacks can use it.
        userInfo = AppContext.getContext().getUserVO();
        findViewById(R.id.id_points_last).setOnClickListener(this);
        findViewById(R.id.id_points_next).setOnClickListener(this);
        rankingText = (TextView) findViewById(R.id.head_more);
        rankingText.setOnClickListener(this);
        if(getIntent() != null){
            beautid = getIntent().getStringExtra("beautid");
            beautname =  getIntent().getStringExtra("beautname");
            // Ordinary users keep the ranking link only on their own page (no beautid) and lose it
            // when viewing someone else. Masters and managers get the add and deduct buttons and
            // never the ranking link.
            if(!AppUtil.isMaster() && !AppUtil.isManager()){
                if (beautid == null || beautid.equals("")){
                    findViewById(R.id.head_more).setOnClickListener(this);
                }else{
                    findViewById(R.id.head_more).setVisibility(View.GONE);
                }
            }else{
                addText = (TextView) findViewById(R.id.add_point);
                addText.setVisibility(View.VISIBLE);
                addText.setOnClickListener(this);
                deductText = (TextView) findViewById(R.id.deduct_point);
                deductText.setVisibility(View.VISIBLE);
                deductText.setOnClickListener(this);
                findViewById(R.id.head_more).setVisibility(View.GONE);
            }
        }
        dateText = (TextView) findViewById(R.id.id_points_date);
        dateText.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.id_points_listView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        mAdapter = new MyAdapter(MyKpiActivity.this, mList);
        mListView.setAdapter(mAdapter);
        // initDate ends in setDate, which already starts the first list fetch. The account header
        // is requested next, and onResume then requests both again.
        initDate();
        execAsynQueryInfoTask();
    }


    private void initDate() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        sendDate = ca.getTime();
        setDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_points_last:
                setLastDate();
                break;
            case R.id.id_points_date:
                DateChoose();
                break;
            case R.id.id_points_next:
                setNextDate();
                break;
            // Mode 0 means add. execAsynPointsTask maps 0 to ADD_POINT_KPI and 1 to
            // DEDUCT_POINT_KPI, so the dialog mode and the operate value must match.
            case R.id.add_point:
                new KpiDialog(this, 0)
                        .setClickListener(new KpiDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm(String points, String remark) {
                                execAsynPointsTask(0, points, remark);
                            }

                            @Override
                            public void doCancel() {
                            }
                        });
                break;
            case R.id.deduct_point:
                new KpiDialog(this, 1)
                        .setClickListener(new KpiDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm(String points, String remark) {
                                execAsynPointsTask(1, points, remark);
                            }

                            @Override
                            public void doCancel() {
                            }
                        });
                break;
            case R.id.head_more:
                startActivity(new Intent(this, PointsRankingActivity.class));
                break;

        }
    }

    /**
     * Posts a points change for beautid on the day in sendtime, using the dialog's strings
     * unchanged. On success it returns to page 1 and reloads the header and the list, so the new
     * balance and entry appear. On failure the screen is left as it was.
     */
    private void execAsynPointsTask(int operate, String points, String remark) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("beautid", beautid);
        param.put("checkdate", sendtime);
        param.put("points", points);
        param.put("remark", remark);
        // Any operate value other than 1 uses the add command.
        int command = BeauticianCommand.ADD_POINT_KPI;
        if (operate == 1) {
            command = BeauticianCommand.DEDUCT_POINT_KPI;
        }
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), command, param, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonString) {
                page = 1;
                execAsynQueryInfoTask();
                execAsynQueryPointsFlowTask();
            }

            @Override
            public void doFail(String jsonString) {

            }
        });
    }

    /**
     * Calendar.add rolls across month and year ends. For example, the last day of a month becomes
     * the first day of the next month. setDate then refreshes the label and the list.
     */
    private void setNextDate() {
        Calendar targetcal = Calendar.getInstance();
        targetcal.setTime(sendDate);
        targetcal.add(Calendar.DATE, 1);
        sendDate = targetcal.getTime();
        setDate();
    }

    private void setLastDate() {
        Calendar targetcal = Calendar.getInstance();
        targetcal.setTime(sendDate);
        targetcal.add(Calendar.DATE, -1);
        sendDate = targetcal.getTime();
        setDate();
    }

    /**
     * The picker always opens on today's date, not on the day currently shown.
     */
    private void DateChoose() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            //设置日期监听
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so 1 is added. The fields are not zero-padded,
                // for example "-3-7", and SimpleDateFormat still parses such numeric fields with
                // the yyyy-MM-dd pattern.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    sendDate = sfd.parse(date);
                } catch (ParseException e) {
                    // If parsing fails, sendDate keeps its previous value and setDate reloads that
                    // same day.
                    e.printStackTrace();
                }
                setDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 设置日期
    private void setDate() {
        // The label uses the localized year-month-day pattern, while sendtime keeps the dashed
        // form the server receives.
        dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
        sendtime = DateFormat.format("yyyy-MM-dd", sendDate).toString();
        // A new day always starts from the first page.
        page = 1;
        execAsynQueryPointsFlowTask();
    }

    private  void execAsynQueryPointsFlowTask(){
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("rows",  String.valueOf(rows));
        param.put("page",  String.valueOf(page));
        param.put("flowtime",  sendtime);
        // Fills an empty beautid from the logged-in user. Whichever fetch runs first fixes the id
        // for the rest of the screen.
        if(beautid == null || beautid.equals("")){
            beautid = userInfo.beautid;
        }
        param.put("beautid",  beautid);
        // The wait dialog blocks outside touches. Both callbacks dismiss it along with the list's
        // refresh and load indicators.
        final WaitDialog  loading= DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this,  AppContext.getContext().getToken(), BeauticianCommand.QUERY_POINTSFLOW_LIST, param, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonString) {
                loading.dismiss();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Load-more is turned back on after each reply and turned off when the page is
                // short. For example, 7 items with rows 10 means there are no further pages.
                mListView.setPullLoadEnable(true);
                Type listType = new TypeToken<List<PointsflowInfoVO>>() {}.getType();
                List<PointsflowInfoVO> infoList = new Gson().fromJson(jsonString, listType);
                if (infoList != null && infoList.size() < rows) {
                    mListView.setPullLoadEnable(false);
                }
                // Page 1 replaces the list and later pages append. The clear happens only when the
                // reply arrives, so the old rows stay visible while loading.
                if (page == 1 && mList != null && mList.size() != 0) {
                    mList.clear();
                }
                // A null parse result adds nothing. On page 1 the list is then left empty.
                if (infoList != null) mList.addAll(infoList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String result) {
                loading.dismiss();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // A failed first page empties the list. A failed later page undoes load-more's
                // increment, so the next load-more asks for the same page again.
                if (page == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    page--;
                }
            }
        });
    }

    /**
     * Fetches the account summary for beautid and passes the parsed object to updateView. A
     * failure changes nothing on screen.
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> param = new HashMap<String, Object>();
        if(beautid == null || beautid.equals("")){
            beautid = userInfo.beautid;
        }
        param.put("beautid", beautid);
        HttpClientBase.postAsyn(this,  AppContext.getContext().getToken(), BeauticianCommand.QUERY_EMPLOYEE_ACCOUNT, param, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonString) {
                // Parses a single BeauticianAccountVO, not a list.
                Type listType = new TypeToken<BeauticianAccountVO>() {}.getType();
                vo = new Gson().fromJson(jsonString, listType);
                updateView(vo);
            }
            @Override
            public void doFail(String result) {
            }
        });
    }

    protected void updateView(BeauticianAccountVO vo) {
        headImage = (ImageView) findViewById(R.id.id_mine_head);
        if(beautid == null || beautid.equals("")){
            beautid = userInfo.beautid;
        }
        // The changing timestamp parameter gives each load a distinct URL, so Picasso fetches a
        // fresh head image instead of reusing its cached one. The default head image covers both
        // loading and errors.
        Picasso.with(this).
                load(AppUtil.getBeautyHeadImgUrl(beautid) + "?ramdom=" + System.currentTimeMillis()).
                error(R.drawable.my_head).
                placeholder(R.drawable.my_head).
                into(headImage);
        if(beautname == null || beautname.equals("")){
            beautname = userInfo.beautname;
        }
        ((TextView) findViewById(R.id.id_mine_name)).setText(beautname);
        // Only the current points value reaches the screen. It reads "-" until an account reply
        // with data arrives.
        String currentpoints = "-";
        String totalpoints = "";
        String amount = "";
        if(vo != null){
            currentpoints = vo.currentpoints + "";
            totalpoints = vo.totalpoints + "";
            amount = vo.amount + "";
        }
        ((TextView) findViewById(R.id.id_mine_points)).setText(  "当前积分 " + currentpoints);
    }

    @Override
    protected void onResume() {
        // Reloads the header and the first page whenever the screen returns to the foreground, for
        // example after an opened detail screen closes.
        super.onResume();
        execAsynQueryInfoTask();
        page = 1;
        execAsynQueryPointsFlowTask();
    }

    /**
     * Both handlers change page at once and fetch after a two-second delay. The fetch reads page
     * when it runs, not when the gesture happened.
     */
    private class MyXListViewListener implements XListView.IXListViewListener{
        @Override
        public void onRefresh() {
            page = 1;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    execAsynQueryPointsFlowTask();
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // The failure callback lowers page again if this request fails.
            page ++;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    execAsynQueryPointsFlowTask();
                }
            }, 2000);
        }
    }

    /**
     * Binds point-flow rows and wires tap and long-press actions onto each row view.
     */
    private class MyAdapter extends SimpleBaseAdapter<PointsflowInfoVO>{

        public MyAdapter(Context ctx, List<PointsflowInfoVO> list) {
            super(ctx, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_points_list;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final PointsflowInfoVO vo = getItem(position);
            TextView ruleName = holder.getView(R.id.id_rule_name);
            TextView flowtime = holder.getView(R.id.id_flowtime);
            TextView pointsnum = holder.getView(R.id.id_points_num);
            ruleName.setText(vo.rulename);
            flowtime.setText(vo.flowtimeStr);
            // Operate 0 shows as "+" in red. Any other value shows as "-" in blue.
            if (vo.operate == 0){
                pointsnum.setText("+" + vo.points);
                pointsnum.setTextColor(getResources().getColor(R.color.text_red_color));
            }else{
                pointsnum.setText("-" + vo.points);
                pointsnum.setTextColor(getResources().getColor(R.color.blue));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps route by the entry's command code. Codes 324, 803, 332 and 414 act only
                    // with a non-empty source, which becomes the opened screen's id. Code 306
                    // opens the sign-in history without one. Any other code does nothing.
                    if (vo.command == 324 && vo.source != null && !vo.source.equals("")) {
                        Intent intent = new Intent(MyKpiActivity.this, FileDetailActivity.class);
                        intent.putExtra("detailid", vo.source);
                        startActivity(intent);
                    }else if (vo.command == 803 && vo.source != null && !vo.source.equals("")) {
                        Intent intent = new Intent(MyKpiActivity.this, DailyEvaluateActivity.class);
                        intent.putExtra("title", "工作总结评论");
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("wrid", vo.source);
                        intent.putExtra("beautid", beautid);
                        // Started with request code 101. onActivityResult only calls super, and
                        // the refresh comes from onResume instead.
                        startActivityForResult(intent, 101);
                    }else if (vo.command == 332 && vo.source != null && !vo.source.equals("")) {
                        Intent intent = new Intent(context, TargetActivity.class);
                        intent.putExtra("tid", vo.source);
                        intent.putExtra("operate", 2);
                        intent.putExtra("title", "查看目标");
                        startActivity(intent);
                    }else if (vo.command == 414 && vo.source != null && !vo.source.equals("")) {
                        Intent intent = new Intent(context, InviteActivity.class);
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("beautid", beautid);
                        startActivity(intent);
                    }else if (vo.command == 306) {
                        Intent intent = new Intent(MyKpiActivity.this, SigninHistoryActivity.class);
                        intent.putExtra("beautid", beautid);
                        startActivity(intent);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Compares against the logged-in user's id, not the viewed beautid. Delete is
                    // offered only for entries this user operated that also have no rule.
                    String beautid =  userInfo.beautid;
                    if (vo.operator != null && vo.operator.equals(beautid) && vo.rule == null) {
                        chooseItem(String.valueOf(vo.fid));
                    }
                    // Returning true consumes the long press, so the row's tap handler does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Choice 0 deletes the entry. Choice 1 or dismissing the dialog does nothing.
     */
    private void chooseItem(final String kid) {
        new AlertDialog.Builder(this).setItems(new String[]{"删除", "取消" }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deletePointTask(kid);
                }
            }
        }).create().show();
    }

    /**
     * Deletes the flow record by its fid. On success it returns to page 1 and reloads the header
     * and the list so the balance reflects the removal.
     */
    private void deletePointTask(String flowid) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("fid", flowid);
        HttpClientBase.postAsyn(this,  AppContext.getContext().getToken(), BeauticianCommand.DEL_POINT_KPI, param, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonString) {
                page = 1;
                execAsynQueryInfoTask();
                execAsynQueryPointsFlowTask();
            }

            @Override
            public void doFail(String result) {
            }
        });
    }

}
