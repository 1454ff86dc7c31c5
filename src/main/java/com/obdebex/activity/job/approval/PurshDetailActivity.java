/*
 * Builds a purchase-order or purchase-return form, or shows an existing order read-only, depending
 * on the "flag" and "status" intent extras read in init. init sets which rows are visible, then
 * requests the delivery-method list and the warehouse list, and for flags 3 and 4 also loads the
 * order detail. Products picked in PurshListActivity come back through the shared
 * SPApplication.priceInfoVOs list, which onResume merges into infoVOs (rows shown) and proListVos
 * (rows submitted), appending to both at the same index. The row adapter writes price and quantity
 * edits into both lists by position and keeps the running total detailNum. The confirm button
 * calls queryPageInfoTask with type, which submits, cancels or confirms receipt and then closes
 * the screen.
 */
package com.obdebex.activity.job.approval;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.ExtendedEditText;
import com.obdebex.view.MyListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.cost.OrdersVo;
import com.obdebex.vo.cost.PurchListVo;
import com.obdebex.vo.cost.PurshTaVo;
import com.obdebex.vo.cost.SaleListVo;
import com.obdebex.vo.job.ProListVo;
import com.obdebex.vo.price.PriceInfoVO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurshDetailActivity extends BaseActivity {
    /**
     * Command code for the confirm request, chosen inside queryPageInfoTask just before posting; a
     * branch that does not assign it keeps the previous value, initially 0.
     */
    private int urlM;
     /**
      * init assigns 1 or 2 only in its detail branch; flags 0 and 1 keep the default 0, so their
      * confirm button submits a new order.
      */
     private int type;//0 表示提交订单  1表示取消  2表示确认收货
    private TextView issuetimeText,getText,shKuText,caiName,xiaoName,disText1,disText2;
    private EditText addEdit,remarkText;
    private MyAdapter mAdapter;
    /**
     * confirmtime is set only by the date picker; id and houseid only by typeChoose, from idlist
     * and houidList; orderid by the cancel path or by the detail response; flag is the intent
     * extra that every branch of this class compares against.
     */
    private String confirmtime,orderid,id,flag,houseid;
    /**
     * Display names for the two pick dialogs: charSequences1 pairs by index with idlist (delivery
     * methods) and charSequences2 with houidList (warehouses), because each pair is filled in the
     * same loop.
     */
    private List<CharSequence> charSequences1 =new ArrayList<>(),charSequences2=new ArrayList<>();
    private List<String> houidList=new ArrayList<String>(),idlist=new ArrayList<String>();
    /**
     * Overwritten with the current row in each getItemView call; the row listeners read infoVOs by
     * position instead of this field.
     */
    private PriceInfoVO vo;
    /**
     * Rows shown in the list; in add mode the same index in proListVos holds the request copy of
     * each row, and the adapter listeners rely on that alignment.
     */
    private List<PriceInfoVO> infoVOs =new ArrayList<PriceInfoVO>();
    /**
     * Request rows sent as prodList on submit; built only in onResume from the picked products.
     */
    private List<ProListVo> proListVos=new ArrayList<>();
    /**
     * Filled only by queryGoodsDetailTask from the detail response, and appended to rather than
     * cleared.
     */
    private List<OrdersVo> ordersVos=new ArrayList<OrdersVo>();
    private List<PurchListVo> purchListVos=new ArrayList<PurchListVo>();
    private List<SaleListVo> saleListVos=new ArrayList<SaleListVo>();
    /**
     * Total sent as disamount, recomputed from proListVos on every submit attempt.
     */
    private float allNumber;
    /**
     * Set per incoming product in onResume when the product already has a row, so it is skipped.
     */
    private Boolean inflag;
    /**
     * mListView shows the purchase rows; myListView is found only in updateView and shows the sale
     * rows of the second order.
     */
    private MyListView mListView,myListView;
    /**
     * Running total shown in dismount1; being a boxed Float it holds null until onResume or a row
     * listener first assigns it.
     */
    private Float detailNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pursh_detail;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.findViewById(R.id.navBack).setOnClickListener(this);
        caiName= (TextView) this.findViewById(R.id.caiName);
        xiaoName= (TextView) this.findViewById(R.id.xiaoName);
        disText1= (TextView) this.findViewById(R.id.dismount1);
        disText2= (TextView) this.findViewById(R.id.dismount2);
        //若父界面为退货列表，则显示底部合计价格
        if (getIntent().getStringExtra("fragment")!=null&&getIntent().getStringExtra("fragment").equals("PurshFragment")){
            // The confirm button and add-goods row are hidden here, but the status branches below
            // can set the confirm button visible again.
            this.findViewById(R.id.id_all_goods_confirmbtn).setVisibility(View.GONE);
            this.findViewById(R.id.id_add_goods_layout).setVisibility(View.GONE);
            disText1.setText("合计    "+getIntent().getStringExtra("dismount")+"元");
            disText1.setVisibility(View.VISIBLE);
        }

        // Callers must pass flag: equals is called on it here and throughout the class, so a
        // missing extra throws.
        flag=getIntent().getStringExtra("flag");
//      若flag的值为0, 则此操作为添加购货单，为1则添加退货单，为2则为查看详情界面   3,4则为退货详情，购货详情此部分应该隐藏的界面
        if (flag.equals("0")){
            // Flag 0, new purchase order: order-type names and the discount image are hidden, and
            // the warehouse row stays available.
            this.findViewById(R.id.disImage).setVisibility(View.GONE);
                caiName.setVisibility(View.GONE);
                xiaoName.setVisibility(View.GONE);
                ((TextView) this.findViewById(R.id.head_title)).setText("添加采购订货");
                this.findViewById(R.id.textView5).setVisibility(View.GONE);
        }else if(flag.equals("1")){
            // Flag 1, new return: labels switch to shipping method and shipping address, and the
            // warehouse row is hidden, which is why submit checks houseid only for flag 0.
            this.findViewById(R.id.disImage).setVisibility(View.GONE);
                caiName.setVisibility(View.GONE);
                xiaoName.setVisibility(View.GONE);
                ((TextView) this.findViewById(R.id.head_title)).setText("添加采购退货");
                ((TextView)findViewById(R.id.tuili)).setText("发货方式");
                ((TextView)findViewById(R.id.inaddress)).setText("发货地址");
                this.findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
        }else{
            // Any other flag is a detail view: arrows and extra rows are hidden, and the status
            // extra must be present because equals is called on it.
            this.findViewById(R.id.disImage).setVisibility(View.GONE);
            //若为师傅身份，隐藏入库仓库
            if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())){
                this.findViewById(R.id.typelayout).setVisibility(View.GONE);
            }
                this.findViewById(R.id.textView5).setVisibility(View.GONE);
                this.findViewById(R.id.View5).setVisibility(View.GONE);
                ((TextView) this.findViewById(R.id.head_title)).setText("采购详情");
                this.findViewById(R.id.id_arrow).setVisibility(View.GONE);
                this.findViewById(R.id.id_arrow3).setVisibility(View.GONE);
                this.findViewById(R.id.id_arrow4).setVisibility(View.GONE);
                this.findViewById(R.id.arrow).setVisibility(View.GONE);
                this.findViewById(R.id.arrow3).setVisibility(View.GONE);
                this.findViewById(R.id.arrow4).setVisibility(View.GONE);
