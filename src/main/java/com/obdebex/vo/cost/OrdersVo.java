/*
 * Public-field record of one order; every field, disamount included, is a String, so no numeric
 * parsing happens here.
 */
package com.obdebex.vo.cost;

public class OrdersVo {
    public String orderid;
    public String orderdate;
    public String orderno;
    public String type;
    public String typename;
    public String disamount;
    public String address;
    public String deliveryname;
    public String remark;
    public String suppliername;
    public String drawername;
    public String purchasername;
    public String housename;


}
