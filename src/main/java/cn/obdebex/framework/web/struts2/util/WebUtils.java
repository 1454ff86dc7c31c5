package cn.obdebex.framework.web.struts2.util;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.JSONUtils;
import cn.obdebex.framework.web.bind.RequestDataBinder;
import cn.obdebex.framework.web.util.RequestUtils;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

/**
 * 从拦截器获取 当前请求的对象这里实现了过滤器的功能<br>
 */
public class WebUtils {
	/**
	 * 操作人系统标号key
	 */
	public static final String OPERATOR_KEY = "_operator";
	/**
	 * 请求数据key,区分action请求key
	 */
	public static final String REQ_STR_KEY = "_req_str";
	/**
	 * 请求后缀key
	 */
	public static final String SUFFIX_KEY = "_suffix";
	
	//============================= 以下方法参数是从Paramter中获取 ==================================================//
	
	/**
	 * 支持json对象绑定到对象;<br>
	 * appapplication/json协议的只需要传一个参数就可以了</br>
	 * 务必把对象的字段设置为public才可以。<br>
	 * @param clazz
	 * @return
	 */
	public static <T> T bind(Class<T> clazz){
		HttpServletRequest req = getRequest();
		// A JSON content type maps the whole body onto clazz; anything else is bound from request
		// parameters. The JSON branch reads the body through getJSON, so repeated binds reuse the
		// cached text.
		if(RequestUtils.isJson(req)){
			return JSONUtils.toObject(getJSON(), clazz);
		}
		return RequestDataBinder.bindFromParam(req, clazz);
	}
	
	
	public static HttpServletRequest getRequest() {
		return ServletActionContext.getRequest();
	}

	public static HttpServletResponse getResponse() {
		return ServletActionContext.getResponse();
	}

	/**
	 * 获取正文内容;</br>
	 * 只有请求类型为json格式的才会真正的获取内容否则获取不到正文数据；
	 * @return
	 */
	public static String getJSON() {
		// The body is cached in the ActionContext under REQ_STR_KEY because the request reader
		// yields the body only once. Only a missing cached value triggers a read, so an empty body
		// is read once as well.
		String json = WebUtils.<String>get(REQ_STR_KEY);
		if (json == null) {
			json = RequestUtils.getString(getRequest());
			// put does nothing without an ActionContext, so outside a Struts2 request nothing is
			// cached.
			put(REQ_STR_KEY, json);
		}
		return json;
	}
	
	/**
	 * 兼容传统参数对象获取和json对象的获取;</br>
	 * 根据后台的请求参数定义进行获取；<br>
	 * 注的意：如果请求方式是json需要根据json的对象进行json转换，如果是对象名.属性名变成请的求parameter名写能获取出来<br>
	 * 操作：如果是json,先验证解析至jsonNode获取第一层级的数据，注如需要获取json深层数据，需要借助{@link JSONUtils}<br>
	 * 否则原样获取；
	 * @param key
	 * @return
	 */
	public static String getParameter(String key) {
		HttpServletRequest req = getRequest();
		if(RequestUtils.isJson(req)){
			// Only first-level keys of the JSON body are reachable here. asText turns the node
			// into text, so numbers and booleans come back as strings.
			return JSONUtils.toJsonNode(getJSON(), key).asText();
		}
		return req.getParameter(key);
	}
	
	//============================= 以下方法参数是从Session中获取 ==================================================//
	
	/**
	 * 获取 {@link HttpSession}
	 * @return
	 */
	public static HttpSession getSession() {
		// getSession() with no argument creates a session when none exists, so even reading an
		// attribute can start one.
		return getRequest().getSession();
	}
	
	/**
	 * 获取session中 parameter;
	 * @return
	 */
	public static <T> T getAttribute(String key) {

		// Unchecked cast: a mismatched T fails with ClassCastException at the caller's assignment,
		// not here.
		return (T) getSession().getAttribute(key);
	}
	

