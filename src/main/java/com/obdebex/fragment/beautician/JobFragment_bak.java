/*
 * Builds a work dashboard from role-dependent grids of tiles, each of which opens an activity,
 * plus count badges and a four-cell statistics bar filled from two server queries. onCreateView
 * runs init, which reads the user and builds the grids, and then fires the queries; onResume
 * rebuilds the grids and queries again. The today-info response is kept in msgInfoVo, which both
 * the badge binding in MyGridAdapter and the tile click handler read, and it can append an extra
 * tile to the assist grid. Separate helpers let the user pick a header background from the gallery
 * or camera and store it Base64-encoded in shared preferences, and a Handler rotates news titles
 * through a TextSwitcher every three seconds.
 */
package com.obdebex.fragment.beautician;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.dorbetor.uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import com.obdebex.R;
import com.obdebex.activity.AppointActivity;
import com.obdebex.activity.CustomListActivity;
import com.obdebex.activity.job.PerformanceActivity;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.activity.job.approval.CostActivity;
import com.obdebex.activity.job.approval.CpostActivity;
import com.obdebex.activity.job.cashier.ConsumeBillActivity;
import com.obdebex.activity.job.cashier.CustomActivity;
import com.obdebex.activity.job.cashier.OpenAccountActivity;
import com.obdebex.activity.job.daily.DailyActivity;
import com.obdebex.activity.job.kpi.KpiActivity;
import com.obdebex.activity.job.kpi.MyKpiActivity;
import com.obdebex.activity.job.kpi.PointsRankingActivity;
import com.obdebex.activity.job.sign.SigninActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.job.stats.StatsGridActivity;
import com.obdebex.activity.job.stock.StockActivity;
import com.obdebex.activity.job.store.BossStoreActivity;
import com.obdebex.activity.job.target.TargetListActivity;
import com.obdebex.activity.mine.JobMenuActivity;
import com.obdebex.activity.today.InviteActivity;
import com.obdebex.activity.today.TodayFilesActivity;
import com.obdebex.activity.today.TodayPerformanceActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppConst.UserType;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.job.JobClassInfoVO;
import com.obdebex.vo.today.TodayFragmentInfoVO;
import com.obdebex.vo.today.TodayStatInfoVo;
import com.obdebex.vo.today.news.NewsInfoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is also the click listener for the statistics bar, which init registers.
 */
@SuppressLint({"Handler", "InflateParams"})
public class JobFragment_bak extends Fragment implements View.OnClickListener {

    // Read from AppContext in init; execAsynQueryInfoTask sends its beautid, so init must run
    // before the first query.
    private UserInfoVO userInfo;

    private View view;

    // Starts as an empty object so adapters can read counts before any response arrives; a
    // response replaces it and may set it to null, which is why every reader checks for null.
    private TodayFragmentInfoVO msgInfoVo = new TodayFragmentInfoVO();

    // Filled by the GET_STATS_INFO response, one cell per stat type "0" to "3".
    private TextView stat0Text;
    private TextView stat1Text;
    private TextView stat2Text;
    private TextView stat3Text;

    private GridView dailyGridView;
    private MyGridAdapter dailyAdapter;
    private List<JobClassInfoVO> dailyList;

    private GridView dailyGridView2;
    private MyGridAdapter dailyAdapter2;
    private List<JobClassInfoVO> dailyList2;

    private GridView dailyGridView3;
    private MyGridAdapter dailyAdapter3;
    private List<JobClassInfoVO> dailyList3;

    // Rebuilt by initMenu on every call, and the today-info response may append an init tile to
    // it.
    List<JobClassInfoVO> assistList;
    private GridView assistGridView;
    private MyGridAdapter assistAdapter;

    // Key for the single-use guide; init resets it each time the view is created, so
    // presentShowcaseView can show the guide again.
    private static final String SHOWCASE_ID = "Boss_first";

    // 滚动新闻
    private int i = 0;
    // Titles from the top-study query, shown in turn by mHandler; while this is null the handler
    // does nothing and the rotation stops.
    private String[] items;
    private TextSwitcher txtSwitcher;

    // 标题楼层头
    private ImageView background;
    // Request codes matched in onActivityResult to tell the two image sources apart.
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CAMERA = 1;// 照相机

