package com.obdebex.vo.price;

public class ItemVO {
	/***
	 * 项目ID itemid----项目ID；itemno----项目编码；remark----备注；price----单价；
	 * itemname----项目名称； typename----类型；type----类型； consumepoints----消耗积分；points-
	 * ---奖励积分； servicetypename----服务类型；serviceType----服务类型； usetime----消耗时间；
	 * status-- --状态；1正常；2停用； statusname----状态名称；
	 * **//**********************************************************************
	 * 项目ID 项目编码 备注 单价 项目名称 类型名称 类型 消耗积分 奖励积分 服务类型名称 服务类型 消耗时间 状态 状态名称
	 */

	public String itemid;
	public String itemno;
	public String remark;
	public String price;
	public String itemname;
	public String typename;
	/**
	 * type, serviceType and status are ints, so an unset value reads 0. For status, 0 matches
	 * neither 1 nor 2.
	 */
	public int type;
	public String consumepoints;
	public String points;
	public String servicetypename;
	public int serviceType;
	public String usetime;
	public int status;
	public String statusname;

	public String visitdays;
	public String nextdays;
}
