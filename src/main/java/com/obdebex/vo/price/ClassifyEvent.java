package com.obdebex.vo.price;

/**
 * 分类选择事件（EventBus）
 * status------1 已选分类 classId------分类ID classType------分类类型（参数名）
 */
public class ClassifyEvent {

	private int status;
	private String classId;
	private String classType;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}
}
