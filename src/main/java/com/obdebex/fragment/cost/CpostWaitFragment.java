/*
 * Shows a paged, pull-to-refresh list of cost entries from the QUERY_WAIT_LIST command, split by a
 * two-button radio group into status 1 and status 2. init wires the XListView and adapter, checks
 * the birth button, sends the first query, and only then attaches the radio listener; each button
 * change sets status, resets page to 1 and reloads. status, page and storeid are shared fields
 * read by every request, and page decides in the success callback whether rows replace or extend
 * cpostListInfoVos. The status in force is also passed with a tapped row to CpostDetailActivity.
 */
package com.obdebex.fragment.cost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.approval.CpostDetailActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.cost.CpostListInfoVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 抄送成本费用
 */
public class CpostWaitFragment extends Fragment {

    private XListView mListView;
    private MyAdapter mAdapter;
    /**
     * 1 for the birth button, 2 for the date button; put into the query as an Integer rather than
     * a string, and passed to the detail screen.
     */
    private int status = 1;
    private MyXListViewListener mListener = new MyXListViewListener();

    /**
     * Same list object the adapter wraps; only cleared and refilled in place.
     */
    private List<CpostListInfoVo> cpostListInfoVos = new ArrayList<>();
    /**
     * Page size sent to the server and the last-page threshold for load-more.
     */
    private int rows = 10;
    private int page = 1;

    private RadioGroup radioGroup;
    private TextView storeText;
    /**
     * An empty string means no store filter.
     */
    private String storeid = "";