//                若该订单状态为未确认(取消操作),显示取消按钮
                if (getIntent().getStringExtra("status").equals("KCDDZT02")){
                    // Status KCDDZT02 gives type 1 (cancel) and KCDDZT07 gives type 2 (confirm
                    // receipt); any other status leaves type at 0 and the button as the layout
                    // sets it.
                    this.findViewById(R.id.id_all_goods_confirmbtn).setVisibility(View.VISIBLE);
                    ((Button)this.findViewById(R.id.id_all_goods_confirmbtn)).setText("取消");
                    type=1;
                }else if(getIntent().getStringExtra("status").equals("KCDDZT07")){
                //若该订单状态为已发货(确认收货),显示确定按钮
                    this.findViewById(R.id.id_all_goods_confirmbtn).setVisibility(View.VISIBLE);
                    ((Button)this.findViewById(R.id.id_all_goods_confirmbtn)).setText("确认收货");
                    type=2;

                }
        }

        // The goods-type row is hidden for every flag.
        this.findViewById(R.id.id_add_goods_typelayout).setVisibility(View.GONE);
        mListView = (MyListView) this.findViewById(R.id.id_add_goods_listView);
        addEdit=(EditText) this.findViewById(R.id.id_add_goods_typeaddress);
        remarkText= (EditText) this.findViewById(R.id.id_add_remark_type);
        ((TextView) this.findViewById(R.id.id_add_person_type)).setText(AppContext.getContext().getUserVO().beautname);
        // All these rows are handled by onClick; in read-only modes queryGoodsDetailTask later
        // disables three of them.
        this.findViewById(R.id.id_add_goods_datelayout).setOnClickListener(PurshDetailActivity.this);
        this.findViewById(R.id.id_add_take_typelayout).setOnClickListener(PurshDetailActivity.this);
        this.findViewById(R.id.id_add_shku_typelayout).setOnClickListener(PurshDetailActivity.this);
        this.findViewById(R.id.id_add_goods_layout).setOnClickListener(PurshDetailActivity.this);
        issuetimeText= (TextView) this.findViewById(R.id.id_add_goods_orderdate);
        getText= (TextView) this.findViewById(R.id.id_add_goods_type);
        shKuText= (TextView) this.findViewById(R.id.id_add_goods_typeshku);
        //   获取订货需求日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The default date is today in yyyy-MM-dd; a date chosen in the picker is written without
        // zero padding instead.
        Date curDate = new Date(System.currentTimeMillis());
        String orderTime = sdf.format(curDate);
        issuetimeText.setText(orderTime);
        // infoVOs has just been created and is empty, and both branches register the same handler,
        // so the confirm button is always wired here.
        if(infoVOs.size()==0){
            this.findViewById(R.id.id_all_goods_confirmbtn).setOnClickListener(PurshDetailActivity.this);
        }else {
            this.findViewById(R.id.id_all_goods_confirmbtn).setOnClickListener(PurshDetailActivity.this);
        }
        // Empties the shared selection list so that onResume, which merges whatever it holds, does
        // not pick up entries left by another screen.
        SPApplication.priceInfoVOs.clear();
        // The adapter is bound to the current infoVOs object; code that later assigns a new list
        // to infoVOs also builds a new adapter.
        mAdapter=new MyAdapter(PurshDetailActivity.this,infoVOs);
        mListView.setAdapter(mAdapter);
