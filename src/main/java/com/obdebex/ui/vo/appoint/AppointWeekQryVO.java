/*
 * Query fields: store and beautician ids, a start and end date, and boxed integers that stay null
 * until set.
 */
package com.obdebex.ui.vo.appoint;

public class AppointWeekQryVO   {

	public String storeid;
	public String beautid;
	public String startDate;
	public String endDate;
	public Integer statusFlag;
	public Integer firstRow;
	public Integer fetchSize;
}
