/*
 * Static helpers over an HttpServletRequest: body text, a flat parameter map, Ajax and JSON
 * checks, the request method, URI path pieces, the client IP and all headers. The path helpers
 * build on each other: getResource strips getRoot from getUrl, and noSuffix and getSuffix both cut
 * at the first dot that hasSuffix finds.
 */
package cn.obdebex.framework.web.util;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.IOUtils;
import cn.obdebex.framework.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 封装HttpServletRequest类的工具方法.
 */
public class RequestUtils {

	/**
	 * 获取正文内容
	 * @param request
	 * @return
	 */
	public static String getString( ServletRequest request ){
		BufferedReader br = null;
		try {
			// The reader drains the body, so a second call on the same request gets no content. An
			// IOException is rethrown unchecked, and the reader is closed in finally on both
			// paths.
			br = request.getReader();
			return IOUtils.toString(br);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			IOUtils.close(br);
		}
	}
	
	
	/**
	 * 获取request请求的所有parameter并put到LinkedHashMap中
	 * @param req
	 * @return
	 */
	public static LinkedHashMap getParameterMap(ServletRequest req) {
		// 返回值Map
		Map returnMap = req.getParameterMap();
		// LinkedHashMap keeps the order in which the request's parameter map iterates.
		LinkedHashMap arr = new LinkedHashMap();

		for (Map.Entry entry : (Set<Map.Entry>) returnMap.entrySet()) {
			String name = (String) entry.getKey();
			Object valueObj = entry.getValue();
			String value = "";
			if (null == valueObj) {
				value = "";
			} else if (valueObj instanceof String[]) {
				String[] values = (String[]) valueObj;
				// Array values are joined with commas and the trailing comma is cut, so {"a","b"}
				// becomes "a,b". An empty array stays "" because of the length check.
				for (int i = 0; i < values.length; i++) {
					value = value + values[i] + ",";
				}
				if(value.length() >0 ){
					value = value.substring(0, value.length() - 1);
				}
			} else {
				value = valueObj.toString();
			}
			arr.put(name,value);
		}
		return arr;
	}

	/**
	 * 检查一个访问请求是否是Ajax访问(即header X-Requested-With 是否为 XMLHttpRequest).
	 */
	public static boolean isAjax(final HttpServletRequest request) {

		boolean isAjax = StringUtils.equals(request.getHeader("X-Requested-With"), "XMLHttpRequest");

		if (isAjax) {
			return true;
		} else {
			return false;
		}

	}
	
	public static boolean isJson(HttpServletRequest request){
		String content_type = request.getHeader("content-type");
        // This is a case-insensitive substring test, so "Application/JSON; charset=UTF-8" counts
        // as JSON. A missing or empty header gives false.
        if(CheckUtils.isNotEmpty(content_type) 
        		&& ( StringUtils.containsIgnoreCase( content_type, "application/json" ) || StringUtils.containsIgnoreCase( content_type, "application/json-rpc" ) ) ){ 
            return true;
        }else{
            return false;
        }
	}

	public static boolean isGet(final HttpServletRequest request) {

		return "GET".equalsIgnoreCase(request.getMethod());

	}

	public static boolean isPost(final HttpServletRequest request) {

		return "POST".equalsIgnoreCase(request.getMethod());

	}

	public static String getUrl(HttpServletRequest request) {
		return request.getRequestURI();
	}

	/**
	 * 获得项目跟目录路径
	 * @param request
	 * @return
	 */
	public static String getRoot(HttpServletRequest request) {
		return request.getContextPath();
	}
	
	/**
	 * 获得请求资源
	 * @param request
	 * @return
	 */
	public static String getResource(HttpServletRequest request) {
		// For example, URI "/app/user/list.do" with context "/app" gives "/user/list.do".
		return StringUtils.removeStart(getUrl(request), getRoot(request));
	}
	
	/**
	 * 获得请求资源去掉后缀的
	 * @param request
	 * @return
	 */
	public static String getResourceNoSuffix(HttpServletRequest request) {
		return noSuffix(getResource(request));
	}

	public static boolean hasSuffix(String s) {
		// Looks for a dot anywhere in the string, so a dot in a directory name also counts.
		return s.indexOf(".") != -1;
	}
	
	public static boolean hasSuffix(HttpServletRequest request) {
		
		return hasSuffix(request.getRequestURI());
	}
	
	public static String noSuffix(String s) {
		// Cuts at the first dot: "/user/list.do" becomes "/user/list", and "/a.b/c" becomes "/a".
		return hasSuffix(s) ? s.substring(0, s.indexOf(".")) : s;
	}

	public static String noSuffix(HttpServletRequest request) {
		return noSuffix(getUrl(request));
	}

	public static String getSuffix(String s) {
		// The suffix runs from the first dot and keeps that dot, so "/user/list.do" gives ".do". A
		// string with no dot gives "".
		return hasSuffix(s) ? s.substring(s.indexOf(".")) : "";
	}

	public static String getSuffix(HttpServletRequest request) {
		return getSuffix(getUrl(request));
	}

	public static String getClientIP(HttpServletRequest request) {
		// Each header is tried only when the one before it is empty or "unknown" in any case. The
		// socket's remote address is the last fallback.
		String ip = request.getHeader("x-forwarded-for");
		if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		// A forwarded header may list several hops, and only the first one is kept, trimmed:
		// "client, proxy" gives "client".
		return ip.split(",")[0].trim();
	} 

	/**
	 * 获取header数据
	 * @param request
	 * @return
	 */
	public static Map<String,String> getHeader(HttpServletRequest request){
		// HashMap keeps no header order, and getHeader yields only the first value of a repeated
		// header.
		Map<String,String> header = new HashMap<String,String>();
		Enumeration<String> enume = request.getHeaderNames();
		while(enume.hasMoreElements()){
			String key = enume.nextElement();
			header.put(key, request.getHeader(key));
		}
		return header;
	}
	
}
