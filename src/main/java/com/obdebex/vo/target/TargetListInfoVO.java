package com.obdebex.vo.target;

/**
 * 目标列表：目标id及起止日期（yyyy-MM-dd）
 */
public class TargetListInfoVO {
    public String tid;//目标id
    public String startdate;//开始日期
    public String enddate;//结束日期
}