    public CpostWaitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpost_wait, container, false);
        EventBus.getDefault().register(this);
        init(view);
        return view;
    }

    /**
     * Requires init to have run, since storeText is assigned there. The current status tab is
     * kept; only the store and page change before reloading.
     */
    public void changeStore(String storeId, String newstoreText) {
        storeid = storeId;
        if (StringUtil.isBlank(storeId)) {
            storeText.setVisibility(View.GONE);
        } else
            storeText.setVisibility(View.VISIBLE);
        storeText.setText(newstoreText);
        refreshList();
    }

    /**
     * ****************************************************************************************************
     * @Description: 刷新列表
     */
    public void refreshList() {
        // Starting again at page 1 makes the next reply replace the rows rather than append.
        page = 1;
        queryCostListTask();
    }

    /**
     * ****************************************************************************************************
     * @param view
     *
     * @Description: 初始化
     */
    public void init(final View view) {

        // view is final so the radio listener can toggle the two indicator views later.
        radioGroup = (RadioGroup) view.findViewById(R.id.custGroup);
        TextView no = (TextView) view.findViewById(R.id.id_nothing);
        storeText = (TextView) view.findViewById(R.id.id_cost_list_store);
        storeText.setVisibility(View.GONE);
        mListView = (XListView) view.findViewById(R.id.id_cost_list_xListView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(mListener);
        mListView.setEmptyView(no);
        mAdapter = new MyAdapter(getActivity(), cpostListInfoVos);
        mListView.setAdapter(mAdapter);

        ((RadioButton) view.findViewById(R.id.birth)).setChecked(true);
        // The initial state matches status 1: birth checked and its indicator shown, set before
        // any listener exists.
        view.findViewById(R.id.birthview).setVisibility(View.VISIBLE);
        // The first query runs before the listener is attached, so the setChecked call above does
        // not cause a second request.
        queryCostListTask();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case resets page so the reply for the new status replaces the rows of the
                // old one; ids other than the two buttons do nothing.
                switch (checkedId) {
                    case R.id.birth:
                        status = 1;
                        page = 1;
                        view.findViewById(R.id.birthview).setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the hidden indicator's space, so the
                        // layout does not shift between tabs.
                        view.findViewById(R.id.dateview).setVisibility(View.INVISIBLE);
                        queryCostListTask();
                        break;
                    case R.id.date:
                        status = 2;
                        page = 1;
                        view.findViewById(R.id.birthview).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.dateview).setVisibility(View.VISIBLE);
                        queryCostListTask();
                        break;
                }
            }
        });
    }

    /**
     * 自定义的适配器
     */
    private class MyAdapter extends SimpleBaseAdapter<CpostListInfoVo> {

        public MyAdapter(Context context, List<CpostListInfoVo> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View contentView, final ViewHolder holder) {
            final CpostListInfoVo vo = getItem(position);
            TextView name = holder.getView(R.id.name);
            name.setText(vo.applicantname);
            TextView reason = holder.getView(R.id.reason);
            reason.setText(vo.subject);
            TextView department = holder.getView(R.id.department);
            department.setText(vo.dept);
            TextView date = holder.getView(R.id.date);
            date.setText(vo.reportdate);
            TextView change = holder.getView(R.id.change);
            change.setText(vo.statusname);
            // The tex view is hidden only on the first row; both branches run because row views
            // are recycled.
            if (position == 0) {
                holder.getView(R.id.tex).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tex).setVisibility(View.VISIBLE);
            }
            // A new listener per bind keeps a recycled row tied to the entry it currently shows.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //接口需要(提交id)
                    Intent intent = new Intent(context, CpostDetailActivity.class);
                    // Unlike CpostMineFragment, this also passes aid and the status tab.
                    intent.putExtra("aid", vo.aid);
                    intent.putExtra("id", vo.rid);
                    // status is read at click time, so it is the tab selected when the row is
                    // tapped.
                    intent.putExtra("status", status);
                    intent.putExtra("applicantname", vo.applicantname);
                    intent.putExtra("fragment", "CpostWaitFragment");
                    startActivity(intent);
                }

            });
            return contentView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_minereport;
        }

    }

    /**
     * ********************************************************************************
     * @Description: 成本费用列表查询
     */
    private void queryCostListTask() {
        String accessToken = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page + "");
        params.put("rows", rows + "");
        params.put("status", status);
        params.put("storeid", storeid);
        //根据传入的参数决定是否只查询今天
        if (getArguments() != null) {
            // Arguments, when present, must contain queryToday; only Y adds queryToday=YES, any
            // other value sends no flag. The command is QUERY_WAIT_LIST in every case.
            if (getArguments().getString("queryToday").equals("Y")) {
                params.put("queryToday", "YES");
            }

        }
        HttpClientBase.postAsyn(getActivity(), accessToken, BeauticianCommand.QUERY_WAIT_LIST, params,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        // Load-more is switched back on first and turned off below only if this
                        // reply looks like the last page.
                        mListView.setPullLoadEnable(true);
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        TypeToken<List<CpostListInfoVo>> type = new TypeToken<List<CpostListInfoVo>>() {
                        };
                        Gson gson = new Gson();
                        List<CpostListInfoVo> cpostListInfoBeen = (List<CpostListInfoVo>) gson.fromJson(result,
                                type.getType());
                        // With rows at 10, a reply of 4 items or a null parse switches load-more
                        // off; 10 items keeps it on.
                        if (cpostListInfoBeen == null || (cpostListInfoBeen != null && cpostListInfoBeen.size() < rows)) {
                            mListView.setPullLoadEnable(false);
                        }
                        // page is read when the reply arrives: page 1 replaces the rows, later
                        // pages append.
                        if (page == 1) {
                            cpostListInfoVos.clear();
                        }
                        if (cpostListInfoBeen != null) {
                            cpostListInfoVos.addAll(cpostListInfoBeen);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String error) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Load-more stays off after a failure until a later successful reply
                        // re-enables it.
                        mListView.setPullLoadEnable(false);
                    }
                });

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
            // The page is advanced before the request and is not reverted if the request fails.
            page += 1;
            queryCostListTask();
        }

    }

    /**
     * EventBus
     *
     * @param str
     */
    public void onEventMainThread(String str) {
        // Only the string "1" reloads from page 1; other strings are ignored.
        if (str.equals("1")) {
            page = 1;
            queryCostListTask();
        }
    }

    /**
     * EventBus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreateView.
        EventBus.getDefault().unregister(this);

    }
}
