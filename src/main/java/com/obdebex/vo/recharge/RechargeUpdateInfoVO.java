/*
 * Card points update entry: card id, name, integer points and a selection flag that defaults to
 * false.
 */
package com.obdebex.vo.recharge;

import java.io.Serializable;

public class RechargeUpdateInfoVO implements Serializable {

	/**
	 * 更新的积分 cardid----卡ID；name----卡名称；points----积分；
	 * 
	 **/

	public String cardid;
	public String name;
	public int points;

	public boolean isCheck;

}
