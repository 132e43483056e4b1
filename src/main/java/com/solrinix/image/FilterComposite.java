/*
 * A Composite that passes the source and destination colour models and the stored omitColor value
 * to a new FilterCompositeContext each time a context is requested.
 */
package com.solrinix.image;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * Composition filtrant une couleur d'une image
 **/
public class FilterComposite implements Composite
{
	private int omitColor;

	public FilterComposite(int omitColor)
	{ 	this.omitColor = omitColor; }

	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints)
	{
		return new FilterCompositeContext(srcColorModel, dstColorModel, omitColor);
	}
}
