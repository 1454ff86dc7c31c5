package com.obdebex.vo.usecard;

import java.io.Serializable;
import java.util.List;

/**
 * 职位提成
 * positionType------职位类型 type------提成方式（0 按比例，1 按次固定金额） commission------提成
 * edit------1 时不可修改 list------该职位已选员工
 */
public class CommissionInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String positionType, type, edit;
	public double commission;
	public List<CommitStaffInfoVO> list;
}