	/**
	 * 设置session中 parameter;
	 * @param key
	 * @param value
	 */
	public static void setAttribute(String key,Object value) {
		getSession().setAttribute(key,value);;
	}
	
	//============================= 以下方法参数是从Struts2的actionContext中获取 ==================================================//
	
	/**
	 * 从 struts2 中获取当前请求的 ActionContext，如果全局变量，以key-value的形式存放；
	 * 
	 * @return
	 */
	public static ActionContext getActionContext() {
		return ServletActionContext.getContext();
	}

	/**
	 * 获取当前活动的拦截器
	 * 
	 * @see {@link ActionInvocation}
	 * @return
	 */
	public static ActionInvocation getActionInvocation() {
		ActionContext actionContext = getActionContext();
		// Returns null outside a Struts2 request; every helper below checks for that and returns
		// null or does nothing instead of throwing.
		return (actionContext == null) ? null : actionContext.getActionInvocation();
	}

	/**
	 * 从 actionInvocation 中根据key获取参数;
	 * 
	 * @param key
	 * @return
	 */
	public static <T> T get(String key) {
		ActionContext actionContext = getActionContext();
		// Same unchecked cast as getAttribute: the stored type must match what the caller assigns
		// it to.
		return (T) ((actionContext == null) ? null : actionContext.get(key));
	}

	public static void put(String key, Object value) {
		ActionContext actionContext = getActionContext();
		if (actionContext != null) {
			actionContext.put(key, value);
		}
	}

	/**
	 * 可以获取当前的命名空间下的 action 对象；
	 * 
	 * @see {@link ActionSupport}
	 * @return
	 */
	public static <T> T getAction() {
		ActionInvocation actionInvocation = getActionInvocation();
		return (actionInvocation == null) ? null : (T) actionInvocation.getAction();
	}

	/**
	 * 从当前action中获取{@link ValueStack}值栈,并添加对象进行调用；
	 * 
	 * @return
	 */
	public static ValueStack getStack() {
		ActionInvocation actionInvocation = getActionInvocation();
		return (actionInvocation == null) ? null : actionInvocation.getStack();
	}

	/**
	 * ValueStack 加入新元素
	 * 
	 * @param bean
	 */
	public static void push(Object bean) {
		// Without a running invocation the bean is dropped silently.
		if (getStack() != null) {
			getStack().push(bean);
		}
	}

	/**
	 * 获取值方便前台对象访问
	 * 
	 * @param key
	 * @return
	 */
	public static <T> T getValue(String key) {
		ValueStack valueStack = getStack();
		return (T) ((valueStack == null) ? null : valueStack.findValue(key));

	}
	
	
	/**
	 * 添加值到前台
	 * @param key
	 * @param array
	 */
	public static void setValue(String key,Object array) {
		ValueStack valueStack = getStack();
		if(valueStack != null){
			valueStack.setValue(key, array);
		}
	}
	
	/**
	 * 获取客户端IP
	 * @return
	 */
	public static String getClientIP() {
		HttpServletRequest request = getRequest();
		return RequestUtils.getClientIP(request);
	}
	//============================= action中预制操作 ==================================================//

	/**
	 * 设置当前请求的后缀
	 * @param suffix
	 */
	public static void setSuffix(String suffix){
		put(SUFFIX_KEY,suffix);
	}
	
	
	/**
	 * 获取当前请求的后缀
	 */
	public static String getSuffix(){
		// Throws ClassCastException if a non-String value was stored under SUFFIX_KEY.
		return (String) get(SUFFIX_KEY);
	}
	
	
	/**
	 * 设置当前请求的操作人
	 * @param operator
	 */
	public static void setOperator(String operator){
		put(OPERATOR_KEY,operator);
	}
	
	/**
	 * 获取当前请求的操作人系统标号
	 */
	public static String getOperator(){
		return (String) get(OPERATOR_KEY);
	}
}
