/*
 * Bottom status panel that places up to three bordered labels in one GridBagLayout row, chosen by
 * the constructor's type: ONE_DIMENSION shows only the middle label, TWO_DIMENSION adds a label on
 * its left, and THREE_DIMENSION adds one more on its right. The middle label has weightx 1 and
 * fills, so it takes the spare width. Any other type adds no labels. The shared GridBagConstraints
 * is left at fill VERTICAL and weightx 0 in row 0, and the overridden add(Component) reuses it, so
 * later components join the same row without stretching.
 */
package com.solrinix.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * <p>标题: 底部的状态提示</p>
 */
public final class StatusBar extends JPanel {
	/**
	 * 初始化为  系统信息显示在中部
	 */
	public final static int ONE_DIMENSION = 0;
	/**
	 * 系统信息显示在右上部,名称/值区域在中部
	 */
	public final static int TWO_DIMENSION = 1;
	/**
	 * 系统信息显示在左上部,名称/值区域在中部,提示信息在底部
	 */
	public final static int THREE_DIMENSION = 2;

	private JLabel labelMinInfo = new JLabel("", JLabel.CENTER);
	private JLabel labelTopInfo = new JLabel("");
	private JLabel labelBottomInfo = new JLabel("", JLabel.RIGHT);
	private GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * 同THREE_DIMENSION
	 */
	public StatusBar() {
		this(THREE_DIMENSION);
	}
	/**
	 *
	 * @param type int
	 */
	public StatusBar(int type) {
		// Exceptions during setup are printed, not thrown, so the panel may be left partly built.
		try {
			labelMinInfo.setBorder(new LineBorder(Color.lightGray, 1));
			labelTopInfo.setBorder(new LineBorder(Color.lightGray, 1));
			labelBottomInfo.setBorder(new LineBorder(Color.lightGray, 1));

			jbInit(type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit(int type) throws Exception {
		setLayout(new GridBagLayout());
		gbc.gridy = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		switch(type){
			//条挤在窗口底部中间
			case ONE_DIMENSION:
				add(labelMinInfo, gbc);
				break;
			case TWO_DIMENSION:
				add(labelTopInfo, gbc);
				// Only the middle label stretches horizontally; the constraints are then reset for
				// the labels that follow.
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1;
				add(labelMinInfo, gbc);
				gbc.fill = GridBagConstraints.VERTICAL;
				gbc.weightx = 0;
				break;
			case THREE_DIMENSION:
				add(labelTopInfo, gbc);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1;
				add(labelMinInfo, gbc);
				gbc.fill = GridBagConstraints.VERTICAL;
				gbc.weightx = 0;
				//添加最下边的信息
				add(labelBottomInfo, gbc);
				break;

		}

	}

	public final Component add(Component c) {
		// Uses the shared constraints in their current state, appended at the end of the row.
		addImpl(c, gbc, -1);
		return c;
	}

	///////////////////  Property Implementation Methods  /////////////////////
	public String getMidInfo() {
		// The "mid" text lives in labelMinInfo, the label added for every type.
		return labelMinInfo.getText();
	}

	public String getTopInfo() {
		return labelTopInfo.getText();
	}

	public String getBottomInfo() {
		return labelBottomInfo.getText();
	}

	public void setMidInfo(String newinfo) {
		labelMinInfo.setText(newinfo);
	}

	public void setTopInfo(String newinfo) {
		labelTopInfo.setText(newinfo);
	}

	public void setBottomInfo(String newinfo) {
		labelBottomInfo.setText(newinfo);
	}
}
