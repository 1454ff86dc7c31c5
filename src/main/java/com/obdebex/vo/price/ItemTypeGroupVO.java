/*
 * Category group with a type code, its child categories in list, and a selection flag that starts
 * unchecked.
 */
package com.obdebex.vo.price;

import java.util.List;

public class ItemTypeGroupVO {

	public String classid;// ----项目分类ID；
	public String name;// ----项目分类名称；
	public String type;// 1 收银页面分类 2 app分类
	public List<ItemTypeChildVO> list;

	public boolean isCheck = false;
}
