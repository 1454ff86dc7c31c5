/*
 * String-only product row whose toString prints every field as a quoted name='value' pair.
 */
package com.obdebex.vo.job;

public class ProListVo {

    public String goods;
    public String price;
    public String goodsnum;
    public String stockid;
    public String expdate;
    public String productdate;

    /**
     * Builds text such as ProListVo{goods='a', price='2', ...} in declaration order; a null field
     * prints as null inside the quotes, e.g. goods='null'.
     */
    @Override
    public String toString() {
        return "ProListVo{" +
                "goods='" + goods + '\'' +
                ", price='" + price + '\'' +
                ", goodsnum='" + goodsnum + '\'' +
                ", stockid='" + stockid + '\'' +
                ", expdate='" + expdate + '\'' +
                ", productdate='" + productdate + '\'' +
                '}';
    }
}
