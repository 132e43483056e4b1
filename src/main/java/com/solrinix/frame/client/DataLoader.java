/*
 * Declares one callback that loads data from a single caller-supplied parameter.
 */
package com.solrinix.frame.client;

/**
 * <p>Description: 载入数据的一些类框架</p>
 */

public interface DataLoader {

	public void loadData(Object param);

}
