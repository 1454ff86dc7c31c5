package com.obdebex.vo.custom;

/**
 * 客户列表刷新事件（EventBus），state为1时刷新
 */
public class CustomEvent {

	private int state;

	public int getState() {
		return state;
	}
}
