/*
 * Couples a name and an int imageId with a Class reference held in classId.
 */
package com.obdebex.vo.job;

public class JobClassInfoVO {

	public String name;
	public Class classId;
	public int imageId;
}
