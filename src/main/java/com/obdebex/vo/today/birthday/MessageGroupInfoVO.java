package com.obdebex.vo.today.birthday;

import java.io.Serializable;

/**
 * 常用语分组（passed to MessageListActivity as the "vo" extra）
 */
public class MessageGroupInfoVO implements Serializable {
	public String type;// 分组类型
	public String typename;// 分组名称
	public String value;// 条数
}
