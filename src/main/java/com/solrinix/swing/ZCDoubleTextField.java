/*
 * Provides a Swing text field for double values whose limits live in its DoubleDocument model. The
 * constructors push min, max and scale into that document, and the getters and setters here read
 * and write them there. Without arguments the range is 0.0 to Double.MAX_VALUE, with scale 3 and
 * 13 columns. isDataValid tests the text against the range, while getValue and setValue convert
 * between text and Double.
 */
package com.solrinix.swing;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * 双精度输入框，要求精度必须在Double类型左右，即最多是处理双精度数。
 */
public class ZCDoubleTextField
    extends JTextField {

	public ZCDoubleTextField() {
		this(13);
	}

	public ZCDoubleTextField(int columns) {
		this(0.0, Double.MAX_VALUE, 3, columns);
	}

	public ZCDoubleTextField(double min, double max, int scale) {
		this(min, max, scale, 13);
	}

	public ZCDoubleTextField(double min, double max, int scale, int columns) {
		// super(columns) has already installed the document from createDefaultModel, so it can be
		// configured at once.
		super(columns);
		//对文本框的Document进行初始化，主要是设置可以接受的大小范围设置值。
		DoubleDocument d = getDoubleDocument();
		d.setMin(min);
		d.setMax(max);
		d.setScale(scale);
		enableInputMethods(false);
		addFocusListener(TextFocusGainedListener.SINGLETON);
	}

	protected Document createDefaultModel() {
		return new DoubleDocument();
	}

	public void setDocument(Document doc) {
		try {
			// A document that is not a DoubleDocument throws ClassCastException before
			// super.setDocument runs, and the catch leaves the current document in place.
			super.setDocument( (DoubleDocument) doc);
			setInputVerifier(new RangeVerifier());
		}
		catch (Exception e) {}
	}

	/**
	 * 判断文本框当前显示的值是否有效
	 * @return boolean
	 */
	public boolean isDataValid() {
		String txt = getText();
		if (txt.length() == 0) {
			return true;
		}
		// Non-numeric text makes parseDouble throw NumberFormatException; both bounds are
		// inclusive.
		double d = Double.parseDouble(txt);
		/**
		 * 当输入的值不小于最小值，且不大于最大值，输入有效
		 */
		if (getMin() <= d && d <= getMax()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取文本框组件的Document对象，其主要的控制逻辑在此对象中定义。
	 * @return DoubleDocument
	 */
	private DoubleDocument getDoubleDocument() {
		return (DoubleDocument) getDocument();
	}

	/**
	 * 设置文本框组件接受的最小值。
	 * @param newMin double
	 */
	public void setMin(double newMin) {
		getDoubleDocument().setMin(newMin);
	}

	/**
	 * 获取文本框组件设置的最小值。
	 * @return double
	 */
	public double getMin() {
		return getDoubleDocument().getMin();
	}

	/**
	 * 精度设置
	 * @param newScale int
	 */
	public void setScale(int newScale) {
		getDoubleDocument().setScale(newScale);
	}

	/**
	 * 获取文本组件精度设置
	 * @return int
	 */
	public int getScale() {
		return getDoubleDocument().getScale();
	}

	/**
	 * 设置文本框组件接受的最大值。
	 * @param newMax double
	 */
	public void setMax(double newMax) {
		getDoubleDocument().setMax(newMax);
	}

	/**
	 * 获取文本框组件设置的最大值。
	 * @return double
	 */
	public double getMax() {
		return getDoubleDocument().getMax();
	}

	/**
	 * 获取文本框中的值，做为Double对象返回。
	 * @return Double
	 */
	public Double getValue() {
		String txt = getText();
		if (txt.length() == 0) {
			return null;
		}
		return new Double(txt);
	}

	/**
	 * 将一个Double对象设置为文本框组件的内容。
	 * @param v Double
	 */
	public void setValue(Double v) {
		if (v == null) {
			setText(null);
		}
		else {
			// Double.toString uses exponent form from ten million upward, giving 1.0E7.
			setText(v.toString());
		}
	}

}
