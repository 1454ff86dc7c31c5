package com.obdebex.vo.privacy;

import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.List;

public class PrivacyInfoVO {

	// 隐私信息id、隐私信息名称、类型、单位
	// 隐私值、备注
	public String id; // 隐私信息id
	public String name; // 隐私信息名称
	public String type; // 类型 1 一般用text 2 开关 3 单选 4 多选
	public String unit;// 单位
	public String value; // 隐私值 文字录入时 则对应此项
	public String text;// 用户端展示项
	public String choose;// 单选时 选中项
	/**
	 * Read only for the choice types 3 and 4, and null until assigned.
	 */
	public List<BaseKeyValueInfoVO> list; // 隐私信息项 选项类需使用
}
