/*
 * Plain data holder for one card record; every field is a public String, so counts, days and
 * amounts stay as unparsed text.
 */
package com.obdebex.vo.card;

public class CardInfoVO {

    public String detailid;
    public String type;
    public String startdate;
    public String name;
    public String goodstype;
    public String goodsmode;
    public String times;
    public String lefttimes;
    public String leftdays;
    public String buytype;
    public String buyamount;
}
