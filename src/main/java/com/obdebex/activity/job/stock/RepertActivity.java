/*
 * Shows a paged stock list whose rows are requested with QUERY_PURSHLIST_DETAIL and rendered by an
 * inner adapter over mList. The type tabs, store picker, filter window and search box each write
 * to shared fields (page, type, storeid, keyString, classId1, prodname) and then call
 * queryGoodsInfoTask, which builds its request from those fields. A successful response replaces
 * mList when page is 1 and appends otherwise. Tapping a row opens a StockDialog to save the row or
 * view its log, and a long press offers deletion. The purchase button opens PurshListActivity; if
 * items come back in SPApplication.priceInfoVOs, INIT_STOCK is posted and the list reloads.
 */
package com.obdebex.activity.job.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.approval.PurshListActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.StockDialog;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.FilterListWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存
 */
public class RepertActivity extends BaseActivity {

    /**
     * Pull-to-refresh list; its refresh and load-more callbacks go to mListener, and each response
     * stops both indicators.
     */
    private XListView mListView;
    private TextView allBtn;
    private TextView nozeroBtn;
    private TextView warnBtn;
    /**
     * Assigned only in init when the store chooser is shown, so storeChooseItem relies on that
     * branch having run.
     */
    private TextView storenameText;
    /**
     * Read in showWindow to decide whether one filter window is reused or a new one is built on
     * each tap.
     */
    private UserInfoVO userInfo;
    /**
     * Filled once by queryStoreTask with the headquarters entry first and then cached; null means
     * it has not been fetched yet.
     */
    private List<BaseKeyValueInfoVO> storeList;
    /** 窗口显示 */
    private FilterListWindow mWindow;


    /**
     * Category value sent under the parameter name held in keyString. Because it is static, it
     * keeps its last value across instances of this activity in the same process; it starts as "",
     * so the first query sends classid="".
     */
    public static String classId1 = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("产品库存");

        userInfo = AppContext.getContext().getUserVO();
        // Only master or finance users get the store chooser. It starts on headquarters with
        // storeid "", and an empty storeid leaves the storeid parameter out of every query.
        if (AppUtil.isMaster() || AppContext.getContext().getUserType().equals(AppConst.UserType.Finance.getId())) {// 门店显示
            findViewById(R.id.id_stock_choosestore_layout).setVisibility(View.VISIBLE);
            storenameText = (TextView) findViewById(R.id.id_stock_choosestore);
            storenameText.setText("总部");
            findViewById(R.id.id_stock_choosestore_layout).setOnClickListener(this);
            storeid = "";
        }

        TextView more = (TextView) findViewById(R.id.head_more);
        more.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size before the filter icon goes on the left of the header button.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        more.setCompoundDrawables(drawable, null, null, null);
        more.setOnClickListener(this);

        // The purchase (initialise stock) button is shown and wired only when AppUtil.isInit() is
        // true.
        if (AppUtil.isInit()) {
            findViewById(R.id.id_confirm_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_confirm).setOnClickListener(this);
        }


