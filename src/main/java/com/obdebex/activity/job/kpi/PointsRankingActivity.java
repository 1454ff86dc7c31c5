/*
 * Shows a ranked, paged list of people and their points, filtered by a date period and optionally
 * by store, and opens a per-person screen when a row is tapped. Every filter change (period
 * dialog, previous/next buttons, custom date window, store dialog, pull gestures) updates the
 * shared fields type, startStr, endStr, storeid and page, then calls execAsynQueryInfoTask. That
 * method posts those fields and merges the parsed JSON reply into mList, which backs the adapter.
 * Page 1 replaces the list and later pages append to it, and a short reply switches load-more off.
 * The previous/next buttons step from startDate, which the period dialog sets before it makes
 * those buttons visible.
 */
package com.obdebex.activity.job.kpi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.points.PointsRankingInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsRankingActivity extends BaseActivity {
    private UserInfoVO userInfo;

    private TextView rule;

    /**
     * Store filter for each query; an empty string leaves the storeid parameter out of the
     * request.
     */
    private String storeid;

    /**
     * Choices for the store dialog, built locally for the Amaldar user type or fetched by
     * queryStoreTask; while it is null, tapping the store selector fetches it instead of opening
     * the dialog.
     */
    private List<BaseKeyValueInfoVO> storeList;
    private TextView storeText;
    private TextView dateText, beforeText, afterText;
    /**
     * Entries of the period dialog; the chosen index becomes type, so 0 means total points and 6
     * means a custom range.
     */
    private String[] typeNames = {"总积分", "当天", "当周", "当月", "当季", "当年", "自定义"};
    /**
     * Unit words for the previous/next button labels, indexed by type 1 to 5; those buttons are
     * hidden for type 0, so index 0 never labels them.
     */
    private String[] types = {"总积分", "天", "周", "月", "季", "年"};
    /**
     * todayDate is fixed in init and anchors every period choice; startDate and endDate hold the
     * first and last day of the current period and become null after choosing total points.
     */
    private Date todayDate, startDate, endDate;
    /**
     * Index of the chosen period; it is sent to the server as-is and decides how far setBeforeDate
     * and setAfterDate step.
     */
    private int type = 0;

    /**
     * The yyyy-MM-dd strings sent as startDate and endDate; they stay null until a dated period or
     * a custom range is chosen.
     */
    private String startStr, endStr;

    private XListView mListView;
    private MyXListViewListener mListener = new MyXListViewListener();
    private MyAdapter mAdapter;

    private List<PointsRankingInfoVO> mList = new ArrayList<PointsRankingInfoVO>();
    /**
     * 每页记录数
     **/
    private int rows = 20;
    /**
     * 当前是第几页 第一页从1开始
     **/
    private int page = 1;
    /**
     * Created on the first custom-range choice and kept, so its listener is attached only once.
     */
    private BillDateWindow dateWindow = null;


    @Override
    protected int getLayoutId() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return R.layout.activity_points_ranking;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.head_more).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("积分排名");
        rule = (TextView) findViewById(R.id.head_more);
        rule.setText("积分规则");
        rule.setVisibility(View.VISIBLE);


        dateText = (TextView) findViewById(R.id.id_points_date);
        // Start and end default to today, but the first query uses type 0 with startStr and endStr
        // still null.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        todayDate = c.getTime();
        startDate = todayDate;
        endDate = todayDate;
        dateText.setText("总积分");
        dateText.setOnClickListener(this);
        beforeText = (TextView) findViewById(R.id.id_points_before);
        beforeText.setVisibility(View.GONE);
        afterText = (TextView) findViewById(R.id.id_points_after);
        afterText.setVisibility(View.GONE);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);

        storeText = (TextView) findViewById(R.id.id_choose_store);
        findViewById(R.id.id_choose_store).setOnClickListener(this);

        SPApplication application = AppContext.getContext();
        // With exactly one store the selector is hidden and storeid stays empty, so queries carry
        // no store filter.
        if (application.getUserVO().storeList != null && application.getUserVO().storeList.size() == 1) {
            // 只有一家门店时不显示门店选择
            findViewById(R.id.id_choose_store_layout).setVisibility(View.GONE);
            storeid = "";
        } else if (AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {
            if (application.getUserVO().storeList != null && application.getUserVO().storeList.size() > 0) {
                storeList = new ArrayList<>();
                for (StoreInfoVO storeInfoVO : application.getUserVO().storeList) {
                    BaseKeyValueInfoVO vo = new BaseKeyValueInfoVO();
                    vo.id = storeInfoVO.storeid;
                    vo.name = storeInfoVO.storename;
                    storeList.add(vo);
                }
                storeText.setText(storeList.get(0).name);
                storeid = storeList.get(0).id;
            } else {
                storeText.setText("全部门店");
                storeid = "";
            }
        } else {
            storeText.setText("全部门店");
            storeid = "";
        }


        mListView = (XListView) findViewById(R.id.id_pointsranking_listView);
        // Both gestures start enabled; load-more is switched off later when a page comes back
        // short.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);//设置监听事件

        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Initial load: page 1, type 0 (total points) and the storeid chosen above.
        execAsynQueryInfoTask();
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
            // The header's right button, labelled 积分规则, opens KpiListActivity.
            case R.id.head_more:
                Intent intent = new Intent(PointsRankingActivity.this, KpiListActivity.class);
                startActivity(intent);
                break;
            case R.id.id_points_date:
                dateChooseItem(typeNames);
                break;
            case R.id.id_points_before:
                setBeforeDate();
                break;
            case R.id.id_points_after:
                setAfterDate();
                break;
            // A successful fetch is kept in storeList and reused by later taps; after a failure
            // storeList is still null, so the next tap fetches again.
            case R.id.id_choose_store:
                if (storeList == null) {
                    queryStoreTask();
                } else {
                    storeChooseItem();
                }
                break;
        }
    }

    /**
     * The chosen index sets startDate and endDate from todayDate and updates the label. The reload
     * then happens directly for total points, through setDate for periods 1 to 5, or later from
     * the custom window for 6.
     */
    private void dateChooseItem(CharSequence[] data) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice starts from a fresh calendar at todayDate, so picking a period snaps
                // back to the one containing today even after stepping with the previous/next
                // buttons.
                Calendar c = Calendar.getInstance();
                c.setTime(todayDate);
                switch (which) {
                    //0 总积分   1 当天  2 当周  3 当月  4 当季  5当年 6 自定义
                    case 0:
                        startDate = null;
                        endDate = null;
                        dateText.setText("总积分");
                        break;
                    case 1:
                        startDate = todayDate;
                        endDate = todayDate;
                        dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                        break;
                    case 2:
                        // DAY_OF_WEEK 1 is Calendar.SUNDAY, so the week runs from the Sunday of
                        // the calendar's current week to the Saturday six days later.
                        c.set(Calendar.DAY_OF_WEEK, 1);
                        startDate = c.getTime();

                        c.add(Calendar.DAY_OF_MONTH, 6);
                        endDate = c.getTime();
                        dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                        break;
                    case 3:
                        // Example: today 14 March gives start 1 March; adding a month gives 1
                        // April and stepping back a day gives 31 March, which works for 28-, 30-
                        // and 31-day months alike.
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        startDate = c.getTime();
                        c.add(Calendar.MONTH, 1);
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        endDate = c.getTime();

                        dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                        break;
                    case 4:
                        c.set(Calendar.DATE, 1);
                        int currentMonth = c.get(Calendar.MONTH) + 1;
                        // currentMonth is one-based while Calendar.MONTH is zero-based. Example:
                        // today 14 May gives currentMonth 5, MONTH is set to 3 (April) and start
                        // is 1 April; plus three months minus a day gives 30 June.
                        if (currentMonth >= 1 && currentMonth <= 3)
                            c.set(Calendar.MONTH, 0);
                        else if (currentMonth >= 4 && currentMonth <= 6)
                            c.set(Calendar.MONTH, 3);
                        else if (currentMonth >= 7 && currentMonth <= 9)
                            c.set(Calendar.MONTH, 6);
                        else if (currentMonth >= 10 && currentMonth <= 12)
                            c.set(Calendar.MONTH, 9);

                        startDate = c.getTime();
                        c.add(Calendar.MONTH, 3);
                        c.add(Calendar.DATE, -1);
                        endDate = c.getTime();
                        // The year comes from endDate, which lies in the same quarter, and the
                        // quarter number is its zero-based month divided by three plus one, e.g.
                        // June gives 5 / 3 + 1 = 2.
                        dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                        break;
                    case 5:
                        // Start is 1 January; adding a year and stepping back one day gives 31
                        // December of the same year.
                        c.set(Calendar.DAY_OF_YEAR, 1);
                        startDate = c.getTime();
                        c.add(Calendar.YEAR, 1);
                        c.add(Calendar.DAY_OF_YEAR, -1);
                        endDate = c.getTime();
                        dateText.setText(DateFormat.format("yyyy年", startDate));
                        break;
                    case 6:
                        // Nothing is queried here; the window's listener sets the date strings and
                        // reloads once a range is picked there.
                        showDateWindow();
                        break;
                }
                // type is stored for every choice, including 6 before any range is picked in the
                // window.
                type = which;
                // Total points hides the stepping buttons and reloads from page 1 without calling
                // setDate.
                if(which == 0){
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    page = 1;
                    execAsynQueryInfoTask();
                }else if(which != 6){
                    beforeText.setText("前一"+types[which]);
                    afterText.setText("后一"+types[which]);
                    beforeText.setVisibility(View.VISIBLE);
                    afterText.setVisibility(View.VISIBLE);
                    setDate();
                }
            }
        }).create().show();
    }

    /**
     * 前一段日期
     **/
    private void setBeforeDate() {
        // Steps from startDate, which the period dialog or an earlier step set to the first day of
        // the current period; only types 1 to 5 have a case.
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        //1 天  2 周  3 月  4 季  5 年
        switch (type) {
            case 1:
                c.add(Calendar.DATE, -1);
                startDate = c.getTime();
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 2:
                // Going back seven days and then snapping to Sunday lands on the previous week's
                // Sunday; the end is the Saturday after it.
                c.add(Calendar.DATE, -7);
                c.set(Calendar.DAY_OF_WEEK, 1);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 3:
                // startDate is the first of a month, so this gives the previous month's first day.
                // Example: 1 March becomes 1 February, and adding a month and stepping back a day
                // gives the end, 28 or 29 February.
                c.add(Calendar.MONTH, -1);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 4:
                // Example: from the quarter start 1 April, minus three months gives 1 January, the
                // end works out to 31 March, and the label says quarter 1.
                c.add(Calendar.MONTH, -3);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 3);
                c.add(Calendar.DATE, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 5:
                // The year step also resets to 1 January, so it does not depend on startDate
                // already being the first day of the year.
                c.add(Calendar.YEAR, -1);
                c.set(Calendar.DAY_OF_YEAR, 1);
                startDate = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DAY_OF_YEAR, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    /**
     * 后一段日期
     **/
    private void setAfterDate() {
        Calendar c = Calendar.getInstance();
        // Mirrors setBeforeDate with forward steps from startDate, for the same types 1 to 5.
        c.setTime(startDate);
        //1 天  2 周  3 月  4 季  5 年
        switch (type) {
            case 1:
                c.add(Calendar.DATE, 1);
                startDate = c.getTime();
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 2:
                // Adding seven days and then snapping to Sunday lands on the next week's Sunday.
                c.add(Calendar.DATE, 7);
                c.set(Calendar.DAY_OF_WEEK, 1);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 3:
                // Example: from 1 March, start becomes 1 April and end becomes 30 April.
                c.add(Calendar.MONTH, 1);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 4:
                // Example: from 1 October, start becomes 1 January of the next year, end is 31
                // March, and the label shows that year and quarter 1.
                c.add(Calendar.MONTH, 3);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 3);
                c.add(Calendar.DATE, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(c.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 5:
                c.add(Calendar.YEAR, 1);
                c.set(Calendar.DAY_OF_YEAR, 1);
                startDate = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DAY_OF_YEAR, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    /**
     * 设置查询日期并刷新列表
     */
    private void setDate() {
        // Only reached for types 1 to 5, where both Date fields are set. Paging resets to 1 so the
        // reply replaces the list instead of being appended to it.
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
        page = 1;
        execAsynQueryInfoTask();
    }

    /**
     * 日期窗口
     **/
    private void showDateWindow() {
        if (dateWindow == null) {
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    startStr = startDate;
                    endStr = endDate;
                    dateText.setText(startDate + "至" + endDate);
                    page = 1;
                    execAsynQueryInfoTask();
                }
            });
        }
        // Shown over the activity's decor view, anchored at its top-left corner.
        dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 查寻门店列表
     */
    private void queryStoreTask() {
        // The wait dialog cannot be closed by tapping outside it; both callbacks dismiss it.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STORE_FORCHOOSE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                loading.dismiss();
                Type t = new TypeToken<List<BaseKeyValueInfoVO>>() {
                }.getType();
                Gson gson = new Gson();
                List<BaseKeyValueInfoVO> list = gson.fromJson(data, t);
                // An all-stores entry with an empty id goes first, so choosing it clears the store
                // filter, because execAsynQueryInfoTask skips an empty storeid.
                BaseKeyValueInfoVO baseKeyValueInfoVO = new BaseKeyValueInfoVO();
                baseKeyValueInfoVO.id = "";
                baseKeyValueInfoVO.name = "全部门店";
                storeList = new ArrayList<>();
                storeList.add(baseKeyValueInfoVO);
                // If the reply parses to null, the list still holds the all-stores entry.
                if (list != null)
                    for (BaseKeyValueInfoVO vo : list) {
                        storeList.add(vo);
                    }
                // The dialog opens right after the fetch, so the first tap both loads and shows
                // the stores.
                storeChooseItem();
            }

            @Override
            public void doFail(String errmsg) {
                loading.dismiss();
                AppToast.show("查询门店失败" + errmsg);
            }
        });
    }

    private void storeChooseItem() {
        // Each row shows only the store name, using the platform's single-line list item layout.
        new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, storeList) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BaseKeyValueInfoVO data = getItem(position);
                TextView t1 = (TextView) holder.getView(android.R.id.text1);
                t1.setText(data.name);
                return convertView;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes storeList directly because the adapter shows its items in the same
                // order.
                storeid = storeList.get(which).id;
                storeText.setText(storeList.get(which).name);
                // A new store restarts paging from page 1 with the current date range.
                page = 1;
                execAsynQueryInfoTask();
            }
        }).create().show();
    }


    /**
     * 查询积分排名列表
     */
    private void execAsynQueryInfoTask() {
        // Built from the shared filter fields; rows and page go as strings while type goes as an
        // int.
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("rows", String.valueOf(rows));//每页记录数
        value.put("page", String.valueOf(page));//当前是第几页
        value.put("type", type);
        value.put("startDate", startStr);
        value.put("endDate", endStr);
        // An empty storeid is left out, which means all stores.
        if (storeid != null && !storeid.equals("")) {
            value.put("storeid", storeid);
        }
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_EMPLOYEEPOINTS_BYDATE_LIST, value, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String json) {
                // Both indicators stop whichever gesture started the request; load-more is
                // re-enabled before the size check that may turn it off again.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(true);
                Type t = new TypeToken<List<PointsRankingInfoVO>>() {}.getType();
                Gson gson1 = new Gson();
                List<PointsRankingInfoVO> list = gson1.fromJson(json, t);
                // A page shorter than rows (20) counts as the last one: 13 items turn load-more
                // off, while exactly 20 keep it on even if nothing follows.
                if (list != null && list.size() < rows)
                    mListView.setPullLoadEnable(false);
                // Page 1 replaces the rows and later pages append; the clear happens only once a
                // reply arrives, so the old rows stay visible until then.
                if (page == 1 && mList != null && mList.size() != 0)
                    mList.clear();
                if (list != null)
                    mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String errmsg) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (page > 1)
                    page--;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Turns the list's pull gestures into queries; each waits 2000 ms through a Handler before
     * calling execAsynQueryInfoTask.
     */
    private class MyXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // Resetting to page 1 makes the reply replace the list.
            page = 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    execAsynQueryInfoTask();
                }
            }, 2000);
        }

        @Override
        public void onLoadMore() {
            // The page advances before the request, and doFail steps it back if that request
            // fails.
            page++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    execAsynQueryInfoTask();
                }
            }, 2000);
        }
    }

    /**
     * Binds ranking rows. The first three positions use a larger layout with a medal image and all
     * others a plain ranked row, and tapping any row opens MyKpiActivity for that person.
     */
    private class MyAdapter extends SimpleBaseAdapter<PointsRankingInfoVO> {

        public MyAdapter(Context context, List<PointsRankingInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The position is kept in a field so that getItemResource, which takes no position,
            // can pick the layout; this relies on getItemViewType being called for the same
            // position just before the layout is inflated.
            this.position = position;
            if (this.position == 0 || this.position == 1 || this.position == 2)
                return 0;
            else
                return 1;
        }

        private int position;

        @Override
        public int getItemResource() {
            if (this.position == 0 || this.position == 1 || this.position == 2)
                return R.layout.item_staff_stats_detail_top_three;
            else
                return R.layout.item_staff_stats_detail;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Calling getItemViewType here also refreshes the stored position.
            final int type = getItemViewType(position);
            final PointsRankingInfoVO data = getItem(position);
            // Case 0 has no break, so top-three rows also run the case 1 block and get the NO.
            // rank, name, points and avatar set again; position 0 shows NO.1.
            switch (type) {
                case 0:   //美容师头像显示区域
                    CircleImageView headImg = (CircleImageView) holder.getView(R.id.id_staff_stats_head);
                    ImageView indexImg = (ImageView) holder.getView(R.id.id_staff_stats_iv);
                    TextView nameText = (TextView) holder.getView(R.id.id_staff_stats_name);
                    TextView valueText = (TextView) holder.getView(R.id.id_staff_stats_value);
                    TextView typeText = (TextView) holder.getView(R.id.id_staff_stats_type);
                    View mView = holder.getView(R.id.id_staff_stats_view);
                    typeText.setText("积分");
                    nameText.setText(data.name);
                    // A missing points value is written back into the item as "0", so later binds
                    // see "0".
                    if (data.points == null)
                        data.points = "0";
                    valueText.setText(data.points);
                    // The current time is added as a query parameter, so each bind loads a
                    // different URL and an image cached under an earlier URL is not reused.
                    String url = AppUtil.getBeautyHeadImgUrl(data.beautid) + "?ramdom=" + System.currentTimeMillis();
                    Picasso.with(context).load(url).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImg);
                    // Medal images for ranks 1 to 3; the extra view is hidden for the first two
                    // rows and shown for the third.
                    if (position == 0) {
                        indexImg.setBackgroundResource(R.drawable.staff_stats_champion);
                        mView.setVisibility(View.GONE);
                    } else if (position == 1) {
                        indexImg.setBackgroundResource(R.drawable.staff_stats_second);
                        mView.setVisibility(View.GONE);
                    } else if (position == 2) {
                        indexImg.setBackgroundResource(R.drawable.staff_stats_third);
                        mView.setVisibility(View.VISIBLE);
                    }
                    // 继续执行下面的排名设置
                case 1:
                    CircleImageView headImg1 = (CircleImageView) holder.getView(R.id.id_staff_stats_head);
                    TextView indexText = (TextView) holder.getView(R.id.id_staff_stats_ranking);
                    TextView nameText1 = (TextView) holder.getView(R.id.id_staff_stats_name);
                    TextView valueText1 = (TextView) holder.getView(R.id.id_staff_stats_value);
                    TextView typeText1 = (TextView) holder.getView(R.id.id_staff_stats_type);
                    typeText1.setText("积分");
                    // Ranks are one-based, taken from the list position.
                    indexText.setText("NO." + (position + 1));
                    nameText1.setText(data.name);
                    if (data.points == null)
                        data.points = "0";
                    valueText1.setText(data.points);
                    String url1 = AppUtil.getBeautyHeadImgUrl(data.beautid) + "?ramdom=" + System.currentTimeMillis();
                    Picasso.with(context).load(url1).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImg1);
                    break;
            }
            // The listener is replaced on each bind and captures this row's item, so a recycled
            // view opens the person it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PointsRankingActivity.this, MyKpiActivity.class);
                    // MyKpiActivity receives the person's id under "beautid" and the name under
                    // "beautname".
                    intent.putExtra("beautid", data.beautid);//ID
                    intent.putExtra("beautname", data.name);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
