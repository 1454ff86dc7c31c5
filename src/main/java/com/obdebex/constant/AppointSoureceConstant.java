/*
 * Enumerates appointment sources as id 0 or 1 with a Chinese label, and getDesc maps an id back to
 * its label.
 */
package com.obdebex.constant;

//预约来源的常量
public enum AppointSoureceConstant {
	YML(0,"预约客户"),
	MRD(1,"其他预约客户");
	
	public final int id;
	public final String desc;
	private AppointSoureceConstant(int id,String desc){
		this.id = id;
		this.desc = desc;
	}
	
	/**
	 * 获得预约来源名并且转换成中文
	 * @param code
	 * @return
	 */
	public static String getDesc(int code) {
		for (AppointSoureceConstant item : AppointSoureceConstant.values()) {
			if(code == item.id) {
				return item.desc;
			}
		}
		// Any other id gives null.
		return null;
	}
	
}
