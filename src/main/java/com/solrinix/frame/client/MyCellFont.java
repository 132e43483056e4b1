/*
 * Builds a jxl font record from an AWT font's name and italic flag with a given size, black
 * colour, no underline and normal weight.
 */
package com.solrinix.frame.client;

import java.awt.Font;

import jxl.biff.FontRecord;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;

/**Excel cell font built from an AWT font.*/
class MyCellFont extends FontRecord{
	
	MyCellFont(Font f,int fontSize)
	{
		super(f.getName(),fontSize,400,f.isItalic(),
				UnderlineStyle.NO_UNDERLINE.getValue(),Colour.BLACK.getValue(),
				ScriptStyle.NORMAL_SCRIPT.getValue());
	}
	
	public void setBoldStyle(boolean yes) {
		// 700 is bold weight and 400 normal.
		super.setFontBoldStyle(yes ? 700 : 400);
	}
}
