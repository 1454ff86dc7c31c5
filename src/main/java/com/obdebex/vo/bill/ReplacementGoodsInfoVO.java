package com.obdebex.vo.bill;

import java.io.Serializable;

/**
 * 描述 换货信息实体类
 */
public class ReplacementGoodsInfoVO implements Serializable {
    /**
     * All counts here are strings; parse them before doing arithmetic.
     */
    public String listid;
    public String unitname; // 单位名称
    public String name; // 客户姓名
    public String transtime; // 交易时间
    public String status; // 状态
    public String consumeno; // 交易单号
    public String replacementnum; // 换货数量
    public String realnum; // 实物数量
    public String goodsnum; // 商品数量
    public String goodsname; // 商品名称
}
