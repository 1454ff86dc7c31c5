/*
 * Before each action runs, fills every @Model field of the current action from the request, then
 * copies multipart uploads into named values through WebUtils.setValue. Fields that
 * ReflectUtils.isBaseType accepts take one same-named parameter turned into the field type by
 * convert. Other fields are bound as whole objects through WebUtils.bind. Each field's value then
 * goes to WebUtils.push, doUpload runs, and only after that does the invocation continue.
 */
package cn.obdebex.framework.web.struts2.interceptor;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.LogUtils;
import cn.obdebex.framework.common.util.ReflectUtils;
import cn.obdebex.framework.web.struts2.annotation.Model;
import cn.obdebex.framework.web.struts2.util.WebUtils;
import cn.obdebex.framework.web.util.RequestUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

/**
 * 
 * @description 参数、文件拦截器
 *
 */
public class BindInterceptor extends AbstractInterceptor {
	
	private static final long serialVersionUID = 627642380120906742L;

	@SuppressWarnings("rawtypes")
	public String intercept(ActionInvocation invocation) throws Exception {
		final Object action = WebUtils.getAction();

		// 自动寻找 @Model 参数需要注入
		ReflectUtils.loopClassField(action.getClass(), new ReflectUtils.LoopClassFieldDeal() {
			@Override
			public boolean deal(Field field) {
				if (field.getAnnotation(Model.class) != null) {
					field.setAccessible(true);
					try {
						if (ReflectUtils.isBaseType(field.getType())) {
							String value = WebUtils.getParameter(field.getName());
							// A missing parameter leaves the field's current value in place, yet
							// that value is still pushed below.
							if (value != null)
								field.set(action, convert(field.getType(), value));
						} else {
							field.set(action, WebUtils.bind(field.getType()));
						}

						WebUtils.push(field.get(action));
					} catch (Exception e) {
						if (RequestUtils.isJson(WebUtils.getRequest()))
							LogUtils.error("JSON解析失败，参数：" + WebUtils.getJSON());
						else
							LogUtils.error("普通请求解析失败，参数：" + WebUtils.getRequest().getParameterMap());

						// Any conversion or binding error, such as "abc" for an int field, is
						// logged with the raw JSON or parameter map and stops the request as an
						// unchecked exception.
						throw new RuntimeException(e);
					}
				}
				return true;
			}
		});

		doUpload();

		return invocation.invoke();
	}

	/**
	 * Returns a boxed value matching the field type. Boolean.valueOf gives false for anything but
	 * "true" in any letter case. A char value longer than one character falls through and returns
	 * the String, which field.set rejects, so the error path above runs.
	 */
	private static Object convert(Class<?> type, String value) {
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value);
		if (type == long.class || type == Long.class)
			return Long.valueOf(value);
		if (type == short.class || type == Short.class)
			return Short.valueOf(value);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(value);
		if (type == double.class || type == Double.class)
			return Double.valueOf(value);
		if (type == float.class || type == Float.class)
			return Float.valueOf(value);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value);
		if ((type == char.class || type == Character.class) && value.length() == 1)
			return Character.valueOf(value.charAt(0));
		return value;
	}

	protected void doUpload() {
		// 处理 struts2 文件上传
		HttpServletRequest request = WebUtils.getRequest();

		// Only requests wrapped by Struts2 as multipart carry files; any other request skips this
		// step.
		if (request instanceof MultiPartRequestWrapper) {
			MultiPartRequestWrapper req = (MultiPartRequestWrapper) request;

			Enumeration<String> fileNames = req.getFileParameterNames();
			while (fileNames != null && fileNames.hasMoreElements()) {
				String inputName = fileNames.nextElement();// input表单名 也即在action中的变量名

				String[] contentTypes = req.getContentTypes(inputName);
				// An input is skipped unless it has both content types and file names, because
				// both arrays are read by index alongside the files.
				if (!CheckUtils.isNotEmpty(contentTypes))
					continue;

				String[] fileName = req.getFileNames(inputName);
				if (!CheckUtils.isNotEmpty(fileName))
					continue;

				UploadedFile[] files = req.getFiles(inputName);

				if (files != null && files.length > 0) {
					List<File> fileList = new ArrayList<File>(files.length);
					List<String> contentTypeList = new ArrayList<String>(files.length);
					List<String> fileNameList = new ArrayList<String>(files.length);

					// Follows the Struts2 naming convention: an input "photo" sets "photo",
					// "photoContentType" and "photoFileName".
					final String contentTypesPropertyName = inputName + "ContentType";
					final String fileNamePropertyName = inputName + "FileName";

					// Entry i of contentTypes and fileName pairs with files[i], so each array
					// needs at least files.length entries; each upload's content is cast to File.
					for (int index = 0; index < files.length; ++index) {
						fileList.add((File) files[index].getContent());
						contentTypeList.add(contentTypes[index]);
						fileNameList.add(fileName[index]);
					}

					if (!fileList.isEmpty()) {
						WebUtils.setValue(inputName, fileList.toArray(new File[fileList.size()]));
						WebUtils.setValue(contentTypesPropertyName, contentTypeList.toArray(new String[contentTypeList.size()]));
						WebUtils.setValue(fileNamePropertyName, fileNameList.toArray(new String[fileNameList.size()]));
					}
				}
			}
		}
	}
}
