/*
 * Shows a beautician's appointment schedule for a chosen day and lets the user add, modify, delete
 * or confirm arrival of appointments. onCreateView reads optional customer arguments and calls
 * init, which wires the date strip, the grid and list views and their listeners, then loads
 * today's schedule. Each load goes through executeTast to appointInfoTast, whose success callback
 * stores the first returned schedule in beautyInfoVO, computes systemHour and calls update to
 * rebuild both views. Add and modify open AddAppointActivity with request code 100, and a 110
 * result reloads; delete and confirm post to the server and reload on success.
 */
package com.obdebex.ui.fragment.beanty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.activity.AddAppointActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.AppointOperatorTypeConstant;
import com.obdebex.constant.AppointSoureceConstant;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.fragment.base.BaseFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.ui.vo.appoint.BeautyInfoVO;
import com.obdebex.ui.vo.appoint.DateInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.AppointListener;
import com.obdebex.view.BeautyDayGridView;
import com.obdebex.view.BeautyDayListView;
import com.obdebex.view.HorizontalRadioListview;
import com.obdebex.view.dialog.BookedDialog;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****************************************************
 *
 * @Title: MainBeantyFragment
 * @Package com.obdebex.ui.fragment.beanty
 * @Description: 美容师预约主页面
 *
 *****************************************************/
public class MainBeantyFragment extends BaseFragment {

    //是否以列表形式显示

    //是否当前为list显示
    private boolean isList = true, isCurListView = true;


    //星期列表
    private List<DateInfoVO> dateInfoVOs = DateUtil.getOneWeekDateInfo();
    //当前日期
    private String curDate;

    //时间表
    private BeautyInfoVO beautyInfoVO = null;
    //系统当前时间之后的下一个半点
    private Double systemHour;

    /**
     * mScroll wraps dayListView, and visibility switching toggles mScroll rather than dayListView
     * against dayGridView, so only one of the two is shown.
     */
    private ScrollView mScroll;
    private BeautyDayListView dayListView;
    private BeautyDayGridView dayGridView;

    //用户信息
    private UserInfoVO userInfo;

