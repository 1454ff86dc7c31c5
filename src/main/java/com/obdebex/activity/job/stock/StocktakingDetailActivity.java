/*
 * Shows a saved stocktaking record read-only, or builds and saves a new one. When an "orderid"
 * extra is present, init hides the editing controls and loads the record. Without it, the screen
 * fills in today's date and the operator, and the user can pick a warehouse and a date. The
 * warehouse list is fetched in both modes into two parallel lists (names and ids) that share
 * indexes. onResume turns entries found in the shared SPApplication.priceInfoVOs list into rows of
 * mList, skipping stock already listed. The adapter writes typed counts back into those rows, and
 * the confirm button posts mList and finishes with result code 10051.
 */
package com.obdebex.activity.job.stock;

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
import com.obdebex.vo.bill.StockTakingInfoVO;
import com.obdebex.vo.cost.PurshTaVo;
import com.obdebex.vo.price.PriceInfoVO;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StocktakingDetailActivity extends BaseActivity {

    private TextView orderDate;
    private EditText remarkEdit;
    private TextView houseText;
    /**
     * Warehouse names for the picker dialog; index i matches houidList.get(i), because both are
     * appended together in queryStockHouseTask.
     */
    private List<CharSequence> charSequences2 = new ArrayList<CharSequence>();
    private List<String> houidList = new ArrayList<>();
    private MyAdapter mAdapter;
    private Button confirm;
    /**
     * Zero selects new-record mode and any other value selects view mode; init, the warehouse
     * callback and the adapter all branch on it.
     */
    private long orderid;
    /**
     * Warehouse sent on save: the first warehouse returned by the query, or the one picked in
     * typeChoose.
     */
    private String houseid;
    private ListView mListView;
    /**
     * Reassigned by the adapter on every row bind, so it only holds the row bound most recently.
     */
    private GoodsListDetail vo;
    /**
     * Date sent on save as yyyy-MM-dd, set to today in init and replaced by the date picker; view
     * mode never sets it.
     */
    private String orderDateStr;
    private List<GoodsListDetail> mList = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("库存盘点");
        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.id_add_goods_layout).setOnClickListener(this);

        orderDate = (TextView) findViewById(R.id.id_add_goods_orderdate);
        houseText = (TextView) findViewById(R.id.id_add_goods_house);
        remarkEdit = (EditText) findViewById(R.id.id_add_remark_type);
        confirm = (Button) findViewById(R.id.id_all_goods_confirmbtn);
        confirm.setOnClickListener(this);

        // getLongExtra returns 0 when the extra is absent, which is how the list's "+" button
        // opens this screen in new mode.
        orderid = getIntent().getLongExtra("orderid", 0);

        // View mode: adding goods, the arrows, delete and confirm are hidden, and the remark
        // becomes read-only before the record is fetched.
        if (orderid != 0) {
            findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);
            findViewById(R.id.id_arrow).setVisibility(View.GONE);
            findViewById(R.id.id_arrow4).setVisibility(View.GONE);
            findViewById(R.id.id_del).setVisibility(View.GONE);
            remarkEdit.setEnabled(false);
            confirm.setVisibility(View.GONE);
            queryGoodsInfoTask();
        } else {
            TextView userName = (TextView) findViewById(R.id.id_add_person_type);
            userName.setText(AppContext.getContext().getUserVO().beautname);
            findViewById(R.id.id_add_goods_datelayout).setOnClickListener(this);
            findViewById(R.id.id_add_shku_typelayout).setOnClickListener(this);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date in the same yyyy-MM-dd pattern that onDateSet builds, so both sources
            // send one format.
            orderDateStr = sdf.format(new Date(System.currentTimeMillis()));
            orderDate.setText(orderDateStr);
        }

        mListView = (ListView) findViewById(R.id.id_add_goods_listView);
        SPApplication.mList.clear();
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Runs in both modes; in view mode the callback only fills the picker lists and leaves the
        // warehouse text from the record alone.
        queryStockHouseTask();


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.id_add_goods_datelayout:
                orderDateChoose();
                break;
            case R.id.navBack:
                finish();
                break;
            case R.id.id_add_goods_layout:
                // Emptied before the chooser opens, so onResume only merges entries that appear
                // while the chooser is in front.
                SPApplication.priceInfoVOs.clear();
                Intent intent;
                intent = new Intent(this, ChooseStockActivity.class);
                intent.putExtra("houseid", houseid);
                startActivity(intent);
                break;
            case R.id.id_all_goods_confirmbtn:
                saveStockTakingTask();
                break;
            case R.id.id_add_shku_typelayout:
                // If the warehouse query has not returned, or it failed, the array is empty and
                // the dialog shows no items.
                CharSequence[] textsArray = charSequences2
                        .toArray(new CharSequence[charSequences2.size()]);
                typeChoose(textsArray);
                break;
        }
    }

    /**
     * Selected goods are not returned here; they reach this screen through the shared list read in
     * onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * 选择日期
     */
    private void orderDateChoose() {

        final Calendar c = Calendar.getInstance();
        // The picker always opens on the current day, not on the date chosen before.
        c.setTimeInMillis(System.currentTimeMillis());

        DatePickerDialog dpd = new DatePickerDialog(this, new
                DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so it is shifted by one and padded:
                        // monthOfYear 2 and dayOfMonth 5 produce the suffix "-03-05".
                        orderDateStr = year + "-" + String.format("%02d", (monthOfYear + 1))
                                + "-" + String.format("%02d", (dayOfMonth));
                        orderDate.setText(orderDateStr);
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dpd.setCancelable(true);
        dpd.setCanceledOnTouchOutside(true);
        dpd.show();
    }

    /**
     * 查询订单详情
     */
    private void queryGoodsInfoTask() {
        // The wait dialog ignores outside touches and is dismissed in both callbacks, so the
        // screen stays blocked until the request ends.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> params = new HashMap<>();
        params.put("orderid", orderid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.LOAD_STOCK_TAKING, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        loading.dismiss();

                        Type type = new TypeToken<StockTakingInfoVO>() {
                        }.getType();
                        StockTakingInfoVO vo = new Gson().fromJson(json, type);

                        if (vo.stdatestr != null) {
                            orderDate.setText(vo.stdatestr);
                        }
                        if (vo.operatorname != null) {
                            TextView userName = (TextView) findViewById(R.id.id_add_person_type);
                            userName.setText(vo.operatorname);
                        }
                        if (vo.housename != null) {
                            houseText.setText(vo.housename);
                        }
                        if (vo.stno != null) {
                            // The record-number row is revealed only when the server supplies a
                            // number.
                            findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
                            TextView tradeno = (TextView) findViewById(R.id.id_add_number_typename);
                            tradeno.setText(vo.stno);
                        }
                        if (vo.remark != null) {
                            remarkEdit.setText(vo.remark + " ");
                        } else {
                            remarkEdit.setText(" ");
                        }

                        // An empty or missing product list leaves the current rows as they are;
                        // otherwise the server's rows replace them.
                        if (vo.prodsList != null && vo.prodsList.size() > 0) {
                            mList.clear();
                            mList.addAll(vo.prodsList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void doFail(String error) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * 保存盘点单
     */
    private void saveStockTakingTask() {

        // A record cannot be saved without at least one product row; the user gets a toast and no
        // request is sent.
        if (mList == null || mList.size() == 0) {
            AppToast.show("请添加需要盘点的产品!");
            return;
        }

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseid", houseid);
        params.put("orderdate", orderDateStr);
        // A remark that is only whitespace is left out of the request; any other remark is sent
        // untrimmed.
        if (!remarkEdit.getText().toString().trim().equals("")) {
            params.put("remark", remarkEdit.getText().toString());
        }
        // The whole row list is sent, and each row's goodsnum holds the count entered in the
        // adapter (0 when left empty).
        params.put("prodsList", mList);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_STOCK_TAKING, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        loading.dismiss();
                        AppToast.show("处理成功");
                        // 10051 is the result code that StocktakingListActivity checks before
                        // reloading its first page.
                        setResult(10051);
                        finish();
                    }

                    @Override
                    public void doFail(String error) {
                        // On failure only the dialog closes; the screen and its rows stay, so the
                        // save can be tried again.
                        loading.dismiss();

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 将选中的产品加入列表，已存在的库存跳过
        if (SPApplication.priceInfoVOs.size() > 0) {
            for (PriceInfoVO vo1 : SPApplication.priceInfoVOs) {
                boolean same = false;
                for (GoodsListDetail entity : mList) {
                    // Rows are matched by stockid: stock already in mList is skipped and keeps its
                    // entered count, and a second entry with the same stockid in the shared list
                    // is skipped too, because the first was already added.
                    if (vo1.stockid.equals(entity.stockid)) {
                        same = true;
                        break;
                    }
                }
                if (same) {
                    continue;
                }
                GoodsListDetail entity = new GoodsListDetail();
                entity.stockid = vo1.stockid;
                entity.prodid = vo1.prodid;
                entity.prodname = vo1.name;
                // price becomes the row's costprice and unitprice its price; both are strings, and
                // Double.parseDouble throws on null or non-numeric text.
                entity.costprice = Double.parseDouble(vo1.price);
                if (vo1.unitprice != null) {
                    entity.price = Double.parseDouble(vo1.unitprice);
                }
                if (vo1.curstocknum != null){
                    entity.curstocknum = Double.parseDouble(vo1.curstocknum);
                } else {
                    // A missing current stock level is shown as 0.
                    entity.curstocknum = 0;
                }
                entity.unitname = vo1.unitname;
                mList.add(entity);
            }
            // The list view gets a fresh adapter over the same mList instead of a data-changed
            // notice.
            mAdapter = new MyAdapter(this, mList);
            mListView.setAdapter(mAdapter);
            // Cleared after merging, so a later resume does not add the same entries again.
            SPApplication.priceInfoVOs.clear();
        }
    }

    /**
     * 查询仓库
     */
    private void queryStockHouseTask() {

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CHECK_DETAIL,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {

                        Type type = new TypeToken<List<PurshTaVo>>() {
                        }.getType();
                        List<PurshTaVo> appoList = new Gson().fromJson(json, type);

                        // Names and ids are appended in the same order, which is what lets
                        // typeChoose index houidList with the picked position.
                        if (appoList != null && appoList.size() > 0) {
                            for (int i = 0; i < appoList.size(); i++) {
                                charSequences2.add(appoList.get(i).name);
                                houidList.add(appoList.get(i).houseid);
                            }
                            // Only new records default to the first warehouse; view mode keeps the
                            // warehouse name loaded from the record.
                            if (orderid == 0) {
                                houseText.setText(appoList.get(0).name);
                                houseid = appoList.get(0).houseid;
                            }
                        }
                    }

                    @Override
                    public void doFail(String error) {
                    }
                });
    }

    /**
     * 选择仓库
     */
    private void typeChoose(final CharSequence[] textsArray) {
        new AlertDialog.Builder(this).setItems(textsArray, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        houseText.setText(textsArray[which]);
                        // which is the position in textsArray, and it also indexes houidList
                        // because the two lists were filled in step.
                        houseid = houidList.get(which);
                    }
                }).create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stocktaking_detail;
    }

    /**
     * Binds mList rows. In view mode the saved count is shown read-only; in new mode the count is
     * editable and a delete icon removes the row.
     */
    private class MyAdapter extends SimpleBaseAdapter<GoodsListDetail> {

        public MyAdapter(Context context, List<GoodsListDetail> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View view, ViewHolder holder) {
            vo = (GoodsListDetail) getItem(position);

            TextView goodsname = (TextView) holder.getView(R.id.id_add_goods_prodname);
            final TextView goodsnum = (TextView) holder.getView(R.id.id_add_goods_goodsnum);
            final ExtendedEditText price = (ExtendedEditText) holder.getView(R.id.id_add_goods_price);
            final ImageView inImage = (ImageView) holder.getView(R.id.inImage);

            goodsname.setText(vo.prodname);
            if (vo.unitname != null) {
                // The stock level is shown with its unit appended, e.g. curstocknum 12 with unit
                // "box" shows "12.0box", because a double concatenates as 12.0.
                goodsnum.setText(vo.curstocknum + vo.unitname);
            } else {
                goodsnum.setText(vo.curstocknum + "");
            }

            holder.getView(R.id.id_goodlist_chooselayout).setVisibility(View.GONE);

            //订单详情
            if (orderid != 0) {
                price.setText(vo.goodsnum + "");
                price.setEnabled(false);
                inImage.setVisibility(View.GONE);
            } else {
                inImage.setVisibility(View.VISIBLE);
                // A row with no count gets 0 in both the field and the row, so every saved row
                // carries a number.
                if (mList.get(position).goodsnum != null) {
                    price.setText(mList.get(position).goodsnum + "");
                } else {
                    price.setText("0");
                    mList.get(position).goodsnum = 0.0F;
                }
                price.setEnabled(true);
            }

            // A text watcher is added each time the field gains focus, and on focus loss the
            // field's listeners are cleared; the watcher writes into the row at the position
            // captured when the row was bound.
            price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (price.hasFocus()) {
                        price.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                // Each keystroke updates the row; typing "12" stores 1.0, then
                                // 12.0.
                                if (!s.toString().equals("")) {
                                    // Empty text counts as 0. Text that does not parse as a
                                    // float leaves the previous count.
                                    try {
                                        mList.get(position).goodsnum = Float.parseFloat(s.toString());
                                    } catch (NumberFormatException e) {
                                        // partial input such as "." or "-" keeps the last count
                                    }
                                } else {
                                    mList.get(position).goodsnum = 0.0F;
                                }
                            }
                        });
                    } else {
                        price.clearTextChangedListeners();
                    }
                }
            });

            inImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is found by the position captured at bind time, removed from mList
                    // by object, and the list is redrawn.
                    mList.remove(mList.get(position));
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_add_goods;
        }
    }
}
