package com.obdebex.vo.target;

/**
 * 目标列表：目标id、名称及起止日期（yyyy-MM-dd）
 */
public class TargetListInfoVO {
    public String tid;//目标id
    public String targetname;//目标名称
    public String startdate;//开始日期
    public String enddate;//结束日期
}
