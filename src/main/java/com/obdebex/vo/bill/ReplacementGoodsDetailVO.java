package com.obdebex.vo.bill;

import java.io.Serializable;

/**
 * 描述 换货明细实体类
 */
public class ReplacementGoodsDetailVO implements Serializable {
    /**
     * Quantities and dates here are strings, ready for display.
     */
    public String id;
    public String goodsname; // 商品（名称/编号）
    public String replacementnum; // 换货数量
    public String confirmorname; // 经手人
    public String remark; // 备注
    public String status; // 状态
    public String statusname; // 状态名称
    public String replacementdateStr; // 换货日期
    public String url; // 商品图片
}
