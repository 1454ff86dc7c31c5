/*
 * Runs a cashier sale screen for one customer. Goods chosen in another screen are listed, priced
 * and totalled, the cashier splits the payment across several amount fields and assigns staff to
 * commission groups, and the sale is posted to the server. init reads the customer id from the
 * intent and starts five independent asynchronous queries (customer info, commission groups,
 * channels, discounts, points ratio); their callbacks fill shared fields and lists in whatever
 * order they return. Goods come back through onActivityResult, which rebuilds goodsList and
 * recomputes totalPrice and gift points, while every payment field change reruns setTotalText to
 * derive payPrice and performanceAmount. salesTask then checks that the paid total plus md and
 * debt equals totalPrice and that no commission group exceeds it before submitting.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.custom.CustomDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AutoHeightListView;
import com.obdebex.view.SetAutoHeightListViewHeight;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.recharge.BankVo;
import com.obdebex.vo.sales.SalesDisCountVO;
import com.obdebex.vo.sales.SalesDisSourceVO;
import com.obdebex.vo.sales.SalesModeInfoVO;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CommissionInfoVO;
import com.obdebex.vo.usecard.CommissionStaffInfoVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 销售
 */
public class SalesActivity extends BaseActivity {
    private TextView transtimeText, experienceText;
    /**
     * Payment entry fields. Each one gets its own AmountTextWatcher, and each maps to one fixed
     * mode code in the modeList built by salesTask.
     */
    private EditText cashText, bankText, couponsText, zfbText, wxText, mtText, mdText,debtText;
    private TextView totalpriceText, totalText;
    private CustomBaseInfoVO customVo;
    /**
     * Stays empty until a date is picked in transtimeChooseItem, which stores it as year-month-day
     * without zero padding; salesTask sends this field, not the text shown in transtimeText.
     */
    private String transtime = "";
    /**
     * Holds the index chosen from experiences as a string ("0" or "1"); it is sent with the sale
     * only when non-empty.
     */
    private String experience = "";
    private String custid, name;
    /**
     * Sum of line prices, excluding lines whose goodsmode is S2303; salesTask requires the
     * collected payments to equal this exactly.
     */
    private BigDecimal totalPrice = BigDecimal.ZERO;// 商品金额
    /**
     * payPrice is the sum of every payment field plus swingcard and the points value;
     * performanceAmount is only cash, bank, zfb, wx and mt. Both are rebuilt from zero on each
     * setTotalText call.
     */
    private BigDecimal payPrice = BigDecimal.ZERO, performanceAmount = BigDecimal.ZERO;
    private EditText giftText, giftPointsText;
    private TextView giftTitle;
    /**
     * Total of the swingcard values of goods lines that have a dissource; it is added into
     * payPrice and recomputed only by setSwingcard.
     */
    private double swingcard = 0;// 刷卡费
    /**
     * Sum of the points of each goods line not in mode S2303, written into giftPointsText.
     */
    private int points = 0;// 积分
    /**
     * Multiplier that turns entered points into a money value; it starts at 0.1 and is replaced
     * when queryPointsRatioTask succeeds, so points entered before that reply use 0.1.
     */
    private double pointsRatio = 0.1;// 积分比率
    private EditText pointsTest, points2Test;
    /**
     * Filled only by querySalesBankTask.
     */
    private List<BankVo> bankList = new ArrayList<BankVo>();
    /**
     * When the server returns any channels, the list starts with a "--请选择--" placeholder entry
     * with no id, followed by the server rows; it is passed whole to GoodsDetailActivity.
     */
    private List<SalesDisSourceVO> dissourceList = new ArrayList<SalesDisSourceVO>();
    
