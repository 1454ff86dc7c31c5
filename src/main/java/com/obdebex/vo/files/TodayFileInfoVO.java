/*
 * String-only record with id, name, status, content, headimg, time and url fields around five
 * numbered label slots.
 */
package com.obdebex.vo.files;

public class TodayFileInfoVO {

    public String detailid;
    public String beautname;
    public String custid;
    public String name;
    /**
     * Each titleN pairs with the valueN of the same number, for example title3 with value3; a
     * sixth pair would need two new fields.
     */
    public String title1;
    public String value1;
    public String title2;
    public String value2;
    public String title3;
    public String value3;
    public String title4;
    public String value4;
    public String title5;
    public String value5;
    public String content;
    public String evaluate;
    public String status;
    public String statusname;
    public String headimg;
    public String time;
    public String url;
}
