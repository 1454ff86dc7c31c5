package com.obdebex.vo.service;

import java.io.Serializable;

public class ServiceInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/***
	 * list------- accountdetailid------服务类型账户ID goods------产品类别ID name----服务名称
	 * listorder----序 mode---取值（0：不限，1：正常） modename-----取值名称
	 * remark------备注 service-----服务项目ID sytimes---剩余次数 times---总次数 usedtimes----已用次数
	 * id---ID type---服务大类型（0：美容，1：美体） typename----项目名称 price---价格 serviceno---序
	 ***/

	public String id;
	public String goods;
	public String name;
	public String listorder;
	public String mode;
	public String modename;
	public String remark;
	public String service;
	/**
	 * sytimes, times and usedtimes are Strings, so parse them before checking remaining uses.
	 */
	public String sytimes;
	public String times;
	public String usedtimes;
	public String type;
	public String price;
	public String typename;
	public String serviceno;

	/**
	 * serviceid is not described above and is distinct from service, which holds the service item
	 * ID.
	 */
	public String serviceid;
	public String accountdetailid;


}
