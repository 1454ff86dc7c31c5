/*
 * Shows a ranked table of new-customer statistics for the configuration passed in the "stats"
 * intent extra, filtered by store and date range. init reads that StatsInfoVO, fixes the store
 * scope and a default range of today, then either queries at once (type 1 or 3) or builds one tab
 * per child configuration and selects the first (type 2). A "col" string, split on ";" into
 * "label:fieldName" pairs, drives both the header cells and which StatsDetailInfoVO fields each
 * row reads by reflection. The fields id, storeid, startStr and endStr are shared inputs of
 * getstatsListTask, and each change of store, tab or date calls it again to refill mList through
 * the adapter.
 */
package com.obdebex.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.stats.StatsDetailListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.ListViewAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.vo.stats.StatsDetailInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询新客列表
 */
public class QueryNewCustomActivity extends BaseActivity {

    /**
     * Static cache of class to (field name to Field), filled by setMap and read by get; being
     * static, it is shared by every instance of this activity.
     */
    public static Map<Class, Map<String, Field>> map = new HashMap<>();

    /**
     * mHead holds the header row and its horizontal scroll view, mHead2 receives the header cells,
     * and mLinearLayout holds the tabs shown only in type 2 mode.
     */
    private LinearLayout mHead, mHead2, mLinearLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    private TextView storeText, beforeText, afterText, dateText;
    private StoreListWindow mWindow = null;
    private BillDateWindow dateWindow = null;
    private StatsInfoVO infoVO = null;
    private int width;
    /**
     * Each entry is "label:fieldName"; index 0 becomes a header cell and index 1 names the
     * StatsDetailInfoVO field shown in that column. The adapter reads this field on every bind, so
     * replacing it also changes how rows are drawn.
     */
    private String[] title;//列明
    private String col;
    /**
     * Sent as "configId" in the request; taken from infoVO.id, or from the selected child in tab
     * mode.
     */
    private String id;
    private List<StoreInfoVO> storeList;
    /**
     * Empty string for a master user until a store is picked (the label then reads all stores);
     * otherwise the logged-in user's own store id.
     */
    private String storeid;
    //logical
    private List<TextView> texts = new ArrayList<>();
    private List<View> lines = new ArrayList<>();
    /**
     * The dialog's chosen index maps straight onto these names; indices 0 to 4 also index types
     * and match the cases of type, while index 5 opens the custom range window.
     */
    private String[] typeNames = new String[]{"当天", "当周", "当月", "当季", "当年", "自定义"};
    private String[] types = new String[]{"天", "周", "月", "季", "年"};
    /**
     * startDate and endDate bound the preset range; todayDate is fixed in initDate and is the base
     * that every preset in the dialog starts from.
     */
    private Date startDate, endDate, todayDate;
    /**
     * Period unit used by the before and after buttons: 0 day, 1 week, 2 month, 3 quarter, 4 year.
     * It starts at 0 to match the one-day range set in initDate.
     */
    private int type = 0;
    /**
     * The "yyyy-MM-dd" strings actually sent to the server; the custom window writes them
     * directly, leaving startDate and endDate unchanged.
     */
    private String startStr, endStr;
    private List<StatsDetailInfoVO> mList = new ArrayList<>();

    /**
     * When true, rows with a non-blank detailId open StatsDetailListActivity on click.
     */
    private boolean hadDetail = false;

