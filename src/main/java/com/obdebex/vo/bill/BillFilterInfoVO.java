/*
 * Filter option with an id, a display name and an image resource id.
 */
package com.obdebex.vo.bill;

/**
 * 描述 账单明细过滤信息实体类
 */
public class BillFilterInfoVO {
    public String id;
    public String name;
    public int imageId; // 图片id
}
