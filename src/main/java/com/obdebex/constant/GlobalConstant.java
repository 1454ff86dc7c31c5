/*
 * Holds app-wide settings: display name, download and server addresses, a command path, and
 * REQ_TYPE, which takes UserSourceEnum.ANDROID's code, 1.
 */
package com.obdebex.constant;

public class GlobalConstant {

	/**app版本号**/
	public static String VERSION = "1.0.0";
	
	public static final String APP_NAME = "美口袋";
	
	/**
	 * 美容师下载APP地址
	 */
	public static final String BASE_URL = "http://m.app.example/download.htm";
	
	public static final String COMMOND_PATH = "/Appointment/deal.do";
	public static final String DOMAIN = "http://m.app.example/";
	
	/**
	 * 用户来源
	 */
	public static final int REQ_TYPE = UserSourceEnum.ANDROID.code;

}
