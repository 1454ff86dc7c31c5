package com.obdebex.vo.target;

import java.io.Serializable;

/**
 * 目标项:目标类型、目标值与完成值。TargetActivity.mList 与 FinishTargetActivity 的 "mList" 附加值都传递它,故可序列化。
 */
public class AddTargetInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;// 目标类型id
	public String typename;// 目标类型名称
	public double targetvalue;// 目标值
	public double finishvalue;// 完成值
}
