package com.obdebex.vo.target;

/**
 * 目标类型(QUERY_TARGET_TYPE 的返回)
 */
public class TargetTypeInfoVO {
	public int id;
	public String codename;
}
