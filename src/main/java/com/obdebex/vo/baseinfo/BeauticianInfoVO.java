/*
 * Plain record that pairs a staff member's id with their name.
 */
package com.obdebex.vo.baseinfo;

/**
 * 描述：员工实体类
 */
public class BeauticianInfoVO {
    public String beautid;
    public String beautname;
}
