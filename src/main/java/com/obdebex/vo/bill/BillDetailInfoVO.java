package com.obdebex.vo.bill;

import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

/**
 * 描述 账单详情信息实体类
 */
public class BillDetailInfoVO {
    public String accountno;
    /**
     * amount is a double here; custid is an int.
     */
    public double amount;   // 交易金额
    public String custtype; // 客户类型
    public int custid; // 客户id
    public String name; // 客户姓名
    public String transtime; // 交易时间
    public String typecode; // 单据类型
    public String status; // 交易状态
    /**
     * statuscode is the code for the transaction status; status is its displayed text.
     */
    public String statuscode; // 交易状态码
    public String remark; // 单据备注
    public String consumeno; // 交易单号
    public String shareurl;
    public String type; // 交易类型
    public List<BillDetail_ModeInfoVO> modelist; // 交易方式
    public List<BillDetail_DetailInfoVO> detaillist; // 交易明细
    public List<BillDetail_CommissionInfoVO> commissionlist; // 业绩提成
    public List<ImageURLInfoVO> notelist; // 单据图片
    /**
     * A String here, but an int in ConsumeBillInfoVO; convert when passing it between them.
     */
    public String examstatus; // 审核状态
    public String examcontent; // 审核信息
    public String confirmor; // 确认员

    public int peoplenum; // 服务人数

}
