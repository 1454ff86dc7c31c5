/*
 * One goods line in a stock transfer, listing the product, its stock location, the cost and sale
 * prices, the current stock, and the counts that were moved and received. It is used as the item
 * type in stock-taking and goods-requisition records.
 */
package com.obdebex.vo.bill;

/**转库商品
 *
 */
public class GoodsListDetail {
    public String prodid;                             //商品ID
    public String prodname;                           //商品名称
    public double costprice;                          //成本价
    public String stockid;                            //库id
    public String stockname;                          //库名称
    public double price;                              //售价
    public double curstocknum;                        //当前库存
    /**
     * This is a boxed Float, so it can be null, and it then prints as null in toString.
     */
    public Float goodsnum;                             //商品数量
    public String receivenum;                         //实收数量
    public String unitname;


    @Override
    public String toString() {
        return "GoodsListDetail{" +
                "prodid='" + prodid + '\'' +
                ", prodname='" + prodname + '\'' +
                ", costprice=" + costprice +
                ", stockid='" + stockid + '\'' +
                ", stockname='" + stockname + '\'' +
                ", price=" + price +
                ", curstocknum=" + curstocknum +
                ", goodsnum=" + goodsnum +
                ", receivenum='" + receivenum + '\'' +
                ", unitname='" + unitname + '\'' +
                '}';
    }
}
