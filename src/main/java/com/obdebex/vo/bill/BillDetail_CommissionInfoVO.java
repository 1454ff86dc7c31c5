package com.obdebex.vo.bill;

/**
 * 业绩提成
 */

public class BillDetail_CommissionInfoVO {

    /**
     * Same fields as CheckDetailVo, which adds only a private id.
     */
    public String position; // 业绩岗位
    public double amount; // 金额
    public String beautname; // 提成人名字
    public String type; // 提成类型
    public double commission; // 业绩提成
    public double handwork; // 手工费
    public double itemcount; // 结算项目

}
