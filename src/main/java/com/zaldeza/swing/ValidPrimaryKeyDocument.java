/*
 * Filters every insertion into a plain document: the text is trimmed, characters up to space plus
 * ' , ? % * are removed, and an insertion that ends up empty or fails is dropped, the latter with
 * a beep.
 */
package com.zaldeza.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 有效的主键标识（标题）
 * 插入时剔除空白、控制字符以及 ' , ? % * 字符
 */
public class ValidPrimaryKeyDocument extends PlainDocument
{
	/** 插入字符
	 * @param offs  开始的偏移量
	 * @param str   要插入的字符串
	 * @param a     与文档关联的属性
	 */
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
	{
		int length=str!=null?(str=str.trim()).length():0;
		if(length==0)
			return;
		//插入前先剔除不合法字符
		char[] array=null;
		// Scanning from the end keeps indices below i unchanged in array, e.g. "a,b c": i=3 gives
		// "a,bc", then i=1 shifts "bc" left, leaving "abc".
		for(int i=length-1;i>=0;--i)
		{	//find invalid character
			char c=str.charAt(i);
			if(c<=' '||c=='\''||c==','||c=='?'||c=='%'||c=='*')
			{
				if(array==null)
				{
					array=new char[length-1];
					//copy valid character
					str.getChars(0,i,array,0);
					str.getChars(i+1, length,array,i);
				}//删除该位置的字符：向前移动一个位置，覆盖被删除字符
				else System.arraycopy(array,i+1,array, i,length-i-1);
				--length;
			}
		}
		if(length==0)
			return;
		if(array!=null)
			str=new String(array,0,length);
		try
		{
			super.insertString(offs, str, a);
		} catch (Exception e)
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
