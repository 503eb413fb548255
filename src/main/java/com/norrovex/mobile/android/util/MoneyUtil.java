package com.norrovex.mobile.android.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyUtil {

	private static DecimalFormat format(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}

	/**
	 * An amount in fen shown in yuan: 1507079 gives "15,070.79".
	 */
	public static String formatFen(double fen) {
		return format("#,##0.00").format(fen / 100);
	}

	/**
	 * A whole number with thousands separators: 12345 gives "12,345".
	 */
	public static String formatYuan(long yuan) {
		return format("#,##0").format(yuan);
	}

	/**
	 * Hundredths of a percent: 3550 gives "35.50%".
	 */
	public static String formatPercent(int percent) {
		return format("0.00").format(BigDecimal.valueOf(percent, 2)) + "%";
	}
}
