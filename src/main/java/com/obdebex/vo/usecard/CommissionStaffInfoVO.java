package com.obdebex.vo.usecard;

import java.io.Serializable;

/**
 * 可选员工
 * beautid------员工ID beautname------员工名称
 */
public class CommissionStaffInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int beautid;
	public String beautname;
}
