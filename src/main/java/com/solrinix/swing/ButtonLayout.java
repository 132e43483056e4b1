package com.solrinix.swing;

import java.awt.FlowLayout;

/**
 * Lays buttons out in a row, like FlowLayout: align is a FlowLayout constant (3 LEADING, 4
 * TRAILING), hgap and vgap the gaps between them.
 */
public class ButtonLayout extends FlowLayout {
	public ButtonLayout() {
		super();
	}

	public ButtonLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}
}
