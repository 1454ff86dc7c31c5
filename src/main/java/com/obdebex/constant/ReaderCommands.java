/*
 * Integer command codes 200 to 206 for appointment and keyword requests. 205 is unassigned, and
 * the fields are static but not final.
 */
package com.obdebex.constant;

public class ReaderCommands {

	public static int BEAUTY_APPOINT_DAY_COMM = 200; //美容师日预约
	public static int BEAUTY_APPOINT_WEEK_COMM = 201; //美容师周预约
	public static int BEAUTY_APPOINT_COUNT_COMM = 202; //美容师预约次数
	public static int ORG_APPOINT_COMM = 203;  //店长日预约
	public static int ITEM_CLASS_COMM = 204; //关键词
	public static int APPOINT_OPERATORE_COMM = 206; //预约操作
	
	
	
}
