/*
 * Shows a ranked table of card-holding statistics fetched from the server: a fixed header row,
 * then one row per result whose cells are filled by reading StatsDetailInfoVO fields through
 * reflection. The StatsInfoVO passed under "stats" picks the mode: types 1 and 3 query a single
 * config id at once, and type 2 builds a tab strip from its children, where each tab switch
 * rebuilds the header and queries again. Every filter lives in a field (store id, date strings,
 * sytimes/syamount), and getstatsListTask sends them all, then refills mList and refreshes
 * MyAdapter. Column specs are ";"-separated "label:fieldName" pairs kept split in title, and the
 * header and row builders both read that same array, so their columns line up.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class QueryCustomCardActivity extends BaseActivity {

    /**
     * Backs the list in the filter-choice dialog and reads typeItem1 on every call, so clearing
     * and refilling typeItem1 and then calling notifyDataSetChanged swaps the options shown.
     */
    private ListBaseAdapter listBaseAdapter=new ListBaseAdapter();		//添加卡TextView弹出列表，有恶定义一种

    private StoreListWindow mWindow = null;
    private BillDateWindow dateWindow = null;

    /**
     * Current range as Date values, stepped by setBeforeDate/setAfterDate and set by
     * imageChooseItem; only setDate copies them into startStr/endStr.
     */
    private Date startDate;
    private Date endDate;

    /**
     * The yyyy-MM-dd strings actually sent as startDate/endDate; the custom date window writes
     * these directly and leaves the Date fields untouched.
     */
    private String startStr;
    private String endStr;
    /**
     * Sent as "configId": infoVO.id for types 1 and 3, or the selected child's id in tab mode.
     */
    private String id;
    private TextView dateText;
    private List<StoreInfoVO> storeList;
    /**
     * Empty string for master users until a store is picked from the window; otherwise the user's
     * own store id.
     */
    private String storeid;
    private TextView storeText;
    private TextView beforeText;
    private TextView afterText;

    private StatsInfoVO infoVO = null;
    /**
     * "0" makes the filter dialog write sytimes, "1" makes it write syamount; changeTab switches
     * it by tab title.
     */
    private String flag="0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stats_detail_new;
    }

    private LinearLayout mHead;
    private LinearLayout mHead2;
    private ListView mListView;
    /**
     * Display width in pixels, used to share the header across fewer than four columns.
     */
    private int width;

    private LinearLayout mLinearLayout;

    private MyAdapter mAdapter;

    /**
     * Parallel lists indexed by tab position; setTab appends to both in the same order, so index i
     * in changeTab refers to one tab's text and underline.
     */
    private List<TextView> texts = new ArrayList<>();
    private List<View> lines = new ArrayList<>();

    private String[] typeNames = new String[] { "当天", "当周", "当月", "当季", "当年", "自定义" };

    /**
     * Options shown in the filter dialog. Both fills put the custom-entry option last, and
     * ListBaseAdapter gives the last position the input box and confirm button.
     */
    private List<String> typeItem1 = new ArrayList<>();
    private AlertDialog mAlertDialog;

    /**
     * Cache from a class to its declared fields keyed by name, filled by setMap and read by get.
     */
    public static Map<Class,Map<String,Field>> map = new HashMap<Class, Map<String, Field>>();
    private String word;

    /**
     * Needs setMap to have been called for the object's exact runtime class, since map.get returns
     * null for any class not yet registered.
     */
    public static <T> T get(Object object , String fieldName) throws Exception{
        return (T) map.get(object.getClass()).get(fieldName).get(object);
    }

    /**
     * Covers only fields declared on clazz itself, not inherited ones, and replaces any earlier
     * entry for the same class; setAccessible lets get read private fields.
     */
    public static void setMap(Class<?> clazz){
        Map<String, Field> subMap = new HashMap<String, Field>();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            subMap.put(field.getName(), field);
        }
        map.put(clazz, subMap);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Default options are count-based, matching the initial flag "0".
        typeItem1.add("10次以内");
        typeItem1.add("5次以内");
        typeItem1.add("3次以内");
        typeItem1.add("自定义");

        findViewById(R.id.navBack).setOnClickListener(this);

        WindowManager wm = getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        width = size.x;

        // Without a "stats" extra the method returns before any view is bound, so no query is
        // made.
        infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
        if(infoVO==null) {
            return;
        }
        if (infoVO.col!=null){
            title=infoVO.col.split(";");
        }



        TextView titleText = (TextView) findViewById(R.id.head_title);
        titleText.setText("持卡查询");
        mHead = (LinearLayout) findViewById(R.id.head);
        mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
        mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);
        mListView = (ListView) findViewById(R.id.id_stats_listView);
        // mList is handed to the adapter here and later cleared and refilled in place, never
        // reassigned, so notifyDataSetChanged alone updates the rows.
        mAdapter = new MyAdapter(this, mList, mHead);
        mListView.setAdapter(mAdapter);

        storeText = (TextView) findViewById(R.id.id_performance_store);

        final SPApplication application = AppContext.getContext();

        // Master users get the store chooser in the title bar and start with the label for all
        // stores and an empty storeid; other users are locked to their own store and the label is
        // hidden.
        if(AppUtil.isMaster()){
            TextView text = (TextView) findViewById(R.id.head_more);
            Drawable def = getResources().getDrawable(R.drawable.store_choose);
            def.setBounds(0, 0, def.getMinimumWidth(), def.getMinimumHeight());
            text.setCompoundDrawables(def, null, null, null);
            text.setVisibility(View.VISIBLE);
            text.setOnClickListener(this);

            storeList = application.getUserVO().storeList;
            storeid = "";

            storeText.setVisibility(View.VISIBLE);
            storeText.setText("全部门店");
        }else{
            storeid = application.getUserVO().storeid;

            storeText.setVisibility(View.GONE);
        }

        // Must run before the switch: types 1 and 3 query right away, which reads startStr/endStr,
        // and changeTab writes to dateText.
        initDate();

        // Type 3 lets rows open a detail screen, type 1 does not, and type 2 shows tabs whose
        // children choose the same per tab. Any other type loads nothing.
        switch (infoVO.type) {
            case 3:
                hadDetail= true;

                mLinearLayout.setVisibility(View.GONE);
                id = infoVO.id;
                getstatsListTask();
                break;
            case 1:
                hadDetail= false;

                mLinearLayout.setVisibility(View.GONE);
                id = infoVO.id;
                getstatsListTask();
                break;
            case 2:
                addTabView();
                // Selects the first tab and loads it; this needs at least one child, because
                // texts.get(0) is read.
                changeTab(0);
                break;
            default:
                break;
        }

        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The same listener on the header and the list forwards horizontal swipes from either one
        // to the header's scroll view.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

        // Tab mode builds its header in changeTab instead, so this block only serves types 1 and
        // 3.
        if(infoVO.col!=null && infoVO.type!=2){
            LinearLayout.LayoutParams mLayParams;
            // With fewer than four columns the width is shared among the columns plus the rank
            // column, e.g. width 1080 with 3 columns gives 1080 / 4 = 270 px per cell. Wider specs
            // use a fixed 300 px and rely on horizontal scrolling.
            if (title!=null && title.length < 4) {
                mLayParams = new LinearLayout.LayoutParams(width / (title.length+1), LinearLayout.LayoutParams.MATCH_PARENT);

            } else {
                mLayParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT);

            }
            TextView ranking = new TextView(this);
            ranking.setGravity(Gravity.CENTER);
            ranking.setText("排名");
            ranking.setTextColor(Color.BLACK);
            mHead2.addView(ranking, mLayParams);
            // Each header cell shows the text before ":", so "Label:field" gives "Label"; the
            // field part is read only when rows are bound.
            title = infoVO.col.split(";");
            for (int i = 0; i < title.length; i++) {
                String col=title[i];
                String[] cols=col.split(":");
                TextView text = new TextView(this);
                text.setGravity(Gravity.CENTER);
                mHead2.addView(text, mLayParams);
                text.setText(cols[0]);
                text.setTextColor(Color.BLACK);
            }
        }

    }

    /**
     * 初始日期
     */
    private void initDate() {
        // Sets up the date label and the previous/next period buttons. Both buttons start hidden,
        // and the label reads "全部" even though startStr/endStr are set to today, so the first
        // query sends today as both bounds.
        findViewById(R.id.id_performance_date).setOnClickListener(this);

        beforeText = (TextView) findViewById(R.id.id_performance_before);
        afterText = (TextView) findViewById(R.id.id_performance_after);

        beforeText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);

        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.id_performance_date);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        todayDate = calendar.getTime();

        startDate = todayDate;
        endDate = todayDate;


        dateText.setText("全部");

        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, then the click is routed by view id.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.id_performance_before:
                setBeforeDate();
                break;
            case R.id.id_performance_after:
                setAfterDate();
                break;
            case R.id.id_performance_date:
               chooseItems();
                break;
            default:
                break;
        }

    }
    /**
     * Count and balance filters sent with every query; null until one is chosen, and changeTab
     * blanks the one that does not apply to the selected tab.
     */
    private String sytimes;
    private String syamount;
    /**
     * The options are shown in an AlertDialog whose content is swapped in after show(). Clearing
     * FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom row bring up the soft keyboard.
     */
    private void chooseItems(){

        View view = LayoutInflater.from(this).inflate(R.layout.item_add_gs, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(listBaseAdapter);
        mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setContentView(view);

    }

    /**
     * Created once and then reused; picking a store stores its id, updates the label and queries
     * again with the other filters unchanged.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String text) {
                    QueryCustomCardActivity.this.storeid = id;
                    storeText.setText(text);

                    getstatsListTask();
                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Builds the request from the current field values, so callers update the filters first and
     * then call this. A wait dialog blocks outside touches until either callback dismisses it.
     */
    private void getstatsListTask() {
        final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("configId", id);
        postParams.put("startDate", startStr);
        postParams.put("endDate", endStr);
        postParams.put("storeid", storeid);

        postParams.put("sytimes", sytimes);
        postParams.put("syamount", syamount);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, postParams, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String msg) {
                    dialog.dismiss();
                    Gson gson = new Gson();
                    TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>() {
                    };
                    // The response body is parsed as a JSON array of StatsDetailInfoVO, and the
                    // old rows are replaced rather than appended to.
                    List<StatsDetailInfoVO> list = gson.fromJson(msg, typeToken.getType());
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String msg) {
                dialog.dismiss();
                // On failure the table is emptied, so stale rows from an earlier filter are not
                // left on screen.
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    private List<StatsDetailInfoVO> mList = new ArrayList<>();

    /**
     * Rows use R.layout.head, the same layout id as the header, so each row has its own
     * id_stats_head container to fill.
     */
    private class MyAdapter extends ListViewAdapter<StatsDetailInfoVO> {

        public MyAdapter(Context context, List<StatsDetailInfoVO> mList, LinearLayout mHead) {
            super(context, mList, mHead);
        }

        @Override
        public int getItemResource() {
            return R.layout.head;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            //获取当前position对应的对象

            final StatsDetailInfoVO infoVO = (StatsDetailInfoVO) getItem(position);
            LinearLayout head = (LinearLayout) holder.getView(R.id.id_stats_head);
            head.removeAllViews();

                    LinearLayout.LayoutParams mLayParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    TextView index = new TextView(context);
                    index.setGravity(Gravity.CENTER);
                    index.setText((position+1)+"");
                    head.addView(index, mLayParams);
                    if (position%2==0){
                        head.setBackgroundResource(R.color.line_one_color);
                    }else{
                        head.setBackgroundResource(R.color.line_two_color);
                    }
                // title is re-read on every bind, so after changeTab replaces it, rows bound from
                // then on use the new columns.
                for (int i = 0; title != null && i < title.length; i++) {
                    try {
                        TextView text = new TextView(context);
                        text.setGravity(Gravity.CENTER);
                        String col=title[i];
                        String[] cols=col.split(":");
                        // The part after ":" names a declared StatsDetailInfoVO field, e.g.
                        // "Label:amount" reads field amount; a null field value shows as the text
                        // "null".
                        String s= cols[1];
                        Field text1 = StatsDetailInfoVO.class.getDeclaredField(s);
                         text1.setAccessible(true);
                        Object o = text1.get(infoVO);
                        text.setText(String.valueOf(o));
                        // A cell whose value is "-1" is shown empty, so every cell stays under
                        // its header.
                        if (text.getText().toString().equals("-1")) text.setText("");
                        head.addView(text, mLayParams);
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.alerttitle_error).setMessage(e.getMessage()).setPositiveButton("确定", null).create();
                        builder.show();
                    }
                }
                // Rows open details only in detail mode and when detailId is non-blank; otherwise
                // the listener is cleared so a recycled view does not keep an earlier row's click.
                if (hadDetail && !StringUtil.isBlank(infoVO.detailId)) {
                    head.setOnClickListener(new MyOnClickListener(infoVO));

                } else {
                    head.setOnClickListener(null);
                }
            return convertView;
        }

        /**
         * Holds the row's VO and opens StatsDetailListActivity with its ids plus the current date
         * strings and store, so the detail screen uses the same filters as this table.
         */
        class MyOnClickListener implements View.OnClickListener {

            private StatsDetailInfoVO vo;

            public MyOnClickListener(StatsDetailInfoVO vo) {
                this.vo = vo;
            }

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(QueryCustomCardActivity.this, StatsDetailListActivity.class);
                intent.putExtra("id", vo.id);
                intent.putExtra("detailId", vo.detailId);
                intent.putExtra("startStr", startStr);
                intent.putExtra("endStr", endStr);
                intent.putExtra("store", storeid);
                startActivity(intent);
            }

        }
    }

    /**
     * 将表头和列表的触摸事件转发给表头中的横向滚动视图
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            try {
                // The header's scroll view is looked up on every touch and handed the raw event.
                HorizontalScrollView mHead_inner = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
                mHead_inner.onTouchEvent(arg1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Returning false leaves the event to the touched view as well, so the list still
            // scrolls vertically.
            return false;
        }
    }

    /**
     * Split column spec shared by the header builders and MyAdapter.getItemView.
     */
    private String[] title;
    private String col;

    /**
     * Adds one equal-weight tab per child; setTab records its views in the order of infoVO.child,
     * so tab index i maps to child i.
     */
    private void addTabView() {
        for (int i = 0; i < infoVO.child.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
            LinearLayout.LayoutParams mLayParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            mLinearLayout.addView(view, mLayParams);

            setTab(view, i);
        }
    }

    /**
     * i is captured per tab so each click selects its own child.
     */
    private void setTab(View view, final int i) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeTab(i);
            }
        });

        TextView text = (TextView) view.findViewById(R.id.id_tab_text);
        text.setText(infoVO.child.get(i).title);
        View line = view.findViewById(R.id.id_tab_line);

        texts.add(text);
        lines.add(line);

    }

    /**
     * Chosen per config: true only for type 3, and it decides whether rows get a click-through
     * listener.
     */
    private boolean hadDetail= false;

    /**
     * Resets every tab to grey with its underline hidden, then highlights tab i. After that it
     * takes the id and detail mode from child i, rebuilds the header and title for that child, and
     * queries.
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

        id = infoVO.child.get(i).id;
        if (infoVO.child.get(i).type == 3) {
            hadDetail = true;

        } else {
            hadDetail = false;
        }
        // Removing the old header first keeps the header cells in step with the new title array.
        mHead2.removeAllViews();
        col=infoVO.child.get(i).col;
        LinearLayout.LayoutParams mLayParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        TextView ranking = new TextView(this);
        ranking.setGravity(Gravity.CENTER);
        ranking.setText("排名");
        ranking.setTextColor(Color.BLACK);
        mHead2.addView(ranking, mLayParams);
        // A child with no col gives an empty array, so the header shows only the rank column and
        // rows show only their rank.
        title = col != null ? col.split(";") : new String[0];
        try {
            for (int j = 0; j < title.length; j++) {

                    String col=title[j];
                    String[] cols=col.split(":");
                    TextView text = new TextView(this);
                    text.setGravity(Gravity.CENTER);
                    text.setText(cols[0]);
                    text.setTextColor(Color.BLACK);
                    mHead2.addView(text, mLayParams);
        }
        } catch (Exception e) {
            Log.e("col",e.getMessage());
        }
        // The tab title picks the filter kind: the balance tab switches the dialog to amount
        // options with flag "1" and blanks sytimes, and the count tab restores the count options
        // with flag "0" and blanks syamount. Other titles leave the options and flag as they were.
        if (texts.get(i).getText().toString().equals("余额")){
            sytimes = "";

            flag="1";
            typeItem1.clear();
            typeItem1.add("10000以内");
            typeItem1.add("5000以内");
            typeItem1.add("1000以内");
            typeItem1.add("自定义");
            dateText.setText("全部");
            listBaseAdapter.notifyDataSetChanged();
        }else if (texts.get(i).getText().equals("余次")){
            syamount = "";

            flag="0";
            typeItem1.clear();
            typeItem1.add("10次以内");
            typeItem1.add("5次以内");
            typeItem1.add("3次以内");
            typeItem1.add("自定义");
            dateText.setText("全部");
            listBaseAdapter.notifyDataSetChanged();
        }

        getstatsListTask();
    }

    /**
     * The only path that copies startDate/endDate into the strings sent with a query.
     */
    private void setDate() {
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();

        getstatsListTask();
    }

    /**
     * Moves one period back from startDate, with type choosing the unit (0 day, 1 week, 2 month, 3
     * quarter, 4 year), then queries through setDate.
     */
    private void setBeforeDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        switch (type) {
            case 0:
                c.add(Calendar.DAY_OF_MONTH, -1);
                startDate = c.getTime();
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1:
                // Goes back 7 days, then snaps to the Sunday of that calendar week; the end is 6
                // days after that Sunday.
                c.add(Calendar.DAY_OF_MONTH, -7);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 2:
                // Assumes startDate is the first of a month, as imageChooseItem sets it. The start
                // moves one month back, and the end is one month later minus a day, i.e. the last
                // day of that month.
                c.add(Calendar.MONTH, -1);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3:
                c.add(Calendar.MONTH, -3);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 3);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                // c is on the quarter's last day here. Its zero-based month divided by 3, plus 1,
                // gives the quarter number, e.g. month index 5 gives 5 / 3 + 1 = 2.
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf((c.get(Calendar.MONTH) / 3) + 1) + "季度");
                break;
            case 4:
                c.add(Calendar.YEAR, -1);
                // DAY_OF_YEAR 1 snaps to the first of January; one year later minus a day gives
                // the last day of the year.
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
     * Mirror of setBeforeDate, moving one period forward from startDate with the same units and
     * labels.
     */
    private void setAfterDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        switch (type) {
            case 0:
                c.add(Calendar.DAY_OF_MONTH, 1);
                startDate = c.getTime();
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1:
                c.add(Calendar.DAY_OF_MONTH, 7);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = c.getTime();
                c.add(Calendar.DAY_OF_MONTH, 6);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 2:
                c.add(Calendar.MONTH, 1);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3:
                c.add(Calendar.MONTH, 3);
                startDate = c.getTime();
                c.add(Calendar.MONTH, 3);
                c.add(Calendar.DAY_OF_MONTH, -1);
                endDate = c.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf((c.get(Calendar.MONTH) / 3) + 1) + "季度");
                break;
            case 4:
                c.add(Calendar.YEAR, 1);
                c.set(Calendar.DAY_OF_YEAR, 1);
                startDate = c.getTime();
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DAY_OF_YEAR, -1);
                endDate = c.getTime();

                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
            default:
                break;
        }

        setDate();
    }

    /**
     * Maps the picked index to a range around todayDate: 0 is today, 1 is Sunday through Saturday,
     * 2 is the whole month, 3 the quarter, 4 the year, and 5 opens the custom date window.
     */
    private void imageChooseItem(final CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(todayDate);

                        switch (item) {
                            case 0:
                                startDate = todayDate;
                                endDate = todayDate;
                                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));

                                break;
                            case 1:
                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                startDate = c.getTime();
                                c.add(Calendar.DAY_OF_MONTH, 6);
                                endDate = c.getTime();

                                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                                break;
                            case 2:
                                c.set(Calendar.DAY_OF_MONTH, 1);
                                startDate = c.getTime();

                                c.add(Calendar.MONTH, 1);
                                c.add(Calendar.DAY_OF_MONTH, -1);
                                endDate = c.getTime();

                                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                                break;
                            case 3:
                                c.set(Calendar.DAY_OF_MONTH, 1);
                                // month_now is one-based, so month 5 falls in the 4–6 branch and
                                // the quarter starts at month index 3.
                                int month_now = c.get(Calendar.MONTH) + 1;

                                if (month_now >= 1 && month_now <= 3) {
                                    c.set(Calendar.MONTH, 0);
                                } else if (month_now >= 4 && month_now <= 6) {
                                    c.set(Calendar.MONTH, 3);
                                } else if (month_now >= 7 && month_now <= 9) {
                                    c.set(Calendar.MONTH, 6);
                                } else if (month_now >= 10 && month_now <= 12) {
                                    c.set(Calendar.MONTH, 9);
                                }
                                startDate = c.getTime();

                                c.add(Calendar.MONTH, 3);
                                c.add(Calendar.DAY_OF_MONTH, -1);
                                endDate = c.getTime();
                                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf((c.get(Calendar.MONTH) / 3) + 1) + "季度");
                                break;
                            case 4:
                                c.set(Calendar.DAY_OF_YEAR, 1);
                                startDate = c.getTime();
                                c.add(Calendar.YEAR, 1);
                                c.add(Calendar.DAY_OF_YEAR, -1);
                                endDate = c.getTime();

                                dateText.setText(DateFormat.format("yyyy年", startDate));

                                break;
                            case 5:
                                showDateWindow();

                                break;
                        }

                        // The custom option neither sets type nor queries here; its window's
                        // listener does that. Only choices 0–4 become the step unit, with labels
                        // built from types[item].
                        if (item != 5) {
                            type = item;
                            beforeText.setText("前一" + types[item]);
                            afterText.setText("后一" + types[item]);
                            setDate();
                        }
                    }

                }).create();
        imageDialog.show();

    }

    /**
     * Unit names indexed by type 0–4 for the step-button labels.
     */
    private String[] types = new String[] { "天", "周", "月", "季", "年" };

    /**
     * Step unit for setBeforeDate/setAfterDate; stays 0 (day) until a period is picked in
     * imageChooseItem.
     */
    private int type = 0;
    /**
     * Captured once in initDate and never refreshed while the activity lives.
     */
    private Date todayDate;

    /**
     * Created once. A picked range hides the step buttons and writes startStr/endStr directly, so
     * startDate/endDate keep their previous values.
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

  /**
   * Lists typeItem1 in the filter dialog. Plain rows apply their own text as the filter, and the
   * last row takes free text through its EditText and confirm button.
   */
  private class ListBaseAdapter extends BaseAdapter {

      @Override
      public int getCount() {
          return typeItem1.size();
      }

      @Override
      public Object getItem(int position) {
          return typeItem1.get(position);
      }

      @Override
      public long getItemId(int arg0) {
          return arg0;
      }

      @Override
      public View getView(final int position, View view, ViewGroup parent) {
          ViewHolder holder;
          if (view == null) {
              view = LayoutInflater.from(QueryCustomCardActivity.this).inflate(R.layout.item_add_card, parent, false);
              holder = new ViewHolder(view);
              view.setTag(holder);
          } else {
              holder = (ViewHolder) view.getTag();
          }
          holder.textName.setText(typeItem1.get(position));

          // The first option never shows the input box or the confirm button.
          if (position == 0) {
              holder.ziName.setVisibility(View.GONE);
              holder.btnText.setVisibility(View.GONE);
          }

          final ViewHolder finalViewHolder = holder;
          // The last (custom) row: the confirm button applies word, the latest text typed into the
          // box, to the count or balance filter according to flag. word is an activity field that
          // starts null and keeps its value across dialog openings, and the query runs only if it
          // is non-null.
          if (position == typeItem1.size() - 1) {
              holder.ziName.setVisibility(View.VISIBLE);
              holder.btnText.setVisibility(View.VISIBLE);
              holder.btnText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if (flag.equals("0")) {
                          sytimes = word;

                      } else {
                          syamount = word;

                      }
                      dateText.setText(typeItem1.get(position));
                      dateText.setText(word);
                      mAlertDialog.dismiss();
                      if (word != null) {
                          getstatsListTask();
                      }
                  }
              });
          } else {
              // Any row but the last applies its option text verbatim, e.g. "5次以内" is sent as
              // sytimes while flag is "0", then closes the dialog and queries.
              view.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View arg0) {
                      if (flag.equals("0")) {
                          dateText.setText(typeItem1.get(position));
                          sytimes = typeItem1.get(position);

                      }else{
                          dateText.setText(typeItem1.get(position));
                          syamount = typeItem1.get(position);

                      }
                      mAlertDialog.dismiss();

                      getstatsListTask();
                  }
              });
          }
          // Keeps word equal to the box's current text after each edit; each bind adds another
          // watcher to the same EditText.
          finalViewHolder.ziName.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {

              }

              @Override
              public void afterTextChanged(Editable s) {
                  word = finalViewHolder.ziName.getText().toString();
              }
          });

          return view;

      }

      /**
       * Caches the option label, the custom input box and the confirm button for a recycled row.
       */
      private class ViewHolder {
          private TextView textName;
          private EditText ziName;
          private TextView  btnText;
          public ViewHolder(View view) {
              textName = (TextView) view.findViewById(R.id.textName);
              ziName = (EditText) view.findViewById(R.id.ziName);
              btnText= (TextView) view.findViewById(R.id.btnName);
          }
      }
    }

}
