/*
 * Holds the two callback types: tapping a free time slot passes its time, and tapping an
 * appointment passes that appointment.
 */
package com.obdebex.view;

import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;

/**
 * 预约的监听接口类
 */

public class AppointListener {
    public interface AddAppointListner{
        void onAddClick(double curTime);
    }
    public interface ModifyAppointListner{
        void onModifyClick(BeautyAppointInfoVO curAppointVO);
    }
}
