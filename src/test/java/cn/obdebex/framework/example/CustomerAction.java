package cn.obdebex.framework.example;

import cn.obdebex.framework.web.struts2.action.AbstractAction;
import cn.obdebex.framework.web.struts2.annotation.Model;
import cn.obdebex.framework.web.struts2.util.WebUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's action for the example: its @Model fields are bound by BindInterceptor.
 */
public class CustomerAction extends AbstractAction {
	@Model protected String name;

	public String hello() {
		return setResult("你好，" + name);
	}

	public String page() {
		return setResult(page);
	}

	public String customer() {
		Map<String, Object> customer = new LinkedHashMap<String, Object>();
		customer.put("name", name);
		customer.put("pageNo", page.getPageNo());
		customer.put("since", new Date(0));
		customer.put("ip", WebUtils.getClientIP());
		return setResult(customer);
	}
}
