/*
 * Card account view that pairs one info summary with its list of service entries.
 */
package com.obdebex.vo.service;

import java.util.List;

public class CardInfoVO {

	public InfoVO info;
	public List<ServiceInfoVO> list;
}
