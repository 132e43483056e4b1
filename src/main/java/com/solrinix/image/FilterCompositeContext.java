/*
 * Composites a source raster onto a destination pixel by pixel, treating one RGB value as a
 * see-through key colour; each kept source pixel passes through its ARGB value into the
 * destination colour model.
 */
package com.solrinix.image;

import java.awt.CompositeContext;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Copies the source pixels onto the destination, except those whose RGB (alpha ignored) equals
 * omitColor: there the destination pixel stays.
 */
public class FilterCompositeContext implements CompositeContext {
	private final ColorModel srcColorModel;
	private final ColorModel dstColorModel;
	private final int omitColor;

	public FilterCompositeContext(ColorModel srcColorModel, ColorModel dstColorModel, int omitColor) {
		this.srcColorModel = srcColorModel;
		this.dstColorModel = dstColorModel;
		// Masking to the low 24 bits drops alpha, so 0xFF00FF00 and 0x0000FF00 both key out pure
		// green.
		this.omitColor = omitColor & 0xFFFFFF;
	}

	public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
		// Only the overlapping area is composed; dstOut pixels beyond the smaller raster are left
		// unwritten.
		int w = Math.min(src.getWidth(), dstIn.getWidth());
		int h = Math.min(src.getHeight(), dstIn.getHeight());
		Object srcPixel = null, dstPixel = null;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				srcPixel = src.getDataElements(src.getMinX() + x, src.getMinY() + y, srcPixel);
				int rgb = srcColorModel.getRGB(srcPixel);
				if ((rgb & 0xFFFFFF) == omitColor)
					dstPixel = dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, dstPixel);
				else
					dstPixel = dstColorModel.getDataElements(rgb, dstPixel);
				dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, dstPixel);
			}
		}
	}

	public void dispose() {
	}
}
