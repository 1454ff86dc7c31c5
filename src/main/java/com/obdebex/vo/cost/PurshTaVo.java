/*
 * Groups id, name, codename and houseid with lists of OrdersVo, PurchListVo and SaleListVo
 * entries.
 */
package com.obdebex.vo.cost;

import java.util.List;

public class PurshTaVo {
    public String id;

    public String name;

    public String codename;

    public String houseid;

    public List<OrdersVo> orders;

    public List<PurchListVo> purchaseList;

    public List<SaleListVo> saleList;
}
