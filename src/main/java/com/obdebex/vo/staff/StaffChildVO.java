package com.obdebex.vo.staff;

public class StaffChildVO {

//	{"beautid":2770,"beautname":"","position":"1","status":0,"positionname":"美容顾问"}],

	public int beautid;
	public String beautname;
	public String position;
	public String positionname;


	/**
	 * 0 means on duty, so an unset int reads the same as on duty.
	 */
	public int status;// 状态 0已上班 1上班请假 2 已下班 3下班请假 (预留)

}
