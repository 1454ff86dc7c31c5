/*
 * Pairs an int beautid with its beautname string.
 */
package com.obdebex.vo.job;

public class GroupListVO {

	public int beautid;
	
	public String beautname;
}
