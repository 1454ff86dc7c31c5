/*
 * String-only row for one sale line, field for field the same as PurchListVo.
 */
package com.obdebex.vo.cost;

public class SaleListVo {
    public String prodname;

    public String goodsnum;

    public String unitname;

    public String price;

    public String productdate;

    public String expdate;
}