//        若父界面是退货列表  发货方式与地址的信息
        if (flag.equals("4")){
            ((TextView)findViewById(R.id.tuili)).setText("发货方式");
            ((TextView)findViewById(R.id.inaddress)).setText("发货地址");
            // Flag 4 hides both warehouse rows and relabels the upper section for shipping.
            findViewById(R.id.id_add_shku_typelayout).setVisibility(View.GONE);
            findViewById(R.id.shku_typelayout).setVisibility(View.GONE);
        }

//      flag为3或4则为退货详情或购货详情，将此界面设置为不可操作状态
        if(flag.equals("3")||flag.equals("4")){
            // Flags 3 and 4 make the address and remark fields of both sections read-only before
            // the detail arrives.
            addEdit.setEnabled(false);
            remarkText.setEnabled(false);
            this.findViewById(R.id.goods_typeaddress).setEnabled(false);
            this.findViewById(R.id.remark_type).setEnabled(false);
            findViewById(R.id.id_add_number_typelayout).setVisibility(View.VISIBLE);
            // Fills both sections from the server; the pickers are disabled only once the response
            // is handled.
            queryGoodsDetailTask();
        }
        // The first argument picks the command and the second picks which pick list the response
        // fills; each call shows its own wait dialog.
        queryGoodsInfoTask(1,1);
        queryGoodsInfoTask(2,2);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches every click registered in init and onResume.
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
//           选择订货需求日期
            case R.id.id_add_goods_datelayout:
                confirmtimeChooseItem();
                break;
//            选择收货方式
            case R.id.id_add_take_typelayout:
//                将charSequences转换成CharSequence数组，放进去
                typeChoose(charSequences1.toArray(new CharSequence[charSequences1.size()]),0);
                break;
//            选择收货仓库
            case R.id.id_add_shku_typelayout:
                // Index 1 tells typeChoose to write the warehouse label and houseid.
                typeChoose(charSequences2.toArray(new CharSequence[charSequences2.size()]),1);
                break;
//              添加商品界面
            case R.id.id_add_goods_layout:
                // The shared list is emptied before opening the picker, so on return onResume sees
                // only products chosen in that visit.
                SPApplication.priceInfoVOs.clear();
                // The picker gets the same flag, and "activity" names this screen as its caller.
                Intent intent=new Intent(PurshDetailActivity.this, PurshListActivity.class);
                intent.putExtra("activity","PurshDetailActivity");
                intent.putExtra("flag",flag);
                startActivityForResult(intent,10050);
                break;
//              订货页面
            case R.id.id_all_goods_confirmbtn:
                // type was fixed in init: 0 submits, 1 cancels, 2 confirms receipt.
                queryPageInfoTask(type);
                break;
        }
    }

    /**
     * Opens a date picker preset to today; the chosen date replaces the order-date label, which is
     * what submit reads.
     */
    private void confirmtimeChooseItem() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month + 1; choosing month index 2, day 5
                // gives "year-3-5".
                confirmtime = year + "-" + (month + 1) + "-" + dayOfMonth;
                issuetimeText.setText(confirmtime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Shows items as a list dialog; the flag parameter hides the activity field: 0 sets the
     * delivery label and id, 1 sets the warehouse label and houseid, and other values do nothing.
     */
    private void typeChoose(final CharSequence[] items, final int flag){
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
//                将对应的文本内容放进等号右边的TextView中显示
                if (flag==0){
                    getText.setText(items[which]);
                    // which indexes idlist directly, which holds because idlist and charSequences1
                    // were filled in the same loop.
                    id=idlist.get(which);
                }else if(flag==1){
                    shKuText.setText(items[which]);
                    houseid=houidList.get(which);
                }
            }
        }).create().show();
    }
