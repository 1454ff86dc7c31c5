/*
 * Today's latest sign-in state: time, place, address, photo url, total time and a numeric type.
 */
package com.obdebex.vo.signin;

public class SigninTodayInfoVO {

	//{"status":1,"msg":"成功","obj":{"type":"1","time":"2017-03-30 14:40:13","site":"","address":"北京市海淀区","totaltime":""}}
	public String time;
	public String url;
	public String site;
	public String address;
	public int totaltime;
	public int type;
}
