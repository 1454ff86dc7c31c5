/*
 * Example Struts2 action whose methods each pass one value to setResult: a greeting string, the
 * bound page, a map of name, page number, epoch date and client IP, or a line summarising the
 * first uploaded file.
 */
package cn.obdebex.framework.example;

import cn.obdebex.framework.web.struts2.action.AbstractAction;
import cn.obdebex.framework.web.struts2.annotation.Model;
import cn.obdebex.framework.web.struts2.util.WebUtils;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's action for the example: its @Model fields are bound by BindInterceptor.
 */
public class CustomerAction extends AbstractAction {
	@Model protected String name;
	protected File[] photo;
	protected String[] photoFileName;

	public void setPhoto(File[] photo) {
		this.photo = photo;
	}

	public void setPhotoFileName(String[] photoFileName) {
		this.photoFileName = photoFileName;
	}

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

	public String upload() {
		// This expects at least one uploaded file. photo[0].length() is that file's size in bytes.
		return setResult(name + " " + photoFileName[0] + " " + photo[0].length());
	}
}
