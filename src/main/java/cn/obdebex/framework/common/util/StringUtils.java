/*
 * Null-tolerant string comparisons and prefix removal.
 */
package cn.obdebex.framework.common.util;

/**
 * 字符串工具, 参数为 null 时不抛异常
 */
public class StringUtils {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean containsIgnoreCase(String str, String search) {
		if (str == null || search == null) {
			return false;
		}
		// Both sides are lowercased with the default locale before the substring test.
		return str.toLowerCase().contains(search.toLowerCase());
	}

	/**
	 * str 中不含 search 子串
	 */
	public static boolean containsNone(String str, String search) {
		return str == null || search == null || !str.contains(search);
	}

	public static String removeStart(String str, String remove) {
		// str comes back unchanged for a null or empty remove or a prefix that does not match, so
		// removeStart("abc","ab") gives "c" and removeStart("abc","x") gives "abc".
		if (str == null || remove == null || remove.length() == 0 || !str.startsWith(remove)) {
			return str;
		}
		return str.substring(remove.length());
	}
}
