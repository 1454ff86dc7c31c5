/*
 * Reads single request parameters and binds whole requests to objects, choosing between form
 * parameters and a JSON body. getParameter decides by checking the Content-Type header itself,
 * while bind asks RequestUtils.isJson. bindFromParam fills a new instance through Spring's
 * ServletRequestDataBinder, and bindFromJson passes the body string to JSONUtils.
 */
package cn.obdebex.framework.web.bind;

import cn.obdebex.framework.common.util.JSONUtils;
import cn.obdebex.framework.common.util.ReflectUtils;
import cn.obdebex.framework.common.util.StringUtils;
import cn.obdebex.framework.web.util.RequestUtils;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.ServletRequestDataBinder;

public class RequestDataBinder {
	
	public static String getParameter(ServletRequest request, String name){
		String contentType = request.getContentType();
		
		//content-type 非 JSON 时按普通表单参数读取
		if(contentType == null || StringUtils.containsNone(contentType.toLowerCase(), "application/json"))
			return request.getParameter(name);
		
		try {
			// Any exception while reading or parsing the body is swallowed, and the method returns
			// null.
			return JSONUtils.toJsonNode(RequestUtils.getString(request), name).asText();
		} catch (Exception e) {}

		return null;
	}

	public static <T> T bind(ServletRequest request, Class<T> targetType) {
		if (RequestUtils.isJson((HttpServletRequest) request)) {
			return bindFromJson(request, targetType);
		} else {
			return bindFromParam(request, targetType);
		}
	}

	public static <T> T bindFromParam(ServletRequest request, Class<T> targetType) {
		// Map targets skip bean binding and receive RequestUtils.getParameterMap cast to the
		// requested type.
		if (ReflectUtils.isParent(targetType, Map.class))
			return targetType.cast(RequestUtils.getParameterMap(request));

		Object target;
		try {
			// The target type needs an accessible no-argument constructor; any failure here is
			// rethrown unchecked.
			target = targetType.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		ServletRequestDataBinder binder = new ServletRequestDataBinder(target);

		// 忽略绑不上的字段
		binder.setIgnoreInvalidFields(true);

		// 忽略请求没传的字段
		binder.setIgnoreUnknownFields(true);
		
		binder.bind(request);

		return (T) target;
	}

	public static <T> T bindFromJson(ServletRequest request, Class<T> targetType) {
		return JSONUtils.toObject(RequestUtils.getString(request), targetType);
	}

}
