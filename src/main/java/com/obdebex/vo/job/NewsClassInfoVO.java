/*
 * Same shape as JobClassInfoVO but with firstname and secondname instead of a single name.
 */
package com.obdebex.vo.job;

public class NewsClassInfoVO {

	public String firstname;
	public String secondname;
	public Class classId;
	public int imageId;
}
