package com.solrinix.frame.client;

import jxl.biff.FontRecord;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.NumberFormats;
import jxl.write.WriteException;
import jxl.write.biff.CellXFRecord;

/**Excel cell format that can be copied with its borders and alignment.*/
class MyCellFormat extends CellXFRecord{

	MyCellFormat(FontRecord fnt) {
		super(fnt, NumberFormats.DEFAULT);
	}

	/** jxl 2.6.12 has only the 3-argument form; black is what its WritableCellFormat uses. */
	public void setBorder(Border b, BorderLineStyle ls) throws WriteException {
		setBorder(b, ls, Colour.BLACK);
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
