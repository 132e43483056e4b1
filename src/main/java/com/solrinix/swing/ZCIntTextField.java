package com.solrinix.swing;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A text field for integer data
 */
public class ZCIntTextField extends JTextField {
	
	public ZCIntTextField() {
		this(13);
	}

	public ZCIntTextField(int columns) {
		// The default range is 0 to Integer.MAX_VALUE.
		this(0, Integer.MAX_VALUE, columns);
	}

	/**
	 * Constructs an IntTextField.
	 * 
	 * @param min
	 *            the smallest allowable value
	 * @param max
	 *            the largest allowable value
	 */

	public ZCIntTextField(long min, long max) {
		this(min, max, 13);
	}

	public ZCIntTextField(long min, long max, int columns) {
		// The JTextField constructor installs createDefaultModel's IntegerDocument through
		// setDocument, so getIntDocument below already works.
		super(columns);
		IntegerDocument d = getIntDocument();
		d.setMin(min);
		d.setMax(max);
		this.enableInputMethods(false);		
		this.addFocusListener(TextFocusGainedListener.SINGLETON);
	}

	/**
	 * 取得字段值
	 * 
	 * @return the current integer value. 如不存在，返回null.
	 */
	public Integer getValue() {
		String txt = getText();
		if (txt.length() == 0)
			return null;
		else
			return new Integer(txt);
	}

	/**
	 * 设置字段值到IntTextField上
	 * 
	 * @param v
	 *            需要设置的整数（可以是null）
	 */
	public void setValue(Integer v) {
		if (v == null)
			setText(null);
		else
			setText(v.toString());
	}

	/**
	 * 设置最小值
	 * 
	 * @param newMin
	 *            the smallest acceptable value
	 */
	public void setMin(long newMin) {
		getIntDocument().setMin(newMin);
	}

	/**
	 * 取得最小值
	 * 
	 * @return the smallest acceptable value
	 */
	public long getMin() {
		return getIntDocument().getMin();
	}

	/**
	 * 设置最大值
	 * 
	 * @param newMax
	 *            the largest acceptable value in the field
	 */
	public void setMax(long newMax) {
		getIntDocument().setMax(newMax);
	}

	/**
	 * 取得最大值
	 * 
	 * @return the largest acceptable value
	 */
	public long getMax() {
		return getIntDocument().getMax();
	}

	/**
	 * 创建默认的文档对象做为text field的model
	 * 
	 * @return 整型文档对象
	 */

	protected Document createDefaultModel() {
		return new IntegerDocument();
	}

	public void setDocument(Document doc) {
		try {
			// A document that is not an IntegerDocument fails the cast and is ignored, so the
			// current document stays. Each accepted document installs a new RangeVerifier.
			super.setDocument((IntegerDocument) doc);
			this.setInputVerifier(new RangeVerifier());
		} catch (Exception e) {
		}
	}

	/**
	 * 检验整数是否合法
	 * 
	 * @return 如果范围合法反回true，否则返回false，null是合法的
	 */
	public boolean isDataValid() {
		String txt = getText();
		if (txt.length() == 0)
			return true;
		else {
			// The range check is inclusive at both ends.
			long d = Long.parseLong(txt);
			if (getMin() <= d && d <= getMax())
				return true;
			else
				return false;
		}
	}

	/**
	 * 取得文本文档的整数文档对象
	 * 
	 * @return int 型文档
	 */
	private IntegerDocument getIntDocument() {
		return (IntegerDocument) getDocument();
	}

}
