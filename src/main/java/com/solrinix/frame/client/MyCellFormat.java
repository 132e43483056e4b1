package com.solrinix.frame.client;

import jxl.biff.FontRecord;
import jxl.format.Border;
import jxl.write.NumberFormats;
import jxl.write.WriteException;
import jxl.write.biff.CellXFRecord;

/**Excel cell format that can be copied with its borders and alignment.*/
class MyCellFormat extends CellXFRecord{

	MyCellFormat(FontRecord fnt) {
		super(fnt, NumberFormats.DEFAULT);
	}
	
	/**
	 * Copies the font, the four borders and both alignments; everything else keeps its defaults.
	 * If a WriteException occurs, the partly copied format is returned.
	 */
	public MyCellFormat copy(){
		MyCellFormat ret=new MyCellFormat((FontRecord)getFont());
		try
		{
			ret.setBorder(Border.BOTTOM, getBorder(Border.BOTTOM));
			ret.setBorder(Border.RIGHT, getBorder(Border.RIGHT));
			ret.setBorder(Border.TOP, getBorder(Border.TOP));
			ret.setBorder(Border.LEFT, getBorder(Border.LEFT));		
						
			ret.setVerticalAlignment(getVerticalAlignment());
			ret.setAlignment(getAlignment());
		} catch (WriteException e)
		{
		}
		return ret;
	}
}
