/*
 * Edits one goods line of a sale and hands it back to the calling screen. The goods object and the
 * stored-value card list come in through the Intent and fill the form. Two text watchers keep
 * times, unit price and total amount in step. For goods types S2006 and S2007 a service list is
 * shown, and it is queried from the server when the goods carries none. On confirm the form is
 * checked, the edits are written back into the same GoodsInfoVO, and that object is returned with
 * result code 950.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.sales.SalesCardDetailVO;
import com.obdebex.vo.sales.SalesDisCountVO;
import com.obdebex.vo.sales.SalesDisSourceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费 商品信息的明细
 *
 */
public class GoodsDetailActivity extends BaseActivity {
    /**
     * Service rows shown by mAdapter. The adapter holds this same list object, so later loads fill
     * it in place rather than replacing it. When the incoming goods already has a non-empty
     * service list, this field points at that list, so editing a row's times changes
     * goodsInfo.serviceList directly.
     */
    private List<SalesCardDetailVO> mList = new ArrayList<SalesCardDetailVO>();
    private GoodsInfoVO goodsInfo;
    private TextView goodsModeText;
    private EditText timesText, totalpriceText, swingcardText, remarkText;
    private TextView unitpriceText;
    private NoScrollListView mListView;
    private ServiceListAdapter mAdapter;
    /**
     * goodsmode holds the buy mode id picked in the dialog. It reaches goodsInfo only on confirm,
     * so leaving with the back button keeps the original mode.
     */
    private String goodsmode, detailid;

    private TextView dissourceText;
    /**
     * Holds the detailid of the chosen stored-value card, matched against
     * SalesDisSourceVO.detailid. Null or empty means no card, and confirm then requires the swipe
     * amount to be zero.
     */
    private String dissource;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The goods extra supplies every initial value below, and dissourceList backs the card
        // picker dialog.
        detailid = getIntent().getStringExtra("detailid");
        goodsInfo = (GoodsInfoVO) getIntent().getSerializableExtra("goods");
        dissourceList = (List<SalesDisSourceVO>) getIntent().getSerializableExtra("dissourceList");
        discountList = (List<SalesDisCountVO>) getIntent().getSerializableExtra("discountList");

