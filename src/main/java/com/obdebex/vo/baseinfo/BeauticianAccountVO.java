/*
 * Plain account record for a staff member, holding points, license date and amount.
 */
package com.obdebex.vo.baseinfo;

/**
 * 描述：员工实体类
 */
public class BeauticianAccountVO {
    public int totalpoints;
    public int currentpoints;
    public String beautid;
    public String licensedate;
    public String amount;
}