/**
 * 功能说明: 请求收发货方式，收货仓库
 */
    private void queryGoodsInfoTask(int num,final int flag) {
        // num is reused to carry the command code; values other than 1 or 2 are passed through
        // unchanged.
        if (num == 1) {
            num = BeauticianCommand.QUERY_TAKE_DETAIL;
        } else if (num == 2) {
            num = BeauticianCommand.QUERY_CHECK_DETAIL;
        }
        final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // This request sends no parameters, only the token and the command.
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), num, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        dialog.dismiss();
                            TypeToken<List<PurshTaVo>> typeToken = new TypeToken<List<PurshTaVo>>() {
                            };
                        // The result is parsed as a list of PurshTaVo; delivery entries use
                        // codename and id, warehouse entries use name and houseid.
                        List<PurshTaVo> priceInfoVOs = new Gson().fromJson(result, typeToken.getType());
                         // The pick lists are appended to, not cleared, so each call adds its
                         // entries after any already present.
                         if (flag==1){
//                             循环遍历得到收货方式名称
                            for (int i=0;i<priceInfoVOs.size();i++){
                                charSequences1.add(priceInfoVOs.get(i).codename);
                                idlist.add(priceInfoVOs.get(i).id);
                            }
                        }else if(flag==2){
//                             循环遍历得到收货仓库名称
                            for (int i=0;i<priceInfoVOs.size();i++){
                                charSequences2.add(priceInfoVOs.get(i).name);
                                houidList.add(priceInfoVOs.get(i).houseid);
                            }

                        }

                    }

                    @Override
                    public void doFail(String error) {
                        // On failure only the dialog closes, and the pick list stays empty.
                        dialog.dismiss();
                    }


                }
        );
    }


    /**
     * 功能说明：请求采购订货，确认收货，取消三个操作
     */
    private void queryPageInfoTask(int witch) {
        // witch 0 submits, 1 cancels, 2 confirms receipt; each check shows a toast and returns
        // before any dialog or request, so nothing is sent when a check fails.
        String token = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<>();
        if (witch==0){
//            检查订货日期是否为空
            if(issuetimeText.getText().toString().equals("")){
                AppToast.show("请输入订单日期");
                return;
            }
            // The order date is read back from the label, so it is today's date unless the picker
            // changed it.
            params.put("orderdate", issuetimeText.getText().toString());
            // Only a purchase order (flag 0) requires and sends a warehouse.
            if (flag.equals("0")){
                if(houseid==null){
                    AppToast.show("请输入收货仓库");
                    return;
                }
                params.put("houseid", houseid);
            }
            // id is set only by choosing a delivery method in typeChoose.
            if(id==null){
                AppToast.show("请输入收货方式");
                return;
            }
            params.put("delivery", id);
            // An empty address is left out of the request instead of being sent as an empty
            // string.
            if(!addEdit.getText().toString().equals("")){
                params.put("address", addEdit.getText().toString());
            }
            // Supplier and drawer come from the logged-in user's orgid and beautid.
            params.put("supplier",AppContext.getContext().getUserVO().orgid);
            params.put("remark", remarkText.getText().toString());
            params.put("drawer",AppContext.getContext().getUserVO().beautid);
            // Submitting without any picked product stops here with a toast.
            if (proListVos.size()>0){
                params.put("prodList",proListVos);
            }else {
                AppToast.show("请选择产品");
                return;
            }
            // The submit total is rebuilt from scratch each time. Empty prices are skipped, every
            // other price and every goodsnum must parse as a number, and onResume maps only an
            // empty price to "0".
            allNumber=0;
            // Example: rows with price "2.5" × goodsnum "4" and price "3" × goodsnum "2" give 10.0
            // + 6.0 = 16.0.
            for (int i=0;i<proListVos.size();i++){
                if (!proListVos.get(i).price.equals("")){
                    allNumber+=Float.parseFloat(proListVos.get(i).price)*Float.parseFloat(proListVos.get(i).goodsnum);
                }
            }
            params.put("disamount",allNumber);
            // Flags other than 0 and 1 leave urlM at its previous value.
            if (flag.equals("0")){
//                采购订货URL
                urlM=BeauticianCommand.QUERY_PURSHDETAIL_DETAIL;
            }else if(flag.equals("1")){
//                采购退货URL
                urlM=BeauticianCommand.QUERY_PURSHOUT_DETAIL;
            }
        }
//        取消请求
        else if(witch==1){
            // The cancel path takes the order id from the intent extra and keeps it in the field.
            orderid=getIntent().getStringExtra("orderid");
            if (orderid==null){
                AppToast.show("参数有误");
                return;
            }
            params.put("orderid",getIntent().getStringExtra("orderid"));
            urlM = BeauticianCommand.QUERY_IN_DETAIL;
//          确认收货
        }else if(witch==2){
            // Confirm receipt depends on orderid having been set by the detail response for an
            // order that is not type KCDDLX02 or KCDDLX03; until then this shows the toast.
            if (orderid==null){
                AppToast.show("参数有误");
                return;
            }
            params.put("orderid",orderid);
            urlM=BeauticianCommand.QUERY_UP_DETAIL;
        }
        // Reached only after the chosen branch has validated its inputs and filled params.
        final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HttpClientBase.postAsyn(this, token,  urlM, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        dialog.dismiss();
                        // Result code 10041 goes back to the launching activity, and the screen
                        // closes only on success; on failure it stays open with its inputs.
                        setResult(10041);
                        PurshDetailActivity.this.finish();
                    }
                    @Override
                    public void doFail(String error) {
                        dialog.dismiss();
                    }
                }
        );
    }

