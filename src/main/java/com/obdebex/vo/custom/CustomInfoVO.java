/*
 * Public-field customer record; custid and transstatus are ints, arrears is a double, and
 * showDetail starts as false.
 */
package com.obdebex.vo.custom;

public class CustomInfoVO {

    public int custid;
    public String name;
    public String headimg;
    public String custinfo1;
    public String custinfo2;
    public String accountno;
    public String mobile;
    public String days;
    public String salesstatus;
    public double arrears;
    public int transstatus;//交易状态

    public boolean showDetail;
}
