/*
 * Writes the value-stack entry named result, turned into a string by findString, as the plain
 * response body, with a configurable content type and UTF-8 encoding.
 */
package cn.obdebex.framework.web.struts2.result;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class TextResult implements Result {
  private static final long serialVersionUID = -7635372691100989231L;
  protected String contenType = "text/html;charset=UTF-8";

  public String getContenType() {
    return contenType;
  }

  public void setContenType(String contenType) {
    this.contenType = contenType;
  }

  @Override
  public void execute(ActionInvocation invocation) throws Exception {
    // The lookup name is fixed here, unlike the configurable root of the JSON results.
    String resultString = invocation.getStack().findString("result");

    HttpServletResponse response =ServletActionContext.getResponse();
    response.setContentType(contenType);
    response.setCharacterEncoding("UTF-8");
    // A missing value prints an empty body rather than the text null.
    response.getWriter().print(resultString != null ? resultString.toString() : "");
    response.flushBuffer();
  }

}