/**
 * 功能说明:  请求采购购货详情
 */
    private void queryGoodsDetailTask() {
        Map<String, Object> params = new HashMap<>();
        // The detail request uses the orderid extra directly, and does not check it for null.
        params.put("orderid",getIntent().getStringExtra("orderid"));
        final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_PURDH_DETAIL,params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        dialog.dismiss();
                        Log.e("result",result);
                        TypeToken<PurshTaVo> typeToken = new TypeToken<PurshTaVo>() {
                        };
                        // The response is one PurshTaVo; orders and purchaseList are passed to
                        // addAll without null checks, while saleList may be null.
                        PurshTaVo taVo = new Gson().fromJson(result, typeToken.getType());
                        ordersVos.addAll(taVo.orders);
                        purchListVos.addAll(taVo.purchaseList);
                        if (taVo.saleList!=null){
                            saleListVos.addAll(taVo.saleList);
                        }
                        // Once the detail has loaded, the date, delivery and warehouse pickers of
                        // the upper section stop responding to taps.
                        findViewById(R.id.id_add_goods_datelayout).setEnabled(false);
                        findViewById(R.id.id_add_take_typelayout).setEnabled(false);
                        findViewById(R.id.id_add_shku_typelayout).setEnabled(false);
                        // Orders of type KCDDLX02 or KCDDLX03 fill the upper section from
                        // purchaseList; every other order fills the lower section from saleList
                        // through updateView and supplies orderid.
                        for (int k=0;k<ordersVos.size();k++){
                            if (ordersVos.get(k).type.equals("KCDDLX03")||ordersVos.get(k).type.equals("KCDDLX02")){
                                caiName.setText(""+ordersVos.get(k).typename);
                                disText1.setText("合计     "+ordersVos.get(k).disamount+"元");
                                disText1.setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.id_add_number_typename)).setText(ordersVos.get(k).orderno);
                                ((TextView)findViewById(R.id.id_add_person_type)).setText(ordersVos.get(k).drawername);
                                if (ordersVos.get(k).remark!=null&&ordersVos.get(k).remark.length()>0){
                                    remarkText.setText(ordersVos.get(k).remark);
                                }else{
                                    // Empty remark or address fields are filled with spaces rather
                                    // than left blank.
                                    remarkText.setText("   ");
                                }
                                if (ordersVos.get(k).address!=null&&ordersVos.get(k).address.length()>0){
                                    addEdit.setText(ordersVos.get(k).address);
                                }else{
                                    addEdit.setText("  ");
                                }
                                issuetimeText.setText(ordersVos.get(k).orderdate);
                                getText.setText(ordersVos.get(k).deliveryname);
                                shKuText.setText(ordersVos.get(k).housename);
                                // infoVOs is replaced with a new list built from purchaseList, and
                                // proListVos is left unchanged.
                                infoVOs =new ArrayList<>();
                                for (int i=0;i<purchListVos.size();i++){
                                    PriceInfoVO vo = new PriceInfoVO();
                                    vo.price=purchListVos.get(i).price;
                                    vo.productdate=purchListVos.get(i).productdate;
                                    vo.expdate=purchListVos.get(i).expdate;
                                    vo.number=purchListVos.get(i).goodsnum;
                                    vo.name=purchListVos.get(i).prodname;
                                    vo.unitname=purchListVos.get(i).unitname;
                                    infoVOs.add(vo);
                                }
                                // A new adapter is needed because infoVOs now refers to a
                                // different list than the one bound in init.
                                mAdapter=new MyAdapter(PurshDetailActivity.this,infoVOs);
                                mListView.setAdapter(mAdapter);
                            }
                            else {
                                // An order of type KCDDLX04 relabels the lower section for
                                // shipping.
                                if (ordersVos.get(k).type.equals("KCDDLX04")){
                                    ((TextView)findViewById(R.id.changetype)).setText("发货方式");
                                    ((TextView)findViewById(R.id.changeAddress)).setText("发货地址");
                                }
                                disText2.setText("合计     "+ordersVos.get(k).disamount+"元");
                                // This orderid is the one sent when type 2 confirms receipt.
                                orderid=ordersVos.get(k).orderid;
                                updateView(ordersVos.get(k),saleListVos);
                            }
                        }
                    }
                    @Override
                    public void doFail(String error) {
                        dialog.dismiss();
                    }
                }
        );
    }
    /**
     * Shows the second order in the lower layout: header fields read-only, remark and address
     * filled with spaces when empty, and saleList rows copied into new PriceInfoVO rows for
     * myListView.
     */
    private void updateView(OrdersVo ordersVo,List<SaleListVo> list){
        xiaoName.setText(ordersVo.typename);
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        findViewById(R.id.datelayout).setEnabled(false);
        findViewById(R.id.take_typelayout).setEnabled(false);
        findViewById(R.id.shku_typelayout).setEnabled(false);
        ((TextView)findViewById(R.id.number_typename)).setText(ordersVo.orderno);
        myListView=(MyListView) this.findViewById(R.id.goods_listView);
        ((TextView)findViewById(R.id.person_type)).setText(ordersVo.drawername);
        ((TextView)findViewById(R.id.typename)).setText(ordersVo.suppliername);
        if (ordersVo.remark!=null&&ordersVo.remark.length()>0){
            ((EditText)findViewById(R.id.remark_type)).setText(ordersVo.remark);
        }else{
            ((EditText)findViewById(R.id.remark_type)).setText("   ");
        }
        if (ordersVo.address!=null&&ordersVo.address.length()>0){
            ((EditText)findViewById(R.id.goods_typeaddress)).setText(ordersVo.address);
        }else {
            ((EditText)findViewById(R.id.goods_typeaddress)).setText("   ");
        }

        ((TextView)findViewById(R.id.orderdate)).setText(ordersVo.orderdate);
        ((TextView)findViewById(R.id.goods_type)).setText(ordersVo.deliveryname);
        ((TextView)findViewById(R.id.goods_typeshku)).setText(ordersVo.housename);
            // infoVOs is reassigned to the sale rows, so after this infoVOs and mAdapter refer to
            // the lower list while mListView keeps the adapter set earlier.
            infoVOs =new ArrayList<>();
            for (int i=0;i<list.size();i++){
                PriceInfoVO vo = new PriceInfoVO();
                vo.price=list.get(i).price;
                vo.productdate=list.get(i).productdate;
                vo.expdate=list.get(i).expdate;
                vo.number=list.get(i).goodsnum;
                vo.name=list.get(i).prodname;
                vo.unitname=list.get(i).unitname;
                infoVOs.add(vo);
            }
        mAdapter=new MyAdapter(this,infoVOs);
        myListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //若为添加订单界面 获取添加商品界面传过来的值
        if (SPApplication.priceInfoVOs.size()>0){
            // The total is reset and rebuilt from every row in proListVos, old and new, not just
            // the products added on this return.
            detailNum=0.0f;
            for (PriceInfoVO vo:SPApplication.priceInfoVOs){
                // inflag is reset for each incoming product before the duplicate check.
                inflag=false;
                //     若为购货单，标准为gid相同则不能添加相同的列表项
                if (flag.equals("0")){
                    for (PriceInfoVO pf : infoVOs) {
                        if (vo.gid.equals(pf.gid)) {
                            inflag=true;
                            break;
                        }
                    }
                } else{
//                  其他订货界面则以stockid为准
                    for (PriceInfoVO pf : infoVOs) {
                        if (vo.stockid.equals(pf.stockid)) {
                            inflag=true;
                            break;
                        }
                    }
                }
                // A product that already has a row is skipped, so its number and price in the
                // existing row are kept.
                if (inflag){
                    continue;
                }
//                proListVos的值主要用于接口,与infoVOs的值相似
                ProListVo proListVo=new ProListVo();
                // Only fields the request needs are copied; returns (flag 1) also carry the stock
                // batch id and its dates.
                proListVo.goods=vo.prodid;
                proListVo.goodsnum=vo.number;
                proListVo.price    =vo.price;
                if (flag.equals("1")){
                    proListVo.stockid=vo.stockid;
                    proListVo.expdate=vo.expdate;
                    proListVo.productdate=vo.productdate;
                }
                // A null or empty price becomes "0" in the request row only; the displayed row
                // keeps the original value.
                if (proListVo.price==null||proListVo.price.equals("")){
                    proListVo.price="0";
                }
                proListVos.add(proListVo);
                infoVOs.add(vo);
            }
            // 订货单计算总价
            for (ProListVo listVo:proListVos){
                // Example: rows 2 × "1.5" and 1 × "4" give 3.0 + 4.0, shown as "7.0元".
                detailNum=detailNum+Float.parseFloat(listVo.goodsnum)*Float.parseFloat(listVo.price);
            }
            findViewById(R.id.dismount1).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
            // The confirm handler is registered again each time products are merged.
            this.findViewById(R.id.id_all_goods_confirmbtn).setOnClickListener(PurshDetailActivity.this);
            if(infoVOs.size()==0){
                disText1.setVisibility(View.GONE);
                this.findViewById(R.id.id_all_goods_confirmbtn).setOnClickListener(PurshDetailActivity.this);
            }
            // A new adapter is bound so that the merged rows show.
            mAdapter=new MyAdapter(PurshDetailActivity.this,infoVOs);
            mListView.setAdapter(mAdapter);
            // Emptying the shared list stops the next onResume from merging the same products
            // again.
            SPApplication.priceInfoVOs.clear();
        }
    }
    /**
     * Row adapter over infoVOs; the listeners are created for each bound position and write to
     * infoVOs and proListVos at that index.
     */
    private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {
        public MyAdapter(Context context, List<PriceInfoVO> list) {
            super(context, list);
        }
        @Override
        public int getItemResource() {
            return R.layout.item_add_goods;
        }
        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            // Stores the row in the activity-level vo field before the views are filled.
            vo =getItem(position);
            final TextView prodNameText=(TextView)holder.getView(R.id.id_add_goods_prodname) ,
                    goodsNumText= (TextView)holder.getView(R.id.id_add_goods_goodsnum),
                    curStockText= (TextView)holder.getView(R.id.id_add_goods_curstocknum);
            final ExtendedEditText price=(ExtendedEditText)holder.getView(R.id.id_add_goods_price);
            final Button reduceBtn=(Button)holder.getView(R.id.item_reduce);
            final ExtendedEditText item_number=(ExtendedEditText)holder.getView(R.id.item_number);
            final Button increaseBtn=(Button)holder.getView(R.id.item_increase);
            ImageView inImage= (ImageView) holder.getView(R.id.inImage);
            prodNameText.setText(vo.name);
            // String.valueOf turns a null price into the text "null".
            price.setText(String.valueOf(vo.price));
            // Flags 3 and 4 keep rows read-only; other flags enable price and quantity editing and
            // show the delete image.
            if(flag.equals("3")||flag.equals("4")){
                curStockText.setVisibility(View.GONE);
            }else{
                holder.getView(R.id.inImage).setVisibility(View.VISIBLE);
                goodsNumText.setVisibility(View.GONE);
                // disImage is looked up in the activity layout, not in the row.
                findViewById(R.id.disImage).setVisibility(View.INVISIBLE);
                price.setEnabled(true);
                item_number.setEnabled(true);
                holder.getView(R.id.id_goodlist_chooselayout).setVisibility(View.VISIBLE);
            }
            // Current stock is shown only for returns (flag 1) and hidden for new orders (flag 0).
            if (flag.equals("0")){
                curStockText.setVisibility(View.GONE);
            }else if(flag.equals("1")){
                curStockText.setText("库存"+vo.curstocknum+vo.unitname);
            }

            // Without a unit name the quantity label shows the number alone.
            if (vo.unitname!=null) {
                goodsNumText.setText(vo.number+vo.unitname);
                item_number.setText(String.valueOf(vo.number));
            }else{
                goodsNumText.setText(String.valueOf(vo.number));
                item_number.setText(String.valueOf(vo.number));
            }
            inImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from both lists at the same position, so the lists must
                    // still be aligned; the total is then recomputed over the remaining rows,
                    // skipping empty prices.
                    infoVOs.remove(infoVOs.get(position));
                    proListVos.remove(proListVos.get(position));
                    if(infoVOs.size()==0){
                        disText1.setVisibility(View.GONE);
                    }else{
                        detailNum=0.0f;
                        for (int i=0;i<infoVOs.size();i++){
                            if(!infoVOs.get(i).price.equals("")){
                                detailNum=detailNum+Float.parseFloat(infoVOs.get(i).price)*Float.parseFloat(infoVOs.get(i).number);
                            }
                        }
                        ((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
                    }
                    // Redraws the list so later rows shift up and get listeners for their new
                    // positions.
                    notifyDataSetChanged();
                }
            });
