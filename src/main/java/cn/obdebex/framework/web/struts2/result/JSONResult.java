/*
 * Always serializes the action's root object to JSON and writes it to the response, with no
 * plain-text branch. Its root, content type, hierarchy flag and date pattern live in fields that
 * shadow those of the Struts2 JSON plugin parent. At the start of execute, initDefault copies the
 * first three into the parent so that the parent's readRootObject and writeToResponse use them.
 * The text comes from createJSONString, which lets the parent wrap the output of serialize in a
 * callback when one applies.
 */
package cn.obdebex.framework.web.struts2.result;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.DateUtils;
import cn.obdebex.framework.web.struts2.result.support.JSONWriter;
import cn.obdebex.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.json.JSONException;

/**
 * 继承JSONResult.<br>
 * 1. 返回的json格式的请求头设置. 默认为text/html.<br>
 * 2. 可以设置是否忽略引用关系.<br>
 */
public class JSONResult extends org.apache.struts2.json.JSONResult {
  private static final long serialVersionUID = -1490925968934379820L;

  /** 转换的参数名称, 默认为: result. */
  protected String root = "result";
  /** json格式的返回头信息, 默认为text/html. */
  protected String contentType = "text/html";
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
    // Kept only in this class, and the parent's root is set from it when execute calls
    // initDefault.
    this.root = root;
  }

  /**
   * 返回返回Http的Content-Type的设置信息, 默认为text/html.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * 设置返回Http的Content-Type的设置信息, 默认为text/html.
   */
  @Override
  public void setContentType(String contentType) {
    // Overrides the parent's setter, so the value stays here until initDefault passes it up; the
    // default text/html names no charset.
    this.contentType = contentType;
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
    // Runs first so that readRootObject, called below as an argument, sees the configured root.
    this.initDefault();
    HttpServletRequest request = WebUtils.getRequest();
    // Unlike DataResult, a null root object is still passed on to serialization instead of being
    // skipped, and the JSON body is not logged.
    this.writeToResponse(WebUtils.getResponse(), createJSONString(request, readRootObject(invocation)),
        enableGzip(request));
  }

  @Override
  protected String createJSONString(HttpServletRequest request, Object object) throws JSONException {
    return addCallbackIfApplicable(
        request,
        serialize(object, this.getExcludePropertiesList(), this.getIncludePropertiesList(),
            ignoreHierarchy, isEnumAsBean(), isExcludeNullProperties()));
  }

  protected String serialize(Object object, Collection<Pattern> excludeProperties,
      Collection<Pattern> includeProperties, boolean ignoreHierarchy, boolean enumAsBean,
      boolean excludeNullProperties) throws JSONException {
    JSONWriter writer = new JSONWriter();
    writer.setIgnoreHierarchy(ignoreHierarchy);
    writer.setEnumAsBean(enumAsBean);

    // The date formatter is set only when CheckUtils.isNotEmpty accepts dateFormat, and a new
    // writer per call means no setting carries over.
    if (CheckUtils.isNotEmpty(this.dateFormat)) {
      writer.setFormatter(DateUtils.getFormat(this.dateFormat));
    }
    return writer.write(object, excludeProperties, includeProperties, excludeNullProperties);
  }

  // 一些成员值的默认设置
  protected void initDefault() {
    super.setIgnoreHierarchy(ignoreHierarchy);
    super.setContentType(contentType);
    // The root field is passed here, so the parent reads the configured root.
    super.setRoot(root);
  }

}
