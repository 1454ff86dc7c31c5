/*
 * Writes an action's result to the HTTP response in one of two forms: a value that
 * ReflectUtils.isBaseType accepts is printed as plain text, and anything else is serialized to
 * JSON through the local JSONWriter. The settings live in fields that shadow those of the Struts2
 * JSON plugin parent. execute first copies them into the parent with initDefault, because the
 * parent's readRootObject, writeToResponse and enableGzip read the parent's own state. On the JSON
 * path, createJSONString calls serialize, lets the parent add a callback wrapper when one applies,
 * and logs the resulting text.
 */
package cn.obdebex.framework.web.struts2.result;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.DateUtils;
import cn.obdebex.framework.common.util.LogUtils;
import cn.obdebex.framework.common.util.ReflectUtils;
import cn.obdebex.framework.web.struts2.result.support.JSONWriter;
import cn.obdebex.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.json.JSONException;

/**
 * 根据执行返回结果的类型, 结果进行放回.<br>
 * 基本类型直接以文本返回, 其他类型转换成json返回.
 */
public class DataResult extends org.apache.struts2.json.JSONResult {
  private static final long serialVersionUID = -1490925968934379820L;

  /** 转换的参数名称, 默认为: result. */
  protected String root = "result";
  /** json格式的返回头信息, 默认为text/html. */
  protected String jsonContentType = "text/html";
  /** 基本类型结果的返回头信息. */
  protected String textContentType = "text/html;charset=UTF-8";
  /** 是否忽略引用关系, 默认不忽略. */
  protected boolean ignoreHierarchy = false;
  /** 对Date类型进行格式化. */
  protected String dateFormat = "yyyy-MM-dd HH:mm:ss";

  /**
   * 返回需要返回的主对象名称.
   */
  public String getRoot() {
    return root;
  }

  /**
   * 设置需要返回的主对象名称.
   */
  @Override
  public void setRoot(String root) {
    // Stores the name only in this class, so the parent does not see it until initDefault runs at
    // the start of each execute.
    this.root = root;
  }

  public String getJsonContentType() {
    return jsonContentType;
  }

  /**
   * Reaches the response only through initDefault, which hands it to the parent as the content
   * type for the JSON branch.
   */
  public void setJsonContentType(String jsonContentType) {
    this.jsonContentType = jsonContentType;
  }

  public String getTextContentType() {
    return textContentType;
  }

  /**
   * Used only by the plain-text branch of execute, where the character encoding is set to UTF-8
   * whatever this value says.
   */
  public void setTextContentType(String textContentType) {
    this.textContentType = textContentType;
  }

  public boolean isIgnoreHierarchy() {
    return this.ignoreHierarchy;
  }

  @Override
  public void setIgnoreHierarchy(boolean ignoreHierarchy) {
    this.ignoreHierarchy = ignoreHierarchy;
  }

  public String getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  @Override
  public void execute(ActionInvocation invocation) throws Exception {
    // Must run before readRootObject, because the parent reads the root name, content type and
    // hierarchy flag from its own fields, and only this call fills them.
    this.initDefault();
    HttpServletRequest request = WebUtils.getRequest();

    Object rootObject = readRootObject(invocation);

    // A null root object writes nothing, so this result gives the response no body and no content
    // type.
    if (rootObject != null) {
      if (ReflectUtils.isBaseType(rootObject)) {
        // 获得的数据类型为基本类型, 直接返回给前台
        LogUtils.info(rootObject);

        HttpServletResponse response = ServletActionContext.getResponse();
        // The text branch bypasses the parent's writeToResponse, so no gzip and no callback
        // wrapper are applied and the value's toString is sent as it is.
        response.setContentType(textContentType);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(rootObject != null ? rootObject.toString() : "");
        response.flushBuffer();
      } else {
        // 获得的数据类型非为基本类型, 转变成json返回
        this.writeToResponse(WebUtils.getResponse(), createJSONString(request, rootObject),
            enableGzip(request));
      }
    }
  }

  @Override
  protected String createJSONString(HttpServletRequest request, Object object) throws JSONException {
    // The exclude and include pattern lists and the enum and null-property flags come from the
    // parent's configuration, while ignoreHierarchy is this class's own field.
    String json =
        addCallbackIfApplicable(
            request,
            serialize(object, this.getExcludePropertiesList(), this.getIncludePropertiesList(),
                ignoreHierarchy, isEnumAsBean(), isExcludeNullProperties()));

    // Every JSON body built here is logged in full at info level before it is returned.
    LogUtils.info(json);
    return json;
  }

  protected String serialize(Object object, Collection<Pattern> excludeProperties,
      Collection<Pattern> includeProperties, boolean ignoreHierarchy, boolean enumAsBean,
      boolean excludeNullProperties) throws JSONException {
    // A new writer is built on each call, so its flags and date formatter never carry over between
    // executions.
    JSONWriter writer = new JSONWriter();
    writer.setIgnoreHierarchy(ignoreHierarchy);
    writer.setEnumAsBean(enumAsBean);

    // When CheckUtils.isNotEmpty rejects dateFormat, no formatter is set and dates are left to the
    // writer's own handling; otherwise the pattern, by default yyyy-MM-dd HH:mm:ss, goes through
    // DateUtils.getFormat.
    if (CheckUtils.isNotEmpty(this.dateFormat)) {
      writer.setFormatter(DateUtils.getFormat(this.dateFormat));
    }
    return writer.write(object, excludeProperties, includeProperties, excludeNullProperties);
  }

  // 一些成员值的默认设置
  protected void initDefault() {
    super.setIgnoreHierarchy(ignoreHierarchy);
    super.setContentType(jsonContentType);
    // The parent is given this class's root field, so it reads that stack value.
    super.setRoot(root);
  }

}
