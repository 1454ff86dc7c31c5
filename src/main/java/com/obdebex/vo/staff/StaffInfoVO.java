package com.obdebex.vo.staff;

import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the default one changes with any field change.
 */
public class StaffInfoVO implements Serializable {

	/***
	 * beautid--------员工ID beautname-----员工名称 position-------职位类型
	 * positionlist-------职位数组 status----状态 sex----性别 birthday----生日 mobile----电话
	 * loginname---登陆账号 iscross---是否轮牌 isappointment-----是否预约 onduty-----上班自动轮牌 0
	 * 否 1 是 offduty-----下班自动轮牌 0否 1是 groupid----所在组别 groupname----组别名 entrytime -
	 * ----入职时间 experience-----从业经验 jobno----工号 speciality----擅长
	 **/

	public String beautname;
	public String birthday;
	public String entrytime;
	public String loginname;
	public String mobile;
	public String position;
	public String groupname;
	public String speciality;
	public String jobno;
	public String storeid;
	public String storename;

	/**
	 * sex uses 1 and 2, so 0 from an unset int means neither. status 0 means on duty, the same as
	 * an unset value.
	 */
	public int sex;// 性别 1男 2 女
	public int status;// 状态 0已上班 1上班请假 2 已下班 3下班请假 (预留)
	public int isappointment;// 是否参加预约0否 1是
	public int iscross;// 是否轮牌0：否，1：是（预留）
	public int onduty;// 是否自动上班轮牌0否，1：是（预留）
	public int offduty;// 是否自动下班轮牌0：否，1:是（预留）
	public int experience;// 从业经验
	public int groupid;// 所在组（预留）

	public List<BaseKeyValueInfoVO> positionList;// 职位

}
