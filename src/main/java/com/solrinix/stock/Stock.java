package com.solrinix.stock;

import java.io.Serializable;

/**
 * Overview of a stock: pxx lists its lines as "lineNo=columns*layers" tokens separated by ';' or
 * a space, e.g. "01=30*8;02=30*8".
 */
public class Stock implements Serializable {
	private final String pxx;

	public Stock(String pxx) {
		this.pxx = pxx;
	}

	public String getPxx() {
		return pxx;
	}
}
