/*
 * Outstanding debt record for one consumption, with a double amount and an ischeck selection flag
 * that starts false.
 */
package com.obdebex.vo.repayment;

import java.io.Serializable;

public class ArrearsVO implements Serializable {

	private static final long serialVersionUID = 1L;
	public String modeid;
	public String type;
	public double amount;
	public String typename;
	public String consumeno;
	public String transtime;
	public String remark;

	public boolean ischeck = false;// 是否选中 默认不选中

	/**
	 * Leaves out remark. amount and ischeck are quoted like strings, so an amount of 12.5 prints
	 * as amount='12.5'.
	 */
	@Override
	public String toString() {
		return "ArrearsVO{" +
				"modeid='" + modeid + '\'' +
				", type='" + type + '\'' +
				", amount='" + amount + '\'' +
				", typename='" + typename + '\'' +
				", consumeno='" + consumeno + '\'' +
				", transtime='" + transtime + '\'' +
				", ischeck='" + ischeck + '\'' +
				'}';
	}
}