    // Name of the file the camera is asked to write; onActivityResult rebuilds the path from it,
    // so it must be unchanged when the result arrives. Being static, it outlives a re-created
    // fragment instance.
    private static String photoNAME;

    private File tempFile;

    // Badges bound by MyGridAdapter on the latest draw of each tile; null until that tile is first
    // drawn, which the info response checks before updating them.
    private BadgeView consumeBV;
    private BadgeView appointmentBV;
    private BadgeView caresBV;
    private BadgeView newBV;
    private BadgeView approveBV;

    // Type values sent with queryTodayCountTask when a badged tile is clicked.
    private static final String COUNT_TYPE_CONSUME = "consume";// 消费单数量
    private static final String COUNT_TYPE_APPOINTMENT = "appointment";// 预约数量
    private static final String COUNT_TYPE_CARES = "cares";// 护理记录
    private static final String COUNT_TYPE_ARTICLE = "article";// 摇钱树学习
    private static final String COUNT_TYPE_APPRO = "approve";// 待审核数量

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init sets userInfo and builds the grids before the query reads
        // userInfo.beautid and the badge fields.
        view = inflater.inflate(R.layout.fragment_beautician_job_bak, container, false);
        init(view);
        execAsynQueryInfoTask();
        return view;
    }

    // Only delegates to the support Fragment implementation.
    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the grids here reapplies the role rules and creates new adapters, so tiles
        // rebind with the latest msgInfoVo counts, and the query then refreshes them. On first
        // display onResume follows onCreateView, so grids and queries both run twice.
        initMenu();
        execAsynQueryInfoTask();

    }

    // 初始化菜单
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void initMenu() {
        // 生成动态数组，加入数据
        dailyList = new ArrayList<JobClassInfoVO>();
        // The lists are built fresh on every call, so tiles always reflect the role the app
        // currently reports.
        dailyList2 = new ArrayList<JobClassInfoVO>();
        dailyList3 = new ArrayList<JobClassInfoVO>();

        dailyList.add(getJobClassInfoVO("签到", R.drawable.beautician_job_signin, SigninActivity.class));
        dailyList.add(getJobClassInfoVO("呈报审批", R.drawable.beautician_job_approval_icon, CpostActivity.class));
        dailyList.add(getJobClassInfoVO("工作总结", R.drawable.beautician_job_daily_icon, DailyActivity.class));
        // The points tile opens a different screen per role: Master gets the ranking, Manager and
        // Reception the team KPI, and every other role its own KPI.
        if (AppContext.getContext().getUserType().equals(UserType.Master.getId())) {
            dailyList.add(getJobClassInfoVO("快乐积分", R.drawable.beautician_job_kpi_icon, PointsRankingActivity.class));
        } else if (AppContext.getContext().getUserType().equals(UserType.Manager.getId()) || AppContext.getContext().getUserType().equals(UserType.Reception.getId())) {
            dailyList.add(getJobClassInfoVO("快乐积分", R.drawable.beautician_job_kpi_icon, KpiActivity.class));
        } else {
            // 美容师，咨询师
            dailyList.add(getJobClassInfoVO("快乐积分", R.drawable.beautician_job_kpi_icon, MyKpiActivity.class));
        }
        dailyList.add(getJobClassInfoVO("添加", R.drawable.beautician_job_cashier_icon, JobMenuActivity.class));

        dailyList2.add(getJobClassInfoVO("摇钱树", R.drawable.beautician_job_study_icon, TodayNewsActivity.class));
        dailyList2.add(getJobClassInfoVO("客户生日", R.drawable.beautician_job_careful_icon, CustomListActivity.class));
        // Beauticians do not get the lost-customer tile; stock appears only for managers and
        // Master.
        if (!AppUtil.isBeauty()) {
            dailyList2.add(getJobClassInfoVO("失客预警", R.drawable.beautician_job_lost_icon, CustomListActivity.class));
        }
        dailyList2.add(getJobClassInfoVO("预约", R.drawable.beautician_job_book_icon, AppointActivity.class));
        dailyList2.add(getJobClassInfoVO("邀约回访", R.drawable.beautician_job_invite_icon, InviteActivity.class));
        dailyList2.add(getJobClassInfoVO("护理记录", R.drawable.beautician_job_nurse_icon, TodayFilesActivity.class));
        if (AppUtil.isManager() || AppContext.getContext().getUserType().equals(UserType.Master.getId())) {
            dailyList2.add(getJobClassInfoVO("库存", R.drawable.beautician_job_stock_icon, StockActivity.class));
        }

        // Cashier row: the consume bill is there for every role, Master gets nothing more here,
        // and beauticians also get only open account and use card. For a beautician this row ends
        // up as consume bill, open account, use card and performance, four tiles in all.
        dailyList3.add(getJobClassInfoVO("消费单", R.drawable.cashier_consume_bill, ConsumeBillActivity.class));
        if (!AppUtil.isMaster()) {
            dailyList3.add(getJobClassInfoVO("开户", R.drawable.cashier_open_account, OpenAccountActivity.class));
            if (!AppUtil.isBeauty()) {
                dailyList3.add(getJobClassInfoVO("销售", R.drawable.cashier_sales, CustomListActivity.class));
            }
            dailyList3.add(getJobClassInfoVO("耗卡", R.drawable.cashier_use_card, CustomListActivity.class));
            if (!AppUtil.isBeauty()) {
                dailyList3.add(getJobClassInfoVO("充值", R.drawable.cashier_recharge, CustomListActivity.class));
                dailyList3.add(getJobClassInfoVO("还款", R.drawable.cashier_repayment, CustomListActivity.class));
            }
        }

        // The statistics bar in onClick uses the same split: beauticians and consultants go to
        // PerformanceActivity, all others to TodayPerformanceActivity.
        if (!AppUtil.isBeauty() && !AppUtil.isConsultant()) {
            dailyList3.add(getJobClassInfoVO("业绩看板", R.drawable.beautician_job_allperformance_icon, TodayPerformanceActivity.class));
            if (!AppUtil.isReception()) {
                dailyList3.add(getJobClassInfoVO("统计", R.drawable.beautician_job_statistics_icon, StatsGridActivity.class));
            }
        } else {
            dailyList3.add(getJobClassInfoVO("绩效", R.drawable.beautician_job_performance_icon, PerformanceActivity.class));
        }

        // 为GridView配置要填入的数据。
        dailyGridView = (GridView) view.findViewById(R.id.id_dailyjob_gridView);
        dailyGridView2 = (GridView) view.findViewById(R.id.id_dailyjob_gridView2);
        dailyGridView3 = (GridView) view.findViewById(R.id.id_dailyjob_gridView3);

        // Each call makes a new adapter, so every tile is rebound and its badge is reset from the
        // current msgInfoVo.
        dailyAdapter = new MyGridAdapter(getActivity(), (List) dailyList);
        dailyGridView.setAdapter(dailyAdapter);

        dailyAdapter2 = new MyGridAdapter(getActivity(), (List) dailyList2);
        dailyGridView2.setAdapter(dailyAdapter2);

        dailyAdapter3 = new MyGridAdapter(getActivity(), (List) dailyList3);
        dailyGridView3.setAdapter(dailyAdapter3);

        // Recreated here, so an init tile appended by an earlier response is gone until the next
        // today-info response adds it back.
        assistList = new ArrayList<JobClassInfoVO>();
        assistList.add(getJobClassInfoVO("价目表", R.drawable.beautician_job_price_icon, PriceListActivity.class));
        // The two Master checks are complements: Master gets the store tile instead of the target
        // tile.
        if (!AppContext.getContext().getUserType().equals(UserType.Master.getId())) {
            assistList.add(getJobClassInfoVO("目标", R.drawable.beautician_job_target, TargetListActivity.class));
        }
        if (AppContext.getContext().getUserType().equals(UserType.Master.getId())) {
            assistList.add(getJobClassInfoVO("门店", R.drawable.beautician_job_store_icon, BossStoreActivity.class));
        }
        if (!AppUtil.isBeauty() && !AppUtil.isReception()) {
            assistList.add(getJobClassInfoVO("员工", R.drawable.beautician_job_staff_icon, StaffActivity.class));
        }
        if (!AppUtil.isBeauty() && !AppUtil.isConsultant()) {
            assistList.add(getJobClassInfoVO("费用", R.drawable.approval_cost, CostActivity.class));
        }

        assistGridView = (GridView) view.findViewById(R.id.id_assistjob_gridView);
        assistAdapter = new MyGridAdapter(getActivity(), (List) assistList);
        assistGridView.setAdapter(assistAdapter);

    }

    /**
     * 查询摇钱树置顶数据
     */
    private void execAsynQueryTopStudyTask() {
        String token = AppContext.getContext().getToken();
        // Fetches pinned study articles and, when at least one comes back, copies their titles
        // into items and sends the first handler message, which starts the three-second rotation.
        // An empty or null list leaves items untouched; failures are ignored.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TOP_STUDY, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                List<NewsInfoVO> infoVo;
                TypeToken<List<NewsInfoVO>> token = new TypeToken<List<NewsInfoVO>>() {
                };
                infoVo = new Gson().fromJson(result, token.getType());
                if (infoVo != null && infoVo.size() > 0) {
                    items = new String[infoVo.size()];
                    for (int i = 0; i < infoVo.size(); i++) {
                        items[i] = infoVo.get(i).title;
                    }
                    Message msg = mHandler.obtainMessage(1);
                    // The loop variable is out of scope here, so this is the fragment's rotation
                    // index; handleMessage reads the field, not what.
                    msg.what = i;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void doFail(String result) {

            }
        });
    }

    /**
     * 查询今日提醒数量和统计信息
     */
    private void execAsynQueryInfoTask() {
        String token = AppContext.getContext().getToken();
        // Sends two requests, today-info for badge counts and the init flag, then stats for the
        // four-cell bar; nothing here orders their responses.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<TodayFragmentInfoVO> token = new TypeToken<TodayFragmentInfoVO>() {
                };
                // Gson returns null for an empty body, hence the null checks below.
                msgInfoVo = new Gson().fromJson(result, token.getType());
                if (msgInfoVo != null) {
                    // Stored globally so the lost-customer tile can pass it as the loseday extra.
                    AppConst.Loseday = msgInfoVo.loseday;
                }
                // Only nonzero counts update badges here, and only badges already bound; a zero
                // count leaves a badge as it is until the next grid rebind, where bindBadge hides
                // it.
                if (msgInfoVo != null && msgInfoVo.appointment != 0 && appointmentBV != null) {
                    appointmentBV.setVisibility(View.VISIBLE);
                    appointmentBV.setBadgeCount(msgInfoVo.appointment);
                }
                if (msgInfoVo != null && msgInfoVo.consume != 0 && consumeBV != null) {
                    consumeBV.setVisibility(View.VISIBLE);
                    consumeBV.setBadgeCount(msgInfoVo.consume);
                }
                if (msgInfoVo != null && msgInfoVo.cares != 0 && caresBV != null) {
                    caresBV.setVisibility(View.VISIBLE);
                    caresBV.setBadgeCount(msgInfoVo.cares);
                }
                if (msgInfoVo != null && msgInfoVo.approve != 0 && approveBV != null) {
                    approveBV.setVisibility(View.VISIBLE);
                    approveBV.setBadgeCount(msgInfoVo.approve);
                }
                if (msgInfoVo != null && msgInfoVo.article != 0 && newBV != null) {
                    newBV.setVisibility(View.VISIBLE);
                    newBV.setBadgeCount(msgInfoVo.article);
                }
                // isinit 1 adds an init tile opening CustomActivity for every role but Master; the
                // loop looks for the approval_bao icon so a repeated response does not add it
                // twice. Any other value, or a null response, stores 0.
                if (msgInfoVo != null && msgInfoVo.isinit == 1) {
                    AppUtil.setIsInit(msgInfoVo.isinit);
                    if (!AppUtil.isMaster()) {
                        boolean flag = false;
                        for (JobClassInfoVO vo : assistList) {
                            if (vo.imageId == R.drawable.approval_bao) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            assistList.add(getJobClassInfoVO("初始化", R.drawable.approval_bao, CustomActivity.class));
                            // Makes the assist grid draw the newly appended tile.
                            assistAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    AppUtil.setIsInit(0);
                }
            }

            @Override
            public void doFail(String result) {

            }
        });

        Map<String, Object> params = new HashMap<String, Object>();
        // Needs userInfo from init; the query is not sent until it is read.
        params.put("beautid", userInfo.beautid);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                List<TodayStatInfoVo> infoVo;
                TypeToken<List<TodayStatInfoVo>> token = new TypeToken<List<TodayStatInfoVo>>() {
                };
                infoVo = new Gson().fromJson(result, token.getType());
                // Each entry's type picks the cell, with the value above the title; e.g. value
                // "12", title "Visits", type "1" shows "12" and "Visits" on two lines in
                // stat1Text. Types other than "0" to "3" are ignored.
                if (infoVo != null && infoVo.size() > 0) {
                    for (TodayStatInfoVo vo : infoVo) {
                        if (vo.getType().equals("0")) {
                            stat0Text.setText(vo.getValue() + "\n" + vo.getTitle());
                        } else if (vo.getType().equals("1")) {
                            stat1Text.setText(vo.getValue() + "\n" + vo.getTitle());
                        } else if (vo.getType().equals("2")) {
                            stat2Text.setText(vo.getValue() + "\n" + vo.getTitle());
                        } else if (vo.getType().equals("3")) {
                            stat3Text.setText(vo.getValue() + "\n" + vo.getTitle());
                        }
                    }
                }

            }

            @Override
            public void doFail(String error_msg) {
            }
        });
    }

    // Wires the header, statistics cells and bar click, reads the current user and builds the
    // grids; called once from onCreateView before any query.
    private void init(View view) {

        // Clears the single-use record so the guide keyed by SHOWCASE_ID can show again after each
        // view creation.
        MaterialShowcaseView.resetSingleUse(getActivity(), SHOWCASE_ID);
        TextView headTitle = (TextView) view.findViewById(R.id.head_title);
        headTitle.setText("工作");
        view.findViewById(R.id.navBack).setVisibility(View.GONE);

        stat0Text = (TextView) view.findViewById(R.id.id_today_stat0);
        stat1Text = (TextView) view.findViewById(R.id.id_today_stat1);
        stat2Text = (TextView) view.findViewById(R.id.id_today_stat2);
        stat3Text = (TextView) view.findViewById(R.id.id_today_stat3);
        view.findViewById(R.id.id_stat_bar).setOnClickListener(this);

        userInfo = AppContext.getContext().getUserVO();
        initMenu();
    }

    // Returns the image view's BadgeView, creating it on first use and caching it in the view's
    // tag under the image id, so a recycled cell keeps one badge instead of stacking new ones. The
    // badge shows only for a nonzero count: count 3 shows "3", count 0 hides it.
    private BadgeView bindBadge(ImageView imageView, int count) {
        BadgeView badge = (BadgeView) imageView.getTag(R.id.id_job_grid_image);
        if (badge == null) {
            badge = new BadgeView(getActivity());
            badge.setTargetView(imageView);
            badge.setBackground(12, Color.parseColor("#ff4141"));
            badge.setTextSize(12);
            imageView.setTag(R.id.id_job_grid_image, badge);
        }
        badge.setBadgeCount(count);
        badge.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        return badge;
    }

    // Builds one tile from a label, an icon resource and the activity class started on click; the
    // label and icon also serve as keys for badges and intent extras.
    @SuppressWarnings("rawtypes")
    private JobClassInfoVO getJobClassInfoVO(String name, int res, Class classId) {
        JobClassInfoVO vo = new JobClassInfoVO();
        vo.name = name;
        vo.imageId = res;
        vo.classId = classId;
        return vo;
    }

    // Binds each tile's icon, label and badge, and attaches a click listener that reports badge
    // counts and starts the tile's activity.
    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {

        public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View view, ViewHolder holder) {
            final JobClassInfoVO vo = (JobClassInfoVO) getItem(position);
            ImageView imageView = (ImageView) holder.getView(R.id.id_job_grid_image);
            TextView textView = (TextView) holder.getView(R.id.id_job_grid_text);

            // Badges are picked by tile name. Each image view keeps one BadgeView, reused on every
            // binding and set from the last info response. Each field holds the badge from the
            // latest binding.
            if (vo.name.equals("消费单")) {
                consumeBV = bindBadge(imageView, msgInfoVo != null ? msgInfoVo.consume : 0);
            } else if (vo.name.equals("预约")) {
                appointmentBV = bindBadge(imageView, msgInfoVo != null ? msgInfoVo.appointment : 0);
            } else if (vo.name.equals("护理记录")) {
                caresBV = bindBadge(imageView, msgInfoVo != null ? msgInfoVo.cares : 0);
            } else if (vo.name.equals("摇钱树")) {
                newBV = bindBadge(imageView, msgInfoVo != null ? msgInfoVo.article : 0);
            } else if (vo.name.equals("呈报审批")) {
                approveBV = bindBadge(imageView, msgInfoVo != null ? msgInfoVo.approve : 0);
            } else if (imageView.getTag(R.id.id_job_grid_image) != null) {
                ((BadgeView) imageView.getTag(R.id.id_job_grid_image)).setVisibility(View.GONE);
            }

            imageView.setImageResource(vo.imageId);
            textView.setText(vo.name);

            // A new listener is set on each bind so it captures this position's vo, not one from a
            // recycled cell.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Falls back to an empty info object so a null response gives zero counts.
                    TodayFragmentInfoVO info = msgInfoVo != null ? msgInfoVo : new TodayFragmentInfoVO();
                    // Badged tiles report which count the user has opened, together with the count
                    // held at that moment, before the screen starts.
                    if (vo.name.equals("消费单")) {
                        queryTodayCountTask(JobFragment_bak.COUNT_TYPE_CONSUME, info.consume);
                    } else if (vo.name.equals("预约")) {
                        queryTodayCountTask(JobFragment_bak.COUNT_TYPE_APPOINTMENT, info.appointment);
                    } else if (vo.name.equals("护理记录")) {
                        queryTodayCountTask(JobFragment_bak.COUNT_TYPE_CARES, info.cares);
                    } else if (vo.name.equals("摇钱树")) {
                        queryTodayCountTask(JobFragment_bak.COUNT_TYPE_ARTICLE, info.article);
                    } else if (vo.name.equals("呈报审批")) {
                        queryTodayCountTask(JobFragment_bak.COUNT_TYPE_APPRO, info.approve);
                    }
                    // Extras are chosen by label or icon because several tiles share
                    // CustomListActivity and differ only in these extras.
                    if (vo.name.equals("价目表")) {
                        intent.putExtra("activity", "JobFragment");
                    } else if (vo.imageId == R.drawable.cashier_use_card) {
                        intent.putExtra("type", "usecard");
                        intent.putExtra("key", "queryUsecard");
                        intent.putExtra("value", "Y");
                    } else if (vo.imageId == R.drawable.cashier_recharge) {
                        intent.putExtra("type", "recharge");
                        intent.putExtra("key", "queryRecharge");
                        intent.putExtra("value", "Y");
                    } else if (vo.imageId == R.drawable.cashier_sales) {
                        intent.putExtra("type", "sales");
                        intent.putExtra("key", "querySales");
                        intent.putExtra("value", "Y");
                    } else if (vo.imageId == R.drawable.cashier_repayment) {
                        intent.putExtra("type", "repayment");
                        intent.putExtra("key", "queryArrear");
                        intent.putExtra("value", "Y");
                    } else if (vo.imageId == R.drawable.approval_bao) {
                        intent.putExtra("type", "init");
                    } else if (vo.imageId == R.drawable.beautician_job_lost_icon) {
                        // The value stored by the last today-info response.
                        intent.putExtra("loseday", AppConst.Loseday);
                        intent.putExtra("key", "queryLose");
                        intent.putExtra("value", "Y");
                    } else if (vo.imageId == R.drawable.beautician_job_careful_icon) {
                        intent.putExtra("key", "queryBirthdate");
                        intent.putExtra("value", "Y");
                    }
                    // Tiles with no matching case start their activity with an intent that carries
                    // no extras.
                    intent.setClass(getActivity(), vo.classId);
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getItemResource() {
            // Layout inflated for each cell; it must contain the image and text ids read in
            // getItemView.
            return R.layout.item_jobclass_grid;
        }
    }

    // Handles the statistics bar registered in init; the role split mirrors the performance tile
    // in initMenu.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_stat_bar) {
            Intent intent = new Intent();
            if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
                intent.setClass(getActivity(), PerformanceActivity.class);
            } else {
                intent.setClass(getActivity(), TodayPerformanceActivity.class);
            }
            startActivity(intent);
        }
    }

    // 指导
    private void presentShowcaseView(View view) {
        // Shows a one-time overlay guide on the given view, keyed by SHOWCASE_ID, that dismisses
        // on touch.
        new MaterialShowcaseView.Builder(getActivity()).setTarget(view).setDismissOnTouch(true).setContentDraw(R.drawable.boss_staff_first).setContentTextColor(getResources().getColor(R.color.white)).setMaskColour(0xA7000000).setDelay(0).singleUse(SHOWCASE_ID).show();

        // Recorded as soon as the guide is requested.
        AppHelper.saveHadBossGuide(getActivity(), true);
    }

    /**
     * 更换相册项
     */
    private void imageChooseItem(CharSequence[] items) {
        // items must list gallery, camera and restore in that order, since the choice is handled
        // by index 0, 1 and 2.
        AlertDialog imageDialog = new AlertDialog.Builder(getActivity()).setTitle("更换背景").setIcon(android.R.drawable.ic_menu_gallery).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {// 相册
                    gallery();
                } else if (item == 1) {// 相机
                    camera();
                } else if (item == 2) {// 还原
                    // Restore clears the view and stores the bundled default image, so the saved
                    // preference no longer holds a picked photo.
                    background.setImageBitmap(null);
                    Bitmap cBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.job_background);
                    saveSharedPreferences(cBitmap);
                }
            }
        }).create();
        imageDialog.show();
    }

    /**
     * 打开手机相册
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
        // ACTION_PICK with an image type lets the user choose from the gallery; the result returns
        // through onActivityResult with PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 打开照相机
     */
    public void camera() {
        // The camera is told where to write the full picture only when external storage is
        // mounted; without EXTRA_OUTPUT a capture app returns a thumbnail in the data extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
            // The file sits in the root of external storage and is named mgc_ followed by the
            // current millisecond count.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        // True only when external storage is mounted for reading and writing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 相册、相机返回的回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches decide by request code alone and use whichever image is available.
        super.onActivityResult(requestCode, resultCode, data);
        // A returned URI is decoded, saved to preferences and shown; a bitmap in the data extra is
        // only shown, not saved.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                if (hasSdcard()) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                            if (bitmap != null) {
                                saveSharedPreferences(bitmap);
                                background.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bitmap = extras.getParcelable("data");
                            if (bitmap != null) {
                                background.setImageBitmap(bitmap);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // 从照相机返回的数据
            if (hasSdcard()) {
                // Rebuilt from photoNAME, which camera() set when it launched the capture.
                tempFile = new File(Environment.getExternalStorageDirectory(), photoNAME);
                Uri uri = Uri.fromFile(tempFile);
                if (uri != null) {
                    try {
                        // If decoding throws, for example because the file is missing, the error
                        // is printed and the background is left unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        if (bitmap != null) {
                            saveSharedPreferences(bitmap);
                            background.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            background.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 保存到sharepreference
    public void saveSharedPreferences(Bitmap bit) {
        // Encodes the bitmap as PNG, then as Base64 with default flags (which wrap lines), and
        // stores it under "image" in the private preferences file "testSP"; commit writes
        // synchronously before returning.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩位图
        bit.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] bit_byte = baos.toByteArray();
        String bitString = new String(Base64.encodeToString(bit_byte, 0));
        SharedPreferences user = getActivity().getSharedPreferences("testSP", 0);
        SharedPreferences.Editor editor = user.edit();
        editor.putString("image", bitString);
        editor.commit();
    }

    /**
     * 查询统记任务
     */
    private void queryTodayCountTask(String type, int count) {
        // Posts the count type and the count shown at click time to QUERY_TODAY_COUNT; both
        // callbacks are empty, so the result is unused and the badge stays until the next info
        // refresh.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("count", count);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_COUNT, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {

            }

            @Override
            public void doFail(String error_msg) {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (items != null) {
                txtSwitcher.setText(items[i % items.length]);
                i++;
                // A fresh message is obtained because the one being handled is still in use and
                // cannot be sent again.
                msg = mHandler.obtainMessage(1);
                msg.what = i;
                mHandler.sendMessageDelayed(msg, 3000); // 3秒后显示下一条
            }
        }

    };
}
