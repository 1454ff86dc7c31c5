/*
 * Drives a card-transfer screen: the customer's existing cards are marked for transfer, new goods
 * are picked, payment is split across several channels and staff commission is assigned, then
 * everything goes to the server in one request. init binds the views and starts four independent
 * asynchronous queries for the customer, the banks, the commission groups and the customer's
 * cards; each commission group then starts its own staff query. Picked goods come back through
 * onActivityResult into goodsList, and tapping an existing card flips its status in mycardList.
 * Every edit to a payment field trims the input and recomputes the running total, which also
 * includes the per-item fee from setSwingcard. changeCardTask checks that total plus debt equals
 * the price shown in totalpriceText and that commissions fit, then posts both card lists, eight
 * payment entries and the chosen staff.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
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
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.recharge.BankVo;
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
 * 转卡界面
 */
public class ChangeCardActivity extends BaseActivity {
    /**
     * Customer record from execAsynQueryInfoTask; it stays null until that reply arrives.
     */
    private CustomBaseInfoVO customVo;
    /**
     * Customer id from the launching Intent; it is sent with the customer, card and transfer
     * requests and passed on to the customer detail screen.
     */
    private String custid;
    private AutoHeightListView mListView;
    private AutoHeightListView mMyCardListView;
    private MyAdapter mAdapter;
    private MyCardAdapter mMyCardAdapter;
    private List discountList;

    private EditText cashText;  //现金
    private EditText bankText;   //银行卡
    private EditText zfbText;   //支付宝
    private EditText wxText;    //微信
    private EditText mtText;    //美团点评
    private EditText cardText;  //刷卡
    /**
     * Debt is left out of the running total in setTotalText and is added to it only in the payment
     * check in changeCardTask.
     */
    private EditText debtText;  //欠款金额
    /**
     * Stays null unless updateView finds a non-zero gift balance; setTotalText and changeCardTask
     * then count gift as zero.
     */
    private EditText giftText;  //赠金
    private TextView giftTitle;     //赠金标题
    private TextView totalText; //合计
    /**
     * changeCardTask reads the price back from this label's text, so whatever the label shows is
     * the amount the payments must match.
     */
    private TextView totalpriceText; //应付
    private TextView transtimeText; //转卡日期
    private LinearLayout groupLayout;

    private TextView bankName;
    /**
     * Set only by the bank chooser; until a bank is picked it stays null and is not attached to
     * the bank payment entry.
     */
    private String bankid;


    private String name;
    /**
     * Holds the empty string until a date is picked in transtimeChooseItem; it is sent with the
     * transfer as is.
     */
    private String transtime = "";       //转卡日期
    /**
     * Overwritten from totalpriceText at the start of each changeCardTask call; it is also the cap
     * for each group's commission sum.
     */
    private BigDecimal totalprice = BigDecimal.ZERO;  //转卡费用
    /**
     * Sum of the per-item fees computed in setSwingcard; setTotalText adds it into the running
     * total.
     */
    private BigDecimal swingcard = BigDecimal.ZERO;  //刷卡手续费
    private List<BankVo> bankList = new ArrayList<BankVo>();
    private List<SalesDisSourceVO> dissourceList = new ArrayList<>();
    private double customAmount = 0, customGiftamount = 0;
    /**
     * New goods picked for the transfer; this list backs mAdapter and is sent as newCardList. It
     * is refilled in place with clear and addAll, so the adapter keeps the same list object.
     */
    List<GoodsInfoVO> goodsList = new ArrayList<GoodsInfoVO>();
    /**
     * Customer's current cards from queryMyCardTask; tapping a card changes its status, and the
     * whole list is sent as disuseCardList.
     */
    List<GoodsInfoVO> mycardList = new ArrayList<GoodsInfoVO>();
    private List<CardDetailInfoVO> cardDetailList = new ArrayList<>();


