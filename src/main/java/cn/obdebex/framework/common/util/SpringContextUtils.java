package cn.obdebex.framework.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;

/**
 * Keeps the context in a static field so code outside Spring can look up beans.
 */
public class SpringContextUtils implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// The first context set wins; later calls are ignored.
		if (SpringContextUtils.applicationContext == null)
			SpringContextUtils.applicationContext = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static <T> T getBean(String beanName) {
		// Any lookup failure is logged and gives null, including a call made before the context is
		// set.
		try {
			return (T) applicationContext.getBean(beanName);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	public static <T> T getBean(String beanName, Class<T> requiredType) {
		try {
			return (T) applicationContext.getBean(beanName, requiredType);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	public static <T> T getBean(Class<T> clazz) {
		try {
			return (T) applicationContext.getBean(clazz);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	public static <T> Map<String, T> getBeanMap(Class<T> clazz) {
		Map m = null;
		try {
			m = BeanFactoryUtils.beansOfTypeIncludingAncestors(
					applicationContext, clazz);
		} catch (Exception e) {
			LogUtils.error(e);
			return null;
		}
		// No matching beans gives null, not an empty map.
		return m.isEmpty() ? null : m;
	}

	public static <T> List<T> getBeanList(Class<T> clazz)
			throws BeansException {
		// Unlike getBeanMap, lookup failures are thrown to the caller.
		Map m = BeanFactoryUtils.beansOfTypeIncludingAncestors(
				applicationContext, clazz);
		return m == null ? null : new ArrayList(m.values());
	}

	public static void fireEvent(ApplicationEvent event) {
		applicationContext.publishEvent(event);
	}
}
