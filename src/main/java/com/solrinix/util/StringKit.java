package com.solrinix.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * String and number helpers.
 */
public final class StringKit {
	/**
	 * The sum of no values. It is its own instance, so a caller can tell by identity that nothing
	 * was summed: no arithmetic result is this object.
	 */
	public static final BigDecimal ZERO = new BigDecimal(0);

	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	private StringKit() {
	}

	/** true unless s is a plain signed decimal number such as "12", "+5", "-0.5"; "" and "3*4" are not. */
	public static boolean notNumber(String s) {
		return !NUMBER.matcher(s).matches();
	}

	/**
	 * Finds the next number at or after pos[0]: digits, with a '+' or '-' right before them and,
	 * when decimal, a fraction after them. Returns its start and sets pos[0] to its end. With none
	 * found both stay pos[0]. Example: "rgb(10,20.5,30)" from 0 gives 4 and pos[0] 6.
	 */
	public static int searchNumberStr(String s, int[] pos, boolean decimal) {
		int i = pos[0];
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		if (i >= s.length())
			return pos[0];
		int start = i > pos[0] && (s.charAt(i - 1) == '-' || s.charAt(i - 1) == '+') ? i - 1 : i;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		if (decimal && i + 1 < s.length() && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1))) {
			i++;
			while (i < s.length() && Character.isDigit(s.charAt(i)))
				i++;
		}
		pos[0] = i;
		return start;
	}

	/** Replaces every occurrence of from in src with to. */
	public static String replace(String src, String from, String to) {
		return src.replace(from, to);
	}

	/**
	 * Compares two numbers given as text. "" is taken as the smallest value; any other non-number
	 * throws NumberFormatException.
	 */
	public static int compareStringNumber(String a, String b) {
		if (a.length() == 0 || b.length() == 0)
			return a.length() == 0 ? (b.length() == 0 ? 0 : -1) : 1;
		return new BigDecimal(a).compareTo(new BigDecimal(b));
	}

	/** null and "" give ZERO; a BigDecimal is returned as is; anything else is parsed from its text. */
	public static BigDecimal bigDecimalValue(Object o) {
		if (o == null || "".equals(o))
			return ZERO;
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		return new BigDecimal(o.toString());
	}

	/** sum plus o; for null or "" the same sum instance is returned. */
	public static BigDecimal sumDecimal(BigDecimal sum, Object o) {
		if (o == null || "".equals(o))
			return sum;
		return sum.add(bigDecimalValue(o));
	}

	/** Plain text of d (no exponent); without keepTrailingZeros "2.50" gives "2.5" and "3.00" gives "3". */
	public static String toString(BigDecimal d, boolean keepTrailingZeros) {
		return keepTrailingZeros ? d.toPlainString() : d.stripTrailingZeros().toPlainString();
	}
}
