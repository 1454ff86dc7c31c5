/*
 * String-only order summary that stores a status field and a separate statusname field.
 */
package com.obdebex.vo.cost;

public class PurshBeanVo {

    public String orderid;
    public String orderdate;
    public String orderno;
    public String status;
    public String statusname;
    public String disamount;
    public String purchasername;
}
