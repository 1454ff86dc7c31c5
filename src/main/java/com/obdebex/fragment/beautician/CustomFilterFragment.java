/*
 * Shows the customer filter menu and turns each tap into a launch of a customer list screen. The
 * root view is inflated once, and init wires the search box and the five menu rows to onClick.
 * Name search and the arrears row open CustomListActivity directly, with a key/value pair that
 * says how to filter. The new-customer, member-level and punch-card rows first post a stats
 * request and open their screen only after a reply arrives. Those three tasks run the same
 * dialog-request-parse-launch sequence and differ only in the request id and the target activity.
 */
package com.obdebex.fragment.beautician;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.CustomListActivity;
import com.obdebex.activity.common.StoreListActivity;
import com.obdebex.activity.custom.QueryAllCustomActivity;
import com.obdebex.activity.custom.QueryCustomCardActivity;
import com.obdebex.activity.custom.QueryCustomLevelActivity;
import com.obdebex.activity.custom.QueryNewCustomActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户集合
 */

public class CustomFilterFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Root of the inflated layout, set in onCreateView; init finds every child view through it, so
     * init must run only after inflation.
     */
    private View mView;

    /**
     * Search box for customer names, read by searchCustomName both from the search button and from
     * the keyboard's search action.
     */
    private EditText searchText;

    /**
     * Intent extra key under which each stats task passes its parsed StatsInfoVO; it is public so
     * the receiving activities can read the extra with the same constant.
     */
    public static final String STATS_INTENT = "stats";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_beautician_custom_filter, container,
                false);
        init();
        return mView;
    }

    private void init() {
        TextView title = (TextView) mView.findViewById(R.id.head_title);
        title.setText("过滤");


        // The back arrow in the shared header layout is hidden on this screen.
        mView.findViewById(R.id.navBack).setVisibility(View.GONE);
        mView.findViewById(R.id.id_custom_searchButton).setOnClickListener(this);
        mView.findViewById(R.id.id_custom_add_layout).setOnClickListener(this);
        mView.findViewById(R.id.id_custom_own_layout).setOnClickListener(this);
        mView.findViewById(R.id.id_custom_level_layout).setOnClickListener(this);
        mView.findViewById(R.id.id_custom_all_layout).setOnClickListener(this);
        mView.findViewById(R.id.id_custom_card_layout).setOnClickListener(this);

        searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);

        searchText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        // Only the keyboard's search action triggers a search; other editor
                        // actions such as done or next are ignored.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchCustomName();
                        }
                        // Returning false leaves the event unconsumed, so the keyboard still does
                        // its default handling after the search starts.
                        return false;
                    }
                });
    }


    /**
     * 搜索客户姓名
     */
    private void searchCustomName() {
        // Trimmed so that input made only of spaces counts as blank and starts no search.
        String value = searchText.getText().toString().trim();

        if (!StringUtil.isBlank(value)) {
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), CustomListActivity.class);
            // The key names the filter field and value holds the text, so CustomListActivity gets
            // "name" plus the typed name.
            intent.putExtra("key", "name");
            intent.putExtra("value", value);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_custom_searchButton:
                searchCustomName();
                break;
            case R.id.id_custom_add_layout:// 新增客户
                queryNewCustomListTask();
                break;
            case R.id.id_custom_own_layout:// 欠款客户
                Intent ownIntent = new Intent();
                ownIntent.setClass(this.getActivity(),
                        CustomListActivity.class);
                // Same screen as name search, but filtered with key "queryArrear" and value "Y".
                ownIntent.putExtra("key", "queryArrear");
                ownIntent.putExtra("value", "Y");
                startActivity(ownIntent);
                break;
            case R.id.id_custom_level_layout:// 会员等级
                queryCustomLevelListTask();
                break;
            case R.id.id_custom_all_layout:// 全部客户
                // When AppUtil.isMaster() is true, the user first picks a store from
                // StoreListActivity, with source "0" passed along; otherwise the all-customer list
                // opens straight away.
                if (AppUtil.isMaster()) {
                    Intent intent = new Intent();
                    intent.putExtra("source", "0");
                    intent.setClass(getActivity(), StoreListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QueryAllCustomActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.id_custom_card_layout:// 次卡
                queryCustomCardListTask();
                break;

        }
    }

    /**
     * 获取新增的客户
     */
    private void queryNewCustomListTask() {

        Map<String, Object> map = new HashMap<String, Object>();
        // The request id picks which stats list GET_STATS_LIST returns; "4.1" is the one shown by
        // QueryNewCustomActivity.
        map.put("id", "4.1");

        String token = AppContext.getContext().getToken();

        final WaitDialog dialog = DialogHelper.getWaitDialog(getActivity(),
                "正在处理...");
        // The dialog cannot be closed by a tap outside it, which keeps the user on this screen
        // until the request succeeds or fails.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_LIST,
                map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String data) {
                        // Dismissed before the detach check, so the dialog closes even when the
                        // reply comes after the fragment has left its activity.
                        dialog.dismiss();
                        // The fragment may have been detached while the request ran; with no
                        // activity there is no context to start the next screen from.
                        if (getActivity() == null) {
                            return;
                        }

                        Type type = new TypeToken<StatsInfoVO>() {
                        }.getType();

                        Gson gson = new Gson();
                        // The raw reply is parsed as one StatsInfoVO object, not a list, using
                        // Gson.
                        StatsInfoVO result = gson.fromJson(data, type);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), QueryNewCustomActivity.class);
                        // putExtra only accepts such an object if it is Serializable or
                        // Parcelable, so StatsInfoVO must be one of them for this call to compile.
                        intent.putExtra(STATS_INTENT, result);
                        startActivity(intent);

                    }

                    @Override
                    public void doFail(String msg) {
                        // On failure the dialog is closed and nothing else happens: the user gets
                        // no message and no screen opens.
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 获取客户的会员等级
     */
    private void queryCustomLevelListTask() {

        Map<String, Object> map = new HashMap<String, Object>();
        // Id "7.1" asks for the stats list that QueryCustomLevelActivity shows.
        map.put("id", "7.1");

        String token = AppContext.getContext().getToken();

        final WaitDialog dialog = DialogHelper.getWaitDialog(getActivity(),
                "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_LIST,
                map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String data) {
                        dialog.dismiss();
                        // Same detach check as in the new-customer task: no activity means no
                        // launch.
                        if (getActivity() == null) {
                            return;
                        }

                        Type type = new TypeToken<StatsInfoVO>() {
                        }.getType();

                        Gson gson = new Gson();
                        StatsInfoVO result = gson.fromJson(data, type);

                        Intent intent = new Intent();
                        // Opens the member-level screen with the parsed stats under STATS_INTENT.
                        intent.setClass(getActivity(), QueryCustomLevelActivity.class);
                        intent.putExtra(STATS_INTENT, result);
                        startActivity(intent);

                    }

                    @Override
                    public void doFail(String msg) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 获取过次卡的会员
     */
    private void queryCustomCardListTask() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Id "5.1" asks for the stats list that QueryCustomCardActivity shows.
        map.put("id", "5.1");

        String token = AppContext.getContext().getToken();

        final WaitDialog dialog = DialogHelper.getWaitDialog(getActivity(),
                "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_LIST,
                map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String data) {
                        dialog.dismiss();
                        // The request finished after the fragment was detached, so there is
                        // nothing to launch from.
                        if (getActivity() == null) {
                            return;
                        }


                        Type type = new TypeToken<StatsInfoVO>() {
                        }.getType();

                        Gson gson = new Gson();
                        StatsInfoVO result = gson.fromJson(data, type);

                        Intent intent = new Intent();
                        // Opens the punch-card member screen with the parsed stats under
                        // STATS_INTENT.
                        intent.setClass(getActivity(), QueryCustomCardActivity.class);
                        intent.putExtra(STATS_INTENT, result);
                        startActivity(intent);

                    }

                    @Override
                    public void doFail(String msg) {
                        // On failure only the dialog is closed, the same as in the other two stats
                        // tasks.
                        dialog.dismiss();
                    }
                });
    }
}
