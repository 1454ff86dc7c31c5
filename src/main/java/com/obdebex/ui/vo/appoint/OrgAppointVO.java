/*
 * Per-store summary whose rate and amount counts are ints, unlike the string amounts in
 * BeautyAppointCountVO.
 */
package com.obdebex.ui.vo.appoint;

public class OrgAppointVO {
    public String storeid;
    public String storename;
    public int rate;
    public int cur_amount;
    public int cur_yml_amount;
    public int week_amount;
    public int week_yml_amount;
}