    /**
     * Index 0 means no and index 1 means yes; the index is what gets stored in experience.
     */
    private final CharSequence[] experiences = {"否","是"};
    /**
     * Parsed from the customer record in updateView and left at 0 when the record has no non-zero
     * value.
     */
    private double customAmount = 0, customGiftamount = 0;
    private AutoHeightListView mListView;
    /**
     * Shared with mAdapter, so the list is always changed in place (clear then addAll) and never
     * replaced, keeping the adapter bound to the same object.
     */
    List<GoodsInfoVO> goodsList = new ArrayList<GoodsInfoVO>();
    private MyAdapter mAdapter;
    private EmojiconEditText remarkText;
    /**
     * Passed unchanged to GoodsDetailActivity for each line.
     */
    private List<SalesDisCountVO> discountList = new ArrayList<SalesDisCountVO>();
    private List<CardDetailInfoVO> cardDetailList = new ArrayList<CardDetailInfoVO>();
    /**
     * Each group carries a list of CommitStaffInfoVO rows that mirrors the staff rows shown in its
     * inflated view; salesTask reads the chosen staff from these lists, not from the views.
     */
    private List<CommissionInfoVO> mList = new ArrayList<CommissionInfoVO>();// 存放要查询的类型(如客服，业务员等信息)
    /**
     * Staff lists per positionType "0" to "4", chosen by getTypeList and refilled by
     * queryStaffTask; they start empty until that query returns.
     */
    private List<CommissionStaffInfoVO> type0List = new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type1List = new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type2List = new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type3List = new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type4List = new ArrayList<CommissionStaffInfoVO>();
    /**
     * Container for one inflated group view per entry in mList, added in the same order as mList.
     */
    private LinearLayout groupLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales;
    }

    /**
     * Binds views and listeners, then starts the data queries; the queries run in parallel, and
     * methods that read their results (salesTask, the staff picker) may run before some of them
     * have answered.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        custid = getIntent().getStringExtra("custid");
        name = getIntent().getStringExtra("name");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_sales_choose_layout).setOnClickListener(this);
        findViewById(R.id.id_custom_head).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        mListView = (AutoHeightListView) findViewById(R.id.id_sales_listView);
        mAdapter = new MyAdapter(this, goodsList);
        mListView.setAdapter(mAdapter);
        SetAutoHeightListViewHeight sahlv = new SetAutoHeightListViewHeight();
        sahlv.setHegiht(mListView);
        cashText = (EditText) findViewById(R.id.id_sales_cash);
        bankText = (EditText) findViewById(R.id.id_sales_bank);
        couponsText = (EditText) findViewById(R.id.id_sales_coupons);
        zfbText = (EditText) findViewById(R.id.id_sales_zfb);
        wxText = (EditText) findViewById(R.id.id_sales_wx);
        giftPointsText = (EditText) findViewById(R.id.id_sales_giftpoints);
        mtText = (EditText) findViewById(R.id.id_sales_mt);
        mdText = (EditText) findViewById(R.id.id_sales_md);
        debtText = (EditText) findViewById(R.id.id_sales_debt);
        totalText = (TextView) findViewById(R.id.id_sales_totalAmount);
        transtimeText = (TextView) findViewById(R.id.id_sales_transtime);
        pointsTest = (EditText) findViewById(R.id.id_sales_points);
        points2Test = (EditText) findViewById(R.id.id_sales_points2);
        // points2Test shows the money value derived from pointsTest, so these three calls stop the
        // user from focusing or typing in it; only PointsTextWatcher writes to it.
        points2Test.setFocusable(false);
        points2Test.setFocusableInTouchMode(false);
        points2Test.setKeyListener(null);
        // The field displays today's date, for example 2-digit month and day as in yyyy-MM-dd, but
        // this value is not copied into transtime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(new Date(System.currentTimeMillis()));
        transtimeText.setText(today);
        transtimeText.setOnClickListener(this);
        totalpriceText = (TextView) findViewById(R.id.id_sales_totaPrice);
        // Every amount field reruns setTotalText after each edit, so the payment total shown
        // always reflects the current text of all fields.
        mdText.addTextChangedListener(new AmountTextWatcher(mdText));
        wxText.addTextChangedListener(new AmountTextWatcher(wxText));
        mtText.addTextChangedListener(new AmountTextWatcher(mtText));
        zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
        cashText.addTextChangedListener(new AmountTextWatcher(cashText));
        bankText.addTextChangedListener(new AmountTextWatcher(bankText));
        couponsText.addTextChangedListener(new AmountTextWatcher(couponsText));
        debtText.addTextChangedListener(new AmountTextWatcher(debtText));
        pointsTest.addTextChangedListener(new PointsTextWatcher(pointsTest));
        remarkText = (EmojiconEditText) findViewById(R.id.id_sales_remark);
        groupLayout = (LinearLayout) findViewById(R.id.id_sales_commission_layout);
        custid = getIntent().getStringExtra("custid");
        // None of these calls waits for another; each callback updates its own field or list.
        execAsynQueryInfoTask();
        querySalesCommissionTask();
        queryDisSourceTask();
        queryDisCountTask();
        queryPointsRatioTask();
    }

    /**
     * 销售信息用到的基本信息(异步) 如顾客信息
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent with the custid taken from the launching intent; the reply is parsed into customVo,
        // which salesTask later reads for the customer's points.
        params.put("custid", custid);
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<CustomBaseInfoVO> typeToken = new TypeToken<CustomBaseInfoVO>() {
                };
                Gson gson = new Gson();
                // customVo stays null until this callback runs, and doFail leaves it null;
                // salesTask then treats the customer as having zero points.
                customVo = gson.fromJson(result, typeToken.getType());
                updateView(customVo);
            }

            @Override
            public void doFail(String errorMsg) {

            }
        });
    }

    /* * 体验单改变选择 */
    private void experiencesChooseItem() {
        // Shown only after updateView has made the experience layout clickable for a customer
        // whose experience flag is "1".
        new AlertDialog.Builder(this, 3).setItems(experiences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen list position becomes the stored code, for example tapping 是 stores
                // "1".
                experience = String.valueOf(which);
                experienceText.setText(experiences[which]);
            }
        }).create().show();
    }

    /**
     * Builds the customer title from the non-zero balances and reveals the gift and experience
     * sections when the record calls for them. For example, amount "200", giftamount "0" and
     * points "35" give name(储值:200 积分:35).
     */
    protected void updateView(CustomBaseInfoVO customVo) {
        String amount = "";
        // Null, empty and exactly "0" are all treated as no balance, so that part is left out of
        // the title.
        if (customVo.amount != null && !customVo.amount.equals("") && !customVo.amount.equals("0")) {
            amount = "储值:" + customVo.amount + " ";
            customAmount = Double.parseDouble(customVo.amount);
        }
        String giftamount = "";
        if (customVo.giftamount != null && !customVo.giftamount.equals("") && !customVo.giftamount.equals("0")) {
            // The gift input exists for payment only when the customer has a gift balance;
            // otherwise giftText stays null, which is why setTotalText and salesTask check it for
            // null before reading it.
            findViewById(R.id.id_sales_gift_title).setVisibility(View.VISIBLE);
            findViewById(R.id.id_sales_gift_layout).setVisibility(View.VISIBLE);
            giftamount = "赠金:" + customVo.giftamount + " ";
            customGiftamount = Double.parseDouble(customVo.giftamount);
            giftText = (EditText) findViewById(R.id.id_sales_gift);
            giftTitle = (TextView) findViewById(R.id.id_sales_gift_title);
            // Gets the same watcher as the other amount fields, so gift amounts feed into
            // payPrice.
            giftText.addTextChangedListener(new AmountTextWatcher(giftText));
        }
        String points = "";
        if (customVo.points != null && !customVo.points.equals("") && !customVo.points.equals("0")) {
            points = "积分:" + customVo.points;
        }
        // With no balances at all, the bare name is shown without empty brackets.
        if (amount.equals("") && giftamount.equals("") && points.equals("")) {
            ((TextView) findViewById(R.id.id_custom_name)).setText(customVo.name);
        } else {
            ((TextView) findViewById(R.id.id_custom_name)).setText(customVo.name + "(" + amount + giftamount + points + ")");
        }
        // Only customers whose experience is "1" see the selector, and for them the sale defaults
        // to experience "1" until another option is picked.
        if (customVo.experience != null && customVo.experience.equals("1")) {
            findViewById(R.id.id_sales_experience_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_sales_experience_layout).setOnClickListener(this);
            experienceText = (TextView) findViewById(R.id.id_sales_experience);
            experienceText.setText("是");
            this.experience = String.valueOf(1);
            experienceText.setText(experiences[1]);
        }
    }

    /**
     * Rebuilds totalPrice from scratch on each call. For example, lines priced 100 (S2302) and 50
     * (S2303) give 100, and a line with a null goodsmode is also skipped.
     */
    private void setTotalprice(List<GoodsInfoVO> gList) {
        totalPrice = BigDecimal.ZERO;
        for (GoodsInfoVO gInfoVO : gList) {
            // The null check comes first, so a line without a goodsmode never counts toward the
            // price.
            if (gInfoVO.goodsmode != null && !gInfoVO.goodsmode.equals("S2303")) {
                // 如果不是送的添加到商品价格中
                totalPrice = totalPrice.add(BigDecimal.valueOf(gInfoVO.price));
            }
        }
        totalpriceText.setText(formalMoney(totalPrice));
    }

    /**
     * Uses the same S2303 and null-goodsmode exclusion as setTotalprice, so price and points
     * always cover the same lines.
     */
    private void setGiftPoints(List<GoodsInfoVO> gList) {
        points = 0;
        for (GoodsInfoVO gInfoVO : gList) {
            if (gInfoVO.goodsmode != null && !gInfoVO.goodsmode.equals("S2303")) {
                // 如果不是送的累加积分
                points += gInfoVO.points;
            }
        }
        // This value is later sent as the S1916 mode amount in salesTask.
        giftPointsText.setText(String.valueOf(points));
    }

    /** 查询提成类型,成功后按类型查询人员信息 **/
    private void querySalesCommissionTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for commission groups with type 1; the reply decides how many group sections the
        // screen shows.
        params.put("type", 1);
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        // Stays up until the callback runs, and is dismissed on both success and failure.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<CommissionInfoVO>> typeToken = new TypeToken<List<CommissionInfoVO>>() {
                };
                Gson gson = new Gson();
                List<CommissionInfoVO> mGroupList = gson.fromJson(result, typeToken.getType());
                // Appends to mList rather than replacing it, so the group index i used below
                // matches the position in mList.
                if (mGroupList != null) mList.addAll(mGroupList);

                // For each group, it inflates a section, builds its first staff row through
                // setGroupLayout, and then loads the staff list for that group's positionType.
                for (int i = 0; i < mList.size(); i++) {
                    CommissionInfoVO vo = mList.get(i);
                    View mView = getLayoutInflater().inflate(R.layout.item_commission, null);
                    setGroupLayout(mView, i);
                    groupLayout.addView(mView);
                    // Starts one staff query per group; two groups with the same positionType
                    // would refill the same type list twice.
                    queryStaffTask(vo.positionType);
                }
            }

            @Override
            public void doFail(String errorMsg) {
                loading.dismiss();
            }
        });
    }

    /**
     * 设置分类别的布局(如客服,销售等)
     * 
     * @param mView
     * @param i
     */
    private void setGroupLayout(View mView, final int i) {
        // The group's list gets one CommitStaffInfoVO per visible staff row; rows and list entries
        // are added and removed together.
        final CommissionInfoVO vo = mList.get(i);
        final View addLayout = mView.findViewById(R.id.commission_add_layout);
        TextView addText = (TextView) mView.findViewById(R.id.commission_add);
        final LinearLayout childLayout = (LinearLayout) mView.findViewById(R.id.commission_child_layout);
        // 设置子布局
        CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
        // Adds the first row's data object before setChildLayout runs, because setChildLayout
        // fetches it by index 0.
        vo.list.add(staffVO);
        View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
        // Index 0 makes this row's delete button hidden, so every group always keeps at least its
        // first row.
        setChildLayout(childLayout, childView, i, 0, false);
        childLayout.addView(childView);
        addText.setText("+添加" + getTypeName(vo.positionType));
        // Each tap appends a new data object and a new row; j is the row count before adding,
        // which equals the new object's index as long as rows and list entries stay in step.
        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
                vo.list.add(staffVO);
                View childView = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
                // Deleting removes both a view and its list entry, so after any deletions the
                // child count still matches the list size and j points at the object just added.
                int j = childLayout.getChildCount();
                setChildLayout(childLayout, childView, i, j, false);
                childLayout.addView(childView);
            }
        });

    }

    /** 子布局显示 **/
    private void setChildLayout(final LinearLayout childLayout, final View childView, final int i, int k, boolean flag) {
        // k is used only here to fetch the row's data object; every listener below captures
        // staffVO itself, so later deletions that shift indexes do not redirect them.
        final CommissionInfoVO commisVO = mList.get(i);
        final CommitStaffInfoVO staffVO = commisVO.list.get(k);
        // Stamps each row with its group's positionType so the submitted commission entry carries
        // it.
        staffVO.positionType = commisVO.positionType;

        View nameLayout = childView.findViewById(R.id.commission_name_layout);
        // 删除一行
        View deleteView = childView.findViewById(R.id.commission_delete);
        // Only the first row of a group cannot be deleted; rows added later can.
        if (k == 0) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        // Removes the row view and its own data object; the object is found by equals instead of
        // by index because earlier deletions shift positions.
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                childLayout.removeView(childView);
                // Only the first matching entry is removed, and the loop stops there.
                for (int i = 0; i < commisVO.list.size(); i++) {
                    if (staffVO.equals(commisVO.list.get(i))) {
                        commisVO.list.remove(i);
                        break;
                    }
                }
            }
        });
        // 类型
        final TextView typeText = (TextView) childView.findViewById(R.id.commission_type);
        // 人名
        final TextView nameText = (TextView) childView.findViewById(R.id.commission_name);
        // 提成百分比
        final EditText percentText = (EditText) childView.findViewById(R.id.commission_percent);
        // 提成总额
        final EditText commissionText = (EditText) childView.findViewById(R.id.commission_commission);
        LinearLayout itemLayout = (LinearLayout) childView.findViewById(R.id.itemLayout);
        // The commission amount block is hidden, but its field is still bound and reset to 0 by
        // the percent watcher.
        itemLayout.setVisibility(View.GONE);
        commissionText.setText("0");
        // 手工费(额外奖励)
        final EditText handText = (EditText) childView.findViewById(R.id.commission_handwork);
        handText.setText("0");
        // 添加额外奖励标题
        ((TextView) childView.findViewById(R.id.commission_handwork_title)).setText("额外奖励");
        // 设置类型回显
        String type = getTypeName(commisVO.positionType);
        typeText.setText(type);
        nameText.setHint("请选择" + type);
        // 设置刷卡费回显
        (childView.findViewById(R.id.commission_swingcard_line)).setVisibility(View.VISIBLE);
        (childView.findViewById(R.id.commission_swingcard_layout)).setVisibility(View.VISIBLE);
        final EditText swingcardText = (EditText) childView.findViewById(R.id.commission_swingcard);
        // Starts at "0.0" so the swingcard watcher has a parseable value from the start.
        swingcardText.setText("0.0");

        // 回显数据
        if (flag) {
            nameText.setText(staffVO.beautname);
            percentText.setText(staffVO.commission + "");
            commissionText.setText(staffVO.amount + "");
            handText.setText(staffVO.handwork + "");
        }
        // 设置百分比变化监听
        percentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String percent = percentText.getText().toString();
                // Empty text and a lone "." are skipped, so the last parsed value is kept while
                // the user is still typing, for example clearing "30" keeps 30.
                if (!TextUtils.isEmpty(percent) && !percent.equals(".")) {
                    staffVO.commission = Double.valueOf(percent);
                }
                // 百分比改变时提成总额清零
                staffVO.amount = 0;
                // Any edit of the percent field, including the programmatic one from the staff
                // picker, resets the row amount to 0 and writes 0 back to its field.
                commissionText.setText(String.valueOf(staffVO.amount));
            }
        });

        commissionText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String charge = commissionText.getText().toString();
                // Uses the same empty and "." guard as the percent field; clearing the field keeps
                // the previous amount.
                if (!TextUtils.isEmpty(charge) && !charge.equals(".")) {
                    staffVO.amount = Double.valueOf(charge);
                }
            }
        });

        swingcardText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String swingcard = swingcardText.getText().toString();
                // Parses the row's swingcard value with the same guard, so "." or an empty field
                // leaves the previous number.
                if (!TextUtils.isEmpty(swingcard) && !swingcard.equals(".")) {
                    staffVO.swingcard = Double.valueOf(swingcard);
                }
            }
        });

        handText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String handwork = handText.getText().toString();
                if (!TextUtils.isEmpty(handwork) && !handwork.equals(".")) {
                    // Parses the extra reward amount with the same guard as the other row fields.
                    staffVO.handwork = Double.valueOf(handwork);
                }
            }
        });

        // Opens a picker of staff for this group's type, leaving out anyone already chosen in any
        // row of the group, including this row's current pick.
        nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 除去已经选择了的人员信息
                final List<CommissionStaffInfoVO> list = new ArrayList<CommissionStaffInfoVO>();
                // Works on a copy so the shared type list is not shortened; if the staff query for
                // this type has not returned yet, the copy is empty.
                list.addAll(getTypeList(commisVO.positionType));
                for (CommitStaffInfoVO staffVO : commisVO.list) {
                    if (list.size() == 0) {
                        break;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Removes at most one match per chosen row and stops early once the copy
                        // is empty.
                        if (staffVO.beautid == list.get(i).beautid) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                // Each list item shows the staff name in the platform's one-line layout.
                new AlertDialog.Builder(SalesActivity.this).setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(SalesActivity.this, list) {

                    @Override
                    public View getItemView(int position, View convertView, SimpleBaseAdapter<CommissionStaffInfoVO>.ViewHolder holder) {
                        CommissionStaffInfoVO vo = getItem(position);
                        TextView mBeautName = holder.getView(android.R.id.text1);
                        mBeautName.setText(vo.beautname);
                        return convertView;
                    }

                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the filtered copy, which is the same list the adapter
                        // shows.
                        staffVO.beautid = list.get(which).beautid;
                        staffVO.beautname = list.get(which).beautname;
                        // 业绩默认取现金类收款合计
                        staffVO.commission = performanceAmount.doubleValue();
                        nameText.setText(staffVO.beautname);
                        // Setting the text runs the percent watcher, which parses the same number
                        // back into commission and clears the row amount to 0.
                        percentText.setText(staffVO.commission + "");
                    }
                }).create().show();
            }
        });
    }

    /**
     * 通过人员类型获取提成集合
     */
    private List<CommissionStaffInfoVO> getTypeList(String positionType) {
        List<CommissionStaffInfoVO> typeList = null;
        // Maps "0" to "4" to the matching staff list; any other positionType returns null.
        switch (positionType) {
            case "0": {
                typeList = type0List;
                break;
            }
            case "1": {
                typeList = type1List;
                break;
            }
            case "2": {
                typeList = type2List;
                break;
            }
            case "3": {
                typeList = type3List;
                break;
            }
            case "4": {
                typeList = type4List;
                break;
            }
        }
        return typeList;
    }

    /**
     * 通过人员类型名称
     */
    private String getTypeName(String positionType) {
        // Maps "0" to "4" to a display name used for titles and hints; any other value returns
        // null.
        String typeName = null;
        // 0服务人员 1销售顾问 2店长 3经理 4主管"
        switch (positionType) {
            case "0": {
                typeName = "服务人员";
                break;
            }
            case "1": {
                typeName = "销售顾问";
                break;
            }
            case "2": {
                typeName = "店长";
                break;
            }
            case "3": {
                typeName = "经理";
                break;
            }
            case "4": {
                typeName = "主管";
                break;
            }
        }
        return typeName;
    }

    /** 根据类型查询人员信息 **/
    private void queryStaffTask(final String positionType) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The type string doubles as the key for getTypeList when the reply arrives.
        params.put("positionType", positionType);
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_STAFF, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<CommissionStaffInfoVO>> typeToken = new TypeToken<List<CommissionStaffInfoVO>>() {
                };
                Gson gson = new Gson();
                List<CommissionStaffInfoVO> staffList = gson.fromJson(result, typeToken.getType());
                // Clears before adding, so a repeated query for a type replaces its staff instead
                // of appending duplicates.
                getTypeList(positionType).clear();
                getTypeList(positionType).addAll(staffList);
            }

            @Override
            public void doFail(String errorMsg) {
                loading.dismiss();
            }
        });
    }

    // 查询渠道信息
    private void queryDisSourceTask() {
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        Map<String, Object> params = new HashMap<String, Object>();
        // The reply fills dissourceList; an empty or null reply leaves it empty with no
        // placeholder.
        params.put("custid", custid);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_DISSOURCE, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<List<SalesDisSourceVO>> typeToken = new TypeToken<List<SalesDisSourceVO>>() {
                };
                Gson gson = new Gson();
                List<SalesDisSourceVO> mList = gson.fromJson(result, typeToken.getType());
                // The placeholder entry is added only when the server returned at least one
                // channel.
                if (mList != null && mList.size() > 0) {
                    SalesDisSourceVO vo = new SalesDisSourceVO();
                    vo.goodsname = "--请选择--";
                    dissourceList.add(vo);
                    dissourceList.addAll(mList);
                }
            }

            @Override
            public void doFail(String errorMsg) {
            }
        });
    }

    // 查询折扣信息
    private void queryDisCountTask() {
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_DISCOUNT, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<List<SalesDisCountVO>> typeToken = new TypeToken<List<SalesDisCountVO>>() {
                };
                Gson gson = new Gson();
                List<SalesDisCountVO> mList = gson.fromJson(result, typeToken.getType());
                // Rows are appended, and a null or empty reply leaves discountList unchanged.
                if (mList != null && mList.size() > 0) {
                    discountList.addAll(mList);
                }
            }

            @Override
            public void doFail(String errorMsg) {
            }
        });
    }

    // 查询积分比率信息
    private void queryPointsRatioTask() {
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sends no parameters; the reply's id field carries the ratio as text.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_POINTSRATIO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<BaseKeyValueInfoVO> typeToken = new TypeToken<BaseKeyValueInfoVO>() {
                };
                Gson gson = new Gson();
                BaseKeyValueInfoVO mInfo = gson.fromJson(result, typeToken.getType());
                if (mInfo != null) {
                    // Keeps the 0.1 default when the reply or its id is missing or empty.
                    if (mInfo.id != null && !mInfo.id.equals("")) {
                        pointsRatio = Double.parseDouble(mInfo.id);
                    }
                }
            }

            @Override
            public void doFail(String errorMsg) {
            }
        });
    }

    /**
     * Loads bank entries into bankList; this request carries no parameter map.
     */
    private void querySalesBankTask() {
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<List<BankVo>> typeToken = new TypeToken<List<BankVo>>() {
                };
                Gson gson = new Gson();
                List<BankVo> mList = gson.fromJson(result, typeToken.getType());
                // Appends the parsed rows to bankList.
                bankList.addAll(mList);
            }

            @Override
            public void doFail(String errorMsg) {
            }
        });
    }

    // 最多保留2位小数
    public static String formalMoney(double money) {
        // Keeps at most two decimals and drops trailing zeros, for example 3.456 gives "3.46",
        // 12.50 gives "12.5" and 10.0 gives "10".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(money);
    }

    /**
     * Same pattern for BigDecimal, so totalPrice and payPrice render the same way as doubles.
     */
    public static String formalMoney(BigDecimal bigDecimal) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(bigDecimal);
    }

    // 设置合计的金额
    private void setTotalText() {
        // Both totals are rebuilt from the current text of every field, so the result depends only
        // on what is typed now, not on earlier calls.
        payPrice = BigDecimal.ZERO;
        performanceAmount = BigDecimal.ZERO;
        BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
        BigDecimal bank = getEditTextToNumber(bankText.getText().toString());
        BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
        BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
        BigDecimal mt = getEditTextToNumber(mtText.getText().toString());
        BigDecimal coupons = getEditTextToNumber(couponsText.getText().toString());
        BigDecimal points2 = getEditTextToNumber(points2Test.getText().toString());
        BigDecimal gift = BigDecimal.ZERO;
        if (giftText != null) {
            gift = getEditTextToNumber(giftText.getText().toString());
        }
        // For example, cash 50, bank 30, coupons 0, a swingcard fee of 2 and points2 of 5 give
        // payPrice 87. md and debt are not part of it; salesTask adds them when checking against
        // totalPrice.
        payPrice = cash.add(bank).add(zfb).add(wx).add(mt).add(coupons).add(gift).add(BigDecimal.valueOf(swingcard)).add(points2);
        // Counts only cash, bank, zfb, wx and mt; this is the default value the staff picker
        // copies into a row.
        performanceAmount = cash.add(bank).add(zfb).add(wx).add(mt);
        BigDecimal md = getEditTextToNumber(mdText.getText().toString());
        // totalText feeds back into salesTask, which parses this formatted string as the paid
        // total.
        totalText.setText(formalMoney(payPrice));
    }

    /**
     * Converts entered points into money through pointsRatio and writes the result into the
     * read-only points2Test.
     */
    private class PointsTextWatcher implements TextWatcher {
        private EditText editText;

        public PointsTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads pointsTest directly; an empty field counts as 0 points.
            int points = getEditTextToInt(pointsTest.getText().toString());
            // For example, 250 points at ratio 0.1 give "25". Setting points2Test does not trigger
            // another watcher, so setTotalText is called explicitly next.
            points2Test.setText(formalMoney(points * pointsRatio));
            setTotalText();
        }
    }

    /**
     * Attached to every payment field: it trims the typed text as it changes, then refreshes the
     * payment total.
     */
    private class AmountTextWatcher implements TextWatcher {
        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * setAmountFormat may call setText on the same field, which fires this watcher again; the
         * recursion ends once the text already fits the format.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // \d+\.[0-9]{1,2}
            setAmountFormat(s, editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after any trimming, so the total is computed from the corrected text.
            setTotalText();
        }
    }

    /**
     * 设置输入框只能输入位数
     * 
     * @param s
     * @param editText
     */
    private void setAmountFormat(CharSequence s, EditText editText) {
        // With a decimal point, at most two decimal places are kept, for example "12.345" becomes
        // "12.34", and the cursor moves to the end.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        } else if (s.length() > 8) {
            s = s.toString().subSequence(0, 8);
            editText.setText(s);
            editText.setSelection(s.length());
        }
        // A lone "." becomes "0." with the cursor after it, so the field always parses as a
        // number.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        // A leading zero may only be followed by ".", for example "05" is cut back to "0", while
        // "0.5" is kept.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
                return;
            }
        }
    }

    /**
     * 把输入框中的数字解析成BigDecimal类型
     * 
     * @param editTextInfo
     * @return
     */
    private BigDecimal getEditTextToNumber(String editTextInfo) {
        // Blank text means 0; anything else is parsed as is, so the format rules in
        // setAmountFormat are what keep these inputs parseable.
        BigDecimal v = BigDecimal.ZERO;
        if (StringUtil.isBlank(editTextInfo)) {
            // 没有输入数字,0
            v = BigDecimal.ZERO;
        } else {
            // 有输入,解析输入框里面的内容
            v = new BigDecimal(editTextInfo);
        }
        return v;
    }

    /**
     * Integer version used for the points field; blank gives 0.
     */
    private int getEditTextToInt(String editTextInfo) {
        int v = 0;
        if (StringUtil.isBlank(editTextInfo)) {
            v = 0;
        } else {
            // Parses the whole string as a base-10 int.
            v = Integer.valueOf(editTextInfo);
        }
        return v;
    }

    /**
     * Routes the view clicks registered in init and updateView; clicks from other views fall to
     * default and do nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent mIntent;
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_sales_choose_layout:
                mIntent = new Intent();
                mIntent.setClass(this, ChooseGoodsListActivity.class);
                // Request code 900 matches the branch in onActivityResult that appends chosen
                // goods when the result code is 910.
                startActivityForResult(mIntent, 900);
                break;
            case R.id.id_sales_experience_layout:
                experiencesChooseItem();
                break;
            case R.id.id_sales_transtime:
                transtimeChooseItem();
                break;
            case R.id.id_custom_head:
                mIntent = new Intent(this, CustomDetailActivity.class);
                // Passes only the customer id to the detail screen; no result is expected back.
                mIntent.putExtra("custid", custid);
                startActivity(mIntent);
                break;
            case R.id.confirm_btn:
                salesTask();
                break;
            default:
                break;
        }
    }

    /** 日期选择 **/
    private void transtimeChooseItem() {
        // The picker opens on today's date on every call, not on the date picked before.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dateDlg = new DatePickerDialog(SalesActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month is zero-based in DatePickerDialog, hence the +1; for example, the 5th of
                // March is stored as year-3-5.
                transtime = year + "-" + (month + 1) + "-" + day;
                transtimeText.setText(transtime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDlg.show();
    }

    /**
     * Handles two results: 900/910 appends newly chosen goods, and 940/950 applies edits to one
     * existing line. Whatever the request, the payment total is refreshed at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both the request code and the custom result code 910; any other combination is
        // ignored.
        if (requestCode == 900 && resultCode == 910) {
            if (data.getSerializableExtra("goodsList") != null) {
                List<GoodsInfoVO> chooseList = new ArrayList<GoodsInfoVO>();
                // The new list starts with the lines already on the sale, so picking goods again
                // adds to them instead of replacing them.
                if (goodsList != null && goodsList.size() > 0) {
                    chooseList.addAll(goodsList);
                }
                @SuppressWarnings("unchecked")
                List<GoodsInfoVO> mList = (List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
                for (GoodsInfoVO newGoods : mList) {
                    // Each new line gets a random detailid, which is how the 940 branch later
                    // finds the line to update, even when the same goods are added twice.
                    newGoods.detailid = UUID.randomUUID().toString();
                    // New lines start with discount 10 and disprice equal to the list price.
                    newGoods.discount = 10;
                    newGoods.disprice = newGoods.price;
                    // For goodstype S2005, a line without a stockid gets mode S2308 with name 预售;
                    // every other line gets S2302.
                    if (newGoods.goodstype.equals("S2005")) {
                        // 开卡预售
                        if (newGoods.stockid == null) {
                            newGoods.goodsmode = "S2308";
                            newGoods.goodsmodename = "预售";
                        } else {
                            // 开卡销售
                            newGoods.goodsmode = "S2302";
                        }
                    } else {
                        newGoods.goodsmode = "S2302";
                    }
                    // 设置单次单片价格
                    if (newGoods.times == null || newGoods.times.equals("") || newGoods.times.equals("0")) {
                        // A missing, empty or "0" times value is treated as 1, so the division
                        // below never divides by zero.
                        newGoods.times = "1";
                    }
                    // For example, price 300 with times "3" gives unitprice 100; times "-99" keeps
                    // unitprice equal to the whole price. Other times values must parse as an int.
                    if (!newGoods.times.equals("-99")) {
                        newGoods.unitprice = Double.valueOf(StringUtil.formalMoney(newGoods.price / (Integer.valueOf(newGoods.times))));
                    } else {
                        newGoods.unitprice = newGoods.price;
                    }
                    for (GoodsInfoVO gInfoVO : goodsList) {
                        if (gInfoVO.gid.equals(newGoods.gid)) {
                            gInfoVO.goodstype.equals("S2004");
                        }
                    }
                    // Appended after the existing lines, in the order the chooser returned them.
                    chooseList.add(newGoods);
                }
                // goodsList is refilled in place because the adapter holds the same list object.
                goodsList.clear();
                goodsList.addAll(chooseList);
                mAdapter.notifyDataSetChanged();
                // 设置商品金额
                setTotalprice(goodsList);
                setGiftPoints(goodsList);
            }
        }
        // Request code 940 comes from a line tap in MyAdapter; on 950 the edited copy replaces
        // only the listed fields of the line with the same detailid.
        if (requestCode == 940 && resultCode == 950) {
            if (data.getSerializableExtra("goods") != null) {
                GoodsInfoVO gInfoVO = (GoodsInfoVO) data.getSerializableExtra("goods");
                List<GoodsInfoVO> chooseList = new ArrayList<GoodsInfoVO>();
                if (goodsList != null && goodsList.size() > 0) {
                    chooseList.addAll(goodsList);
                }
                // Updates the existing objects in place; fields not listed, such as discount and
                // points, keep their old values.
                for (GoodsInfoVO vo : chooseList) {
                    if (vo.detailid.equals(gInfoVO.detailid)) {
                        vo.unitprice = gInfoVO.unitprice;
                        vo.price = gInfoVO.price;
                        vo.times = gInfoVO.times;
                        vo.goodsmodename = gInfoVO.goodsmodename;
                        vo.goodsmode = gInfoVO.goodsmode;
                        vo.dissourcename = gInfoVO.dissourcename;
                        vo.dissource = gInfoVO.dissource;
                        vo.remark = gInfoVO.remark;
                        vo.swingcard = gInfoVO.swingcard;
                        vo.serviceList = gInfoVO.serviceList;
                    }
                }
                goodsList.clear();
                goodsList.addAll(chooseList);
                mAdapter.notifyDataSetChanged();
                // Only this branch and line deletion recompute swingcard, because channel and fee
                // are edited in the detail screen.
                setSwingcard(goodsList);
                // 设置商品金额
                setTotalprice(goodsList);
                setGiftPoints(goodsList);
            }
        }
        // 设置合计
        setTotalText();
    }

    /** 刷卡费查询 **/
    private void setSwingcard(List<GoodsInfoVO> newList) {
        // Sums swingcard over lines that have a dissource and builds a one-line-per-channel
        // summary. For example, two such lines give "A扣:5.0 ; " and "B扣:3.0 ; " joined by a
        // newline, with a total of 8.
        String tempStr = "";
        if (newList != null && newList.size() > 0) {
            // Reset before summing, so the value always reflects the current lines only.
            swingcard = 0;
            for (GoodsInfoVO mInfo : newList) {
                if (mInfo.dissource != null && !mInfo.dissource.equals("")) {
                    tempStr += mInfo.dissourcename + "扣:" + mInfo.swingcard + " ; \n";
                    swingcard += mInfo.swingcard;
                }
            }
            if (!tempStr.equals("")) {
                // Drops only the final newline, leaving the trailing " ; " on the last entry.
                tempStr = tempStr.substring(0, tempStr.lastIndexOf("\n"));
            }
        } else {
            swingcard = 0;
        }
        // The swingcard section is shown only when at least one line has a channel, and is cleared
        // and hidden otherwise.
        if (!tempStr.equals("")) {
            findViewById(R.id.id_sales_swingcard_line).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.id_sales_swingcard_layout)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_sales_swingcard)).setText(tempStr);
        } else {
            findViewById(R.id.id_sales_swingcard_line).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.id_sales_swingcard_layout)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.id_sales_swingcard)).setText("");
        }
    }

    /** 销售提交任务 **/
    private void salesTask() {
        // Validates in order (goods, points, payment total, commission) and stops at the first
        // failure with a toast, so nothing is sent until every check passes.
        if (goodsList.size() == 0) {
            AppToast.show("请选择销售明细!");
            return;
        }
        // The total is read back from its formatted text rather than from payPrice, so it carries
        // formalMoney's two-decimal rounding.
        BigDecimal total = getEditTextToNumber(totalText.getText().toString());
        BigDecimal cash = getEditTextToNumber(cashText.getText().toString());
        BigDecimal bank = getEditTextToNumber(bankText.getText().toString());
        BigDecimal coupons = getEditTextToNumber(couponsText.getText().toString());
        BigDecimal zfb = getEditTextToNumber(zfbText.getText().toString());
        BigDecimal wx = getEditTextToNumber(wxText.getText().toString());
        BigDecimal mt = getEditTextToNumber(mtText.getText().toString());
        BigDecimal md = getEditTextToNumber(mdText.getText().toString());
        BigDecimal debt = getEditTextToNumber(debtText.getText().toString());
        BigDecimal gift = BigDecimal.ZERO;
        if (giftText != null) {
            gift = getEditTextToNumber(giftText.getText().toString());
        }
        BigDecimal giftPoints = getEditTextToNumber(giftPointsText.getText().toString());
        BigDecimal curPoints = getEditTextToNumber(pointsTest.getText().toString());
        String remark = remarkText.getText().toString().trim();
        int remainPoints = 0;
        // When the customer query has not returned, customVo is null and the customer counts as
        // having 0 points.
        if (customVo != null && customVo.points != null && !customVo.points.equals("")) {
            remainPoints = Integer.parseInt(customVo.points);
        }
        // A negative balance is treated as 0, so any positive points entry is then rejected.
        if (remainPoints < 0) {
            remainPoints = 0;
        }
        int inputPoints = 0;
        // An empty field means 0 points; otherwise the text must parse as an int.
        if (!pointsTest.getText().toString().equals("")) {
            inputPoints = Integer.parseInt(pointsTest.getText().toString());
        }
        if (inputPoints > remainPoints) {
            AppToast.show("使用积分大于拥有积分!请核对");
            return;
        }
        // For example, goods worth 100 paid with 60 cash and 40 debt pass because 60 + 0 + 40
        // equals 100. compareTo ignores scale, so 100 and 100.00 match.
        if (total.add(md).add(debt).compareTo(totalPrice) != 0) {
            AppToast.show("收款金额有误!请核对");
            return;
        }
        // 消费方式
        List<SalesModeInfoVO> modeList = new ArrayList<SalesModeInfoVO>();
        // Every payment type is sent, zero or not, each paired with a fixed mode code. The points
        // entry sends the raw point count, not its money value.
        SalesModeInfoVO modeVo = new SalesModeInfoVO();
        modeVo.amount = cash.doubleValue();
        modeVo.mode = "S1902";
        modeList.add(modeVo);
        SalesModeInfoVO modeVo1 = new SalesModeInfoVO();
        modeVo1.amount = bank.doubleValue();
        modeVo1.mode = "S1907";
        modeList.add(modeVo1);
        SalesModeInfoVO modeVo2 = new SalesModeInfoVO();
        modeVo2.amount = wx.doubleValue();
        modeVo2.mode = "S1913";
        modeList.add(modeVo2);
        SalesModeInfoVO modeVo3 = new SalesModeInfoVO();
        modeVo3.amount = zfb.doubleValue();
        modeVo3.mode = "S1914";
        modeList.add(modeVo3);
        SalesModeInfoVO modeVo4 = new SalesModeInfoVO();
        modeVo4.amount = mt.doubleValue();
        modeVo4.mode = "S1915";
        modeList.add(modeVo4);
        SalesModeInfoVO modeVo7 = new SalesModeInfoVO();
        modeVo7.amount = md.doubleValue();
        modeVo7.mode = "S1905";
        modeList.add(modeVo7);
        SalesModeInfoVO modeVo7_1 = new SalesModeInfoVO();
        modeVo7_1.amount = debt.doubleValue();
        modeVo7_1.mode = "S1906";
        modeList.add(modeVo7_1);
        SalesModeInfoVO modeVo5 = new SalesModeInfoVO();
        modeVo5.amount = gift.doubleValue();
        modeVo5.mode = "S1910";
        modeList.add(modeVo5);
        SalesModeInfoVO modeVo6 = new SalesModeInfoVO();
        modeVo6.amount = coupons.doubleValue();
        modeVo6.mode = "S1904";
        modeList.add(modeVo6);
        SalesModeInfoVO modeVo8 = new SalesModeInfoVO();
        modeVo8.amount = curPoints.doubleValue();
        modeVo8.mode = "S1908";
        modeList.add(modeVo8);
        SalesModeInfoVO modeVo9 = new SalesModeInfoVO();
        modeVo9.amount = giftPoints.doubleValue();
        modeVo9.mode = "S1916";
        modeList.add(modeVo9);
        // 汇总所选人员的业绩并校验
        boolean flag = false;
        // Collects every staff row with a non-zero beautid across all groups; rows where no one
        // was picked are left out.
        final List<CommitStaffInfoVO> commissionList = new ArrayList<CommitStaffInfoVO>();
        for (CommissionInfoVO vo : mList) {
            BigDecimal amount = BigDecimal.ZERO;
            for (CommitStaffInfoVO staffVO : vo.list) {
                // The limit applies per group: each group's picked values are summed separately.
                if (staffVO.beautid != 0) {
                    amount = amount.add(BigDecimal.valueOf(staffVO.commission));
                    commissionList.add(staffVO);
                }
            }
            // Fails when a group's sum is strictly greater than totalPrice; equal is allowed.
            if (amount.compareTo(totalPrice) == 1) {
                flag = true;
                AppToast.show("现金业绩不能超过合计金额");
                break;
            }
        }
        if (flag) {
            return;
        }

        // At least one staff member must be picked in some group.
        if (commissionList.size() == 0) {
            AppToast.show("至少选择一名员工");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);
        // transtime is sent as stored, so it is empty unless a date was picked.
        params.put("transtime", transtime);
        params.put("remark", remark);
        // experience is omitted for customers who never got the selector and so left it empty.
        if (experience != null && !experience.equals("")) {
            params.put("experience", experience);
        }
        // The lines are sent with the fields set by onActivityResult, including detailid,
        // goodsmode and unitprice.
        params.put("consumeList", goodsList);
        params.put("modeList", modeList);
        params.put("commissionList", commissionList);
        SPApplication mAppContext = AppContext.getContext();
        String token = mAppContext.getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        // The screen stays open on failure, so the cashier can retry with the same entries.
        HttpClientBase.postAsyn(SalesActivity.this, token, BeauticianCommand.SALES, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                AppToast.show("销售成功!");
                // Closes the screen only after the server confirms the sale.
                finish();
            }

            @Override
            public void doFail(String errorMsg) {
                loading.dismiss();
            }
        });
    }

    /**
     * Renders each goods line and lets the cashier tap to edit it (request 940) or long-press to
     * delete it.
     */
    private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO> {

        public MyAdapter(Context mContext, List<GoodsInfoVO> list) {
            super(mContext, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            RelativeLayout mLayout = holder.getView(R.id.card_layout);
            LinearLayout title = holder.getView(R.id.card_title);
            TextView goodsname = holder.getView(R.id.card_goodsname);
            TextView buymode = holder.getView(R.id.buymode);
            TextView buyamount = holder.getView(R.id.card_buyamount);
            TextView remainamount = holder.getView(R.id.card_times);
            // Numbers lines from 1, for example "1. [goodstypename]goodsname".
            goodsname.setText((position + 1) + ". [" + vo.goodstypename + "]" + vo.goodsname);
            buymode.setText(vo.goodsmodename);
            buyamount.setText(String.valueOf(vo.price));
            remainamount.setText(vo.times);
            // Lines in mode S2303 get the brown background, and all others pink, using the same
            // mode test as the totals.
            if (vo.goodsmode != null && vo.goodsmode.equals("S2303")) {
                mLayout.setBackgroundColor(getResources().getColor(R.color.file_brown));
                title.setBackgroundColor(getResources().getColor(R.color.file_brown));
            } else {
                mLayout.setBackgroundColor(getResources().getColor(R.color.file_pink));
                title.setBackgroundColor(getResources().getColor(R.color.file_pink));
            }

            // Sends the line together with the channel and discount lists; the edited line returns
            // with result 950 and is matched by its detailid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent2 = new Intent(SalesActivity.this, GoodsDetailActivity.class);
                    mIntent2.putExtra("goods", vo);
                    mIntent2.putExtra("dissourceList", (Serializable) dissourceList);
                    mIntent2.putExtra("discountList", (Serializable) discountList);
                    startActivityForResult(mIntent2, 940);
                }
            });
            // Long press offers 删除 and 取消; only 删除 changes anything.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(SalesActivity.this).setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // After removal, swingcard, totalPrice, gift points and the
                                    // payment total are all recomputed from goodsList.
                                    remove(position);
                                    mListView.invalidate();
                                    setSwingcard(goodsList);
                                    setTotalprice(goodsList);
                                    setGiftPoints(goodsList);
                                    // 设置合计的金额
                                    setTotalText();
                                    break;
                                default:
                                    break;
                            }

                        }
                    }).create().show();
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public int getItemResource() {
            // Row layout whose ids are looked up in getItemView.
            return R.layout.item_salesgoods;
        }

    }
}
