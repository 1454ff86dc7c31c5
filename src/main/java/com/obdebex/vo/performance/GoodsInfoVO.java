/*
 * Public-field goods record with a double value but String num and total, and paired
 * queryDetail/queryDetail2 and detailId/detailId2 fields.
 */
package com.obdebex.vo.performance;

public class GoodsInfoVO {

    public String id;

    public String parent;

    public String name;

    public double value;

    public String num;

    public String total;

    public String unit;

    public String type;

    public String queryDetail;

    public String queryDetail2;

    public String detailId;

    public String detailId2;
}
