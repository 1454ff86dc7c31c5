/*
 * String-only row for one purchase line; SaleListVo has exactly the same fields.
 */
package com.obdebex.vo.cost;

public class PurchListVo {
    public String prodname;

    public String goodsnum;

    public String unitname;

    public String price;

    public String productdate;

    public String expdate;
}
