/*
 * Serializable pair of an int index and a BigDecimal value. The no-argument constructor gives
 * index -1 and value zero, and the setters replace fields without any check.
 */
package com.solrinix.swing;

import java.io.Serializable;
import java.math.BigDecimal;

public class TableCalculatorItem implements Serializable
{
	private int index;
	private BigDecimal value;

	public TableCalculatorItem()
	{
		this(-1,new BigDecimal(0));
	}
	/**
	 * The BigDecimal reference is stored as given, and null is accepted.
	 */
	public TableCalculatorItem(int indx, BigDecimal initValue)
	{
		index = indx;
		value = initValue;
	}
	/**
	 * 设置下标值.
	 * @param index int
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 取得下标值.
	 * @return int;
	 */
	public int getIndex(){
		return index;
	}
	/**
	 *  设置用于累和计算的值
	 */
	public void setValue(BigDecimal value) {
		this.value = value;
	}

	/**
	 * 取得用于累和计算的值
	 * @return BigDecimal
	 */
	public BigDecimal getValue() {
		return value;
	}
}
