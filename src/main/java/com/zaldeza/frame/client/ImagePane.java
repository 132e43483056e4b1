/*
 * Transparent panel with no layout manager that, while showing, paints a non-null background image
 * via LoginAppletRoot before painting its children.
 */
package com.zaldeza.frame.client;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class ImagePane
extends JPanel
{
	private final Image backgroundImage;
	
	ImagePane(Image backgroundImage)
	{
		super(null, true);
		setOpaque(false);
		this.backgroundImage = backgroundImage;
	}
	
	public
	void
	paint(Graphics g2)
	{
		final Image im = backgroundImage;
		if(im != null && isShowing()) {
			LoginAppletRoot.paintBackgroundImage(g2, im, getWidth(), getHeight());
		}
		super.paint(g2);
	}
}
