package com.obdebex.vo.custom;

public class ConsumeVO {

    /**
     * Every field is a String, including the amount and the quantity.
     */
    public String consumeno;//消费单号
    public String transtime;//交易时间
    public String payamount;//消费金额
    public String quantity;//数量
    public String statusname;//状态
}
