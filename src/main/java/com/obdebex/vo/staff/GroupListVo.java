/*
 * One staff group with an id and a name. The sample response maps each array element to one
 * instance, with groupid read as a number.
 */
package com.obdebex.vo.staff;

public class GroupListVo {

	/***
	 * {"status":1,"msg":"成功","obj":[{"groupid":1,"groupname":"第一组"},{"groupid":
	 * 2,"groupname":"第二组"},{"groupid":3,"groupname":"第三组"},{"groupid":4,
	 * "groupname":"第四组"},{"groupid":5,"groupname":"第五组"},{"groupid":6,"groupname"
	 * :"第六组"},{"groupid":7,"groupname":"第七组"},{"groupid":8,"groupname":"第八组"},{
	 * "groupid":9,"groupname":"第九组"},{"groupid":10,"groupname":"第十组"}]}
	 ***/

	public int groupid;
	public String groupname;
}