        ((TextView) findViewById(R.id.head_title)).setText(goodsInfo.goodstypename);

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_confirm).setOnClickListener(this);

        if (goodsInfo != null) {
            goodsModeText = (TextView) findViewById(R.id.id_goods_buymode);
            // The buy mode row accepts clicks except for goods mode S2308 without a stockid. That
            // case gets no listener, so onClick never sees R.id.id_goods_buymode for such goods.
            if (goodsInfo.goodsmode.equals("S2308")) {
                if (goodsInfo.stockid == null) {
                    // 如果侍光商品未绑定耗材，则购卖方式不能改，否则有问题
                    goodsModeText.setCompoundDrawables(null, null, null, null);
                } else {
                    goodsModeText.setOnClickListener(this);
                }
            } else {
                goodsModeText.setOnClickListener(this);
            }

            dissourceText = (TextView) findViewById(R.id.id_goods_dissource);
            dissourceText.setText(goodsInfo.dissourcename);
            dissource = goodsInfo.dissource;
            dissourceText.setOnClickListener(this);

            swingcardText = (EditText) findViewById(R.id.id_goods_swingcard);  // 划卡额
            // The swipe amount is a double shown through String.valueOf, so a zero swipe appears
            // as "0.0".
            swingcardText.setText(String.valueOf(goodsInfo.swingcard));

            unitpriceText = (TextView) findViewById(R.id.id_goods_unitprice);
            timesText = (EditText) findViewById(R.id.id_goods_times);
            totalpriceText = (EditText) findViewById(R.id.id_goods_totalprice);

            goodsModeText.setText(goodsInfo.goodsmodename);
            goodsmode = goodsInfo.goodsmode;
            ((TextView) findViewById(R.id.id_goods_name)).setText(goodsInfo.goodsname);
            unitpriceText.setText(String.valueOf(goodsInfo.unitprice));  // 单价
            timesText.setText(String.valueOf(goodsInfo.times));
            totalpriceText.setText(String.valueOf(goodsInfo.price)); // 金额
            
            // The watchers are attached only after the initial setText calls, so filling the form
            // does not trigger any recalculation. From here on, a times edit recomputes the total
            // and a total edit recomputes the unit price.
            timesText.addTextChangedListener(new TimesTextWatcher(timesText));
            totalpriceText.addTextChangedListener(new AmountTextWatcher(totalpriceText)); // 文本改变事件

            remarkText = (EditText) findViewById(R.id.id_goods_remark);
            remarkText.setText(goodsInfo.remark);

            if (goodsInfo.timestype != null && goodsInfo.timestype.equals("KXJCLX04")) {   //抵扣总次数
                ((TextView) findViewById(R.id.id_service_title)).setText("服务列表 (*可用次数为0表示抵扣总次数)");
            } else if (goodsInfo.timestype != null && goodsInfo.timestype.equals("KXJCLX03")) {   // 无次数限制
                // With KXJCLX03 the times field is locked through setEditor with false and given a
                // white background, so times is not hand-edited for this kind of goods.
                StringUtil.setEditor(null, timesText, false);
                timesText.setBackgroundResource(R.color.white);
            }

            // 如果是次卡或套餐卡
            if (goodsInfo.goodstype.equals("S2006") || goodsInfo.goodstype.equals("S2007")) {
                // 如果goodsInfo 中有服务列表
                if (goodsInfo.serviceList != null && goodsInfo.serviceList.size() > 0) {
                    this.mList = goodsInfo.serviceList;
                }

                mListView = (NoScrollListView) findViewById(R.id.id_card_detail_listView);
                mAdapter = new ServiceListAdapter(this, mList);
                mListView.setAdapter(mAdapter);

                // Null and empty are handled differently. A null list starts a server query. A
                // non-null but empty list keeps mList empty, sends no query, and leaves the
                // adapter type codes unset.
                if (goodsInfo.serviceList == null) {  // 如果goodsInfo 中服务列表为空，则查询卡详情获取服务列表
                    execAsynQueryInfoTask();
                } else {   // 如果goodsInfo已有服务列表则直接更新adapter
                    mAdapter.setGoodstype(goodsInfo.goodstype);
                    mAdapter.setTimestype(goodsInfo.timestype);
                }
            }
        }
    }

    // 查询次卡/套餐服务明细
    private void execAsynQueryInfoTask() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The card is looked up by the goods gid.
        paramsMap.put("cardid", goodsInfo.gid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CARD_DETAIL, paramsMap,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        TypeToken<List<SalesCardDetailVO>> typeToken = new TypeToken<List<SalesCardDetailVO>>() {
                        };
                        // The response is parsed as a JSON array of SalesCardDetailVO.
                        List<SalesCardDetailVO> cardList = new Gson().fromJson(result, typeToken.getType());

                        // The list is cleared and refilled in place because the adapter keeps a
                        // reference to mList. Assigning a new list here would leave the adapter
                        // drawing the old, empty one.
                        mList.clear();
                        mList.addAll(cardList);
                        // The type codes must be set before notifyDataSetChanged, because
                        // getItemView compares goodstype and timestype for every row.
                        mAdapter.setGoodstype(goodsInfo.goodstype);
                        mAdapter.setTimestype(goodsInfo.timestype);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String error) {
                    }
                });
    }

    /**
     * A type of 0 means the amount was edited, so the unit price becomes amount / times. Any other
     * type means times changed, so the total becomes times * unit price. Blank times counts as 1.
     * Times of 0 writes "0" instead of dividing or multiplying.
     */
    private void setUnitprice(int type) {
        if (type == 0) {
            // 当成金额改变，按次数来重算单价
            double amount = getEditTextToNumber(totalpriceText.getText().toString());
            int times = 1;
            if (timesText.getText() != null && !timesText.getText().toString().equals(""))
                times = Integer.valueOf(timesText.getText().toString());
            if (times == 0) {
                unitpriceText.setText("0");
            } else {
                unitpriceText.setText(StringUtil.formalMoney(amount / times));  // 重算单价
            }
        } else {
            // 当次数、单价改变，按次数、单价来重算总金额
            double unitPrice = getEditTextToNumber(unitpriceText.getText().toString());
            int times = 1;
            if (timesText.getText() != null && !timesText.getText().toString().equals(""))
                times = Integer.valueOf(timesText.getText().toString());

            if (times == 0) { // 总次数为0 表示总次数为 抵扣总次数
                totalpriceText.setText("0");
            } else {
                // Example: times 3 and unit price 12.5 pass 37.5 to formalMoney. Writing
                // totalpriceText fires AmountTextWatcher, which calls setUnitprice(0) and derives
                // the unit price again from the new total, 37.5 / 3 = 12.5.
                totalpriceText.setText(StringUtil.formalMoney(times * unitPrice)); // 重算总额
            }
        }
    }

    // 如果为空 返回0；否则返回数值
    private double getEditTextToNumber(String str) {
        // A blank string gives 0, and anything else goes through Double.valueOf, so "12.50" gives
        // 12.5.
        if (StringUtil.isBlank(str)) {
            return 0;
        } else {
            return Double.valueOf(str);
        }
    }

    // 设置 输入框小数位数
    private void setAmountFormat(CharSequence s, EditText editText) {
        // Runs from onTextChanged. Each setText below fires the watchers again with the trimmed
        // text, which then passes through this method once more.
        if (s.toString().contains(".")) {// 如果包含小数点
            // Counts the digits after the point. For "12.345" that is 6 - 1 - 2 = 3, which is more
            // than 2, so the text is cut to "12.34" with the cursor at the end.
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

        String tempTotal = s.toString();

        // substring(0) is the whole trimmed string, so this matches only a lone ".". That text
        // becomes "0." with the cursor after the point.
        if (tempTotal.trim().substring(0).equals(".")) { // 第一个字符如果是'.'前面加上'0'
            tempTotal = "0" + tempTotal;
            editText.setText(tempTotal);
            editText.setSelection(2);
        }

        // A leading zero followed by anything but a point keeps only the first character, so "05"
        // becomes "0" while "0.5" is left alone.
        if (tempTotal.startsWith("0") && tempTotal.trim().length() > 1 && !tempTotal.substring(1, 2).equals(".")) { // 第一个字符是0第二个字符不是点
            editText.setText(s.subSequence(0, 1));
            editText.setSelection(1);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_confirm:  // 点击确认
                // The checks run in a fixed order: times present, amount present, card and swipe
                // consistency, swipe not above total, and finally the card balance. Only when all
                // pass is a result sent.
                if (timesText.getText().toString().equals("")) {
                    AppToast.show("请输入次数/数量");
                } else if (totalpriceText.getText().toString().equals("")) {
                    AppToast.show("请输入金额");
                } else {
                    // Blank swipe, total or unit price text counts as "0" in the checks and
                    // assignments below.
                    String tempSwingcard = "0", tempTotalprice = "0", tempUnitprice = "0";
                    if (swingcardText.getText() != null && !swingcardText.getText().toString().equals(""))
                        tempSwingcard = swingcardText.getText().toString();
                    if (totalpriceText.getText() != null && !totalpriceText.getText().toString().equals(""))
                        tempTotalprice = totalpriceText.getText().toString();
                    if (unitpriceText.getText() != null && !unitpriceText.getText().toString().equals(""))
                        tempUnitprice = unitpriceText.getText().toString();

                    // A positive swipe amount needs a card, and a chosen card needs a positive
                    // swipe amount.
                    if ((dissource == null || dissource.equals("")) && Double.valueOf(tempSwingcard) > 0) {
                        AppToast.show("请选择储值卡");
                    } else if (dissource != null && !dissource.equals("") && Double.valueOf(tempSwingcard) <= 0) {
                        AppToast.show("请输入划卡额");
                    } else {
                        // Example: a swipe of 120 against a total of 100 is rejected here.
                        if (Double.valueOf(tempSwingcard) > Double.valueOf(tempTotalprice)) {
                            AppToast.show("划卡额大于购买金额");
                        } else {
                            // 将明细的商品信息保存在goodsInfo ； 赋值的时候，有关服务的在明细中已经修改；
                            goodsInfo.price = Double.valueOf(tempTotalprice); // 总金额
                            // Times is kept as the raw field text, not a parsed number.
                            goodsInfo.times = timesText.getText().toString(); // 总次数
                            goodsInfo.unitprice = Double.valueOf(tempUnitprice); // 单价
                            goodsInfo.goodsmode = goodsmode;	// 购卖方式id
                            goodsInfo.goodsmodename = goodsModeText.getText().toString(); //购卖方式名称
                            goodsInfo.serviceList = mList;
                            // An empty remark field leaves a null goodsInfo.remark
                            // unchanged.
                            if (!remarkText.getText().toString().equals("") || goodsInfo.remark != null)
                                goodsInfo.remark = remarkText.getText().toString();

                            // 如果有选择储值卡
                            if (dissource != null && !dissource.equals("")) {
                                // The chosen card's balance is looked up by detailid, and a card
                                // with a null syamount skips the check. By this point price,
                                // times, unit price, mode, service list and remark are already
                                // written to goodsInfo, and returning here leaves them set with no
                                // result sent.
                                for (SalesDisSourceVO item : dissourceList) {
                                    // 如果划卡额大于储值卡金额
                                    if (item.detailid != null && item.detailid.equals(dissource)) {
                                        if (item.syamount != null && Double.valueOf(tempSwingcard) > Double.valueOf(item.syamount)) {
                                            AppToast.show("划卡额大于储值卡金额");
                                            return;
                                        }
                                    }
                                }

                                goodsInfo.dissource = dissource;
                                goodsInfo.dissourcename = dissourceText.getText().toString();
                                goodsInfo.swingcard = Double.valueOf(tempSwingcard);
                            } else {
                                // When no card is chosen, the card fields are cleared and the
                                // swipe is reset to 0.0, whatever the swipe field showed.
                                goodsInfo.dissource = "";
                                goodsInfo.dissourcename = "";
                                goodsInfo.swingcard = 0.0;
                            }

                            Intent request = new Intent();
                            request.putExtra("goods", goodsInfo);
                            // Result code 950 carries the edited goods under "goods", the same key
                            // it arrived under.
                            setResult(950, request);
                            finish();
                        }
                    }
                }
                break;
            case R.id.id_goods_buymode:
                // modeList stays null until a query succeeds. A failed query leaves it null, so
                // the next click tries again, and later clicks reuse the cached list.
                if (modeList == null) {
                    queryModeTask();
                } else {
                    modeChooseItem();
                }
                break;
            case R.id.id_goods_dissource:
                dissourceChooseItem();
                break;
        }
    }

    private List<BaseKeyValueInfoVO> modeList = null;

    // 储值卡列表
    private List<SalesDisSourceVO> dissourceList = null;
    private List<SalesDisCountVO> discountList = null;

    /**
     * 储值卡选择对话框
     */
    private void dissourceChooseItem() {
        // Each card row shows its goodsname, followed by "(¥balance)" when syamount is present.
        new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<SalesDisSourceVO>(this, dissourceList) {

            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                SalesDisSourceVO vo = this.getItem(position);
                ((TextView) holder.getView(android.R.id.text1)).setText(vo.goodsname + (vo.syamount != null ? "(¥" + vo.syamount + ")" : ""));

                return convertView;
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a card records its detailid and fills in a suggested swipe amount.
                dissource = dissourceList.get(which).detailid; // 储值卡detailid
                dissourceText.setText(dissourceList.get(which).goodsname
                        + (dissourceList.get(which).syamount != null ? "(¥" + dissourceList.get(which).syamount + ")" : ""));

                if (dissource != null && !dissource.equals("")) {
                    // The suggestion uses goodsInfo.price as it was when the screen opened, not
                    // the edited total field. The swipe is the smaller of price and balance: price
                    // 100 with balance "60" gives 60, and with balance "150" gives 100. A null
                    // balance falls back to the price.
                    double amount = goodsInfo.price;
                    double syamount = dissourceList.get(which).syamount != null ? Double.parseDouble(dissourceList.get(which).syamount) : amount;// 余额
                    if (syamount >= amount) {
                        swingcardText.setText(StringUtil.formalMoney(amount));// 直接抵消
                    } else {
                        swingcardText.setText(StringUtil.formalMoney(syamount));// 直接抵消
                    }
                } else {
                    // A card entry with an empty detailid clears the swipe field.
                    swingcardText.setText("");// 不选择
                }
            }

        }).create().show();
    }

    // 查询 购卖方式
    private void queryModeTask() {
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        // The wait dialog cannot be closed by an outside touch. Both callbacks dismiss it.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        String token = AppContext.getContext().getToken();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // goodstype is sent as a query filter only when it is known.
        if (goodsInfo != null && goodsInfo.goodstype != null) {
            paramsMap.put("goodstype", this.goodsInfo.goodstype);
        }

        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BUYMODE, paramsMap,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        waitDialog.dismiss();
                        TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
                        };
                        modeList = new Gson().fromJson(result, typeToken.getType());
                        // A successful load opens the chooser right away, so the first click
                        // behaves the same as later cached clicks.
                        modeChooseItem();
                    }

                    @Override
                    public void doFail(String error) {
                        waitDialog.dismiss();
                        AppToast.show("查询失败" + error);
                    }
                });
    }

    // 显示购卖方式列表
    private void modeChooseItem() {
        new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, modeList) {

            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BaseKeyValueInfoVO bean = this.getItem(position);
                ((TextView) holder.getView(android.R.id.text1)).setText(bean.name);

                return convertView;
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the local goodsmode and the label change here. goodsInfo takes them on
                // confirm.
                goodsmode = modeList.get(which).id; // 购卖方式ID
                goodsModeText.setText(modeList.get(which).name);
            }

        }).create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    /**
     * Draws each service row with its name and times. Depending on the type codes, a row's times
     * is either editable, feeding changes back into mList and the activity's total times, or
     * locked.
     */
    public class ServiceListAdapter extends SimpleBaseAdapter<SalesCardDetailVO> {
        /**
         * Both codes are compared with equals in getItemView, so they must be set before any row
         * is drawn.
         */
        private String goodstype, timestype; // 商品类型

        public void setGoodstype(String goodstype) {
            this.goodstype = goodstype;
        }

        public void setTimestype(String timestype) {
            this.timestype = timestype;
        }

        public ServiceListAdapter(Context context, List<SalesCardDetailVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_service;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final SalesCardDetailVO bean = this.getItem(position);
            TextView nameText = (TextView) holder.getView(R.id.id_service_name);
            final EditText timesText = (EditText) holder.getView(R.id.id_service_times);

            nameText.setText(bean.service);

            // 满足以下条件时可手动更改服务次数，否则不可修改
            if (goodstype.equals("S2007") && timestype.equals("KXJCLX03") ||
                    goodstype.equals("S2007") && timestype.equals("KXJCLX04") ||
                    goodstype.equals("S2006")
            ) {

                timesText.setText(bean.times);
                StringUtil.setEditor(getResources().getDrawable(R.drawable.result_right), timesText, true); // 设置有图片，可修改
                timesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // While the field has focus, a watcher mirrors each edit into mList.
                        if (timesText.hasFocus()) {
                            timesText.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    //修改mList中的次数 times
                                    mList.get(position).times = s.toString();

                                    // 修改总次数
                                    if (mList.get(position).type != null && mList.get(position).type.equals("KXFWLX02") && !goodstype.equals("S2006")) {
                                        if (!mList.get(position).times.equals("")) {
                                            int amount = 0;
                                            for (int i = 0; i < mList.size(); i++) {
                                                if (mList.get(i).type != null && mList.get(i).type.equals("KXFWLX02") && !StringUtil.isBlank(mList.get(i).times)) {
                                                    amount += Integer.valueOf(mList.get(i).times);
                                                }
                                            }
                                            // Setting the activity's times field fires
                                            // TimesTextWatcher, which recomputes the total amount
                                            // from the new sum.
                                            GoodsDetailActivity.this.timesText.setText(String.valueOf(amount));
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Locked rows with blank or "0" times show a label instead of a number.
                if (StringUtil.isBlank(bean.times) || bean.times.equals("0")) {
                    timesText.setText("抵扣总次数");
                } else {
                    timesText.setText(bean.times);
                }
                StringUtil.setEditor(null, timesText, false); // 禁止修改次数
            }

            return convertView;
        }
    }

    // 次数编辑文本事件
    private class TimesTextWatcher implements TextWatcher {
        private EditText editText;

        public TimesTextWatcher(EditText Text) {
            editText = Text;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also fires when the adapter writes the summed times, so the total follows service
            // edits.
            setUnitprice(1);
        }
    }

    // 金额编辑文本事件
    private class AmountTextWatcher implements TextWatcher {
        private EditText editText;

        public AmountTextWatcher(EditText Text) {
            editText = Text;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Formatting runs in onTextChanged, before afterTextChanged recomputes the unit price
            // from the same field.
            setAmountFormat(s, editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputing the unit price from the total does not touch totalpriceText, so this
            // watcher does not loop through setUnitprice.
            setUnitprice(0);
        }
    }
}
