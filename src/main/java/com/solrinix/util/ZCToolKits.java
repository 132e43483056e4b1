/*
 * Static helpers for Swing display code: a two-choice combo setup, byte-length truncation and zero
 * padding, font-based width measuring and line wrapping, decimal rounding to text, screen sizing
 * and clipboard lookup. The wrapping methods are recursive: each row is the prefix that
 * getCutString returns as fitting. Since getCutString only considers text before the first
 * newline, both a newline and the width limit end a row. The byte-based methods count bytes in the
 * platform default charset.
 */
package com.solrinix.util;

import com.solrinix.swing.ComboItem;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.math.BigDecimal;
import java.util.List;

import sun.awt.AppContext;
import sun.swing.SwingUtilities2;

public final class ZCToolKits {

	private ZCToolKits() {
	}

	/**
	 * The renderer pairs "1" with 是 and "0" with 否.
	 */
	public static ZCRenderer createSfkyRenderer() {
		ZCRenderer sfkyRenderer = new ZCRenderer(new ComboItem[] {
				new ComboItem("1", "是"), new ComboItem("0", "否"), });
		return sfkyRenderer;
	}

	public static ZCComboBox createSfkyComBox() {
		ZCComboBox combo = new ZCComboBox(createSfkyRenderer());
		return combo;
	}

	/**
	 * 按字节长度截断，超过 limitedLength 的部分被去掉
	 */
	public static String formatLimitString(String src, int limitedLength) {
		// Length is counted in default-charset bytes, not characters; for example "abcdef" with
		// limit 4 gives "abcd". A null src throws NullPointerException.
		if (src.getBytes().length > limitedLength)
			return new String(src.getBytes(), 0, limitedLength);
		else
			return src;
	}

	/**
	 * 超长部分截断，不足部分前面加"0"
	 */
	public static String formatString(String src, int ws) {
		if (src.getBytes().length > ws) {
			return new String(src.getBytes(), 0, ws);
		} else if (src.getBytes().length < ws) {
			StringBuffer dst = new StringBuffer();
			// Pads with one "0" per missing byte, for example "12" with ws 5 gives "00012".
			for (int i = 0; i < ws - src.getBytes().length; i++) {
				dst.append("0");
			}
			dst.append(src);
			return dst.toString();
		} else
			return src;
	}

	/**
	 * <code>getStringLength</code> 得到输入的字符串在指定的字体状况下的长度 int 长度，字符串长度的一定精度内四舍五入后的整数
	 * 
	 */
	public static int getStringLength(Font font, String str) {
		if (str == null || str.length() < 1)
			return 0;
		// FontRenderContext是Graphics2D描绘文字时候的渲染上下文
		FontRenderContext frc = new FontRenderContext(font.getTransform(),
				false, false);
		TextLayout layout = new TextLayout(str, font, frc);
		// Adding 0.5 before truncation rounds to the nearest pixel, so an advance of 12.4 gives 12
		// and 12.6 gives 13.
		return (int) (0.5F + layout.getAdvance());
	}

	public static String[] getAllAvaliableFontNames() {
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		String[] names = ge.getAvailableFontFamilyNames();
		return names;
	}

	/**
	 * Returns the longest prefix of the first line whose width fits maxWidth, but never fewer than
	 * one character. Strings under two characters are returned unchanged.
	 */
	public static String getCutString(String str, FontMetrics fm, float maxWidth) {
		if (maxWidth <= 0)
			throw new IllegalArgumentException();
		if (str == null)
			return str;
		int size = str.length();
		if (size < 2)
			return str;
		int indexNewLine = str.indexOf('\n');
		if (indexNewLine >= 0) {
			str = str.substring(0, indexNewLine);
			size = str.length();
			if (size < 2)
				return str;
		}
		float differance = fm.stringWidth(str) - maxWidth;
		if (differance <= 0)
			return str;
		char[] chrs = str.toCharArray();
		int start = 0;
		int end = size;
		while (true) {
			if (end <= 1 || differance == 0)
				break;
			if (differance > 0) {
				// charsWidth takes a count, so this measures the first end-1 characters. Example
				// with 10-pixel characters and maxWidth 25 on "abcd": 30-25 leaves 5 over, then
				// 20-25 fits and the loop stops with "ab".
				differance = fm.charsWidth(chrs, start, end - 1) - maxWidth;
				end--;
				if (differance < 0)
					break;
			} else if (differance < 0) {
				if (end == size)
					break;
				differance = fm.charsWidth(chrs, start, end + 1) - maxWidth;
				if (differance > 0)
					break;
				end++;
			}
		}
		// If no character was removed the original string is returned.
		return end < size && end > 0 ? str.substring(0, end) : str;
	}

