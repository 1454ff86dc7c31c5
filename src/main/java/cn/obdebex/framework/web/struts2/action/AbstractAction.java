/*
 * Base for Struts2 actions with a @Model page field and a result object; setResult stores the
 * object and returns "data" as the result name.
 */
package cn.obdebex.framework.web.struts2.action;

import cn.obdebex.framework.jdbc.common.util.Page;
import cn.obdebex.framework.web.struts2.annotation.Model;

public abstract class AbstractAction {

	public static final String DATA = "data";
	
	/** 分页参数 */
	@Model protected Page page;
	
	/** 通用的struts返回值对象，struts config 中配置之后，通过setResult进行PoJo的返回 */
	protected Object result;

	public Object getResult() {
		return result;
	}
	
	public String setResult(Object result) {
		this.result = result;
		return DATA;
	}
}
