package com.obdebex.vo.bill;

/**
 * 描述 业绩提成model
 */

public class CheckDetailVo {

    /**
     * Otherwise matches BillDetail_CommissionInfoVO field for field.
     */
    private String id;
    public String position; // 业绩岗位
    public double amount; // 金额
    public String beautname; // 提成人名字
    public String type; // 提成类型
    public double commission; // 业绩提成
    public double handwork; // 手工费
    public double itemcount; // 结算项目

}
