/*
 * Provides a Swing text field that edits a date in overwrite mode against a SimpleDateFormat
 * pattern held by its inner DateDocument. The field installs that document as its model, and typed
 * text, pasted text and setText all arrive at DateDocument.insertString. That method checks each
 * digit against per-position limits, completes short input into an empty field from today's date,
 * and refuses partial deletes, so digits are replaced rather than removed. getDate and setDate
 * convert between the text and Date with the same pattern, and isDataValid checks calendar ranges.
 * A left double-click opens a calendar panel, and the mouse wheel steps the field under the caret.
 */
package com.solrinix.swing;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * 一个纯日期格式编辑框，一随着格式变化日期宽度或长度变化。 表达式为“yyyy-MM” “HH:mm:ss”的不适合此控件。
 * 
 * 该控件作参考。
 * 
 */
public class ZCDateTextField extends JTextField {

	// 日期符号
	public static final String YEAR_SYMBOL = "yyyy";
	/**
	 * The first character of each symbol also serves as a one-letter code in getStandardFormat,
	 * isNumPosition and isWrongNum; month and minute are told apart only by case, M versus m.
	 */
	public static final String MONTH_SYMBOL = "MM";
	public static final String DAY_SYMBOL = "dd";
	public static final String HOUR_SYMBOL = "HH";
	public static final String MINITUE_SYMBOL = "mm";
	public static final String SECOND_SYMBOL = "ss";

	// default short date format
	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	// default long date format
	public static String DEFAULT_LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Defaults to 13 columns, and the document from createDefaultModel uses whatever
	 * DEFAULT_DATE_FORMAT holds at that moment.
	 */
	public ZCDateTextField() {
		this(null, 13);
	}

	public ZCDateTextField(String text) {
		this(text, 13);
	}

	public ZCDateTextField(int columns) {
		this(null, columns);
	}

