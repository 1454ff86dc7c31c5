/*
 * Null and emptiness checks: isEmpty counts null, whitespace-only text, zero-length arrays and
 * empty collections or maps as empty, and checkNotNull uses it to reject such arguments with an
 * exception.
 */
package cn.obdebex.framework.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 空值判断与参数校验
 */
public class CheckUtils {

	/**
	 * null、空白字符串、空数组、空集合、空Map 都算空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Trimmed first, so a value of only spaces counts as empty; any type not listed below
			// falls through to false.
			return obj.toString().trim().length() == 0;
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 参数为空时抛出 NullPointerException, 消息中的 %s 依次由 args 填充
	 */
	public static <T> T checkNotNull(T reference, String message, Object... args) {
		if (isEmpty(reference)) {
			throw new NullPointerException(args.length == 0 ? message : String.format(message, args));
		}
		return reference;
	}
}
