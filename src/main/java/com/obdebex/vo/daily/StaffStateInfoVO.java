/*
 * String-only record in which status and statusName sit side by side with nothing tying them
 * together.
 */
package com.obdebex.vo.daily;

public class StaffStateInfoVO {

    public String wrid;
    public String beautid;
    public String beautname;
    public String sendtime;
    public String content;
    public String good;
    public String status;
    public String statusName;
    public String judge;
}
