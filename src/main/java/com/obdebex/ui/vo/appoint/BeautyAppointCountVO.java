/*
 * Plain holder of four amount values, each kept as a string.
 */
package com.obdebex.ui.vo.appoint;

public class BeautyAppointCountVO  {
	
	public String cur_amount;
	public String cur_yml_amount;
	public String week_amount;
	public String week_yml_amount;
}
