/*
 * Builds the role-dependent work tab: it fills up to five lists of JobClassInfoVO entries and
 * binds each one to a GridView through MyGridAdapter. A tap on an entry opens the activity stored
 * in the entry, with extras chosen by its label or icon. execAsynQueryInfoTask fetches today's
 * counts, and its callback writes them onto BadgeViews that the adapter creates while rendering
 * items with matching labels. A badge therefore shows only if its grid item was rendered before
 * the response arrived. Tapping a badged item reports its count through queryTodayCountTask.
 * Chosen background images are stored Base64-encoded in SharedPreferences.
 */
package com.obdebex.fragment.beautician;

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
import android.support.v7.app.AlertDialog;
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
import com.obdebex.activity.CustomBaseListActivity;
import com.obdebex.activity.CustomListActivity;
import com.obdebex.activity.job.PerformanceActivity;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.activity.job.approval.CostActivity;
import com.obdebex.activity.job.approval.CpostActivity;
import com.obdebex.activity.job.cashier.ConsumeBillActivity;
import com.obdebex.activity.job.cashier.MoreActivity;
import com.obdebex.activity.job.cashier.OpenAccountActivity;
import com.obdebex.activity.job.cashier.PurchActivity;
import com.obdebex.activity.job.cashier.ReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.UsingGoodsActivity;
import com.obdebex.activity.job.daily.DailyActivity;
import com.obdebex.activity.job.kpi.KpiActivity;
import com.obdebex.activity.job.kpi.MyKpiActivity;
import com.obdebex.activity.job.kpi.PointsRankingActivity;
import com.obdebex.activity.job.sign.SigninActivity;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.job.stats.StatsGridActivity;
import com.obdebex.activity.job.stock.RepertActivity;
import com.obdebex.activity.job.stock.StockApplyListActivity;
import com.obdebex.activity.job.stock.StocktakingListActivity;
import com.obdebex.activity.job.store.BossStoreActivity;
import com.obdebex.activity.job.target.TargetListActivity;
import com.obdebex.activity.job.toker.TokerActivity;
import com.obdebex.activity.today.InviteActivity;
import com.obdebex.activity.today.InviteManageActivity;
import com.obdebex.activity.today.TodayFilesActivity;
import com.obdebex.activity.today.TodayPerformanceActivity;
import com.obdebex.activity.today.news.TodayNewsActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppConst.UserType;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.vo.job.JobClassInfoVO;
import com.obdebex.vo.today.TodayFragmentInfoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each type string is sent as the "type" parameter of QUERY_TODAY_COUNT, together with the
	 * matching count from msgInfoVo; each one pairs with one badged label.
	 */
	private static final String COUNT_TYPE_ARTICLE = "article";
	private static final String COUNT_TYPE_CONSUME = "consume";
	private static final String COUNT_TYPE_APPOINTMENT = "appointment";
	private static final String COUNT_TYPE_CARES = "cares";
	private static final String COUNT_TYPE_VISIT = "visit";
	private static final String COUNT_TYPE_APPRO = "approve";
	private static final String COUNT_TYPE_APPLY = "apply";
	private static final String COUNT_TYPE_BIRTHDATE = "birthdate";

	/**
	 * These back the daily, customer, cashier and stock grids. initMenu rebuilds them as new lists
	 * on every call, so every resume produces fresh lists and fresh adapters.
	 */
	private List<JobClassInfoVO> dailyList = null;
	private List<JobClassInfoVO> dailyList2 = null;
	private List<JobClassInfoVO> dailyList3 = null;
	private List<JobClassInfoVO> dailyList4 = null;

	private GridView dailyGridView = null;
	private GridView dailyGridView2 = null;
	private GridView dailyGridView3 = null;
	private GridView dailyGridView4 = null;
	private MyGridAdapter dailyAdapter = null;
	private MyGridAdapter dailyAdapter2 = null;
	private MyGridAdapter dailyAdapter3 = null;
	private MyGridAdapter dailyAdapter4 = null;
	/**
	 * The query callback may append an initialization entry here, so initMenu or initCompanyMenu
	 * must build this list before execAsynQueryInfoTask is called.
	 */
	List<JobClassInfoVO> assistList = null;
	private GridView assistGridView = null;
	private MyGridAdapter assistAdapter = null;
	private UserInfoVO userInfo = null;
	private TextView stat0Text = null;
	private TextView stat1Text = null;
	private TextView stat2Text = null;
	private TextView stat3Text = null;
	/**
	 * The article-count badge. init first attaches it to the stat bar image, but the adapter
	 * replaces the reference whenever it renders an item labelled "摇钱树".
	 */
	private BadgeView newBV = null;
	/**
	 * The root inflated in onCreateView; every findViewById in the menu builders goes through it,
	 * so they only work after onCreateView has run.
	 */
	private View view = null;
	private SharedPreferences sharedPreferencesWork = null;

	private static final String SHOWCASE_ID = "Boss_first";
	private ImageView background;
	/**
	 * Starts as an empty instance, so click handlers that read counts before the first response
	 * get default values instead of a null dereference.
	 */
	private TodayFragmentInfoVO msgInfoVo = new TodayFragmentInfoVO();
	/**
	 * Each badge stays null until the adapter renders the item with the matching label; the query
	 * callback skips any that are still null.
	 */
	private BadgeView appointmentBV = null;
	private BadgeView consumeBV = null;
	private BadgeView caresBV = null;
	private BadgeView visitBV = null;
	private BadgeView approveBV = null;
	private BadgeView applyBV = null;
	private BadgeView birthdateBV = null;
	/**
	 * The file name is chosen when the camera is launched, and onActivityResult rebuilds the path
	 * from it, so both places must read the same value.
	 */
	private static String photoNAME;
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private File tempFile;
	/**
	 * Text-rotation state: items holds the texts and i is the running index used by mHandler.
	 */
	private TextSwitcher txtSwitcher;
	private String[] items;
	private int i = 0;

	// 每3秒轮播一条文字
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message shows items[i % items.length] and schedules the next one 3000 ms later,
			// so one posted message keeps the rotation going while items is non-null. For example,
			// with 3 items and i = 4, items[1] is shown.
			if (items != null) {
				txtSwitcher.setText(items[i % items.length]);
				i++;
				Message message = mHandler.obtainMessage(1);
				message.what = i;
				mHandler.sendMessageDelayed(message, 3000);
			}
		}
	};
	
	/**
	 * Inflates the layout without attaching it to the container, keeps the root in view, and runs
	 * init once per view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_beautician_job, container,false);
		init(view);
		return view;
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	/**
	 * Rebuilds the menus and refetches the counts on each resume, so role-dependent entries and
	 * badges match the current session. Company accounts get only the company menu and send no
	 * count query.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(AppUtil.isCompany()){
			view.findViewById(R.id.id_stat_bar).setVisibility(View.GONE);
			initCompanyMenu();
			return;
		}
		initMenu();
		execAsynQueryInfoTask();
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings({ "deprecation" })
	private void init(View view) {

		// Clears the single-use record for SHOWCASE_ID, so the guide keyed by it can be shown
		// again by presentShowcaseView.
		MaterialShowcaseView.resetSingleUse(getActivity(), SHOWCASE_ID);

		TextView head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setText("工作");
		view.findViewById(R.id.navBack).setVisibility(View.GONE);

		// The user VO is cached from the application context when the view is created.
		userInfo = AppContext.getContext().getUserVO();
		
		// The company branch returns early, so the stat bar views are never bound and no count
		// query starts from here.
		if(AppUtil.isCompany()){
			view.findViewById(R.id.id_stat_bar).setVisibility(View.GONE);
			initCompanyMenu();
			return;
		}
		
		// Beauty, consultant and reception users get no stat bar. Everyone else gets four labelled
		// stat tiles whose clicks go to onClick, plus a hidden badge on the first tile.
		if(AppUtil.isBeauty() || AppUtil.isConsultant() || AppUtil.isReception()){
			view.findViewById(R.id.id_stat_bar).setVisibility(View.GONE);
		}else{
			stat0Text = (TextView) view.findViewById(R.id.id_today_stat0);
			stat0Text.setText("摇钱树");
			ImageView stat0_image= (ImageView) view.findViewById(R.id.id_today_stat0_image);
			newBV = new BadgeView(getActivity());
			newBV.setTargetView(stat0_image);
			newBV.setBackground(12, Color.parseColor("#ff4141"));
			newBV.setTextSize(12);
			newBV.setVisibility(View.GONE);
			
			stat1Text = (TextView) view.findViewById(R.id.id_today_stat1);
			stat1Text.setText("业绩看板");
			
			stat2Text = (TextView) view.findViewById(R.id.id_today_stat2);
			stat2Text.setText("经营分析");
			
			stat3Text = (TextView) view.findViewById(R.id.id_today_stat3);
			stat3Text.setText("费用支出");
			
			view.findViewById(R.id.id_today_stat0_layout).setOnClickListener(this);
			view.findViewById(R.id.id_today_stat1_layout).setOnClickListener(this);
			view.findViewById(R.id.id_today_stat2_layout).setOnClickListener(this);
			view.findViewById(R.id.id_today_stat3_layout).setOnClickListener(this);
		}
		
		initMenu();
		execAsynQueryInfoTask();
		
	}
	
	/**
	 * The company menu has an optional toker entry plus sign-in, invite and daily-report entries,
	 * and an assist grid with add-customer, target and cost entries. It hides id_sy_toolbar and
	 * never binds the other grids.
	 */
	private void initCompanyMenu(){
		TextView textView=(TextView)view.findViewById(R.id.id_adm_background);
		textView.setText("日常工作");
		
		dailyList = new ArrayList<JobClassInfoVO>();
		
		// Only toker users get this entry. Its click goes through the permission check and
		// queryVersionTask instead of opening directly.
		if(AppUtil.isToker())
		dailyList.add(getJobClassInfoVO("拓客狗",R.drawable.beautician_job_toker_icon,TokerActivity.class));
		dailyList.add(getJobClassInfoVO("签到",R.drawable.beautician_job_signin,SigninActivity.class));
		dailyList.add(getJobClassInfoVO("邀约回访",R.drawable.beautician_job_invite_icon,InviteActivity.class));
		dailyList.add(getJobClassInfoVO("日报",R.drawable.beautician_job_daily_icon,DailyActivity.class));
	
		dailyGridView = (GridView) view.findViewById(R.id.id_adm_gridView);
		dailyAdapter = new MyGridAdapter(getActivity(), dailyList);
		dailyGridView.setAdapter(dailyAdapter);
		
		assistList = new ArrayList<JobClassInfoVO>();
		assistList.add(getJobClassInfoVO("添加客户", R.drawable.cashier_open_account,OpenAccountActivity.class));
		// The user type is compared against role ids, so Master and Finance users never see the
		// target entry.
		if(!AppContext.getContext().getUserType().equals(UserType.Master.getId())&&!AppContext.getContext().getUserType().equals(UserType.Finance.getId()))
			assistList.add(getJobClassInfoVO("目标", R.drawable.beautician_job_target,TargetListActivity.class));
		assistList.add(getJobClassInfoVO("费用", R.drawable.approval_cost,CostActivity.class));
		assistGridView = (GridView) view.findViewById(R.id.id_assistjob_gridView);
		assistAdapter = new MyGridAdapter(getActivity(), assistList);
		assistGridView.setAdapter(assistAdapter);
		
		view.findViewById(R.id.id_sy_toolbar).setVisibility(View.GONE);
	}

	/**
	 * Builds the four work grids and the assist grid from the user's role and VIP status. Each
	 * entry's icon later decides both its extras and whether it is locked.
	 */
	private void initMenu() {
		dailyList = new ArrayList<JobClassInfoVO>();
		dailyList2 = new ArrayList<JobClassInfoVO>();
		dailyList3 = new ArrayList<JobClassInfoVO>();
		dailyList4 = new ArrayList<JobClassInfoVO>();

		dailyList.add(getJobClassInfoVO("签到", R.drawable.beautician_job_signin, SigninActivity.class));
		dailyList.add(getJobClassInfoVO("工作总结", R.drawable.beautician_job_daily_icon,DailyActivity.class));
		dailyList.add(getJobClassInfoVO("呈报审批", R.drawable.beautician_job_approval_icon,CpostActivity.class));
		if(!AppContext.getContext().getUserType().equals(UserType.Master.getId())&&!AppContext.getContext().getUserType().equals(UserType.Finance.getId()))
			dailyList.add(getJobClassInfoVO("目标", R.drawable.beautician_job_target, TargetListActivity.class));
		// 快乐积分: the owner sees the ranking, a manager or reception the staff's points, everyone else their own
		dailyList.add(getJobClassInfoVO("快乐积分", R.drawable.beautician_job_kpi_icon, AppContext.getContext().getUserType().equals(UserType.Master.getId())
				? PointsRankingActivity.class : AppUtil.isManager() || AppUtil.isReception() ? KpiActivity.class : MyKpiActivity.class));

		dailyList2.add(getJobClassInfoVO("预约",R.drawable.beautician_job_book_icon, AppointActivity.class));
		// These three entries all open CustomListActivity. The click handler tells them apart by
		// icon and adds a key/value filter; the lost-customer entry also passes AppConst.Loseday.
		dailyList2.add(getJobClassInfoVO("失客预警",R.drawable.beautician_job_lost_icon, CustomListActivity.class));
		dailyList2.add(getJobClassInfoVO("客户生日",R.drawable.beautician_job_careful_icon, CustomListActivity.class));
		dailyList2.add(getJobClassInfoVO("邀约回访", R.drawable.beautician_job_invite_icon,InviteManageActivity.class));
		// The debt query is offered to master, manager, consultant and reception users.
		if(AppUtil.isMaster()||AppUtil.isManager()||(AppUtil.isConsultant())||AppContext.getContext().getUserType().equals(UserType.Reception.getId()))
			dailyList2.add(getJobClassInfoVO("欠款查询", R.drawable.beautician_job_debt_icon,CustomListActivity.class));
		dailyList2.add(getJobClassInfoVO("护理记录",R.drawable.beautician_job_nurse_icon, TodayFilesActivity.class));
		dailyList2.add(getJobClassInfoVO("购买记录",R.drawable.beautician_job_shop_icon, CustomBaseListActivity.class));

		// Non-VIP users get the "2" icon variants, which the click handler intercepts with a
		// VIP-only dialog, so the icon choice also acts as the lock.
		dailyList3.add(getJobClassInfoVO("消费单", (AppUtil.isVIP() ? R.drawable.cashier_consume_bill:R.drawable.cashier_consume_bill2),ConsumeBillActivity.class));
		// Masters get only the consume bill here. Example: a non-VIP, non-beauty consultant gets
		// 消费单, 开户, 销售, 耗卡, 充值, 还款, 绩效 and 更多操作, and every one except 开户 is locked.
		if (!AppUtil.isMaster()) {
			dailyList3.add(getJobClassInfoVO("开户", R.drawable.cashier_open_account,OpenAccountActivity.class));
			if (!AppUtil.isBeauty())
				dailyList3.add(getJobClassInfoVO("销售",(AppUtil.isVIP() ? R.drawable.cashier_sales:R.drawable.cashier_sales2),CustomBaseListActivity.class));
			dailyList3.add(getJobClassInfoVO("耗卡", (AppUtil.isVIP() ? R.drawable.cashier_use_card:R.drawable.cashier_use_card2),CustomBaseListActivity.class));
			if(!AppUtil.isBeauty())
				dailyList3.add(getJobClassInfoVO("充值", (AppUtil.isVIP() ? R.drawable.cashier_recharge:R.drawable.cashier_recharge2),CustomBaseListActivity.class));
			if(!AppUtil.isBeauty())
				dailyList3.add(getJobClassInfoVO("还款", (AppUtil.isVIP() ? R.drawable.cashier_repayment:R.drawable.cashier_repayment2),CustomBaseListActivity.class));
			if (!AppUtil.isBeauty()) {
				if (AppUtil.isConsultant()) {
					dailyList3.add(getJobClassInfoVO("绩效", (AppUtil.isVIP() ? R.drawable.beautician_job_performance_icon:R.drawable.beautician_job_allperformance_icon2),PerformanceActivity.class));
				} else {
					dailyList3.add(getJobClassInfoVO("转卡", R.drawable.cashier_changecard,CustomBaseListActivity.class));
				}
			}
		}
		// More operations is offered to managers, reception and consultants, with its icon chosen
		// by VIP status.
		if (AppUtil.isManager()||AppContext.getContext().getUserType().equals(UserType.Reception.getId()) || AppUtil.isConsultant())
			dailyList3.add(getJobClassInfoVO("更多操作",(AppUtil.isVIP() ? R.drawable.cashier_more:R.drawable.cashier_more2), MoreActivity.class));

		// Beauty users get performance here instead of inside the non-master block; the inverted
		// ternary still gives VIP users the full-colour icon.
		if (AppUtil.isBeauty()) {
			dailyList3.add(getJobClassInfoVO("绩效",(!AppUtil.isVIP() ? R.drawable.beautician_job_allperformance_icon2:R.drawable.beautician_job_performance_icon),PerformanceActivity.class));
		}

		// Only manager, master, finance and reception users see the stock toolbar. For anyone else
		// dailyList4 stays empty and its grid is not bound.
		if (!AppUtil.isManager()&&!AppContext.getContext().getUserType().equals(UserType.Master.getId())
				&&!AppContext.getContext().getUserType().equals(UserType.Finance.getId())&&!AppContext.getContext().getUserType().equals(UserType.Reception.getId())) {
			view.findViewById(R.id.id_stock_toolbar).setVisibility(View.GONE);
		} else {

			dailyList4.add(getJobClassInfoVO("产品库存", R.drawable.beautician_job_stock_icon,RepertActivity.class));
			dailyList4.add(getJobClassInfoVO("采购单", R.drawable.icon01_0,PurchActivity.class));
			// Only master and finance get the apply list, so applyBV exists only for them.
			if(AppContext.getContext().getUserType().equals(UserType.Master.getId())||AppContext.getContext().getUserType().equals(UserType.Finance.getId()))
				dailyList4.add(getJobClassInfoVO("申请单", R.drawable.beautician_stock_apply_icon,StockApplyListActivity.class));
			if (AppUtil.isManager()||AppContext.getContext().getUserType().equals(UserType.Reception.getId())) {
				dailyList4.add(getJobClassInfoVO("领用单", R.drawable.cashier_use_goods,UsingGoodsActivity.class));
				dailyList4.add(getJobClassInfoVO("预售补领", R.drawable.beautician_job_weixin_shop_icon,ReplacementGoodsActivity.class));
			}
			dailyList4.add(getJobClassInfoVO("盘点单", R.drawable.beautician_stock_pd_icon,StocktakingListActivity.class));
			dailyGridView4 = (GridView) view.findViewById(R.id.id_stock_gridView);
			dailyAdapter4 = new MyGridAdapter(getActivity(), dailyList4);
			dailyGridView4.setAdapter(dailyAdapter4);
			view.findViewById(R.id.id_stock_toolbar).setVisibility(View.VISIBLE);
		}

		// New adapters are created on each call, so every rebuild re-renders the items and
		// recreates the label-bound badges.
		dailyGridView = (GridView) view.findViewById(R.id.id_adm_gridView);
		dailyGridView2 = (GridView) view.findViewById(R.id.id_custom_gridView);
		dailyGridView3 = (GridView) view.findViewById(R.id.id_dailyjob_gridView3);
		dailyAdapter = new MyGridAdapter(getActivity(), dailyList);
		dailyGridView.setAdapter(dailyAdapter);
		dailyAdapter2 = new MyGridAdapter(getActivity(), dailyList2);
		dailyGridView2.setAdapter(dailyAdapter2);
		dailyAdapter3 = new MyGridAdapter(getActivity(), dailyList3);
		dailyGridView3.setAdapter(dailyAdapter3);

		// Staff is hidden from beauty and reception users. Bosses always get the full icon, while
		// other users get the locked variant unless they are VIP. The price list is offered to
		// all, and the store entry only to master and finance.
		assistList = new ArrayList<JobClassInfoVO>();
		if (!AppUtil.isBeauty()&&!AppUtil.isReception()) {
			if(AppUtil.isBoss())
			assistList.add(getJobClassInfoVO("员工", R.drawable.beautician_job_staff_icon,StaffActivity.class));
			else
				assistList.add(getJobClassInfoVO("员工", (AppUtil.isVIP() ? R.drawable.beautician_job_staff_icon:R.drawable.beautician_job_staff_icon2),StaffActivity.class));
		}
		assistList.add(getJobClassInfoVO("价目表", R.drawable.beautician_job_price_icon,PriceListActivity.class));
		if(AppContext.getContext().getUserType().equals(UserType.Master.getId())||AppContext.getContext().getUserType().equals(UserType.Finance.getId()))
			assistList.add(getJobClassInfoVO("门店", R.drawable.beautician_job_store_icon,BossStoreActivity.class));
		assistGridView = (GridView) view.findViewById(R.id.id_assistjob_gridView);
		assistAdapter = new MyGridAdapter(getActivity(), assistList);
		assistGridView.setAdapter(assistAdapter);
	}

	/***
	 * 查询总数
	 */
	private void execAsynQueryInfoTask() {
		// Posts QUERY_TODAY_INFO with the session token; the result JSON is mapped onto
		// TodayFragmentInfoVO by Gson.
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(),token,BeauticianCommand.QUERY_TODAY_INFO,new ResultCallback() {

					@Override
					public void doSuccess(String result) {
						TypeToken<TodayFragmentInfoVO> todayInfo = new TypeToken<TodayFragmentInfoVO>() {
						};
						// Gson can yield null, for example for an empty body, so each block below
						// checks msgInfoVo and the end replaces null with a fresh instance.
						msgInfoVo = new Gson().fromJson(result,todayInfo.getType());
						if(msgInfoVo!=null)
						AppConst.Loseday = msgInfoVo.loseday;
						boolean flag = false;
						// A badge is shown only for a nonzero count. Badges start hidden when the
						// adapter creates them, so a zero count leaves them hidden.
						if (msgInfoVo != null&& msgInfoVo.appointment != 0) {
							if (appointmentBV != null) {
								appointmentBV.setVisibility(View.VISIBLE);
								appointmentBV.setBadgeCount(msgInfoVo.appointment);
							}
						}
						if (msgInfoVo != null && msgInfoVo.consume != 0) {
							if (consumeBV != null) {
								consumeBV.setVisibility(View.VISIBLE);
								consumeBV.setBadgeCount(msgInfoVo.consume);
							}
						}
						if(msgInfoVo != null && msgInfoVo.birthdate != 0){
							if(birthdateBV != null){
								birthdateBV.setVisibility(View.VISIBLE);
								birthdateBV.setBadgeCount(msgInfoVo.birthdate);
							}
						}
						if (msgInfoVo != null && msgInfoVo.visit != 0) {
							if (visitBV != null) {
								visitBV.setVisibility(View.VISIBLE);
								visitBV.setBadgeCount(msgInfoVo.visit);
							}
						}
						if (msgInfoVo != null && msgInfoVo.cares != 0) {
							if (caresBV != null) {
								caresBV.setVisibility(View.VISIBLE);
								caresBV.setBadgeCount(msgInfoVo.cares);
							}
						}
						if (msgInfoVo != null && msgInfoVo.approve != 0) {
							if (approveBV != null) {
								approveBV.setVisibility(View.VISIBLE);
								approveBV.setBadgeCount(msgInfoVo.approve);
							}
						}
						if (msgInfoVo != null && msgInfoVo.apply != 0) {
							if (applyBV != null) {
								applyBV.setVisibility(View.VISIBLE);
								applyBV.setBadgeCount(msgInfoVo.apply);
							}
						}
						// Unlike the other badges, the article badge is also hidden explicitly
						// when its count is zero.
						if (msgInfoVo != null&& msgInfoVo.article != 0) {
							if (newBV != null) {
								newBV.setVisibility(View.VISIBLE);
								newBV.setBadgeCount(msgInfoVo.article);
							}
						} else {
							if (newBV != null) {
								newBV.setVisibility(View.GONE);
							}
						}
						// When the server reports isinit == 1, the flag is stored and non-master
						// users get an initialization entry in the assist grid; any other value
						// stores 0.
						if(msgInfoVo != null&&msgInfoVo.isinit==1){
							AppUtil.setIsInit(msgInfoVo.isinit);
							if(!AppUtil.isMaster()){
								// The search for the approval_bao icon keeps a repeated response
								// from adding a second initialization entry to the same list.
								for(JobClassInfoVO infoVo : assistList){
									if(infoVo.imageId==R.drawable.approval_bao){
										flag = true;
									}
								}
								if(!flag){
									// notifyDataSetChanged makes the assist grid redraw with the
									// appended entry.
									assistList.add(getJobClassInfoVO("初始化", R.drawable.approval_bao,CustomBaseListActivity.class));
									assistAdapter.notifyDataSetChanged();
								}
							}
								
						}
						else{
							AppUtil.setIsInit(0);
						}
						// After a null result, later taps still have an instance to read counts
						// from.
						if (msgInfoVo == null) {
							msgInfoVo = new TodayFragmentInfoVO();
						}
					}

					// On failure badges stay hidden and msgInfoVo keeps its previous values.
					@Override
					public void doFail(String errorCode) {

					}

				});

	}

	/**
	 * 日常工作数据
	 */
	private JobClassInfoVO getJobClassInfoVO(String name, int imageId,Class classId) {
		// Packs the label, icon and target activity. The click handler relies on the label and the
		// icon id as keys, so they must stay unique per behaviour.
		JobClassInfoVO vo = new JobClassInfoVO();
		vo.name = name;
		vo.imageId = imageId;
		vo.classId = classId;
		return vo;
	}

	/**
	 * Handles the four stat tiles. The first reports the article count and opens news; the second
	 * picks the performance screen by role; the last two open statistics and costs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_today_stat0_layout:
			queryTodayCountTask(COUNT_TYPE_ARTICLE,msgInfoVo.article);
			Intent intent_today=new Intent();
			intent_today.setClass(getActivity(), TodayNewsActivity.class);
			startActivity(intent_today);
			break;
		case R.id.id_today_stat1_layout:
			Intent intent_performance=new Intent();
			if(AppUtil.isBeauty()||AppUtil.isConsultant()){
				intent_performance.setClass(getActivity(), PerformanceActivity.class);
			}else{
				intent_performance.setClass(getActivity(), TodayPerformanceActivity.class);
			}
			startActivity(intent_performance);
			break;
		case R.id.id_today_stat2_layout:
			Intent intent_stats=new Intent();
			intent_stats.setClass(getActivity(), StatsGridActivity.class);
			startActivity(intent_stats);
			break;
		case R.id.id_today_stat3_layout:
			Intent intent=new Intent();
			intent.setClass(getActivity(), CostActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Renders each grid cell from item_jobclass_grid and installs a per-cell click handler that
	 * gates, reports and launches the entry.
	 */
	private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {
		public MyGridAdapter(Context context, List<JobClassInfoVO> datas) {
			super(context, datas);
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final JobClassInfoVO vo = (JobClassInfoVO) getItem(position);
			ImageView img = (ImageView) holder.getView(R.id.id_job_grid_image);
			TextView text = (TextView) holder.getView(R.id.id_job_grid_text);

			// Each render of a badged label creates a new hidden BadgeView on the cell image and
			// stores it in the matching field. The field therefore refers to the badge from the
			// latest render, which the query callback then fills.
			if (vo.name.equals("消费单")) {
				consumeBV = new BadgeView(getActivity());
				consumeBV.setTargetView(img);
				consumeBV.setBackground(12, Color.parseColor("#ff4141"));
				consumeBV.setTextSize(12);
				consumeBV.setVisibility(View.GONE);
			} else if (vo.name.equals("预约")) {
				appointmentBV = new BadgeView(getActivity());
				appointmentBV.setTargetView(img);
				appointmentBV.setBackground(12, Color.parseColor("#ff4141"));
				appointmentBV.setTextSize(12);
				appointmentBV.setVisibility(View.GONE);
			} else if (vo.name.equals("护理记录")) {
				caresBV = new BadgeView(getActivity());
				caresBV.setTargetView(img);
				caresBV.setBackground(12, Color.parseColor("#ff4141"));
				caresBV.setTextSize(12);
				caresBV.setVisibility(View.GONE);
			} else if (vo.name.equals("邀约回访")) {
				visitBV = new BadgeView(getActivity());
				visitBV.setTargetView(img);
				visitBV.setBackground(12, Color.parseColor("#ff4141"));
				visitBV.setTextSize(12);
				visitBV.setVisibility(View.GONE);
			} else if (vo.name.equals("摇钱树")) {
				newBV = new BadgeView(getActivity());
				newBV.setTargetView(img);
				newBV.setBackground(12, Color.parseColor("#ff4141"));
				newBV.setTextSize(12);
				newBV.setVisibility(View.GONE);
			} else if (vo.name.equals("呈报审批")) {
				approveBV = new BadgeView(getActivity());
				approveBV.setTargetView(img);
				approveBV.setBackground(12, Color.parseColor("#ff4141"));
				approveBV.setTextSize(12);
				approveBV.setVisibility(View.GONE);
			} else if (vo.name.equals("申请单")) {
				applyBV = new BadgeView(getActivity());
				applyBV.setTargetView(img);
				applyBV.setBackground(12, Color.parseColor("#ff4141"));
				applyBV.setTextSize(12);
				applyBV.setVisibility(View.GONE);
			} else if (vo.name.equals("客户生日")) {
				birthdateBV = new BadgeView(getActivity());
				birthdateBV.setTargetView(img);
				birthdateBV.setBackground(12, Color.parseColor("#ff4141"));
				birthdateBV.setTextSize(12);
				birthdateBV.setVisibility(View.GONE);
			}

			img.setImageResource(vo.imageId);
			text.setText(vo.name);
			
			// The listener captures this cell's vo and is installed on every render, replacing any
			// listener from a previous binding of the view.
			convertView.setOnClickListener(new View.OnClickListener() {
					@Override
						public String toString() {
						    	return super.toString();
					}
					
					@Override
					public void onClick(View v) {
						// Toker access is blocked with an info dialog when msgInfoVo.toker is 1.
						// Otherwise queryVersionTask decides whether to offer an update before
						// opening the entry.
						if (vo.imageId == R.drawable.beautician_job_toker_icon) {
							if(msgInfoVo.toker==1){
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity() );
								builder.setTitle(R.string.alerttitle_info)
										 .setMessage("暂无使用权限，需要使用请联系：13000000000！")
										 .setIcon(android.R.drawable.ic_dialog_info)
										 .setPositiveButton("确定",null)
										 .create();
								builder.show();
								return;
							}
							queryVersionTask(vo);
							return ;
						}else if (vo.imageId == R.drawable.beautician_job_allperformance_icon2||
									vo.imageId == R.drawable.cashier_recharge2||
									vo.imageId == R.drawable.cashier_repayment2||
									vo.imageId == R.drawable.cashier_sales2||
									vo.imageId == R.drawable.cashier_use_card2||
									vo.imageId == R.drawable.beautician_job_statistics_icon2||
									vo.imageId == R.drawable.beautician_job_staff_icon2||
									vo.imageId==R.drawable.cashier_consume_bill2 ||
									vo.imageId==R.drawable.cashier_more2) {
							// Any of the non-VIP icon variants chosen in initMenu shows the
							// VIP-only dialog and stops, so locked entries never report counts or
							// launch.
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity() );
							builder.setTitle(R.string.alerttitle_info)
									 .setMessage("该功能仅VIP会员可使用，升级请联系：13000000000")
									 .setIcon(android.R.drawable.ic_dialog_info)
									 .setPositiveButton("确定",null)
									 .create();
							builder.show();
							return ;
						}
						// Past the gates, a badged label first reports the count the user saw,
						// then falls through to build the launch intent.
						Intent intent = new Intent();
						if (vo.name.equals("消费单")) {
							queryTodayCountTask(COUNT_TYPE_CONSUME,msgInfoVo.consume);
						} else if (vo.name.equals("预约")) {
							queryTodayCountTask(COUNT_TYPE_APPOINTMENT,msgInfoVo.appointment);
						} else if (vo.name.equals("护理记录")) {
							queryTodayCountTask(COUNT_TYPE_CARES,msgInfoVo.cares);
						} else if (vo.name.equals("邀约回访")) {
							queryTodayCountTask(COUNT_TYPE_VISIT,msgInfoVo.visit);
						} else if (vo.name.equals("摇钱树")) {
							queryTodayCountTask(COUNT_TYPE_ARTICLE,msgInfoVo.article);
						} else if (vo.name.equals("呈报审批")) {
							queryTodayCountTask(COUNT_TYPE_APPRO,msgInfoVo.approve);
						} else if(vo.name.equals("申请单")) {
							queryTodayCountTask(COUNT_TYPE_APPLY,msgInfoVo.apply);
						} else if(vo.name.equals("客户生日")) {
							queryTodayCountTask(COUNT_TYPE_BIRTHDATE,msgInfoVo.birthdate);
						}
						// Extras are keyed mostly by icon. CustomBaseListActivity entries get a
						// queryType, for example VIP 耗卡 gets "usecard"; CustomListActivity entries
						// get key/value filters; the price list is told its caller.
						if(vo.name.equals("价目表")){
							intent.putExtra("activity", "JobFragment");
						}else if (vo.imageId == R.drawable.cashier_use_card) {
							intent.putExtra("queryType", "usecard");
						} else if (vo.imageId == R.drawable.cashier_recharge) {
							intent.putExtra("queryType", "recharge");
						} else if (vo.imageId == R.drawable.cashier_sales) {
							intent.putExtra("queryType", "sales");
						} else if (vo.imageId == R.drawable.cashier_repayment) {
							intent.putExtra("queryType", "repayment");
						} else if (vo.imageId == R.drawable.cashier_changecard) {
							intent.putExtra("queryType", "changecard");
						} else if (vo.imageId == R.drawable.approval_bao) {
							intent.putExtra("queryType", "init");
						}else if (vo.imageId == R.drawable.beautician_job_shop_icon) {
							intent.putExtra("queryType", "buyrecord");
						}else if (vo.imageId == R.drawable.beautician_job_lost_icon) {
							intent.putExtra("loseday", AppConst.Loseday);
							intent.putExtra("key", "queryLose");
							intent.putExtra("value", "Y");
						}else if (vo.imageId == R.drawable.beautician_job_careful_icon) {
							intent.putExtra("key", "queryBirthdate");
							intent.putExtra("value", "Y");
						}else if (vo.imageId == R.drawable.beautician_job_debt_icon) {
							intent.putExtra("key", "queryArrear");
							intent.putExtra("value", "Y");
						}
						
						// Every entry that passes the gates ends here and opens the activity class
						// stored in its vo.
						intent.setClass(getActivity(), vo.classId);
						startActivity(intent);
					}
			});
			
			return convertView;
		}

		/**
		 * Supplies the cell layout whose image and text views getItemView reads through the
		 * holder.
		 */
		@Override
		public int getItemResource() {
			return R.layout.item_jobclass_grid;
		}

	}

	/**
	 * Asks the server for the latest version and either offers an update or opens the entry; on
	 * failure nothing opens.
	 */
	private void queryVersionTask(final JobClassInfoVO vo){
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getContext(),token,BeauticianCommand.GET_VERSION_INFO,new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// The response can arrive after the fragment is detached. Without this
						// check, building the dialog or starting an activity would have no
						// context.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject jo = new JSONObject(result);
							// getString throws JSONException when "version" is missing. The catch
							// then only logs it, and the feature does not open.
							String versionName = jo.getString("version");
							String remark = jo.optString("remark");//备注
							if(StringUtil.isBlank(versionName)){
								return;
							}
							// Dots are removed and the digits compared as integers. Example:
							// "2.3.1" becomes 231, which beats an app version code of 230, so the
							// update dialog is shown.
							String version = versionName.replace(".", "");
							String versionCode = String.valueOf(AppUtil.getAppVersionCode());
							if(Integer.parseInt(version)>Integer.parseInt(versionCode)){
								// optString returns an empty string for a missing remark, so the
								// equals check is safe, and an extra line is added only when a
								// remark exists.
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext() );
								builder.setTitle("有新版本更新")
										.setMessage("最新版本："+version+(remark.equals("")?"":"\n"+remark))
								 		.setIcon(android.R.drawable.ic_dialog_info)
								 		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Choosing update opens the download page through
												// ACTION_VIEW and does not open the entry.
												Intent intent = new Intent();
										        intent.setAction(Intent.ACTION_VIEW);    
										        Uri content_url = Uri.parse("http://download.example/download.htm");
										        intent.setData(content_url);  
										        startActivity(intent);
											}
								 		})
								 		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Declining the update still opens the entry's
												// activity.
												Intent intent = new Intent();
												intent.setClass(getActivity(), vo.classId);
												startActivity(intent);
											}
										})
								 		.create();
								builder.show();
							}
							else{
								// When the installed version is current or newer, the entry opens
								// directly with no dialog.
								Intent intent = new Intent();
								intent.setClass(getActivity(), vo.classId);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Version-check failures are ignored, so the entry simply does not open.
					@Override
					public void doFail(String errorCode) {
						
					}

				});
	}
	
	/**
	 * Shows the guide overlay on the given view. singleUse with SHOWCASE_ID limits it to one
	 * showing until init resets that record.
	 */
	private void presentShowcaseView( View view ){
		new MaterialShowcaseView.Builder(getActivity())
		.setTarget(view)
		.setDismissOnTouch(true)
		.setContentDraw(R.drawable.boss_staff_first)
		.setContentTextColor(getResources().getColor(R.color.white))
		.setMaskColour(0xa7000000)
		.setDelay(0)	
		.singleUse(SHOWCASE_ID)
		.show();
		// Records that the boss guide has been shown.
		AppHelper.saveHadBossGuide(getActivity(), true);
	}
	
	
	 
	/**
	 * The item order must match the indexes handled below: 0 is the gallery, 1 is the camera, 2
	 * restores the default background.
	 */
	private void imageChooseItem(CharSequence[] items) {
		// 创建弹出框
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle("更换背景") // 设置对话框标题
				.setIcon(android.R.drawable.ic_menu_gallery) // 设置对话框图标
				.setItems(items, new DialogInterface.OnClickListener() {// 设置内容
					public void onClick(DialogInterface dialog, int which) {
						// which是默认参数，它代表点击的内容的索引
						if (which == 0) {
							// 点击相册选择后进行的操作
							gallery();
						} else if (which == 1) {
							// 点击相机拍摄后进行的操作
							camera();
						} else if (which == 2){
							// The default resource is stored as the saved background while the
							// view's current bitmap is cleared.
							background.setImageBitmap(null);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.job_background);
							saveSharedPreferences(bitmap);
						}
					}
				});
		// 创建弹出框对象
		android.app.AlertDialog alertDialog = builder.create();// 创建对话框
		// 显示弹出框
		alertDialog.show();
	}

	// 调用系统相册，用于选择照片
	public void gallery() {
		// The gallery result is read from the returned Uri, so this name is not used to locate the
		// picked image.
		photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// startActivityForResult():跳转到新的Activity,返回时调用onActivityResult()方法(带返回值)
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 调用系统相机
	public void camera() {
		// When storage is mounted, the camera writes the full image to photoNAME in the external
		// storage root, and onActivityResult reads it back from there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
			// 指定拍摄图片的保存位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					// EXTRA_OUTPUT:存储拍摄图片的路径
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME)));
		}
		// startActivityForResult():跳转到新的Activity,返回时调用onActivityResult()方法(带返回值)
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);	
	}

	/**
	 * MEDIA_MOUNTED means external storage is present with read and write access.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both branches convert the result to a bitmap, save it to SharedPreferences and show it. A
	 * thumbnail from the "data" extra is only shown, not saved.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery pick needs returned data and mounted storage; without storage a short toast is
		// shown.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				if (hasSdcard()) {
					Uri uri = data.getData();
					if (uri != null) {
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
									uri);
							if (bitmap != null) {
								//将背景图片存入SharedPreferences
								saveSharedPreferences(bitmap);
								background.setImageBitmap(bitmap);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// Without a Uri, the bitmap can only come from the small "data" extra.
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
																
							if (bitmap != null) {
								background.setImageBitmap(bitmap);
							}
						}
					}
				} else {
					Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
							0).show();
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The camera branch ignores data and rebuilds the file from photoNAME, so it depends
			// on camera() having set the same name.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						photoNAME);
				// 从文件中创建uri
				Uri uri = Uri.fromFile(tempFile);
				if (uri != null) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(), uri);
						if (bitmap != null) {
							//将背景图片存入SharedPreferences
							saveSharedPreferences(bitmap);
							background.setImageBitmap(bitmap);

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// 需要开发者自己操作，除非一开始能确定存储path
						Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
						if (bitmap != null) {
							background.setImageBitmap(bitmap);
						}
					}
				}
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						0).show();
			}

		}
	}
	
	//将图片转化为二进制存入SharePreferences
		public void saveSharedPreferences(Bitmap bitmap) {
			// The bitmap is encoded as PNG, which is lossless, so the quality value 80 has no
			// effect on the output.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
			byte[] byteArray = stream.toByteArray();
			// Base64.DEFAULT inserts line breaks. A reader must Base64-decode the "image" entry of
			// "testSP" and then decode the bitmap bytes.
			String value = new String(Base64.encodeToString(byteArray,
					Base64.DEFAULT));

			// 取得SharedPreferences接口
			SharedPreferences set = getActivity().getSharedPreferences(
					"testSP",
					Context.MODE_PRIVATE);
			// 获取SharedPreference编辑器
			SharedPreferences.Editor edit = set.edit();
			// 保存数据
			edit.putString("image", value);
			// 提交
			edit.commit();
		}
		
		/*** 
		 * 状态记录
		 */
		private void queryTodayCountTask(String type, int count) {
			// Sends the type and count as parameters without waiting on the result; both callbacks
			// are empty, so the outcome never changes the UI.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", type);
			param.put("count", count);
			String token = AppContext.getContext().getToken();

			// The token identifies the session. Failures are silent, so a missed report is not
			// retried.
			HttpClientBase.postAsyn(getActivity(),token,BeauticianCommand.QUERY_TODAY_COUNT, param,new ResultCallback() {

						@Override
						public void doSuccess(String result) {
							
						}

						@Override
						public void doFail(String paramString) {

						}

					});
		}


}
