package cn.obdebex.framework.common.util;

import java.text.NumberFormat;

public class MoneyUtils {
	public static String format(Object payment) {
		return format(payment, false);
	}

	public static String format(Object payment, boolean prefix) {
		if (CheckUtils.isNotEmpty(payment)) {
			double p = MathUtils.getDouble(payment);
			String negative = "";
			if (p < 0.0D) {
				negative = "-";
			}
			NumberFormat currency = NumberFormat.getCurrencyInstance();
			String string = currency.format(p);
			if (!prefix) {
				NumberFormat number = NumberFormat.getNumberInstance();
				number.setMinimumFractionDigits(currency.getMinimumFractionDigits());
				number.setMaximumFractionDigits(currency.getMaximumFractionDigits());
				string = number.format(Math.abs(p));
			}
			return prefix ? string : negative + string;
		}

		// Empty input gives "0.00" with no symbol.
		return "0.00";
	}
}
