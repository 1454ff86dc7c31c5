/*
 * Attendance summary for one staff member on one day, with that day's sign-in records held in
 * list.
 */
package com.obdebex.vo.signin;

import java.util.List;

public class SigninInfoVO {

	public int beautid;
	public int totaltime;
	public String beautname;
	public String day;
	public String leavetime;
	public String sid;//考勤id
	public String site;//位置

	/**<p>apiType=1接口时只返回当前时间</p>**/
	public String date;//时间

	public List<SigninStateInfoVO> list;
}
