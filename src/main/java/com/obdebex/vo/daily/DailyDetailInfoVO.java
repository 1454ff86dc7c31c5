/*
 * Public-field record of one daily entry, mixing int ids, a long cid and String fields, with its
 * comments held as DailyCommentInfoVO nodes.
 */
package com.obdebex.vo.daily;

import java.util.List;

public class DailyDetailInfoVO {
    public int custid;
    public String custname;
    public long  cid;
    public int contactor;
    public String contactdate;
    public String contactorname;
    public String wrid;
    public String beautid;
    public String beautname;
    public String sendtime;
    public int type;
    public String typename;
    public String content;
    /**
     * support is an int while issupport is a separate String; nothing here keeps the two in step.
     */
    public int support;
    public String issupport;
    public String evaluate;
    public List<DailyCommentInfoVO> comment;
    public String examtime;
    public String examer;
    public String examername;
}
