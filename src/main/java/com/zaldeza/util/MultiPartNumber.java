package com.zaldeza.util;

import java.math.BigDecimal;

/**
 * A number of one or more decimal parts separated by '/', such as "12", "3.5" or "2/10" (for
 * example pieces/boxes in one cell). Sums are taken part by part: "2/10" + "1/5" = "3/15"; a part
 * missing on one side counts as 0. A single part prints as a plain decimal.
 */
public class MultiPartNumber {
	private static final char SEPARATOR = '/';

	private final BigDecimal[] parts;

	/** @throws NumberFormatException if a part is not a decimal number */
	public MultiPartNumber(String s) throws NumberFormatException {
		String[] texts = s.split(String.valueOf(SEPARATOR), -1);
		parts = new BigDecimal[texts.length];
		for (int i = 0; i < texts.length; i++)
			parts[i] = new BigDecimal(texts[i].trim());
	}

	private MultiPartNumber(BigDecimal[] parts) {
		this.parts = parts;
	}

	public MultiPartNumber add(MultiPartNumber other) {
		BigDecimal[] sum = new BigDecimal[Math.max(parts.length, other.parts.length)];
		for (int i = 0; i < sum.length; i++) {
			BigDecimal a = i < parts.length ? parts[i] : BigDecimal.ZERO;
			sum[i] = i < other.parts.length ? a.add(other.parts[i]) : a;
		}
		return new MultiPartNumber(sum);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append(SEPARATOR);
			sb.append(parts[i].toPlainString());
		}
		return sb.toString();
	}
}
