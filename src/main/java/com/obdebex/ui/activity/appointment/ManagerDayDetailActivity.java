package com.obdebex.ui.activity.appointment;

/**
 * 店长的当日预约:与 BeautyDayDetailActivity 相同,非美疗师按门店查询 "curDate" 当天的预约
 */
public class ManagerDayDetailActivity extends BeautyDayDetailActivity {
}
