/*
 * Shows stocktaking records as a paged list with pull-to-refresh and load-more. The page and rows
 * fields drive queryStockTakingList: page 1 replaces the shown rows, later pages are appended, and
 * a page shorter than rows turns load-more off. The "+" button opens StocktakingDetailActivity for
 * a new record; when that screen finishes with result code 10051, the list reloads from page 1.
 * Tapping a row opens the same detail screen read-only, keyed by the row's stid.
 */
package com.obdebex.activity.job.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.bill.StockTakingInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StocktakingListActivity extends BaseActivity {
    private XListView mListView;

    private MyAdapter mAdapter;

    /**
     * Page size sent with every request; it is also the threshold for deciding there are no more
     * pages.
     */
    private int rows = 20;
    /**
     * One-based page number: reset to 1 by refresh and reload, and incremented by load-more.
     */
    private int page = 1;
    private MyXListViewListener mListener = new MyXListViewListener();

    private List<StockTakingInfoVO> mList = new ArrayList<>();

    private RadioGroup radioGroup;
    private RadioButton firstButton;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.topLayout).setVisibility(View.VISIBLE);

        findViewById(R.id.layout).setVisibility(View.GONE);
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("盘点单");
        findViewById(R.id.navBack).setOnClickListener(this);

        TextView headMore = (TextView) findViewById(R.id.head_more);
        headMore.setVisibility(View.VISIBLE);
        headMore.setOnClickListener(this);
        headMore.setText("+");
        headMore.setTextSize(32);

        mListView = (XListView) findViewById(R.id.id_xlistView);
        mListView.setDivider(null);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);

        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        queryStockTakingList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                Intent intent = new Intent(this, StocktakingDetailActivity.class);
                intent.putExtra("title", "添加盘点单");
                // No "orderid" extra is added, so the detail screen opens in new-record mode.
                startActivityForResult(intent, 10050);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any screen that finishes with 10051 triggers a
        // reload from page 1.
        if (resultCode == 10051) {
            page = 1;
            queryStockTakingList();
        }
    }

    /**
     * 查询盘点单列表
     */
    private void queryStockTakingList() {
        // Load-more is switched back on before each request; the response decides whether it stays
        // on.
        mListView.setPullLoadEnable(true);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STOCK_TAKING, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        loading.dismiss();
                        mListView.stopRefresh();
                        mListView.stopLoadMore();

                        Type type = new TypeToken<List<StockTakingInfoVO>>() {
                        }.getType();
                        List<StockTakingInfoVO> list = new Gson().fromJson(json, type);
                        // With rows 20, a page of 7 items switches load-more off; a full page of
                        // 20 leaves it on, and if the next page comes back empty it is switched
                        // off then.
                        if (list == null || (list != null && list.size() < rows)) {
                            mListView.setPullLoadEnable(false);
                        }

                        // Old rows are cleared only once the first page has arrived, so they stay
                        // visible while a refresh is loading.
                        if (page == 1) {
                            if (mList != null && mList.size() != 0) {
                                mList.clear();
                            }
                        }

                        if (list != null) {
                            mList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String error) {
                        loading.dismiss();
                        mListView.stopRefresh();
                        mListView.stopLoadMore();

                        // A failed request switches load-more off until the next refresh or reload
                        // turns it back on.
                        mListView.setPullLoadEnable(false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xlistview;
    }

    private class MyXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // Refresh starts over at page 1, which replaces the list when the response arrives.
            page = 1;
            queryStockTakingList();
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request, so the response is appended after the rows
            // already shown.
            page++;
            queryStockTakingList();
        }
    }

    private class MyAdapter extends SimpleBaseAdapter<StockTakingInfoVO> {

        public MyAdapter(Context context, List<StockTakingInfoVO> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View view, ViewHolder holder) {
            final StockTakingInfoVO infoVO = (StockTakingInfoVO) getItem(position);

            TextView title = (TextView) holder.getView(R.id.id_using_goods_title);
            TextView orderno = (TextView) holder.getView(R.id.id_using_goods_orderno);
            TextView typename = (TextView) holder.getView(R.id.id_using_goods_typename);
            TextView orderdate = (TextView) holder.getView(R.id.id_using_goods_orderdate);

            title.setText("盘点仓库");
            orderno.setText(infoVO.stno);
            typename.setText(infoVO.housename);
            orderdate.setText(infoVO.stdatestr);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StocktakingDetailActivity.class);
                    // The record's stid is passed as "orderid", which the detail screen treats as
                    // view mode whenever it is non-zero.
                    intent.putExtra("orderid", infoVO.stid);
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_using_goods;
        }
    }
}
