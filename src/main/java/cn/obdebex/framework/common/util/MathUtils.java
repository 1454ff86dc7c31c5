package cn.obdebex.framework.common.util;

import java.math.BigDecimal;

public class MathUtils {
	public static boolean isInt(Object obj) {
		// For 3.0 this gives true and for 3.5 false; a string such as "3.5" makes getInt throw.
		return getDouble(obj) == getInt(obj);
	}

	public static int getInt(Object obj) {
		if (CheckUtils.isNotEmpty(obj)) {
			if (Number.class.isAssignableFrom(obj.getClass())) {
				// Numbers are truncated, so 2.9 gives 2.
				return ((Number) obj).intValue();
			}
			return Integer.valueOf(String.valueOf(obj)).intValue();
		}

		return 0;
	}

	public static long getLong(Object obj) {
		if (CheckUtils.isNotEmpty(obj)) {
			if (Number.class.isAssignableFrom(obj.getClass())) {
				return ((Number) obj).longValue();
			}
			return Long.valueOf(String.valueOf(obj)).longValue();
		}

		return 0L;
	}

	public static double getDouble(Object obj) {
		if (CheckUtils.isNotEmpty(obj)) {
			if (Number.class.isAssignableFrom(obj.getClass())) {
				return ((Number) obj).doubleValue();
			}
			return Double.valueOf(String.valueOf(obj)).doubleValue();
		}

		return 0.0D;
	}

	public static BigDecimal getBigDecimal(Object obj) {
		if (CheckUtils.isNotEmpty(obj)) {
			if (Number.class.isAssignableFrom(obj.getClass())) {
				// Goes through double, so 0.1f becomes 0.10000000149011612.
				return BigDecimal.valueOf(((Number) obj).doubleValue());
			}
			return new BigDecimal(String.valueOf(obj));
		}

		return BigDecimal.ZERO;
	}
}
