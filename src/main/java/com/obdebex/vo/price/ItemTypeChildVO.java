/*
 * Item category child entry with an id, a name and a selection flag that starts unchecked.
 */
package com.obdebex.vo.price;

public class ItemTypeChildVO {

	public String classid;// ----项目分类ID；
	public String name;// ----项目分类名称；

	public boolean isCheck = false;
}
