/*
 * Maps TRUE to 0 and FALSE to 1, read through value().
 */
package com.obdebex.constant;

public enum TrueConstent {
	FALSE(1),TRUE(0);
	private int index;//定义私有变量
	TrueConstent(int _index){
		this.index = _index;
	}
	//定义方法，返回枚举类型中的索引值
	public int value(){return index;}
}
