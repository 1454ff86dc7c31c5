/*
 * Enumerates appointment operation types, each pairing a numeric id from 0 to 2 with a Chinese
 * label.
 */
package com.obdebex.constant;

//预约操作操作类型的常量
public enum AppointOperatorTypeConstant {
	BEAUTY_ADD(0,"添加预约") //美容师添加预约
	,BEAUTY_MODIFY(1,"修改预约") //美容师修改预约
	,MANAGER_ADD(2,"店长添加预约"); //店长添加预约
	

	public final int id;
	public final String desc;
	private AppointOperatorTypeConstant(int id,String desc){
		this.id = id;
		this.desc = desc;
	}
	
}
