/*
 * Shows a full-screen filter popup with a top screen of two entries, type and status, each of
 * which opens its own list of options. getListTask sends two separate requests, and each success
 * builds an adapter and wires its entry through setItemCilck. Picking a type reports (id, null),
 * picking a status reports (null, id), and "all" reports (null, null); each then closes the
 * window. Back goes from an option list to the top screen, while the background and cancel close
 * the window without reporting. The owner value passed to the constructor picks which pair of
 * server commands is used.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.BeauticianInfoVO;
import com.obdebex.vo.cost.PurshTaVo;

import java.util.ArrayList;
import java.util.List;

public class ResourcesFilterWindow extends PopupWindow implements View.OnClickListener{

    private View mView;
    /**
     * These two views are the two screens inside the window, and only one of them is visible at a
     * time. groupLayout holds the entry list and childLayout holds the shared option list.
     */
    private View groupLayout, childLayout;
    private Context context;
    private ItemClickListener itemClickListener;

    private List<BeauticianInfoVO> beauticianList = new ArrayList<BeauticianInfoVO>();
    private List<BeauticianInfoVO> consultantList = new ArrayList<BeauticianInfoVO>();
    private List<BaseKeyValueInfoVO> statusList = new ArrayList<BaseKeyValueInfoVO>();
    private List<PurshTaVo> purshTaVos = new ArrayList<PurshTaVo>();
    private List<PurshTaVo> productTaVos = new ArrayList<PurshTaVo>();
    private List<BaseKeyValueInfoVO> typeVOs = new ArrayList<BaseKeyValueInfoVO>();
    public String storeid;

    /**
     * One ListView serves both option lists. Opening an entry swaps in that entry's adapter.
     */
    private ListView mListView;
    private int owner = 0;   // 为 1 时使用 FORADDR 查询接口

    public ResourcesFilterWindow(Context context, int owner) {
        super(context);

        this.context = context;
        this.owner = owner;
        mView = LayoutInflater.from(context).inflate(R.layout.window_resources_filter, null);

        init();
    }

    private void init() {
        mView.findViewById(R.id.window_background).setOnClickListener(this);
        mView.findViewById(R.id.window_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_all).setOnClickListener(this);
        mView.findViewById(R.id.navBack).setOnClickListener(this);

        groupLayout = mView.findViewById(R.id.window_group);
        childLayout = mView.findViewById(R.id.window_child);

        mListView = (ListView) mView.findViewById(R.id.window_listView);

        setContentView(mView);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置动画，放入样式
        setAnimationStyle(R.style.FilterWindowAnim);

        // 设置背景，实现点击其他地方使其消失
        setBackgroundDrawable(new ColorDrawable(0x50000000));

        // The requests start during construction, after the views and window settings are in
        // place.
        getListTask();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.navBack:
                // Returns from an option list to the top screen without closing the window or
                // reporting.
                groupLayout.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);
                break;

            case R.id.window_background:
                dismiss();
                break;

            case R.id.window_cancel://取消
                dismiss();
                break;

            case R.id.window_all://全部
                // Null for both ids means no filter.
                itemClickListener.onClick(null, null);

                dismiss();
                break;
        }
    }

    /**
     * Wires a top-screen entry to show its options. It sets the entry's label, and a tap switches
     * screens, puts the same title in the header and installs the adapter. It runs only after that
     * entry's request succeeds, and this code attaches no click handler to the entry before then.
     */
    private void setItemCilck(final String title, int layoutId, final BaseAdapter adapter) {
        View layout = mView.findViewById(layoutId);
        ((TextView) layout.findViewById(R.id.window_item_text)).setText(title);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupLayout.setVisibility(View.GONE);
                childLayout.setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.head_title)).setText(title);

                mListView.setAdapter(adapter);
            }
        });
    }

    private void getListTask() {
        int type;
        int type2;
        type = BeauticianCommand.QUERY_RESOURCES_TYPE;
        type2 = BeauticianCommand.QUERY_RESOURCES_USAGESTATUS;

        // An owner of 1 swaps both command ids for their FORADDR variants. Any other value keeps
        // the defaults.
        if(owner == 1){
            type = BeauticianCommand.QUERY_RESOURCES_TYPE_FORADDR;
            type2 = BeauticianCommand.QUERY_RESOURCES_USAGESTATUS_FORADDR;
        }

        String token = AppContext.getContext().getToken();
        // The two requests run independently, so either may finish first. Each entry becomes
        // active as soon as its own response arrives.
        HttpClientBase.postAsyn(context, token, type, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String response) {
                // This local named token is the Gson type token. It shadows the request token only
                // inside the callback, after the request was already sent.
                TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                Gson gson = new Gson();
                List<BaseKeyValueInfoVO> list = gson.fromJson(response, token.getType());
                // Items are appended to the list the adapter wraps, so the adapter shows exactly
                // what has been loaded.
                typeVOs.addAll(list);

                SimpleBaseAdapter<BaseKeyValueInfoVO> adapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(context, typeVOs) {
                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        final BaseKeyValueInfoVO vo = getItem(position);
                        ((TextView) holder.getView(R.id.window_item_text)).setText(vo.name);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A type pick fills only the first argument and leaves the status
                                // as null.
                                itemClickListener.onClick(vo.id, null);

                                dismiss();
                            }
                        });

                        return convertView;
                    }

                    @Override
                    public int getItemResource() {
                        return R.layout.item_window_filter;
                    }
                };

                setItemCilck("类型", R.id.window_item_type, adapter);
            }

            // On failure the type entry keeps no handler from this code, so tapping it does not
            // open a list.
            @Override
            public void doFail(String error) {
            }
        });

        HttpClientBase.postAsyn(context, token, type2, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String response) {
                TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                Gson gson = new Gson();
                List<BaseKeyValueInfoVO> list = gson.fromJson(response, typeToken.getType());
                statusList.addAll(list);

                SimpleBaseAdapter<BaseKeyValueInfoVO> adapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(context, statusList) {
                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        final BaseKeyValueInfoVO vo = getItem(position);
                        ((TextView) holder.getView(R.id.window_item_text)).setText(vo.name);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A status pick fills only the second argument and leaves the type
                                // as null.
                                itemClickListener.onClick(null, vo.id);

                                dismiss();
                            }
                        });

                        return convertView;
                    }

                    @Override
                    public int getItemResource() {
                        return R.layout.item_window_filter;
                    }
                };

                setItemCilck("状态", R.id.window_item_state, adapter);
            }

            // On failure the status entry stays inactive, the same way the type entry does.
            @Override
            public void doFail(String error) {
            }
        });


    }

    /**
     * The listener receives at most one non-null id per call. This lets the caller tell which
     * filter changed.
     */
    public interface ItemClickListener {
        void onClick(String typeId, String statusId);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
