/*
 * Shows a paged, searchable customer list. What a row tap does depends on the "queryType" extra:
 * it can return a customer for an appointment, open a birthday invitation, or open a cashier or
 * purchase screen for that customer. execAsynQueryTypeTask posts rows, page, storeid, queryType
 * and an optional name; its callback clears the list when page is 1, appends the reply and
 * switches load-more on or off. Pull refresh, the search key, the search button, a store choice
 * and returning child screens all reset page to 1 before querying, while load-more increments it
 * first. The fields page, name and storeid are shared by all these paths and read when each
 * request is built.
 */
package com.obdebex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.custom.CustomGoodsActivity;
import com.obdebex.activity.job.cashier.ChangeCardActivity;
import com.obdebex.activity.job.cashier.InitCardActivity;
import com.obdebex.activity.job.cashier.InitCustomActivity;
import com.obdebex.activity.job.cashier.RechargeListActivity;
import com.obdebex.activity.job.cashier.RepaymentActivity;
import com.obdebex.activity.job.cashier.SalesActivity;
import com.obdebex.activity.job.cashier.UseCardActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.custom.CustomInfoVO;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：客户信息列表 通用界面
 */
public class CustomBaseListActivity extends BaseActivity {


    // 查询类型
    public static final String QUERY_TYPE = "queryType";
    /**
     * Static so the adapter's click handler can pass the invite send time to
     * BirthdayMessageActivity; it is set only when queryType is "invite" and otherwise keeps
     * whatever value it already held.
     */
    public static String SENDTIME;
    // 控件
    private TextView totalInfoText;
    private XListView mListView;
    private EditText searchText;
    private Intent intent;
    private String queryType;
    // 查询参数
    private int rows = 10;
    /**
     * One-based page index, reset to 1 for every new query and incremented by onLoadMore.
     */
    private int page = 1;
    /**
     * Keyword captured by the keyboard search action; it is sent only when non-empty.
     */
    private String name;
    /**
     * Store id picked in the store window; it stays null until a store is chosen and is put into
     * the parameters as null until then.
     */
    private String storeid;
    private TextView storeText; // 会馆下拉
    private List<StoreInfoVO> storeList;

    // 控件
    private TextView sumText;

    // 适配器
    private MyAdapter mAdapter;
    private MyXListViewListener mListener = new MyXListViewListener();

