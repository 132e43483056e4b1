package com.solrinix.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A Document that allow only numeric value between min and max
 * 
 * @see Document
 * 
 */
public class IntegerDocument extends PlainDocument {
	/**
	 * Lowest value. Default Long.MIN_VALUE
	 */
	private long min;

	/**
	 * Greatest bound. Default Long.MAX_VALUE
	 */
	private long max;

	/**
	 * Builds a new IntegerDocument between min and max
	 */
	public IntegerDocument(long minValue, long maxValue) {
		// min and max are stored as given; nothing here requires min <= max.
		min = minValue;
		max = maxValue;
	}

	public IntegerDocument(long maxValue) {
		this(Long.MIN_VALUE, maxValue);
	}

	/**
	 * Builds a new IntegerDocument between Long.MIN_VALUE and Long.MAX_VALUE
	 */
	public IntegerDocument() {
		this(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Update the document's content with the string.
	 * 
	 * @param offs  the starting offset &gt;= 0
	 * @param str   the string to insert; does nothing with null string
	 * @param attributes the attributes for the inserted content
	 * 
	 * @exception BadLocationException  the given insert position is not a valid position within the
	 *                                  document
	 */
	@Override
	public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {

		if (str == null) {
			return;
		}

		String proposedResult = null;

		// An empty document validates the inserted text alone. Otherwise the whole text after
		// insertion, trimmed, is validated.
		if (getLength() == 0) {
			proposedResult = str;
		} else {
			StringBuffer currentBuffer = new StringBuffer(super.getText(0, getLength()));
			currentBuffer.insert(offs, str);
			proposedResult = currentBuffer.toString().trim();
		}

		try {
			parse(proposedResult);
			// The stored text is trimmed, so leading and trailing spaces are never kept.
			super.insertString(offs, str.trim(), attributes);
		} catch (Exception e) {
			// Rejected input leaves the document unchanged and only beeps.
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Remove the content
	 * 
	 * @param offs the offset from the begin &gt;= 0
	 * @param len  the number of characters to remove &gt;= 0
	 * 
	 * @exception BadLocationException  some portion of the removal range is not a valid position
	 *                                  within the document
	 */
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// Removal is not validated. With min 10, deleting the 5 from "15" leaves "1".
		super.remove(offs, len);

	}

	/**
	 * Parses a string and throws an exception if it is not a number between min and max
	 * 
	 * @throws NumberFormatException
	 */
	public void parse(String proposedResult) throws NumberFormatException {
		long value = 0;

		int length = proposedResult.length();

		if (length == 0) {
			return;
		}

		// A lone "-" is accepted as a partial entry while typing a negative number, but only when
		// min is negative.
		if(min<0 && (length == 1) && proposedResult.startsWith("-")){
			if(min<0){
				return;
			}
		}


		// Non-digit text or a value outside the long range throws here, and insertString treats
		// that as a rejection.
		value = Long.parseLong(proposedResult);
		// The full lower bound is checked only when min is negative; otherwise only negative values
		// are rejected. With min 10, a partial "1" is accepted on the way to "15".
		if (value <= max && ((min<0 && value >= min) || (min>=0 && value >= 0))) {
			return;
		} else {
			throw new NumberFormatException(proposedResult + " is not between [" + min + "," + max + "]");
		}
	}

	/**
	 * @param newMin
	 *            The min to set.
	 */
	public void setMin(long newMin) {
		this.min = newMin;
	}

	/**
	 * @return Returns the min.
	 */
	public long getMin() {
		return min;
	}

	/**
	 * @param newMax
	 *            The max to set.
	 */
	public void setMax(long newMax) {
		this.max = newMax;
	}

	/**
	 * @return Returns the max.
	 */
	public long getMax() {
		return max;
	}
}