    /**
     * 根据对象获取字段
     *
     * @param obj
     * @param fieldName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object obj, String fieldName) throws Exception {
        // Looks up the cache by the runtime class of obj, so setMap must have been called for that
        // exact class first; otherwise map.get returns null and the chained call throws
        // NullPointerException. The cast to T is unchecked, so a wrong type only fails where the
        // caller assigns the result.
        return (T)map. get(obj.getClass()).get(fieldName).get(obj);
    }

    /**
     * 把对象的变量方入map中
     *
     * @param cls
     */
    public static void setMap(Class<?> cls) {
        // Only fields declared by cls itself are cached, not inherited ones; setAccessible lets
        // private fields be read later, and calling again for the same class replaces the earlier
        // entry.
        Map<String, Field> temp = new HashMap<String, Field>();
        Field[] field = cls.getDeclaredFields();
        for (Field f : field) {
            f.setAccessible(true);
            temp.put(f.getName(), f);
        }
        map.put(cls, temp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stats_detail_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        WindowManager wm = this.getWindowManager();
        Point outSize = new Point();
        // Screen width in pixels, used below to share the header width when there are fewer than
        // four columns.
        wm.getDefaultDisplay().getSize(outSize);
        width = outSize.x;
        // Without the extra the method returns here, so only the back button has been wired.
        infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
        if (infoVO == null)
            return;
        //title用;号分开，每个单元格用：号分开  前者为中文 后者为对应的英文
        if (infoVO.col != null)
            title = infoVO.col.split(";");

        mHead = (LinearLayout) findViewById(R.id.head);
        mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);

        ((TextView) (findViewById(R.id.head_title))).setText("新客查询");

        mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
        mListView = (ListView) findViewById(R.id.id_stats_listView);
        mAdapter = new MyAdapter(this, mList, mHead);
        mListView.setAdapter(mAdapter);

        storeText = (TextView) findViewById(R.id.id_performance_store);
        SPApplication application = AppContext.getContext();
        // A master user gets the store picker in the title bar and starts on all stores; any other
        // user is fixed to their own store and the store label is hidden.
        if (AppUtil.isMaster()) {
            TextView moreView = (TextView) findViewById(R.id.head_more);
            Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            moreView.setCompoundDrawables(drawable, null, null, null);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(this);
            storeList = application.getUserVO().storeList;
            storeid = "";
            storeText.setVisibility(View.VISIBLE);
            storeText.setText("全部门店");
        } else {
            storeid = application.getUserVO().storeid;
            storeText.setVisibility(View.GONE);
        }
        // Must run before any request, because getstatsListTask reads startStr and endStr, which
        // initDate fills.
        initDate();
        // Types 1 and 3 differ only in hadDetail and both hide the tab bar; type 2 builds tabs,
        // and changeTab(0) draws the header and fires the first request. Any other type sends no
        // request here.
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
        }
        // Touches on both the header and the list are forwarded to the header's horizontal scroll
        // view, so the two move together sideways.
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        // Header for the non-tab modes only; tab mode builds its header in changeTab. With fewer
        // than four columns the width is shared including the rank column, e.g. width 1080 and 3
        // columns gives 1080 / 4 = 270 per cell; otherwise each cell is 300 wide.
        if (infoVO.col != null && infoVO.type != 2) {
            LinearLayout.LayoutParams layoutparams = null;
            if (title != null && title.length < 4) {
                layoutparams = new LinearLayout.LayoutParams(width / (title.length + 1), LinearLayout.LayoutParams.MATCH_PARENT);//单元格宽度
            } else {
                layoutparams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT);//单元格宽度
            }
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText("排名");
            text.setTextColor(Color.BLACK);
            mHead2.addView(text, layoutparams);
            title = infoVO.col.split(";");
            for (int i = 0; i < title.length; i++) {
                // Only temp[0], the label, is used for the header; the field name after ":" is
                // read per row in getItemView.
                String[] temp = title[i].split(":");
                text = new TextView(this);
                text.setGravity(Gravity.CENTER);
                mHead2.addView(text, layoutparams);
                text.setText(temp[0]);
                text.setTextColor(Color.BLACK);
            }
        }
        // With no column spec the header is hidden, and title stays null, so each row shows only
        // its rank.
        if (infoVO.col == null) {
            mHead.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a one-day range of today and wires the date label plus the before and after buttons.
     */
    private void initDate() {
        findViewById(R.id.id_performance_date).setOnClickListener(this);
        beforeText = (TextView) findViewById(R.id.id_performance_before);
        afterText = (TextView) findViewById(R.id.id_performance_after);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.id_performance_date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayDate = calendar.getTime();
        startDate = todayDate;
        endDate = todayDate;
        dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the id picks store window, back, step back,
        // step forward or the period dialog.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_more:
                showWindow();
                break;
            case R.id.navBack:
                this.finish();
                break;
            case R.id.id_performance_before:
                setBeforeDate();
                break;
            case R.id.id_performance_after:
                setAfterDate();
                break;
            case R.id.id_performance_date:
                imageChooseItem(typeNames);
                break;

        }
    }

    /**
     * The store window is created once and reused; a pick replaces storeid and the label, then
     * refetches with the current id and date range.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String storeId, String name) {
                    storeid = storeId;
                    storeText.setText(name);
                    getstatsListTask();
                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void getstatsListTask() {
        // A wait dialog that touches outside cannot close blocks input until a callback dismisses
        // it; both callbacks do.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        // The server gets the config id, the inclusive date range as yyyy-MM-dd strings, and the
        // store id, which is empty for all stores.
        Map<String, Object> params = new HashMap<>();
        params.put("configId", id);
        params.put("startDate", startStr);
        params.put("endDate", endStr);
        params.put("storeid", storeid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                Gson gson = new Gson();
                TypeToken<List<StatsDetailInfoVO>> token = new TypeToken<List<StatsDetailInfoVO>>() {
                };
                // The result is parsed as a JSON array of StatsDetailInfoVO. mList is cleared and
                // refilled in place rather than replaced, because the adapter was built holding
                // this same list.
                List<StatsDetailInfoVO> list = gson.fromJson(result, token.getType());
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void doFail(String mgs) {
                loading.dismiss();
                // On failure the table is emptied rather than keeping rows from an earlier query.
                mList.clear();
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    private void addTabView() {
        // One tab per child configuration, each weighted 1 so the tabs share the bar width.
        for (int ii = 0; ii < infoVO.child.size(); ii++) {
            View veiw = getLayoutInflater().inflate(R.layout.tab_item, null, false);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            mLinearLayout.addView(veiw, layoutparams);
            setTab(veiw, ii);
        }
    }

    /**
     * The index i is captured by the click listener, so each tab later calls changeTab with its
     * own position.
     */
    private void setTab(View view, final int i) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(i);
            }
        };
        view.setOnClickListener(listener);
        TextView text = (TextView) view.findViewById(R.id.id_tab_text);
        text.setText(infoVO.child.get(i).title);
        View line = view.findViewById(R.id.id_tab_line);
        texts.add(text);
        lines.add(line);
    }

    /**
     * Greys every tab and hides every underline, then highlights tab i; i must be below
     * infoVO.child.size() since it indexes texts, lines and child.
     */
    private void changeTab(int i) {
        for (TextView text : texts) {
            text.setTextColor(getResources().getColor(R.color.text_grey_color));
        }
        for (View view : lines) {
            view.setVisibility(View.INVISIBLE);
        }
        texts.get(i).setTextColor(getResources().getColor(R.color.text_pink_color));
        lines.get(i).setVisibility(View.VISIBLE);
        // The selected child supplies the config id for the request, and its type 3 turns on row
        // detail.
        id = infoVO.child.get(i).id;
        if (infoVO.child.get(i).type == 3) {
            hadDetail = true;
        } else {
            hadDetail = false;
        }
        // The header is rebuilt on every tab change because each child can have its own columns;
        // here each cell is 300 wide with weight 1.
        mHead2.removeAllViews();
        col = infoVO.child.get(i).col;
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("排名");
        text.setTextColor(Color.BLACK);
        mHead2.addView(text, layoutparams);
        // A child without a column spec gets an empty title array, so rows show only the rank.
        title = col != null ? col.split(";") : new String[0];
        for (int ii = 0; ii < title.length; ii++) {
            String[] temp = title[ii].split(":");
            text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            mHead2.addView(text, layoutparams);
            text.setText(temp[0]);
            text.setTextColor(Color.BLACK);
            col = null;
        }
        // Fetched last so the new id and title are in place before rows arrive.
        getstatsListTask();
    }


    /**
     * Builds one row per StatsDetailInfoVO; the header layout is handed to the base adapter
     * together with the list.
     */
    private class MyAdapter extends ListViewAdapter<StatsDetailInfoVO> {
        public MyAdapter(Context context, List<StatsDetailInfoVO> list, LinearLayout mIdLinearLayout) {
            super(context, list, mIdLinearLayout);
        }

        @Override
        public int getItemResource() {
            return R.layout.head;
        }

        @Override
        public View getItemView(int i, View view, ListViewAdapter<StatsDetailInfoVO>.ViewHolder holder) {
            // 填充数据逻辑
            StatsDetailInfoVO vo = (StatsDetailInfoVO) getItem(i);
            // Row cells are removed first because a recycled row may still hold cells from an
            // earlier row or a tab with other columns.
            LinearLayout layout = (LinearLayout) holder.getView(R.id.id_stats_head);
            layout.removeAllViews();
            // Even and odd positions get alternating background colours.
            if (i % 2 == 0)
                layout.setBackgroundResource(R.color.line_one_color);
            else
                layout.setBackgroundResource(R.color.line_two_color);
            TextView text = new TextView(context);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            text.setGravity(Gravity.CENTER);
            // The rank is the position plus 1, so it follows the order the server returned.
            text.setText("" + (i + 1));
            layout.addView(text, layoutparams);
            for (int j = 0; title != null && j < title.length; j++) {
                try {
                    text = new TextView(context);
                    text.setGravity(Gravity.CENTER);
                    // The text after ":" names a field declared in StatsDetailInfoVO itself. A
                    // missing name or a pair without ":" throws; the catch shows an error dialog
                    // with the message, and that cell is not added for this bind.
                    Field field = StatsDetailInfoVO.class.getDeclaredField(title[j].split(":")[1]);
                    field.setAccessible(true);
                    text.setText(String.valueOf(field.get(vo)));
                    // Cells whose text is "-1" are shown empty, so every cell stays under its
                    // header. A null field shows as the text
                    // "null", because String.valueOf turns null into "null".
                    if (text.getText().toString().equals("-1"))
                        text.setText("");
                    layout.addView(text, layoutparams);
                }catch (Exception e){
                    AlertDialog.Builder ad = new AlertDialog.Builder(context);
                    ad.setTitle(R.string.alerttitle_error)
                            .setMessage(e.getMessage())
                            .setPositiveButton("确定", null)
                            .create();
                    ad.show();
                }
            }
            // A row is clickable only in detail mode and when it has a detailId; otherwise the
            // listener is cleared so a recycled row does not keep an earlier row's click.
            if (hadDetail && !StringUtil.isBlank(vo.detailId)) {
                layout.setOnClickListener(new MyOnClickListener(vo));
            } else {
                layout.setOnClickListener(null);
            }
            return view;
        }

        /**
         * Opens the detail list for one row, passing its id and detailId together with the range
         * and store in effect when the row is tapped.
         */
        class MyOnClickListener implements View.OnClickListener {
            private StatsDetailInfoVO vo;

            public MyOnClickListener(StatsDetailInfoVO list) {
                this.vo = list;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryNewCustomActivity.this, StatsDetailListActivity.class);
                intent.putExtra("id", vo.id);
                intent.putExtra("detailId", vo.detailId);
                intent.putExtra("startStr", startStr);
                intent.putExtra("endStr", endStr);
                intent.putExtra("store", storeid);
                startActivity(intent);
            }
        }
    }

    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            // 当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView

            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
                    .findViewById(R.id.horizontalScrollView1);
            try {
                // The same event goes to the header's horizontal scroll view, and an
                // IllegalArgumentException is only logged. Returning false lets the touched view
                // still handle the event, so the list keeps its own vertical scrolling.
                headSrcrollView.onTouchEvent(arg1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * 设置date
     */
    private void setDate() {
        // Turns the current preset dates into the request strings and refetches; both step buttons
        // and the period dialog finish here.
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
        getstatsListTask();
    }

    /**
     * 设置beforeText
     */
    private void setBeforeDate() {
        // Steps the range one unit of type back, counting from startDate. In week mode, a start on
        // day-of-week 1 (Calendar.SUNDAY) moves back 7 days to the previous week's day 1, and the
        // end is 6 days after that.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        switch (type) {
            case 0:
                calendar.add(Calendar.DATE, -1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1:
                calendar.add(Calendar.DATE, -7);
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 6);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 2:
                // After a month preset, startDate is the 1st, so one month back gives the previous
                // month's 1st, and adding a month then subtracting a day gives that month's last
                // day.
                calendar.add(Calendar.MONTH, -1);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3:
                calendar.add(Calendar.MONTH, -3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                // The quarter number comes from the end date's zero-based month: for example month
                // index 5 gives 5 / 3 + 1 = 2, so the label shows quarter 2 of the end date's
                // year.
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 4:
                // One year back, then day 1 of that year; the end is one year later minus one day,
                // the last day of the same year.
                calendar.add(Calendar.YEAR, -1);
                //获取本年的第一天
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                //获取本年最后一天
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();

    }

    /**
     * 设置afterText
     */
    private void setAfterDate() {
        // The mirror of setBeforeDate: moves the range one unit of type forward from startDate and
        // builds the same labels.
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
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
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
                // From a quarter start, adding 3 months gives the next quarter's first month, and
                // 3 more months minus a day gives its last day.
                calendar.add(Calendar.MONTH, 3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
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
     * 选择日期范围
     */
    private void imageChooseItem(CharSequence[] items) {
        // 弹出选择窗
        AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Every preset is computed from todayDate, not from the range shown now, so
                // choosing a period always jumps back to the one holding today.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(todayDate);
                switch (item) {
                    case 0:
                        //本日
                        startDate = todayDate;
                        endDate = todayDate;
                        dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                        break;
                    case 1:
                        //本周
                        calendar.set(Calendar.DAY_OF_WEEK, 1);
                        startDate = calendar.getTime();
                        calendar.add(Calendar.DATE, 6);
                        endDate = calendar.getTime();
                        dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                        break;
                    case 2:
                        //本月
                        calendar.set(Calendar.DATE, 1);
                        startDate = calendar.getTime();
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.DATE, -1);
                        endDate = calendar.getTime();
                        dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                        break;
                    case 3:
                        //本季
                        calendar.set(Calendar.DATE, 1);
                        // i is the 1-based month; each band of three maps to the zero-based first
                        // month of its quarter, e.g. month 5 sets month index 3, and the end is
                        // that plus 3 months minus a day.
                        int i = calendar.get(Calendar.MONTH) + 1;
                        if (i >= 1 && i <= 3) {
                            calendar.set(Calendar.MONTH, 0);
                        } else if (i >= 4 && i <= 6) {
                            calendar.set(Calendar.MONTH, 3);
                        } else if (i >= 7 && i <= 9) {
                            calendar.set(Calendar.MONTH, 6);
                        } else if (i >= 10 && i <= 12) {
                            calendar.set(Calendar.MONTH, 9);
                        }
                        startDate = calendar.getTime();
                        calendar.add(Calendar.MONTH, 3);
                        calendar.add(Calendar.DATE, -1);
                        endDate = calendar.getTime();
                        dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
                        break;
                    case 4:
                        //本年
                        calendar.set(Calendar.DAY_OF_YEAR, 1);
                        startDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, 1);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        endDate = calendar.getTime();
                        dateText.setText(DateFormat.format("yyyy年", startDate));
                        break;
                    case 5:
                        //自定义
                        showDateWindow();
                        break;
                }
                // Presets 0 to 4 become the step unit, label the buttons with that unit, show them
                // and fetch. The custom choice does neither here; its window fetches when
                // confirmed.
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
     * The custom window is created once and reused. On confirm the step buttons are hidden because
     * a free range has no unit; only the strings change, so startDate and endDate keep the last
     * preset until another preset replaces them.
     */
    private void showDateWindow() {
        if (dateWindow == null) {
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String start, String end) {
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    startStr = start;
                    endStr = end;
                    dateText.setText(start + "至" + end);
                    getstatsListTask();
                }
            });
        }
        dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }
}
