package com.obdebex.vo.bill;

/**
 *
 * 描述 账单信息实体类
 */
public class ConsumeBillInfoVO {
    public String shareurl;
    public double amount;   // 交易金额
    public String name; // 客户姓名
    public String transtime; // 交易时间
    public String typecode; // 单据类型
    public String status; // 交易状态
    public String statuscode; // 交易状态码
    public String consumeid; // 交易id
    public String consumeno; // 交易单号
    public String type; // 交易类型
    /**
     * An int here, but a String in BillDetailInfoVO.
     */
    public int examstatus; // 审核状态
    public String examstatusname; // 审核状态名称
}
