/*
 * Builds a screen for entering or viewing a consumables requisition or return. A picker screen
 * fills SPApplication.priceInfoVOs, and onResume merges those entries into mList as
 * GoodsListDetail rows. The adapter lets the user edit each row's price and quantity while the
 * total shown in dismount1 is kept up to date. When an orderid extra is present, the screen loads
 * an existing record from the server and hides its editing controls. saveUseGoodsTask posts the
 * rows, receiptor, remark, date and sum to a command chosen by flag, then sets result 10051 and
 * finishes.
 */
package com.obdebex.activity.job.cashier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.approval.PurshListActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.ExtendedEditText;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.bill.GoodsListDetail;
import com.obdebex.vo.bill.UsingGoodsInfoVO;
import com.obdebex.vo.cost.PurshTaVo;
import com.obdebex.vo.price.PriceInfoVO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加耗材
 */
public class AddGoodsActivity extends BaseActivity {

    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Warehouse names for the choice dialog; each index matches the same index in houidList.
     */
    private List<CharSequence> charSequences2 = new ArrayList<>();
    /**
     * Warehouse ids, filled in the same order as charSequences2, so a dialog position picks the id
     * directly.
     */
    private List<String> houidList = new ArrayList<>();
    /**
     * Row list shared by the adapter, the total calculations and the save request; every listener
     * edits it in place by position.
     */
    private List<GoodsListDetail> mList = new ArrayList<>();
    private TextView shKuText, disText1, disText2, orderDate;
    private EditText remarkEdit;
    /**
     * Order date as yyyy-MM-dd; this string, not the TextView, is what gets saved.
     */
    private String orderDateStr;
    private Button confirm;
    /**
     * Running total behind dismount1; it is reset to 0 before each full recompute and nudged by
     * one unit price by the +/- buttons.
     */
    private Float detailNum;
    /**
     * Command id for the save request, picked by flag in saveUseGoodsTask.
     */
    private int url;
    /**
     * Row most recently bound by getItemView; it is overwritten on every bind.
     */
    private GoodsListDetail vo;
    /**
     * Zero means a new entry; any other value switches the screen to read-only display of that
     * record.
     */
    private long orderid;
    /**
     * houseid is only set by typeChoose; flag selects the layout variant and the save command.
     */
    private String houseid, title, flag;
    private List<PriceInfoVO> priceInfoVOs = new ArrayList<>();
    /**
     * Stays null until the staff picker returns, and saveUseGoodsTask refuses to send while it is
     * null.
     */
    private String receiptorid;  //领取人ID

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pursh_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Clears picks left in the shared list from an earlier visit, so the first onResume does
        // not merge them into this screen.
        SPApplication.priceInfoVOs.clear();

        Intent intent = getIntent();
        // A missing extra gives 0, which means a new entry.
        orderid = intent.getLongExtra("orderid", 0);
        title = intent.getStringExtra("title");
        // Every later branch compares this string with equals, so the extra is expected to be
        // present.
        flag = intent.getStringExtra("flag"); // 0 领用 1退领

