/*
 * One entry of the date strip, with display strings and an order number; toString prints every
 * field and quotes all of them except curDate and order.
 */
package com.obdebex.ui.vo.appoint;

public class DateInfoVO  {

	public String curDate;
	public String shortDate;
	public String prefix;
	public String week;
	public int order;

	@Override
	public String toString() {
		return "DateInfoVO{" +
				"curDate=" + curDate +
				", shortDate='" + shortDate + '\'' +
				", prefix='" + prefix + '\'' +
				", week='" + week + '\'' +
				", order=" + order +
				'}';
	}
}
