/*
 * Struts2 JSON writer whose date output can be overridden: when a DateFormat is set, dates are
 * written as formatted strings; without one, the default date handling applies.
 */
package cn.obdebex.framework.web.struts2.result.support;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

import org.apache.struts2.json.DefaultJSONWriter;

/**
 * Struts2 的 JSON 序列化, 日期按给定的 DateFormat 输出
 */
public class JSONWriter extends DefaultJSONWriter {
	private DateFormat formatter;

	public void setFormatter(DateFormat formatter) {
		this.formatter = formatter;
	}

	@Override
	protected void date(Date date, Method method) {
		if (formatter == null) {
			super.date(date, method);
		} else {
			string(formatter.format(date));
		}
	}
}
