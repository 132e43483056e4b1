/*
 * JButton that takes its mnemonic from '&' or parenthesised markers in its text, unless its action
 * is a ZCAction, in which case the action's stored mnemonic is reused. It also drops action events
 * that arrive within a threshold, 300 ms by default, of the previous event.
 */
package com.solrinix.swing;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ZCButton extends JButton{
	
	private long multiClickThreshhold=300;
	private volatile long last;
	public ZCButton() {
		super(null,null);
	}
	public ZCButton(Icon icon) {
		super(null,icon);
	}
	public ZCButton(String text) {
		super(text,null);
	}
	public ZCButton(Action a) {
		super(a);
	}
	public ZCButton(String text, Icon icon) {
		super(text,icon);
	}
	public void setText(String text){
		int[] mn=new int[1];
		if(getAction() instanceof ZCAction){
			Integer mnemonicKey=(Integer)getAction().getValue(Action.MNEMONIC_KEY);
			if(mnemonicKey!=null)mn[0]=mnemonicKey.intValue();
		}else{
			// Plain text is parsed here, so "Save(&S)" shows as "Save(S)" with mnemonic 'S'.
			text=ZCAction.getNameFrom(text,mn);
		}
		if(mn[0]!=0)
			setMnemonic(mn[0]);
		super.setText(text);
	}
	
	public void setMnemonic(int mnemonic){
		if(getMnemonic()!=mnemonic)
			super.setMnemonic(mnemonic);
	}
	
	protected void fireActionPerformed(ActionEvent e){
		long curr=System.currentTimeMillis();
		if(curr-last<multiClickThreshhold){
			// The timestamp is updated even for a dropped event, so with clicks at 0, 200 and 400
			// ms both later clicks are dropped.
			last=System.currentTimeMillis();
			return;
		}
		super.fireActionPerformed(e);
		last=System.currentTimeMillis();
	}
	public void setMultiClickThreshhold(long t){
		multiClickThreshhold=t;
	}
	public long getMultiClickThreshhold(long t){
		return multiClickThreshhold;
	}
}
