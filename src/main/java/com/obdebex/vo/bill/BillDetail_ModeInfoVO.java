package com.obdebex.vo.bill;

/**
 * 交易方式
 */
public class BillDetail_ModeInfoVO {
    /**
     * One entry for each payment method used on the bill.
     */
    public String mode; // 付款方式
    public double amount; // 金额
}