    // 数据
    private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_base_list;
    }

    /**
     * Formats with at least one integer digit and exactly two decimals, so 3.14159 gives "3.14"
     * and 0.5 gives "0.50"; zero short-circuits to the literal "0.00".
     */
    public static String formatFloatNumber(double value) {
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat("###############0.00");
            return df.format(value);
        } else {
            return "0.00";
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);


        findViewById(R.id.navBack).setOnClickListener(this);
        totalInfoText = (TextView) findViewById(R.id.losecustom);
        storeText = (TextView) findViewById(R.id.id_custom_store);

        // 查询类型
        intent = getIntent();
        if (intent == null) {
            return;
        }
        queryType = intent.getStringExtra(QUERY_TYPE);
        // For "buyrecord", only a master user gets a store-chooser icon in the header, and the
        // user's stores are loaded for showWindow. For "init", the header icon opens
        // InitCustomActivity, and for "invite" only the send time is recorded.
        if (queryType.equals("buyrecord")) {
            if (AppUtil.isMaster()) {
                TextView head_more = (TextView) findViewById(R.id.head_more);
                Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                head_more.setCompoundDrawables(drawable, null, null, null);
                head_more.setVisibility(View.VISIBLE);
                head_more.setOnClickListener(this);
                storeList = AppContext.getContext().getUserVO().storeList;
            }
        } else if (queryType.equals("init")) {
            TextView head_more = (TextView) findViewById(R.id.head_more);

            head_more.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.invite_more_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            head_more.setCompoundDrawables(drawable, null, null, null);
            head_more.setOnClickListener(this);
        } else if (queryType.equals("invite")) {
            SENDTIME = intent.getStringExtra("sendtime");
        }


        // 初始化控件
        findViewById(R.id.id_custom_searchlayout).setVisibility(View.VISIBLE);
        searchText = (EditText) findViewById(R.id.id_custom_searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The search action stores the typed text as the keyword and restarts at page 1;
            // returning false leaves the editor's default action handling in place.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“搜索”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索
                    name = v.getText().toString();
                    page = 1;
                    execAsynQueryTypeTask();
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.head_title)).setText("客户");
        mListView = (XListView) findViewById(R.id.id_xlistView);

        // 尾布局
        LinearLayout footView = new LinearLayout(this);
        footView.setGravity(Gravity.CENTER);
        sumText = new TextView(this);
        sumText.setText("");
        sumText.setTextSize(18);
        sumText.setPadding(16, 16, 16, 16);
        sumText.setTextColor(getResources().getColor(R.color.dominanthue));
        footView.addView(sumText, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        // The footer holds the running customer count and is added as not selectable, so tapping
        // it does nothing.
        mListView.addFooterView(footView, null, false);

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Picasso picasso = Picasso.with(CustomBaseListActivity.this);
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(CustomBaseListActivity.this);
                } else {
                    picasso.pauseTag(CustomBaseListActivity.this);
                }

            }
        });

        RadioButton btn = (RadioButton) findViewById(R.id.customlist_tab_1);
        btn.setChecked(true);
        findViewById(R.id.birthview).setVisibility(View.VISIBLE);
        findViewById(R.id.searchin).setOnClickListener(this);

        // The first query runs with page 1, no keyword and no store.
        execAsynQueryTypeTask();
    }


    private StoreListWindow mWindow = null;

    /**
     * The window is created once and reused; choosing a store saves its id, shows its name in
     * storeText and reloads from page 1.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String storeId, String storeName) {
                    storeid = storeId;
                    storeText.setText(storeName);
                    mListener.onRefresh();
                }
            });
        }
        mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The same header view acts per queryType: it opens the store chooser for "buyrecord"
            // and starts InitCustomActivity with request code 6180 for "init".
            case R.id.head_more:
                if (queryType.equals("buyrecord")) {
                    showWindow();
                } else if (queryType.equals("init")) {
                    Intent intent = new Intent();
                    intent.setClass(this, InitCustomActivity.class);
                    startActivityForResult(intent, 6180);
                }
                break;
            case R.id.navBack:
                finish();
                break;
            // The search button restarts at page 1 with the keyword last taken by the keyboard
            // search action, not with the field's current text.
            case R.id.searchin: // 搜索
                page = 1;
                execAsynQueryTypeTask();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6190 is the request code the adapter uses for RepaymentActivity, and 6180 is the one
        // used for InitCustomActivity; the list reloads from page 1 only when those screens return
        // 6191 and 6181 respectively.
        if (requestCode == 6190 && resultCode == 6191) {
            mListener.onRefresh();
        }
        if (requestCode == 6180 && resultCode == 6181) {
            mListener.onRefresh();
        }
    }

    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;

    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the parameters from the current field values, so callers set page, and name or
     * storeid, before calling; "name" is left out when null or empty.
     */
    private void execAsynQueryTypeTask() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("rows", String.valueOf(rows));
        paramMap.put("page", String.valueOf(page));
        paramMap.put("storeid", storeid);
        paramMap.put("queryType", queryType);
        if (name != null && !name.equals("")) {
            paramMap.put("name", name);
        }
        int url = BeauticianCommand.QUERY_CUSTOM_BASE_LIST;

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), url, paramMap, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                // 收起下拉刷新
                mListView.stopRefresh();
                mListView.stopLoadMore();

                Type type = new TypeToken<List<CustomInfoVO>>() {
                }.getType();
                // The reply body is parsed as a JSON array of CustomInfoVO; a null result is
                // treated like an empty page.
                List<CustomInfoVO> tmpList = new Gson().fromJson(result, type);


                if (page == 1) { // 新查询条件，清空原始数据
                    mList.clear();
                    // 设置自动上拉加载打开
                    mListView.setPullLoadEnable(true);
                }

                // A null or short page means no more data; load-more is re-enabled by the next
                // page-1 reply.
                if (tmpList == null || (tmpList != null && tmpList.size() < rows)) {
                    // 关闭自动上拉加载
                    mListView.setPullLoadEnable(false);
                }
                if (tmpList != null) {
                    mList.addAll(tmpList);
                }
                mAdapter.notifyDataSetChanged();
                // With rows at 10, a page-1 reply of 10 items keeps load-more on; if page 2 then
                // returns 4, load-more turns off, the list holds 14 and the footer reads "14位客户".
                sumText.setText(mList.size() + "位客户");

            }

            @Override
            public void doFail(String msg) {
                // 收起下拉刷新
                mListView.stopRefresh();
                // On failure the list is left unchanged and load-more stays off until a later
                // page-1 reply turns it back on.
                mListView.stopLoadMore();
                // 关闭自动上拉加载
                mListView.setPullLoadEnable(false);
            }
        });
    }

    /**
     * Adapter over mList, the same list instance the query callback clears and fills, so
     * notifyDataSetChanged after each reply is what shows the new rows.
     */
    private class MyAdapter extends com.obdebex.apputil.SimpleBaseAdapter<CustomInfoVO> {

        private Animation mRotateUpAnim;
        private Animation mRotateDownAnim;
        private final int ROTATE_ANIM_DURATION = 100;

        public MyAdapter(Context context, List<CustomInfoVO> data) {
            super(context, data);
            // Two 100 ms rotations about the view centre, from 0 to 90 degrees and back, with
            // fill-after so the view keeps its end angle.
            mRotateUpAnim = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public int getItemResource() {
            return R.layout.custom_child_item;
        }

        /**
         * Seven badge backgrounds, cycled by row position.
         */
        private int[] colors = new int[]{R.drawable.background_corners_head0,
                R.drawable.background_corners_head1, R.drawable.background_corners_head2,
                R.drawable.background_corners_head3, R.drawable.background_corners_head4,
                R.drawable.background_corners_head5, R.drawable.background_corners_head6};

        @Override
        public View getItemView(int position, View convertView, final ViewHolder holder) {
            final CustomInfoVO infoVO = (CustomInfoVO) this.getItem(position);
            ImageView head = (ImageView) holder.getView(R.id.id_custom_child_head);// 头像
            TextView head_text = (TextView) holder.getView(R.id.id_custom_child_head_text);
            TextView name = (TextView) holder.getView(R.id.id_custom_child_name);
            TextView card = (TextView) holder.getView(R.id.id_custom_child_card);
            final ImageView detail = (ImageView) holder.getView(R.id.id_custom_child_detail);
            holder.getView(R.id.id_custom_child_detail_book).setVisibility(View.GONE);

            // 标识
            String salesstatus = infoVO.salesstatus;
            // Known sales status codes map to an icon drawn to the right of the name. An unknown
            // or empty code clears the compound drawables, so a reused row does not keep an
            // earlier row's icon.
            if ((salesstatus != null) && (!salesstatus.equals(""))) {
                int res = 0;
                if (infoVO.salesstatus.equals("LQGLZT02")) {
                    res = R.drawable.salesstatus02;
                } else if (infoVO.salesstatus.equals("LQGLZT03")) {
                    res = R.drawable.salesstatus03;
                } else if (infoVO.salesstatus.equals("LQGLZT04")) {
                    res = R.drawable.salesstatus04;
                } else if (infoVO.salesstatus.equals("LQGLZT05")) {
                    res = R.drawable.salesstatus05;
                } else if (infoVO.salesstatus.equals("LQGLZT06")) {
                    res = R.drawable.salesstatus06;
                } else if (infoVO.salesstatus.equals("LQGLZT07")) {
                    res = R.drawable.salesstatus07;
                }
                if (res != 0) {
                    Drawable drawable = context.getResources().getDrawable(res);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    name.setCompoundDrawables(null, null, drawable, null);
                    name.setCompoundDrawablePadding(10);
                } else {
                    name.setCompoundDrawables(null, null, null, null);
                }
            } else {
                name.setCompoundDrawables(null, null, null, null);
            }
            // A customer with transstatus 1 is shown in pink only in the "init" list; all others
            // use black.
            if (queryType.equals("init") && infoVO.transstatus == 1) {
                name.setTextColor(context.getResources().getColor(R.color.boss_text_pink));
            } else {
                name.setTextColor(context.getResources().getColor(R.color.text_black));
            }
            name.setText(infoVO.custinfo1);
            card.setText(infoVO.custinfo2);
            // The detail arrow's image and listener are reset on every bind.
            detail.setImageResource(R.drawable.result_right);
            detail.setOnClickListener(null);

            // Hides the mobile view for beauty or consultant roles when phone display is turned
            // off.
            if ((AppUtil.isBeauty() || AppUtil.isConsultant())
                    && !AppUtil.isShowPhone()) {
                holder.getView(R.id.id_custom_child_detail_mobile).setVisibility(View.GONE);
            }

            String nameId = infoVO.name;
            // The badge shows at most the first two characters of the name, so "abcd" becomes
            // "ab"; its colour index is position modulo 7, so position 9 uses colors[2].
            if (null != nameId && nameId.length() > 2) {
                nameId = nameId.substring(0, 2);
            }
            head_text.setText(nameId);
            head_text.setBackgroundResource(colors[position % 7]);
            // The head image URL is built from custid and headimg and loaded by Picasso with a
            // rounded-corner transformation.
            String url = AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid), infoVO.headimg);
            Picasso.with(context).load(url).transform(new RoundedCornersTransformation(20, 0)).into(head);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For "appoint", a row tap returns name, custid and mobile (under "tel") with
                    // result code 0x316 and closes this screen. For "invite", it opens
                    // BirthdayMessageActivity with the stored send time. Every other type opens
                    // its own screen with custid and name passed as strings.
                    if (queryType.equals("appoint")) { // 添加预约
                        Intent intent = new Intent();
                        intent.putExtra("name", infoVO.name);
                        intent.putExtra("custid", infoVO.custid);
                        intent.putExtra("tel", infoVO.mobile);
                        setResult(0x316, intent);
                        finish();
                    } else if (queryType.equals("invite")) { // 生日邀约
                        Intent intent = new Intent(context, BirthdayMessageActivity.class);
                        intent.putExtra("sendtime", SENDTIME);
                        intent.putExtra("custid", String.valueOf(infoVO.custid));
                        intent.putExtra("title", "邀约回访");
                        intent.putExtra("mobile", infoVO.mobile);
                        context.startActivity(intent);
                    } else { // 消费记录等
                        Intent intent = new Intent();
                        if (queryType.equals("sales")) { // 划扣
                            intent.setClass(context, SalesActivity.class);
                        } else if (queryType.equals("usecard")) { // 使用
                            intent.setClass(context, UseCardActivity.class);
                        } else if (queryType.equals("recharge")) { // 充值
                            intent.setClass(context, RechargeListActivity.class);
                        } else if (queryType.equals("repayment")) { // 回款
                            intent.setClass(context, RepaymentActivity.class);
                        } else if (queryType.equals("init")) { // 初始
                            intent.setClass(context, InitCardActivity.class);
                        } else if (queryType.equals("changecard")) { // 换卡
                            intent.setClass(context, ChangeCardActivity.class);
                        } else if (queryType.equals("buyrecord")) { // 购买记录
                            intent.setClass(context, CustomGoodsActivity.class);
                        }
                        intent.putExtra("custid", String.valueOf(infoVO.custid));
                        intent.putExtra("name", String.valueOf(infoVO.name));
                        // Only repayment is started for a result, with 6190, so onActivityResult
                        // can reload the list when it returns 6191; the cast requires the
                        // adapter's context to be an AppCompatActivity.
                        if (queryType.equals("repayment")) {
                            ((AppCompatActivity) context).startActivityForResult(intent, 6190);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    // 刷新
    private class MyXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from page 1 and keeps the current keyword and store.
            page = 1;
            execAsynQueryTypeTask();
        }

        @Override
        public void onLoadMore() {
            // Load-more advances the page before querying, so the callback appends instead of
            // clearing because page is no longer 1.
            page++;
            execAsynQueryTypeTask();
        }
    }

}
