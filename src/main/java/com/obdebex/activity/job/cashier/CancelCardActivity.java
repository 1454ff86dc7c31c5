/*
 * Lists the card-usage lines of one bill and voids the ones the user ticks. init sets up the list
 * and calls queryDetailTask. That method posts the consumeid, parses the reply as a
 * BillDetailInfoVO and appends its detaillist to mList. Tapping a row flips that item's isCheck,
 * which is stored on the item object rather than the row view. The confirm button sends the ids of
 * the ticked items to CANCEL_BILL_USED_CARD and returns result code 6161 on success.
 */
package com.obdebex.activity.job.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.bill.BillDetailInfoVO;
import com.obdebex.vo.bill.BillDetail_DetailInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *   作废账单中的耗卡项
 */
public class CancelCardActivity extends BaseActivity {


    /**
     * Read from the "consumeid" extra; both the detail query and the void request are keyed on it.
     */
    private String consumeid;

    private ListView mListView;
    /**
     * Passed to mAdapter at construction. queryDetailTask fills it, and each item's isCheck holds
     * the selection that cancelCardTask reads.
     */
    private List<BillDetail_DetailInfoVO> mList =
            new ArrayList<BillDetail_DetailInfoVO>();
    private MyAdapter mAdapter;


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        consumeid =  getIntent().getStringExtra("consumeid");

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_confirm).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("作废");


        mListView = (ListView)findViewById(R.id.id_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);



        // Each call appends to mList, so it runs only once, from init.
        queryDetailTask();


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // There is no default case; other ids are handled only by super.onClick.
            case R.id.navBack : finish();
                break;
            case R.id.id_confirm : 	cancelCardTask();
                break;
        }
    }






    /**
     * 根据consumeid查询详情  listview
     */
    private void queryDetailTask () {

        final WaitDialog mDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        Map<String, Object>map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_BILL_DETAIL,
                map,
                new ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        mDialog.dismiss();
                        // The anonymous TypeToken subclass gives Gson the target type for the
                        // whole reply object.
                        TypeToken<BillDetailInfoVO> token = new TypeToken<BillDetailInfoVO>() {};
                        Gson gson = new Gson();
                        BillDetailInfoVO billDetailInfoVO= gson.fromJson(result, token .getType());

                        // Appends rather than replaces, then tells the adapter to redraw the rows.
                        mList.addAll(billDetailInfoVO.detaillist);
                        mAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void doFail(String error) {
                        // On failure the list stays empty, so confirm can only show the "请选择耗卡项"
                        // toast.
                        mDialog.dismiss();
                    }
                });
    }

    /**
     * 根据detailid和consumeid作废耗卡项
     */
    private  void cancelCardTask () {

        List<String>ids = new ArrayList<String>();

        // Example: rows A (ticked), B and C (ticked) give ids [A.detail, C.detail].
        for (BillDetail_DetailInfoVO item : mList) {
            if (item.isCheck) {
                ids.add(item.detail);
            }
        }
        // With nothing ticked, no dialog is shown and no request is sent.
        if (ids.size()==0) {
            AppToast.show("请选择耗卡项");
            return;
        }

        final WaitDialog mDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        Map<String, Object>map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);
        // The ticked detail strings go into the map as an Object array produced by toArray.
        map.put("detailids", ids.toArray());

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.CANCEL_BILL_USED_CARD,
                map,
                new ResultCallback() {


                    @Override
                    public void doSuccess(String result) {

                        mDialog.dismiss();

                        AppToast.show("作废成功");


                        // 6161 signals a successful void to the caller; a failure sets no result
                        // and leaves the screen open.
                        CancelCardActivity.this.setResult(6161);
                        CancelCardActivity.this.finish();
                    }

                    @Override
                    public void doFail(String error) {
                        mDialog.dismiss();
                    }
                });



    }








    private class MyAdapter extends SimpleBaseAdapter<BillDetail_DetailInfoVO> {
        public MyAdapter(Context context, List<BillDetail_DetailInfoVO> results) {
            super(context, results);
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<BillDetail_DetailInfoVO>.ViewHolder holder) {


            // final so the row click listener below toggles this exact item.
            final BillDetail_DetailInfoVO vo = (BillDetail_DetailInfoVO) getItem(position);

            final TextView nameText= (TextView) holder.getView(R.id.item_cancel_card_name);
            final TextView quantityText = (TextView) holder.getView(R.id.item_cancel_card_quantity);
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.item_cancel_card_check);


            nameText.setText(vo.name);
            quantityText.setText(vo.quantity+"次");
            // Rebinds the tick from the item on every call, because convertView may be a recycled
            // row that showed another item.
            checkBox.setChecked(vo.isCheck);


            // The whole row toggles, not just the checkbox. The listener is replaced on each bind,
            // so it always refers to the item now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    vo.isCheck = !vo.isCheck;
                    checkBox.setChecked(vo.isCheck);

                }
            });














            return convertView;
        }

        @Override
        public int getItemResource() {
            // Row layout holding the name, quantity and checkbox views looked up in getItemView.
            return R.layout.item_cancel_card;

        }
    }





    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancel_card;
    }


}
