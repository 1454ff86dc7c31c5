/*
 * Entry of CostSummaryInfoVO.cashList, pairing id, name, an int type and a double value.
 */
package com.obdebex.vo.cost;

public class SummaryInfoVO {

    public String id;
    public String name;
    public int type;
    public double value;
    public String  queryDetail;
}
