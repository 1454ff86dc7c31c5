package com.obdebex.vo.signin;

public class SigninStateInfoVO {

	/**
	 * Any value other than 1 counts as signed in.
	 */
	public int type;//1未签到 其他已签到 2上班 3下班 4外勤打卡
	public String time;
	public String site;
	public String url;//外勤上传图片

}
