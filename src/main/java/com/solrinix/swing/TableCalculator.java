/*
 * Contract for a source of table calculation items and for showing their computed results.
 */
package com.solrinix.swing;

public interface TableCalculator {
	/**
	 * 获取当前在进行的表计算列表.
	 * @return TableCalculatorItem[] 如果当前没有就绪的项目，则返回空数组。
	 */
	TableCalculatorItem[] getCalculateList();

	/**
	 * 用UI方式来显示计算结果.
	 */
	void showCalculateData(TableCalculatorItem[] newItems);
}
