/*
 * Shows a store manager's home screen: the user's name, shop and photo, a one-week date strip, and
 * a panel with every staff member's schedule for the chosen date. init wires the views and starts
 * the first load. Each date pick, and each refresh request from the child panel, goes through
 * executeTast to appointInfoTast, which posts the schedule query and on success stores the parsed
 * list in beautyStyleList. update then places one of two child fragments in sub_content, chosen by
 * isFistStyleView; the change-view button flips that choice without sending a new request.
 */
package com.obdebex.ui.fragment.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.appointment.ManagerDayDetailActivity;
import com.obdebex.ui.activity.appointment.ManagerWeekDetailActivity;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;
import com.obdebex.ui.vo.appoint.DateInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.HorizontalRadioListview;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerMainFragment extends BaseFragment {
    /**
     * Built once when the fragment is created and handed to the date strip in init; it is not
     * recomputed afterwards.
     */
    private List<DateInfoVO> dateInfoVOs = DateUtil.getOneWeekDateInfo();
    private View mProgressbar;
    private UserInfoVO userInfo;
    private List<BeautyInfoVO> beautyStyleList;
    private FrameLayout detailFrameLayout;
    /**
     * Selected date string, sent as the query's date and passed to the day-detail screen. It
     * starts as today in yyyy-MM-dd HH:mm:ss form and is then replaced by whatever string the date
     * strip reports.
     */
    private String curDate;

    /**
     * 是否显示第一种样式
     */
    private boolean isFistStyleView = true;
    /**
     * Optional customer details from the arguments; they default to an empty string or 0 and are
     * only forwarded to BeautyStyleFragment.
     */
    private String name = "";
    private String mobile = "";
    private int custid;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager_main, null);
        // The three values are read only when a name argument exists; without one, mobile and
        // custid keep their defaults even if they were supplied.
        if (getArguments() != null && getArguments().getString("name") != null) {
            name = getArguments().getString("name");
            mobile = getArguments().getString("mobile");
            custid = getArguments().getInt("custid");
        }
        init(view);

        return view;
    }

    /**
     * Handed to BeautyStyleFragment so the child can ask for a fresh query for the current
     * curDate.
     */
    private BeautyStyleFragment.IDataRefresh dataRefresh = new BeautyStyleFragment.IDataRefresh() {
        @Override
        public void refresh() {
            executeTast();
        }
    };

    /**
     * Must run before any query or update, because it sets userInfo and the view fields both of
     * them use; it ends by loading today's schedule.
     */
    public void init(View view) {
        view.findViewById(R.id.header).setVisibility(View.GONE);
        userInfo = AppContext.getContext().getUserVO();
        detailFrameLayout = (FrameLayout) view.findViewById(R.id.sub_content);
        mProgressbar = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.id_day_booking_layout).setOnClickListener(this);
        view.findViewById(R.id.id_week_booking_layout).setOnClickListener(this);
        view.findViewById(R.id.id_change_view).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.id_main_name)).setText(userInfo.username);
        String shopName = userInfo.orgname + "（" + userInfo.storename + "）";
        ((TextView) view.findViewById(R.id.id_main_shop)).setText(shopName);
        ((TextView) view.findViewById(R.id.id_main_time)).setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head)
                .build();
        // An empty or failed image URL falls back to the my_head drawable; RGB_565 uses two bytes
        // per pixel instead of four.
        ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl(userInfo.beautid), (ImageView) view.findViewById(R.id.id_head_image), options);

        HorizontalRadioListview listview = (HorizontalRadioListview) view.findViewById(R.id.date_select_id);
        listview.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {
            @Override
            public void onChekClick(String date) {
                curDate = date;
                executeTast();
            }
        });
        listview.init(dateInfoVOs);
        // Set after listview.init, so even if setup reported a pick, the starting selection is
        // today.
        curDate = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss");
        executeTast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_day_booking_layout:
                // The day screen receives the selected date as the curDate extra; the week screen
                // below gets no extras.
                Intent intent = new Intent(getActivity(), ManagerDayDetailActivity.class);
                intent.putExtra("curDate", curDate);
                startActivity(intent);
                break;
            case R.id.id_week_booking_layout:
                startActivity(new Intent(getActivity(), ManagerWeekDetailActivity.class));
                break;
            case R.id.id_change_view:
                isFistStyleView = !isFistStyleView;
                update();
                break;
        }
    }

    /**
     * Passes a null beautician id and the user's store id, so the query covers the whole store for
     * curDate.
     */
    public void executeTast() {
        appointInfoTast(null, userInfo.storeid, curDate);
    }

    private void update() {
        if (beautyStyleList == null) return;
        if (isFistStyleView) {
            // Each call replaces whatever child is in sub_content through the activity's fragment
            // manager, so repeated updates do not stack panels.
            BeautyStyleFragment beautyStyleFragment = BeautyStyleFragment.getInstance(0, beautyStyleList, dataRefresh, curDate, name, mobile, custid);
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sub_content, beautyStyleFragment)
                    .commit();
        } else {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sub_content, BeautyTimeStyleFragment.getInstance(beautyStyleList))
                    .commit();
        }
    }


    /**
     * 根据美疗师或门店的ID及日期查询所有服务人员的时间安排
     */
    private void appointInfoTast(String beautid, String storeid, String qryDate) {
        // The inline progress bar stays hidden; the modal wait dialog below is the loading
        // indicator.
        mProgressbar.setVisibility(View.GONE);
        Map<String, Object> map = new HashMap<>();
        map.put("beautid", beautid);
        map.put("storeid", storeid);
        map.put("date", qryDate);
        final String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
        // Touching outside does not close the dialog; only doSuccess or doFail close it.
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SCHEDULE, map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String t) {
                loading.dismiss();
                TypeToken<List<BeautyInfoVO>> type = new TypeToken<List<BeautyInfoVO>>() {
                };
                // The body is read as a JSON array of BeautyInfoVO; a JSON null gives a null list,
                // which the check below treats like an empty one.
                List<BeautyInfoVO> beautyInfoVOs = new Gson().fromJson(t, type.getType());
                beautyStyleList = beautyInfoVOs;
                // An empty result only hides the panel; update is skipped, so the previous child
                // fragment stays in place.
                if (beautyStyleList == null || beautyStyleList.size() == 0) {
                    detailFrameLayout.setVisibility(View.GONE);
                }else{
                    detailFrameLayout.setVisibility(View.VISIBLE);
                    update();
                }
            }

            @Override
            public void doFail(String e) {
                // On failure only the dialog closes; beautyStyleList and the panel keep the last
                // successful result.
                loading.dismiss();
            }
        });

    }
}
