/*
 * Records one consumption of a card service: it shows the service, lets the user set the number of
 * uses, a transaction date, a unit price, a head count and points, and assigns staff to each
 * position with computed performance, commission and handwork amounts. init reads the service,
 * card and any earlier entry from the Intent, then starts a chain of requests: handwork rates
 * first, then commission rules (run whether or not the rates arrived), and then one staff-list
 * request per rule. Each rule becomes a group view, and each staff row in it edits a
 * CommitStaffInfoVO held in that rule's list inside mList, which is the state the confirm step
 * walks. Confirming collects every row with a nonzero beautid and hands the result back to the
 * calling screen with result code 606.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CardServiceInfoVO;
import com.obdebex.vo.usecard.CommissionInfoVO;
import com.obdebex.vo.usecard.CommissionStaffInfoVO;
import com.obdebex.vo.usecard.CommitStaffInfoVO;
import com.obdebex.vo.usecard.CommitUseCardInfoVO;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耗卡
 */
public class CommissionActivity extends BaseActivity {

    private TextView uestimeText;
    /**
     * Transaction date handed back on confirm. It starts as the "transtime" extra, so it stays
     * null or empty when that extra is missing even though the label then shows today; the date
     * picker later replaces it.
     */
    private String transtime;
    private TextView transtimeText;
    private EditText peoplenumText;
    private EditText giftpointsText;
    /**
     * detailid and goodsname are copied from vo in init and only passed through unchanged into the
     * committed object.
     */
    private String detailid;
    private String goodsname;
    /**
     * Earlier submission for this service, read only when vo.hadUse is true; it prefills the
     * quantity, head count, points and the staff rows in setGroupLayout.
     */
    private CommitUseCardInfoVO cardInfo = null;
    private EditText priceText;
    /**
     * Service being consumed. AmountTextWatcher overwrites its price field as the user types, so
     * later amount calculations read the edited price rather than the original one.
     */
    private CardServiceInfoVO vo;
    /**
     * Card details; its goodsmode decides whether amounts come from the commission rule or from
     * the handwork rates of type "1".
     */
    private CardDetailInfoVO cardVo;
    /**
     * Logged-in user, read once in init; its type and position decide whether a new row is
     * prefilled with the user's own name and id.
     */
    private UserInfoVO userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commission;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // userInfo must be set before the network callbacks build rows, because setChildLayout
        // reads its type and beautid.
        userInfo = AppContext.getContext().getUserVO();
        this.findViewById(R.id.navBack).setOnClickListener(this);
        this.findViewById(R.id.id_commission_uestimes_layout).setOnClickListener(this);
        this.findViewById(R.id.id_commission_transtime_layout).setOnClickListener(this);
        this.findViewById(R.id.id_commission_confirm).setOnClickListener(this);
        // The caller may override the header title; a null or empty extra falls back to the
        // default title.
        String name = getIntent().getStringExtra("name");
        if (name != null && !name.equals("")) {
            ((TextView) findViewById(R.id.head_title)).setText(name);
        } else {
            ((TextView) findViewById(R.id.head_title)).setText("耗卡");
        }
        uestimeText = (TextView) findViewById(R.id.id_commission_uestimes);
        peoplenumText = (EditText) findViewById(R.id.id_commission_peoplenum);
        giftpointsText = (EditText) findViewById(R.id.id_commission_points);
        transtimeText = (TextView) findViewById(R.id.id_commission_transtime);
        // vo is dereferenced below without a null check, so callers must always send the "vo"
        // extra; cardVo is read later when rows compute amounts.
        vo = (CardServiceInfoVO) getIntent().getSerializableExtra("vo");
        cardVo = (CardDetailInfoVO) getIntent().getSerializableExtra("cardvo");
        transtime = getIntent().getStringExtra("transtime");
        // A non-empty extra is shown as is; otherwise the label shows today's date with zero
        // padding, while the transtime field itself is left unchanged.
        if (transtime != null && !transtime.equals("")) {
            transtimeText.setText(transtime);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            String now = df.format(new Date(System.currentTimeMillis()));
            transtimeText.setText(now);
        }
        detailid = vo.detailid;
        goodsname = vo.goodsname;
        // When editing an earlier entry, the previous quantity, head count and points are
        // restored. A head count of 0 leaves the field empty so its hint stays visible. A new
        // entry starts from the service's default consume points.
        if (vo.hadUse) {
            cardInfo = (CommitUseCardInfoVO) getIntent().getSerializableExtra("cardInfo");
            usetimes = cardInfo.quantity;
            if (cardInfo.peoplenum != 0) {
                peoplenumText.setText(cardInfo.peoplenum + "");
            }
            giftpointsText.setText(cardInfo.points + "");
        } else {
            giftpointsText.setText(vo.consumepoints + "");
        }
        // serviceid is the key sent by both the handwork query and the commission-rule query.
        serviceid = vo.serviceid;
        ((TextView) findViewById(R.id.id_commission_servicename)).setText(vo.servicename);
        priceText = (EditText) findViewById(R.id.id_commission_price);
        // The text is set before the watcher is attached, so the initial value is neither
        // reformatted nor parsed back into vo.price.
        priceText.setText(String.valueOf(vo.price));
        priceText.addTextChangedListener(new AmountTextWatcher(priceText));
        // Label for the total uses: a blank value or "-99" shows "不限", "0" shows "抵扣总次数", and any
        // other value is shown with "次", for example "5" becomes "5次".
        String servicetimes = "";
        if (!StringUtil.isBlank(vo.servicetimes) && !vo.servicetimes.equals("-99")) {
            if (vo.servicetimes.equals("0")) {
                servicetimes = "抵扣总次数";
            } else {
                servicetimes = vo.servicetimes + "次";
            }
        } else {
            servicetimes = "不限";
        }
        ((TextView) findViewById(R.id.id_commission_servicetimes)).setText(servicetimes);
        String servicelefttimes = "";
        // A known remaining count turns on hadLefttimes, and the label is filled later by
        // setUsedtimes. When editing, the earlier quantity is added back so it is not counted
        // twice: a count of 3 with a saved quantity of 2 gives lefttimes 5. Unknown counts show
        // "不限".
        if (!StringUtil.isBlank(vo.servicelefttimes) && !vo.servicelefttimes.equals("-99")) {
            servicelefttimes = vo.servicelefttimes + "次";
            hadLefttimes = true;
            if (vo.hadUse) {
                lefttimes = vo.servicelefttimesCount + usetimes;
            } else {
                lefttimes = vo.servicelefttimesCount;
            }
        } else {
            ((TextView) findViewById(R.id.id_commission_servicelefttimes)).setText("不限");
        }
        // groupLayout must be bound before the requests start, because queryUseCardTask's success
        // callback adds group views to it.
        groupLayout = (LinearLayout) findViewById(R.id.id_commission_layout);
        // Shows the initial use count (1, or the restored quantity) and the remaining count before
        // any network data arrives.
        setUsedtimes();
        // Starts the request chain; the handwork rates are fetched first so that rows built later
        // can compute handwork amounts.
        queryHandworkListTask();
    }

    /**
     * Keeps at most two digits after the point, for example "12.345" becomes "12.34", and without
     * a point caps the text at 8 characters, so "123456789" becomes "12345678". Each setText here
     * runs the watcher again with the shortened text, and the cursor is moved to the end.
     */
    private void setAmountFormat(CharSequence s, EditText editText) {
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

        // 判断第一个字符如果是"."，则自动在前面补齐0
        if (s.toString().trim().substring(0).equals(".")) {
            // This only matches when the whole trimmed text is a single dot, because substring(0)
            // is the full string; "." becomes "0." with the cursor after the dot.
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        // 如果"0"起头，后面接着不是"."的话，则清除错误的"0"
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                && !s.toString().substring(1, 2).equals(".")) {
            // A leading zero followed by anything but a dot is cut back to the zero alone, so "05"
            // becomes "0"; returning here stops further checks on the old text.
            editText.setText(s.subSequence(0, 1));
            editText.setSelection(1);
            return;
        }

    }

    /**
     * Formats the price field while it changes, then parses the result into vo.price so that later
     * commission calculations use the edited price.
     */
    private class AmountTextWatcher implements TextWatcher {

        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setAmountFormat(s, editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text leaves vo.price at its last value. Text that does not parse resets both
            // the field and vo.price to 0.0, and that setText runs this watcher again with a
            // parsable value.
            String priceString = priceText.getText().toString();
            if (!TextUtils.isEmpty(priceString)) {
                try {
                    vo.price = Double.valueOf(priceString);
                } catch (NumberFormatException e) {
                    vo.price = Double.valueOf("0.0");
                    priceText.setText("0.0");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so that the base activity can handle its own views; only the
        // four ids registered in init are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                this.finish();
                break;
            case R.id.id_commission_uestimes_layout:
                showUsedtimes();
                break;
            case R.id.id_commission_transtime_layout:
                transtimeChooseItem();
                break;
            case R.id.id_commission_confirm:
                confirmUseCard();
                break;
        }
    }

    /**
     * The picker always opens on today's date, not on the date already chosen. The month from the
     * picker is zero-based, so 1 is added, and the parts are joined without zero padding, unlike
     * the yyyy-MM-dd default shown at start.
     */
    private void transtimeChooseItem() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                transtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                transtimeText.setText(transtime);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Only rows with a chosen employee are kept, since a blank row keeps the default beautid of 0.
     * The price and staff checks run after collection, and either one aborts without closing the
     * screen.
     */
    private void confirmUseCard() {
        CommitUseCardInfoVO commitVO = new CommitUseCardInfoVO();
        commitVO.list = new ArrayList<>();
        for (CommissionInfoVO commissionVO : mList) {
            for (CommitStaffInfoVO commitStaffVO : commissionVO.list) {
                if (commitStaffVO.beautid != 0) {
                    commitVO.list.add(commitStaffVO);
                }
            }
        }
        if (priceText.getText().toString().equals("")) {
            AppToast.show("请输入耗卡单价!");
            return;
        }
        if (commitVO.list.size() == 0) {
            AppToast.show("至少选择一名员工");
            return;
        }
        // Copies the service identity and the screen values into the result. The price is sent as
        // the raw field text, and quantity is the current usetimes.
        commitVO.goodsname = goodsname;
        commitVO.detailid = detailid;
        commitVO.serviceid = vo.serviceid;
        commitVO.servicename = vo.servicename;
        commitVO.price = priceText.getText().toString();
        commitVO.quantity = usetimes;
        // An empty head-count or points field leaves the value object's default; non-empty text is
        // parsed as an integer.
        if (!peoplenumText.getText().toString().equals(""))
            commitVO.peoplenum = Integer.parseInt(peoplenumText.getText().toString());
        if (!giftpointsText.getText().toString().equals(""))
            commitVO.points = Integer.parseInt(giftpointsText.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("commitVO", commitVO);
        intent.putExtra("transtime", transtime);
        intent.putExtra("hadUse", vo.hadUse);
        // Returns code 606 with the committed object, the date and the hadUse flag, then closes
        // the screen.
        this.setResult(606, intent);
        CommissionActivity.this.finish();
    }

    /**
     * hadLefttimes is true only when the service reports a concrete remaining count. lefttimes is
     * the upper bound for the picker, and usetimes starts at 1 unless restored from an earlier
     * entry.
     */
    private boolean hadLefttimes = false;
    private int lefttimes = 0;
    private int usetimes = 1;

    /**
     * The picker allows 1 to 100 uses when the remaining count is blank or contains "-" (as "-99"
     * does); otherwise its maximum is lefttimes. Confirming updates usetimes and the labels, but
     * rows already filled keep their amounts, and only later calculations read the new count.
     */
    private void showUsedtimes() {
        final NumberPicker valuePicker = new NumberPicker(this);
        valuePicker.setMinValue(1);
        if (StringUtil.isBlank(vo.servicelefttimes) || vo.servicelefttimes.indexOf("-") != -1) {
            valuePicker.setMaxValue(100);
        } else {
            valuePicker.setMaxValue(Integer.valueOf(lefttimes));
        }
        valuePicker.setValue(usetimes);
        new AlertDialog.Builder(this).setView(valuePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usetimes = valuePicker.getValue();
                        setUsedtimes();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * When servicetimes is "0", the remaining label is lefttimes minus usetimes, so lefttimes 5
     * and 2 uses show "3次". Otherwise it parses servicelefttimes directly, so "4" with 1 use shows
     * "3次", and the add-back for edited entries is not applied.
     */
    private void setUsedtimes() {
        uestimeText.setText(usetimes + "次");
        if (hadLefttimes) {
            if (vo.servicetimes.equals("0")) {
                ((TextView) findViewById(R.id.id_commission_servicelefttimes)).setText((lefttimes - usetimes) + "次");
            } else {
                ((TextView) findViewById(R.id.id_commission_servicelefttimes)).setText((Integer.valueOf(vo.servicelefttimes) - usetimes) + "次");
            }
        }
    }

    /**
     * Commission rules, one per position, appended by queryUseCardTask. Each rule's list holds
     * that group's staff rows in the same order as its child views, and confirmUseCard reads it.
     */
    private List<CommissionInfoVO> mList = new ArrayList<>();
    /**
     * Handwork rates by position; it stays empty when the request fails or returns null.
     */
    private List<CommissionInfoVO> handworkList = new ArrayList<>();
    private LinearLayout groupLayout;
    /**
     * Staff available per position code "0" to "4", each replaced by queryStaffTask and read
     * through getTypeList when a row's picker opens.
     */
    private List<CommissionStaffInfoVO> type0List = new ArrayList<>();// 服务人员
    private List<CommissionStaffInfoVO> type1List = new ArrayList<>();// 销售顾问
    private List<CommissionStaffInfoVO> type2List = new ArrayList<>();// 店长
    private List<CommissionStaffInfoVO> type3List = new ArrayList<>();// 经理
    private List<CommissionStaffInfoVO> type4List = new ArrayList<>();// 主管
    private String serviceid;

    /**
     * The failure and success paths both continue to queryUseCardTask, so rows are only built
     * after handworkList holds either the fetched rates or an empty list.
     */
    private void queryHandworkListTask() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("serviceid", serviceid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_HANDWORK_INFO, param, new HttpClientBase.ResultCallback() {
            @Override
            public void doFail(String errorMsg) {
                queryUseCardTask();
            }

            @Override
            public void doSuccess(String string) {
                Type types = new TypeToken<List<CommissionInfoVO>>() {
                }.getType();
                List<CommissionInfoVO> list = new Gson().fromJson(string, types);
                if (list != null) {
                    handworkList = list;
                }
                queryUseCardTask();
            }
        });
    }

    /**
     * Shows a wait dialog that cannot be dismissed by touching outside, and closes it on either
     * outcome. On success, each rule gets an item_commission view added to groupLayout, and a
     * separate staff request is started for that rule's position.
     */
    private void queryUseCardTask() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("serviceid", serviceid);
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_INFO, body, new HttpClientBase.ResultCallback() {
            @Override
            public void doFail(String errorMsg) {
                loading.dismiss();
            }

            @Override
            public void doSuccess(String string) {
                loading.dismiss();
                Type types = new TypeToken<List<CommissionInfoVO>>() {
                }.getType();
                List<CommissionInfoVO> list = new Gson().fromJson(string, types);
                // A null parse result adds nothing, so no groups are built and confirming will
                // then report that no employee was chosen.
                if (list != null) mList.addAll(list);
                for (int i = 0; i < mList.size(); i++) {
                    final CommissionInfoVO commissionVO = mList.get(i);
                    View layout = getLayoutInflater().inflate(R.layout.item_commission, null);
                    setGroupLayout(layout, i);
                    groupLayout.addView(layout);
                    queryStaffTask(commissionVO.positionType);
                }
            }
        });
    }

    /**
     * One-shot flag shared by every row: a staff pick sets it so that the next percent change
     * skips recalculation, and the percent watcher always clears it.
     */
    private boolean isChoosed = false;

    /**
     * Fills one group view for the rule at pos. When editing, the earlier staff rows with the same
     * position are appended to the rule's list and redrawn as saved rows. With none, one blank row
     * is added and marked onlyOne so it gets computed amounts and possible auto-fill.
     */
    private void setGroupLayout(View layout, final int pos) {
        final CommissionInfoVO commissionVO = mList.get(pos);
        View addLayout = layout.findViewById(R.id.commission_add_layout);
        TextView addText = (TextView) layout.findViewById(R.id.commission_add);
        final LinearLayout childLayout = (LinearLayout) layout.findViewById(R.id.commission_child_layout);
        int count = 0;
        if (vo.hadUse) {
            for (CommitStaffInfoVO staffVO : cardInfo.list) {
                if (staffVO.positionType.equals(commissionVO.positionType)) {
                    count++;
                    commissionVO.list.add(staffVO);
                }
            }
        }
        if (count == 0) {
            CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
            commissionVO.list.add(staffVO);
            View child = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
            setChildLayout(childLayout, child, pos, 0, false, true);
            childLayout.addView(child);
        } else {
            for (int i = 0; i < count; i++) {
                View child = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
                setChildLayout(childLayout, child, pos, i, true, false);
                childLayout.addView(child);
            }
        }
        addText.setText("+添加" + getTypeName(commissionVO.positionType));
        // Adds a blank row. The index passed is the child count before addView; because deletes
        // remove both the view and its list entry, that count equals the position of the staff
        // object just appended.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommitStaffInfoVO staffVO = new CommitStaffInfoVO();
                commissionVO.list.add(staffVO);
                View child = getLayoutInflater().inflate(R.layout.item_commission_staff, null);
                int childIndex = childLayout.getChildCount();
                setChildLayout(childLayout, child, pos, childIndex, false, false);
                childLayout.addView(child);
            }
        });
    }

    /**
     * Binds one row view to the staff object at childIndex in the rule's list and stamps it with
     * the rule's position. hadUseCard shows saved values, and onlyOne computes the starting
     * amounts for a new group's first row.
     */
    private void setChildLayout(final LinearLayout childLayout, final View child, final int pos, int childIndex, boolean hadUseCard, boolean onlyOne) {
        final CommissionInfoVO commissionVO = mList.get(pos);
        final CommitStaffInfoVO staffVO = commissionVO.list.get(childIndex);
        staffVO.positionType = commissionVO.positionType;
        View chooseLayout = child.findViewById(R.id.commission_name_layout);
        View deleteView = child.findViewById(R.id.commission_delete);
        // The first row of each group has no delete button, so a group always keeps at least one
        // row view.
        if (childIndex == 0) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the view and the first list entry equal to this row's object, which
                // keeps list positions aligned with the child views for later adds.
                childLayout.removeView(child);
                for (int j = 0; j < commissionVO.list.size(); j++) {
                    if (staffVO.equals(commissionVO.list.get(j))) {
                        commissionVO.list.remove(j);
                        break;
                    }
                }
            }
        });
        TextView type = (TextView) child.findViewById(R.id.commission_type);
        final TextView name = (TextView) child.findViewById(R.id.commission_name);
        final EditText percent = (EditText) child.findViewById(R.id.commission_percent);
        final EditText commission = (EditText) child.findViewById(R.id.commission_commission);
        final EditText handwork = (EditText) child.findViewById(R.id.commission_handwork);
        final EditText itemcount = (EditText) child.findViewById(R.id.commission_handwork_itemcount);
        // A rule with edit "1" makes all four amount fields read-only, although their watchers
        // stay attached and programmatic setText still updates them.
        if (commissionVO.edit != null && commissionVO.edit.equals("1")) {
            percent.setFocusableInTouchMode(false);
            percent.setFocusable(false);
            percent.setKeyListener(null);
            commission.setFocusableInTouchMode(false);
            commission.setFocusable(false);
            commission.setKeyListener(null);
            handwork.setFocusableInTouchMode(false);
            handwork.setFocusable(false);
            handwork.setKeyListener(null);
            itemcount.setFocusableInTouchMode(false);
            itemcount.setFocusable(false);
            itemcount.setKeyListener(null);
        }
        String typeName = getTypeName(commissionVO.positionType);
        type.setText(typeName);
        name.setHint("请选择" + typeName);
        ((TextView) child.findViewById(R.id.commission_percent_title)).setText("耗卡业绩");
        ((TextView) child.findViewById(R.id.commission_commission_title)).setText("耗卡提成");

        if (hadUseCard) {
            name.setText(staffVO.beautname);
            percent.setText(staffVO.commission + "");
            commission.setText(staffVO.amount + "");
            handwork.setText(staffVO.handwork + "");
            itemcount.setText(staffVO.itemcount + "");
        } else {
            // Performance amount: except for goodsmode S2303, rule type "0" is a percentage of the
            // price (price 200 with 10 gives 20.00) and type "1" is a fixed sum per use (15 with 2
            // uses gives 30.00). For S2303 it stays 0.
            if (onlyOne) {
                double amount = 0;
                double handworkAmount = 0;
                double price = vo.price;
                if (!cardVo.goodsmode.equals("S2303")) {
                    if (commissionVO.type.equals("0")) {
                        amount = price * (commissionVO.commission / 100.0);
                    } else if (commissionVO.type.equals("1")) {
                        amount = commissionVO.commission * usetimes;
                    }
                }
                // The handwork rate is the first entry for the same position whose type is "1" for
                // S2303 cards, or "0" otherwise, multiplied by the use count, so 8 with 2 uses
                // gives 16.00. With no match it stays 0.
                for (CommissionInfoVO handworkVO : handworkList) {
                    if (commissionVO.positionType.equals(handworkVO.positionType)) {
                        if (cardVo != null && cardVo.goodsmode.equals("S2303")) {
                            if (!handworkVO.type.equals("1")) {
                                continue;
                            }
                            handworkAmount = handworkVO.commission * usetimes;
                        } else {
                            if (!handworkVO.type.equals("0")) {
                                continue;
                            }
                            handworkAmount = handworkVO.commission * usetimes;
                        }
                        break;
                    }
                }
                // Both amounts are rounded half-up to two decimals before storing, so 12.345
                // becomes 12.35 unless the binary double falls just below the half.
                BigDecimal amountB = new BigDecimal(amount);
                BigDecimal handworkB = new BigDecimal(handworkAmount);
                staffVO.amount = amountB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                staffVO.handwork = handworkB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // A user of type S1207 is put into the service-staff row (position "0") and S1206
                // into the sales row (position "1"), with the price as performance and an item
                // count of 1. These setText calls run before any watcher is attached, so they do
                // not recalculate.
                if (userInfo.type.equals("S1207") && commissionVO.positionType.equals("0")) {
                    name.setText(userInfo.beautname);
                    staffVO.beautname = userInfo.beautname;
                    staffVO.beautid = Integer.valueOf(userInfo.beautid);
                    staffVO.commission = vo.price;
                    staffVO.itemcount = 1;
                    percent.setText(vo.price + "");
                    commission.setText(staffVO.amount + "");
                    handwork.setText(staffVO.handwork + "");
                    itemcount.setText(1 + "");
                } else if (userInfo.type.equals("S1206") && commissionVO.positionType.equals("1")) {
                    staffVO.beautname = userInfo.beautname;
                    staffVO.beautid = Integer.valueOf(userInfo.beautid);
                    staffVO.commission = vo.price;
                    staffVO.itemcount = 1;
                    name.setText(userInfo.beautname);
                    percent.setText(vo.price + "");
                    commission.setText(staffVO.amount + "");
                    handwork.setText(staffVO.handwork + "");
                    itemcount.setText(1 + "");
                }
            }
        }
        // Parses the performance field into the staff object and, unless a pick just happened,
        // recalculates. Here the typed value takes the price's place for type "0" rules, so typing
        // 300 with a rule of 10 gives 30.00, while type "1" rules ignore it.
        percent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String commitString = percent.getText().toString();
                if (!TextUtils.isEmpty(commitString)) {
                    try {
                        staffVO.commission = Double.valueOf(commitString);
                    } catch (NumberFormatException e) {
                        staffVO.commission = Double.valueOf("0.0");
                        percent.setText("0.0");
                    }
                }
                if (!isChoosed) {
                    double amount = 0;
                    double handworkAmount = 0;
                    double price = staffVO.commission;
                    if (!cardVo.goodsmode.equals("S2303")) {
                        if (commissionVO.type.equals("0")) {
                            amount = price * (commissionVO.commission / 100.0);
                        } else if (commissionVO.type.equals("1")) {
                            amount = commissionVO.commission * usetimes;
                        }
                    }
                    for (CommissionInfoVO handworkVO : handworkList) {
                        if (commissionVO.positionType.equals(handworkVO.positionType)) {
                            if (cardVo.goodsmode.equals("S2303")) {
                                if (!handworkVO.type.equals("1")) {
                                    continue;
                                }
                                handworkAmount = handworkVO.commission * usetimes;
                            } else {
                                if (!handworkVO.type.equals("0")) {
                                    continue;
                                }
                                handworkAmount = handworkVO.commission * usetimes;
                            }
                            break;
                        }
                    }
                    BigDecimal amountB = new BigDecimal(amount);
                    BigDecimal handworkB = new BigDecimal(handworkAmount);
                    staffVO.amount = amountB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    staffVO.handwork = handworkB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // These setText calls run the other three watchers, which parse the same
                    // values back into the staff object.
                    commission.setText(staffVO.amount + "");
                    handwork.setText(staffVO.handwork + "");
                    itemcount.setText(staffVO.itemcount + "");
                }
                isChoosed = false;
            }
        });

        // Lets the user override the computed commission amount; empty text keeps the last value
        // and unparseable text resets it to 0.0.
        commission.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String commitString = commission.getText().toString();
                if (!TextUtils.isEmpty(commitString)) {
                    try {
                        staffVO.amount = Double.valueOf(commitString);
                    } catch (NumberFormatException e) {
                        staffVO.amount = Double.valueOf("0.0");
                        commission.setText("0.0");
                    }
                }
            }
        });

        // Item count is parsed as a float, so fractional counts such as 0.5 are kept.
        itemcount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String commitString = itemcount.getText().toString();
                if (!TextUtils.isEmpty(commitString)) {
                    try {
                        staffVO.itemcount = Float.parseFloat(commitString);
                    } catch (NumberFormatException e) {
                        staffVO.itemcount = Float.parseFloat("0.0");
                        itemcount.setText("0.0");
                    }
                }
            }
        });

        // Manual override of the handwork amount, with the same empty and unparseable handling as
        // the other fields.
        handwork.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String commitString = handwork.getText().toString();
                if (!TextUtils.isEmpty(commitString)) {
                    try {
                        staffVO.handwork = Double.valueOf(commitString);
                    } catch (NumberFormatException e) {
                        staffVO.handwork = Double.valueOf("0.0");
                        handwork.setText("0.0");
                    }
                }
            }
        });
        // Offers the staff of this position minus anyone already picked in the group, this row's
        // own pick included, removing one match per picked id. The list is empty until this
        // position's staff request has returned.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<CommissionStaffInfoVO> list = new ArrayList<>();
                list.addAll(getTypeList(commissionVO.positionType));
                for (CommitStaffInfoVO commitVo : commissionVO.list) {
                    if (list.size() == 0) {
                        break;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (commitVo.beautid == list.get(i).beautid) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                new AlertDialog.Builder(CommissionActivity.this).setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(CommissionActivity.this, list) {

                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, SimpleBaseAdapter<CommissionStaffInfoVO>.ViewHolder holder) {
                        CommissionStaffInfoVO vo = getItem(position);
                        ((TextView) holder.getView(android.R.id.text1)).setText(vo.beautname);
                        return convertView;
                    }

                }, new DialogInterface.OnClickListener() {

                    // After a pick, the amounts are recalculated from the screen price rather than
                    // from the typed performance. Performance becomes price times uses, so 88.5
                    // with 2 uses gives 177.00, and the item count becomes the use count.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        staffVO.beautid = list.get(which).beautid;
                        staffVO.beautname = list.get(which).beautname;
                        name.setText(staffVO.beautname);
                        double handworkAmount = 0;
                        double amount = 0;
                        double price = CommissionActivity.this.vo.price;
                        if (!cardVo.goodsmode.equals("S2303")) {
                            if (commissionVO.type.equals("0")) {
                                amount = price * (commissionVO.commission / 100.0);
                            } else if (commissionVO.type.equals("1")) {
                                amount = commissionVO.commission * usetimes;
                            }
                        }
                        for (CommissionInfoVO handworkVO : handworkList) {
                            if (commissionVO.positionType.equals(handworkVO.positionType)) {
                                if (cardVo.goodsmode.equals("S2303")) {
                                    if (!handworkVO.type.equals("1")) {
                                        continue;
                                    }
                                    handworkAmount = handworkVO.commission * usetimes;
                                } else {
                                    if (!handworkVO.type.equals("0")) {
                                        continue;
                                    }
                                    handworkAmount = handworkVO.commission * usetimes;
                                }
                                break;
                            }
                        }
                        BigDecimal commissionB = new BigDecimal(CommissionActivity.this.vo.price * usetimes);
                        staffVO.commission = commissionB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        BigDecimal amountB = new BigDecimal(amount);
                        staffVO.amount = amountB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        BigDecimal handworkB = new BigDecimal(handworkAmount);
                        staffVO.handwork = handworkB.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        staffVO.itemcount = usetimes;
                        // isChoosed is set before percent, so its watcher skips the recalculation
                        // and resets the flag; the lines below then set the chosen amounts.
                        isChoosed = true;
                        percent.setText(staffVO.commission + "");
                        commission.setText(staffVO.amount + "");
                        handwork.setText(staffVO.handwork + "");
                        itemcount.setText(staffVO.itemcount + "");
                    }
                }).create().show();
            }
        };
        chooseLayout.setOnClickListener(listener);
    }

    /**
     * Each position has its own request and wait dialog. Success replaces that position's cached
     * staff list in place, while failure leaves the previous contents.
     */
    private void queryStaffTask(final String positionType) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("positionType", positionType);
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_STAFF, body, new HttpClientBase.ResultCallback() {
            @Override
            public void doFail(String errorMsg) {
                loading.dismiss();
            }

            @Override
            public void doSuccess(String string) {
                loading.dismiss();
                Type types = new TypeToken<List<CommissionStaffInfoVO>>() {
                }.getType();
                final List<CommissionStaffInfoVO> list = new Gson().fromJson(string, types);
                List<CommissionStaffInfoVO> typeList = getTypeList(positionType);
                typeList.clear();
                typeList.addAll(list);
            }
        });

    }

    /**
     * Maps position codes "0" to "4" to their cached staff list; any other code returns null.
     */
    private List<CommissionStaffInfoVO> getTypeList(String positionType) {
        List<CommissionStaffInfoVO> list = null;
        switch (positionType) {
            case "0":
                list = type0List;
                break;
            case "1":
                list = type1List;
                break;
            case "2":
                list = type2List;
                break;
            case "3":
                list = type3List;
                break;
            case "4":
                list = type4List;
                break;
        }
        return list;
    }

    /**
     * Maps position codes "0" to "4" to the labels used in the row headers, hints and add buttons;
     * any other code returns null.
     */
    private String getTypeName(String positionType) {
        String positionTypeName = null;
        switch (positionType) {
            case "0":
                positionTypeName = "服务人员";
                break;
            case "1":
                positionTypeName = "销售顾问";
                break;
            case "2":
                positionTypeName = "店长";
                break;
            case "3":
                positionTypeName = "经理";
                break;
            case "4":
                positionTypeName = "主管";
                break;

        }
        return positionTypeName;
    }
}
