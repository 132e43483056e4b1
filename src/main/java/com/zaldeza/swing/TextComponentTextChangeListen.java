/*
 * Reports text edits of a JTextComponent to a TextChangeListener by listening for
 * ACCESSIBLE_TEXT_PROPERTY changes on its AccessibleContext, and drops changes made while an input
 * method is still composing text. enableTextComponent stores the listener as a client property
 * keyed by this class so disableTextComponent can find and remove it.
 */
package com.zaldeza.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.swing.text.JTextComponent;

/**
 * 侦听JTextComponent文本(编辑)改变事件
 */
public class TextComponentTextChangeListen implements PropertyChangeListener 
{
	public interface TextChangeListener
	{
		void textChanged(JTextComponent c);
	}
	private JTextComponent txtInput;
	private TextChangeListener observer;
	/**
	 * Insert offset seen at the last change, used to tell a committed character from composition
	 * steps.
	 */
	private int lastOffset;
	
	private TextComponentTextChangeListen(JTextComponent txtInput,TextChangeListener observer)
	{
		this.txtInput=txtInput;
		this.observer=observer;
	}
	public static void enableTextComponent(JTextComponent txtInput,TextChangeListener observer)
	{
		PropertyChangeListener lnr=new TextComponentTextChangeListen(txtInput, observer);
		txtInput.getAccessibleContext().addPropertyChangeListener(lnr);
		txtInput.putClientProperty(TextComponentTextChangeListen.class, lnr);
	}
	public static void disableTextComponent(JTextComponent txtInput)
	{
		PropertyChangeListener lnr=(PropertyChangeListener)
			txtInput.getClientProperty(TextComponentTextChangeListen.class);
		if(lnr!=null)
		{
			txtInput.getAccessibleContext().removePropertyChangeListener(lnr);
			txtInput.putClientProperty(TextComponentTextChangeListen.class, null);
		}
	}
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if(observer!=null&&AccessibleContext.ACCESSIBLE_TEXT_PROPERTY==evt.getPropertyName())
		{	
			try
			{	//组字过程返回非null
				if(txtInput.getInputMethodRequests().getLocationOffset(-1, -1)!=null)
				{
					lastOffset=txtInput.getInputMethodRequests().getInsertPositionOffset();
					return;
				}
				else if(txtInput.getCaret().getClass().getName().endsWith("ComposedTextCaret"))
				{
					// A committed change is expected to move the offset by exactly one, e.g. 5 to
					// 6 notifies, while 5 to 8 is only recorded.
					int offset=txtInput.getInputMethodRequests().getInsertPositionOffset();
					//组字过程回车后，增量却大于1
					if(lastOffset!=-1&&offset-lastOffset!=1)
					{
						lastOffset=offset;
						return;
					}
					lastOffset=offset;
				}
			}//getInputMethodRequests在组字过程返回null
			catch(Exception ex)
			{
				lastOffset=txtInput.getInputMethodRequests().getInsertPositionOffset();
				return;//组字过程
			}
			observer.textChanged(txtInput);
		}
	}
}