        allBtn = (TextView) findViewById(R.id.id_allBtn);
        allBtn.setOnClickListener(this);
        nozeroBtn = (TextView) findViewById(R.id.id_nozeroBtn);
        nozeroBtn.setOnClickListener(this);
        warnBtn = (TextView) findViewById(R.id.id_warnBtn);
        warnBtn.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.id_stock_listview);
        mListView.setPullRefreshEnable(true); // 下拉刷新
        mListView.setPullLoadEnable(true); // 上拉加载更多
        mListView.setXListViewListener(mListener); // 刷新和加载监听

        // The adapter wraps the mList instance itself; the query callbacks clear and append to
        // that same list and then call notifyDataSetChanged, so mList must not be reassigned.
        this.mAdapter = new MyAdapter(this, this.mList);
        mListView.setAdapter(this.mAdapter);

        // First load uses the field defaults: page 1, 10 rows, type 0, classid="" and no store or
        // name filter.
        queryGoodsInfoTask();

        // 点击软键盘搜索的监听任务
        ((EditText) findViewById(R.id.id_custom_searchText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard search action triggers a query; page goes back to 1 so the
                // results replace the list. Returning false lets the default editor handling run
                // as well.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    prodname = textView.getText().toString();
                    page = 1;
                    queryGoodsInfoTask();
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.navBack:// 返回
                finish();
                break;
            case R.id.head_more: // 点击更多
                showWindow();
                break;
            case R.id.id_stock_choosestore_layout:// 选择门店列表
                // The store list is fetched on the first tap only; later taps reuse the cached
                // list.
                if (storeList == null) {
                    queryStoreTask();
                }else{
                    storeChooseItem();
                }
                break;
            case R.id.id_allBtn:
                // Each tab sets type (0 all, 1 in stock, 2 warning), resets page to 1 so the
                // response replaces the list, and gives only the chosen tab the bordered
                // background and white text.
                type = 0;
                page = 1;
                allBtn.setBackgroundResource(R.drawable.btn_border_selector);
                allBtn.setTextColor(getResources().getColor(R.color.white));
                nozeroBtn.setBackgroundResource(R.drawable.btn_selector);
                nozeroBtn.setTextColor(getResources().getColor(R.color.grey_color));
                warnBtn.setBackgroundResource(R.drawable.btn_selector);
                warnBtn.setTextColor(getResources().getColor(R.color.grey_color));

                queryGoodsInfoTask();


                break;
            case R.id.id_nozeroBtn:
                type = 1;
                page = 1;
                allBtn.setBackgroundResource(R.drawable.btn_selector);
                allBtn.setTextColor(getResources().getColor(R.color.grey_color));
                nozeroBtn.setBackgroundResource(R.drawable.btn_border_selector);
                nozeroBtn.setTextColor(getResources().getColor(R.color.white));
                warnBtn.setBackgroundResource(R.drawable.btn_selector);
                warnBtn.setTextColor(getResources().getColor(R.color.grey_color));

                queryGoodsInfoTask();

                break;
            case R.id.id_warnBtn:
                type = 2;
                page = 1;
                allBtn.setBackgroundResource(R.drawable.btn_selector);
                allBtn.setTextColor(getResources().getColor(R.color.grey_color));
                nozeroBtn.setBackgroundResource(R.drawable.btn_selector);
                nozeroBtn.setTextColor(getResources().getColor(R.color.grey_color));
                warnBtn.setBackgroundResource(R.drawable.btn_border_selector);
                warnBtn.setTextColor(getResources().getColor(R.color.white));

                queryGoodsInfoTask();

                break;
            case R.id.id_confirm:// 采购
                // The shared purchase list is cleared first, so after returning, onActivityResult
                // can tell from a non-empty list that the user picked items.
                SPApplication.priceInfoVOs.clear();
                Intent intent = new Intent(RepertActivity.this, PurshListActivity.class);
                intent.putExtra("activity", "RepertActivity");
                intent.putExtra("flag", "0");
                // Request code 10060 must match the check in onActivityResult.
                startActivityForResult(intent, 10060);
                break;
            default:
                break;

        }
    }

    private void queryStoreTask() {
        String serverUrl = AppContext.getContext().getToken();
        // The token from AppContext is what postAsync receives as its server URL argument.
        HttpClientBase.postAsyn(RepertActivity.this, serverUrl, BeauticianCommand.QUERY_STORE_FORCHOOSE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                TypeToken<List<BaseKeyValueInfoVO>> type1 = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                List<BaseKeyValueInfoVO> storeInfoVO = new Gson().fromJson(data, type1.getType());
                // A headquarters entry with id "" always goes first, so picking it clears the
                // store filter. If the response parses to null, only this entry is offered.
                BaseKeyValueInfoVO tmp = new BaseKeyValueInfoVO();
                tmp.id = "";
                tmp.name = "总部";
                storeList = new ArrayList<BaseKeyValueInfoVO>();
                storeList.add(tmp);
                if (storeInfoVO != null) {
                    for (BaseKeyValueInfoVO vo : storeInfoVO) {
                        storeList.add(vo);
                    }
                }
                // The dialog opens straight after the first fetch, so one tap both loads and shows
                // the choices.
                storeChooseItem();
            }

            @Override
            public void doFail(String error) {
                AppToast.show("查询门店失败" + error);
            }
        });
    }

    private void storeChooseItem() {
        AlertDialog.Builder commonNormalDialog = new AlertDialog.Builder(this);
        SimpleBaseAdapter<BaseKeyValueInfoVO> adapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, storeList) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BaseKeyValueInfoVO vo = getItem(position);
                TextView typeText = holder.getView(android.R.id.text1);
                typeText.setText(vo.name);
                return convertView;
            }

        };
        commonNormalDialog.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Choosing a store sets keyString to null, so the category filter is
                        // dropped from the query until the filter window sets it again. Page 1
                        // makes the results replace the list.
                        storeid = storeList.get(which).id;
                        storenameText.setText(storeList.get(which).name);
                        keyString = null;
                        page = 1;
                        queryGoodsInfoTask();
                    }
                });
        commonNormalDialog.create().show();
    }

    private void showWindow() {
        // A user with a storeid reuses one cached window and only updates its storeid on later
        // taps; otherwise a new window is built on each tap. In both cases a pick stores the
        // category id and parameter name and reloads from page 1.
        if (userInfo.storeid != null && !userInfo.storeid.equals("")) {
            if (mWindow == null) {
                mWindow = new FilterListWindow(this, storeid, "stock");
                mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
                    @Override
                    public void onClick(final String name, String keyString1, String id, String type) {
                        classId1 = id;
                        keyString = keyString1;
                        page = 1;
                        queryGoodsInfoTask();
                    }
                });
            } else {
                mWindow.storeid = storeid;
            }
            View v = LayoutInflater.from(RepertActivity.this).inflate(R.layout.activity_allcustom_list, null);
            // The window is placed at offset 0,0 with no gravity.
            mWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        } else {
            FilterListWindow window = new FilterListWindow(this, storeid, "stock");
            window.setItemClickListener(new FilterListWindow.ItemClickListener() {
                @Override
                public void onClick(final String name, String keyString1, String id, String type) {
                    classId1 = id;
                    keyString = keyString1;
                    page = 1;
                    queryGoodsInfoTask();
                }
            });
            View v = LayoutInflater.from(RepertActivity.this).inflate(R.layout.activity_allcustom_list, null);
            window.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 采购页面 回传
        if (requestCode == 10060 && SPApplication.priceInfoVOs.size() > 0) {
            initStockTask();
        }
    }

    private void initStockTask() {
        String serverUrl = AppContext.getContext().getToken();
        Map<String, Object> parames = new HashMap<String, Object>();
        // The picked items are sent as prodsList. On success the list reloads through
        // _queryGoodsInfoTask, and a failure is ignored.
        parames.put("prodsList", SPApplication.priceInfoVOs);

        HttpClientBase.postAsyn(this, serverUrl, BeauticianCommand.INIT_STOCK, parames, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                _queryGoodsInfoTask();
            }

            @Override
            public void doFail(String error) {

            }
        });
    }

    /**
     * 该方法仅在初始化库存时调用
     */
    private void _queryGoodsInfoTask() {
        // Builds the same request as queryGoodsInfoTask but forces page 1 first. Its failure
        // handler does nothing, so refresh indicators are not stopped on error.
        page = 1;
        Map<String, Object> parames = new HashMap<String, Object>();
        parames.put("page", String.valueOf(page));
        parames.put("rows", String.valueOf(rows));
        parames.put("type", type);
        if (storeid != null && !storeid.equals("")) {
            parames.put("storeid", storeid);
        }

        if (keyString != null) {
            parames.put(keyString, classId1);
        }
        // prodname is never null: it starts as "" and is only set from getText().toString().
        if (!prodname.equals("")) {
            parames.put("prodname", prodname);
        }
        String serverUrl = AppContext.getContext().getToken();
        cpostListInfoVos.clear();
        HttpClientBase.postAsyn(this, serverUrl, BeauticianCommand.QUERY_PURSHLIST_DETAIL, parames, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                TypeToken<List<PriceInfoVO>> type1 = new TypeToken<List<PriceInfoVO>>() {};
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(true);
                List<PriceInfoVO> zuheInfoVOs1 = new Gson().fromJson(data, type1.getType());
                // Load-more is re-enabled on every response and then turned off when a page comes
                // back short; e.g. with rows 10, a reply of 7 items ends paging.
                if (zuheInfoVOs1 != null && zuheInfoVOs1.size() < rows) {// 加载完毕
                    mListView.setPullLoadEnable(false);
                }
                if (page == 1) {
                    if (mList != null && mList.size() != 0) {
                        mList.clear();
                    }
                }
                if (zuheInfoVOs1 != null) {
                    mList.addAll(zuheInfoVOs1);
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void doFail(String error) {

            }
        });
    }

    /**
     * Main list query; it reads the current filter fields, so callers set page and filters before
     * calling it.
     */
    private void queryGoodsInfoTask() {
        Map<String, Object> parames = new HashMap<String, Object>();
        parames.put("page", String.valueOf(page));
        parames.put("rows", String.valueOf(rows));
        parames.put("type", type);
        if (storeid != null && !storeid.equals("")) {
            parames.put("storeid", storeid);
        }

        if (keyString != null) {
            parames.put(keyString, classId1);
        }
        if (!prodname.equals("")) {
            parames.put("prodname", prodname);
        }
        String serverUrl = AppContext.getContext().getToken();
        cpostListInfoVos.clear();
        HttpClientBase.postAsyn(this, serverUrl, BeauticianCommand.QUERY_PURSHLIST_DETAIL, parames, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                TypeToken<List<PriceInfoVO>> type1 = new TypeToken<List<PriceInfoVO>>() {
                };
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(true);
                List<PriceInfoVO> zuheInfoVOs1 = new Gson().fromJson(data, type1.getType());
                // A short page means no more data: with rows 10, a reply of 10 keeps load-more on
                // and a reply of 3 turns it off. A null parse leaves it on.
                if (zuheInfoVOs1 != null && zuheInfoVOs1.size() < rows) {// 加载完毕
                    mListView.setPullLoadEnable(false);
                }
                // Page 1 replaces the list; any later page appends.
                if (page == 1) {
                    if (mList != null && mList.size() != 0) {
                        mList.clear();
                    }
                }
                if (zuheInfoVOs1 != null) {
                    mList.addAll(zuheInfoVOs1);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String error) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Undoes the increment made by onLoadMore so the next pull retries the same page;
                // e.g. a failed page 3 sets page back to 2. Page never drops below 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Sends the row's stock id, current and minimum count, house id and remark. A wait dialog that
     * outside touches cannot close covers the call and is dismissed on both success and failure.
     */
    private void saveStockTask(PriceInfoVO vo) {
        Map<String, Object> parames = new HashMap<String, Object>();
        parames.put("stockid", vo.stockid);
        parames.put("curstocknum", vo.curstocknum);
        parames.put("minstocknum", vo.minstocknum);
        parames.put("houseid", vo.houseid);
        parames.put("remark", vo.remark);
        String serverUrl = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(RepertActivity.this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(RepertActivity.this, serverUrl, BeauticianCommand.SAVE_STOCK, parames, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                loading.dismiss();
                // Reloads from page 1.
                page = 1;
                queryGoodsInfoTask();
                AppToast.show("修改成功!");

            }

            @Override
            public void doFail(String error) {
                loading.dismiss();
            }
        });
    }

    /**
     * Option 0 deletes the stock entry; option 1 does nothing beyond closing the dialog.
     */
    private void chooseItem(final String id) {
        // 提示信息 是否 删除该条库存
        new AlertDialog.Builder(this).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteStockTask(id);
                }
            }
        }).create().show();
    }

    private void deleteStockTask(String id) {
        Map<String, Object> parames = new HashMap<String, Object>();
        parames.put("stockid", id);
        String serverUrl = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(RepertActivity.this, serverUrl, BeauticianCommand.DELETE_STOCK, parames, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                // After a delete the list reloads from page 1, because the page offsets have
                // shifted.
                page = 1;
                queryGoodsInfoTask();
            }

            @Override
            public void doFail(String error) {

            }
        });
    }


    private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {

        public MyAdapter(Context context, List<PriceInfoVO> datas) {
            super(context, datas);
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PriceInfoVO vo = getItem(position);

            TextView nameText = holder.getView(R.id.id_price_name);
            TextView priceText = holder.getView(R.id.id_price_price);
            TextView stocknumText = holder.getView(R.id.id_stocknum);


            // Rows whose status is "S805" get a pink name; every other row is reset to black,
            // because recycled views keep their old colour.
            if (vo.status != null && vo.status.equals("S805")){
                nameText.setTextColor(context.getResources().getColor(R.color.boss_text_pink));
            }else{
                nameText.setTextColor(context.getResources().getColor(R.color.textcolor_black));
            }

            // Shows the count followed by the unit name (blank if no unit); the text is cleared
            // when the count is null so a recycled view shows nothing stale.
            if (vo.curstocknum != null) {
                stocknumText.setText(vo.curstocknum + " " + (vo.unitname != null ? vo.unitname : ""));
            } else {
                stocknumText.setText("");
            }
            nameText.setText(vo.name);
            priceText.setText("¥" + vo.price);

            // Listeners are set again on each bind so that a recycled view acts on its current vo.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In the dialog, the cancel path opens the stock log for this stockid and
                    // name, and the confirm path saves the row through saveStockTask.
                    new StockDialog(context, vo).setClickListener(new StockDialog.ClickListenerInterface() {
                        @Override
                        public void doCancel() {
                            Intent intent1 = new Intent(context, StockLogListActivity.class);
                            intent1.putExtra("stockid", vo.stockid);
                            intent1.putExtra("name", vo.name);
                            startActivity(intent1);
                        }

                        @Override
                        public void doConfirm() {
                            saveStockTask(vo);
                        }
                    });
                }
            });
            // Returning true consumes the long press so the normal click does not fire as well.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    chooseItem(vo.stockid);
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_stock_info;
        }
    }

    private List<PriceInfoVO> cpostListInfoVos = new ArrayList<PriceInfoVO>();
    private MyAdapter mAdapter;

    /**
     * Shared by pull-to-refresh and load-more; both call back into queryGoodsInfoTask.
     */
    private MyXListViewListener mListener = new MyXListViewListener();
    /**
     * Rows currently displayed; cleared only when a page-1 response arrives.
     */
    private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
    /**
     * 1-based page number; onLoadMore raises it, and the query failure handler lowers it back.
     */
    private int page = 1;
    /**
     * Page size sent as rows; also the threshold for detecting the last page.
     */
    private int rows = 10;
    private int type = 0; // 库存类型 0-全部 1-有库存 2-预警
    /**
     * "classid"（物品分类）
     */
    private String keyString = "classid";
    /**
     * storeid 门店id
     */
    private String storeid = "";
    /**
     * 商品名称
     */
    private String prodname = "";

    /**
     * desc:上拉加载更多和下拉刷新的接口的实现
     */
    private class MyXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // Resets to page 1 and waits 2 seconds before querying; the response stops the refresh
            // indicator.
            page = 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryGoodsInfoTask();
                }
            }, 2 * 1000);
        }

        @Override
        public void onLoadMore() {
            // The page goes up before the delayed query. If the query fails, doFail lowers it
            // again.
            page++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryGoodsInfoTask();
                }
            }, 2 * 1000);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repert;
    }

}
