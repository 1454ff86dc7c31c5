package com.obdebex.ui.vo.appoint.item;

/**
 * 项目分类(ItemClassReader 的返回元素)。读取者只按列表解析,不取任何字段。
 */
public class ItemClassVO {
}
