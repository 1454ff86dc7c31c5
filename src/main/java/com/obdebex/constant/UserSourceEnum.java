/*
 * Lists user sources by code. get scans the values linearly and returns null when none matches,
 * while getDesc turns that null into 未知 and isExist turns it into false.
 */
package com.obdebex.constant;

public enum UserSourceEnum {
	ANDROID(1,"android"),
	ANDROID_360(101,"android_360");
	
	public int code;
	public String desc;
	
	UserSourceEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	public static UserSourceEnum get(int code){
		for(UserSourceEnum use : values()){
			if(use.code == code){
				return use;
			}
		}
		
		return null;
	}
	
	public static String getDesc(int code){
		UserSourceEnum use = get(code);
		if(use != null){
			return use.desc;
		}
		return "未知";
	}
	
	public static boolean isExist(int userSource){
		return get(userSource)!= null;
	}

}
