package cn.obdebex.framework.common.util;

import java.text.NumberFormat;

public class MoneyUtils {
	public static String format(Object payment) {
		return format(payment, false);
	}

	public static String format(Object payment, boolean prefix) {
		if (CheckUtils.isNotEmpty(payment)) {
			double p = MathUtils.getDouble(payment);
			// start skips the currency symbol the default locale puts first, and for negatives one
			// more sign character.
			int start = 1;
			String negative = "";
			if (p < 0.0D) {
				start = 2;
				negative = "-";
			}
			String string = NumberFormat.getCurrencyInstance().format(p);
			if (!prefix) {
				string = string.substring(start, string.length());
			}
			return prefix ? string : negative + string;
		}

		// Empty input gives "0.00" with no symbol.
		return "0.00";
	}
}
