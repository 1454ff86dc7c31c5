/*
 * Shows a paged, pull-to-refresh list of customers fetched from the server, where the launching
 * intent's key and value extras pick the query and an optional type extra turns the list into a
 * picker for cashier screens. init reads the intent, sets the title and which filter controls
 * appear, wires the list, tab group and search box, then requests the first page. Every later
 * reload goes through execAsynQueryTypeTask, which builds its parameters from the shared fields
 * key, value, storeid, page, name and the lost-days field, then replaces or extends mList. These
 * reloads come from pull refresh, load more, tab switches, store picks, searches and a repayment
 * result. MyAdapter binds each customer row: birthday rows expand a call/SMS panel, and other rows
 * open a cashier screen chosen by type or the customer detail screen. For the lose key, a second
 * request fetches the lost-customer total shown beside the days field.
 */
package com.obdebex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.activity.job.cashier.RechargeListActivity;
import com.obdebex.activity.job.cashier.RepaymentActivity;
import com.obdebex.activity.job.cashier.SalesActivity;
import com.obdebex.activity.job.cashier.UseCardActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.custom.CustomInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListActivity extends BaseActivity {
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;

    /**
     * Extra names for the query pair. The key extra's value (one of the query* constants below) is
     * also sent as a request parameter name, with the value extra as its value.
     */
    public static final String INTENT_KEY = "key";
    public static final String INTENT_VALUE = "value";
    /**
     * Parameter name that replaces key when the second tab is chosen, so the request carries
     * salesstatus with a status code.
     */
    public static final String INTENT_SALESSTATUS = "salesstatus";
    public static final String INTENT_BIRTHDATE = "queryBirthdate";
    public static final String INTENT_NEW = "queryNew";
    public static final String INTENT_NAME = "name";
    public static final String INTENT_SALES = "querySales";
    public static final String INTENT_RECHARGE = "queryRecharge";
    public static final String INTENT_USE_CARD = "queryUsecard";
    public static final String INTENT_ARREAR = "queryArrear";
    public static final String INTENT_LOSE = "queryLose";

    /**
     * These type strings match what the row click handler compares against, though that handler
     * uses its own literals rather than these constants.
     */
    public static final String INTENT_TYPE_USE_CARD = "usecard";//消费
    public static final String INTENT_TYPE_RECHARGE = "recharge";//充值
    public static final String INTENT_TYPE_SALES = "sales";//销售
    public static final String INTENT_TYPE_REPAYMENT = "repayment";//还账
    public static final String INTENT_YES = "Y";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_list;
    }

    private Intent intent;
    /**
     * key and value change at runtime: the second tab swaps them for a status query, and the first
     * tab restores them from the intent.
     */
    private String key;
    private String type;
    private String value;
    private TextView storeText;
    private EditText searchText;
    private TextView sumText;
    private EditText lostEdit;

    private TextView totalInfoText;
    private MyAdapter mAdapter;

    private StoreListWindow mWindow = null;
    /**
     * Empty string means all stores for a master user; it holds the user's own store otherwise. It
     * stays null for keys that never call selectStore.
     */
    private String storeid;
    private List<StoreInfoVO> storeList;
    /**
     * Page size and 1-based page number. A response shorter than rows turns off load-more.
     */
    private int rows =10;
    private int page=1;

    /**
     * Search text from the IME search action. It persists across refreshes and later pages until
     * another search replaces it.
     */
    private String name;

    /**
     * Order matters: key must be read before the list is built, because MyAdapter and both request
     * methods read it. The first request is sent only at the end, after every control it reads
     * exists.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);

        // Looked up before the intent check because execAsynQueryTypeTask reads this field for
        // every key, not only the lose query.
        lostEdit = (EditText) findViewById(R.id.loseday);
        totalInfoText = (TextView) findViewById(R.id.losecustom);// 明细界面流失的天数
        storeText = (TextView) findViewById(R.id.id_custom_store);
        intent = getIntent();
        if (intent == null)
            return;
        // The launching intent must carry the key extra, since equals is called on it right below.
        key = intent.getStringExtra(INTENT_KEY);
        value = intent.getStringExtra(INTENT_VALUE);
        type = intent.getStringExtra("type");
        String title = "";
        // Birthday and lose show the two-tab bar. Birthday, arrear and lose call selectStore so
        // storeid is set. The new-customer query does neither.
        if (key.equals(INTENT_BIRTHDATE)) {
            title = "客户生日";
            findViewById(R.id.customlist_tab).setVisibility(View.VISIBLE);
            selectStore();
        } else if (key.equals(INTENT_NEW)) {
            title = "新客查询";
        } else if (key.equals(INTENT_ARREAR)) {
            title = "欠款客户";
            selectStore();
        } else if (key.equals(INTENT_LOSE)) {
            title = "失客预警";
            findViewById(R.id.customlist_tab).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.customlist_tab_1)).setText("流失客户");
            ((RadioButton) findViewById(R.id.customlist_tab_2)).setText("红灯预警期");
            findViewById(R.id.lostLayout).setVisibility(View.VISIBLE);
            // The days field is prefilled from the loseday extra and the cursor is moved to its
            // end. selectStore runs before the total request so that request carries the store.
            lostEdit.setText(getIntent().getStringExtra("loseday"));
            lostEdit.setSelection(lostEdit.getText().length());
            selectStore();
            execAsynQueryLostCustomTotalTask();
        }
        // A non-empty type replaces any title chosen above and reveals the name search box.
        if (type != null && !type.equals("")) {
            title = "客户";
            findViewById(R.id.id_custom_searchlayout).setVisibility(
                    View.VISIBLE);
            searchText = (EditText) findViewById(R.id.id_custom_searchText);
            searchText
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Starting again from page 1 makes the response replace the list
                            // instead of appending to it. Returning false leaves the editor action
                            // unconsumed.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                name = v.getText().toString();
                                page = 1;
                                execAsynQueryTypeTask();
                            }
                            return false;
                        }
                    });
        }
        ((TextView) findViewById(R.id.head_title)).setText(title);

        mListView = (XListView) findViewById(R.id.id_xlistView);
        // The footer holds the loaded-customer count. Passing false for isSelectable keeps taps on
        // it from acting as item clicks.
        LinearLayout footer = new LinearLayout(this);
        footer.setGravity(Gravity.CENTER);
        sumText = new TextView(this);
        sumText.setText("");
        sumText.setTextSize(18);
        sumText.setPadding(16, 16, 16, 16);
        sumText.setTextColor(getResources().getColor(R.color.dominanthue));
        footer.addView(sumText, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.addFooterView(footer, null, false);

        // Load-more starts enabled and is switched off by the response handler once a short or
        // failed page arrives.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        // The adapter gets the same mList instance the response handler clears and appends to, so
        // notifyDataSetChanged is enough to show new data.
        mAdapter = new MyAdapter(CustomListActivity.this, mList);
        mListView.setAdapter(mAdapter);
        mListView .setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Picasso requests tagged with this activity are paused while the list flings and
                // resumed on idle or touch scrolling.
                Picasso picasso = Picasso.with(CustomListActivity.this);
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        picasso.resumeTag(CustomListActivity.this);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        picasso.resumeTag(CustomListActivity.this);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        picasso.pauseTag(CustomListActivity.this);
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        ((RadioButton) findViewById(R.id.customlist_tab_1)).setChecked(true);
        findViewById(R.id.birthview).setVisibility(View.VISIBLE);

        // The listener is attached after tab 1 has already been checked, so that initial check
        // fires no request. The first load comes from the call at the end of init.
        RadioGroup group = (RadioGroup) findViewById(R.id.custGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Restores the query pair from the intent. For the lose query it shows the
                    // days row again.
                    case R.id.customlist_tab_1:// 生日、失客
                        findViewById(R.id.birthview).setVisibility(View.VISIBLE);
                        findViewById(R.id.dateview).setVisibility(View.INVISIBLE);
                        if (intent.getStringExtra(INTENT_KEY).equals(INTENT_LOSE)) {
                            findViewById(R.id.lostLayout).setVisibility(
                                    View.VISIBLE);
                        }
                        key = intent.getStringExtra(INTENT_KEY);
                        value = intent.getStringExtra(INTENT_VALUE);
                        page = 1;
                        execAsynQueryTypeTask();
                        break;
                    // Switches to a status query: LQGLZT07 under the lose key, LQGLZT05 otherwise.
                    // Hiding lostLayout does not clear lostEdit, so a non-empty days value is
                    // still sent.
                    case R.id.customlist_tab_2:// 状态
                        findViewById(R.id.birthview).setVisibility(View.INVISIBLE);
                        findViewById(R.id.dateview).setVisibility(View.VISIBLE);
                        key = INTENT_SALESSTATUS;
                        if (intent.getStringExtra(INTENT_KEY).equals(INTENT_LOSE)) {
                            findViewById(R.id.lostLayout).setVisibility(View.GONE);
                            value = "LQGLZT07";// 红灯区
                        } else {
                            value = "LQGLZT05";
                        }
                        page = 1;
                        execAsynQueryTypeTask();
                        break;
                }
            }
        });

        findViewById(R.id.searchin).setOnClickListener(this);

        execAsynQueryTypeTask();
    }

    /**
     * A master user gets a store picker icon in the header and starts on all stores (storeid "").
     * Any other user is fixed to their own store, and the store label is hidden.
     */
    private void selectStore() {
        SPApplication application = AppContext.getContext();
        if (AppUtil.isMaster()) {
            TextView more = ((TextView) findViewById(R.id.head_more));
            Drawable top = getResources().getDrawable(R.drawable.store_choose);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            more.setCompoundDrawables(top, null, null, null);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
            // Captured here and handed to StoreListWindow when the window is first built.
            storeList = application.getUserVO().storeList;
            storeid = "";
            storeText.setText("全部门店");
            storeText.setVisibility(View.VISIBLE);
        } else {
            storeid = application.getUserVO().storeid;
            storeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_more:
                showWindow();
                break;
            case R.id.navBack:
                finish();
                break;
            // Rejects only an empty field or exactly "0". For example, "00" passes and is sent as
            // typed. A valid value reloads both the lost total and page 1 of the list.
            case R.id.searchin:
                page = 1;
                if (lostEdit.getText().toString().equals("0") || lostEdit.getText().toString().equals("")) {
                    AppToast.show("查询时间不能为空或为0");
                } else {
                    execAsynQueryLostCustomTotalTask();
                    execAsynQueryTypeTask();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The window is built once and reused, so it keeps the storeList it was created with. A pick
     * updates storeid and the label, then reloads page 1 through the refresh path. The lost total
     * is not re-queried here.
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
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Refresh restarts at page 1 so the response replaces mList. Load more bumps page first so the
     * request asks for the next slice.
     */
    private class MyXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            page = 1;
            execAsynQueryTypeTask();
        }

        @Override
        public void onLoadMore() {
            page++;
            execAsynQueryTypeTask();
        }

    }

    private XListView mListView;
    private MyXListViewListener mListener = new MyXListViewListener();
    private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();

    /**
     * getItemResource supplies the row layout, and getItemView binds one customer into the views
     * found through the holder.
     */
    private class MyAdapter extends SimpleBaseAdapter<CustomInfoVO> {
        public MyAdapter(Context context, List<CustomInfoVO> list) {
            super(context, list);
        }

        /**
         * Avatar backgrounds chosen by position % 7. For example, position 9 uses index 2 (head2).
         */
        private int[] colors = {
                R.drawable.background_corners_head0,
                R.drawable.background_corners_head1,
                R.drawable.background_corners_head2,
                R.drawable.background_corners_head3,
                R.drawable.background_corners_head4,
                R.drawable.background_corners_head5,
                R.drawable.background_corners_head6, };

        @Override
        public View getItemView(final int position, View convertView,
                                ViewHolder holder) {
            final CustomInfoVO info = (CustomInfoVO) getItem(position);

            ImageView headImage = (ImageView) holder
                    .getView(R.id.id_custom_child_head);
            TextView headText = (TextView) holder
                    .getView(R.id.id_custom_child_head_text);

            TextView nameText = (TextView) holder
                    .getView(R.id.id_custom_child_name);

            TextView cardText = (TextView) holder
                    .getView(R.id.id_custom_child_card);
            final ImageView detailImage = (ImageView) holder
                    .getView(R.id.id_custom_child_detail);
            final View detailLayout = holder
                    .getView(R.id.id_custom_child_detail_layout);
            // The whole row view receives the click handler set near the end of this method.
            View itemLayout = convertView;
            View book = holder
                    .getView(R.id.id_custom_child_detail_book);
            View mobile = holder
                    .getView(R.id.id_custom_child_detail_mobile);
            View message = holder
                    .getView(R.id.id_custom_child_detail_message);
            TextView mobileText = (TextView) holder
                    .getView(R.id.id_custom_child_detail_mobile_text);
            TextView messageText = (TextView) holder
                    .getView(R.id.id_custom_child_detail_message_text);
            // Every row gets the call/SMS blessing wording, and the booking action is hidden for
            // all rows.
            mobileText.setText("电话祝福");
            messageText.setText("短信祝福");
            book.setVisibility(View.GONE);

            // status stays 0 for null, empty or unlisted codes, and then the name's right drawable
            // is cleared so a reused row view does not keep a previous customer's icon.
            int status = 0;
            if (!(info.salesstatus == null || info.salesstatus.equals(""))) {
                if (info.salesstatus.equals("LQGLZT02")) {// 更远期
                    status = R.drawable.salesstatus02;
                } else if (info.salesstatus.equals("LQGLZT03")) {// 远期
                    status = R.drawable.salesstatus03;
                } else if (info.salesstatus.equals("LQGLZT04")) {// 中期
                    status = R.drawable.salesstatus04;
                } else if (info.salesstatus.equals("LQGLZT05")) {// 近期
                    status = R.drawable.salesstatus05;
                } else if (info.salesstatus.equals("LQGLZT06")) {// 到店
                    status = R.drawable.salesstatus06;
                } else if (info.salesstatus.equals("LQGLZT07")) {// 红灯区
                    status = R.drawable.salesstatus07;
                }
                if (status != 0) {
                    // setCompoundDrawables draws using the drawable's bounds, so they are set to
                    // its intrinsic size first.
                    Drawable red = context.getResources().getDrawable(status);
                    red.setBounds(0, 0, red.getIntrinsicWidth(), red
                            .getIntrinsicHeight());
                    nameText.setCompoundDrawables(null, null, red, null);
                    nameText.setCompoundDrawablePadding(10);
                } else {
                    nameText.setCompoundDrawables(null, null, null, null);
                }
            } else {
                nameText.setCompoundDrawables(null, null, null, null);
            }

            Drawable mobileDrawable = null;
            // A blank number gets the grey "no phone" icon and disables the call view. The click
            // handler below still guards blank numbers with a dialog.
            if (StringUtil.isBlank(info.mobile)) {
                mobileDrawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
                mobileText.setTextColor(context.getResources().getColor(R.color.darkgray));
            } else {
                mobileDrawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile);
                mobileText.setTextColor(context.getResources().getColor(R.color.dominanthue));
            }
            mobileDrawable.setBounds(0, 0, mobileDrawable.getMinimumWidth(), mobileDrawable.getMinimumHeight());
            mobileText.setCompoundDrawables(mobileDrawable, null, null, null);
            mobile.setEnabled(!StringUtil.isBlank(info.mobile));

            // 美容师、顾问无权查看电话时隐藏拨号入口
            if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
                if (!AppUtil.isShowPhone()) {
                    holder.getView(R.id.id_custom_child_detail_mobile).setVisibility(View.GONE);
                }
            }

            // The avatar text is the first two characters of the name. For example, "Alexander"
            // shows "Al". Names of two characters or fewer, or null, are shown as they are.
            String name = info.name;

            if (name != null && name.length() > 2) {
                headText.setText(name.substring(0, 2));
            } else {
                headText.setText(name);

            }

            headText.setBackgroundResource(colors[position % 7]);

            Picasso.with(context)
                    .load(AppUtil.getCustomHeadImgUrl(
                            String.valueOf(info.custid), info.headimg))
                    .transform(new RoundedCornersTransformation(20, 0))
                    .into(headImage);

            // showDetail drives the panel. An expanded row replays the rotate-up animation, whose
            // fillAfter holds the icon at 90 degrees. A collapsed row plays rotate-down only if
            // the icon currently holds rotate-up. Otherwise the animation is cleared, so only a
            // row that was just collapsed animates back.
            if (info.showDetail) {
                detailLayout.setVisibility(View.VISIBLE);
                detailImage.clearAnimation();
                detailImage.startAnimation(mRotateUpAnim);
            } else {
                detailLayout.setVisibility(View.GONE);
                if (detailImage.getAnimation() == mRotateUpAnim) {
                    detailImage.startAnimation(mRotateDownAnim);
                } else {
                    detailImage.clearAnimation();
                }
            }

            // Birthday rows require a non-null days value. "0" shows the today message, and any
            // other value is shown as a countdown, e.g. "5" gives "距离生日还有5天".
            if (key.equals(INTENT_BIRTHDATE)) {
                nameText.setText(info.name);
                if (info.days.equals("0")) {
                    cardText.setText("今天是该客户生日");
                } else {
                    cardText.setText("距离生日还有" + info.days + "天");
                }
                detailImage
                        .setImageResource(R.drawable.beautician_client_more);
                // Accordion toggle: tapping an open row closes it, and tapping a closed row closes
                // every other row first. At most one panel is open at a time. notifyDataSetChanged
                // rebinds rows to apply the change.
                detailImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (info.showDetail) {
                            info.showDetail = false;
                        } else {
                            for (CustomInfoVO vo : mList) {
                                vo.showDetail = false;
                            }
                            info.showDetail = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Arrear rows append the debt with two decimals. For example, arrears 1234.5 gives
                // "[欠款：1234.50]".
                if (key.equals(INTENT_ARREAR)) {
                    nameText.setText(info.custinfo1 + " [欠款："
                            + formatFloatNumber(info.arrears) + "]");
                } else {
                    nameText.setText(info.custinfo1);
                }
                cardText.setText(info.custinfo2);
                // The toggle listener is removed so a row view reused from a birthday row does not
                // keep toggling panels.
                detailImage.setImageResource(R.drawable.result_right);
                detailImage.setOnClickListener(null);
            }
            // The four permissions are requested through Acp before dialing. Only onGranted acts:
            // it places the call directly with ACTION_CALL. A denial does nothing.
            mobile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (StringUtil.isBlank(info.mobile)) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("没有客户的联系号码！")
                                .setPositiveButton("知道了", null).create().show();
                        return;
                    }
                    Acp.getInstance(context).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.SEND_SMS).build(), new AcpListener() {
                        @Override
                        public void onGranted() {
                            // This local intent shadows the activity's intent field.
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + info.mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {

                        }
                    });
                }
            });
            // Opens the blessing-message screen with the customer's mobile number, custid as a
            // string, a title and type "2".
            message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 短信祝福
                    Intent blessing = new Intent(context, BirthdayMessageActivity.class);
                    blessing.putExtra(
                            "mobile", info.mobile);
                    blessing.putExtra(
                            "custid", String.valueOf(info.custid));
                    blessing.putExtra(
                            "title", "短信祝福");
                    blessing.putExtra(
                            "type", "2");
                    startActivity(blessing);
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a type set, the row opens the matching cashier screen. Without one, it
                    // opens the customer detail screen. name goes through String.valueOf, so a
                    // null name is sent as "null".
                    if (type != null && !type.equals("")) {
                        Intent intent = new Intent();
                        if (type.equals("usecard")) {
                            intent.setClass(context, UseCardActivity.class);
                        } else if (type.equals("recharge")) {
                            intent.setClass(context, RechargeListActivity.class);
                        } else if (type.equals("sales")) {
                            intent.setClass(context, SalesActivity.class);
                        } else if (type.equals("repayment")) {
                            intent.setClass(context, RepaymentActivity.class);
                        }

                        intent.putExtra("custid", String.valueOf(info.custid));
                        intent.putExtra("name", String.valueOf(info.name));
                        if (type.equals("repayment")) {
                            // The cast relies on the adapter's context being this activity, as
                            // built in init. The result for request 6190 comes back to
                            // onActivityResult below.
                            AppCompatActivity activity = (AppCompatActivity) context;
                            activity.startActivityForResult(intent, 6190);
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, CustomDetailActivity.class);
                        intent.putExtra("custid", String.valueOf(info.custid));
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Both animations are shared by every row of this adapter. The initializer block runs
         * after these field initializers, so the animations exist when their 100 ms duration and
         * fillAfter are set.
         */
        private final int ROTATE_ANIM_DURATION = 100;

        /** 向上旋转90度 */
        private Animation mRotateUpAnim = new RotateAnimation(0.0f, 90.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        /** 向下旋转90度 */
        private Animation mRotateDownAnim = new RotateAnimation(90.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        {
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public int getItemResource() {
            return R.layout.custom_child_item;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6191 for the repayment request reloads page 1. Any other result leaves
        // the list unchanged.
        if (requestCode == 6190 && resultCode == 6191) {
            mListener.onRefresh();
        }
    }

    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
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

    @TargetApi(Build.VERSION_CODES.M)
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
     * Sends the days field, the store and the current query pair. On success the total is shown as
     * text that follows the days field, e.g. "天未到店客户8位". A null parse drops the count, and a
     * failure leaves the previous text in place.
     */
    private void execAsynQueryLostCustomTotalTask() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loseday", lostEdit.getText().toString());
        map.put("storeid", storeid);
        map.put(key, value);

        HttpClientBase.postAsyn(
                CustomListActivity.this,
                AppContext.getContext().getToken(),
                BeauticianCommand.TOTAL_LOST_CUSTOM,
                map,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String json) {
                        totalInfoText.setText("");
                        TypeToken<CustomBaseInfoVO> token = new TypeToken<CustomBaseInfoVO>() {
                        };
                        Gson gson = new Gson();
                        CustomBaseInfoVO customInfo = gson.fromJson(json,
                                token.getType());

                        if (customInfo != null) {
                            totalInfoText.setText("天未到店客户" + customInfo.total + "位");
                        } else {
                            totalInfoText.setText("天未到店客户");
                        }
                    }

                    @Override
                    public void doFail(String error) {

                    }
                });

    }

    /**
     * Uses no grouping, at least one integer digit and exactly two decimals. For example, 1234.5
     * gives "1234.50" and 0.5 gives "0.50". Zero returns "0.00" without formatting.
     */
    public static String formatFloatNumber(double value) {
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat(
                    "###############0.00");
            return df.format(value);
        } else {
            return "0.00";
        }
    }


    private void execAsynQueryTypeTask() {

        // rows and page are sent as strings. loseday and name are added only when non-empty.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("rows", String.valueOf(rows));
        map.put("page", String.valueOf(page));
        map.put("storeid", storeid);
        if (!lostEdit.getText().toString().equals("")) {
            map.put("loseday", lostEdit.getText().toString());
        }
        if (name != null && !name.equals("")) {
            map.put("name", name);
        }
        // Only for the use-card type, and only when the user is a consultant or beautician, is
        // isconsume=Y added.
        if (type!=null&&type.equals("usecard")&& (AppUtil.isConsultant()|| AppUtil.isBeauty()))
            map.put("isconsume", "Y");
        // Put last, so the query pair would overwrite any earlier entry with the same parameter
        // name.
        map.put(key, value);


        HttpClientBase.postAsyn(
                CustomListActivity.this,
                AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_CUSTOM_LIST,
                map,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String json) {

                        // Both indicators are stopped because the handler does not know whether a
                        // refresh or a load-more started the request.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();

                        TypeToken<List<CustomInfoVO>> token = new TypeToken<List<CustomInfoVO>>() {
                        };
                        Gson gson = new Gson();
                        List<CustomInfoVO> list = gson.fromJson(json,
                                token.getType());
                        // Page 1 clears the old rows and re-enables load-more. A null or short
                        // response then disables it. For example, with rows 10 a reply of 7 items
                        // ends paging.
                        if (page == 1) {
                            if (mList != null && mList.size() != 0) {
                                mList.clear();
                            }
                            mListView.setPullLoadEnable(true);
                        }
                        if (list == null) {
                            mListView.setPullLoadEnable(false);
                        } else if (list != null && list.size() < rows) {
                            mListView.setPullLoadEnable(false);
                        }
                        if (list != null) {
                            mList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The footer counts loaded rows, not a server total. For example, pages of
                        // 10 and 4 show "14位客户".
                        sumText.setText(mList.size() + "位客户");


                    }

                    @Override
                    public void doFail(String error) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        mListView.setPullLoadEnable(false);
                    }
                });

    }
}