	/**
	 * <code>getCutString</code>
	 * 取得字符串在指定的字体状况下的可以在宽maxWidth内能显示的最多字符 String 可以显示的字符串，如果大小不够一个字符就返回第一个字符
	 * 
	 */
	public static String getCutString(String str, Font font, float maxWidth) {
		if (maxWidth <= 0)
			throw new IllegalArgumentException();
		if (str == null)
			return str;
		int size = str.length();
		if (size < 2)
			return str;
		int indexNewLine = str.indexOf('\n');
		if (indexNewLine >= 0) {
			str = str.substring(0, indexNewLine);
			size = str.length();
			if (size < 2)
				return str;
		}
		FontRenderContext frc = new FontRenderContext(font.getTransform(),
				false, false);
		TextLayout firstChar = new TextLayout(str.substring(0, 1), font, frc);
		float firstCharLen = firstChar.getAdvance();
		// When even the first character does not fit, or it has no width, that single character is
		// returned.
		if ((firstCharLen >= maxWidth) || (firstCharLen <= 0))
			return str.substring(0, 1);
		int start = 1;
		// Estimates how many characters fit from the first character's width, plus one for the
		// character already measured. Example with 10-pixel characters, maxWidth 35 and "abcdefg":
		// end starts at 4, the overflow is 40-35=5, and dropping one 10-pixel character leaves
		// "abc".
		int end = (int) (maxWidth / firstCharLen) + start;
		if (end > size)
			end = size;
		float differance = new TextLayout(str.substring(start, end), font, frc)
				.getAdvance()
				+ firstCharLen - maxWidth;

		if (differance < 0 && end == size)
			return str;

		// Widths are summed per character. Characters are removed while the text overflows,
		// and added while the spare room covers the next one's width.
		while (true) {
			if (end <= 1 || differance == 0)
				break;
			if (differance > 0) {
				float cw = new TextLayout(str.substring(end - 1, end), font,
						frc).getAdvance();
				end--;
				differance -= cw;
				if (differance < 0)
					break;
			} else if (differance < 0) {
				if (end == size)
					break;
				float cw = new TextLayout(str.substring(end, end + 1), font,
						frc).getAdvance();
				if (-differance < cw)
					break;
				end++;
				differance += cw;
			}
		}
		return end < size && end > 0 ? str.substring(0, end) : str;
	}

	/**
	 * <code>breakStringByReturnChar</code>
	 * 用'\n'字符来将字符串断断成多个字符串的数组
	 * String[]
	 * ，注意若str包含多个换行符则得到数组中的空字符串，如“\n”，用"\n"分拆字符串得到{"",""};
	 * 
	 */
	public static String[] breakStringByReturnChar(String str) {
		// A string with no newline comes back as a one-element array holding str. A trailing
		// newline adds an empty last element, so "a\nb" gives {"a","b"} and "a\n" gives {"a",""}.
		char[] chr = str.toCharArray();
		int len = chr.length;
		String[] ret = new String[0];
		int last = 0;
		String[] old;
		int size;
		for (int i = 0; i < len; i++)
			// change \n to breaker
			if (chr[i] == '\n') {
				old = ret;
				size = old.length;
				// The array grows by one for each newline, copying the earlier pieces each time.
				ret = new String[size + 1];
				System.arraycopy(old, 0, ret, 0, size);
				ret[size] = new String(chr, last, i - last);
				last = i + 1;
			}
		if (last == 0) {
			return new String[] { str };
		}
		old = ret;
		size = old.length;
		ret = new String[size + 1];
		System.arraycopy(old, 0, ret, 0, size);
		ret[size] = new String(chr, last, len - last);
		return ret;
	}