	public ZCDateTextField(String text, int columns) {
		super(text, columns);
		// With input methods off, only direct key input reaches the document; the wheel mask makes
		// processMouseWheelEvent run even when no MouseWheelListener is registered.
		enableInputMethods(false);
		enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	/**
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param format
	 *            specify the text format
	 */
	public ZCDateTextField(SimpleDateFormat format) {
		// The no-argument constructor runs first, so the document starts with DEFAULT_DATE_FORMAT
		// and is then switched to the given format's pattern; a null format throws
		// NullPointerException.
		this();
		setDatePattern(format.toPattern());
	}

	/**
	 * <p>
	 * Change type of supported date entry pattern to given format.
	 * </p>
	 * 
	 * @param datePattern
	 *            type of date format
	 */
	public void setDatePattern(String datePattern) {
		( (DateDocument) getDocument()).setPattern(datePattern);
		// The document stores a normalised pattern with single M, d or H doubled, but the width
		// uses the raw length plus 3, so yyyy-MM-dd gives 13 columns, the default. The current
		// text is not reformatted.
		this.setColumns(datePattern.length() + 3);
	}

	/**
	 * <p>
	 * Return the current type of date entry pattern string.
	 * </p>
	 * 
	 * @return current type
	 */
	public String getDatePattern() {
		// Returns the normalised pattern, which can be longer than the one passed to
		// setDatePattern.
		return ( (DateDocument) getDocument()).getPattern();
	}

	/**
	 * <p>
	 * Return the current date.
	 * </p>
	 * 
	 * @return current date
	 */
	public Date getDate() {
		Date d = null;
		String dateStr = getText();

		// An empty field means no date, not an error.
		if (dateStr.length() == 0) {
			return null;
		}
		try {
			// A new formatter is built on each call and parses leniently by default, so an
			// out-of-range month such as 13 rolls into the next year instead of failing.
			d = (new SimpleDateFormat(getDatePattern())).parse(dateStr);
		} catch (Exception ex) {
			// The message carries the pattern, not the rejected text.
			throw new IllegalArgumentException("Invalid date pattern" +
			                                   getDatePattern());
		}
		return d;
	}

	/**
	 * <p>
	 * Set a date and the date should be formated with the format of current
	 * settings.
	 * </p>
	 * 
	 * @param d
	 *            Date to be set
	 */
	public void setDate(Date d) {
		if (d == null) {
			setText(null);
		}
		else {
			// setText replaces the whole text, so the formatted string goes through
			// DateDocument.insertString on an empty document and is parsed and reformatted there.
			setText(new SimpleDateFormat(getDatePattern()).format(d));
		}
		// The caret returns to the start for overwriting from the first digit;
		// processMouseWheelEvent restores its own caret afterwards.
		this.setCaretPosition(0);
	}

	/**
	 * <p>
	 * Returns the text field's default model - DateDocument.
	 * </p>
	 * 
	 * @return a Document interface
	 * @see javax.swing.text.Document
	 */
	protected Document createDefaultModel() {
		// Called from the JTextField constructor; the inner DateDocument is bound to this field
		// for its caret and focus calls.
		return new DateDocument();
	}

	/**
	 * Sets the text field's Document, the new Document.
	 */
	public void setDocument(Document doc) {
		// Every document set here, including the one from createDefaultModel, gets a new
		// RangeVerifier; any exception from either call is swallowed.
		try {
			// Sets the Document source record
			super.setDocument(doc);
			// Associate input verifier
			setInputVerifier(new RangeVerifier());
		} catch (Exception e) {}
	}

	/**
	 * <p>
	 * Decide date validate or not.
	 * </p>
	 * 
	 * @return boolean type: true - date is valid false - date is invalid
	 */
	public boolean isDataValid() {
		String txt = getText();
		// Empty text counts as valid, matching getDate returning null.
		if (txt.length() == 0) {
			return true;
		}

		// format pattern
		String pattern = getDateDocument().getPattern();
		// Each check below reads a field from the text at the index where its symbol starts in the
		// pattern. That works only when text and pattern share one layout, so quotes, which never
		// appear in the text, are dropped first.
		StringBuffer pb = new StringBuffer(pattern);

		// strip quote characters from the pattern
		for (int i = 0; i < pb.length(); i++) {
			// i is stepped back after a deletion so the character that shifted into position i is
			// examined too, and adjacent quotes are both removed.
			if (pb.charAt(i) == '\'') {
				pb.deleteCharAt(i);
				i--;
			}
		}
		pattern = pb.toString();

		// set year
		int indx = -1;
		int year = -1;
		int month = -1;
		if ( (indx = pattern.indexOf(YEAR_SYMBOL)) != -1) {
			// The year needs four y's and is read as four digits; below 1900 it fails with the
			// caret on the year. A non-digit in any field read here makes parseInt throw
			// NumberFormatException.
			year = Integer.parseInt(txt.substring(indx, indx + YEAR_SYMBOL.length()));
			if (year < 1900) {
				this.setCaretPosition(indx);
				return false;
			}
		}
		else {
			// With no year in the pattern, the current year stands in for the February leap-year
			// test.
			year = Integer.parseInt(new SimpleDateFormat(YEAR_SYMBOL).format(new
			     Date()));
		}
		// set month
		if ( (indx = pattern.indexOf(MONTH_SYMBOL)) != -1) {
			// Month stays -1 when the pattern has no MM, which skips the 30-day and February tests
			// below.
			month = Integer.parseInt(txt.substring(indx, indx + MONTH_SYMBOL.length()));
			if (month > 12) {
				this.setCaretPosition(indx);
				return false;
			}
		}
		// set day
		if ( (indx = pattern.indexOf(DAY_SYMBOL)) != -1) {
			int day = Integer.parseInt(txt.substring(indx, indx + DAY_SYMBOL.length()));
			if (day > 31) {
				this.setCaretPosition(indx);
				return false;
			}
			if ( (month == 4 || month == 6 || month == 9 || month == 11) &&
			    day > 30) {
				this.setCaretPosition(indx);
				return false;
			}
			if (month == 2) {
				// A year divisible by 4 is leap unless divisible by 100 and not by 400: year 2000
				// gets 29, year 2100 gets 28, so day 29 with month 2 and year 2100 fails with the
				// caret at the day.
				int daysInFeburary = (year % 4 == 0 && (year % 100 != 0 ||
				                      year % 400 == 0)) ? 29 : 28;
				if (day > daysInFeburary) {
					this.setCaretPosition(indx);
					return false;
				}
			}
		}
		// set hour
		if ( (indx = pattern.indexOf(HOUR_SYMBOL)) != -1) {
			// Hours must be at most 23; minutes and seconds rely on isWrongNum, which limits their
			// first digit to 0-5.
			int hour = Integer.parseInt(txt.substring(indx, indx + HOUR_SYMBOL.length()));
			if (hour > 23) {
				this.setCaretPosition(indx);
				return false;
			}
		}
		return true;
	}

	private DateDocument getDateDocument() {
		return (DateDocument) getDocument();
	}

	/**
	 * <p>
	 * Specific document for date data. Base on PlainDocument and make some
	 * change to facilitate the date data entry.
	 * </p>
	 */
	class DateDocument
	    extends PlainDocument {

		// use a SimpleDateFormat to do validation
		private SimpleDateFormat dateFormat = null;

		// 缺省为短日期型
		DateDocument() {
			// DEFAULT_DATE_FORMAT is read at construction, so a later change to it affects only
			// documents created afterwards.
			this(ZCDateTextField.DEFAULT_DATE_FORMAT);
		}

		DateDocument(String pattern) {
			// The formatter is the one holder of the pattern: getPattern, isNumPosition and
			// isWrongNum read it back with toPattern.
			dateFormat = new SimpleDateFormat(getStandardFormat(pattern));
		}

		public void setPattern(String newPattern) {
			// applyPattern keeps the same formatter instance; the existing text is left as it is.
			dateFormat.applyPattern(getStandardFormat(newPattern));
		}

		private String getStandardFormat(String rawPattern) {
			// Null falls back to DEFAULT_DATE_FORMAT. Only the first single M, d or H is doubled,
			// giving that field two digit places for the position checks, and patterns that
			// already hold the two-letter form are left alone.
			rawPattern = (rawPattern == null ? ZCDateTextField.DEFAULT_DATE_FORMAT : rawPattern);
			StringBuffer bf = new StringBuffer(rawPattern);

			int indx = -1;
			/**
			 * 分析Pattern
			 * MM:月，取值范围1~12；可以输入01~12;可以输入1~12。当第一位输入1时，可以小写：10~12|当第一位输入0时，可以输入非0数字
			 * 补充：三个M以上，不做处理！
			 */
			if ( (indx = rawPattern.indexOf(MONTH_SYMBOL.charAt(0))) != -1 &&
			    rawPattern.indexOf(MONTH_SYMBOL) == -1) {
				// Example: yyyy-M-d becomes yyyy-MM-d here and yyyy-MM-dd after the day step.
				bf.insert(indx, MONTH_SYMBOL.charAt(0));
			}

			/**
			 * 分析Pattern
			 * dd:日，取值范围1~31；可以输入01~31；可以输入1~31.当第一位输入0,1,2xxx时，可以输入0-9；当第一位输入3，可小写：30~31|当第一位输入0时，可以输入非0数字
			 * 补充：三个d以上，不做处理！
			 */
			if ( (indx = bf.toString().indexOf(DAY_SYMBOL.charAt(0))) != -1 &&
			    rawPattern.indexOf(DAY_SYMBOL) == -1) {
				// The day index is searched in the widened buffer, so the letter lands in the
				// right place after an M was added; the two-letter test still reads the raw
				// pattern.
				bf.insert(indx, DAY_SYMBOL.charAt(0));
			}

			// 补充：时（24小时制）：00:00:00------23:59:59
			if ( (indx = bf.toString().indexOf(HOUR_SYMBOL.charAt(0))) != -1 &&
			    rawPattern.indexOf(HOUR_SYMBOL) == -1) {
				bf.insert(indx, HOUR_SYMBOL.charAt(0));
			}

			// 年，不用补充

			return bf.toString();
		}

		public String getPattern() {
			return dateFormat.toPattern();
		}

		/**
		 * <p>
		 * Overrides Document.insertString().
		 * </p>
		 * 
		 * @param offs
		 *            start offset Document
		 * @param text
		 *            insert text
		 * @param attributes
		 *            AttributeSet
		 * @exception BadLocationException
		 *                location Bad Location
		 */
		public void insertString(int offs, String text, AttributeSet
		                         attributes) throws BadLocationException {
			// Typing at the end of a non-empty field never appends: focus moves to the next
			// component and the input is dropped, keeping the text at the pattern's length.
			if (offs > 0 && getLength() == offs) {
				transferFocus();
				return;
			}

			int strLen = 0;
			// Input is trimmed; null or blank input does nothing.
			if (text == null || (strLen = (text = text.trim()).length()) < 1) {
				return;
			}

			// 48 is the code of '0', so num is the first character's digit value, or outside 0..9
			// for anything else.
			int num = (text.charAt(0) - 48);
			String pattern = getPattern();
			if (num < 0 || num > 9) {
				// A non-digit is never inserted; when it equals the pattern characters at offs,
				// such as - at index 4 of yyyy-MM-dd, the caret just steps over the separator.
				if (offs + strLen <= pattern.length() &&
				    text.equals(pattern.substring(offs, offs + strLen))) {
					ZCDateTextField.this.setCaretPosition(ZCDateTextField.this.
					    getCaretPosition() + strLen);
				}
				return;
			}

			String proposedResult = null;
			boolean fromNull = false;
			if (getLength() != 0) {
				// Overwrite mode: the typed digits replace as many characters at offs, and the
				// result is test-parsed before the document changes.
				String raw = getText(0, getLength());

				// 保存原日期型数据的数字
				StringBuffer currentBuffer = new StringBuffer(raw);

				// 保存当前输入的日期数字
				currentBuffer.replace(offs, offs + strLen, text);

				// 生成整体日期
				proposedResult = new String(currentBuffer);

				// 在现有的基础上竭力合并日期
				String t = "";
				// While parsing fails, up to end retries are made, each writing i+strLen of the
				// original characters from offs, followed by the typed text, back over that span;
				// t keeps the last prefix, or stays empty when the first parse succeeds.
				for (int i = 0, end = proposedResult.length() - strLen - offs; i < end; i++) {
					try {
						dateFormat.parse(proposedResult);
						break;
					}
					catch (Exception e) {
						// 截取原日期
						t = raw.substring(offs, offs + i + strLen);

						currentBuffer.replace(offs, offs + (t + text).length(),
						                      t + text);
						proposedResult = currentBuffer.toString();

						continue;
					}
				}
				text = t + text;
			}
			else {
				// fromNull marks a single keystroke into an empty field, which is expanded to a
				// full date below but must leave the caret after the first character.
				fromNull = strLen == 1;
				try {
					// 保证日期有效长度正确
					if (strLen < pattern.length()) {
						// Input exactly as long as DEFAULT_DATE_FORMAT is first read in that
						// format and rewritten in the current pattern, so a short date can fill a
						// longer pattern.
						if (strLen ==
						    ZCDateTextField.DEFAULT_DATE_FORMAT.length()) {
							try {
								Date day = new SimpleDateFormat(
								    DEFAULT_DATE_FORMAT).parse(text);
								text = dateFormat.format(day);
							}
							catch (ParseException ex) {
								// 该句语义含有补充源日期位数的作用
								text = text + dateFormat.format(new Date()).substring(strLen);
								// Same completion from today's date as the branch below, used when
								// the short-format read fails.
								dateFormat.parse(text);
							}

						}
						else {
							// 该句语义含有补充源日期位数的作用
							text = text + dateFormat.format(new Date()).substring(strLen);
							// Short input is completed from today's date in the current pattern:
							// typing 2 into an empty yyyy-MM-dd field keeps the 2 and appends
							// characters 1 to 9 of today's text. The parse throws, and the input
							// is dropped, if the mix is not a date.
							dateFormat.parse(text);
						}
					}
					// 重复输入，就重新选择为新的日期
					else if (strLen >= pattern.length()) {
						// Input at least as long as the pattern is cut to the pattern length and
						// normalised by parse and format; getLength() is 0 here, so substring
						// keeps the whole result.
						text = text.substring(0, pattern.length());
						Date d = dateFormat.parse(text);
						text = dateFormat.format(d).substring(getLength());
					}
				}
				catch (Exception ex) {
					// Any failure in the empty-field path silently discards the input.
					return;
				}
			}
			// From here strLen is the length actually written, which may exceed what was typed.
			strLen = text.length();
			// 判断数字是否正确
			if (isWrongNum(fromNull ? offs : offs + strLen - 1, num)) {
				// The digit is checked at the last written position, or at position 0 for a
				// keystroke into an empty field; a rejected write of several characters is dropped
				// whole.
				if (strLen > 1) {
					return;
				}
				// A rejected single digit is retried one place to the right if that is a numeric
				// field: with 0 as the first month digit of yyyy-MM-dd, typing 3 at index 5 is
				// refused but accepted at index 6, giving 03.
				offs = offs + 1;
				if (!isNumPosition(offs)) {
					return;
				}
				if (isWrongNum(offs, num)) {
					return;
				}
			}
			try {
				if (getLength() != 0) {
					// super.remove gets past this class's remove, which refuses partial deletes,
					// so the old characters really are overwritten.
					super.remove(offs, strLen);
				}
				super.insertString(offs, text, attributes);

				// reset caret position
				if (fromNull) {
					ZCDateTextField.this.setCaretPosition(1);
				}
				else {
					ZCDateTextField.this.setCaretPosition(offs + strLen);
				}
			}
			catch (Exception e) {
				// A failure in remove or insert is reported only by a beep.
				Toolkit.getDefaultToolkit().beep();
			}
		}

		/**
		 * Accepts positions inside the pattern whose letter is M, d, H, m or s; year positions are
		 * excluded, so a rejected year digit is never shifted right.
		 */
		private boolean isNumPosition(int offs) {
			String pattern = dateFormat.toPattern();
			if (offs >= pattern.length() || offs < 0) {
				return false;
			}
			char c = pattern.charAt(offs);
			if (c != MONTH_SYMBOL.charAt(0) &&
			    c != DAY_SYMBOL.charAt(0) &&
			    c != HOUR_SYMBOL.charAt(0) &&
			    c != MINITUE_SYMBOL.charAt(0) &&
			    c != SECOND_SYMBOL.charAt(0)) {
				return false;
			}
			return true;
		}

		/**
		 * Compares off with where each field's letter first occurs; before is the digit left of
		 * off, or -1. Limits: year's first digit 1 or 2; month's first 0-1, no 13-19 or 00; day's
		 * first 0-3, no 32-39 or 00; hour's first 0-2, no 24-29; minute's and second's first 0-5.
		 */
		private boolean isWrongNum(int off, int num) throws
		    BadLocationException {
			boolean wrong = false;
			int indx = -1;
			String pattern = dateFormat.toPattern();
			String raw = getText(0, getLength());
			
			boolean comp = raw.length() >= off && off > 0;
			int before = comp ? raw.charAt(off - 1) - 48 : -1;
			// 年(4位)的处理
			wrong = off == pattern.indexOf(YEAR_SYMBOL) && (num == 0 || num >= 3);
			if (!wrong) {
				// 分析月份的处理
				wrong = off == (indx = pattern.indexOf(MONTH_SYMBOL.charAt(0))) &&
				    num > 1;
				if (!wrong) {

					wrong = comp && off - 1 == indx && indx != -1 &&
					    (num > 2 && before > 0);
					if (!wrong) {

						wrong = comp && off - 1 == indx && indx != -1 &&
						    (num == 0 && before == 0);
						if (!wrong) {
							// 分析日的处理
							wrong = off == (indx = pattern.indexOf(DAY_SYMBOL.
							    charAt(0))) &&
							    num > 3;
							if (!wrong) {
								wrong = comp && off - 1 == indx &&
								    indx != -1 &&
								    (num > 1 && before > 2);
								if (!wrong) {
									wrong = comp && off - 1 == indx &&
									    indx != -1 &&
									    (num == 0 && before == 0);
									if (!wrong) {
										// 分析时的处理
										wrong = off == (indx = pattern.indexOf(
										    HOUR_SYMBOL.
										    charAt(0))) && num > 2;
										if (!wrong) {
											wrong = comp && off - 1 == indx &&
											    indx != -1 &&
											    (num > 3 && before > 1);
											if (!wrong) {
												wrong = off == pattern.indexOf(MINITUE_SYMBOL.charAt(0)) && num > 5;
												if (!wrong) {
													wrong = off == pattern.indexOf(SECOND_SYMBOL.charAt(0)) && num > 5;
												}
											}
										}

									}
								}
							}
						}
					}
				}
			}
			return wrong;
		}

		/**
		 * <p>
		 * Overrides Document.remove().
		 * </p>
		 * 
		 * @param offs
		 *            start offset
		 * @param len
		 *            length to remove
		 */
		public void remove(int offs, int len) throws BadLocationException {
			// Only deleting the whole text removes anything; a partial delete, such as Backspace
			// inside the date, just moves the caret to offs.
			if (len == getLength()) {
				super.remove(0, getLength());
			}
			else {
				ZCDateTextField.this.setCaretPosition(offs);
			}
		}
	}

	/**
	 * to process mouse event on this component and bring to the date picker
	 */
	public void processMouseEvent(MouseEvent me) {
		super.processMouseEvent(me);

		// Only a plain left double-click with no modifier keys, on an enabled, editable field,
		// opens the panel; getDate throws IllegalArgumentException if the text does not parse.
		if (me.getID() == MouseEvent.MOUSE_CLICKED &&
		    isEnabled() && isEditable() &&
		    me.getClickCount() == 2 &&
		    (me.getModifiers() == MouseEvent.BUTTON1_MASK) &&
		    SwingUtilities.isLeftMouseButton(me)) {
			JCalendarPanel.getNewInstance(this,
			                              getDatePattern(),
			                              getDate()).showCalendar();
		}
	}

	/**
	 * <P>
	 * To monitor the user scroll
	 * </P>
	 * <P>
	 * So that, the datefield is scroll-able on both mouse and keyboard
	 * </p>
	 * 
	 * @param me
	 *            MouseWheelEvent
	 */
	public void processMouseWheelEvent(MouseWheelEvent me) {
		super.processMouseWheelEvent(me);

		// Wheel steps apply only to the focused, enabled, editable field.
		if (! (isEnabled() && isEditable() && hasFocus())) {
			return;
		}

		// 获取当前光标位置
		int cp = this.getCaretPosition();
		int lastPosition = cp;

		// 使可编辑区越限时，退回至字段最后；用于作判断
		String pattern = getDatePattern();
		// A caret at or past the end is pulled back onto the last pattern character.
		if (cp >= pattern.length()) {
			cp = pattern.length() - 1;
		}

		int fieldToAdjust = -1;
		// Walks left over separators until a field letter is found, so a caret on the - at index 4
		// of yyyy-MM-dd adjusts the year; H maps to Calendar.HOUR.
		do {

			// 获取年月日时分秒符号
			char fieldName = pattern.charAt(cp);

			// 获得指定符号中的年月日时分秒的索引类型
			switch (fieldName) {
				case 'y':
					fieldToAdjust = Calendar.YEAR;
					break;
				case 'M':
					fieldToAdjust = Calendar.MONTH;
					break;
				case 'd':
					fieldToAdjust = Calendar.DATE;
					break;
				case 'H':
					fieldToAdjust = Calendar.HOUR;
					break;
				case 'm':
					fieldToAdjust = Calendar.MINUTE;
					break;
				case 's':
					fieldToAdjust = Calendar.SECOND;
					break;
				default:
					cp--;
					break;
			}
		}
		while (fieldToAdjust == -1 && cp > 0);

		// 如果没找到, 直接退出
		if (fieldToAdjust == -1) {
			return;
		}

		// 滚动时，采用Calendar处理
		Calendar time = Calendar.getInstance();
		// With empty text getDate gives null, and the field is set to the current date and time
		// with no step applied.
		Date currentTime = getDate();

		// 当所获取的日期对象不为空时，同步日期
		if (currentTime != null) {
			time.setTime(currentTime);

			// 获取向上或向下移动的字段
			// 当负数时，字段值增大，反之
			int units = me.getUnitsToScroll();
			// units is the scroll amount times the wheel rotation, negative when rolling away from
			// the user; for one notch with amount 3, units -3 gives +1 and units 3 gives -1.
			int increment = units == 0 ? 0 : - (me.getScrollAmount()) / units;

			// 改变当前Calendar中的某个字段的值
			time.add(fieldToAdjust, increment);
		}
		// 将Calendar中的日期重新设置到文本框
		this.setDate(time.getTime());

		// 填补由于日期格式长度变化带来的光标位置的不确定性
		this.setCaretPosition(lastPosition);
	}

	/**
	 * setText goes through the same empty-document insert path as typing, so text that cannot be
	 * parsed in the current pattern is dropped.
	 */
	public void setTextStringValue(String newDate){
		this.setText(newDate);
	}

	/**
	 * For test
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();

		// The static default is changed before the field is built, so its document uses yy-MM-dd.
		DEFAULT_DATE_FORMAT = "yy-MM-dd";
		DEFAULT_LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		ZCDateTextField date = new ZCDateTextField();
		ZCDoubleTextField doubleField = new ZCDoubleTextField(-20.0, 2000000, 3);
		doubleField.setText("2009.99995");

		frame.getContentPane().add(date);
		frame.getContentPane().add(doubleField, "North");
		date.setText("2002-12-12");
		JButton btn = new JButton("ok");
		frame.getContentPane().add("South", btn);

		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.show();

	}
}
