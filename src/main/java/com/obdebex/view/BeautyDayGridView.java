/*
 * Lays out one day as a grid of half-hour cells, three per row, using the start and end hours of
 * the given BeautyInfoVO. init lists the slot times, pads them to a multiple of three with
 * INVALID_TIME, then walks them. A slot that starts an appointment in appointInfoListMap becomes
 * one wide cell spanning its length, split across rows when it runs past a row's end. Other slots
 * become single cells marked bookable or not from freeList and currentTime. Listeners are read at
 * click time, so they can be set after init; init only appends rows, so call clear before laying
 * the grid out again.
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
import com.obdebex.ui.vo.appoint.BeautyInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeautyDayGridView extends LinearLayout {

    /**
     * Marks a padding slot with no time; such cells are drawn blank.
     */
    public static final int INVALID_TIME = -1;
    private Context context;
    private AppointListener.ModifyAppointListner modifyAppointListner;
    private AppointListener.AddAppointListner addAppointListner;

    public BeautyDayGridView(Context context) {
        this(context, null);
    }

    public BeautyDayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 清理
     */
    public void clear() {
        removeAllViews();
    }

    /**
     * @param beauty 美容师信息
     */
    public void init(BeautyInfoVO beauty, Map<Double, BeautyAppointInfoVO> appointInfoListMap, List<Double> freeList, boolean isTodey, Double currentTime) {
        //半小时一格的格数
        double sum = (beauty.end_time - beauty.start_time) * 2;
        //补全gridview的不足格数
        double remainder = sum % 3;
        double b = 0;
        if (remainder > 0) {
            b = 3 - remainder;
        }
        double[] a = new double[(int) (sum + b)];

        double time = beauty.start_time;
        int k = 0;
        // Half-hour steps are exact in binary floating point, so the times 9, 9.5, ... 18 fill
        // indices 0 to 18 without drift, leaving k = 19.
        for (double i = time; i < beauty.end_time; i += 0.5d) {
            a[k] = i;
            k++;
        }
        if (b > 0) {
            for (int i = k; i < k + b; i++) {
                a[i] = -1;
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout linearLayout = null;
        LinearLayout viewFree;
        double[] timeArr = a;
        int n = timeArr.length;
        double timeLen = 0;
        BeautyAppointInfoVO curAppointVO = null;
        // i is advanced either by a merged cell's width or by 1, and it always lands within the
        // padded array.
        for (double i = 0; i < n; ) {
            double rowNumber = i % 3;//取余操作，表示行内的列索引，3格一行
            if (rowNumber == 0) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(HORIZONTAL);
                // Height 0 with weight 1 makes all rows share the view's height equally.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
                addView(linearLayout, layoutParams);
            }
            final double curTime = timeArr[(int) i];
            // A non-zero timeLen is the rest of an appointment carried over from the previous row.
            // Example: a 2.5-hour booking starting in column 1 is 5 cells; 2 fill that row, then
            // the next row takes 3, and timeLen drops to 0.
            if (timeLen > 0) {
                double occupyColumnNumber = 3 - rowNumber;
                if (timeLen > occupyColumnNumber) {
                    timeLen = timeLen - occupyColumnNumber;
                } else {
                    occupyColumnNumber = timeLen;
                    timeLen = 0;
                }
                addSelectColumn(linearLayout, layoutInflater, occupyColumnNumber, curAppointVO);
                i += occupyColumnNumber;
                continue;
            }
            // The lookup matches on the exact Double value, so keys must use the same half-hour
            // values as the slot times.
            curAppointVO = appointInfoListMap.get(curTime);
            if (curAppointVO != null) {
                timeLen = curAppointVO.getTimeLength();
            }
            // An appointment of zero length does not get a merged cell and is drawn as an ordinary
            // slot.
            if (curAppointVO != null && timeLen != 0) {
                double occupyColumnNumber = 3 - rowNumber;   // occupied column number
                timeLen = timeLen * 2;                   // 半小时一格，换算成格数
                if (timeLen > occupyColumnNumber) {
                    timeLen = timeLen - occupyColumnNumber;
                } else {
                    occupyColumnNumber = timeLen;
                    timeLen = 0;
                }
                addSelectColumn(linearLayout, layoutInflater, occupyColumnNumber, curAppointVO);
                i += occupyColumnNumber;
                continue;
            }
            // currentTime is unboxed here, so it must not be null.
            if (curTime < currentTime) {
                viewFree = (LinearLayout) layoutInflater.inflate(R.layout.beauty_day_free_item, null);
                if (curTime == INVALID_TIME) {
                    ((TextView) viewFree.findViewById(R.id.id_content_text)).setText("");
                    ((TextView) viewFree.findViewById(R.id.timeText)).setText("");
                    ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("");
                } else if (isTodey) {
                    viewFree.setBackgroundResource(R.color.grid_bg_color);//方格属性
                    ((TextView) viewFree.findViewById(R.id.id_content_text)).setText((int) curTime + "");
                    // The minute label follows the fractional part of curTime, so it matches
                    // any start_time on a half-hour boundary.
                    if (curTime * 10 % 10 == 0) {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":00");
                    } else {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":30");
                    }
                    ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("不可预约");
                } else {
                    //非今天，显示时间
                    ((TextView) viewFree.findViewById(R.id.id_content_text)).setText((int) curTime + "");
                    // Example: 9.5 * 10 % 10 = 5, which shows ":30"; 9 * 10 % 10 = 0 shows ":00".
                    if (curTime * 10 % 10 == 0) {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":00");
                    } else {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":30");
                    }
                    //判断美容师是否有时间为白色
                    if (freeList.contains(curTime)) {
                        ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("可预约");
                    } else {
                        viewFree.setBackgroundResource(R.color.grid_bg_color);
                        ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("不可预约");
                    }

                }
            } else {
                if (freeList.contains(curTime)) {
                    viewFree = (LinearLayout) layoutInflater.inflate(R.layout.beauty_day_free_item, null);
                    ((TextView) viewFree.findViewById(R.id.id_content_text)).setText((int) curTime + "");
                    if (curTime * 10 % 10 == 0) {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":00");
                    } else {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":30");
                    }
                    ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("可预约");
                } else {
                    viewFree = (LinearLayout) layoutInflater.inflate(R.layout.beauty_day_free_item, null);
                    viewFree.setBackgroundResource(R.color.grid_bg_color);//方格属性
                    ((TextView) viewFree.findViewById(R.id.id_content_text)).setText((int) curTime + "");
                    if (curTime * 10 % 10 == 0) {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":00");
                    } else {
                        ((TextView) viewFree.findViewById(R.id.timeText)).setText(":30");
                    }
                    ((TextView) viewFree.findViewById(R.id.id_date_text)).setText("不可预约");
                }
            }
            // The test is true on any day other than today, or today from currentTime onwards, so
            // a tap is wired only to free slots that have not passed.
            if ((isTodey && curTime >= currentTime) || !isTodey) {
                if (freeList.contains(curTime)) {
                    // curTime is final so the listener keeps each cell's own slot time.
                    viewFree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (addAppointListner != null) {
                                addAppointListner.onAddClick(curTime);
                            }
                        }
                    });
                }
            }
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            // The one-pixel right and bottom margins leave a gap between neighbouring cells.
            layoutParams.setMargins(0, 0, 1, 1);
            linearLayout.addView(viewFree, layoutParams);
            i++;
        }
    }

    //get hour format from double
    public String getBeginTimeFormat(BeautyAppointInfoVO curAppointVO) {
        // Any non-zero fraction prints as ":30"; for example, 14.5 gives "14:30".
        if (curAppointVO.getBeginTime() * 10 % 10 > 0) {
            return String.valueOf((int) curAppointVO.getBeginTime() + ":30");
        } else {
            return String.valueOf((int) curAppointVO.getBeginTime() + ":00");
        }
    }

    public String getEndTimeFormat(BeautyAppointInfoVO curAppointVO) {
        if (curAppointVO.getEndTime() * 10 % 10 > 0) {
            return String.valueOf((int) curAppointVO.getEndTime() + ":30");
        } else {
            return String.valueOf((int) curAppointVO.getEndTime() + ":00");
        }
    }

    /**
     * Adds one appointment cell whose layout weight equals the number of half-hour cells it
     * covers, so it is as wide as that many single cells.
     */
    public void addSelectColumn(LinearLayout parentView, LayoutInflater layoutInflater, double occupyColumnNumber, final BeautyAppointInfoVO curAppointVO) {
        LinearLayout viewFree = (LinearLayout) layoutInflater.inflate(R.layout.beauty_day_select_item, null);
        ((TextView) viewFree.findViewById(R.id.id_booked_name)).setText(curAppointVO.custname);
        ((TextView) viewFree.findViewById(R.id.id_booked_time)).setText(getBeginTimeFormat(curAppointVO) + "—" + getEndTimeFormat(curAppointVO));
        viewFree.setBackgroundResource(getitemColor(curAppointVO.getBeginTime()));
        if (curAppointVO.source == 0) {
            viewFree.findViewById(R.id.id_booked_is_yi).setVisibility(VISIBLE);
        }
        // Status 2 shows the confirmed marker; any other status hides it.
        if (curAppointVO.status == 2) {
            viewFree.findViewById(R.id.id_booked_confirmed).setVisibility(VISIBLE);
        } else {
            viewFree.findViewById(R.id.id_booked_confirmed).setVisibility(View.GONE);
        }
        viewFree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modifyAppointListner != null) {
                    modifyAppointListner.onModifyClick(curAppointVO);
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, getInt(occupyColumnNumber));
        layoutParams.setMargins(0, 0, 1, 1);
        parentView.addView(viewFree, layoutParams);
    }

    /**
     * Picks a colour from the start time counted in half hours. For example, 9.5 gives 19 % 7 = 5,
     * which is color6, so consecutive half-hour starts cycle through the seven colours.
     */
    public int getitemColor(double beginTime) {
        List<Integer> colorList = new ArrayList<>();
        colorList.add(R.color.color1);
        colorList.add(R.color.color2);
        colorList.add(R.color.color3);
        colorList.add(R.color.color4);
        colorList.add(R.color.color5);
        colorList.add(R.color.color6);
        colorList.add(R.color.color7);
        int index = (int) (beginTime * 2) % 7;
        return colorList.get(index);
    }

    public void setAddAppointListner(AppointListener.AddAppointListner addAppointListner) {
        this.addAppointListner = addAppointListner;
    }

    public void setModifyAppointListner(AppointListener.ModifyAppointListner modifyAppointListner) {
        this.modifyAppointListner = modifyAppointListner;
    }

    //有小数部分则向上取整
    public int getInt(double number) {
        // Rounds any positive fraction up: 2.5 gives 25 % 10 = 5 > 0, so 3, while 2.0 stays 2.
        double i = number * 10 % 10;
        if (i > 0) {
            return (int) number + 1;
        } else {
            return (int) number;
        }
    }
}