        shKuText = (TextView) findViewById(R.id.id_add_goods_typeshku);
        //设置标题
        ((TextView) findViewById(R.id.head_title)).setText(title);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_add_goods_layout).setOnClickListener(this);
        findViewById(R.id.caiName).setVisibility(View.GONE);
        disText1 = (TextView) findViewById(R.id.dismount1);
        disText2 = (TextView) findViewById(R.id.dismount2);
        remarkEdit = (EditText) findViewById(R.id.id_add_remark_type);
        ((TextView) findViewById(R.id.id_add_person_type)).setText(AppContext.getContext().getUserVO().beautname);

        confirm = (Button) findViewById(R.id.id_all_goods_confirmbtn);
        // mList has just been created and holds no rows here, so the button starts with no
        // listener; onResume attaches one once rows are merged.
        if (mList.size() == 0) {
            confirm.setOnClickListener(null);
        } else {
            confirm.setOnClickListener(this);
        }

        //订单日期，默认当前日期，允许修改
        orderDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        orderDate = (TextView) findViewById(R.id.id_add_goods_orderdate);
        mListView = (ListView) findViewById(R.id.id_add_goods_listView);
        findViewById(R.id.id_add_goods_typelayout).setVisibility(View.GONE);
        findViewById(R.id.id_add_address_typelayout).setVisibility(View.GONE);
        // An existing record is display-only: the goods picker, arrows and confirm button are
        // hidden, and the date row gets no click listener.
        if (orderid != 0) {
            findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);
            findViewById(R.id.id_arrow).setVisibility(View.GONE);
            findViewById(R.id.id_arrow2).setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            queryGoodsInfoTask();
        } else {
            findViewById(R.id.id_add_goods_datelayout).setOnClickListener(this);
            orderDate.setText(orderDateStr);
        }
        // Four layouts: "0" and "1" are editable, with "1" also needing a warehouse; "2" and any
        // other value show a read-only total from the intent.
        if (flag.equals("0")) {
            findViewById(R.id.disImage).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tuili)).setText("领用人");
            findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
            findViewById(R.id.id_add_take_typelayout).setOnClickListener(this);
        } else if (flag.equals("1")) {
            findViewById(R.id.disImage).setVisibility(View.GONE);
            findViewById(R.id.textView5).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tuili)).setText("退领人");
            findViewById(R.id.id_add_shku_typelayout).setOnClickListener(this);
            findViewById(R.id.id_add_take_typelayout).setOnClickListener(this);
            // Only the return flow loads the warehouse list that the warehouse row offers.
            queryGoodsInfoDTask();
        } else if (flag.equals("2")) {
            findViewById(R.id.disImage).setVisibility(View.GONE);
            findViewById(R.id.textView5).setVisibility(View.GONE);
            // The total comes from the float extra "dismount", which defaults to 0.
            disText1.setText("合计" + "   " + getIntent().getFloatExtra("dismount", 0) + "元");
            disText1.setVisibility(View.VISIBLE);
            findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
            findViewById(R.id.id_arrow3).setVisibility(View.GONE);
            findViewById(R.id.id_arrow4).setVisibility(View.GONE);
            remarkEdit.setEnabled(false);
            ((TextView) findViewById(R.id.tuili)).setText("领用人");
            findViewById(R.id.id_add_take_typelayout).setOnClickListener(null);
        } else {
            findViewById(R.id.disImage).setVisibility(View.GONE);
            disText1.setText("合计" + "   " + getIntent().getFloatExtra("dismount", 0) + "元");
            disText1.setVisibility(View.VISIBLE);
            findViewById(R.id.textView5).setVisibility(View.GONE);
            findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_arrow3).setVisibility(View.GONE);
            findViewById(R.id.id_arrow4).setVisibility(View.GONE);
            remarkEdit.setEnabled(false);
            ((TextView) findViewById(R.id.tuili)).setText("退领人");
            findViewById(R.id.id_add_take_typelayout).setOnClickListener(null);
        }


        SPApplication.mList.clear();
        // The adapter wraps this same mList instance, so rows added later appear after
        // notifyDataSetChanged or a new adapter.
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_add_goods_layout: {
                // Emptying the shared list first means the next onResume merges only what the
                // picker adds this time.
                SPApplication.priceInfoVOs.clear();
                Intent intent = new Intent(AddGoodsActivity.this, PurshListActivity.class);
                intent.putExtra("activity", "AddGoodsActivity");
                intent.putExtra("flag", flag);
                startActivity(intent);
                break;
            }
            case R.id.navBack:
                finish();
                break;

            case R.id.id_add_goods_datelayout:
                orderDateChoose();
                break;
            case R.id.id_all_goods_confirmbtn:
                saveUseGoodsTask();
                break;
            case R.id.id_add_shku_typelayout:
                // Uses whatever warehouse names have arrived so far; if the query has not
                // returned, the dialog has no items.
                CharSequence[] strings = charSequences2.toArray(new CharSequence[charSequences2.size()]);
                typeChoose(strings);
                break;
            case R.id.id_add_take_typelayout:
                // Marks the coming resume as a return from the staff picker, so onResume skips the
                // merge.
                inlogo = 1;
                Intent intent1 = new Intent(AddGoodsActivity.this, StaffActivity.class);
                intent1.putExtra("activity", "AddGoodsActivity");
                // Request code 10030; onActivityResult does not check it and relies on result code
                // 10031 instead.
                startActivityForResult(intent1, 10030);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the staff picker's result code 10031 is handled, and it must carry data with
        // beautname and beautid.
        if (resultCode == 10031) {
            ((TextView) findViewById(R.id.id_add_goods_type)).setText(data.getStringExtra("beautname"));
            // The int id becomes a string; a missing extra yields "0", which is still non-null and
            // passes the save check.
            receiptorid = data.getIntExtra("beautid", 0) + "";
        }

    }

    //订单日期选择功能.
    private void orderDateChoose() {
        // The dialog always opens at today, not at the date chosen last time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dateDlg = new DatePickerDialog(AddGoodsActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear starts at zero, so month index 2 with day 5 gives "-03-05"
                        // after padding to two digits.
                        orderDateStr = "" + year + "-"
                                + String.format("%02d", (monthOfYear + 1))
                                + "-" + String.format("%02d", dayOfMonth);
                        orderDate.setText(orderDateStr);
                    }
                }, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));
        dateDlg.setCancelable(true);//是否允许通过返回按钮取消对话框
        dateDlg.setCanceledOnTouchOutside(true);//是否允许通过点击屏幕之外的区域取消对话框
        dateDlg.show();
    }

    //初始化页面数据显示; 查询详细信息
    private void queryGoodsInfoTask() {
        // The spinner cannot be dismissed by tapping outside; each callback dismisses it.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> params = new HashMap<>();
        params.put("orderid", orderid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_GOODS_INFO, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        Gson gson = new Gson();
                        // The reply is parsed as a single UsingGoodsInfoVO holding header fields
                        // and a prods list.
                        UsingGoodsInfoVO usingGoodsInfoVO = gson.fromJson(result, new TypeToken<UsingGoodsInfoVO>() {
                        }.getType());
                        //开始加载加载显示数据
                        orderDate.setText(usingGoodsInfoVO.orderdate);
                        if (usingGoodsInfoVO.drawername != null)
                            ((TextView) findViewById(R.id.id_add_person_type)).setText(usingGoodsInfoVO.drawername);    //领用人
                        if (usingGoodsInfoVO.housename != null)
                            shKuText.setText(usingGoodsInfoVO.housename);
                        ((TextView) findViewById(R.id.id_add_number_typename)).setText(usingGoodsInfoVO.receiveno);
                        ((TextView) findViewById(R.id.id_add_goods_type)).setText(usingGoodsInfoVO.receiptorname);
                        // A null remark shows as blank spaces instead of the text "null".
                        if (usingGoodsInfoVO.remark != null)
                            remarkEdit.setText(usingGoodsInfoVO.remark + "  ");
                        else
                            remarkEdit.setText("  ");

                        // Replaces any rows with the server's prods and refreshes the adapter,
                        // which shares mList.
                        mList.clear();
                        mList.addAll(usingGoodsInfoVO.prods);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String result) {
                        loading.dismiss();
                    }
                });
    }

    //领用或  退领 保存
    private void saveUseGoodsTask() {
        // The spinner is shown before validation, so each early return below dismisses it.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> params = new HashMap<>();
        // A receiptor is required; without one the user is prompted and nothing is sent.
        if (null == receiptorid) {
            loading.dismiss();
            AppToast.show("请输入领用人");
            return;
        }
        params.put("receiptor", receiptorid);
        params.put("remark", remarkEdit.getText().toString());
        params.put("orderdate", orderDateStr);
        // The live row list is passed in, so rows carry whatever price and quantity edits were
        // made.
        params.put("prods", mList);
        // The running sum keeps its fractions, so two rows of 2.5 × 3 give 15.0, as shown on
        // screen.
        double sum = 0;
        for (int i = 0; i < mList.size(); i++) {
            // Uses costprice, which the adapter and the price watcher keep equal to price for new
            // entries.
            sum = sum + mList.get(i).costprice * mList.get(i).goodsnum;
        }
        params.put("disamout", sum);
        String token = AppContext.getContext().getToken();
        // Only flags "0" and "1" choose a command here; the requisition needs nothing more, the
        // return also needs a warehouse.
        if (flag.equals("0")) {
            url = BeauticianCommand.SAVE_USE_GOODS;
        } else if (flag.equals("1")) {
            // A return must name a receiving warehouse, chosen through typeChoose.
            if (null == houseid) {
                loading.dismiss();
                AppToast.show("请输入收货仓库");
                return;
            }
            params.put("houseid", houseid);
            url = BeauticianCommand.SAVE_USED_GOODS;
        }
        HttpClientBase.postAsyn(this, token, url, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String string) {
                        loading.dismiss();
                        AppToast.show("处理成功");
                        // Result code 10051 tells the caller the save went through.
                        setResult(10051);
                        AddGoodsActivity.this.finish();
                    }

                    @Override
                    public void doFail(String string) {
                        loading.dismiss();
                    }
                });
    }

    private int inlogo;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the staff picker must not re-add items. SPApplication.priceInfoVOs is
        // cleared after each merge below, so a deleted row is not added again on a later resume.
        if (inlogo == 1) {
            inlogo = 0;
            return;
        }
        // Merges only when the picker left entries; an empty list leaves rows and total unchanged.
        if (SPApplication.priceInfoVOs.size() > 0) {
            detailNum = 0f;
            for (PriceInfoVO priceInfoVO : SPApplication.priceInfoVOs) {
                boolean isExist = false;
                // Requisitions skip entries whose stockid is already in mList, returns skip a
                // repeated prodid, and other flags append everything.
                if (flag.equals("0")) { //防止添加的库存重复
                    for (GoodsListDetail goodsListDetail : mList) {
                        if (priceInfoVO.stockid.equals(goodsListDetail.stockid)) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        continue;
                    }
                } else if (flag.equals("1")) { //防止添加的产品重复
                    for (GoodsListDetail goodsListDetail : mList) {
                        if (priceInfoVO.prodid.equals(goodsListDetail.prodid)) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        continue;
                    }
                }
                GoodsListDetail goodsListDetail = new GoodsListDetail();
                goodsListDetail.prodid = priceInfoVO.prodid;
                goodsListDetail.prodname = priceInfoVO.name;
                // costprice is parsed from price and the row's price from unitprice, each as a
                // numeric string; unitprice, curstocknum and stockid may be null and are then left
                // unset.
                goodsListDetail.costprice = Double.parseDouble(priceInfoVO.price);
                if (priceInfoVO.unitprice != null)
                    goodsListDetail.price = Double.parseDouble(priceInfoVO.unitprice);
                if (priceInfoVO.curstocknum != null)
                    goodsListDetail.curstocknum = Double.parseDouble(priceInfoVO.curstocknum);
                if (priceInfoVO.stockid != null)
                    goodsListDetail.stockid = priceInfoVO.stockid;
                goodsListDetail.unitname = priceInfoVO.unitname;
                // The quantity is parsed from the picker's number string.
                goodsListDetail.goodsnum = Float.valueOf(priceInfoVO.number);
                mList.add(goodsListDetail);
            }

            // Full recompute over all rows, e.g. 3 × 2.5 plus 1 × 4.0 gives 11.5; costprice goes
            // through a string to become a float.
            for (GoodsListDetail detail : mList) {
                detailNum = detailNum + detail.goodsnum * Float.parseFloat(detail.costprice + "");
            }
            findViewById(R.id.dismount1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.dismount1)).setText("合计     " + detailNum + "元");

            // With rows present the confirm button becomes active.
            confirm.setOnClickListener(this);
            // A fresh adapter over the same list rebinds every row.
            mAdapter = new MyAdapter(this, mList);
            mListView.setAdapter(mAdapter);
            SPApplication.priceInfoVOs.clear();
        }
    }

    //查询指定消耗品退领时的仓库
    private void queryGoodsInfoDTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_CHECK_DETAIL, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        // The reply is a JSON array of PurshTaVo; names and house ids are appended
                        // side by side, keeping their indexes aligned.
                        List<PurshTaVo> list = new Gson().fromJson(result, new TypeToken<List<PurshTaVo>>() {
                        }.getType());
                        for (int i = 0; i < list.size(); i++) {
                            charSequences2.add(list.get(i).name);
                            houidList.add(list.get(i).houseid);
                        }
                    }

                    @Override
                    public void doFail(String result) {
                        loading.dismiss();
                    }
                });
    }

    //选择收货仓库
    private void typeChoose(final CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                shKuText.setText(items[position]);
                // The dialog position indexes houidList, which relies on both lists being filled
                // in the same order.
                houseid = houidList.get(position);
            }
        });
        builder.create().show();
    }

    /**
     * Binds one GoodsListDetail per row and writes user edits back into mList at that row's
     * position.
     */
    private class MyAdapter extends SimpleBaseAdapter<GoodsListDetail> {

        public MyAdapter(Context context, List<GoodsListDetail> mData) {
            super(context, mData);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_add_goods;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            // getItem returns Object, so the cast is needed; the result is also stored in the
            // shared vo field.
            vo = (GoodsListDetail) getItem(position);
            TextView prodnameText = (TextView) holder.getView(R.id.id_add_goods_prodname);
            final TextView goodsNumText = (TextView) holder.getView(R.id.id_add_goods_goodsnum);
            TextView curStockNumText = (TextView) holder.getView(R.id.id_add_goods_curstocknum);
            final ExtendedEditText priceNumEdit = (ExtendedEditText) holder.getView(R.id.id_add_goods_price);

            Button item_reduce = (Button) holder.getView(R.id.item_reduce);
            final ExtendedEditText item_number = (ExtendedEditText) holder.getView(R.id.item_number);
            Button item_increase = (Button) holder.getView(R.id.item_increase);
            ImageView inImage = (ImageView) holder.getView(R.id.inImage);

            prodnameText.setText(vo.prodname);
            // Stock on hand is shown only for requisitions, flag "0".
            if (flag.equals("1") || flag.equals("3") || flag.equals("2")) {
                curStockNumText.setVisibility(View.GONE);
            }
            // In the editable flows, the delete icon, quantity stepper and price field are enabled
            // and the static count text is hidden; every bind also sets the activity's disImage to
            // INVISIBLE.
            if (flag.equals("0") || flag.equals("1")) {
                holder.getView(R.id.inImage).setVisibility(View.VISIBLE);
                goodsNumText.setVisibility(View.GONE);
                findViewById(R.id.disImage).setVisibility(View.INVISIBLE);
                priceNumEdit.setEnabled(true);
                item_number.setEnabled(true);
                holder.getView(R.id.id_goodlist_chooselayout).setVisibility(View.VISIBLE);
            }

            // Existing records show receivenum with the stored price; new rows show goodsnum and
            // costprice.
            if (orderid != 0) {
                goodsNumText.setText(vo.receivenum + vo.unitname);
                priceNumEdit.setText(String.valueOf(vo.price));
            } else {
                if (vo.unitname != null) {
                    goodsNumText.setText(vo.goodsnum + vo.unitname);
                    item_number.setText(String.valueOf(vo.goodsnum));
                } else {
                    goodsNumText.setText(String.valueOf(vo.goodsnum));
                    item_number.setText(String.valueOf(vo.goodsnum));
                }
                priceNumEdit.setText(String.valueOf(vo.costprice));
                // Copying costprice into price keeps both totals in step: the listeners sum price,
                // while the save sums costprice.
                vo.price = vo.costprice;
            }

            if (vo.unitname != null) {
                curStockNumText.setText("库存" + vo.curstocknum + vo.unitname);
            } else {
                curStockNumText.setText("库存" + vo.curstocknum);
            }

            inImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the object at the captured position, then recomputes the total from
                    // price × goodsnum over the rows left.
                    mList.remove(mList.get(position));
                    if (mList.size() == 0) {
                        // With no rows left, the total line is hidden instead of showing zero.
                        disText1.setVisibility(View.GONE);
                    } else {
                        detailNum = 0f;
                        for (int i = 0; i < mList.size(); i++) {
                            detailNum = detailNum + (Float.parseFloat(mList.get(i).price + "")) * mList.get(i).goodsnum;
                        }
                        ((TextView) findViewById(R.id.dismount1)).setText("合计     " + String.valueOf(detailNum) + "元");
                    }
                    // Rebinding refreshes positions, so each row's listeners capture its new
                    // index.
                    MyAdapter.this.notifyDataSetChanged();
                }
            });

            //相应价格改变的事件
            priceNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (priceNumEdit.hasFocus()) {
                        priceNumEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Empty text counts as 0; text that fails to parse leaves the
                                // previous price in place.
                                if (s.toString().equals("")) {
                                    mList.get(position).price = 0;
                                } else {
                                    try {
                                        mList.get(position).price = Double.parseDouble(s.toString());
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                // costprice is set to the same value, because the save request
                                // sums costprice.
                                if (s.toString().equals("")) {
                                    mList.get(position).costprice = 0;
                                } else {
                                    try {
                                        mList.get(position).costprice = Double.parseDouble(s.toString());
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                // The displayed total changes only in the editable flows.
                                if (flag.equals("0") || flag.equals("1")) {
                                    detailNum = 0f;
                                    for (int i = 0; i < mList.size(); i++) {
                                        detailNum = detailNum + (Float.parseFloat(mList.get(i).price + "")) * mList.get(i).goodsnum;
                                    }
                                    ((TextView) findViewById(R.id.dismount1)).setText("合计     " + String.valueOf(detailNum) + "元");
                                    findViewById(R.id.dismount1).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        priceNumEdit.clearTextChangedListeners();
                    }
                }
            });

            //相应数量改变的事件
            item_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (item_number.hasFocus()) {
                        item_number.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Empty text counts as 0; an unparsable value keeps the old
                                // quantity.
                                if (s.toString().equals("")) {
                                    mList.get(position).goodsnum = 0f;
                                } else {
                                    try {
                                        mList.get(position).goodsnum = Float.parseFloat(s.toString());
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                // The total is recomputed only for a quantity above zero, so
                                // clearing the field leaves the last total shown.
                                if (!mList.get(position).goodsnum.equals("") && mList.get(position).goodsnum > 0) {
                                    detailNum = 0f;
                                    for (int i = 0; i < mList.size(); i++) {
                                        detailNum = detailNum + (Float.parseFloat(mList.get(i).price + "")) * mList.get(i).goodsnum;
                                    }
                                    ((TextView) findViewById(R.id.dismount1)).setText("合计     " + String.valueOf(detailNum) + "元");
                                }
                            }
                        });
                    } else {
                        item_number.clearTextChangedListeners();
                    }
                }
            });

            // Adds one unit price to the running total instead of recomputing, e.g. total 10.0,
            // price 2.5 and count 3 become 12.5 and 4.0.
            item_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_number.setEnabled(false);
                    ((TextView) findViewById(R.id.dismount1)).setText("合计     " + (detailNum + Float.parseFloat(mList.get(position).price + "")) + "元");
                    detailNum = detailNum + Float.parseFloat(mList.get(position).price + "");
                    // Reads the count from the field's text, so a typed value that has not been
                    // saved is still the base for the +1.
                    mList.get(position).goodsnum = Float.parseFloat(item_number.getText().toString()) + 1;
                    item_number.setText(mList.get(position).goodsnum + "");
                    item_number.setEnabled(true);
                }
            });

            item_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_number.setEnabled(false);
                    // Formats count minus one with "0.#", keeping at most one decimal, so 3.0
                    // becomes "2".
                    float f = Float.parseFloat(item_number.getText().toString()) - 1;
                    DecimalFormat decimalFormat = new DecimalFormat("0.#");
                    String s = decimalFormat.format(f);
                    // A result below zero changes nothing, so a count of 0.5 stays 0.5 instead of
                    // going to -0.5.
                    if (f >= 0) {
                        ((TextView) findViewById(R.id.dismount1)).setText("合计     " + (detailNum - Float.parseFloat(mList.get(position).price + "")) + "元");
                        // Subtracts one unit price from the running total, mirroring the increase
                        // button.
                        detailNum = detailNum - Float.parseFloat(mList.get(position).price + "");
                        mList.get(position).goodsnum = Float.parseFloat(s);
                        item_number.setText(mList.get(position).goodsnum + "");
                    }
                    item_number.setEnabled(true);
                }
            });
            return convertView;
        }
    }

}