    /**
     * Commission groups from querySalesCommissionTask, one view per group; each group's list holds
     * one CommitStaffInfoVO per staff row shown, in the same order as the row views.
     */
    private List<CommissionInfoVO> mList = new ArrayList<>();
    /**
     * Staff candidates for positionType "0" to "4", picked by getTypeList; queryStaffTask replaces
     * their contents, and the name chooser copies them when it opens.
     */
    private List<CommissionStaffInfoVO> type0List = new ArrayList<>();
    private List<CommissionStaffInfoVO> type1List = new ArrayList<>();
    private List<CommissionStaffInfoVO> type2List = new ArrayList<>();
    private List<CommissionStaffInfoVO> type3List = new ArrayList<>();
    private List<CommissionStaffInfoVO> type4List = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changecard;
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        custid = getIntent().getStringExtra("custid");
        name = getIntent().getStringExtra("name");

        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.id_changecard_choose_layout).setOnClickListener(this);

        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.id_custom_head).setOnClickListener(this);

        mListView = (AutoHeightListView) findViewById(R.id.id_changecard_listView);

        mAdapter = new MyAdapter(this,goodsList);
        mListView.setAdapter(mAdapter);
        new SetAutoHeightListViewHeight().setHegiht(mListView);

        mMyCardListView = (AutoHeightListView) findViewById(R.id.id_changecard_mycardlist);
        mMyCardAdapter = new MyCardAdapter(this,mycardList);
        mMyCardListView.setAdapter(mMyCardAdapter);
        new SetAutoHeightListViewHeight().setHegiht(mMyCardListView);

        cashText = (EditText) findViewById(R.id.id_changecard_cash);
        bankText = (EditText) findViewById(R.id.id_changecard_bank);
        zfbText = (EditText) findViewById(R.id.id_changecard_zfb);
        wxText = (EditText) findViewById(R.id.id_changecard_wx);
        mtText = (EditText) findViewById(R.id.id_changecard_mt);
        cardText = (EditText) findViewById(R.id.id_changecard_card);
        debtText = (EditText) findViewById(R.id.id_changecard_debt);
        totalText = (TextView) findViewById(R.id.id_changecard_totalAmount);
        transtimeText = (TextView) findViewById(R.id.id_changecard_transtime);

        bankName = (TextView) findViewById(R.id.id_bank);
        bankName.setOnClickListener(this);

        //初始化时间为当天
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Only the label shows today's date here; transtime itself is set only by the date picker.
        String nowTime=sdf.format(new Date(System.currentTimeMillis()));
        transtimeText.setText(nowTime);
        transtimeText.setOnClickListener(this);

        totalpriceText = (TextView) findViewById(R.id.id_repayment_totaPrice);
        // totalprice is still zero at this point, so the label starts as "0".
        totalpriceText.setText(String.valueOf(totalprice));

        // Each payment field trims its input and refreshes totalText on every change. The gift
        // field gets the same watcher later in updateView, and only if it is shown.
        cardText.addTextChangedListener(new AmountTextWatcher(cardText));
        wxText.addTextChangedListener(new AmountTextWatcher(wxText));
        mtText.addTextChangedListener(new AmountTextWatcher(mtText));
        zfbText.addTextChangedListener(new AmountTextWatcher(zfbText));
        cashText.addTextChangedListener(new AmountTextWatcher(cashText));
        bankText.addTextChangedListener(new AmountTextWatcher(bankText));
        debtText.addTextChangedListener(new AmountTextWatcher(debtText));

        groupLayout = (LinearLayout) findViewById(R.id.id_changecard_commission_layout);

        custid = getIntent().getStringExtra("custid");

        execAsynQueryInfoTask();
        querChangeCardBankTask();
        querySalesCommissionTask();

        queryMyCardTask();

    }


    /**
     * 执行   查询客户信息 任务
     */
    private void execAsynQueryInfoTask() {
        // Fetches the customer record by custid and hands it to updateView. A failed request
        // leaves the header as the layout shows it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback(){
            @Override
            public void doSuccess(String result) {
                TypeToken<CustomBaseInfoVO> token = new TypeToken<CustomBaseInfoVO>(){};
                customVo = new Gson().fromJson(result,token.getType());
                //修改界面
                updateView(customVo);
            }
            @Override
            public void doFail(String e) {

            }
        });
    }

    /**
     * 修改界面
     * @param vo
     */
    protected void updateView(CustomBaseInfoVO vo) {
        // Builds the header as the name followed by the non-zero balances in brackets. Example:
        // amount "200" and giftamount "50" give vo.name(储值:200 赠金:50); amount "200" alone gives
        // vo.name(储值:200 ) with a trailing space; both blank or "0" give the bare name. Only the
        // exact strings "" and "0" count as zero, so "0.00" is shown. Double.parseDouble throws on
        // any non-numeric balance.
        String amount1 = "", amount2 = "";
        if (vo.amount != null && !vo.amount.equals("") && !vo.amount.equals("0")) {
            amount1 = "储值:"+ vo.amount +" ";
            customAmount = Double.parseDouble(vo.amount);
        }
        if (vo.giftamount != null && !vo.giftamount.equals("") && !vo.giftamount.equals("0")) {
            amount2 = "赠金:"+ vo.giftamount;
            customGiftamount = Double.parseDouble(vo.giftamount);

            // The gift input is shown and watched only when a gift balance exists; this is the
            // only place giftText is assigned.
            giftText = (EditText) findViewById(R.id.id_changecard_gift);
            giftText.setVisibility(View.VISIBLE);
            giftTitle = (TextView) findViewById(R.id.id_changecard_gift_title);
            giftTitle.setVisibility(View.VISIBLE);
            giftText.addTextChangedListener(new AmountTextWatcher(giftText));
        }
        if (amount1.equals("") && amount2.equals("")) {
            ((TextView)findViewById(R.id.id_custom_name)).setText(vo.name);
        } else {
            ((TextView)findViewById(R.id.id_custom_name)).setText(vo.name+"("+ amount1 + amount2 +")");
        }
    }

    /**
     * 提成分配
     */
    private void querySalesCommissionTask(){
        // Loads the commission groups. For each group it inflates a group view, seeds it with one
        // empty staff row through setGroupLayout and starts queryStaffTask for that group's
        // positionType. mList is appended to, not replaced, so one call per screen keeps the
        // groups and their views in step.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type",1);
        String token = AppContext.getContext().getToken();
        final WaitDialog loading= DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_COMMISSION_INFO,params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<CommissionInfoVO>> token = new TypeToken<List<CommissionInfoVO>>(){};
                List<CommissionInfoVO> list = new Gson().fromJson(result,token.getType());
                // A null reply leaves mList as it was.
                if (list != null) mList.addAll(list);

                for (int i = 0; i < mList.size(); i++) {
                    CommissionInfoVO vo = mList.get(i);

                    View child = getLayoutInflater().inflate(R.layout.item_commission, null);
                    // setGroupLayout reads mList.get(i), so it must run after addAll and with the
                    // same index as this loop.
                    setGroupLayout(child,i);
                    groupLayout.addView(child);
                    // One staff query runs per group; two groups with the same positionType both
                    // refill the same shared list.
                    queryStaffTask(vo.positionType);
                }
            }

            @Override
            public void doFail(String result) {
                loading.dismiss();
            }

        });
    }

    /**
     * Turns one commission group into its view. It adds the first entry and its row at index 0 and
     * wires the add control to append further entries and rows. Each entry is added to vo.list
     * before setChildLayout runs, because setChildLayout looks the entry up by index.
     */
    private void setGroupLayout(View child, final int position) {
        final CommissionInfoVO vo = mList.get(position);
        View addLayout = child.findViewById(R.id.commission_add_layout);
        TextView addText = (TextView) child.findViewById(R.id.commission_add);
        final LinearLayout childLayout = (LinearLayout) child.findViewById(R.id.commission_child_layout);

        final CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
        // vo.list must be non-null here. This first entry belongs to the row whose delete button
        // setChildLayout hides.
        vo.list.add(staffVO);

        final View childChild = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
        setChildLayout(childLayout,childChild, position, 0, false);
        childLayout.addView(childChild);

        addText.setText("+添加" + getTypeName(vo.positionType));
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
                vo.list.add(staffVO);

                final View childChild = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
                // The delete button removes a row and its entry together, so the child count
                // before addView equals the index of the entry just appended. Example: entries [a,
                // c] with two rows; adding d gives index 2, and vo.list.get(2) is d.
                int index = childLayout.getChildCount();
                setChildLayout(childLayout, childChild, position, index, false);
                childLayout.addView(childChild);
            }
        });
    }

    /**
     * Binds one staff row to the entry at index in group position. Its delete, percent, amount,
     * bonus and name controls write straight into that entry. The entry is captured once, so later
     * index shifts caused by deletes do not change which entry a row edits.
     */
    private void setChildLayout(final LinearLayout childLayout, final View childChild, int position, final int index, boolean select) {
        final CommissionInfoVO commisVO = mList.get(position);
        final CommitStaffInfoVO staffVO = commisVO.list.get(index);
        staffVO.positionType = commisVO.positionType;
        View nameLayout = childChild.findViewById(R.id.commission_name_layout);
        View deleteView = childChild.findViewById(R.id.commission_delete);
        // The first row of a group has no delete button, so every group keeps at least one entry.
        if (index == 0) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childLayout.removeView(childChild);
                // Removes the first entry equal to this row's entry, so the list shrinks in step
                // with the row views.
                for (int i = 0; i < commisVO.list.size(); i++) {
                    if (staffVO.equals(commisVO.list.get(i))) {
                        commisVO.list.remove(i);
                        break;
                    }
                }
            }
        });

        final TextView typeText = (TextView) childChild.findViewById(R.id.commission_type);
        final TextView nameText = (TextView) childChild.findViewById(R.id.commission_name);
        final EditText percentText = (EditText) childChild.findViewById(R.id.commission_percent);
        final EditText commissionText = (EditText) childChild.findViewById(R.id.commission_commission);
        final LinearLayout itemLayout = (LinearLayout) childChild.findViewById(R.id.itemLayout);
        itemLayout.setVisibility(View.GONE);
        // These defaults are written before any watcher is attached, so they do not write into
        // staffVO.
        commissionText.setText("0");
        final EditText handText = (EditText) childChild.findViewById(R.id.commission_handwork);
        handText.setText("0");
        TextView handTitleText = (TextView) childChild.findViewById(R.id.commission_handwork_title);
        handTitleText.setText("额外奖励");

        String typeName = getTypeName(commisVO.positionType);
        typeText.setText(typeName);
        nameText.setHint("请选择"+typeName);

        // The fields are filled here, before the watchers are added, so restoring a row does not
        // let the percent watcher reset amount to 0.
        if (select) {   //有选择哪个人员   给这个人员赋值
            nameText.setText(staffVO.beautname);
            percentText.setText("" + staffVO.commission);
            commissionText.setText("" + staffVO.amount);
            handText.setText("" + staffVO.handwork);
        }

        percentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入提成比例
                String sxfStr = percentText.getText().toString();
                // Empty or unparsable text keeps the previous commission. Example: typing "12"
                // stores 12, and then clearing the field still leaves 12. Any change then zeroes
                // amount, and writing "0" into commissionText fires its watcher, which stores 0
                // again.
                if(!TextUtils.isEmpty(sxfStr)) {
                    try {
                        staffVO.commission = Double.valueOf(sxfStr);
                    } catch (NumberFormatException e) {
                    }
                }
                //设置    提成总额
                staffVO.amount = 0;
                commissionText.setText(String.valueOf(staffVO.amount));
            }
        });

        commissionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入提成金额
                String sxfStr = commissionText.getText().toString();
                // Empty or unparsable text keeps the previous amount, and the bonus field below
                // follows the same rule.
                if(!TextUtils.isEmpty(sxfStr)) {
                    try {
                        staffVO.amount = Double.valueOf(sxfStr);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });

        handText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入额外奖励
                String sxfStr = handText.getText().toString();
                if(!TextUtils.isEmpty(sxfStr)) {
                    try {
                        staffVO.handwork = Double.valueOf(sxfStr);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });


        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser offers the type's staff minus anyone already picked in this group,
                // including this row's own pick. Example: a type list with ids 1, 2 and 3, and
                // rows holding 2 and 0, leaves ids 1 and 3.
                final List<CommissionStaffInfoVO> list = new ArrayList<CommissionStaffInfoVO>();
                // The list is copied, so removals never touch the shared type list. If
                // queryStaffTask has not answered yet, the copy is empty and the dialog shows no
                // names.
                list.addAll(getTypeList(commisVO.positionType));
                // This loop variable hides the row's staffVO only inside the loop; the dialog
                // listener below refers to the row's own entry.
                for (CommitStaffInfoVO staffVO : commisVO.list) {
                    // Stops early once every candidate has been removed.
                    if (list.size() == 0) {
                        break;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (staffVO.beautid == list.get(i).beautid) {
                            list.remove(i);
                            break;
                        }
                    }
                }

                new AlertDialog.Builder(ChangeCardActivity.this)
                        .setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(ChangeCardActivity.this, list) {
                            @Override
                            public int getItemResource() {
                                return android.R.layout.simple_list_item_1;
                            }

                            @Override
                            public View getItemView(int position, View convertView, ViewHolder holder) {
                                CommissionStaffInfoVO vo = getItem(position);
                                TextView textView = (TextView) holder.getView(android.R.id.text1);
                                textView.setText(vo.beautname);
                                return convertView;
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a position in the filtered copy, not in the type list.
                                staffVO.beautid = list.get(which).beautid;
                                staffVO.beautname = list.get(which).beautname;
                                nameText.setText(staffVO.beautname);
                            }

                        })
                        .create().show();
            }
        });
    }

    /**
     * Maps positionType "0" to "4" to its shared staff list. Any other value yields null, and a
     * null positionType throws in the String switch.
     */
    private List<CommissionStaffInfoVO> getTypeList(String positionType) {
        switch (positionType) {
            case "0":
                return type0List;
            case "1":
                return type1List;
            case "2":
                return type2List;
            case "3":
                return type3List;
            case "4":
                return type4List;
        }
        return null;
    }

    /**
     * Uses the same keys as getTypeList and gives the label for the add control, the row title and
     * the name hint. Any other value gives null, which string concatenation prints as "null".
     */
    private String getTypeName(String positionType) {
        switch (positionType) {
            case "0":
                return "服务人员";
            case "1":
                return "销售顾问";
            case "2":
                return "店长";
            case "3":
                return "经理";
            case "4":
                return "主管";
        }
        return null;
    }

    /**
     * 根据type查询职员信息
     *
     * @param positionType (0：服务人员；1：销售顾问 2：店长 3：经理 4 主管)
     */
    private void queryStaffTask(final String positionType) {
        // 拼接参数
        Map<String, Object> params = new HashMap<String, Object>();
        // Each call shows its own wait dialog, so with several groups several dialogs may be open
        // at once until their replies arrive.
        params.put("positionType", positionType);
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_STAFF, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<CommissionStaffInfoVO>> token = new TypeToken<List<CommissionStaffInfoVO>>() {
                };
                // This local list shadows the field mList. The reply replaces the shared
                // per-type list's contents and is not stored in the commission groups.
                List<CommissionStaffInfoVO> mList = new Gson().fromJson(result, token.getType());
                List<CommissionStaffInfoVO> list = getTypeList(positionType);
                list.clear();
                list.addAll(mList);
            }

            @Override
            public void doFail(String e) {
                loading.dismiss();
            }
        });
    }


    /*
    * 查询客户的卡
    * */
    private void queryMyCardTask() {
        // Loads the customer's current cards into mycardList, replacing earlier contents so a
        // repeat call does not duplicate them, then refreshes the card list. A failure leaves the
        // list as it was.
        String token = AppContext.getContext().getToken();
        int url = BeauticianCommand.QUERYMYCARD;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);
        HttpClientBase.postAsyn(this, token, url, params, new HttpClientBase.ResultCallback(){
            @Override
            public void doSuccess(String result) {
                TypeToken<List<GoodsInfoVO>> token = new TypeToken<List<GoodsInfoVO>>(){};
                List<GoodsInfoVO> list = new Gson().fromJson(result,token.getType());
                mycardList.clear();
                // Status changes made by tapping are stored on these objects, so a reload discards
                // them.
                mycardList.addAll(list);
                mMyCardAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String e) {

            }
        });
    }

    /**
     * 银行
     */
    private void querChangeCardBankTask() {
        // Appends the bank accounts to bankList without refreshing any view. bankwindow reads
        // bankList each time it opens, so the chooser is empty until this reply arrives.
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback(){
            @Override
            public void doSuccess(String result) {
                TypeToken<List<BankVo>> token = new TypeToken<List<BankVo>>(){};
                List<BankVo> list = new Gson().fromJson(result,token.getType());
                bankList.addAll(list);
            }

            @Override
            public void doFail(String e) {

            }
        });
    }


    /**
     * Shows the customer's existing cards. Tapping a card switches its status between "S2402" and
     * "S2404", labelled 待转卡, and changeCardTask sends every card with its current status.
     */
    private class MyCardAdapter extends SimpleBaseAdapter<GoodsInfoVO> {

        public MyCardAdapter(Context context, List<GoodsInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_mycard;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            final View cardlayout = holder.getView(R.id.mycard_layout);
            final LinearLayout nametitle = (LinearLayout) holder.getView(R.id.card_goodsname_title);
            final TextView statusText = (TextView)holder.getView(R.id.card_status);
            TextView goodsmodeName = (TextView)holder.getView(R.id.card_goodsmode);
            TextView goodsname = (TextView)holder.getView(R.id.card_goodsname);
            TextView buyamount = (TextView)holder.getView(R.id.card_buyamount);
            TextView times = (TextView)holder.getView(R.id.card_times);
            TextView lefttimes = (TextView)holder.getView(R.id.card_lefttimes);

            // Cards in goodsmode "S2303" get one background and all others, including a null
            // goodsmode, get the other.
            if(vo.goodsmode != null && vo.goodsmode.equals("S2303")) {       //赠送
                cardlayout.setBackgroundResource(R.drawable.mycard_give_info);
                nametitle.setBackgroundColor(ContextCompat.getColor(this.context, R.color.file_brown));
            }else {     //购买
                cardlayout.setBackgroundResource(R.drawable.mycard_buy_info);
                nametitle.setBackgroundColor(ContextCompat.getColor(this.context, R.color.file_pink));
            }

            goodsname.setText((position + 1) + ". " + "[" + vo.goodstypename + "]" + vo.goodsname);
            goodsmodeName.setText(vo.goodsmodename);
            buyamount.setText(vo.disprice + "元");
            // A blank or "-99" count shows 不限; any other count is shown with 次, so "5" shows 5次.
            times.setText(((StringUtil.isBlank(vo.times) || vo.times.equals("-99")) ? "不限" : (vo.times + "次")));
            lefttimes.setText(((StringUtil.isBlank(vo.lefttimes) || vo.lefttimes.equals("-99")) ? "不限" : (vo.lefttimes + "次")));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any status other than "S2402" takes the else branch and becomes "S2402",
                    // with the background restored from goodsmode as in getItemView.
                    if(vo.status.equals("S2402")) {      //正常  转卡
                        cardlayout.setBackgroundResource(R.drawable.mycard_cancel_info);
                        nametitle.setBackgroundColor(ContextCompat.getColor(context,R.color.text_black_color));
                        vo.status = "S2404";

                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("待转卡");
                    }else{          //恢复正常
                        if(vo.goodsmode != null && vo.goodsmode.equals("S2303")) {       //赠送
                            cardlayout.setBackgroundResource(R.drawable.mycard_give_info);
                            nametitle.setBackgroundColor(ContextCompat.getColor(context, R.color.file_brown));
                        }else {     //购买
                            cardlayout.setBackgroundResource(R.drawable.mycard_buy_info);
                            nametitle.setBackgroundColor(ContextCompat.getColor(context, R.color.file_pink));
                        }
                        vo.status = "S2402";

                        statusText.setVisibility(View.GONE);
                        statusText.setText("");
                    }
                }
            });
            return convertView;
        }
    }

    /*
    * 转卡明细
    * */
    private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO> {

        /**
         * Adapter over goodsList, the new goods. Tapping a row opens GoodsDetailActivity with
         * request code 940, and onActivityResult merges its result back by detailid; a long press
         * offers deletion.
         */
        public MyAdapter(Context context, List<GoodsInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_salesgoods;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            RelativeLayout cardlayout = (RelativeLayout) holder.getView(R.id.card_layout);
            LinearLayout cardtitle = (LinearLayout) holder.getView(R.id.card_title);
            TextView goodsname = (TextView)holder.getView(R.id.card_goodsname);
            TextView buymode = (TextView) holder.getView(R.id.buymode);
            TextView buyamount = (TextView)holder.getView(R.id.card_buyamount);
            TextView times = (TextView)holder.getView(R.id.card_times);

            // Rows are numbered from 1, so position 0 shows "1. [type]name".
            goodsname.setText((position + 1) + ". " + "[" + vo.goodstypename + "]" + vo.goodsname);
            buymode.setText(vo.goodsmodename);
            buyamount.setText(String.valueOf(vo.price));
            times.setText(vo.times);

            if(vo.goodsmode != null && vo.goodsmode.equals("S2303")) {       //赠送
                cardlayout.setBackgroundColor(ChangeCardActivity.this.getResources().getColor(R.color.file_brown));
                cardtitle.setBackgroundColor(ChangeCardActivity.this.getResources().getColor(R.color.file_brown));
            }else {     //购买
                cardlayout.setBackgroundColor(ChangeCardActivity.this.getResources().getColor(R.color.file_pink));
                cardtitle.setBackgroundColor(ChangeCardActivity.this.getResources().getColor(R.color.file_pink));
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChangeCardActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods", vo);
                    intent.putExtra("dissourceList", (Serializable) dissourceList);
                    startActivityForResult(intent, 940);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(ChangeCardActivity.this).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // setSwingcard then rebuilds the fee lines and the total from
                                // goodsList.
                                remove(position);
                                mListView.invalidate();
                                setSwingcard(goodsList);
                            }
                        }
                    }).create().show();
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Shared watcher for the payment fields. onTextChanged trims the text through setAmountFormat,
     * and afterTextChanged recomputes totalText, so every edit, a trim included, refreshes the
     * total.
     */
    private class AmountTextWatcher implements TextWatcher {

        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setAmountFormat may call setText on this field, which runs this watcher again on the
            // shortened text.
            setAmountFormat(s, editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            setTotalText();
        }
    }

    /**
     * Sums the six payment fields, the gift field when it exists and the swingcard fee into
     * totalText; debt is left out. Example: cash 60, wx 20 and a fee of 5.5 show 85.5. Each field
     * goes through getEditTextToNumber, so blank fields count as zero.
     */
    private void setTotalText() {
        BigDecimal cashAmount = getEditTextToNumber(cashText.getText().toString());
        BigDecimal cardAmount = getEditTextToNumber(cardText.getText().toString());
        BigDecimal bankAmount = getEditTextToNumber(bankText.getText().toString());
        BigDecimal zfbAmount = getEditTextToNumber(zfbText.getText().toString());
        BigDecimal wxAmount = getEditTextToNumber(wxText.getText().toString());
        BigDecimal mtAmount = getEditTextToNumber(mtText.getText().toString());

        BigDecimal giftAmount = BigDecimal.ZERO;
        if (giftText != null) {
            giftAmount = getEditTextToNumber(giftText.getText().toString());
        }

        BigDecimal amount =cashAmount.add(cardAmount).add(bankAmount).add(zfbAmount).add(wxAmount).add(mtAmount).add(giftAmount).add(swingcard);
        // formalMoney adds no grouping separator, so changeCardTask can parse this text back with
        // new BigDecimal.
        totalText.setText(formalMoney(amount));
    }

    /**
     * Gives at most two fraction digits, drops trailing zeros and uses DecimalFormat's default
     * half-even rounding. Examples: 85.50 gives "85.5", 12 gives "12" and 12.345 gives "12.34".
     */
    public static String formalMoney(BigDecimal money) {
        return new DecimalFormat("#.##").format(money);
    }

    /**
     * Keeps at most two decimals, cuts text without a dot to eight characters, and tidies a
     * leading dot or zero. Examples: "12.345" becomes "12.34", "123456789" becomes "12345678", "."
     * becomes "0.", and "05" becomes "0" while "0.5" stays. Each setText re-enters the watcher,
     * and the rewritten text no longer meets the rule that changed it, so the recursion ends. s is
     * reassigned so the later checks see the rewritten text.
     */
    private void setAmountFormat(CharSequence s,EditText editText) {

        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        } else {
            if (s.length() > 8) {
                s = s.toString().subSequence(0, 8);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        // substring(0) is the whole trimmed text, so this matches only when the field holds just
        // "."; the caret is then placed after "0.".
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }
        // A leading zero may only be followed by a dot; any other second character reduces the
        // field to "0".
        if (s.toString().startsWith("0")&& s.toString().trim().length()>1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
            }
        }
    }


    /**
     * Blank text gives zero. Any other text is parsed by BigDecimal, which throws
     * NumberFormatException on text such as "-" that is not a number.
     */
    private BigDecimal getEditTextToNumber(String amount) {
        if(StringUtil.isBlank(amount)) {
            return BigDecimal.ZERO;
        } else {
            return new BigDecimal(amount);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view; the switch then handles this screen's ids and
        // ignores any others.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_custom_head:       //客户档案
                Intent intent = new Intent(this, CustomDetailActivity.class);
                intent.putExtra("custid", custid);
                startActivity(intent);
                break;
            case R.id.id_changecard_choose_layout:      //选择转卡明细
                Intent intent2 = new Intent();
                intent2.setClass(this, ChooseGoodsListActivity.class);
                // Request code 900 pairs with result code 910 in onActivityResult.
                startActivityForResult(intent2, 900);
                break;
            case R.id.id_bank:      //转卡银行卡
                bankwindow(bankName.getText().toString());
                break;
            case R.id.id_changecard_transtime:      //转卡日期
                transtimeChooseItem();
                break;
            case R.id.confirm_btn:     //转卡确认按钮
                changeCardTask();
                break;
        }
    }

    /*
    ***选择日期***
     */
    private void transtimeChooseItem() {
        // The picker opens on today's date each time, not on the last picked date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(ChangeCardActivity.this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1; the parts are not zero-padded.
                transtime = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                transtimeText.setText(transtime);
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request and result pairs. 900 with 910 appends newly picked goods to
        // goodsList, and 940 with 950 merges one edited item back by detailid. Any other pair, a
        // cancelled pick included, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 900 && resultCode == 910) {//选择转卡明细
            if (data.getSerializableExtra("goodsList") != null) {
                // Existing items are copied first, so new picks are appended after them; goodsList
                // is then refilled in place.
                List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
                if (goodsList != null && goodsList.size() > 0) {
                    list.addAll(goodsList);
                }
                List<GoodsInfoVO> goods = (List<GoodsInfoVO>) data.getSerializableExtra("goodsList");
                for (GoodsInfoVO v : goods) {
                    // A fresh detailid for each picked item is the key the 940 result uses to find
                    // it again, so the same goods picked twice stay two separate items.
                    v.detailid = UUID.randomUUID().toString();
                    v.discount = 10.00; //折扣默认为10
                    // Each item starts undiscounted, with discount 10 and disprice equal to price.
                    v.disprice = v.price;       //折后价默认=原价
                    // Goods of type "S2005" with no stockid default to "S2308" (预售), and all other
                    // goods default to "S2302"; v.goodstype must be non-null.
                    if (v.goodstype.equals("S2005") && v.stockid == null) {   //无门店库存时默认是预售
                        v.goodsmode = "S2308";
                        v.goodsmodename = "预售";
                    } else {
                        v.goodsmode = "S2302";
                    }

                    // A null, empty or "0" times becomes "1", so the division below never divides
                    // by zero.
                    if (v.times == null || v.times.equals("") || v.times.equals("0")) {
                        v.times = "1";
                    }
                    if (!v.times.equals("-99")) {
                        // Unit price is price divided by times, formatted through
                        // StringUtil.formalMoney and parsed back. "-99" keeps the full price.
                        // Example: price 90 and times "3" give 30. Integer.valueOf throws if times
                        // is not an integer.
                        v.unitprice = Double.valueOf(StringUtil.formalMoney(v.price / Integer.valueOf(v.times)));
                    } else {         //不限次数的时候
                        v.unitprice = v.price;
                    }

                    for (GoodsInfoVO vo : goodsList) {
                        if (vo.gid.equals(v.gid)) {
                            if (vo.goodstype.equals("S2004")) {
                            }
                        }
                    }
                    list.add(v);
                }
                goodsList.clear();
                goodsList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 940 && resultCode == 950) {
            if (data.getSerializableExtra("goods") != null) {
                GoodsInfoVO vo = (GoodsInfoVO) data.getSerializableExtra("goods");
                List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
                if (goodsList != null && goodsList.size() > 0) {
                    list.addAll(goodsList);
                }
                for (GoodsInfoVO v : list) {
                    // Only the fields listed below are copied onto the matching item, and every
                    // item with the same detailid is updated.
                    if (v.detailid.equals(vo.detailid)) {
                        v.unitprice = vo.unitprice;
                        v.price = vo.price;
                        v.times = vo.times;
                        v.goodsmodename = vo.goodsmodename;
                        v.goodsmode = vo.goodsmode;
                        v.dissourcename = vo.dissourcename;
                        v.dissource = vo.dissource;
                        v.remark = vo.remark;
                        v.swingcard = vo.swingcard;

                        v.serviceList = vo.serviceList;
                    }
                }
                goodsList.clear();
                goodsList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The edited item may carry a different fee, so the fee lines and the total are
                // rebuilt.
                setSwingcard(goodsList);
            }
        }

    }

    /**
     * Sums the fee of every item that has a dissource and builds one line per item. Example: fees
     * "2" and "3.5" give swingcard 5.5 and two lines. swingcard is reset to zero first, so an
     * empty list carries no fee.
     */
    private void setSwingcard(List<GoodsInfoVO> data) {
        String str = "";
        swingcard = BigDecimal.ZERO;
        if (data != null && data.size() > 0) {
            for (GoodsInfoVO v : data) {
                if (v.dissource != null && !v.dissource.equals("")) {
                    // Items without a dissource add neither a line nor a fee. v.swingcard must
                    // parse as a BigDecimal, or the constructor throws.
                    str += v.dissourcename + "扣:" + v.swingcard + " ; \n";
                    swingcard = swingcard.add(new BigDecimal(v.swingcard));
                }
            }
            if (!str.equals("")) {
                // Cuts at the last newline, which drops only the final newline; the last line
                // keeps its " ; " ending.
                str = str.substring(0, str.lastIndexOf("\n"));
            }
        }

        // setTotalText runs even when no fee applies, so a fee that has been cleared also drops
        // out of totalText.
        setTotalText();

        if (!str.equals("")) {
            findViewById(R.id.id_changecard_swingcard_line).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.id_changecard_swingcard_layout)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_changecard_swingcard)).setText(str);
        } else {
            findViewById(R.id.id_changecard_swingcard_line).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.id_changecard_swingcard_layout)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.id_changecard_swingcard)).setText("");
        }
    }

    /**
     * 转卡   任务
     */
    private void changeCardTask() {

        // The checks run in this order: no goods, payment mismatch, a group's commission over the
        // price, then no staff chosen. The first failure shows a toast and returns before any
        // request is sent.
        if (goodsList.size() == 0) {
            AppToast.show("请选择转卡明细!");
            return;
        }
        // The price is parsed from the label's text on each call, so it follows whatever the label
        // currently shows.
        if (totalpriceText.getText() != null && !totalpriceText.getText().equals("")) {
            totalprice = getEditTextToNumber(totalpriceText.getText().toString());
        }
        // realAmount is read back from totalText, so it already includes the swingcard fee and any
        // gift amount.
        BigDecimal realAmount = getEditTextToNumber(totalText.getText().toString());   //本次收款  合计
        BigDecimal cashAmount = getEditTextToNumber(cashText.getText().toString());
        BigDecimal bankAmount = getEditTextToNumber(bankText.getText().toString());
        BigDecimal zfbAmount = getEditTextToNumber(zfbText.getText().toString());
        BigDecimal wxAmount = getEditTextToNumber(wxText.getText().toString());
        BigDecimal mtAmount = getEditTextToNumber(mtText.getText().toString());
        BigDecimal cardAmount = getEditTextToNumber(cardText.getText().toString());
        BigDecimal debtAmount = getEditTextToNumber(debtText.getText().toString());
        BigDecimal giftAmount = BigDecimal.ZERO;
        if (giftText != null) {
            giftAmount = getEditTextToNumber(giftText.getText().toString());
        }

        // compareTo ignores scale, so 100 and 100.00 match. Example: price 100, total 80 and debt
        // 20 pass; debt 10 gives 90 and stops with a toast.
        if (realAmount.add(debtAmount).compareTo(totalprice) == 0) {
        } else {
            AppToast.show("收款金额有误!请核对");
            return;
        }

        // All eight payment entries are sent, including those with amount 0; the amounts become
        // doubles here.
        List<SalesModeInfoVO> modelist = new ArrayList<SalesModeInfoVO>();
        SalesModeInfoVO mode1 = new SalesModeInfoVO();
        mode1.amount = cashAmount.doubleValue();
        mode1.mode = "S1902";
        modelist.add(mode1);

        SalesModeInfoVO mode2 = new SalesModeInfoVO();
        mode2.amount = bankAmount.doubleValue();
        mode2.mode = "S1907";
        // bankid is attached to the bank entry only when a bank was picked in bankwindow.
        if (bankid != null && !bankid.equals("")) {
            mode2.bankid = bankid;
        }
        modelist.add(mode2);

        SalesModeInfoVO mode3 = new SalesModeInfoVO();
        mode3.amount = wxAmount.doubleValue();
        mode3.mode = "S1913";
        modelist.add(mode3);

        SalesModeInfoVO mode4 = new SalesModeInfoVO();
        mode4.amount = zfbAmount.doubleValue();
        mode4.mode = "S1914";
        modelist.add(mode4);

        SalesModeInfoVO mode5 = new SalesModeInfoVO();
        mode5.amount = mtAmount.doubleValue();
        mode5.mode = "S1915";
        modelist.add(mode5);

        SalesModeInfoVO mode6 = new SalesModeInfoVO();
        mode6.amount = cardAmount.doubleValue();
        mode6.mode = "S1903";
        modelist.add(mode6);

        SalesModeInfoVO mode7 = new SalesModeInfoVO();
        mode7.amount = debtAmount.doubleValue();
        mode7.mode = "S1906";
        modelist.add(mode7);

        SalesModeInfoVO mode8 = new SalesModeInfoVO();
        mode8.amount = giftAmount.doubleValue();
        mode8.mode = "S1910";
        modelist.add(mode8);

        boolean isShow = false;
        List<CommitStaffInfoVO> staffList = new ArrayList<>();
        // A row counts only once a staff member is picked in it (beautid not 0). Per group, the
        // commission values, which are the numbers typed in the percent field, are summed and
        // compared with the price. Example: with price 100, picks holding 60 and 50 sum to 110 and
        // stop the submit.
        for (CommissionInfoVO infoVO : mList) { //循环职位
            double total = 0;
            for (CommitStaffInfoVO staffVO : infoVO.list) { //循环职位下职员
                if (staffVO.beautid != 0) {     //有效
                    total += staffVO.commission;
                    staffList.add(staffVO);
                }
            }
            if (total > totalprice.doubleValue()) {     //业绩总额不能超过  合计金额
                AppToast.show("业绩金额不能超过合计金额");
                isShow = true;
                break;
            }
        }

        if (isShow) {
            return;
        }

        // At least one picked staff member is required across all groups.
        if (staffList.size() == 0) {
            AppToast.show("至少选择一名员工");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();//传入服务器参数
        params.put("custid", custid);
        params.put("transtime", transtime);
        // Both card lists are sent as the same lists the adapters show, and each existing card
        // carries the status set by tapping.
        params.put("disuseCardList", mycardList);
        params.put("newCardList", goodsList);
        params.put("modeList", modelist);
        params.put("commissionList", staffList);

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.CHANGECARD, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                AppToast.show("转卡成功!");
                // The screen closes only on success; on failure only the dialog is dismissed, and
                // all input stays for another try.
                finish();
            }

            @Override
            public void doFail(String e) {
                loading.dismiss();
            }
        });
    }

    /**
     * Opens a chooser of bank accounts labelled name(accountno). Picking one stores its bankid and
     * writes the same label into bankName.
     */
    private void bankwindow(final String content) {

        // Works on a copy, so bankList itself is never changed. At most the first bank whose label
        // equals content is hidden.
        final List<BankVo> currentList = new ArrayList<BankVo>();
        currentList.addAll(bankList);
        for(int i = 0; i < currentList.size(); i++){
            BankVo vo = currentList.get(i);
            // The label built here must match bankName's text character for character for the
            // current bank to be left out.
            if((vo.getName() + "(" + vo.getAccountno() + ")").equals(content)){
                currentList.remove(i);
                break;
            }
        }
        new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<BankVo>(this, currentList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        BankVo vo = getItem(position);
                        TextView textView = (TextView) holder.getView(android.R.id.text1);
                        textView.setText(vo.getName() + "(" + vo.getAccountno() + ")");
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in currentList, the filtered copy, so the bank is
                        // read from there and not from bankList.
                        bankid = currentList.get(which).getBankid();
                        bankName.setText(currentList.get(which).getName() + "(" + currentList.get(which).getAccountno() + ")");
                    }
                })
                .create().show();
    }

}
