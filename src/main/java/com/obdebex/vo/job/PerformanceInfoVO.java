/*
 * value is a double, while value2 and value3 are Strings, next to two unit fields.
 */
package com.obdebex.vo.job;

public class PerformanceInfoVO {

	public String title;
	public String unit;
	public double value;
	public String tip;
	public int type;
	public String unit2;
	public String value2;
	public String value3;
}
