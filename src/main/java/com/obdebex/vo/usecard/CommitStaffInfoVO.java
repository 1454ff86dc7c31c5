package com.obdebex.vo.usecard;

import java.io.Serializable;

/**
 * 提交的员工提成
 * beautid------员工ID（0 未选） beautname------员工名称 positionType------职位类型 commission------业绩
 * amount------提成 handwork------手工费 itemcount------项目数 swingcard------刷卡费
 */
public class CommitStaffInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int beautid;
	public String beautname, positionType;
	public double commission, amount, handwork, swingcard;
	public float itemcount;
}
