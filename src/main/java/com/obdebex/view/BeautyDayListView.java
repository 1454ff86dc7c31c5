/*
 * Builds a day schedule as a column of rows: one inflated view for each free time slot, and one
 * for each booking, which may span several slots. init walks timeList and looks each slot up in
 * appointMap. A booked slot becomes a booking row, and the loop then skips the slots that booking
 * covers. Any other slot becomes a free row, which is tappable or greyed depending on
 * canAppointList and, optionally, the current time. Taps go to the modify or add listener, which
 * are read only when the tap happens, so they can be set before or after init. init only appends
 * rows; clear removes them before a rebuild.
 */
package com.obdebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.List;
import java.util.Map;

/**
 * 预约日视图
 */
public class BeautyDayListView extends LinearLayout {
    /**
     * Kept for inflating the row layouts in init.
     */
    private Context context;

    /**
     * Receives the booking of a tapped booked row; while null, such taps do nothing.
     */
    private AppointListener.ModifyAppointListner modifyAppointListner;
    /**
     * Receives the slot time of a tapped bookable free row; while null, such taps do nothing.
     */
    private AppointListener.AddAppointListner addAppointListner;

    public BeautyDayListView(Context context){
        this(context,null);
    }

    public BeautyDayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Needed before calling init again, since init adds rows after any that are already present.
     */
    public void clear(){
        this.removeAllViews();
    }

    /**
     * The fractional part of each time picks the :00 or :30 label. appointMap and canAppointList
     * are looked up with Double equality, so their values must match timeList exactly. When
     * limitByTodayCurTime is true, curTime must be non-null because it is unboxed for the
     * comparison.
     */
    public void init(double[] timeList, Map<Double,BeautyAppointInfoVO> appointMap, List<Double> canAppointList, boolean limitByTodayCurTime,Double curTime) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Double curTime1 = curTime;
        int timeListLen = timeList.length;
        // index is a double so it can advance by a booking's slot count; pos truncates it back to
        // an array position.
        double index = 0.0D;
        while (index < timeListLen){
            final int pos = (int) index;
            final Double time = timeList[pos];
            final BeautyAppointInfoVO appointInfoVO = appointMap.get(time);  //表明该时间已有预约
            // Slot count the booking covers, e.g. timeLength 1.5 gives 3.
            double timeLen = (appointInfoVO!=null) ? appointInfoVO.getTimeLength()*2 : 0.0D;
            // A booking with length zero falls through to the free branch, so the loop still
            // advances by one slot.
            if(appointInfoVO!=null && timeLen!=0){  //已预约
                final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.beauty_schedule_appointment_item, null);
                // e.g. timeLength 0.5 gives timeLen 1 and the row shows only the start; 1.5 gives
                // 3 and the end-time part is shown.
                if(timeLen <= 1.0D){ //只占一个半小时时段，不显示结束时间
                    view.findViewById(R.id.id_list_booked_more_time).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.id_list_booked_more_time).setVisibility(View.VISIBLE);
                    final TextView view1 = (TextView) view.findViewById(R.id.id_list_booked_end_time);
                    // Hour part only: an end time of 14.5 shows 14, and the next step adds ":30"
                    // because 145 % 10 is 5.
                    view1.setText(""+ (int)appointInfoVO.getEndTime());


                    if(appointInfoVO.getEndTime() * 10 % 10 > 0){
                        ((TextView) view.findViewById(R.id.timeText_booked2)).setText(":30");
                    }else {
                        ((TextView) view.findViewById(R.id.timeText_booked2)).setText(":00");
                    }
                }
                // INVISIBLE rather than GONE keeps the image's space, so the row layout does not
                // shift.
                if(appointInfoVO.source != 0){
                    view.findViewById(R.id.id_list_booked_image).setVisibility(View.INVISIBLE);
                }
                final TextView view2 = (TextView) view.findViewById(R.id.id_list_booked_start_time);
                view2.setText(""+ (int)appointInfoVO.getBeginTime());
                ((TextView) view.findViewById(R.id.id_list_booked_name)).setText(appointInfoVO.custname);
                ((TextView) view.findViewById(R.id.id_list_booked_tel)).setText(appointInfoVO.custtel);
                ((TextView) view.findViewById(R.id.id_list_booked_item)).setText(appointInfoVO.item_name);

                if(appointInfoVO.getBeginTime()*10%10>0){
                    ((TextView) view.findViewById(R.id.timeText_booked)).setText(":30");
                }else {
                    ((TextView) view.findViewById(R.id.timeText_booked)).setText(":00");
                }

                // Only status 2 shows the confirmed marker; every other status hides it.
                if(appointInfoVO.status==2){ //已确认
                    view.findViewById(R.id.id_list_booked_confirmed).setVisibility(VISIBLE);
                }else{
                    view.findViewById(R.id.id_list_booked_confirmed).setVisibility(GONE);
                }


                // appointInfoVO is captured as final, so each row reports its own booking.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modifyAppointListner != null){
                            modifyAppointListner.onModifyClick(appointInfoVO);
                        }
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // A 1px bottom margin leaves a visible gap between rows.
                layoutParams.setMargins(0,0,0,1);
                this.addView(view, layoutParams);
                // Jumps past the slots the booking covers, so they get no free row, e.g. index 4
                // with timeLen 3 moves to 7.
                index += timeLen;
            }else{ //空闲
                final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.beanty_schedule_free_item, null);

                final TextView view1 = (TextView) view.findViewById(R.id.id_list_no_booking_time);
                view1.setText(""+(int)time.doubleValue());
                // Minutes come from the fractional part of the time value, so any start on a
                // half-hour boundary is labelled correctly.
                if(time * 10 % 10 == 0){
                    ((TextView) view.findViewById(R.id.timeText)).setText(":00");
                }else {
                    ((TextView) view.findViewById(R.id.timeText)).setText(":30");
                }

                // With limitByTodayCurTime, slots before curTime are greyed; otherwise only
                // canAppointList decides. e.g. with curTime 10.5, slot 10.0 is greyed and slot
                // 10.5 is checked against the list.
                if((limitByTodayCurTime && time>=curTime1) || !limitByTodayCurTime){
                    // contains uses Double.equals, so the list must hold the exact values found in
                    // timeList.
                    if(canAppointList.contains(time)){//如果当前可预约
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(addAppointListner != null){
                                    addAppointListner.onAddClick(time);
                                }
                            }
                        });
                    }else{ //不可预约
                        // No click listener is set on greyed rows, so they ignore taps.
                        view.setBackgroundResource(R.color.grid_bg_color);
                        ((TextView) view.findViewById(R.id.appoint_status_desc_id)).setText("不可预约");
                    }
                }else { //不可预约
                    view.setBackgroundResource(R.color.grid_bg_color);
                    ((TextView) view.findViewById(R.id.appoint_status_desc_id)).setText("不可预约");
                }

                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0,0,1);
                this.addView(view, layoutParams);
                // A free row always covers exactly one slot.
                index++;
            }
        }
    }


    public void setModifyAppointListner(AppointListener.ModifyAppointListner modifyAppointListner) {
        this.modifyAppointListner = modifyAppointListner;
    }

    public void setAddAppointListner(AppointListener.AddAppointListner addAppointListner) {
        this.addAppointListner = addAppointListner;
    }
}
