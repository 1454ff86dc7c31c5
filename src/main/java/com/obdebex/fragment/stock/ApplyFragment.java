/*
 * Lists stock orders page by page in a pull-to-refresh list, either purchase or return orders
 * depending on the second argument. queryCostListTask builds the request from page, rows, an
 * order-type code and the optional store id. Its callback appends the results, or replaces them
 * when the request was for page 1. MyXListViewListener resets or advances page before each
 * request, and realUpdate switches store and restarts from page 1. Tapping a row opens
 * StockApplyDetailActivity with the order's id, status, amount and a purchase/return flag.
 */
package com.obdebex.fragment.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.stock.StockApplyDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.cost.PurshBeanVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private XListView mListView;
    private MyAdapter mAdapter;
    private MyXListViewListener mListener = new MyXListViewListener();
    private String mParam1;
    /**
     * "1" selects purchase orders; any other value selects returns. It controls the request type
     * code, the row title and the detail flag.
     */
    private String mParam2;//1采购，否则退货
    private String storeid;
    private List<PurshBeanVo> cpostListInfoVos = new ArrayList<PurshBeanVo>();
    private View view;
    // 默认加载行数
    private int rows=10;
    // 默认加载页数
    private int page=1;
    public ApplyFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the mode strings and store id into arguments, which onCreate reads back so they
     * survive fragment recreation.
     */
    public static ApplyFragment newInstance(String param1, String param2,String storeid) {
        ApplyFragment fragment = new ApplyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString("storeid", storeid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            storeid = getArguments().getString("storeid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pursh, container, false);
        init(view);
        return view;
    }
    /**
     * The "nothing" view is registered as the list's empty view, and the first page is requested
     * as soon as the view is built.
     */
    private void init(View view){
        TextView nothing = (TextView) view.findViewById(R.id.id_nothing);
        mListView = (XListView) view.findViewById(R.id.id_cost_list_xListView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        mListView.setEmptyView(nothing);
        mAdapter = new MyAdapter(getActivity(),cpostListInfoVos);
        mListView.setAdapter(mAdapter);
        queryCostListTask();
    }

    /**
     * Switching store restarts paging, so the page-1 response clears rows from the previous store.
     */
    public void realUpdate(String storeid){
        this.storeid=storeid;
        page=1;
        queryCostListTask();
    }
    public void queryCostListTask(){
        String token= AppContext.getContext().getToken();
        // page is captured now because pull actions can change the field before this response
        // arrives. reqPage decides whether the callback clears the list.
        final int reqPage = page;
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("page",page+"");
        params.put("rows",rows+"");
        // Chooses the server's order type code from the purchase/return mode.
        if(mParam2.equals("1")){
            params.put("type","KCDDLX02");
        } else{
            params.put("type","KCDDLX03");
        }
        // A null or empty store id is left out of the request entirely.
        if(this.storeid!=null&&!this.storeid.equals("")){
            params.put("storeid",this.storeid);
        }
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STOCKAPPLY_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // Load-more is re-enabled first and turned off again below only if this page came
                // back short.
                mListView.setPullLoadEnable(true);// 重置加载更多按钮
                mListView.stopRefresh();
                mListView.stopLoadMore();
                view.findViewById(R.id.id_nothing).setVisibility(View.VISIBLE);
                Type listPurshBeanVo = new TypeToken<List<PurshBeanVo>>(){}.getType();
                List<PurshBeanVo> list = new Gson().fromJson(result,listPurshBeanVo);
                // A page shorter than rows means no more data: with rows 10, a reply of 7 items
                // hides load-more, while exactly 10 keeps it.
                if (list == null|| (list != null && list.size() < rows)) {// 没有更多数据
                    mListView.setPullLoadEnable(false);// 将加载更多按钮隐藏
                }
                // A page-1 reply (initial load, refresh or store change) replaces the list; later
                // pages append to it.
                if (reqPage == 1) {// 刷新，清空
                    cpostListInfoVos.clear();
                }
                if (list != null) {
                    cpostListInfoVos.addAll(list);
                }
                mAdapter.notifyDataSetChanged();// 数据刷新
            }

            @Override
            public void doFail(String error) {
                // On failure, the list keeps what it already had, the empty view shows only if
                // nothing is loaded, and load-more is disabled.
                view.findViewById(R.id.id_nothing).setVisibility(cpostListInfoVos.isEmpty() ? View.VISIBLE : View.GONE);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(false);// 将加载更多按钮隐藏
            }
        });
    }
    private class MyAdapter extends SimpleBaseAdapter<PurshBeanVo>{

        public MyAdapter(Context context, List<PurshBeanVo> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_purshreport;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final PurshBeanVo vo = (PurshBeanVo) getItem(position);
            ((TextView)holder.getView(R.id.ordno)).setText("订单编号     "+vo.orderno);
            // Status codes choose the colour of the status text: three codes map to black, red and
            // yellow, and all others to blue.
            if (vo.status.equals("KCDDZT03")) {
                ((TextView)holder.getView(R.id.reason)).setTextColor(getResources().getColor(R.color.black));
            } else if(vo.status.equals("KCDDZT05")) {
                ((TextView)holder.getView(R.id.reason)).setTextColor(getResources().getColor(R.color.text_red_color));
            }else if(vo.status.equals("KCDDZT07")) {
                ((TextView)holder.getView(R.id.reason)).setTextColor(getResources().getColor(R.color.boss_text_yellow));
            }else{
                ((TextView)holder.getView(R.id.reason)).setTextColor(getResources().getColor(R.color.blue));
            }
            ((TextView)holder.getView(R.id.reason)).setText(vo.statusname);
            // The row title follows the same mode as the request: purchase store when mParam2 is
            // "1", return store otherwise.
            if(mParam2.equals("1")){
                ((TextView)holder.getView(R.id.titleName)).setText("采购门店");
            }else {
                ((TextView)holder.getView(R.id.titleName)).setText("退货门店");
            }
            ((TextView)holder.getView(R.id.name)).setText(vo.purchasername);
            ((TextView)holder.getView(R.id.change)).setText(vo.orderdate);
            // The click listener is set on every bind so a reused row view opens the order it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),StockApplyDetailActivity.class);
                    // Flag "3" marks a purchase order and "4" a return for the detail screen.
                    if(mParam2.equals("1")){
                        intent.putExtra("flag","3");//采购
                    }else {
                        intent.putExtra("flag","4");//退货
                    }
                    intent.putExtra("dismount",vo.disamount);
                    intent.putExtra("status",vo.status);
                    intent.putExtra("orderid",vo.orderid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Drives paging from list gestures: pull-down restarts at page 1 and load-more requests the
     * next page.
     */
    private class MyXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            page = 1;
            queryCostListTask();
        }

        @Override
        public void onLoadMore() {
            // page is advanced before the request, so queryCostListTask sends the new page number,
            // e.g. 1 becomes 2.
            page++;
            queryCostListTask();
        }
    }

}
