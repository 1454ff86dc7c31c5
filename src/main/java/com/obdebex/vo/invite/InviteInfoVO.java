package com.obdebex.vo.invite;

public class InviteInfoVO {
    public int type;//0-我发起的，1-我参与的
    public long cid;//会诊id
    public int custid;//用户ID
    public String custname;//用户名字
    public String mobile;//手机号码
    public String headimg;//头像图片地址
    public String plandate;//开始日期
    public String content;

    public int contactor;//联系人ID
    public String contactorname;//联系人名字
    public String contactdate;//会诊日期（有值则已确认，无值则待确认）

    /**
     * These are two-digit codes stored in an int, so leading zeros are lost: 01 is held as 1 and
     * 31 as 31.
     */
    public int status;//状态（01:配置会诊、02:安排时间、03:终止、04:完结（已确认或反馈报告）、
                             //05:跟踪会诊、06:申请延期、07:申请取消、31:邀请国外专家、32:审核中、33:已排期）

    public String typename;//会诊类型（肌肤微整会诊、微整形会诊、抗衰仪器会诊、微整形抗衰会诊、
                               //微整形形回调、产品协作规划、问题沟通会、高端商机沟通会、微整形专家激励会、专家见面会）

    public int comment;//评论数量
    public int support;//赞数量
    /**
     * A String, unlike the int comment and support counts.
     */
    public String issupport;//是否已赞

    public String reason;//取消原因
}
