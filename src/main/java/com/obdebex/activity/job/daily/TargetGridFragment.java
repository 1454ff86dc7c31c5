/*
 * Fragment that loads the detail of one target and shows its name, date range, a bar for elapsed
 * time and a grid of target items with their completion rates. onCreateView reads tid and toModify
 * from the arguments and the end date from the static SPApplication.sendtime, builds the adapter
 * on mList and starts queryTargetDetail. The success callback fills the header views, derives the
 * progress and the two third-marks from the dates, then refills mList in place for the grid. When
 * toModify is 0, tapping a grid cell opens FinishTargetActivity with the same tid, sendtime and
 * whole item list.
 */
package com.obdebex.activity.job.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdebex.framework.common.util.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.target.FinishTargetActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.ArcProgressbar;
import com.obdebex.vo.target.AddTargetInfoVO;
import com.obdebex.vo.target.TargetDetailInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetGridFragment extends Fragment {

    private View mView;
    private GridView mGridView;

    private MyAdapter mAdapter;
    private List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();

    /**
     * 0 makes grid cells open the finish screen; any other value leaves them without a click
     * action.
     */
    private int toModify;
    private String tid;
    private String sendtime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.item_viewpager_gridview, container, false);

        // Arguments must be set before the view is created, since both tid and toModify are read
        // from them here.
        tid = getArguments().getString("tid");
        // Read once at view creation; it is sent as enddate and also used below as the current
        // date for the progress bar.
        sendtime = SPApplication.sendtime;
        toModify = getArguments().getInt("toModify");

        mGridView = (GridView) mView.findViewById(R.id.id_target_fragment_gv);
        mAdapter = new MyAdapter(getActivity(), mList);
        mGridView.setAdapter(mAdapter);
        // 初始化数据
        queryTargetDetail(tid, sendtime);

        return mView;
    }

    // 查询目标详情
    private void queryTargetDetail(String tid, String sendtime) {
        // 请求参数
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tid", tid);
        param.put("enddate", sendtime);

        String token = AppContext.getContext().getToken();

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TARGET_DETAIL, param,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        TypeToken<TargetDetailInfoVO> typeToken = new TypeToken<TargetDetailInfoVO>() {
                        };

                        TargetDetailInfoVO vo = new Gson().fromJson(result, typeToken.getType());

                        // 目标名称
                        TextView targetNameTv = (TextView) mView.findViewById(R.id.id_tatget_fragment_targetname);
                        targetNameTv.setText(vo.targetname);

                        TextView startDateTv = (TextView) mView.findViewById(R.id.id_target_fragment_startdate);
                        TextView endDateTv = (TextView) mView.findViewById(R.id.id_target_fragment_enddate);
                        TextView beforeTv = (TextView) mView.findViewById(R.id.id_target_fragment_before);
                        TextView afterTv = (TextView) mView.findViewById(R.id.id_target_fragment_after);
                        startDateTv.setText(vo.startdate);
                        endDateTv.setText(vo.enddate);

                        // 目标进度条
                        ProgressBar targetPb = (ProgressBar) mView.findViewById(R.id.id_target_date_progress);
                        targetPb.setMax(100);

                        // currentDate - startDate / endDate -startDate
                        Date startDate = DateUtils.getDate(vo.startdate);
                        Date endDate = DateUtils.getDate(vo.enddate);
                        Date currentDate = DateUtils.getDate(sendtime);

                        // Progress is the share of the term elapsed by sendtime: if daysBetween
                        // gives 12 from start to sendtime and 30 from start to end, progress is
                        // (int)(0.4 * 100) = 40.
                        int targetTerm = DateUtils.daysBetween(startDate, currentDate);
                        int termSum = DateUtils.daysBetween(startDate, endDate);

                        // 将目标期限三等分
                        int twoThreeTerm = termSum / 3;
                        Date beforeDate = DateUtils.goDay(startDate, twoThreeTerm);
                        Date afterDate = DateUtils.goDay(startDate, twoThreeTerm * 2);

                        String beforeDateStr = DateUtils.getDate(beforeDate, "MM-dd");
                        String afterDateStr = DateUtils.getDate(afterDate, "MM-dd");
                        beforeTv.setText(beforeDateStr);
                        afterTv.setText(afterDateStr);

                        int progress = (int) (((double) targetTerm / (double) termSum) * 100);

                        // ProgressBar keeps the value within 0 to max, so a sendtime before the
                        // start or after the end shows an empty or full bar.
                        targetPb.setProgress(progress);

                        // GridView的数据
                        mList.clear();
                        mList.addAll(vo.list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String msg) {
                    }
                });
    }

    private class MyAdapter extends SimpleBaseAdapter<AddTargetInfoVO> {

        public MyAdapter(Context context, List<AddTargetInfoVO> mList) {
            super(context, mList);
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final AddTargetInfoVO vo = getItem(position);

            // 目标项名称
            TextView typeNameTv = holder.getView(R.id.id_target_typename);
            // 完成值
            final TextView finishValueTv = holder.getView(R.id.id_target_finishvalue);
            // 目标值
            final TextView targetValueTv = holder.getView(R.id.id_target_targetvalue);
            // 圆环
            DisplayMetrics dm = new DisplayMetrics();
            // Screen metrics let each ring's diameter follow the screen width, e.g. a width of
            // 1080 pixels gives 1080 / 3.5 = 308 after truncation.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            ArcProgressbar circleBar = holder.getView(R.id.id_target_circlebar);

            typeNameTv.setText(vo.typename);
            // The finish text shows the completion percentage from getFinishValue, not the raw
            // finish value.
            String finishValue = getFinishValue(vo.finishvalue, vo.targetvalue);
            finishValueTv.setText(finishValue);
            targetValueTv.setText(String.valueOf((int) vo.targetvalue));
            // 圆环进度
            circleBar.addProgress((int) (vo.finishvalue * 260 / vo.targetvalue));
            circleBar.setShowMoveCircle(false);

            circleBar.setDiameter((int) (dm.widthPixels / 3.5));

            // Only when toModify is 0 do cells open FinishTargetActivity; otherwise the listener
            // is cleared so a reused cell view does not keep an earlier one.
            if (toModify == 0) {
                // GridView项的OnClick事件
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到完成目标
                        Intent intent = new Intent(context, FinishTargetActivity.class);
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("tid", tid);
                        // mList is an ArrayList, so the cast to Serializable holds; the whole grid
                        // list is sent, not only the tapped item.
                        intent.putExtra("mList", (Serializable) mList);
                        startActivity(intent);
                    }
                });
            } else {
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_viewpager_gridview_item;
        }

    }

    /**
     * Returns the ratio as a whole percentage truncated toward zero, e.g. 45 of 60 gives "75%", 90
     * of 60 gives "150%" and 59.9 of 60 gives "99%".
     */
    private String getFinishValue(double finishValue, double targetValue) {
        String value = "";
        double rate = finishValue / targetValue;
        if (rate >= 1) {
            String s = (int) (rate * 100) + "%";
            value = s;
        } else {
            int i = (int) (rate * 100);
            String str = String.valueOf(i + "%");
            value = str;
        }
        return value;
    }
}
