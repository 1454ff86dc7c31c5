/*
 * Shows a paged, pull-to-refresh list of orders from the QUERY_PURSH_DETAIL command, where param2
 * chooses the order type sent to the server and the flag passed on to PurshDetailActivity.
 * newInstance stores the two parameters in the arguments, onCreate copies them into fields, and
 * onCreateView inflates the layout and runs init, which wires the list and adapter and sends the
 * first query. Each request captures its own page number, so its reply clears the rows only if it
 * asked for page 1. realUpdate is the public hook for reloading from page 1.
 */
package com.obdebex.fragment.cost;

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
import com.obdebex.activity.job.approval.PurshDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.cost.PurshBeanVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurshFragment extends BaseFragment {


    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private XListView mListView;
    private MyAdapter mAdapter;
    private MyXListViewListener mListener = new MyXListViewListener();

    /**
     * Rows bound to the adapter; cleared and refilled in place, never reassigned.
     */
    private List<PurshBeanVo> cpostListInfoVos = new ArrayList<>();
    /**
     * Page size sent to the server and the last-page threshold for load-more.
     */
    private int rows = 10;
    private int page = 1;

    private String mParam1;
    /**
     * Must be set, normally through newInstance, because equals is called on it when querying and
     * when a row is tapped.
     */
    private String mParam2;

    /**
     * Kept in a field so the request callbacks can reach the id_nothing view.
     */
    private View view;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PurshFragment.
     */
    public static PurshFragment newInstance(String param1, String param2) {
        PurshFragment fragment = new PurshFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }


    public PurshFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, leaving both
        // parameters null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_pursh, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        TextView no = (TextView) view.findViewById(R.id.id_nothing);
        mListView = (XListView) view.findViewById(R.id.id_cost_list_xListView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        mListView.setEmptyView(no);
        mAdapter = new MyAdapter(getActivity(), cpostListInfoVos);
        mListView.setAdapter(mAdapter);
        queryCostListTask();
    }

    /**
     * Reloads from page 1 so the reply replaces the current rows.
     */
    public void realUpdate() {
        page = 1;
        queryCostListTask();

    }

    public void queryCostListTask() {
        String accessToken = AppContext.getContext().getToken();
        // Captured per request so the replace-or-append choice follows the page this request asked
        // for, even if page changes before the reply arrives.
        final int reqPage = page;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page + "");
        params.put("rows", rows + "");
        //根据参数2决定订单类型
        if (mParam2.equals("1")) {
            params.put("ordertype", "KCDDLX02");
        } else {
            params.put("ordertype", "KCDDLX03");
        }

        HttpClientBase.postAsyn(getActivity(), accessToken, BeauticianCommand.QUERY_PURSH_DETAIL, params,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        // Load-more is switched back on first and turned off below only if this
                        // reply looks like the last page.
                        mListView.setPullLoadEnable(true);
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // id_nothing, which is also the list's empty view, is set visible on every
                        // successful reply.
                        view.findViewById(R.id.id_nothing).setVisibility(View.VISIBLE);
                        TypeToken<List<PurshBeanVo>> type = new TypeToken<List<PurshBeanVo>>() {
                        };
                        Gson gson = new Gson();
                        List<PurshBeanVo> cpostListInfoBeen = (List<PurshBeanVo>) gson.fromJson(result,
                                type.getType());
                        // With rows at 10, a reply of 6 items or a null parse switches load-more
                        // off; exactly 10 keeps it on.
                        if (cpostListInfoBeen == null || (cpostListInfoBeen != null && cpostListInfoBeen.size() < rows)) {
                            mListView.setPullLoadEnable(false);
                        }
                        if (reqPage == 1) {
                            cpostListInfoVos.clear();
                        }
                        if (cpostListInfoBeen != null) {
                            cpostListInfoVos.addAll(cpostListInfoBeen);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String error) {
                        // On failure the empty text is shown only when no rows are held, so rows
                        // loaded earlier stay on screen.
                        view.findViewById(R.id.id_nothing).setVisibility(cpostListInfoVos.isEmpty() ? View.VISIBLE : View.GONE);
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        mListView.setPullLoadEnable(false);
                    }
                });

    }

    /**
     * 自定义的适配器
     */
    private class MyAdapter extends SimpleBaseAdapter<PurshBeanVo> {

        public MyAdapter(Context context, List<PurshBeanVo> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View contentView, final ViewHolder holder) {
            final PurshBeanVo vo = getItem(position);
            TextView ordno = holder.getView(R.id.ordno);
            // Order number with a label prefix; the amount below gets a 元 suffix.
            ordno.setText("订单编号     " + vo.orderno);
            TextView reason = holder.getView(R.id.reason);
            reason.setText(vo.statusname);
            TextView name = holder.getView(R.id.name);
            name.setText(vo.disamount + "元");
            TextView change = holder.getView(R.id.change);
            change.setText(vo.orderdate);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //接口需要(提交id)
                    Intent intent = new Intent(getContext(), PurshDetailActivity.class);
                    //要显示订单状态抛过去
                    if (mParam2.equals("1")) {
                        intent.putExtra("flag", "3");
                    } else {
                        intent.putExtra("flag", "4");
                    }
                    // The amount is sent under the key dismount while status and orderid identify
                    // the order.
                    intent.putExtra("dismount", vo.disamount);
                    intent.putExtra("status", vo.status);
                    intent.putExtra("orderid", vo.orderid);
                    intent.putExtra("fragment", "PurshFragment");
                    startActivity(intent);
                }

            });
            return contentView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_purshreport;
        }

    }

    /**
     * XListView监听类
     */
    private class MyXListViewListener implements XListView.IXListViewListener {


        @Override
        public void onRefresh() {
            page = 1;
            queryCostListTask();
        }

        @Override
        public void onLoadMore() {
            page += 1;
            // The page is advanced before the request and is not reverted if the request fails.
            queryCostListTask();
        }

    }
}