    /**
     * Customer details from the fragment arguments; they default to empty strings and 0 and are
     * passed on to AddAppointActivity only when adding an appointment.
     */
    private String name = "", mobile = "";
    private int custid;
    private View progressView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beanty_main, null);

        // All three customer values are read only when a "name" argument is present; otherwise the
        // defaults remain.
        if(this.getArguments()!=null){
            if(this.getArguments().getString("name") != null) {
                this.name = this.getArguments().getString("name");
                this.mobile = this.getArguments().getString("mobile");
                this.custid = this.getArguments().getInt("custid");
            }
        }
        init(view);
        return view;
    }

    private void init(View view) {
        view.findViewById(R.id.header).setVisibility(View.GONE);

        // userInfo is dereferenced right away for the name, shop and head image and later for
        // every request, so it must not be null here.
        userInfo = AppContext.getContext().getUserVO();
        progressView = view.findViewById(R.id.progress_bar);

        view.findViewById(R.id.id_change_view).setOnClickListener(this);
        view.findViewById(R.id.id_day_booking_layout).setOnClickListener(this);
        view.findViewById(R.id.id_week_booking_layout).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.id_main_name)).setText(userInfo.username);
        String shopText = userInfo.orgname+"（"+userInfo.storename+"）";
        ((TextView)view.findViewById(R.id.id_main_shop)).setText(shopText);
        ((TextView)view.findViewById(R.id.id_main_time)).setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head)
                .build();

        ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl
                (userInfo.beautid), (ImageView) view.findViewById(R.id.id_head_image), options);


        HorizontalRadioListview listview = (HorizontalRadioListview) view.findViewById(R.id.date_select_id);
        // Picking a date in the strip replaces curDate with the strip's date string and reloads
        // the schedule for that date.
        listview.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {
            @Override
            public void onChekClick(String date) {
                curDate = date;
                executeTast();
            }
        });
        listview.init(dateInfoVOs);//初始化日期列表


        // The grid and the list each get their own listener instances; add callbacks carry a slot
        // time, and modify callbacks carry the tapped appointment.
        dayGridView  = (BeautyDayGridView) view.findViewById(R.id.id_linear_layout);
        dayGridView.setAddAppointListner(new AddPointClick());
        dayGridView.setModifyAppointListner(new ModifyAppointClick());


        mScroll = (ScrollView) view.findViewById(R.id.id_scrollView);
        dayListView = (BeautyDayListView) view.findViewById(R.id.id_scrollView_layout);

        dayListView.setAddAppointListner(new AddPointClick());
        dayListView.setModifyAppointListner(new ModifyAppointClick());

        // The first load uses today in yyyy-MM-dd HH:mm:ss form; AddPointClick later keeps only
        // the part before the space.
        curDate = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss");
        executeTast();
    }


    private void executeTast() {
        // The store id is always sent as null, so only the beautician id and curDate select the
        // schedule.
        appointInfoTast(userInfo.beautid, null, curDate);
    }


    //按当前显示模式设置可见性
    private void setListVisibility(int visibility){
        // isCurListView true means the grid is the visible view (see onClick), so the grid is
        // toggled in that case and the scroll view otherwise.
        if(isCurListView){
            if(dayGridView != null) dayGridView.setVisibility(visibility);
        } else {
            if(mScroll != null) mScroll.setVisibility(visibility);
        }
    }
    //更新所有
    private void update(){
        // Visibility is applied before the null check so the chosen view shows even when no
        // schedule is loaded.
        if(isCurListView){
            dayGridView.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.GONE);
        } else {
            dayGridView.setVisibility(View.GONE);
            mScroll.setVisibility(View.VISIBLE);
        }

        if(beautyInfoVO == null) return;
        // Appointments are keyed by begin time; if two share one, the later entry in app_list
        // replaces the earlier.
        Map<Double, BeautyAppointInfoVO> map = new HashMap<Double, BeautyAppointInfoVO>();
        for(BeautyAppointInfoVO vo : beautyInfoVO.app_list){
            map.put(vo.getBeginTime(), vo);
        }

        // One slot per half hour: start 9 and end 18 give 2 × 9 = 18 slots, 9.0 to 17.5. A
        // negative span skips the rebuild and leaves the old views in place.
        double stNum = beautyInfoVO.end_time - beautyInfoVO.start_time;
        stNum = 2 * stNum;
        if(stNum < 0) return;

        // Adding 0.5 before the int cast rounds to the nearest whole count, so a floating-point
        // result such as 17.999 still gives 18.
        double[] hours = new double[(int) (stNum+0.5)];
        int cur = 0;
        for(double st=beautyInfoVO.start_time; st<beautyInfoVO.end_time; st+=0.5){
            hours[cur] = st;
            cur++;
        }
        // isToday is true only when curDate, parsed as yyyy-MM-dd, has the same millisecond value
        // as DateUtil.getToday().
        boolean isToday = DateUtil.toUtilDate(curDate, "yyyy-MM-dd").
                getTime() == DateUtil.getToday().getTime();
        // Each view is cleared before init so a reload replaces its slots instead of adding to
        // them; the list gets the slot array while the grid gets the whole schedule.
        dayListView.clear();
        dayListView.init(hours, map, beautyInfoVO.app_times, isToday,systemHour);

        dayGridView.clear();
        dayGridView.init(beautyInfoVO,map,beautyInfoVO.app_times,isToday,systemHour);
    }

    class ModifyAppointClick implements AppointListener.ModifyAppointListner{
        @Override
        public void onModifyClick(BeautyAppointInfoVO vo) {
            modifyAppoint(vo);
        }
    }


    class AddPointClick implements AppointListener.AddAppointListner {
        @Override
        public void onAddClick(double time) {
            // Keeps the text before the first space of curDate; a curDate with no space is used
            // whole. For time 9.5 the new a_time is that date followed by 9:30:00.
            String[] strings = curDate.split(" ");
            BeautyAppointInfoVO infoVO = new BeautyAppointInfoVO();
            infoVO.beautyid = userInfo.beautid;
            // beautyInfoVO must already be loaded, since its name and working hours are copied
            // into the new appointment.
            infoVO.beautyname = beautyInfoVO.beautname;
            infoVO.a_time = strings[0] + " " + getTimeFormat(time)+":00";
            infoVO.start_time = beautyInfoVO.start_time;
            infoVO.end_time = beautyInfoVO.end_time;

            Bundle bundle = new Bundle();
            bundle.putParcelable("infoVO", infoVO);
            Intent intent = new Intent(getActivity(), AddAppointActivity.class);
            intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_ADD.id);
            intent.putExtra("name",name);
            intent.putExtra("mobile",mobile);
            intent.putExtra("custid",custid);
            intent.putExtras(bundle);
            // Request code 100 pairs with onActivityResult, which reloads on result 110.
            startActivityForResult(intent, 100);
        }

    /**
     * Any fractional part gives :30 and a whole hour gives :00, with no zero padding. 9.5: 95 % 10
     * = 5, so "9:30"; 14.0: 140 % 10 = 0, so "14:00".
     */
    public String getTimeFormat(double time){
        double num = 10 * time;
        if(num % 10 > 0){
            return String.valueOf((int)time) + ":30";
        }

        return String.valueOf((int)time) + ":00";
    }

    }



    //添加预约返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 110 reloads; any other result, including a cancel, leaves
        // the schedule as it is.
        if(requestCode == 100 && resultCode == 110){
            executeTast();
        }
    }

    /**
     * 修改预约
     */
    private void modifyAppoint(final BeautyAppointInfoVO vo) {
        BookedDialog dialog = new BookedDialog(getActivity(), vo, beautyInfoVO);
        // Status 2 hides the modify, confirm and delete actions; INVISIBLE keeps their space in
        // the dialog layout.
        if(vo.status == 2){
            dialog.modifyText.setVisibility(View.INVISIBLE);
            dialog.confirmText.setVisibility(View.INVISIBLE);
            dialog.deleteText.setVisibility(View.INVISIBLE);
        } else {
            dialog.modifyText.setVisibility(View.VISIBLE);
            dialog.confirmText.setVisibility(View.VISIBLE);
            dialog.deleteText.setVisibility(View.VISIBLE);
        }
        dialog.setClickListener(new BookedDialog.ClickListenerInterface() {
            @Override
            public void doModify() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("infoVO", vo);
                Intent intent = new Intent(getActivity(), AddAppointActivity.class);
                // Modification reuses request code 100, so a 110 result also reloads after
                // editing.
                intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_MODIFY.id);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }

            @Override
            public void doDelete() {
                // Appointments whose source equals the YML constant are not deleted; a toast is
                // shown and no request is sent.
                if(vo.source == AppointSoureceConstant.YML.id){
                    AppToast.show("不能删除");
                }else{
                    deleteBooked(vo.aid);
                }

            }

            @Override
            public void doConfirm() {
               storeArrivalTask(vo.aid);
            }
        });
    }

    /**
     * 删除预约
     * @param aid
     */
    private void deleteBooked(String aid) {
        deleteAppointTask(aid);
    }

    //图标切换
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_change_view:
                // isList flips on each tap and isCurListView follows it; this only swaps the
                // visible view and does not reload. Other registered views, such as the day and
                // week booking layouts, have no case and do nothing.
                isList = !isList;
                if(isList) {//表格
                    dayGridView.setVisibility(View.VISIBLE);
                    mScroll.setVisibility(View.GONE);
                    isCurListView = true;
                } else {//列表
                    dayGridView.setVisibility(View.GONE);
                    mScroll.setVisibility(View.VISIBLE);
                    isCurListView = false;
                }
                break;


        }
    }

    /**
     *  加载时间表
     *      @param beautId   美容师id
     *      @param storeId   门店id
     *      @param date 日期
     */
    private void appointInfoTast(String beautId, String storeId, String date) {
        // The progress view is hidden and the current view is shown before the request starts.
        progressView.setVisibility(View.GONE);
        setListVisibility(View.VISIBLE);

        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautId);
        params.put("storeid", storeId);
        params.put("date", date);
        String token = AppContext.getContext().getToken();
        // Outside taps cannot dismiss the wait dialog; only one of the callbacks closes it.
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SCHEDULE, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<BeautyInfoVO>> token = new TypeToken<List<BeautyInfoVO>>() {
                };
                // The response is read as a JSON array of schedules.
                List<BeautyInfoVO> infoVOList = new Gson().fromJson(result, token.getType());
                // On an empty or null result the previous schedule is dropped and both views are
                // cleared. Only the first schedule in the list is used.
                if (infoVOList == null || infoVOList.size() == 0) {
                    beautyInfoVO = null;
                    dayListView.clear();
                    dayGridView.clear();
                    AppToast.show("时间表为空！");
                    return;
                }
                beautyInfoVO = infoVOList.get(0);
                //取当前时间之后的下一个半点
                if(DateUtil.getMinute(getSysdate()) < 30){
                    systemHour = DateUtil.getHour(getSysdate()) + 0.5;
                } else {
                    systemHour = DateUtil.getHour(getSysdate()) + 1.0;
                }

                update();
            }

            @Override
            public void doFail(String reqMsg) {
                // On failure only the dialog closes, and the schedule already shown stays.
                loading.dismiss();
            }
        });
    }


    /**
     * 删除已预约
     */
    private void deleteAppointTask(String aid) {
        Map<String, Object> params = new HashMap<>();
        // Operation code "2" with the appointment id goes to the appointment-operation command; on
        // success the schedule is reloaded.
        params.put("operation", "2");
        params.put("aid", aid);
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.APPOINT_OPERATORE, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                executeTast();
            }

            @Override
            public void doFail(String reqMsg) {
                loading.dismiss();
            }
        });
    }


    /**
     * 确认到店
     */
    private void storeArrivalTask(String aid) {
        // Confirming arrival sends only the appointment id; on success a toast is shown and the
        // schedule is reloaded.
        Map<String, Object> params = new HashMap<>();
        params.put("aid", aid);

        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.STORE_ARRIVAL, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                AppToast.show("确认成功");
                executeTast();
            }

            @Override
            public void doFail(String reqMsg) {
                loading.dismiss();
            }
        });
    }



}