	/**
	 * <code>getRowsInWidth</code>
	 * 
	 * 得到一个字符串在指定字体状态下的位指定宽度内需要的行数 int 所需的行数
	 * 
	 */
	public static int getRowsInWidth(Font font, String str, int width,
			List subStringList) {
		// Each call takes one row and recurses on the rest; when subStringList is non-null, each
		// row's text is added in order. Example: "ab\n" that fits gives row "ab", then the
		// remainder "" counts as a second row, for a total of 2.
		if (str == null) {
			return 0;
		}
		String subStr = getCutString(str, font, width);
		int end = subStr.length();
		if (end < str.length()) {
			if (subStringList != null)
				subStringList.add(str.substring(0, end));
			// A newline at the cut point is consumed so the next row does not start with it.
			if (str.charAt(end) == '\n')
				end++;
			return 1 + getRowsInWidth(font, str.substring(end), width,
					subStringList);
		} else {
			if (subStringList != null)
				subStringList.add(str);
			return 1;
		}
	}

	/**
	 * Same row splitting as the Font version, but measured with FontMetrics, and the rows are
	 * returned as an array with each call prepending its row to the recursive result.
	 */
	public static String[] getRowsInWidth(FontMetrics fm, String str, int width) {
		if (str == null) {
			return new String[0];
		}
		String subStr = getCutString(str, fm, width);
		int end = subStr.length();
		if (end < str.length()) {
			if (str.charAt(end) == '\n')
				end++;
			String[] next = getRowsInWidth(fm, str.substring(end), width);
			int len = next.length;
			String[] ret = new String[len + 1];
			System.arraycopy(next, 0, ret, 1, len);
			ret[0] = subStr;
			return ret;
		} else {
			return new String[] { str };
		}
	}

	public static String getScaledValue(Object original, int scale,
			boolean cutZero) {
		// original.toString() runs outside the try, so a null original throws, while any text that
		// fails to parse as a double yields "0".
		String ori_str = original.toString();
		String ret = null;
		try {
			double val = Double.parseDouble(ori_str);
			ret = getScaledValue(val, scale, cutZero);
		} catch (Exception ex) {
			return "0";
		}
		return ret;
	}

	public static String getScaledValue(double original, int scale,
			boolean cutZero) {
		// The BigDecimal holds the double's exact binary value before rounding half-up; a negative
		// scale is treated as 0.
		BigDecimal bd = new BigDecimal(original);
		bd = bd.divide(new java.math.BigDecimal("1"), scale < 0 ? 0 : scale,
				java.math.BigDecimal.ROUND_HALF_UP);
		String str = bd.toString();
		if (cutZero && scale > 0) {
			char c;
			StringBuffer sb = new StringBuffer(str);
			// Strips trailing zeros and then the decimal point, stopping at the first other
			// character, so 2.50 at scale 2 gives "2.5" and 3.00 gives "3".
			while (true) {
				if (sb.length() <= 0)
					break;
				c = sb.charAt(sb.length() - 1);
				if (c == '0' || c == '.')
					sb.deleteCharAt(sb.length() - 1);
				else
					return sb.toString();
				if (c == '.')
					return sb.toString();
			}
		}
		return str;
	}

	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public static int getScreenWidth() {
		return (int) getScreenSize().getWidth();
	}

	public static int getScreenHeight() {
		return (int) getScreenSize().getHeight();
	}

	/**
	 * Scales each screen dimension by its factor and truncates, so 1920×1080 with 0.5 and 0.5
	 * gives 960×540.
	 */
	public static Dimension getSizeWithScreen(double xd, double yd) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		double width = d.getWidth() * xd;
		double height = d.getHeight() * yd;
		d = new Dimension((int) width, (int) height);
		return d;
	}

	/**
	 * This returns the default system clipboard if available. Otherwise, it
	 * returns an AppContext-specific clipboard to allow cut/copy/paste within
	 * the current AppContext.
	 */
	public static Clipboard getJVMClipboard() {
		Clipboard clip = null;
		// Any exception while reaching the system clipboard is swallowed, and the per-AppContext
		// clipboard is used instead.
		try {
			if (SwingUtilities2.canAccessSystemClipboard())
				clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception ex) {
		}
		if (clip == null) {
			AppContext ac = AppContext.getAppContext();
			clip = (Clipboard) ac.get(JVMClipboardKey);
			// The fallback clipboard is created once per AppContext, so later calls in the same
			// context share it.
			if (clip == null) {
				clip = new Clipboard("JVM Clipboard");
				ac.put(JVMClipboardKey, clip);
			}
		}
		return clip;
	}

	/**
	 * Used only by its identity as the AppContext lookup key. Static initialization runs before
	 * any static method, so the key exists before getJVMClipboard first runs.
	 */
	private static Object JVMClipboardKey = new Object();
}
