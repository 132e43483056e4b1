package com.zaldeza.frame.data;

import java.io.Serializable;

/**
 * One option of table xzsrx: sbm the option type, xx the option text.
 */
public class Xzsrx implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sbm;
	public String xx;
}
