/*
 * Builds one filter row: an operator combo next to a value field, plus a "to" field that appears
 * when a greater-than operator is picked, which turns the row into a range. Operator ids are SQL
 * condition templates in which the character '0' marks the value slot. getFilter fills the
 * selected template from the fields, and setFilter parses such a fragment back into a selected
 * operator and field text. itemStateChanged keeps each field's enabled state in line with the
 * operator.
 */
package com.solrinix.swing.query;

import com.solrinix.swing.ComboItem;
import com.solrinix.swing.DoubleDocument;
import com.solrinix.swing.IntegerDocument;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCDateTextField;
import com.solrinix.swing.ZCDoubleTextField;
import com.solrinix.swing.ZCIntTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class FilterComp extends JComponent implements ItemListener {

	/**
	 * Each id is a template whose single '0' getFilter replaces with the entered value, so EQUAL
	 * with 5 gives ='5'; ids without a '0', such as NULL, are returned verbatim.
	 */
	public static final ComboItem EQUAL = new ComboItem("='0'", "＝");
	public static final ComboItem NOT_EQUAL = new ComboItem("!='0'", "≠");
	public static final ComboItem GREATER = new ComboItem(">'0'", "＞");
	public static final ComboItem GE = new ComboItem(">='0'", "≥");
	public static final ComboItem LESS = new ComboItem("<'0'", "＜");
	public static final ComboItem LE = new ComboItem("<='0'", "≤");
	public static final ComboItem NOT_NULL = new ComboItem(" IS NOT NULL",
			"不为空");
	public static final ComboItem NULL = new ComboItem(" IS NULL", "为空");
	public static final ComboItem LEFT_LIKE = new ComboItem(" LIKE '%0'",
			"的结尾符为：");
	public static final ComboItem BOTH_LIKE = new ComboItem(" LIKE '%0%'",
			"包含：");
	public static final ComboItem NOT_CONTAINS = new ComboItem(
			" NOT LIKE '%0%'", "不包含：");
	public static final ComboItem RIGHT_LIKE = new ComboItem(
			" LIKE '0%'", "的起始符为：");
	public static final ComboItem LIKE = new ComboItem(" LIKE '0'", "类似于：");

	/**
	 * Index 0 of the installed list is the fallback operator that setFilter selects for unusable
	 * input.
	 */
	public static final ComboItem NUMBER_OPERATIONS[] = new ComboItem[] {
			EQUAL, NOT_EQUAL, GREATER, LESS, GE, LE, NOT_NULL, NULL };
	public static final ComboItem TEXT_OPERATIONS[] = new ComboItem[] { EQUAL,
			RIGHT_LIKE, BOTH_LIKE, LEFT_LIKE, LIKE, NOT_EQUAL, NOT_NULL,
			NULL };
	
	public static final ComboItem TEXT_OPERATIONS_LIKE_FIRST[] = new ComboItem[] { 
			BOTH_LIKE, NOT_CONTAINS, EQUAL, NULL, NOT_EQUAL, NOT_NULL,
			LEFT_LIKE, RIGHT_LIKE };

	public static final ComboItem ALL_OPERATIONS[] = new ComboItem[] { EQUAL,
			RIGHT_LIKE, BOTH_LIKE, LEFT_LIKE, LIKE, GREATER, LESS, GE, LE,
			NOT_EQUAL, NOT_NULL, NULL };

	/**
	 * Its selected item is read as an operator id String, which the casts in itemStateChanged,
	 * getFilter and getSelectedOpr depend on.
	 */
	private final ZCComboBox cbOprTypes = new ZCComboBox();
	private final JTextComponent inputComp;
	/**
	 * toLabel and to are created together on the first GE or GREATER selection and afterwards are
	 * only enabled or disabled, so null means no range has been opened yet.
	 */
	private JLabel toLabel;
	private JTextComponent to;

	public FilterComp() {
		this(ALL_OPERATIONS, new JTextField(10));
	}

	public FilterComp(int min, int max) {
		this(NUMBER_OPERATIONS, new ZCIntTextField(min, max, 6));
	}

	public FilterComp(double min, double max) {
		this(NUMBER_OPERATIONS, new ZCDoubleTextField(min, max, 10, 6));
	}

	public FilterComp(String pattern) {
		inputComp = new ZCDateTextField();
		((ZCDateTextField) inputComp).setDatePattern(pattern);
		setOprTypes(NUMBER_OPERATIONS);
		init();
	}

	public FilterComp(JTextComponent field) {
		this(TEXT_OPERATIONS, field);
	}

	public FilterComp(ComboItem oprTypes[], JTextComponent field) {
		inputComp = field;
		setOprTypes(oprTypes);
		init();
	}

	public FilterComp(ComboItem oprTypes[]) {
		this(oprTypes, new JTextField(10));
	}

	protected void init() {
		cbOprTypes.addItemListener(this);
		super.setLayout(new GridBagLayout());
		this.add(cbOprTypes, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0), 0);
		this.add(inputComp, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 0), 1);
		// Replays the current selection through itemStateChanged so the fields' enabled state
		// matches the starting operator from the outset.
		cbOprTypes.fireItemStateChanged(new ItemEvent(cbOprTypes,
				ItemEvent.ITEM_STATE_CHANGED, cbOprTypes.getSelectedItem(),
				ItemEvent.SELECTED));
	}

	/**
	 * @see ItemListener#itemStateChanged(ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String opr = (String) e.getItem();
			// GE and GREATER both open a range: the input holds the lower bound and to, labelled
			// with LE's symbol, holds the upper bound.
			if (opr.equals(GE.getId()) || opr.equals(GREATER.getId())) {
				if (toLabel == null) {
					// The to field mirrors the input: a date field copies the date pattern, and
					// any other field gets a new empty document with the same numeric limits from
					// cloneDocument.
					if (inputComp instanceof ZCDateTextField) {
						to = new ZCDateTextField();
						((ZCDateTextField) to)
								.setDatePattern(((ZCDateTextField) inputComp)
										.getDatePattern());
					} else {
						to = new JTextField();
						to.setDocument(cloneDocument(inputComp.getDocument()));
					}
					to.setPreferredSize(inputComp.getPreferredSize());
					toLabel = new JLabel((String) LE.getName());
					this.add(toLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 10, 0, 10), 0, 0), 2);
					this.add(to, new GridBagConstraints(3, 0, 1, 1, 1, 0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 1, 0), 3);
					setPreferredSize();
				} else if (!toLabel.isEnabled()) {
					toLabel.setEnabled(true);
					to.setEnabled(true);
				}
				if(!inputComp.isEnabled()) {
					inputComp.setEnabled(true);
				}
			} else {
				// Enabled only when the id has a '0' after its first character, so IS NULL and IS
				// NOT NULL, which have none, disable the field; the range field is disabled but
				// kept for reuse.
				inputComp.setEnabled(opr.lastIndexOf('0') > 0);
				if (toLabel != null) {
					toLabel.setEnabled(false);
					to.setEnabled(false);
				}
			}
		}
	}

	private void setPreferredSize() {
		// Make sure the dialog shows all components on it
		revalidate();
		// An enclosing internal frame takes precedence over the window, and it is resized to its
		// preferred size whenever it is narrower or shorter than that.
		Component parent = SwingUtilities.getAncestorOfClass(
				JInternalFrame.class, this);
		if (parent == null) {
			parent = SwingUtilities.getWindowAncestor(this);
		}
		if (parent != null) {
			Dimension windowSize = parent.getPreferredSize();
			if (parent.getWidth() < windowSize.width
					|| parent.getHeight() < windowSize.height) {
				parent.invalidate();
				parent.setSize(windowSize);
				parent.validate();
			}
		}
	}

	/**
	 * Copies only the limits, not the text: IntegerDocument keeps min and max, DoubleDocument also
	 * its length, and anything else becomes an empty PlainDocument.
	 */
	Document cloneDocument(Document raw) {
		Document ret;
		if (raw instanceof IntegerDocument) {
			ret = new IntegerDocument(((IntegerDocument) raw).getMin(),
					((IntegerDocument) raw).getMax());
		} else if (raw instanceof DoubleDocument) {
			ret = new DoubleDocument(((DoubleDocument) raw).getMin(),
					((DoubleDocument) raw).getMax(), ((DoubleDocument) raw)
							.getLength());
		} else {
			ret = new PlainDocument();
		}
		return ret;
	}

	/**
	 * An empty value yields an empty string, meaning no condition, except for IS NULL and IS NOT
	 * NULL, which need no value.
	 */
	public String getFilter() {
		String value = regulateInput(inputComp.getText());
		String opr = (String) cbOprTypes.getSelectedItem();
		if (value.length() == 0 && opr != NULL.getId()
				&& opr != NOT_NULL.getId())
			return "";
		// A non-empty upper bound replaces the template, so values 1 and 9 give BETWEEN '1' AND
		// '9' whichever of GE or GREATER is selected.
		if (to != null && to.isEnabled()) {
			String toValue = regulateInput(to.getText().trim());
			if (toValue.length() > 0) {
				return new StringBuilder(" BETWEEN '").append(value)
						.append("' AND '").append(toValue).append("'")
						.toString();
			}
		}
		int indxHolder = opr.lastIndexOf('0');
		if (indxHolder == -1)
			return opr;
		String oprFirst = opr.substring(0, indxHolder);
		// A comma turns equality into a list test; tokens split on commas and spaces, so "a, b"
		// gives IN('a','b') or NOT IN('a','b'), while a single token such as "a," gives ='a' or
		// !='a'.
		if ((opr == EQUAL.getId() || opr == NOT_EQUAL.getId())
				&& value.indexOf(',') >= 0) {
			StringTokenizer st = new StringTokenizer(value, ", ");
			int n = st.countTokens();
			if (n > 0) {
				StringBuffer ret = new StringBuffer();
				if (opr == NOT_EQUAL.getId()) {
					ret.append(n > 1 ? " NOT" : "!");
				}
				ret.append(n > 1 ? " IN(" : "=");
				while (st.hasMoreTokens()) {
					// value has already been escaped by regulateInput
					ret.append('\'').append(st.nextToken()).append('\'');
					if (st.hasMoreTokens()) {
						ret.append(',');
					}
				}
				if (n > 1) {
					ret.append(")");
				}
				return ret.toString();
			}
		}
		return new StringBuilder(oprFirst).append(value).append(opr.substring(indxHolder + 1)).toString();
	}
	
	/**
	 * A range reads "1 ～ 9"; otherwise the operator's display name precedes the value, but an
	 * enabled and empty range field returns the bare value.
	 */
	public String getFilterDescription() {
		String value = inputComp.getText().trim();
		if (to != null && to.isEnabled()) {
			String toValue = to.getText().trim();
			if (toValue.length() > 0) {
				value = new StringBuilder(value).append(" ～ ").append(toValue).toString();
			}
		} else {
			value = cbOprTypes.getSelectedItemName() + value;
		}
		return value;
	}

	/**
	 * Null or one-character input selects the first operator and puts the text in the field as
	 * given.
	 */
	public void setFilter(String filter) {
		inputComp.setText("");
		if (filter == null || filter.length() < 2) {
			cbOprTypes.setSelectedIndex(0);
			inputComp.setText(filter);
		} else {
			filter = filter.trim();
			int[] pairIndexes = new int[2];
			String value = getValue(filter, pairIndexes);
			if ("".equals(value)) {
				cbOprTypes.setSelectedIndex(0);
				return;
			}

			int indxPair = pairIndexes[1];
			if (indxPair <= 0) {
				cbOprTypes.setSelectedItem(value.toUpperCase());
			} else {
				// The value span starts at the opening quote, or at the character before an
				// unquoted number, so its first character is skipped unless the span itself begins
				// with a digit.
				int firstQuotationMark = pairIndexes[0];
				// BETWEEN哪里去了？看下面，由GE处理
				int valueStart = (firstQuotationMark == 0 && Character
						.isDigit(value.charAt(0))) ? 0 : 1;
				int valueEnd = value.length();
				int n = filter.length();
				// Text after the closing quote means a range, which is loaded by selecting GE so
				// that itemStateChanged can open the to field.
				if (indxPair < n - 1){ // filter str like BETWEEN 'a' AND 'b'
					cbOprTypes.setSelectedItem(GE.getId());
				} else {
					int indexOprEnd;
					// For a bare number, the character just before the digits belongs to the
					// operator, so =5 and >=5 yield the ids ='0' and >='0'.
					if (filter.charAt(firstQuotationMark) == '\'') {
						indexOprEnd = firstQuotationMark;
					} else {
						indexOprEnd = firstQuotationMark + 1;
					}
					StringBuffer opr = new StringBuffer(filter.substring(0,
							indexOprEnd).trim().toUpperCase());
					// After trim, a LIKE operator lacks the spaces the ids carry, so they are
					// added back; % at either end of the value moves into the template, so LIKE
					// '%ab%' selects BOTH_LIKE with ab as the text.
					boolean likeOpr = opr.toString().endsWith("LIKE");
					if (likeOpr && opr.charAt(0) != ' ') {
						opr.insert(0, ' ').append(' ');
					}
					opr.append('\'');
					if (likeOpr && value.charAt(valueStart) == '%') {
						opr.append('%');
						valueStart++;
					}
					opr.append('0');
					if (likeOpr && valueEnd > valueStart && value.charAt(value.length() - 1) == '%') {
						opr.append('%');
						valueEnd--;
					}
					opr.append('\'');
					cbOprTypes.setSelectedItem(opr.toString());
				}
				if (valueStart < valueEnd) {
					inputComp.setText(value.substring(valueStart, valueEnd));
				}
				// The upper bound is read from the text after the first closing quote with its own
				// quote dropped, so BETWEEN 'a' AND 'b' puts b into to.
				if (indxPair < n - 1 && to != null) {
					value = getValue(filter.substring(indxPair + 1), pairIndexes);
					if (pairIndexes[1] > 0) {
						value = value.substring(1);
					}
					to.setText(value);
				}
			}
		}
	}

	// getter/setter methods ...

	public JTextComponent getInputComp() {
		return inputComp;
	}

	/**
	 * Slot 0 receives the span start and slot 1 its end, and the text between them is returned,
	 * start included. A quoted span runs from the opening quote to the next single quote, skipping
	 * doubled ones, so ='it''s' gives 'it''s. An unquoted span starts one character before the
	 * first digit or dot and ends at the next other character. With neither, the whole filter is
	 * returned and slot 1 is left as it was; an unterminated quote gives "".
	 */
	public static String getValue(String filter, int quatationIndx[]) {
		int n = filter.length();
		int firstQuotationMark = filter.indexOf('\'', 0);
		int indxPair = -1;
		boolean noQuataion = firstQuotationMark < 0;
		if (noQuataion) { // 无引号 数字型
			for (int i = 0; i < n; i++) {
				char c = filter.charAt(i);
				if(firstQuotationMark < 0) {
					if(c >= '0' && c <= '9' || c == '.') {
						firstQuotationMark = i - 1;
					}
				} else if ((c < '0' || c > '9') && c != '.') {
					indxPair = i;
					break;					
				}
			}
			if(firstQuotationMark < 0) {
				return filter;
			}
			if(indxPair < 0) {
				indxPair = n;				
			}
		} else {
			for (int i = firstQuotationMark + 1; i < n; i++) {
				char c = filter.charAt(i);
				if (c != '\'')
					continue;
				if (i + 1 < n && filter.charAt(i + 1) == c) {
					i++;
					continue;
				}
				indxPair = i;
				break;
			}
		}
		quatationIndx[0] = firstQuotationMark;
		if (indxPair <= firstQuotationMark)
			return "";
		quatationIndx[1] = indxPair;
		return filter.substring(firstQuotationMark, indxPair);
	}

	public String getSelectedOpr() {
		return (String) cbOprTypes.getSelectedItem();
	}

	public void setSelectedOpr(String opr) {
		cbOprTypes.setSelectedItem(opr);
	}

	public void setOprTypes(ComboItem[] types) {
		cbOprTypes.setItems(types);
		cbOprTypes.setMaximumRowCount(types.length);
	}

	/**
	 * using Oracle style where filter.
	 * 
	 * @param fieldValue
	 *            String
	 * @return String
	 */
	public static String regulateInput(String fieldValue) {
		// Doubles every single quote, so O'Brien becomes O''Brien; null and strings without quotes
		// are returned as given.
		if (fieldValue == null)
			return fieldValue;
		char c;
		int indexMark = fieldValue.indexOf('\'');
		if (indexMark < 0)
			return fieldValue;
		char raw[] = fieldValue.toCharArray();
		int i, len = raw.length;
		char changed[];
		// Each pass copies into an array one element longer with an extra quote after the found
		// one, then scans on for the next quote; finding one makes that array the new source and
		// repeats the pass.
		do {
			changed = new char[len + 1];
			indexMark++;
			System.arraycopy(raw, 0, changed, 0, indexMark);
			changed[indexMark] = '\'';
			if (indexMark < len) {
				i = indexMark + 1;
				System.arraycopy(raw, indexMark, changed, i, len - indexMark);
				len++;
				do {
					c = changed[i];
					if (c == '\'') {
						raw = changed;
						indexMark = i;
						break;
					}
					i++;
				} while (i < len);
			}
		} while (raw == changed);
		return new String(changed);
	}

	/**
	 * Turns a list separated by commas or newlines into quoted, escaped literals and skips blank
	 * entries: "a, b,,c" gives 'a','b','c'.
	 */
	public static String getValueList(String listStr) {
		if (listStr == null || listStr.length() == 0)
			return listStr;

		StringTokenizer codeTokens = new StringTokenizer(listStr, ",\n");
		StringBuffer list = new StringBuffer();
		while (codeTokens.hasMoreTokens()) {
			String code = codeTokens.nextToken().trim();
			if (code.length() == 0)
				continue;

			if (list.length() > 0)
				list.append(',');
			list.append('\'');
			list.append(regulateInput(code));
			list.append('\'');
		}
		return list.toString();
	}
	
	/**
	 * as a container of some sub components.
	 * the focus is transfered to its sub components,
	 * e.g. TextField, ComboBox etc.
	 * even though the listener is added to self.
	 */
	@Override
	public void addFocusListener(FocusListener fl) {
		// The null checks cover calls made before the fields are assigned; only children present
		// at the time of the call get the listener, so a to field created later misses earlier
		// listeners.
		super.addFocusListener(fl);
		if(cbOprTypes != null) {
			cbOprTypes.addFocusListener(fl);			
		}
		if(inputComp != null) {
			inputComp.addFocusListener(fl);
		}
		if(to != null) {
			to.addFocusListener(fl);
		}
	}

	/**
	 * @see #addFocusListener
	 */
	@Override
	public void removeFocusListener(FocusListener fl) {
		super.removeFocusListener(fl);
		if(cbOprTypes != null) {
			cbOprTypes.removeFocusListener(fl);			
		}
		if(inputComp != null) {
			inputComp.removeFocusListener(fl);
		}
		if(to != null) {
			to.removeFocusListener(fl);
		}
	}
}