//            获取价格焦点改变监听
            price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // A watcher is added each time the price field gains focus, and the else
                    // branch calls clearTextChangedListeners when focus leaves.
                    if (price.hasFocus()) {
//                        获得价格文本改变监听
                        price.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Each price edit is written to both lists at this position; only
                                // flags 0 and 1 recompute the total, where price "3" with number
                                // "2" adds 6.0 and empty prices are skipped.
                                infoVOs.get(position).price=editable.toString();
                                proListVos.get(position).price=infoVOs.get(position).price;
                                if(flag.equals("0")||flag.equals("1")){
//                                            价格修改后，重新计算订单总价
                                    detailNum=0.0f;
                                    for (int i=0;i< infoVOs.size();i++){
                                        if(!infoVOs.get(i).price.equals("")){
                                            detailNum=detailNum+Float.parseFloat(infoVOs.get(i).price)*Float.parseFloat(infoVOs.get(i).number);
                                        }
                                    }
                                    ((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum)+"元");
                                }
                            }
                        });
                    }else {
                        price.clearTextChangedListeners();
                    }
                }
            });
            item_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (item_number.hasFocus()) {
                        item_number.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The text is stored before it is parsed, so non-numeric input
                                // still reaches both lists; a parse failure returns without
                                // touching the total.
                                infoVOs.get(position).number = editable.toString();
                                proListVos.get(position).goodsnum = infoVOs.get(position).number;
                                float count;
                                try {
                                    count = Float.parseFloat(infoVOs.get(position).number);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // The total is recomputed only for a positive count; entering "0"
                                // or a negative number stores it but leaves the shown total
                                // unchanged.
                                if (count > 0) {
                                    detailNum = 0.0f;
                                    for (int i = 0; i < infoVOs.size(); i++) {
                                        if (!infoVOs.get(i).price.equals("")) {
                                            detailNum = detailNum + Float.parseFloat(infoVOs.get(i).price) * Float.parseFloat(infoVOs.get(i).number);
                                        }
                                    }
                                    ((TextView) findViewById(R.id.dismount1)).setText("合计     " + String.valueOf(detailNum) + "元");
                                }
                            }
                        });
                    }else{
                        item_number.clearTextChangedListeners();
                    }
                }
            });
