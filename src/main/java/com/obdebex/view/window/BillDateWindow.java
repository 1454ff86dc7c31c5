/*
 * A full-screen popup with two date pickers for choosing the start and end of a bill date range.
 * Both pickers and their text labels start at the current day, and each picker's change listener
 * rewrites its own label. The confirm button reads both pickers, formats them as year-month-day
 * strings and hands them to the listener set through setDateClickListener, then closes the window.
 * Back and cancel close the window without any callback.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;

import java.util.Calendar;

/**
 * 消费单日期选择窗口
 *
 */
public class BillDateWindow extends PopupWindow implements OnClickListener{

    private Context context;
    private View mView;
    private DatePicker startPicker,endPicker;
    private DateClickListener dateClickListener;

    public BillDateWindow(Context context){
        super(context);
        this.context=context;
        // Inflated with no parent view; the popup's own width and height settings below decide how
        // it is laid out.
        mView=LayoutInflater.from(context).inflate(R.layout.window_bill_date, null);
        init();
    }

    private void init(){
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        mView.findViewById(R.id.window_bill_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_bill_confirm).setOnClickListener(this);
        startPicker=(DatePicker) mView.findViewById(R.id.window_bill_startDate);
        endPicker=(DatePicker) mView.findViewById(R.id.window_bill_endDate);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the labels add 1 while the pickers are given the raw
        // value.
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        ((TextView)mView.findViewById(R.id.window_bill_startText)).setText(year+"年"+(month+1)+"月"+day+"日");
        ((TextView)mView.findViewById(R.id.window_bill_endText)).setText(year+"年"+(month+1)+"月"+day+"日");
        // The listener's year, monthOfYear and dayOfMonth parameters shadow the locals above; the
        // label shows monthOfYear+1, so picker month 0 appears as 1.
        startPicker.init(year, month, day, new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((TextView)mView.findViewById(R.id.window_bill_startText)).setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
            }
        });
        endPicker.init(year, month, day, new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((TextView)mView.findViewById(R.id.window_bill_endText)).setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
            }
        });
        setContentView(mView);
        // Focusable so the popup gets touches and the back key instead of the window beneath it.
        setFocusable(true);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        // 0x50000000 is an ARGB colour: a partly transparent black shown behind the content.
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navBack:
            dismiss();
            break;
        case R.id.window_bill_cancel:
            dismiss();
            break;
        // Only confirm reports dates, and the listener is called before the window is dismissed.
        case R.id.window_bill_confirm:
            getDate();
            dismiss();
            break;
        }
    }

    /**
     * 设置标题
     * @param title
     */
    public void setWindowTitle(String title){
        ((TextView)mView.findViewById(R.id.head_title)).setText(title);
    }

    /**
     * 回调接口
     *
     */
    public interface DateClickListener{
        public void onClick(String startDate,String endDate);
    }

    /**
     * 获取日期
     */
    private void getDate(){
        // No zero padding is added: picker month 2 (March) with day 5 ends the string in -3-5,
        // because getMonth is zero-based and gets +1.
        String startDate=startPicker.getYear()+"-"+(startPicker.getMonth()+1)+"-"+startPicker.getDayOfMonth();
        String endDate=endPicker.getYear()+"-"+(endPicker.getMonth()+1)+"-"+endPicker.getDayOfMonth();
        // setDateClickListener must have been called before confirm is pressed, because the
        // listener is called here without a check.
        dateClickListener.onClick(startDate,endDate);
    }

    public void setDateClickListener(DateClickListener dateClickListener){
        this.dateClickListener=dateClickListener;
    }

}
