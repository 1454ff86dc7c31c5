/*
 * One goods requisition, holding the transfer number, the requisition number, the warehouse, the
 * type, the status, the people involved and a remark, with its goods lines in prods as
 * GoodsListDetail entries.
 */
package com.obdebex.vo.bill;

import java.util.List;

/**领用商品
 *
 */
public class UsingGoodsInfoVO {
    public long orderid;                               //id
    public String orderno;                             //转库单号
    public float disamount;                            //成本价
    public String receiveno;                           //领用单号
    public String housename;                           //仓库名称
    public String typename;                            //类型
    public String remark;                              //备注
    public String orderdate;                           //配置日期
    public String statusname;                          //状态
    public String receiptorname;
    public String drawername;
    public List<GoodsListDetail> prods;                  //转库商品列表
}