//        注册按钮点击事件
            increaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds one unit price to detailNum instead of recomputing, counting an empty
                    // price as 0; for example, total 10.0 with price "2.5" becomes 12.5.
                    item_number.setEnabled(false);
                    String text=infoVOs.get(position).price;
                    if(text.equals("")){
                        text="0";
                    }
                    ((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum+Float.parseFloat(text))+"元");
                    detailNum=detailNum+Float.parseFloat(text);
//                  给指定的列表项加一
                    infoVOs.get(position).number=String.valueOf(Float.parseFloat(item_number.getText().toString()) + 1);
                    proListVos.get(position).goodsnum=infoVOs.get(position).number;
                    item_number.setText(infoVOs.get(position).number);
                    item_number.setEnabled(true);
                }
            });
//        注册按钮点击事件
            reduceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_number.setEnabled(false);
                    // The field text must parse as a number; the result is formatted with "0.#",
                    // so 5.0 − 1 gives "4" and 1.5 − 1 gives "0.5".
                    float number = Float.parseFloat(item_number.getText().toString());
                    DecimalFormat df = new DecimalFormat("0.#");
                    number = number -1;
                    String text =df.format(number);
                    // A decrease that would go below zero does nothing; reaching exactly 0 is
                    // allowed and subtracts one unit price from the total.
                    if(number>=0){
                        ((TextView)findViewById(R.id.dismount1)).setText("合计     "+String.valueOf(detailNum-Float.parseFloat(infoVOs.get(position).price.equals("")?"0":infoVOs.get(position).price))+"元");
                        detailNum=detailNum-Float.parseFloat(infoVOs.get(position).price.equals("")?"0":infoVOs.get(position).price);
//                      给指定的列表项减一
                        infoVOs.get(position).number=text;
                        proListVos.get(position).goodsnum=infoVOs.get(position).number;
                        item_number.setText(infoVOs.get(position).number);
                    }
                    item_number.setEnabled(true);
                }
            });
            // Returns the view that the base adapter supplied through the holder.
            return convertView;
        }
    }
}
