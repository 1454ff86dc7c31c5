package com.obdebex.vo.bill;

/**
 * 交易明细
 */
public class BillDetail_DetailInfoVO {

    public String type; // 交易类型
    public String mode; // 刷卡方式
    public String name; // 名称
    public String lefttimes; // 次数（半次）
    public double quantity; // 数量
    public double price; // 单价
    public String discount; //折扣
    public double disprice; // 折后
    public String detail; // 卡当前明细
    /**
     * Checkbox state for the row; starts false and is not part of the bill.
     */
    public boolean isCheck; //增加一个选择框的boolean值
}
